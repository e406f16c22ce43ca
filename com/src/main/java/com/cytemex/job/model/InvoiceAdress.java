/*
 * Holds an invoice address as free text; the CheckNullableByType annotation limits only country,
 * to 2 characters.
 */
package com.cytemex.job.model;

public class InvoiceAdress {
    /**
     * The name and street lines carry no annotation, so no length limit is attached to them.
     */
    private String adressName;
    private String adressStreet;
    private String adressStreet1;
    private String adressStreet3;
    /**
     * The zip code stays a String, so leading zeros are kept.
     */
    private String adressZipCode;
    private String city;
    /**
     * At most 2 characters; no request type is named, so the annotation carries only the length.
     */
    @CheckNullableByType(length = 2)
    private String country;

    public String getAdressName() {
        return adressName;
    }

    public void setAdressName(String adressName) {
        this.adressName = adressName;
    }

    public String getAdressStreet() {
        return adressStreet;
    }

    public void setAdressStreet(String adressStreet) {
        this.adressStreet = adressStreet;
    }

    public String getAdressStreet1() {
        return adressStreet1;
    }

    public void setAdressStreet1(String adressStreet1) {
        this.adressStreet1 = adressStreet1;
    }

    public String getAdressStreet3() {
        return adressStreet3;
    }

    public void setAdressStreet3(String adressStreet3) {
        this.adressStreet3 = adressStreet3;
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

}
