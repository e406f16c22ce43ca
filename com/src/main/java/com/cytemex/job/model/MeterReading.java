/*
 * Holds one meter reading as text: time of use, start and end dates and measures, consumption, a
 * type and a zero flag. Four fields carry CheckNullableByType caps.
 */
package com.cytemex.job.model;

public class MeterReading {
    private String timeOfUse;
    /**
     * Each date is capped at 8 characters.
     */
    @CheckNullableByType(length = 8)
    private String startDate;
    @CheckNullableByType(length = 8)
    private String endDate;
    /**
     * The two measures and the consumption are stored separately; this class does not derive
     * consumption from them, so the code that fills it keeps them in step.
     */
    private String startMeterMesure;
    private String endMeterMesure;
    private String consumption;
    /**
     * type is capped at 2 characters and flagZero below it at 1.
     */
    @CheckNullableByType(length = 2)
    private String type;
    @CheckNullableByType(length = 1)
    private String flagZero;

    public String getTimeOfUse() {
        return timeOfUse;
    }

    public void setTimeOfUse(String timeOfUse) {
        this.timeOfUse = timeOfUse;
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

    public String getStartMeterMesure() {
        return startMeterMesure;
    }

    public void setStartMeterMesure(String startMeterMesure) {
        this.startMeterMesure = startMeterMesure;
    }

    public String getEndMeterMesure() {
        return endMeterMesure;
    }

    public void setEndMeterMesure(String endMeterMesure) {
        this.endMeterMesure = endMeterMesure;
    }

    public String getConsumption() {
        return consumption;
    }

    public void setConsumption(String consumption) {
        this.consumption = consumption;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFlagZero() {
        return flagZero;
    }

    public void setFlagZero(String flagZero) {
        this.flagZero = flagZero;
    }

}
