package com.talvirex.dev.pointcall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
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
	
	protected Intent alarm(String action)
	{
		return new Intent(app, SendSMSService.class).setAction(action).putExtra("source", 1);
	}
	
	protected ShadowSmsManager.TextSmsParams lastSms()
	{
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}
	
	protected void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
