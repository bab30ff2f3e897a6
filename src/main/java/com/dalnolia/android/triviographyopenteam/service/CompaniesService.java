/*
 * Reads and writes the current Company in the AppData singleton, so every caller sees the same
 * stored value.
 */
package com.dalnolia.android.triviographyopenteam.service;

import com.dalnolia.android.triviographyopenteam.common.AppData;
import com.dalnolia.android.triviographyopenteam.model.Company;

public class CompaniesService {
	
	public static Company get() {
		return AppData.getInstance().getCompany();
	}

	public static void store(Company company){
		AppData.getInstance().setCompany(company);
	}

}
