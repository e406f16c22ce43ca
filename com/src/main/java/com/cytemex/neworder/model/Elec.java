/*
 * Holds one set of electricity values as a serializable bean. It carries six requested Long
 * values, tariff option and FTA codes, several dates, decimal percentages and quantities, consent
 * flags and a nested CapacityCoefficients object. Every field is a boxed or object type, so each
 * stays null until its setter runs. No method checks or derives anything, so a caller must handle
 * null from any getter. Pod holds one instance of it beside a PodParam.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class Elec implements Serializable{

    /**
     * Fixed at 1L, so serialization does not recompute it when fields are added or removed. A
     * stream lacking a field leaves that field null here, while a stream carrying a field under a
     * different type fails to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * This value and the five suffixed variants below are independent Long fields. Nothing ties
     * them together or checks that any is positive, so a caller may set only some of them.
     */
    private Long requestedPuissanceSouscrite;

    private Long requestedPuissanceSouscriteHph;

    private Long requestedPuissanceSouscriteHch;

    private Long requestedPuissanceSouscriteHce;

    private Long requestedPuissanceSouscriteHpe;

    private Long requestedPuissanceSouscritePte;

    /**
     * These are free strings with no check against a fixed list. They are distinct from the
     * optionTarifaire and fta fields of Volume, and setting one does not set the other.
     */
    private String requestedOptionTarifaire;

    private String requestedFta;

    /**
     * java.util.Date is mutable and each Date getter here returns the stored object itself, so a
     * caller that changes the returned Date also changes this bean.
     */
    private Date completionDate;

    private Date activationRequestDate;

    private String requestCode;

    /**
     * BigDecimal keeps exact decimal digits. BigDecimal.equals treats 0.5 and 0.50 as different,
     * while compareTo treats them as equal, so compare these fields with compareTo.
     */
    private BigDecimal cspeLevel;

    private BigDecimal trvPourcentageAbo;

    private BigDecimal trvPourcentageConso;

    /**
     * Boxed Boolean, so it has three states: true, false and null before any set. Unboxing a null
     * result into a boolean throws NullPointerException, and the three consent flags below behave
     * the same way.
     */
    private Boolean exonerationCee;

    /**
     * The start and end dates are stored separately. No code checks that the start comes before
     * the end, or that they are set only when exonerationCee is true.
     */
    private Date exonerationCeestartdate;

    private Date exonerationCeeenddate;

    private BigDecimal annualReferenceConsumption;

    private String forfait;

    private Boolean consentDailyElec;

    /**
     * The lower-case h carries into the getter and setter names, so bean-property mappers see
     * consenthourlyElec, not consentHourlyElec.
     */
    private Boolean consenthourlyElec;

    private Boolean consentMaxPowerElec;

    /**
     * No code here fixes the scale of this percentage. annualGoQuantity and annualCapacityQuantity
     * are stored as given and are not derived from it.
     */
    private BigDecimal percentageGo;

    private BigDecimal annualGoQuantity;

    private BigDecimal annualCapacityQuantity;

    private String externalRef1;

    /**
     * Held by reference and null until setCapacityCoefficients is called, so code reading through
     * it must check for null first.
     */
    private CapacityCoefficients capacityCoefficients;

    public Long getRequestedPuissanceSouscrite() {
        return requestedPuissanceSouscrite;
    }

    public void setRequestedPuissanceSouscrite(Long requestedPuissanceSouscrite) {
        this.requestedPuissanceSouscrite = requestedPuissanceSouscrite;
    }


    public Long getRequestedPuissanceSouscriteHph() {
        return requestedPuissanceSouscriteHph;
    }

    public void setRequestedPuissanceSouscriteHph(Long requestedPuissanceSouscriteHph) {
        this.requestedPuissanceSouscriteHph = requestedPuissanceSouscriteHph;
    }

    public Long getRequestedPuissanceSouscriteHch() {
        return requestedPuissanceSouscriteHch;
    }

    public void setRequestedPuissanceSouscriteHch(Long requestedPuissanceSouscriteHch) {
        this.requestedPuissanceSouscriteHch = requestedPuissanceSouscriteHch;
    }

    public Long getRequestedPuissanceSouscriteHce() {
        return requestedPuissanceSouscriteHce;
    }

    public void setRequestedPuissanceSouscriteHce(Long requestedPuissanceSouscriteHce) {
        this.requestedPuissanceSouscriteHce = requestedPuissanceSouscriteHce;
    }

    public Long getRequestedPuissanceSouscriteHpe() {
        return requestedPuissanceSouscriteHpe;
    }

    public void setRequestedPuissanceSouscriteHpe(Long requestedPuissanceSouscriteHpe) {
        this.requestedPuissanceSouscriteHpe = requestedPuissanceSouscriteHpe;
    }

    public Long getRequestedPuissanceSouscritePte() {
        return requestedPuissanceSouscritePte;
    }

    public void setRequestedPuissanceSouscritePte(Long requestedPuissanceSouscritePte) {
        this.requestedPuissanceSouscritePte = requestedPuissanceSouscritePte;
    }

    public String getRequestedOptionTarifaire() {
        return requestedOptionTarifaire;
    }

    public void setRequestedOptionTarifaire(String requestedOptionTarifaire) {
        this.requestedOptionTarifaire = requestedOptionTarifaire;
    }

    public String getRequestedFta() {
        return requestedFta;
    }

    public void setRequestedFta(String requestedFta) {
        this.requestedFta = requestedFta;
    }

    public Date getCompletionDate() {
        return completionDate;
    }

    public void setCompletionDate(Date completionDate) {
        this.completionDate = completionDate;
    }

    public Date getActivationRequestDate() {
        return activationRequestDate;
    }

    public void setActivationRequestDate(Date activationRequestDate) {
        this.activationRequestDate = activationRequestDate;
    }

    public String getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }

    public BigDecimal getCspeLevel() {
        return cspeLevel;
    }

    public void setCspeLevel(BigDecimal cspeLevel) {
        this.cspeLevel = cspeLevel;
    }

    public BigDecimal getTrvPourcentageAbo() {
        return trvPourcentageAbo;
    }

    public void setTrvPourcentageAbo(BigDecimal trvPourcentageAbo) {
        this.trvPourcentageAbo = trvPourcentageAbo;
    }

    public BigDecimal getTrvPourcentageConso() {
        return trvPourcentageConso;
    }

    public void setTrvPourcentageConso(BigDecimal trvPourcentageConso) {
        this.trvPourcentageConso = trvPourcentageConso;
    }

    public Boolean getExonerationCee() {
        return exonerationCee;
    }

    public void setExonerationCee(Boolean exonerationCee) {
        this.exonerationCee = exonerationCee;
    }

    /**
     * The getter and setter keep the lower-case startdate and enddate spelling, so the bean
     * property names are exonerationCeestartdate and exonerationCeeenddate.
     */
    public Date getExonerationCeestartdate() {
        return exonerationCeestartdate;
    }

    public void setExonerationCeestartdate(Date exonerationCeestartdate) {
        this.exonerationCeestartdate = exonerationCeestartdate;
    }

    public Date getExonerationCeeenddate() {
        return exonerationCeeenddate;
    }

    public void setExonerationCeeenddate(Date exonerationCeeenddate) {
        this.exonerationCeeenddate = exonerationCeeenddate;
    }

    public BigDecimal getAnnualReferenceConsumption() {
        return annualReferenceConsumption;
    }

    public void setAnnualReferenceConsumption(BigDecimal annualReferenceConsumption) {
        this.annualReferenceConsumption = annualReferenceConsumption;
    }

    public String getForfait() {
        return forfait;
    }

    public void setForfait(String forfait) {
        this.forfait = forfait;
    }

    public Boolean getConsentDailyElec() {
        return consentDailyElec;
    }

    public void setConsentDailyElec(Boolean consentDailyElec) {
        this.consentDailyElec = consentDailyElec;
    }

    public Boolean getConsenthourlyElec() {
        return consenthourlyElec;
    }

    public void setConsenthourlyElec(Boolean consenthourlyElec) {
        this.consenthourlyElec = consenthourlyElec;
    }

    public Boolean getConsentMaxPowerElec() {
        return consentMaxPowerElec;
    }

    public void setConsentMaxPowerElec(Boolean consentMaxPowerElec) {
        this.consentMaxPowerElec = consentMaxPowerElec;
    }

    public BigDecimal getPercentageGo() {
        return percentageGo;
    }

    public void setPercentageGo(BigDecimal percentageGo) {
        this.percentageGo = percentageGo;
    }

    public BigDecimal getAnnualGoQuantity() {
        return annualGoQuantity;
    }

    public void setAnnualGoQuantity(BigDecimal annualGoQuantity) {
        this.annualGoQuantity = annualGoQuantity;
    }

    public BigDecimal getAnnualCapacityQuantity() {
        return annualCapacityQuantity;
    }

    public void setAnnualCapacityQuantity(BigDecimal annualCapacityQuantity) {
        this.annualCapacityQuantity = annualCapacityQuantity;
    }

    public String getExternalRef1() {
        return externalRef1;
    }

    public void setExternalRef1(String externalRef1) {
        this.externalRef1 = externalRef1;
    }

	public CapacityCoefficients getCapacityCoefficients() {
		return capacityCoefficients;
	}

	public void setCapacityCoefficients(CapacityCoefficients capacityCoefficients) {
		this.capacityCoefficients = capacityCoefficients;
	}
}
