/*
 * Holds the consumption of one period. The constructor fixes the start and end dates, which have
 * no setters, and the text consumption is set afterwards from the BigDecimal working value.
 */
package com.cytemex.job.model;

import java.math.BigDecimal;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class HistoricalConsumption {
    @CheckNullableByType(length = 8)
    private String startDate;
    @CheckNullableByType(length = 8)
    private String endDate;
    private String consumption;
    // calculation only: the sum in kWh (as MACO gives it) then MWh, exported as the formatted consumption
    private transient BigDecimal calculConsumption;

    /**
     * Leaves consumption null until setConsumption is called.
     */
    public HistoricalConsumption(String startDate, String endDate, BigDecimal calculConsumption) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.calculConsumption = calculConsumption;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getConsumption() {
        return consumption;
    }

    public void setConsumption(String consumption) {
        this.consumption = consumption;
    }

    @JsonIgnore
    public BigDecimal getCalculConsumption() {
        return calculConsumption;
    }

    public void setCalculConsumption(BigDecimal calculConsumption) {
        this.calculConsumption = calculConsumption;
    }

}
