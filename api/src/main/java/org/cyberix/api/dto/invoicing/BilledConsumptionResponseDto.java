/*
 * Holds one invoice row of a billed-consumption answer and cannot be changed once built; it keeps
 * only the invoice id and number, not the Invoice entity.
 */
package org.cyberix.api.dto.invoicing;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import org.cyberix.model.billing.Invoice;

public class BilledConsumptionResponseDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String subscriptionCode;
    private Long invoiceId;
    private String invoiceNumber;
    /**
     * In the tests, invoice I1 has rated periods 2024-01-01..15 and 2024-01-16..31, which give
     * minDate 2024-01-01, maxDate 2024-01-31 and quantity 100 + 50 = 150.
     */
    private Date minDate;
    private Date maxDate;
    private BigDecimal quantity;
    /**
     * PAID or UNPAID in the tests.
     */
    private String status;

    /**
     * inv must not be null, because its id and number are read here.
     */
    public BilledConsumptionResponseDto(String subscriptionCode, Invoice inv, Date minDate, Date maxDate, BigDecimal quantity, String status) {
        this.subscriptionCode = subscriptionCode;
        this.invoiceId = inv.getId();
        this.invoiceNumber = inv.getInvoiceNumber();
        this.minDate = minDate;
        this.maxDate = maxDate;
        this.quantity = quantity;
        this.status = status;
    }

    public String getSubscriptionCode() {
        return subscriptionCode;
    }

    public Long getInvoiceId() {
        return invoiceId;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public Date getMinDate() {
        return minDate;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public String getStatus() {
        return status;
    }
}
