package com.talvirex.dev.pointcall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Broadcast receiver used to be notified when an SMS has actually been sent
// No action is taken, only a toast is created and the receipt is added to the log file
public class OnSMSSent extends BroadcastReceiver
{
	/**
	 * Set on every onReceive so that createToast can reach a Context; createToast uses whatever
	 * the last onReceive stored.
	 */
	private Context context = null;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		this.context = context;
		
		Date currentDate = new Date(); // Current date/time
	    // Log entries put the year first, while the SMS bodies built in SendSMSService put the day
	    // first.
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE); // Custom date format
	    String logDate = sdf.format(currentDate); // Current date in the previously defined context
	   
		// The result code is set by the SMS stack when the sent PendingIntent fires. Any
		// SmsManager error not listed below produces no toast and no log entry.
		switch (getResultCode())
		{
			// SMS sent
		    case Activity.RESULT_OK:
		    	// Inform the user
				createToast(context.getResources().getString(R.string.sms_sent));
				// Write an entry in the text file defining the application's log
		    	LogsActivity.write(Utils.getLogFile(this.context), (logDate + " " + context.getResources().getString(R.string.sms_sent)));
		        break;
		    // Generic failure
		    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
		    	// Inform the user
		    	createToast("Generic failure");
		    	// Write an entry in the text file defining the application's log
		    	LogsActivity.write(Utils.getLogFile(this.context), (logDate + " " + "Generic failure"));
		        break;
		    // Radio off
		    case SmsManager.RESULT_ERROR_RADIO_OFF:
		    	// Inform the user
		    	createToast("Radio off");
		    	// Write an entry in the text file defining the application's log
		    	LogsActivity.write(Utils.getLogFile(this.context), (logDate + " " + "Radio off"));
		        break;
		    // Null PDU
		    case SmsManager.RESULT_ERROR_NULL_PDU:
		    	// Inform the user
		    	createToast("Null PDU");
		    	// Write an entry in the text file defining the application's log
		    	LogsActivity.write(Utils.getLogFile(this.context), (logDate + " " + "Null PDU"));
		        break;
		    // No service
		    case SmsManager.RESULT_ERROR_NO_SERVICE:
		    	// Inform the user
		    	createToast("No service");
		    	// Write an entry in the text file defining the application's log
		    	LogsActivity.write(Utils.getLogFile(this.context), (logDate + " " + "No service"));
		        break;
	    }
	}
	
	/**
	 * Uses the Context that onReceive saved, so it only works after onReceive has run.
	 */
	public void createToast(String message)
	{
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(context, message, duration);
		toast.show();
	}
}
