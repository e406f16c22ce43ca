/*
 * Pairs a price element type and an external price-list code with a list of Line entries in one
 * serializable bean.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;
import java.util.List;

public class Price implements Serializable{

    private static final long serialVersionUID = 1L;

    private String priceElementType;

    /**
     * The list is stored and returned by reference, so adding to the result of getLines changes
     * this Price. It stays null until setLines runs.
     */
    private List<Line> lines;
    
    private String priceListCodeExt;

    public String getPriceListCodeExt() {
		return priceListCodeExt;
	}

	public void setPriceListCodeExt(String priceListCodeExt) {
		this.priceListCodeExt = priceListCodeExt;
	}

	public String getPriceElementType() {
        return priceElementType;
    }

    public void setPriceElementType(String priceElementType) {
        this.priceElementType = priceElementType;
    }

    public List<Line> getLines() {
        return lines;
    }

    public void setLines(List<Line> lines) {
        this.lines = lines;
    }

}
