/*
 * Loads the country list bundled with the app. loadTextFileFromAssetFolder reads the
 * countries.json asset as UTF-8 text, and getAll parses that text as a JSON array through
 * CountriesJsonParser.
 */
package com.dalnolia.android.triviographyopenteam.service;

import android.content.Context;
import android.content.res.AssetManager;

import com.dalnolia.android.triviographyopenteam.model.Country;
import com.dalnolia.android.triviographyopenteam.sao.parser.CountriesJsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Servicio para consular paises.
 *
 */
public class CountriesService {

	/**
	 * Devuelve todos los países cargados del fichero json.
	 * @param context
	 * @return
	 */
	public static List<Country> getAll(Context context) {
		// Starts empty, so a missing asset or malformed JSON yields an empty list rather than
		// null.
		List<Country> results = new ArrayList<Country>();
		String strJSON = loadTextFileFromAssetFolder(context, COUNTRIES_JSON_FILE);

		JSONArray jsonArray;
		if (strJSON != null) {
			try {
				jsonArray = new JSONArray(strJSON);
				results = CountriesJsonParser.getCountries(jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		
		return results;
	}

	/**
	 * Asset name relative to the assets folder, read by getAll.
	 */
	public static final String COUNTRIES_JSON_FILE = "countries.json";
	
	/**
	 * Carga los datos de un archivo json.
	 * @param context
	 * @param file
	 * @return
	 */
	public static String loadTextFileFromAssetFolder(Context context, String file){
		String strJSON = null;
		
		AssetManager assetManager = context.getAssets() ;
		InputStream input;
		try {
			input = assetManager.open(file);
			// The buffer is sized from available() and filled by one read call. An IOException is
			// printed and the method returns null, which getAll treats as no countries.
			int size = input.available();
			byte[] buffer = new byte[size];
			input.read(buffer);
			input.close();
			strJSON = new String(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}

		return strJSON;
	}
}
