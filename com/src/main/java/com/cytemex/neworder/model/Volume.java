/*
 * Describes one volume entry with GO origin and technology strings, validity dates, tariff codes,
 * a psMin to psMax range, a quantity, a price without tax and a unite string. Param holds one
 * Volume. No method computes or checks anything, so every field starts null. Values such as psMin
 * above psMax, or an end date before the start date, are stored as given.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class Volume implements Serializable {

    private static final long serialVersionUID = 1L;

    private String originGo;
    
    private String technologyGo;

    /**
     * Each Date getter returns the stored mutable object, so changing the returned Date also
     * changes this Volume.
     */
    private Date validityStartDate;

    private Date validityEndDate;

    private String timeOfUse;

    private String optionTarifaire;

    /**
     * These bounds are Integer, unlike the Long requested values on Elec. Copying a Long into them
     * needs an explicit narrowing, which silently wraps values above Integer.MAX_VALUE.
     */
    private Integer psMin;

    private Integer psMax;

    private BigDecimal quantity;

    private String fta;

    /**
     * Stored exactly as a BigDecimal. No tax-inclusive or total value is derived from it here, and
     * quantity times price is left to callers.
     */
    private BigDecimal priceWithoutTax;

    private String unite;

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

	public String getOriginGo() {
		return originGo;
	}

	public void setOriginGo(String originGo) {
		this.originGo = originGo;
	}

	public String getTechnologyGo() {
		return technologyGo;
	}

	public void setTechnologyGo(String technologyGo) {
		this.technologyGo = technologyGo;
	}

    public Date getValidityStartDate() {
        return validityStartDate;
    }

    public void setValidityStartDate(Date validityStartDate) {
        this.validityStartDate = validityStartDate;
    }

    public Date getValidityEndDate() {
        return validityEndDate;
    }

    public void setValidityEndDate(Date validityEndDate) {
        this.validityEndDate = validityEndDate;
    }

    public String getTimeOfUse() {
        return timeOfUse;
    }

    public void setTimeOfUse(String timeOfUse) {
        this.timeOfUse = timeOfUse;
    }

    public String getOptionTarifaire() {
        return optionTarifaire;
    }

    public void setOptionTarifaire(String optionTarifaire) {
        this.optionTarifaire = optionTarifaire;
    }

    public Integer getPsMin() {
        return psMin;
    }

    public void setPsMin(Integer psMin) {
        this.psMin = psMin;
    }

    public Integer getPsMax() {
        return psMax;
    }

    public void setPsMax(Integer psMax) {
        this.psMax = psMax;
    }

    public String getFta() {
        return fta;
    }

    public void setFta(String fta) {
        this.fta = fta;
    }

    public BigDecimal getPriceWithoutTax() {
        return priceWithoutTax;
    }

    public void setPriceWithoutTax(BigDecimal priceWithoutTax) {
        this.priceWithoutTax = priceWithoutTax;
    }

    public String getUnite() {
        return unite;
    }

    public void setUnite(String unite) {
        this.unite = unite;
    }

}
