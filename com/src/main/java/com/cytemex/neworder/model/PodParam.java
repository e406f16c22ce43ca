/*
 * Holds identifying and address strings for a pod and offers two format checks on its identifiers.
 * Every field is a String that starts null. Both check methods read podCodeInsee and podNumber
 * directly, so those fields must be set before either check runs.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;

public class PodParam implements Serializable{

    private static final long serialVersionUID = 1L;

    private String energyType;

    private String podNumber;

    private String podCodeInsee;

    private String codeEIC;

    private String grid;

    private String addressStreetNum;

    private String addressStreet;

    private String addressStaircase;

    private String addressFloor;

    private String zipCode;

    private String city;

    public String getEnergyType() {
        return energyType;
    }

    public void setEnergyType(String energyType) {
        this.energyType = energyType;
    }

    public String getPodNumber() {
        return podNumber;
    }

    public void setPodNumber(String podNumber) {
        this.podNumber = podNumber;
    }

    public String getPodCodeInsee() {
        return podCodeInsee;
    }

    public void setPodCodeInsee(String podCodeInsee) {
        this.podCodeInsee = podCodeInsee;
    }

    public String getCodeEIC() {
        return codeEIC;
    }

    public void setCodeEIC(String codeEIC) {
        this.codeEIC = codeEIC;
    }

    public String getGrid() {
        return grid;
    }

    public void setGrid(String grid) {
        this.grid = grid;
    }

    public String getAddressStreetNum() {
        return addressStreetNum;
    }

    public void setAddressStreetNum(String addressStreetNum) {
        this.addressStreetNum = addressStreetNum;
    }

    public String getAddressStreet() {
        return addressStreet;
    }

    public void setAddressStreet(String addressStreet) {
        this.addressStreet = addressStreet;
    }

    public String getAddressStaircase() {
        return addressStaircase;
    }

    public void setAddressStaircase(String addressStaircase) {
        this.addressStaircase = addressStaircase;
    }

    public String getAddressFloor() {
        return addressFloor;
    }

    public void setAddressFloor(String addressFloor) {
        this.addressFloor = addressFloor;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Returns false when the value is longer than 14 characters or contains anything but ASCII
     * letters and digits. The regex needs at least one character, so an empty string also gives
     * false. For example, AB123 gives true and AB 123 gives false because of the space. A null
     * field throws NullPointerException at length().
     */
    public Boolean checkPodCodeInsee() {
        if (podCodeInsee.length() > 14 || !podCodeInsee.matches("[A-Za-z0-9]+")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Requires one or more ASCII digits and nothing else, with no length limit. For example, 123
     * gives true, while 12A and the empty string give false. A null field throws
     * NullPointerException.
     */
    public Boolean checkPodNumber() {
        if (!podNumber.matches("[0-9]+")) {
            return false;
        } else {
            return true;
        }
    }

}
