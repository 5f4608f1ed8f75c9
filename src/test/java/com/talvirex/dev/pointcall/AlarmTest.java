package com.talvirex.dev.pointcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlarmTest extends PointCallTest
{
	private static final String DATE = "\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d";
	
	@Test
	public void sendsTheAlarmLevelToTheNumber()
	{
		settings().putString("phone_number", NUMBER).putString("button1_alarmcode", "2").putString("gps_delay", "0").commit();
		handle(alarm("ACTION1"));
		assertEquals(NUMBER, lastSms().getDestinationAddress());
		assertTrue(lastSms().getText(), lastSms().getText().matches("<ALARM><LVL>2</LVL><DATE>" + DATE + "</DATE></ALARM>"));
	}
	
	@Test
	public void sendsThePositionWhenThePhoneHasOne()
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(48.8566);
		location.setLongitude(2.3522);
		location.setAccuracy(12);
		location.setTime(1765000000000L);
		shadowOf((LocationManager)app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		settings().putString("phone_number", NUMBER).putString("button3_alarmcode", "1").commit();
		handle(alarm("ACTION3"));
		String locationDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.FRANCE).format(new Date(location.getTime()));
		assertTrue(lastSms().getText(), lastSms().getText().matches("<ALARM><LVL>1</LVL><LAT>48.8566</LAT><LONG>2.3522</LONG><ACC>12.0</ACC><LOCDATE>"
				+ locationDate + "</LOCDATE><DATE>" + DATE + "</DATE></ALARM>"));
	}
	
	@Test
	public void sendsNothingWithoutAValidNumber()
	{
		handle(alarm("ACTION1"));
		assertNull(lastSms());
		settings().putString("phone_number", "pompiers").commit();
		handle(alarm("ACTION1"));
		assertNull(lastSms());
	}
}
