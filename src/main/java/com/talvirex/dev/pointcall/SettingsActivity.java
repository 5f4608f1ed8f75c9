package com.talvirex.dev.pointcall;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

// The application's preferences screen: writes the keys that PointCallWidget and SendSMSService read
public class SettingsActivity extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		Utils.displayPromptForEnablingGPS(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Draw the widgets again with the new values
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, PointCallWidget.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, PointCallWidget.class)));
		sendBroadcast(intent);
	}
}
