// Stand-in of the Cyberix platform: entity on table billing_invoice_type.
package org.cyberix.model.billing;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "billing_invoice_type")
public class InvoiceType extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;
}
