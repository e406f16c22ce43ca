/*
 * Holds invoice header data as text: the invoiced period, the next reading and next invoice dates,
 * consumption, notes and flags. CheckNullableByType caps four date fields at 8 characters,
 * invoiceType at 2 and multiCancelation at 1.
 */
package com.cytemex.job.model;

public class InvoiceInfo {
    /**
     * Free text with no limit, unlike the annotated fields.
     */
    private String reversalReason;
    /**
     * Start and end of the invoiced period, each at most 8 characters.
     */
    @CheckNullableByType(length = 8)
    private String invoiceStartDate;
    @CheckNullableByType(length = 8)
    private String invoiceEndDate;
    private String emergencyPhone;
    /**
     * nextMeterReading and nextInvoice share the 8-character cap of the period dates.
     */
    @CheckNullableByType(length = 8)
    private String nextMeterReading;
    @CheckNullableByType(length = 8)
    private String nextInvoice;
    /**
     * Consumption stays text; nothing in this class parses or checks it.
     */
    private String realConsumption;
    private String information;
    /**
     * At most 2 characters.
     */
    @CheckNullableByType(length = 2)
    private String invoiceType;
    /**
     * A single-character flag.
     */
    @CheckNullableByType(length = 1)
    private String multiCancelation;

    public String getReversalReason() {
        return reversalReason;
    }

    public void setReversalReason(String reversalReason) {
        this.reversalReason = reversalReason;
    }

    public String getInvoiceStartDate() {
        return invoiceStartDate;
    }

    public void setInvoiceStartDate(String invoiceStartDate) {
        this.invoiceStartDate = invoiceStartDate;
    }

    public String getInvoiceEndDate() {
        return invoiceEndDate;
    }

    public void setInvoiceEndDate(String invoiceEndDate) {
        this.invoiceEndDate = invoiceEndDate;
    }

    public String getEmergencyPhone() {
        return emergencyPhone;
    }

    public void setEmergencyPhone(String emergencyPhone) {
        this.emergencyPhone = emergencyPhone;
    }

    public String getNextMeterReading() {
        return nextMeterReading;
    }

    public void setNextMeterReading(String nextMeterReading) {
        this.nextMeterReading = nextMeterReading;
    }

    public String getNextInvoice() {
        return nextInvoice;
    }

    public void setNextInvoice(String nextInvoice) {
        this.nextInvoice = nextInvoice;
    }

    public String getRealConsumption() {
        return realConsumption;
    }

    public void setRealConsumption(String realConsumption) {
        this.realConsumption = realConsumption;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getMultiCancelation() {
        return multiCancelation;
    }

    public void setMultiCancelation(String multiCancelation) {
        this.multiCancelation = multiCancelation;
    }

}
