/*
 * Backs a country picker with ArrayAdapter's default row view.
 */
package com.dalnolia.android.triviographyopenteam.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.dalnolia.android.triviographyopenteam.model.Country;

import java.util.List;

/**
 * Shows each country by its name (Country.toString) in a spinner; the resource's root is the
 * TextView.
 */
public class CountriesAdapter extends ArrayAdapter<Country> {

	public CountriesAdapter(Context context, int resource, List<Country> countries) {
		super(context, resource, countries);
	}

	/** The position of the country with that international code, or -1. */
	public int findPosition(String code) {
		for (int i = 0; i < getCount(); i++) {
			// A linear scan that returns the first country with an equal code, so duplicates after
			// it are never found. A null argument matches nothing.
			if (getItem(i).getInternationalCode().equals(code)) {
				return i;
			}
		}
		return -1;
	}
}
