// Stand-in for Google Play services (see stubs/play-services/README.md).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * An API client that connects at once: connect() marks it connected and calls onConnected on each
 * callback. It never fails, so a failed listener is never called.
 */
public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder
	{
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context)
		{
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback)
		{
			callbacks.add(callback);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
		{
			return this;
		}

		public Builder addApi(Api api)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(callbacks);
		}
	}

	private final List<ConnectionCallbacks> callbacks;
	private boolean connected;

	private GoogleApiClient(List<ConnectionCallbacks> callbacks)
	{
		this.callbacks = new ArrayList<ConnectionCallbacks>(callbacks);
	}

	/** Connects at once; a client already connected stays as it is. */
	public void connect()
	{
		if (connected) return;
		connected = true;
		// The callbacks run inside connect(), before it returns; the real client connects
		// asynchronously and calls onConnected later, on the main thread.
		for (ConnectionCallbacks callback : callbacks)
			callback.onConnected(null);
	}

	public void disconnect()
	{
		connected = false;
	}

	public boolean isConnected()
	{
		return connected;
	}
}
