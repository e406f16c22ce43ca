// Stand-in of the Cyberix platform: status of a rated transaction.
package org.cyberix.model.billing;

public enum RatedTransactionStatusEnum {
    OPEN, BILLED, CANCELED
}
