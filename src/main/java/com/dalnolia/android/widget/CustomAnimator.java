/*
 * Plays a list of drawables on an ImageView by reposting one Runnable on the main-thread Handler,
 * which moves the shared counter shown forward on each run. Once every pass is done, it reports
 * through the optional callback.
 */
package com.dalnolia.android.widget;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Shows a sequence of drawables on an ImageView, one every FRAME_DELAY milliseconds, the given
 * number of times, then calls the listener back.
 */
public class CustomAnimator {

	public interface CustomAnimatorCallback {
		void onAnimationCompleted();
	}

	private static final int FRAME_DELAY = 40;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ImageView imageView;
	private final int[] frames;
	private final int times;
	private final ImageView.ScaleType scaleType;
	private CustomAnimatorCallback listener = null;
	private int shown = 0;

	private final Runnable nextFrame = new Runnable() {
		public void run() {
			// shown counts frames across all passes: with 5 frames and times 2 it runs 0 to 9 and
			// shows index shown % 5. With no frames or times 0, the first run goes straight to the
			// callback. With a null listener the chain simply stops.
			if (shown < frames.length * times) {
				imageView.setImageResource(frames[shown % frames.length]);
				shown++;
				handler.postDelayed(this, FRAME_DELAY);
			} else if (listener != null) {
				listener.onAnimationCompleted();
			}
		}
	};

	public CustomAnimator(ImageView imageView, int[] frames, int times, ImageView.ScaleType scaleType) {
		this.imageView = imageView;
		this.frames = frames;
		this.times = times;
		this.scaleType = scaleType;
	}

	public void setListener(CustomAnimatorCallback listener) {
		this.listener = listener;
	}

	/** Starts from the first frame. */
	public void playAnimation() {
		// Dropping a pending run first means a restart cannot leave two chains, each moving shown
		// on every tick.
		handler.removeCallbacks(nextFrame);
		shown = 0;
		imageView.setScaleType(scaleType);
		handler.post(nextFrame);
	}
}
