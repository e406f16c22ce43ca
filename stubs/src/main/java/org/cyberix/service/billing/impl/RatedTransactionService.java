// Stand-in of the Cyberix platform: the service of RatedTransaction.
package org.cyberix.service.billing.impl;

import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.service.base.PersistenceService;

public class RatedTransactionService extends PersistenceService<RatedTransaction> {

    /** Puts the invoice's rated transactions back to open, without invoice. */
    public void uninvoiceRTs(org.cyberix.model.billing.Invoice invoice) {
        getEntityManager().createQuery("update RatedTransaction rt set rt.status = org.cyberix.model.billing.RatedTransactionStatusEnum.OPEN, rt.invoice = null where rt.invoice = :invoice")
                .setParameter("invoice", invoice).executeUpdate();
    }
}
