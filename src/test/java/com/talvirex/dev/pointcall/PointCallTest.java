package com.talvirex.dev.pointcall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSmsManager;

// What the tests share: the app in Robolectric, its settings, the service and the SMS stack
@RunWith(RobolectricTestRunner.class)
public abstract class PointCallTest
{
	protected static final String NUMBER = "+33612345678";
	protected final Application app = RuntimeEnvironment.getApplication();
	
	@Before
	public void clearSentSms()
	{
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
	}
	
	protected SharedPreferences.Editor settings()
	{
		return PreferenceManager.getDefaultSharedPreferences(app).edit();
	}
	
	// SendSMSService handles the intent as Android would hand it on
	protected void handle(Intent intent)
	{
		Robolectric.buildIntentService(SendSMSService.class, intent).create().handleIntent();
	}
	
	// SendSMSService on its own thread, as on a phone, while this main thread hands on the callbacks
	// that Play services and the GPS post to it; the GPS gives fix, if any, once it is asked for updates
	protected void start(Intent intent, Location fix) throws InterruptedException
	{
		Robolectric.buildService(SendSMSService.class, intent).create().startCommand(0, 1);
		ShadowLocationManager gps = shadowOf((LocationManager)app.getSystemService(Context.LOCATION_SERVICE));
		for(int i = 0; i < 100 && lastSms() == null; i++)
		{
			idle();
			if(fix != null && !gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty())
				gps.simulateLocation(fix);
			Thread.sleep(100);
		}
	}
	
	protected Intent alarm(String action)
	{
		return new Intent(app, SendSMSService.class).setAction(action).putExtra("source", 1);
	}
	
	protected ShadowSmsManager.TextMultipartParams lastSms()
	{
		return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
	}
	
	protected String lastText()
	{
		return String.join("", lastSms().getParts());
	}
	
	protected void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
