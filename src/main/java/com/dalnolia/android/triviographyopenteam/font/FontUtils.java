/*
 * Loads a typeface from an asset file and applies it to text views in a view tree, and trims
 * strings to the width of a text view. The constructor keeps the context so that the
 * three-argument updateFonts can load another asset and apply it again. The ViewGroup overload
 * goes one level per call, recursing only into the listed layout types.
 */
package com.dalnolia.android.triviographyopenteam.font;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dalnolia.android.widget.OdometerTextView;

/**
 * Class for update all fonts of the application
 */
public final class FontUtils {

	private Typeface typeface;
	private Context context;

	public FontUtils(Context context, String fileName) {
		this.context = context;
		typeface = Typeface.createFromAsset(context.getAssets(), fileName);
	}

	public void updateFonts(ViewGroup container) {
		for (int i = 0; i < container.getChildCount(); i++) {
			View v = container.getChildAt(i);
			// Any other ViewGroup subclass that is not in this list is not descended into, so text
			// views inside it keep their font.
			if (v instanceof OdometerTextView) {
				((OdometerTextView) v).setTypeface(typeface);
			} else if (v instanceof TextView) {
				((TextView) v).setTypeface(typeface);
			} else if (v instanceof EditText) {
				((EditText) v).setTypeface(typeface);
			} else if (v instanceof Button) {
				((Button) v).setTypeface(typeface);
			} else if (v instanceof RelativeLayout) {
				updateFonts((ViewGroup) v);
			} else if (v instanceof FrameLayout) {
				updateFonts((ViewGroup) v);
			} else if (v instanceof LinearLayout) {
				updateFonts((ViewGroup) v);
			} else if (v instanceof TableLayout) {
				updateFonts((ViewGroup) v);
			} else if (v instanceof ExpandableListView) {
				updateFonts((ViewGroup) v);
			} else if (v instanceof ScrollView) {
				updateFonts((ViewGroup) v);
			}		
		}
	}

	public void updateFonts(View view) {
		if (view instanceof TextView) {
			((TextView) view).setTypeface(typeface);
		} 
	}
	
	public void  updateFonts(ViewGroup container, String fileName){
		// This replaces the stored typeface, so later calls on this instance also use the new
		// font.
		typeface = Typeface.createFromAsset(context.getAssets(), fileName);
		updateFonts(container);
	}

	public String cutStringToFit(TextView view, String text) {
		int layoutWidth = view.getWidth();
		int currentLenght = 1;
		Paint paint = view.getPaint();
		float currentWidth;

		// Measures ever longer prefixes until one is wider than the view. With width 100 and
		// prefix widths 40, 80, 120, the loop stops at length 3 and returns the first 2
		// characters. If the whole text fits, the whole text is returned. A width of 0, as before
		// layout, gives an empty string.
		while (currentLenght <= text.length()) {
			currentWidth = paint.measureText(text, 0, currentLenght);
			if (currentWidth > layoutWidth) {
				break;
			} else {
				currentLenght++;
			}
		}
		return text.substring(0, currentLenght - 1);

	}

}
