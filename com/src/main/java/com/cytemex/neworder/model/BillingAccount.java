/*
 * Serializable bean for one billing account in an order. It holds the account's code, its
 * parameter and billing-detail objects, and the user accounts billed through it, forming the
 * middle level of the CustomerAccount to BillingAccount to UserAccount tree. It only carries data;
 * no check or default is applied.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;
import java.util.List;

public class BillingAccount implements Serializable {

	private static final long serialVersionUID = 1L;

	private String codeBillingAccount;
	/**
	 * Boxed, so null (not sent) stays distinct from false.
	 */
	private Boolean alternativeRecipient;
	private BillingAccountParam billingAccountParam;
	private BillingDetails billingDetails;
	/**
	 * The setter keeps the caller's list itself, so later changes to that list show here. The
	 * field is null when none was set.
	 */
	private List<UserAccount> userAccount;

	public String getCodeBillingAccount() {
		return codeBillingAccount;
	}

	public void setCodeBillingAccount(String codeBillingAccount) {
		this.codeBillingAccount = codeBillingAccount;
	}

	public Boolean getAlternativeRecipient() {
		return alternativeRecipient;
	}

	public void setAlternativeRecipient(Boolean alternativeRecipient) {
		this.alternativeRecipient = alternativeRecipient;
	}

	public BillingAccountParam getBillingAccountParam() {
		return billingAccountParam;
	}

	public void setBillingAccountParam(BillingAccountParam billingAccountParam) {
		this.billingAccountParam = billingAccountParam;
	}

	public BillingDetails getBillingDetails() {
		return billingDetails;
	}

	public void setBillingDetails(BillingDetails billingDetails) {
		this.billingDetails = billingDetails;
	}

	 public List<UserAccount> getUserAccount() { 
		  return userAccount; } 
	  
	  public void setUserAccount(List<UserAccount> userAccount) {
	  this.userAccount = userAccount; }
	 

}
