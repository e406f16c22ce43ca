// Stand-in of the Cyberix platform: the service of EDR.
package org.cyberix.service.billing.impl;

import org.cyberix.model.rating.EDR;
import org.cyberix.service.base.PersistenceService;

public class EdrService extends PersistenceService<EDR> {
}
