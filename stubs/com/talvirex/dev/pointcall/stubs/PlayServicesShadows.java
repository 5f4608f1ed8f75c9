/*
 * Robolectric shadows of the Play services location client, driven by the GPS and network
 * providers of Robolectric's LocationManager rather than by a Play services connection.
 */
package com.talvirex.dev.pointcall.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the Google Play services app, which is not on a Robolectric "phone": Robolectric
 * shadows over the real play-services-location 21.3.0 client, loaded by the tests and the start
 * (robolectric.properties). Only what SendSMSService calls: a GoogleApiClient whose connect()
 * calls its ConnectionCallbacks later on the main thread, unless disconnect() comes first;
 * FusedLocationApi.getLastLocation, which gives the newest last known location of the phone's
 * LocationManager (GPS or network), or null; and FusedLocationApi.requestLocationUpdates /
 * removeLocationUpdates, which hand on the GPS provider's fixes on the caller's looper.
 */
public class PlayServicesShadows
{
	@Implements(value = GoogleApiClient.Builder.class, isInAndroidSdk = false)
	public static class ShadowBuilder
	{
		@RealObject
		private GoogleApiClient.Builder realBuilder;
		private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();
		
		@Implementation
		protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks callback)
		{
			callbacks.add(callback);
			return realBuilder;
		}
		
		// The real client, whose connection is then shadowed below
		@Implementation
		protected GoogleApiClient build()
		{
			GoogleApiClient client = reflector(BuilderReflector.class, realBuilder).build();
			ShadowClient shadowClient = Shadow.extract(client);
			shadowClient.callbacks.addAll(callbacks);
			return client;
		}
		
		@ForType(GoogleApiClient.Builder.class)
		interface BuilderReflector
		{
			@Direct
			GoogleApiClient build();
		}
	}
	
	// The client that GoogleApiClient.Builder.build() makes
	@Implements(className = "com.google.android.gms.common.api.internal.zabe", isInAndroidSdk = false)
	public static class ShadowClient
	{
		private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();
		private volatile boolean connecting = false;
		private volatile boolean connected = false;
		
		@Implementation
		protected void connect()
		{
			connecting = true;
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				public void run()
				{
					if(!connecting)
						return;
					connecting = false;
					connected = true;
					for(GoogleApiClient.ConnectionCallbacks callback : callbacks)
						callback.onConnected(null);
				}
			});
		}
		
		@Implementation
		protected boolean isConnected()
		{
			return connected;
		}
		
		@Implementation
		protected void disconnect()
		{
			connecting = false;
			connected = false;
		}
	}
	
	// LocationServices.FusedLocationApi
	@Implements(className = "com.google.android.gms.internal.location.zzbb", isInAndroidSdk = false)
	public static class ShadowFusedLocationApi
	{
		private static LocationManager locationManager()
		{
			return (LocationManager)RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		}
		
		@Implementation
		protected Location getLastLocation(GoogleApiClient client)
		{
			LocationManager manager = locationManager();
			Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if(gps == null || (network != null && network.getTime() > gps.getTime()))
				return network;
			return gps;
		}
		
		private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();
		
		@Implementation
		protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener)
		{
			android.location.LocationListener gpsListener = new android.location.LocationListener()
			{
				public void onLocationChanged(Location location)
				{
					listener.onLocationChanged(location);
				}
			};
			listeners.put(listener, gpsListener);
			// Only the GPS provider and the request's interval are used, with no minimum distance;
			// unlike the fused provider, the request's priority is ignored and network fixes never
			// arrive this way.
			locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, gpsListener, Looper.myLooper());
			return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
		}
		
		@Implementation
		protected PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener)
		{
			android.location.LocationListener gpsListener = listeners.remove(listener);
			if(gpsListener != null)
				locationManager().removeUpdates(gpsListener);
			return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
		}
	}
}
