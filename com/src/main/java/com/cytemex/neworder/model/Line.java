/*
 * Wraps a list of Volume values, readable through its getter only.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;
import java.util.List;

public class Line implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<Volume> values;

	public List<Volume> getValues() {
		return values;
	}
}
