/*
 * Serializable bean at the top of the account tree built by these models. A customer account
 * carries payment details, its parameter object and a list of BillingAccount, and each billing
 * account carries its own UserAccount list. It only stores values, so an absent level shows up as
 * a null field or list.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;
import java.util.List;

public class CustomerAccount implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed, so null (not sent) stays distinct from false.
	 */
	private Boolean alternativePayer;
	private String codeCustomerAccount;
	private CustomerAccountParam customerAccountParam;
	private PaymentDetails paymentDetails;
	private List<BillingAccount> billingAccount;
	
	
	public Boolean getAlternativePayer() {
		return alternativePayer;
	}

	public void setAlternativePayer(Boolean alternativePayer) {
		this.alternativePayer = alternativePayer;
	}

	public String getCodeCustomerAccount() {
		return codeCustomerAccount;
	}

	public void setCodeCustomerAccount(String codeCustomerAccount) {
		this.codeCustomerAccount = codeCustomerAccount;
	}

	public CustomerAccountParam getCustomerAccountParam() {
		return customerAccountParam;
	}

	public void setCustomerAccountParam(CustomerAccountParam customerAccountParam) {
		this.customerAccountParam = customerAccountParam;
	}

	public PaymentDetails getPaymentDetails() {
		return paymentDetails;
	}

	public void setPaymentDetails(PaymentDetails paymentDetails) {
		this.paymentDetails = paymentDetails;
	}

	public List<BillingAccount> getBillingAccount() {
		return billingAccount;
	}

	public void setBillingAccount(List<BillingAccount> billingAccount) {
		this.billingAccount = billingAccount;
	}

	
}
