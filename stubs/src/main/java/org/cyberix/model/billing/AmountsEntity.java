// Stand-in of the Cyberix platform: the amounts shared by invoices, invoice aggregates and rated transactions.
package org.cyberix.model.billing;

import java.math.BigDecimal;

import javax.persistence.MappedSuperclass;

import org.cyberix.model.BusinessCFEntity;

@MappedSuperclass
public abstract class AmountsEntity extends BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    private BigDecimal amountTax;
    private BigDecimal amountWithoutTax;
    private BigDecimal amountWithTax;

    public BigDecimal getAmountTax() {
        return amountTax;
    }

    public void setAmountTax(BigDecimal amountTax) {
        this.amountTax = amountTax;
    }

    public BigDecimal getAmountWithoutTax() {
        return amountWithoutTax;
    }

    public void setAmountWithoutTax(BigDecimal amountWithoutTax) {
        this.amountWithoutTax = amountWithoutTax;
    }

    public BigDecimal getAmountWithTax() {
        return amountWithTax;
    }

    public void setAmountWithTax(BigDecimal amountWithTax) {
        this.amountWithTax = amountWithTax;
    }
}
