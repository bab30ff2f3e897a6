/*
 * Builds check boxes from the given options and reads them back. Both setOptions forms end in the
 * map form, which removes every child and adds one CheckBox per entry. getOptions rebuilds a map
 * from each box's text and checked state.
 */
package com.dalnolia.android.triviographyopenteam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A vertical LinearLayout holding one CheckBox per option. Options keep the order they were given.
 */
public class CheckboxGroup extends LinearLayout {

	public CheckboxGroup(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public CheckboxGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** Replaces the boxes with one unchecked box per option. */
	public void setOptions(String[] options) {
		// A LinkedHashMap keeps the array order, and a repeated text keeps its first position, so
		// ["A","B","A"] yields two boxes: A, then B.
		Map<String, Boolean> map = new LinkedHashMap<String, Boolean>();
		for (String option : options) {
			map.put(option, false);
		}
		setOptions(map);
	}

	/** Replaces the boxes with one box per entry, checked where its value is true. */
	public void setOptions(Map<String, Boolean> options) {
		removeAllViews();
		for (Map.Entry<String, Boolean> entry : options.entrySet()) {
			CheckBox checkBox = new CheckBox(getContext());
			checkBox.setText(entry.getKey());
			// Boolean.TRUE.equals turns a null value into an unchecked box instead of an unboxing
			// error.
			checkBox.setChecked(Boolean.TRUE.equals(entry.getValue()));
			addView(checkBox);
		}
	}

	/** Each option's text and whether its box is checked, in display order. */
	public Map<String, Boolean> getOptions() {
		Map<String, Boolean> map = new LinkedHashMap<String, Boolean>();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof CheckBox) {
				CheckBox checkBox = (CheckBox) child;
				// Keyed by text, so two boxes with the same text collapse into one entry holding
				// the later box's state; children that are not CheckBoxes are skipped.
				map.put(checkBox.getText().toString(), checkBox.isChecked());
			}
		}
		return map;
	}
}
