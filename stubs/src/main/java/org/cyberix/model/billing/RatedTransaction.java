// Stand-in of the Cyberix platform: entity on table billing_rated_transaction.
package org.cyberix.model.billing;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "billing_rated_transaction")
public class RatedTransaction extends AmountsEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private Invoice invoice;

    @Enumerated(EnumType.STRING)
    private RatedTransactionStatusEnum status;

    @Column(precision = 23, scale = 6)
    private BigDecimal quantity;

    @Column(precision = 23, scale = 6)
    private BigDecimal unitAmountWithoutTax;

    private String parameter3;

    private Date startDate;

    private Date endDate;

    @ManyToOne
    private Tax tax;

    @ManyToOne
    private InvoiceSubCategory invoiceSubCategory;

    public BigDecimal getQuantity() {
        return quantity;
    }

    public BigDecimal getUnitAmountWithoutTax() {
        return unitAmountWithoutTax;
    }

    public String getParameter3() {
        return parameter3;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Tax getTax() {
        return tax;
    }

    public InvoiceSubCategory getInvoiceSubCategory() {
        return invoiceSubCategory;
    }
}
