package com.talvirex.dev.pointcall;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

// Intent service to perform actions in the background = after enabling the widget button / clicking on the button in the application
public class SendSMSService extends IntentService implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		LocationListener
{
	// Receiving actions
	/**
	 * ACTION1 to ACTION3 must match PointCallWidget's constants. ACTION4 carries the pager_number
	 * and pager_message extras.
	 */
	private static final String ACTION1 = "ACTION1"; // From widget
	private static final String ACTION2 = "ACTION2"; // From widget
	private static final String ACTION3 = "ACTION3"; // From widget
	private static final String ACTION4 = "ACTION4"; // Paging request
	// Destination number of the SMS, read from the application's preferences
	protected static String phoneNumber = null;
	// For accessing the application's preferences
	private SharedPreferences prefs = null;
	// For GPS positionning
	protected GoogleApiClient mGoogleApiClient = null;
    // Volatile: set on the main thread by the callbacks, polled by the worker thread in getLocation()
    protected volatile Location mLastLocation = null;
    
    private Context context = null;
	
	/**
	 * The name labels the IntentService worker thread, which handles intents one at a time.
	 */
	public SendSMSService()
	{
		super("SendSMSService");
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {}
	
	@Override
    public void onConnectionSuspended(int cause)
	{
		// Try to reconnect to Google's API
        mGoogleApiClient.connect();
    }
	
	// Create GoogleApiClient instance. This is where we make a request for location services
    protected synchronized void buildGoogleApiClient()
    {
    	// Runs on every getLocation(), so each request replaces the previous client instance.
    	mGoogleApiClient = new GoogleApiClient.Builder(context)
    	.addConnectionCallbacks(this)
    	.addOnConnectionFailedListener(this)
    	.addApi(LocationServices.API)
    	.build();
    }
    
    // In the event Google API has connected successfully, we can immediately get location
    @Override
    public void onConnected(Bundle connectionHint)
    {
    	// Sets the field that the wait loop in getLocation() polls.
    	mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    	// Without a fix that is accurate enough, newer fixes come through onLocationChanged() until getLocation() disconnects
    	if(mLastLocation == null || mLastLocation.getAccuracy() > prefs.getInt("gps_minimum_accuracy", 2000))
    		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(1000), this);
    	Log.i("", "google api connected");
    }
    
    @Override
    public void onLocationChanged(Location location)
    {
    	mLastLocation = location;
    }
	
