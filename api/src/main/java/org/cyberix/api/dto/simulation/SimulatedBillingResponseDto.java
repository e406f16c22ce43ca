/*
 * Holds one period's simulated figures and cannot be changed once built: the echoed period id, the
 * dates of the matched operation, a prorated quantity, two prorated amounts, a status and a
 * creation date.
 */
package org.cyberix.api.dto.simulation;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class SimulatedBillingResponseDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long periodId;
    /**
     * In the tests these are the operation's own dates, even when the period cuts it: 2024-01-16
     * and 2024-02-14 for the January period. Both are null with NO_DATA.
     */
    private Date minDate;
    private Date maxDate;
    private BigDecimal quantity;
    /**
     * In the tests this is the share of amount_with_tax, e.g. 120 × 16/30 = 64 for January;
     * montantHt takes the same share of amount_without_tax, 100 × 16/30 ≈ 53.33.
     */
    private BigDecimal montantTtc;
    private BigDecimal montantHt;
    /**
     * ALL_DATA, PARTIAL_DATA, NO_DATA or ERR_DATE in the tests.
     */
    private String status;
    private Date creationDate;

    public SimulatedBillingResponseDto(Long periodId, Date minDate, Date maxDate, BigDecimal quantity, BigDecimal montantTtc, BigDecimal montantHt, String status, Date creationDate) {
        this.periodId = periodId;
        this.minDate = minDate;
        this.maxDate = maxDate;
        this.quantity = quantity;
        this.montantTtc = montantTtc;
        this.montantHt = montantHt;
        this.status = status;
        this.creationDate = creationDate;
    }

    public Long getPeriodId() {
        return periodId;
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

    public BigDecimal getMontantTtc() {
        return montantTtc;
    }

    public BigDecimal getMontantHt() {
        return montantHt;
    }

    public String getStatus() {
        return status;
    }

    public Date getCreationDate() {
        return creationDate;
    }
}
