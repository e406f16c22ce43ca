/*
 * Lookup outcome; the tests give ERR_DATA for an unknown subscription and ERR_DATE for an early
 * start.
 */
package org.cyberix.api.dto.invoicing;

public enum BilledConsumptionStatusEnum {
    SUCCESS, ERR_DATA, ERR_DATE
}
