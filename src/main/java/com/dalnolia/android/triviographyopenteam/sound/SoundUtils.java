/*
 * Static, process-wide sound cache. initSounds builds one SoundPool and maps each listed raw
 * resource to its pool sound id. playSound looks up that id and plays it, building the pool on
 * first use. Both methods are synchronized on the class, so the pool is created only once.
 */
package com.dalnolia.android.triviographyopenteam.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.dalnolia.android.triviographyopenteam.R;

/**
 * Keeps the game's short sounds in one SoundPool, loaded once by initSounds and played by their
 * raw resource id.
 */
public class SoundUtils {

	private static final int[] SOUNDS = { R.raw.correct_answer, R.raw.error, R.raw.error_fst,
			R.raw.error_snd, R.raw.old_telephone_bell, R.raw.open };

	private static SoundPool soundPool = null;
	/** Raw resource id -> SoundPool sound id. */
	private static final SparseIntArray soundIds = new SparseIntArray();

	/** Loads every sound; a second call keeps the sounds already loaded. */
	public static synchronized void initSounds(Context context) {
		if (soundPool != null) {
			return;
		}
		// The maximum number of streams equals the number of sounds, so up to six can play at the
		// same time.
		soundPool = new SoundPool(SOUNDS.length, AudioManager.STREAM_MUSIC, 0);
		for (int resId : SOUNDS) {
			soundIds.put(resId, soundPool.load(context.getApplicationContext(), resId, 1));
		}
	}

	/** Plays a sound once, loading the sounds first if that has not happened yet. */
	public static synchronized void playSound(Context context, int resId) {
		if (soundPool == null) {
			if (context == null) {
				return;
			}
			initSounds(context);
		}
		int soundId = soundIds.get(resId);
		// SparseIntArray returns 0 for a missing key, so a resource not listed in SOUNDS plays
		// nothing.
		if (soundId != 0) {
			soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
		}
	}
}
