/*
 * Holds a contact's names and phone, with regex checks. The phone must have 9 to 15 digits,
 * optionally led by + or 00, with at most one space, dot or hyphen between digits, so "06 12 34 56
 * 78" passes. Each name is 1 to 50 characters and starts with a letter.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;

public class Interlocutor implements Serializable {

	private static final long serialVersionUID = 1L;
	private String firstName;
	private String lastName;
	private String phone;

	public String getFirstName() {
		return firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public String getPhone() {
		return phone;
	}

	public Boolean checkPhoneNumber() {
		if (!phone.matches("^(?:\\+|00)?[0-9](?:[ .-]?[0-9]){8,14}$")) {
			return false;
		}
		return true;
	}

	public Boolean checkFirstAndLastName() {
		if (!firstName.matches("^\\p{L}[\\p{L} '.-]{0,49}$") || !lastName.matches("^\\p{L}[\\p{L} '.-]{0,49}$")) {
			return false;
		}
		return true;
	}
}
