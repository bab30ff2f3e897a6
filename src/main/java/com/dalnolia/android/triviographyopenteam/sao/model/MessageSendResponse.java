/*
 * Response to a MessageSend call; relies wholly on SaoResponse and adds only a no-argument
 * constructor.
 */
package com.dalnolia.android.triviographyopenteam.sao.model;

import java.io.Serializable;

public class MessageSendResponse extends SaoResponse implements Serializable {

	private static final	long	serialVersionUID	= 1498265912688414453L;
	
	public MessageSendResponse() {
		super();
	}
	
}
