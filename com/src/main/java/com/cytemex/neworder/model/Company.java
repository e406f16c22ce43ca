/*
 * Serializable description of a customer company, with two format checks on its name and NAF code.
 * The checks read the current field values, so they must run after the setters. The NAF check also
 * rewrites its field when it passes.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;

public class Company implements Serializable{

	private static final long serialVersionUID = 1L;
	private String legalStatus;
	private String companyName;
	private String siretNo;
	private String vatNo;
	private String nafCode;
	private String clientSegment;
	private String customerClass;
	private String sector;
	private String category;
	private String siteName;
	private String legalStatusName;
	private String activitySector;
	public String getActivitySector() {
		return activitySector;
	}
	public void setActivitySector(String activitySector) {
		this.activitySector = activitySector;
	}
	public String getLegalStatusName() {
		return legalStatusName;
	}
	public void setLegalStatusName(String legalStatusName) {
		this.legalStatusName = legalStatusName;
	}
	public String getSiteName() {
		return siteName;
	}
	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
	public String getLegalStatus() {
		return legalStatus;
	}
	public void setLegalStatus(String legalStatus) {
		this.legalStatus = legalStatus;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getSiretNo() {
		return siretNo;
	}
	public void setSiretNo(String siretNo) {
		this.siretNo = siretNo;
	}
	public String getVatNo() {
		return vatNo;
	}
	public void setVatNo(String vatNo) {
		this.vatNo = vatNo;
	}
	public String getNafCode() {
		return nafCode;
	}
	public void setNafCode(String nafCode) {
		this.nafCode = nafCode;
		
	}
	public String getClientSegment() {
		return clientSegment;
	}
	public void setClientSegment(String clientSegment) {
		this.clientSegment = clientSegment;
	}
	public String getCustomerClass() {
		return customerClass;
	}
	public void setCustomerClass(String customerClass) {
		this.customerClass = customerClass;
	}
	public String getSector() {
		return sector;
	}
	public void setSector(String sector) {
		this.sector = sector;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	
	/**
	 * Passes when the name holds 2 to 255 non-whitespace characters, with any spacing around and
	 * between them: " A B " passes and "A" fails. companyName must be set, since matches is called
	 * on it.
	 */
	public Boolean checkCompanyNameFormat() {
		if (!companyName.matches("^\\s*(?:\\S\\s*){2,255}$")) {
			return false;
		}
		return true;
	}
	
	/**
	 * Accepts a comma-separated list of tokens of at most six characters each, where no character
	 * is whitespace, a comma or '?'. Spaces are allowed around tokens and commas, and empty tokens
	 * or an empty string pass. On success all whitespace is removed, so " 6201Z , 4711A " becomes
	 * "6201Z,4711A". "1234567" fails and leaves the field untouched. nafCode must be non-null.
	 */
	public Boolean checkNafCodeFormat() {
		if (!nafCode.matches("^\\s*[^\\s,?]{0,6}(?:\\s*,\\s*[^\\s,?]{0,6})*\\s*$")) {
			return false;
		}else {
			nafCode = nafCode.replaceAll("\\s+", "");
		}
		return true;
	}

	
}
