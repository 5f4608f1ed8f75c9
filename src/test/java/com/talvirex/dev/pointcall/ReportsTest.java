/*
 * Each test starts from an ACTION1 alarm already sent. It then fires a sent or delivery
 * PendingIntent that the SMS stack was given, with a chosen result code, and checks the latest
 * toast and the last line of the log file.
 */
package com.talvirex.dev.pointcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.telephony.SmsManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

// The SMS stack fires the PendingIntents that SendSMSService gave it
public class ReportsTest extends PointCallTest
{
	@Before
	public void sendAlarm()
	{
		settings().putString("phone_number", NUMBER).commit();
		handle(alarm("ACTION1"));
	}
	
	private String lastLogLine() throws Exception
	{
		// Reads the whole log and keeps only its final line, so lines left by earlier reports do
		// not matter.
		String[] lines = new String(Files.readAllBytes(Utils.getLogFile(app).toPath()), "UTF-8").split("\n");
		return lines[lines.length - 1];
	}
	
	@Test
	public void sentReportIsToastedAndLogged() throws Exception
	{
		// Firing part 0's intent stands for the whole message; the result code picks the text
		// shown and logged.
		lastSms().getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
		// The report is received through the main looper, so it must be run before the toast and
		// log are checked.
		idle();
		assertEquals(app.getString(R.string.sms_sent), ShadowToast.getTextOfLatestToast());
		// Log lines begin with a yyyy-MM-dd timestamp, unlike the dd-MM-yyyy date inside the SMS.
		assertTrue(lastLogLine().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d SMS sent"));
		
		lastSms().getSentIntents().get(0).send(app, SmsManager.RESULT_ERROR_RADIO_OFF, null);
		idle();
		assertEquals("Radio off", ShadowToast.getTextOfLatestToast());
		assertTrue(lastLogLine().endsWith(" Radio off"));
	}
	
	@Test
	public void deliveryReportIsToastedAndLogged() throws Exception
	{
		lastSms().getDeliveryIntents().get(0).send(app, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals("SMS not delivered", ShadowToast.getTextOfLatestToast());
		assertTrue(lastLogLine().endsWith(" SMS not delivered"));
	}
}
