/*
 * Plain serializable holder for a company's identity and contact details, filled through its
 * setters and read back through its getters, with no checks or derived values.
 */
package com.dalnolia.android.triviographyopenteam.model;

import java.io.Serializable;

/**
 * The company behind a game event. code reads 0 until set; the text fields may be null.
 */
public class Company implements Serializable {
	/**
	 * A fixed serial version lets a serialized copy still load after compatible field changes;
	 * changing the number makes existing serialized copies fail to load.
	 */
	private static final long serialVersionUID = -3527316484128849212L;

	private int code;
	private String name;
	private String description;
	private String image;
	private String contact;
	private String email;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
