/*
 * Carries a postal address and checks its parts with regexes. A zip code must be exactly five
 * digits; a country must be 2 to 255 characters and a city 1 to 255, each starting with a letter.
 * A null field makes its check throw NullPointerException rather than return false.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;

public class Address implements Serializable {

	private static final long serialVersionUID = 1L;
	private String zipCode;
	private String city;
	private String country;

	public String getZipCode() {
		return zipCode;
	}
	public String getCity() {
		return city;
	}
	public String getCountry() {
		return country;
	}

	public Boolean checkZipCodeFormat() {
		if (!zipCode.matches("^[0-9]{5}$")) {
			return false;
		}
		return true;
	}

	public Boolean checkCountryAndCityFormat() {
		if (!country.matches("^\\p{L}[\\p{L} '-]{1,254}$") || !city.matches("^\\p{L}[\\p{L}0-9 '.-]{0,254}$")) {
			return false;
		}
		return true;
	}
}
