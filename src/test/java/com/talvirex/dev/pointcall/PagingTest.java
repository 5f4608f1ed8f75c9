/*
 * Drives paging end to end. Text is typed into PagingActivity, send is clicked, and the intent it
 * started is handed to SendSMSService. The tests check the SMS text and number, the split of long
 * text and the refusal of bad input.
 */
package com.talvirex.dev.pointcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

public class PagingTest extends PointCallTest
{
	@Before
	public void setNumber()
	{
		// Set before each test, since every page() call checks or relies on this destination.
		settings().putString("phone_number", NUMBER).commit();
	}
	
	// Types in the form, clicks send, and lets SendSMSService handle what the form started
	private void page(String capcode, String message)
	{
		Activity form = Robolectric.buildActivity(PagingActivity.class).setup().get();
		((EditText)form.findViewById(R.id.pager_number)).setText(capcode);
		((EditText)form.findViewById(R.id.pager_message)).setText(message);
		form.findViewById(R.id.pager_send).performClick();
		// The click only records a service start; handing it on here makes the SMS go out before
		// page() returns.
		handle(shadowOf(app).getNextStartedService());
	}
	
	@Test
	public void sendsThePagingRequest()
	{
		page("1234567", "Feu au depot");
		assertEquals(NUMBER, lastSms().getDestinationAddress());
		assertEquals("<PAGING><CAPCODE>1234567</CAPCODE><MESSAGE>Feu au depot</MESSAGE></PAGING>", lastText());
	}
	
	@Test
	public void sendsALongMessageInParts()
	{
		// Twenty copies of the 12-character phrase with 19 spaces give 259 characters, and 321
		// with the tags, which splits into three parts of at most 153 GSM characters.
		String message = String.join(" ", Collections.nCopies(20, "Feu au depot"));
		page("1234567", message);
		assertEquals(3, lastSms().getParts().size());
		assertEquals("<PAGING><CAPCODE>1234567</CAPCODE><MESSAGE>" + message + "</MESSAGE></PAGING>", lastText());
	}
	
	@Test
	public void sendsNothingForALongCapcodeOrAnEmptyMessage()
	{
		// Eight digits is one too many for a capcode; seven passes in the other tests.
		page("12345678", "Feu au depot");
		assertNull(lastSms());
		page("1234567", "");
		assertNull(lastSms());
	}
}
