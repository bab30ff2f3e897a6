/*
 * Builds a Company from one JSON object. code and name are required, and a missing one throws.
 * description, image, contact and email are copied only when present and non-null; otherwise their
 * setters are not called.
 */
package com.dalnolia.android.triviographyopenteam.sao.parser;

import com.dalnolia.android.triviographyopenteam.model.Company;

import org.json.JSONObject;

/**
 * Responsible for parse Company object from JSONObject.
 * 
 */
public class CompanyJsonParser {
	
	public static Company getCompany(JSONObject jsonObject) throws Exception {
		Company company = new Company();
		company.setCode(jsonObject.getInt("code"));
		company.setName(jsonObject.getString("name"));
		if (!jsonObject.isNull("description")) company.setDescription(jsonObject.getString("description"));
		if (!jsonObject.isNull("image")) company.setImage(jsonObject.getString("image"));
		if (!jsonObject.isNull("contact")) company.setContact(jsonObject.getString("contact"));
		if (!jsonObject.isNull("email")) company.setEmail(jsonObject.getString("email"));
		return company;
	}

}
