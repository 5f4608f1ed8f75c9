package com.talvirex.dev.pointcall;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

// Implementation of the widget
public class PointCallWidget extends AppWidgetProvider
{
	// Receiving actions
	/**
	 * These action strings must stay identical to the ones in SendSMSService, which picks its
	 * branch with equals().
	 */
	private static final String ACTION1 = "ACTION1";
	private static final String ACTION2 = "ACTION2";
	private static final String ACTION3 = "ACTION3";
	/**
	 * Static and assigned only in onUpdate. updateAppWidget reads it, so it must run after
	 * onUpdate has set it.
	 */
	private static SharedPreferences prefs = null;
	private Context context = null;
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		this.context = context;
		
		// Update every instance of this widget, not only the ones passed in
        AppWidgetManager gm = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context, PointCallWidget.class);
        appWidgetIds = gm.getAppWidgetIds(cn);
        
        // Retrieve the buttons colors and text from the moment they have been customized by the user in the application's preferences interface
   		prefs = PreferenceManager.getDefaultSharedPreferences(context);
        
        // This build the elements "as is" before they actually appear on an user's desktop
		for (int appWidgetId : appWidgetIds)
			updateAppWidget(context, appWidgetManager, appWidgetId);
	}

	@Override
	public void onEnabled(Context context) {}

	@Override
	public void onDisabled(Context context) {}
	
	//Build the widget's event listeners
	static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
	{
		// Any exception is only printed, and this widget instance keeps its previous look and
		// click handlers.
		try
		{
			// Intents to be broadcasted when the buttons are clicked
			Intent intent1 = new Intent(context, SendSMSService.class);
			Intent intent2 = new Intent(context, SendSMSService.class);
			Intent intent3 = new Intent(context, SendSMSService.class);
		    intent1.setAction(ACTION1);
		    intent2.setAction(ACTION2);
		    intent3.setAction(ACTION3);
		    // Flag set at 1 to mark the request as coming from the widget
		    intent1.putExtra("source", 1);
		    intent2.putExtra("source", 1);
		    intent3.putExtra("source", 1);
		    
		    // Give each intent its own data so the pending intents stay distinct
		    intent1.setData(Uri.parse(intent1.toUri(Intent.URI_INTENT_SCHEME)));
		    intent2.setData(Uri.parse(intent2.toUri(Intent.URI_INTENT_SCHEME)));
		    intent3.setData(Uri.parse(intent3.toUri(Intent.URI_INTENT_SCHEME)));
		    
		    if (intent1 != null && intent2 != null && intent3 != null)
		    {
		    	// Wrapping the intents so that they are processed when the user clicks the widget buttons
		    	PendingIntent pendingIntent1 = PendingIntent.getService(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
		    	PendingIntent pendingIntent2 = PendingIntent.getService(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
		    	PendingIntent pendingIntent3 = PendingIntent.getService(context, 0, intent3, PendingIntent.FLAG_UPDATE_CURRENT);

		    	// Get the layout for this widget instance
		    	RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.point_call_widget);
		    	if (views != null)
		    	{
		    		// Define the behavior of each buttons and customize their appearance
			    	views.setOnClickPendingIntent(R.id.button1_widget, pendingIntent1);
			    	views.setOnClickPendingIntent(R.id.button2_widget, pendingIntent2);
			    	views.setOnClickPendingIntent(R.id.button3_widget, pendingIntent3);
			    	// Keys must match the ones written by the preferences screen. When a key is
			    	// unset, backgrounds default to yellow, green and red, and text to black. A
			    	// value stored under another type makes getInt throw, and the catch below then
			    	// leaves this instance unchanged.
			    	views.setInt(R.id.button1_widget, "setBackgroundColor", prefs.getInt("button1_color", Color.YELLOW));
			    	views.setInt(R.id.button2_widget, "setBackgroundColor", prefs.getInt("button2_color", Color.GREEN));
			    	views.setInt(R.id.button3_widget, "setBackgroundColor", prefs.getInt("button3_color", Color.RED));
			    	views.setTextColor(R.id.button1_widget, prefs.getInt("button1_text_color", Color.BLACK));
			    	views.setTextColor(R.id.button2_widget, prefs.getInt("button2_text_color", Color.BLACK));
			    	views.setTextColor(R.id.button3_widget, prefs.getInt("button3_text_color", Color.BLACK));
			    	// An unset key falls back to the default texts in the string resources.
			    	views.setTextViewText(R.id.button1_widget, prefs.getString("button1_text", context.getResources().getString(R.string.pref_default_button1_text)));
			    	views.setTextViewText(R.id.button2_widget, prefs.getString("button2_text", context.getResources().getString(R.string.pref_default_button2_text)));
			    	views.setTextViewText(R.id.button3_widget, prefs.getString("button3_text", context.getResources().getString(R.string.pref_default_button3_text)));
			    	// Tell the AppWidgetManager to perform an update on the current app widget
			    	appWidgetManager.updateAppWidget(appWidgetId, views);
		    	}
		    }
		}
		catch(Exception e) { e.printStackTrace(); }
	}
}
