// Stand-in of the Cyberix platform: the service of InvoiceAgregate.
package org.cyberix.service.billing.impl;

import org.cyberix.model.billing.InvoiceAgregate;
import org.cyberix.service.base.PersistenceService;

public class InvoiceAgregateService extends PersistenceService<InvoiceAgregate> {
}
