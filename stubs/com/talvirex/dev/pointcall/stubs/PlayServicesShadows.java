package com.talvirex.dev.pointcall.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the Google Play services app, which is not on a Robolectric "phone": Robolectric
 * shadows over the real play-services-location 21.3.0 client, loaded by the tests and the start
 * (robolectric.properties). Only what SendSMSService calls: a GoogleApiClient that connects at
 * once and calls its ConnectionCallbacks, and FusedLocationApi.getLastLocation, which gives the
 * newest last known location of the phone's LocationManager (GPS or network), or null.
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
		private boolean connected = false;
		
		@Implementation
		protected void connect()
		{
			connected = true;
			for(GoogleApiClient.ConnectionCallbacks callback : callbacks)
				callback.onConnected(null);
		}
		
		@Implementation
		protected boolean isConnected()
		{
			return connected;
		}
		
		@Implementation
		protected void disconnect()
		{
			connected = false;
		}
	}
	
	// LocationServices.FusedLocationApi
	@Implements(className = "com.google.android.gms.internal.location.zzbb", isInAndroidSdk = false)
	public static class ShadowFusedLocationApi
	{
		@Implementation
		protected Location getLastLocation(GoogleApiClient client)
		{
			LocationManager manager = (LocationManager)RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
			Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if(gps == null || (network != null && network.getTime() > gps.getTime()))
				return network;
			return gps;
		}
	}
}
