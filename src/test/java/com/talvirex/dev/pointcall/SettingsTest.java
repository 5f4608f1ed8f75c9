/*
 * Exercises SettingsActivity. Values chosen on the screen must be stored where the widget and the
 * alarm read them, and leaving the screen must redraw the widget. With GPS off, opening it must
 * prompt to turn GPS on, and with no active network, declining that must prompt for data.
 */
package com.talvirex.dev.pointcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class SettingsTest extends PointCallTest
{
	@Before
	public void noNetwork()
	{
		// With no active network, declining the GPS prompt leads on to the network prompt.
		shadowOf((ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}
	
	private void gps(boolean enabled)
	{
		// The GPS prompt depends only on whether the GPS provider is enabled.
		shadowOf((LocationManager)app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
	}
	
	@Test
	public void writesWhatTheWidgetAndTheAlarmRead()
	{
		gps(true);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int widgetId = widgets.createWidget(PointCallWidget.class, R.layout.point_call_widget);
		ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
		((ListPreference)screen.get().findPreference("button1_color")).setValue(String.valueOf(Color.BLUE));
		((EditTextPreference)screen.get().findPreference("phone_number")).setText(NUMBER);
		// getInt works only because the preference persists the list's string value as an int; a
		// stored string would make getInt throw ClassCastException.
		assertEquals(Color.BLUE, PreferenceManager.getDefaultSharedPreferences(app).getInt("button1_color", 0));
		
		// Pausing the screen broadcasts the widget update; idle() runs that broadcast on the main
		// looper before the button is checked.
		screen.pause().stop();
		idle();
		WidgetTest.assertButton(widgets.getViewFor(widgetId), R.id.button1_widget, app.getString(R.string.pref_default_button1_text), Color.BLUE, Color.BLACK);
		// The number typed on the screen is the one the alarm then sends to.
		handle(alarm("ACTION1"));
		assertEquals(NUMBER, lastSms().getDestinationAddress());
	}
	
	@Test
	public void promptsForGpsThenForTheNetwork()
	{
		gps(false);
		ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
		AlertDialog gpsPrompt = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button must open the location source settings.
		gpsPrompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen.get()).getNextStartedActivity().getAction());
		
		// Only declining GPS brings the network prompt, which is then the newest dialog.
		gpsPrompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		AlertDialog networkPrompt = ShadowAlertDialog.getLatestAlertDialog();
		networkPrompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(screen.get()).getNextStartedActivity().getAction());
	}
	
	@Test
	public void noPromptWithGps()
	{
		gps(true);
		Robolectric.buildActivity(SettingsActivity.class).setup();
		// With GPS on, no dialog appears at all, even though the network is still off from the
		// setup above.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
