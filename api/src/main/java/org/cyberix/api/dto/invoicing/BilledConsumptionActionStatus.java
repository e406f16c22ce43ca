/*
 * Carries the outcome of a billed-consumption lookup. The constructor fixes the status and
 * message, which have no setters, and the invoice rows are attached afterwards through setData.
 */
package org.cyberix.api.dto.invoicing;

import java.io.Serializable;
import java.util.List;

public class BilledConsumptionActionStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private BilledConsumptionStatusEnum status;
    private String message;
    /**
     * Stays null until setData runs; in the tests an ERR_DATE result still carries rows.
     */
    private List<BilledConsumptionResponseDto> data;

    public BilledConsumptionActionStatus(BilledConsumptionStatusEnum status, String message) {
        this.status = status;
        this.message = message;
    }

    public BilledConsumptionStatusEnum getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<BilledConsumptionResponseDto> getData() {
        return data;
    }

    public void setData(List<BilledConsumptionResponseDto> data) {
        this.data = data;
    }
}
