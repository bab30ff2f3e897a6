/*
 * Helpers shared by the Robolectric tests. server() gives one game server per JVM on the port the
 * app calls. A test that changes server state goes through control(). The wait helpers run
 * Android's main looper while background AsyncTasks run on real threads.
 */
package com.dalnolia.android.triviographyopenteam;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import gameserver.GameServer;

/** Test helpers: the stand-in game server on the app's endpoint port, a device id, and waiting for background tasks. */
public final class TestSupport {
	public static final int PORT = 8642;
	public static final String COUPON = "OPENTEAM";
	/**
	 * Started at most once per JVM and never stopped, so state changed through control() lasts
	 * into later tests unless they restore it.
	 */
	private static GameServer server;

	/** Starts the stand-in server unless one already answers on the app's port (as `README`'s run does); null then. */
	public static synchronized GameServer server() throws Exception {
		if (server == null) {
			// A successful connection means another process holds the port. null is returned and
			// nothing is cached, so each later call probes again.
			try (Socket s = new Socket("localhost", PORT)) {
				return null;
			} catch (Exception notRunning) {
				// Any failure to connect, not just a refusal, leads to starting a server here.
				server = GameServer.start(PORT, new File("stubs/game-server/data"));
			}
		}
		return server;
	}

	/** The server started here, for tests that change its state; fails while an outside server holds the port. */
	public static GameServer control() throws Exception {
		GameServer s = server();
		if (s == null) {
			throw new IllegalStateException("stop the game server running on port " + PORT);
		}
		return s;
	}

	public static void setDeviceId(String id) {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
	}

	/** A GPS fix at the place (no clock move), as Android's location service hands it on. */
	public static void fix(double[] at) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(at[0]);
		l.setLongitude(at[1]);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** Waits until every task queued so far has run (AsyncTask runs them one by one) and their results are in. */
	public static void drainTasks() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this countdown runs only after
		// every task queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		if (!done.await(15, TimeUnit.SECONDS)) {
			throw new AssertionError("timed out");
		}
		// Those tasks post their results to the main looper, which is idled here to deliver them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background AsyncTasks run on real threads). */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		// The condition is checked first, so a condition that already holds returns at once
		// without idling. An exception thrown by the condition ends the wait.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
