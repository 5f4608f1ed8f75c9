/*
 * Checks the alarm path of SendSMSService for each kind of run. A button action must send its
 * alarm code to the configured number, with a position when one is known or arrives in time, and
 * nothing without a usable number. The widget must also keep its look after an alarm once the home
 * screen redraws it.
 */
package com.talvirex.dev.pointcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlarmTest extends PointCallTest
{
	/**
	 * Shape of the send time the service stamps, as dd-MM-yyyy HH:mm:ss; the clock is not fixed,
	 * so only the form is checked, not the value.
	 */
	private static final String DATE = "\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d";
	
	@Test
	public void sendsTheAlarmLevelToTheNumber()
	{
		// With gps_delay 0 and no location known, the expected text holds only LVL and DATE, with
		// no position fields.
		settings().putString("phone_number", NUMBER).putString("button1_alarmcode", "2").putString("gps_delay", "0").commit();
		handle(alarm("ACTION1"));
		assertEquals(NUMBER, lastSms().getDestinationAddress());
		assertTrue(lastText(), lastText().matches("<ALARM><LVL>2</LVL><DATE>" + DATE + "</DATE></ALARM>"));
	}
	
	/**
	 * One fixed fix shared by the position tests; the instance initializer below fills it before
	 * each test method runs.
	 */
	private final Location location = new Location(LocationManager.GPS_PROVIDER);
	{
		location.setLatitude(48.8566);
		location.setLongitude(2.3522);
		location.setAccuracy(12);
		location.setTime(1765000000000L);
	}
	
	private void assertPosition(String level)
	{
		// The expected LOCDATE is formatted from the fix time in the JVM's default zone rather
		// than written out, so the test does not depend on the zone it runs in.
		String locationDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.FRANCE).format(new Date(location.getTime()));
		// Accuracy is a float, so 12 comes out as 12.0, while latitude and longitude must appear
		// unrounded.
		assertTrue(lastText(), lastText().matches("<ALARM><LVL>" + level + "</LVL><LAT>48.8566</LAT><LONG>2.3522</LONG><ACC>12.0</ACC><LOCDATE>"
				+ locationDate + "</LOCDATE><DATE>" + DATE + "</DATE></ALARM>"));
	}
	
	@Test
	public void sendsThePositionWhenThePhoneHasOne() throws Exception
	{
		// The fix is already the last known location before the service starts, so start() is
		// given no fix to feed.
		shadowOf((LocationManager)app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		settings().putString("phone_number", NUMBER).putString("button3_alarmcode", "1").putString("gps_delay", "5").commit();
		start(alarm("ACTION3"), null);
		assertPosition("1");
	}
	
	@Test
	public void waitsForAFixThatComesWhileGpsIsOn() throws Exception
	{
		settings().putString("phone_number", NUMBER).putString("button2_alarmcode", "3").putString("gps_delay", "5").commit();
		// No location exists here until the service asks the GPS for updates; start() then feeds
		// the fix, so this covers a fix arriving within gps_delay.
		start(alarm("ACTION2"), location);
		assertPosition("3");
	}
	
	@Test
	public void widgetKeepsItsLookWhileTheButtonIsHidden()
	{
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int widgetId = widgets.createWidget(PointCallWidget.class, R.layout.point_call_widget);
		settings().putString("phone_number", NUMBER).putString("button_delay", "1").commit();
		handle(alarm("ACTION1"));
		// The home screen draws the widget again from what it was last given, as after a rotation
		widgets.reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
		WidgetTest.assertButton(widgets.getViewFor(widgetId), R.id.button2_widget, app.getString(R.string.pref_default_button2_text), Color.GREEN, Color.BLACK);
	}
	
	@Test
	public void sendsNothingWithoutAValidNumber()
	{
		handle(alarm("ACTION1"));
		assertNull(lastSms());
		// A number that is not digits is refused just like a missing one.
		settings().putString("phone_number", "pompiers").commit();
		handle(alarm("ACTION1"));
		assertNull(lastSms());
	}
}
