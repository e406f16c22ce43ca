/*
 * Serializable set of eight optional capacity coefficients, fields base through pointe. They are
 * held as boxed Double so that null can mean not supplied while 0.0 stays a real value. The class
 * only stores values; NewOrderException.ERROR_025 states the rule that these coefficients and an
 * annual volume cannot be sent together.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;

public class CapacityCoefficients implements Serializable  {

	private static final long serialVersionUID = 1L;
	private Double base;
	private Double hp;
	private Double hc;
	private Double hph;
	private Double hch;
	private Double hpe;
	private Double hce;
	private Double pointe;
	public Double getBase() {
		return base;
	}
	public void setBase(Double base) {
		this.base = base;
	}
	public Double getHp() {
		return hp;
	}
	public void setHp(Double hp) {
		this.hp = hp;
	}
	public Double getHc() {
		return hc;
	}
	public void setHc(Double hc) {
		this.hc = hc;
	}
	public Double getHph() {
		return hph;
	}
	public void setHph(Double hph) {
		this.hph = hph;
	}
	public Double getHch() {
		return hch;
	}
	public void setHch(Double hch) {
		this.hch = hch;
	}
	public Double getHpe() {
		return hpe;
	}
	public void setHpe(Double hpe) {
		this.hpe = hpe;
	}
	public Double getHce() {
		return hce;
	}
	public void setHce(Double hce) {
		this.hce = hce;
	}
	public Double getPointe() {
		return pointe;
	}
	public void setPointe(Double pointe) {
		this.pointe = pointe;
	}
	
	

	
	
	
}
