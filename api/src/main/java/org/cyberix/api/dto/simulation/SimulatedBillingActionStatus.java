/*
 * Carries the outcome of a billing simulation. The constructor fixes the status and message, which
 * have no setters, and the per-period rows are attached afterwards with setData.
 */
package org.cyberix.api.dto.simulation;

import java.io.Serializable;
import java.util.List;

public class SimulatedBillingActionStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private SimulatedBillingStatusEnum status;
    private String message;
    /**
     * Stays null until setData runs; for a FAILED result the tests check only the status.
     */
    private List<SimulatedBillingResponseDto> data;

    public SimulatedBillingActionStatus(SimulatedBillingStatusEnum status, String message) {
        this.status = status;
        this.message = message;
    }

    public SimulatedBillingStatusEnum getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<SimulatedBillingResponseDto> getData() {
        return data;
    }

    public void setData(List<SimulatedBillingResponseDto> data) {
        this.data = data;
    }
}
