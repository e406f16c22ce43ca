// Stand-in of the Cyberix platform: entity on table billing_invoice_agregate (one table for every kind, column type).
package org.cyberix.model.billing;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "billing_invoice_agregate")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type")
@DiscriminatorValue("R")
public class InvoiceAgregate extends AmountsEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private Invoice invoice;
}
