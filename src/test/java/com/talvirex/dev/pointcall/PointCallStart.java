/*
 * Prints what the app shows and asserts nothing. It draws a home-screen widget and prints the text
 * and colours of its three buttons. It then opens the activity named by the package's launch
 * intent and prints its preference titles, indented by depth. It fails only on an exception, such
 * as when the launcher is not a PreferenceActivity.
 */
package com.talvirex.dev.pointcall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

// The start (see README), not a test: runs the app in Robolectric as a phone's launcher would and prints what it shows
public class PointCallStart extends PointCallTest
{
	@Test
	public void start() throws Exception
	{
		// The widget put on a home screen
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		View widget = widgets.getViewFor(widgets.createWidget(PointCallWidget.class, R.layout.point_call_widget));
		for(int id : new int[] { R.id.button1_widget, R.id.button2_widget, R.id.button3_widget })
		{
			Button button = widget.findViewById(id);
			// %08X prints the ARGB colour as eight hex digits, so opaque yellow shows as
			// #FFFFFF00.
			System.out.println(String.format("Widget button \"%s\": background #%08X, text #%08X", button.getText(),
					((ColorDrawable)button.getBackground()).getColor(), button.getCurrentTextColor()));
		}
		
		// The app's launcher icon
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class comes from the manifest's launch intent rather than being named here;
		// the cast below throws ClassCastException if it is not a PreferenceActivity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		PreferenceActivity settings = (PreferenceActivity)Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Settings screen:");
		printTitles(settings.getPreferenceScreen(), "  ");
	}
	
	/**
	 * Walks depth first, printing each title, and recurses into nested groups with two more spaces
	 * of indent.
	 */
	private static void printTitles(PreferenceGroup group, String indent)
	{
		for(int i = 0; i < group.getPreferenceCount(); i++)
		{
			Preference preference = group.getPreference(i);
			System.out.println(indent + preference.getTitle());
			if(preference instanceof PreferenceGroup)
				printTitles((PreferenceGroup)preference, indent + "  ");
		}
	}
}
