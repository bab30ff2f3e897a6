// Stand-in for Google Play services (see stubs/play-services/README.md).
package com.google.android.gms.common.api;

/** Names an API added to a GoogleApiClient (LocationServices.API); the stand-in needs no more. */
public final class Api
{
}
