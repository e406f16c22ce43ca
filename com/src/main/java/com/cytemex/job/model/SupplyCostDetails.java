/*
 * Declares a public class with no fields or methods of its own.
 */
package com.cytemex.job.model;

public class SupplyCostDetails {
}
