/*
 * Holds one country as a code and a display name, both changeable through setters.
 */
package com.dalnolia.android.triviographyopenteam.model;

import java.io.Serializable;

/**
 * A country from assets/countries.json: its ISO 3166 alpha-3 code and its name.
 */
public class Country implements Serializable {
	private static final long serialVersionUID = 4406829937052360913L;

	private String internationalCode;
	private String name;

	public Country(String internationalCode, String name) {
		this.internationalCode = internationalCode;
		this.name = name;
	}

	public String getInternationalCode() {
		return internationalCode;
	}

	public void setInternationalCode(String internationalCode) {
		this.internationalCode = internationalCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// Only the name is returned, so any view that prints a Country shows the name while the
		// object still carries its code; it is null if the constructor got null.
		return name;
	}

}
