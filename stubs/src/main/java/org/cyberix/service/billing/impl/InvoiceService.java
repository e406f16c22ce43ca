// Stand-in of the Cyberix platform: the service of Invoice.
package org.cyberix.service.billing.impl;

import org.cyberix.model.billing.Invoice;
import org.cyberix.service.base.PersistenceService;

public class InvoiceService extends PersistenceService<Invoice> {
}
