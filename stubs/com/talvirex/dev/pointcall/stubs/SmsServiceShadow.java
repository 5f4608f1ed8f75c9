package com.talvirex.dev.pointcall.stubs;

import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * STAND-IN for the phone's SMS service ("isms"), which Robolectric does not have: Robolectric's
 * ShadowSmsManager, plus the SMS subscription that SmsManager.getSubscriptionId() asks that service
 * for, so that the framework's own SmsManager.divideMessage() runs. Loaded by the tests and the
 * start (robolectric.properties).
 */
@Implements(SmsManager.class)
public class SmsServiceShadow extends ShadowSmsManager
{
	@Implementation
	protected int getSubscriptionId()
	{
		return SubscriptionManager.getDefaultSmsSubscriptionId();
	}
}
