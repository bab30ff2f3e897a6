// Stand-in for Google Play services (see stubs/play-services/README.md).
package com.google.android.gms.maps;

/** The map's controls; the stand-in draws none, so a setting only does nothing. */
public final class UiSettings
{
	UiSettings()
	{
	}

	public void setCompassEnabled(boolean enabled)
	{
	}
}
