/*
 * Offers static helpers to an activity and to the SMS receivers: two chained dialogs that send the
 * user to the location or data settings screens, and the lookup of the application's log file. The
 * GPS prompt appears only when the GPS provider is off and no network is connected or connecting,
 * and declining it opens the mobile data prompt. getLogFile creates the file on first use and
 * returns null when creation throws.
 */
package com.talvirex.dev.pointcall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class Utils
{
	
	// Display a prompt for activating GPS / location when neither GPS nor a network connection is available
	public static void displayPromptForEnablingGPS(final Activity activity)
	{
		final LocationManager locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
		final ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which the condition below counts as disconnected.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		try
		{
			Log.i("SDK VERSION", String.valueOf(Build.VERSION.SDK_INT));
			// Both sources must be missing for a prompt, so for example GPS off with Wi-Fi
			// connected shows nothing.
			if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && (netInfo == null || !netInfo.isConnectedOrConnecting()))
			{
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage("Voulez vous activer la localisation GPS afin que votre position soit automatiquement envoyée en cas de besoin ?")
				.setPositiveButton("Oui", new DialogInterface.OnClickListener()
				{
					public void onClick(final DialogInterface d, final int id)
					{
						activity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						d.dismiss();
					}
				})
				.setNegativeButton("Non", new DialogInterface.OnClickListener()
				{
					public void onClick(final DialogInterface d, final int id)
					{
						d.cancel();
						displayPromptForEnablingNetwork(activity);
					}
				});
				builder.create().show();
			}
		}
		catch(final Exception e) { e.printStackTrace(); }
	}
	
	// Display a prompt for activating mobile data (called when the user refuses to enable GPS in the "displayPromptForEnablingGPS" method)
	public static void displayPromptForEnablingNetwork(final Activity activity)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		try
		{
			builder.setMessage("Voulez vous activer les données mobiles (internet) afin que votre position soit automatiquement envoyée en cas de besoin ?")
			.setPositiveButton("Oui", new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface d, final int id)
				{
					activity.startActivity(new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS));
					d.dismiss();
				}
			})
			.setNegativeButton("Non", new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface d, final int id)
				{
					// Cancelling here ends the chain, since no further prompt follows this one.
					d.cancel();
				}
			});
			builder.create().show();
		}
		catch(final Exception e) { e.printStackTrace(); }
	}
	
	// Create the log file in the application's files directory if it doesn't exist already; null on failure
	public static File getLogFile(Context context)
	{
		
		File logFile = null;
		try
		{
			// A fixed name in the app-private files directory, so every caller gets the same file.
			logFile = new File(context.getFilesDir(), "pointCallLog.txt");
			if(!logFile.exists())
			{
				// Returns false without error if the file appeared in between, and the existing
				// file is still returned.
				logFile.createNewFile();
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
			// Reset so callers get null rather than a File that may not exist.
			logFile = null;
		}
		return logFile;
	}
}
