/*
 * Serializable bean for the contract part of an order: the offer and external identifiers, the
 * start, end and signature dates, three Identifiant slots, and the lists of options and prices. It
 * holds values only and checks none of them, so rules such as the end date being strictly after
 * the start date (ERROR_031) are not enforced here.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Contract implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Boxed Boolean, so null (not sent) is distinct from false; the same holds for soutirageRte.
	 */
	private Boolean contratCadre;
	private String offerCode;
	private String idContratExterne;
	/**
	 * The three dates are mutable java.util.Date objects, stored and returned as the same
	 * instances, so changing one through a getter changes the contract.
	 */
	private Date startDate;
	private Date endDate;
	private Date signDate;
	private String terminationNotice;
	private String typeAboTurpe;
	private String marketNumber;
	/**
	 * Three independent optional slots; nothing here ties them together or requires any of them.
	 */
	private Identifiant identifiant_1;
	private Identifiant identifiant_2;
	private Identifiant identifiant_3;
	private Boolean soutirageRte;
	/**
	 * Both lists are kept as the caller's own instances and stay null until set. No emptiness or
	 * duplicate check happens here.
	 */
	private List<Option> options;
	private List<Price> price;
	private String idContratSiteExterne; 
	private String commercialOffer ;
	private String originElec;
	
	public String getIdContratSiteExterne() {
		return idContratSiteExterne;
	}
	public void setIdContratSiteExterne(String idContratSiteExterne) {
		this.idContratSiteExterne = idContratSiteExterne;
	}
	public String getCommercialOffer() {
		return commercialOffer;
	}
	public void setCommercialOffer(String commercialOffer) {
		this.commercialOffer = commercialOffer;
	}
	public String getOriginElec() {
		return originElec;
	}
	public void setOriginElec(String originElec) {
		this.originElec = originElec;
	}
	public Boolean getSoutirageRte() {
		return soutirageRte;
	}
	public void setSoutirageRte(Boolean soutirageRte) {
		this.soutirageRte = soutirageRte;
	}
	public List<Option> getOptions() {
		return options;
	}
	public void setOptions(List<Option> options) {
		this.options = options;
	}
	public List<Price> getPrice() {
		return price;
	}
	public void setPrice(List<Price> price) {
		this.price = price;
	}
	public Boolean getContratCadre() {
		return contratCadre;
	}
	public void setContratCadre(Boolean contratCadre) {
		this.contratCadre = contratCadre;
	}
	public String getOfferCode() {
		return offerCode;
	}
	public void setOfferCode(String offerCode) {
		this.offerCode = offerCode;
	}
	public String getIdContratExterne() {
		return idContratExterne;
	}
	public void setIdContratExterne(String idContratExterne) {
		this.idContratExterne = idContratExterne;
	}
	public Date getStartDate() {
		return startDate;
	}
	/**
	 * No comparison with endDate is made, so the dates can be set in either order.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public Date getSignDate() {
		return signDate;
	}
	public void setSignDate(Date signDate) {
		this.signDate = signDate;
	}
	public String getTerminationNotice() {
		return terminationNotice;
	}
	public void setTerminationNotice(String terminationNotice) {
		this.terminationNotice = terminationNotice;
	}
	public String getTypeAboTurpe() {
		return typeAboTurpe;
	}
	public void setTypeAboTurpe(String typeAboTurpe) {
		this.typeAboTurpe = typeAboTurpe;
	}
	public String getMarketNumber() {
		return marketNumber;
	}
	public void setMarketNumber(String marketNumber) {
		this.marketNumber = marketNumber;
	}
	public Identifiant getIdentifiant_1() {
		return identifiant_1;
	}
	public void setIdentifiant_1(Identifiant identifiant_1) {
		this.identifiant_1 = identifiant_1;
	}
	public Identifiant getIdentifiant_2() {
		return identifiant_2;
	}
	public void setIdentifiant_2(Identifiant identifiant_2) {
		this.identifiant_2 = identifiant_2;
	}
	public Identifiant getIdentifiant_3() {
		return identifiant_3;
	}
	public void setIdentifiant_3(Identifiant identifiant_3) {
		this.identifiant_3 = identifiant_3;
	}
	
	
	
	
}