	/**
	 * Connects to the fused location API. When no fix is available yet and the GPS provider is on,
	 * it waits up to gps_delay seconds in one-second steps until a fix arrives whose accuracy is
	 * at most gps_minimum_accuracy (default 2000), then disconnects. Example: gps_delay "30" means
	 * at most about 30 s of blocking.
	 */
	protected void getLocation()
	{
		// Retrieve user desired GPS parameters
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		buildGoogleApiClient();
		if(mGoogleApiClient != null && !mGoogleApiClient.isConnected())
			mGoogleApiClient.connect(); // Connect to Google API and retrieve location in onConnected() method
		else if(mGoogleApiClient != null) // Connected before recall
			mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
	    if(mLastLocation == null)
	    {
	    	// Waiting the user desired delay time until we get a valid location
			int gpsDelay = Integer.valueOf(prefs.getString("gps_delay", "0"));
			LocationManager locManager = (LocationManager)context.getSystemService(LOCATION_SERVICE); 
			// A zero or negative delay skips the wait and disconnects straight away.
			if(gpsDelay >= 0 && locManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				try
				{
					// this.prefs is the field set in onHandleIntent, not the local above; both
					// hold the default preferences.
					for(int i = 0; i < gpsDelay && (mLastLocation == null || mLastLocation.getAccuracy() > this.prefs.getInt("gps_minimum_accuracy", 2000)); i++)
			    		Thread.sleep(1000);
				}
				catch (Exception e) { e.printStackTrace(); }
				finally
			    {
				    // The fix stays in mLastLocation after disconnecting.
				    if(mGoogleApiClient != null && mGoogleApiClient.isConnected())
				    	LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
				    // Also ends a connection that is still under way
				    if(mGoogleApiClient != null)
				    	mGoogleApiClient.disconnect();
			    }
			}
			else if(mGoogleApiClient != null)
		    	mGoogleApiClient.disconnect(); // Also ends a connection that is still under way
	    }
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Must be set before getLocation(), which builds the client and reads system services from
		// it.
		context = getApplicationContext();
		// Get application's preferences from the user
   		prefs = PreferenceManager.getDefaultSharedPreferences(SendSMSService.this);
   		phoneNumber = prefs.getString("phone_number", null);
		if(intent != null)
		{
			// Source will be 1 if the message is coming from a widget button (previously setup by the user)
	        int source = intent.getIntExtra("source", 0);
	        final String action = intent.getAction();
	        if(source == 1)
	        {
	        	// Set button's visibility to INVISIBLE and sets it back to VISIBLE if a delay is (has been) defined by the user to prevent multiple services instantiations
				if(ACTION1.equals(action) && phoneNumber != null)
					disableWidgetButton(SendSMSService.this, R.id.button1_widget, Integer.valueOf(prefs.getString("button_delay", "0")));
				else if(ACTION2.equals(action) && phoneNumber != null)
					disableWidgetButton(SendSMSService.this, R.id.button2_widget, Integer.valueOf(prefs.getString("button_delay", "0")));
				else if(ACTION3.equals(action) && phoneNumber != null)
					disableWidgetButton(SendSMSService.this, R.id.button3_widget, Integer.valueOf(prefs.getString("button_delay", "0")));
	        }
	        
	        // Only one location request allowed at a time
	        synchronized(this) { getLocation(); }
	        
	        // Get geoloc if it's active and successful
	        Double lng = 0.00, lat = 0.00;
	        Float acc = 0.00f;
	        long gpsDate = 0;
	        if(mLastLocation != null)
	        {
				lng = mLastLocation.getLongitude();
				lat = mLastLocation.getLatitude();
				acc = mLastLocation.getAccuracy();
				gpsDate = mLastLocation.getTime();
				// Cleared so that the next intent cannot reuse this fix.
				mLastLocation = null;
	        }
			Date currentDate = new Date(); // Current date/time
		    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.FRANCE); // Custom date format
		    String logDate = sdf.format(currentDate); // Current date in the previously defined context
			if(ACTION1.equals(action) && phoneNumber != null)
			{
				// When the alarm code is unset, the message is still sent, with LVL -1 and no
				// position. Example: code 2 without a fix gives
				// "<ALARM><LVL>2</LVL><DATE>…</DATE></ALARM>".
				int alarmCode = Integer.valueOf(prefs.getString("button1_alarmcode", "-1"));
				String message = null;
				if(lng != 0.00 && lat != 0.00 && acc != 0.00 && gpsDate != 0 && alarmCode != -1)
				{
				    String locationDate = sdf.format(new Date(gpsDate)); // GPS date in the previously defined context
					// The doubles and the float go through Double/Float toString, so they always
					// use a dot as decimal separator, e.g. "12.0" for the accuracy.
					message = "<ALARM><LVL>" + String.valueOf(alarmCode) + "</LVL><LAT>" + lat + "</LAT><LONG>" + lng + "</LONG><ACC>" + acc + "</ACC>" +
							"<LOCDATE>" + locationDate + "</LOCDATE><DATE>" + logDate + "</DATE></ALARM>";
				}
				else
					message = "<ALARM><LVL>" + String.valueOf(alarmCode) + "</LVL><DATE>" + logDate + "</DATE></ALARM>"; // Basic message - no GPS related data
				sendSMS(phoneNumber, message);
			}
			else if(ACTION2.equals(action) && phoneNumber != null)
			{
				int alarmCode = Integer.valueOf(prefs.getString("button2_alarmcode", "-1"));
				String message = null;
				if(lng != 0.00 && lat != 0.00 && acc != 0.00 && gpsDate != 0 && alarmCode != -1)
				{
				    String locationDate = sdf.format(new Date(gpsDate)); // GPS date in the previously defined context
					message = "<ALARM><LVL>" + String.valueOf(alarmCode) + "</LVL><LAT>" + lat + "</LAT><LONG>" + lng + "</LONG><ACC>" + acc + "</ACC>" +
							"<LOCDATE>" + locationDate + "</LOCDATE><DATE>" + logDate + "</DATE></ALARM>";
				}
				else
					message = "<ALARM><LVL>" + String.valueOf(alarmCode) + "</LVL><DATE>" + logDate + "</DATE></ALARM>"; 
				sendSMS(phoneNumber, message);
			}
			else if(ACTION3.equals(action) && phoneNumber != null)
			{
				int alarmCode = Integer.valueOf(prefs.getString("button3_alarmcode", "-1"));
				String message = null;
				if(lng != 0.00 && lat != 0.00 && acc != 0.00 && gpsDate != 0 && alarmCode != -1)
				{
					String locationDate = sdf.format(new Date(gpsDate)); // GPS date in the previously defined context
					message = "<ALARM><LVL>" + String.valueOf(alarmCode) + "</LVL><LAT>" + lat + "</LAT><LONG>" + lng + "</LONG><ACC>" + acc + "</ACC>" +
							"<LOCDATE>" + locationDate + "</LOCDATE><DATE>" + logDate + "</DATE></ALARM>";
				}
				else
					message = "<ALARM><LVL>" + String.valueOf(alarmCode) + "</LVL><DATE>" + logDate + "</DATE></ALARM>";
				sendSMS(phoneNumber, message);
			}
			else if(ACTION4.equals(action) && phoneNumber != null)
			{
				// Both extras are required. When one is missing, getStringExtra returns null and
				// the checks below throw NullPointerException.
				String capCode = intent.getStringExtra("pager_number");
				String msgPager = intent.getStringExtra("pager_message");
				// The capcode must have 1 to 7 characters and the pager text must be non-empty;
				// otherwise nothing is sent.
				if(capCode.length() > 0 && capCode.length() <= 7 && !msgPager.equals(""))
				{
					String message = "<PAGING><CAPCODE>" + capCode + "</CAPCODE><MESSAGE>" + msgPager + "</MESSAGE></PAGING>";
					sendSMS(phoneNumber, message);
				}
			}
		}
	}
	
	// Set button's visibility to INVISIBLE and sets it back to VISIBLE if a delay is (has been) defined by the user to prevent multiple services instantiations
	private void disableWidgetButton(Context context, final int buttonID, final int delai)
	{
		AppWidgetManager gm = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context, PointCallWidget.class);
        final int appWidgetIds [] = gm.getAppWidgetIds(cn);
        final int number = appWidgetIds.length;
        final RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.point_call_widget);
        if(delai > 0 && context != null && number > 0 && remoteView != null)
        {
        	remoteView.setViewVisibility(buttonID, View.INVISIBLE); // Desired button is hidden
 			// Get the instance of the widget, tell it to update and put it back on screen seamlessly
 			for(int appWidgetId : appWidgetIds)
 		    	AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, remoteView);
 			// Runs on its own thread so the service can carry on with the location wait and the
 			// sending meanwhile.
 			Thread td = new Thread(new Runnable()
 			{
 				public void run()
 				{
 					// The button is shown again from finally even if the sleep is interrupted.
 					try { Thread.sleep(delai * 1000); }
 					catch(Exception e) { e.printStackTrace(); }
 		    		finally
 		    		{
 		    			remoteView.setViewVisibility(buttonID, View.VISIBLE); // Desired button is showed back after the desired delay (or immediately)
 		    			// Get the instance of the widget, tell it to update and put it back on screen seamlessly
 						for(int appWidgetId : appWidgetIds)
 					    	AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, remoteView);
 		    		}
 				}
 			});
 	        td.start();
        }
	}
	
	// Send the message by SMS, with sent and delivery receipts
	public void sendSMS(String phoneNumber, String message)
	{
		try
		{
			// Throw up if something is not as expected
			if(!PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber) || message == null || message.isEmpty())
				throw new Exception("Bad inputs");
			Intent iSent = new Intent(this, OnSMSSent.class);
			// Request code 0 and no flags, so every message reuses the same sent and delivery
			// PendingIntents. The receivers read only the result code.
			PendingIntent piSent = PendingIntent.getBroadcast(this, 0, iSent, 0);
			Intent iDelivered = new Intent(this, OnSMSDelivered.class);
			PendingIntent piDelivered = PendingIntent.getBroadcast(this, 0, iDelivered, 0);
			SmsManager sm = SmsManager.getDefault();
			Log.i("", String.valueOf(message.length()));
			// Sent in as many parts as its length needs, each with the sent and delivery receipts
			ArrayList<String> parts = sm.divideMessage(message);
			sm.sendMultipartTextMessage(phoneNumber, null, parts, new ArrayList<PendingIntent>(Collections.nCopies(parts.size(), piSent)), new ArrayList<PendingIntent>(Collections.nCopies(parts.size(), piDelivered)));
		}
		catch(Exception e) { e.printStackTrace(); }
	}
}
