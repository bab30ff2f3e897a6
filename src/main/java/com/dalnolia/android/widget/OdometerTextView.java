/*
 * Counts a numeric TextView toward a target by reposting one Runnable on the main Handler, which
 * moves the shown value by a fixed step, so value always matches the text. updateValue sets target
 * and step, then starts the chain from whatever is shown. setValue cancels the chain and jumps
 * straight to the value. The listener fires only when a count reaches its target, never from
 * setValue.
 */
package com.dalnolia.android.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView showing a whole number. updateValue counts from the shown value to the new one in
 * small steps on the main thread, then calls the listener back.
 */
public class OdometerTextView extends TextView {

	public interface OdometerTextViewCallback {
		void OnUpdateCompleted();
	}

	/** Steps of one count and the pause between them, in milliseconds. */
	private static final int STEPS = 20;
	private static final int STEP_DELAY = 50;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OdometerTextViewCallback listener = null;
	private int value = 0;
	private int target = 0;
	private int step = 0;

	private final Runnable counter = new Runnable() {
		public void run() {
			// Landing on target once the gap is at most one step stops the count overshooting when
			// the gap is not a multiple of step.
			if (Math.abs(target - value) <= step) {
				showValue(target);
				if (listener != null) {
					listener.OnUpdateCompleted();
				}
			} else {
				showValue(value + (target > value ? step : -step));
				handler.postDelayed(this, STEP_DELAY);
			}
		}
	};

	public OdometerTextView(Context context) {
		super(context);
	}

	public OdometerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OdometerTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListener(OdometerTextViewCallback listener) {
		this.listener = listener;
	}

	public int getValue() {
		return value;
	}

	/** Shows the value at once, stopping any count in progress. */
	public void setValue(int value) {
		handler.removeCallbacks(counter);
		target = value;
		showValue(value);
	}

	/** Counts from the shown value to newValue, then calls the listener. */
	public void updateValue(int newValue) {
		handler.removeCallbacks(counter);
		target = newValue;
		// The step is the gap divided by STEPS, rounded up, and at least 1. Counting from 0 to 140
		// gives (140 + 19) / 20 = 7, so 20 runs about 50 ms apart. A gap of 5 gives step 1 and
		// five runs. An unchanged value gives a single run that only calls the listener.
		step = Math.max(1, (Math.abs(newValue - value) + STEPS - 1) / STEPS);
		handler.post(counter);
	}

	private void showValue(int value) {
		this.value = value;
		setText(String.valueOf(value));
	}
}
