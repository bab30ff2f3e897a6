// Stand-in for Google Play services (see stubs/play-services/README.md).
package com.google.android.gms.common;

/** The outcome of a failed connection, as handed to OnConnectionFailedListener. */
public class ConnectionResult
{
	private final int errorCode;

	public ConnectionResult(int errorCode)
	{
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
