/*
 * Serializable class whose only member is its serialVersionUID.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;

public class Identifiant implements Serializable {

	private static final long serialVersionUID = 1L;
}
