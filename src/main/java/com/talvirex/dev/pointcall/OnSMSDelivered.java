package com.talvirex.dev.pointcall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Broadcast receiver used to be notified when an SMS has been delivered
// No action is taken, only a toast is created and the receipt is added to the log file
public class OnSMSDelivered extends BroadcastReceiver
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
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE); // Custom date format
	    String logDate = sdf.format(currentDate); // Current date in the previously defined context
	   
		// The result code is set by the SMS stack when the delivery PendingIntent fires. Codes
		// other than these two are neither shown nor logged.
		switch (getResultCode())
		{
			// SMS delivered
		    case Activity.RESULT_OK:
		    	// Inform the user
				createToast(context.getResources().getString(R.string.sms_delivered));
				// Write an entry in the text file defining the application's log
				LogsActivity.write(Utils.getLogFile(this.context), (logDate + " " + context.getResources().getString(R.string.sms_delivered)));
		        break;
		    // SMS not delivered
		    case Activity.RESULT_CANCELED:
		    	// Inform the user
		    	createToast("SMS not delivered");
		    	// Write an entry in the text file defining the application's log
		    	LogsActivity.write(Utils.getLogFile(this.context), (logDate + " " + "SMS not delivered"));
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
