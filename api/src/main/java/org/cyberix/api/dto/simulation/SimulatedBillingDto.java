/*
 * Holds a simulation request: the subscription and charge to simulate and the periods to report
 * on. In the tests each period gives one response row, in the order the periods were sent.
 */
package org.cyberix.api.dto.simulation;

import java.io.Serializable;
import java.util.List;

public class SimulatedBillingDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String subscriptionCode;
    private String chargeCode;
    /**
     * An empty list makes the simulation answer FAILED in the tests.
     */
    private List<PeriodDto> periods;

    public String getSubscriptionCode() {
        return subscriptionCode;
    }

    public void setSubscriptionCode(String subscriptionCode) {
        this.subscriptionCode = subscriptionCode;
    }

    public String getChargeCode() {
        return chargeCode;
    }

    public void setChargeCode(String chargeCode) {
        this.chargeCode = chargeCode;
    }

    public List<PeriodDto> getPeriods() {
        return periods;
    }

    public void setPeriods(List<PeriodDto> periods) {
        this.periods = periods;
    }
}
