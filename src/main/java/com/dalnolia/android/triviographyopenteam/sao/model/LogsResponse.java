/*
 * Response to a Logs call; inherits everything from SaoResponse and declares no fields.
 */
package com.dalnolia.android.triviographyopenteam.sao.model;

import java.io.Serializable;

public class LogsResponse extends SaoResponse implements Serializable {
	private static final	long	serialVersionUID	= -2038444205635729586L;
}
