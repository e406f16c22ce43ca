// Stand-in of the Cyberix platform: status of a wallet operation.
package org.cyberix.model.billing;

public enum WalletOperationStatusEnum {
    OPEN, TREATED, CANCELED, REJECTED
}
