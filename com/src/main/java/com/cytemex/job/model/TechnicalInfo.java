/*
 * Carries ten string attributes of a technical record, each with a getter and setter and no other
 * logic. Every field bears a CheckNullableByType annotation that pairs a set of TypeRequest
 * entries with a length. Seven fields list TYPE_01, TYPE_03 and TYPE_04, one lists ALL, and two
 * give no type at all.
 */
package com.cytemex.job.model;

public class TechnicalInfo {
    /**
     * The length element varies per field: 2 here, 8, 10 or 20 for most of the others, and 250 for
     * electricityOrigin.
     */
    @CheckNullableByType(type = { TypeRequest.TYPE_01, TypeRequest.TYPE_03, TypeRequest.TYPE_04 }, length = 2)
    private String segment;
    @CheckNullableByType(type = { TypeRequest.TYPE_01, TypeRequest.TYPE_03, TypeRequest.TYPE_04 }, length = 10)
    private String tariff;
    @CheckNullableByType(type = { TypeRequest.TYPE_01, TypeRequest.TYPE_03, TypeRequest.TYPE_04 }, length = 8)
    private String meterReadingFrequency;
    @CheckNullableByType(type = { TypeRequest.TYPE_01, TypeRequest.TYPE_03, TypeRequest.TYPE_04 }, length = 8)
    private String podProfile;
    /**
     * cac differs from the other annotated fields. Its type lists TypeRequest.ALL instead of
     * specific types, and its length of -1 is the only negative length in the class.
     */
    @CheckNullableByType(type = { TypeRequest.ALL }, length = -1)
    private String cac;
    @CheckNullableByType(type = { TypeRequest.TYPE_01, TypeRequest.TYPE_03, TypeRequest.TYPE_04 }, length = 20)
    private String deviceNumber;
    @CheckNullableByType(type = { TypeRequest.TYPE_01, TypeRequest.TYPE_03, TypeRequest.TYPE_04 }, length = 8)
    private String deviceType;
    @CheckNullableByType(type = { TypeRequest.TYPE_01, TypeRequest.TYPE_03, TypeRequest.TYPE_04 }, length = 10)
    private String powerSupplyLevel;
    /**
     * No type element is given here or on power, so the annotation's declared default for type
     * applies to these two fields.
     */
    @CheckNullableByType(length = 250)
    private String electricityOrigin;
    @CheckNullableByType(length = 20)
    private String power;

    /**
     * Accessors pass values through unchanged. Setters accept null or a string of any length,
     * because annotations add no checks inside this class by themselves.
     */
    public String getSegment() {
        return segment;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    public String getTariff() {
        return tariff;
    }

    public void setTariff(String tariff) {
        this.tariff = tariff;
    }

    public String getMeterReadingFrequency() {
        return meterReadingFrequency;
    }

    public void setMeterReadingFrequency(String meterReadingFrequency) {
        this.meterReadingFrequency = meterReadingFrequency;
    }

    public String getPodProfile() {
        return podProfile;
    }

    public void setPodProfile(String podProfile) {
        this.podProfile = podProfile;
    }

    public String getCac() {
        return cac;
    }

    public void setCac(String cac) {
        this.cac = cac;
    }

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getPowerSupplyLevel() {
        return powerSupplyLevel;
    }

    public void setPowerSupplyLevel(String powerSupplyLevel) {
        this.powerSupplyLevel = powerSupplyLevel;
    }

    public String getElectricityOrigin() {
        return electricityOrigin;
    }

    public void setElectricityOrigin(String electricityOrigin) {
        this.electricityOrigin = electricityOrigin;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

}
