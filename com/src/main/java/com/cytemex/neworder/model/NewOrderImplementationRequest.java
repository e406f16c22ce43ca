/*
 * Bundles a Customer, a list of CustomerAccount, a contract code string and a Contract into one
 * Serializable request, read through getters only.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;
import java.util.List;

public class NewOrderImplementationRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	private Customer customer;
	private List<CustomerAccount> customerAccount;
	private String codeContract;
	private Contract contract;

	public Customer getCustomer() {
		return customer;
	}
	public List<CustomerAccount> getCustomerAccount() {
		return customerAccount;
	}
	public String getCodeContract() {
		return codeContract;
	}
	public Contract getContract() {
		return contract;
	}
}
