/*
 * Groups the customer's company, interlocutor and address, readable through getters only, with no
 * setter or constructor here.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;

public class Customer implements Serializable {

	private static final long serialVersionUID = 1L;
	private Company company;
	private Interlocutor interlocutor;
	private Address address;

	public Company getCompany() {
		return company;
	}
	public Interlocutor getInterlocutor() {
		return interlocutor;
	}
	public Address getAddress() {
		return address;
	}
}
