/*
 * Turns a JSON array of country objects into a list of Country values, one per element, in array
 * order. getCountries passes each element to getCountry, which requires both international_code
 * and name.
 */
package com.dalnolia.android.triviographyopenteam.sao.parser;

import com.dalnolia.android.triviographyopenteam.model.Country;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for parsing Country object from JSON content.
 * 
 */
public class CountriesJsonParser {

	public static List<Country> getCountries(JSONArray array) throws JSONException {
		List<Country> countries = new ArrayList<Country>();
		for (int i = 0; i < array.length(); i++) {
			// An element that is not a JSON object fails this cast with a ClassCastException
			// rather than a JSONException.
			Country c = getCountry((JSONObject) array.get(i));
			countries.add(c);	
		}
		
		return countries;
	}
	
	public static Country getCountry(JSONObject jsonObject) throws JSONException {
		String internationalCode = jsonObject.getString("international_code");
		String name = jsonObject.getString("name");
		return new Country(internationalCode, name);
	}

}
