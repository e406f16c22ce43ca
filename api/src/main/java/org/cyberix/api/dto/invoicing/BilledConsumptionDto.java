/*
 * Holds a billed-consumption request: a subscription code and a period whose bounds stay as text.
 * The tests send yyyy-MM-dd values and get a BusinessApiException when the end is null.
 */
package org.cyberix.api.dto.invoicing;

import java.io.Serializable;

public class BilledConsumptionDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String subscriptionCode;
    /**
     * In the tests, a start earlier than the subscription date gives ERR_DATE.
     */
    private String startDate;
    private String endDate;

    public String getSubscriptionCode() {
        return subscriptionCode;
    }

    public void setSubscriptionCode(String subscriptionCode) {
        this.subscriptionCode = subscriptionCode;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
