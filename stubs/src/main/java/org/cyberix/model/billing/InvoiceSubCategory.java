// Stand-in of the Cyberix platform: entity on table billing_invoice_sub_cat.
package org.cyberix.model.billing;

import javax.persistence.ManyToOne;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "billing_invoice_sub_cat")
public class InvoiceSubCategory extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private AccountingCode accountingCode;

    public AccountingCode getAccountingCode() {
        return accountingCode;
    }
}
