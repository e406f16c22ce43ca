/*
 * Pairs an option code with its Param, both read through getters only.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;

public class Option implements Serializable {

	private static final long serialVersionUID = 1L;
	private String codeOption;
	private Param params;

	public String getCodeOption() {
		return codeOption;
	}
	public Param getParams() {
		return params;
	}
}
