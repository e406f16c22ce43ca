/*
 * Holds a pod's code, name and address as text; country is the only field with a
 * CheckNullableByType limit.
 */
package com.cytemex.job.model;

public class PodInfo {
    private String pod;
    private String podName;
    /**
     * The street lines and number carry no annotation, so no length limit is attached to them.
     */
    private String adressStreet;
    private String adressStreet2;
    private String adressStreet3;
    private String adressNumber;
    /**
     * The zip code stays a String, so leading zeros are kept.
     */
    private String adressZipCode;
    private String city;
    /**
     * At most 2 characters; no request type is named.
     */
    @CheckNullableByType(length = 2)
    private String country;
    /**
     * Free text with no annotation.
     */
    private String codeNaf;

    public String getPod() {
        return pod;
    }

    public void setPod(String pod) {
        this.pod = pod;
    }

    public String getPodName() {
        return podName;
    }

    public void setPodName(String podName) {
        this.podName = podName;
    }

    public String getAdressStreet() {
        return adressStreet;
    }

    public void setAdressStreet(String adressStreet) {
        this.adressStreet = adressStreet;
    }

    public String getAdressStreet2() {
        return adressStreet2;
    }

    public void setAdressStreet2(String adressStreet2) {
        this.adressStreet2 = adressStreet2;
    }

    public String getAdressStreet3() {
        return adressStreet3;
    }

    public void setAdressStreet3(String adressStreet3) {
        this.adressStreet3 = adressStreet3;
    }

    public String getAdressNumber() {
        return adressNumber;
    }

    public void setAdressNumber(String adressNumber) {
        this.adressNumber = adressNumber;
    }

    public String getAdressZipCode() {
        return adressZipCode;
    }

    public void setAdressZipCode(String adressZipCode) {
        this.adressZipCode = adressZipCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCodeNaf() {
        return codeNaf;
    }

    public void setCodeNaf(String codeNaf) {
        this.codeNaf = codeNaf;
    }

}
