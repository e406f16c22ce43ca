/*
 * Holds one billing line as text, except the Integer priority. Some fields carry
 * CheckNullableByType limits kept at run time, and none of these names a request type.
 */
package com.cytemex.job.model;

public class BillingLine {
    /**
     * Capped at 4 characters; type() keeps its empty default, as on every annotated field of this
     * class.
     */
    @CheckNullableByType(length = 4)
    private String lineId;
    /**
     * lineType and lineGroup carry no annotation, unlike lineId.
     */
    private String lineType;
    private String lineGroup;
    private String label;
    private Integer priority;
    private String termeFixeType;
    private String taxCode;
    /**
     * Both dates are capped at 8 characters.
     */
    @CheckNullableByType(length = 8)
    private String startDate;
    @CheckNullableByType(length = 8)
    private String endDate;
    private String unit;
    /**
     * Quantity, price and amount stay text, so no arithmetic or rounding happens here; whoever
     * fills them sets their format.
     */
    private String quantity;
    private String price;
    private String amountWithoutTax;
    private String accountingCode;
    /**
     * A one-character flag.
     */
    @CheckNullableByType(length = 1)
    private String notToAccount;
    /**
     * Capped at 3 characters, so a print order above 999 does not fit as plain digits.
     */
    @CheckNullableByType(length = 3)
    private String printOrder;

    public String getLineId() {
        return lineId;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    public String getLineType() {
        return lineType;
    }

    public void setLineType(String lineType) {
        this.lineType = lineType;
    }

    public String getLineGroup() {
        return lineGroup;
    }

    public void setLineGroup(String lineGroup) {
        this.lineGroup = lineGroup;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getTermeFixeType() {
        return termeFixeType;
    }

    public void setTermeFixeType(String termeFixeType) {
        this.termeFixeType = termeFixeType;
    }

    public String getTaxCode() {
        return taxCode;
    }

    public void setTaxCode(String taxCode) {
        this.taxCode = taxCode;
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

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAmountWithoutTax() {
        return amountWithoutTax;
    }

    public void setAmountWithoutTax(String amountWithoutTax) {
        this.amountWithoutTax = amountWithoutTax;
    }

    public String getAccountingCode() {
        return accountingCode;
    }

    public void setAccountingCode(String accountingCode) {
        this.accountingCode = accountingCode;
    }

    public String getNotToAccount() {
        return notToAccount;
    }

    public void setNotToAccount(String notToAccount) {
        this.notToAccount = notToAccount;
    }

    public String getPrintOrder() {
        return printOrder;
    }

    public void setPrintOrder(String printOrder) {
        this.printOrder = printOrder;
    }

}
