// Stand-in of the Cyberix platform: the tax aggregate of an invoice (type T of billing_invoice_agregate).
package org.cyberix.model.billing;

import java.math.BigDecimal;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("T")
public class TaxInvoiceAgregate extends InvoiceAgregate {

    private static final long serialVersionUID = 1L;

    private BigDecimal taxPercent;

    public BigDecimal getTaxPercent() {
        return taxPercent;
    }
}
