// Stand-in for Google Play services (see stubs/play-services/README.md).
package com.google.android.gms.tasks;

public interface OnFailureListener
{
	void onFailure(Exception e);
}
