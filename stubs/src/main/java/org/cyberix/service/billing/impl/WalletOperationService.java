// Stand-in of the Cyberix platform: the service of WalletOperation.
package org.cyberix.service.billing.impl;

import org.cyberix.model.billing.WalletOperation;
import org.cyberix.service.base.PersistenceService;

public class WalletOperationService extends PersistenceService<WalletOperation> {
}
