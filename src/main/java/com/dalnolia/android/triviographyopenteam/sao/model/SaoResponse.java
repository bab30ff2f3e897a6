/*
 * Base reply holding the server status as text plus an error description; subclasses add the
 * payload, and getCode turns the status into a number.
 */
package com.dalnolia.android.triviographyopenteam.sao.model;

import java.io.Serializable;

/**
 * Base of every reply. status is "0" on success, the server's own status otherwise, or "1"
 * (malformed JSON) / "2" (other error) set by the parsers.
 */
public class SaoResponse implements Serializable {
	private static final long serialVersionUID = 2868771513627935170L;

	private String status;
	private String errorDescription;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	/**
	 * The status as a number; 2 (other error) when it is missing or not a number.
	 */
	public int getCode() {
		// Trimming first lets " 0 " read as 0. A null status throws NullPointerException and text
		// such as "ok" throws NumberFormatException; both are caught below.
		try {
			return Integer.parseInt(status.trim());
		} catch (Exception e) {
			return 2;
		}
	}

}
