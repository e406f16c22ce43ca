/*
 * Serializable holder for a billing account's invoice sending code and its GLN code, both kept as
 * raw strings with no validation.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;

public class BillingDetails implements Serializable	{
	
	private static final long serialVersionUID = 1L;

	private String billingSendCode;
	private String glnCode;
	public String getBillingSendCode() {
		return billingSendCode;
	}
	public void setBillingSendCode(String billingSendCode) {
		this.billingSendCode = billingSendCode;
	}
	public String getGlnCode() {
		return glnCode;
	}
	public void setGlnCode(String glnCode) {
		this.glnCode = glnCode;
	}
	

}
