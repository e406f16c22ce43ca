// Stand-in of the Cyberix platform: the service of BillingCycle.
package org.cyberix.service.billing.impl;

import org.cyberix.model.billing.BillingCycle;
import org.cyberix.service.base.PersistenceService;

public class BillingCycleService extends PersistenceService<BillingCycle> {
}
