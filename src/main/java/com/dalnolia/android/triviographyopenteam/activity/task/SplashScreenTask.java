/*
 * Loads the game sounds through SoundUtils on a background thread, then calls the optional
 * listener back on the UI thread once loading has finished. The listener must be set before the
 * task completes, or completion goes unreported.
 */
package com.dalnolia.android.triviographyopenteam.activity.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnolia.android.triviographyopenteam.sound.SoundUtils;

public class SplashScreenTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    
    /**
     * Stays null unless setListener is called, and onPostExecute then does nothing.
     */
    private SplashScreenTaskCallback listener = null;
    
    public interface SplashScreenTaskCallback {
    	void OnSplashScreenTaskCompleted();
    }

    @Override
    public void onPreExecute() {
    }

    public SplashScreenTask(Context context) {
    	this.context = context;
    }

    @Override
    protected Void doInBackground(Void... args) {
    	// Runs off the UI thread, so sound loading does not block the splash screen.
    	SoundUtils.initSounds(context);
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
    	if (listener!=null){
    		listener.OnSplashScreenTaskCompleted();
    	}
    }
    
    public void setListener(SplashScreenTaskCallback listener) {
		this.listener = listener;
	}
}
