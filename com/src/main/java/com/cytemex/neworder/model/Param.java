/*
 * Groups order parameters into one serializable bean: an option string, a nested Volume, three
 * rectification-mode strings, and the arenhPourcentageDroit and arenhVolumeDroit decimals. All
 * fields start null and no method relates them, so both the percentage and the volume can be set
 * at once and the caller decides which one applies.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class Param implements Serializable{

    private static final long serialVersionUID = 1L;

    private String option;
    
    /**
     * getVolume returns the same Volume object that was stored, so edits made through it change
     * this Param as well.
     */
    private Volume volume;
    
    /**
     * The three mode fields are plain strings with no allowed set of values enforced here, so a
     * misspelt mode is stored without error.
     */
    private String capacityRectificationMode;
    
    private String ceeRectificationMode;
    
    private String arenhRectificationMode;
    
    private BigDecimal arenhPourcentageDroit;
    
    private BigDecimal arenhVolumeDroit;

    public String getArenhRectificationMode() {
		return arenhRectificationMode;
	}

	public void setArenhRectificationMode(String arenhRectificationMode) {
		this.arenhRectificationMode = arenhRectificationMode;
	}

	public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public Volume getVolume() {
        return volume;
    }

    public void setVolume(Volume volume) {
        this.volume = volume;
    }

	public String getCapacityRectificationMode() {
		return capacityRectificationMode;
	}

	public void setCapacityRectificationMode(String capacityRectificationMode) {
		this.capacityRectificationMode = capacityRectificationMode;
	}

	public String getCeeRectificationMode() {
		return ceeRectificationMode;
	}

	public void setCeeRectificationMode(String ceeRectificationMode) {
		this.ceeRectificationMode = ceeRectificationMode;
	}

	public BigDecimal getArenhPourcentageDroit() {
		return arenhPourcentageDroit;
	}

	public void setArenhPourcentageDroit(BigDecimal arenhPourcentageDroit) {
		this.arenhPourcentageDroit = arenhPourcentageDroit;
	}

	public BigDecimal getArenhVolumeDroit() {
		return arenhVolumeDroit;
	}

	public void setArenhVolumeDroit(BigDecimal arenhVolumeDroit) {
		this.arenhVolumeDroit = arenhVolumeDroit;
	}

}
