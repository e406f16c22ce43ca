/*
 * Simulation outcome; an unknown subscription or no periods gives FAILED.
 */
package org.cyberix.api.dto.simulation;

public enum SimulatedBillingStatusEnum {
    SUCCESS, FAILED
}
