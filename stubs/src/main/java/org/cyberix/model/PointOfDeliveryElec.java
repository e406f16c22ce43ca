// Stand-in of the Cyberix platform: entity on table pod_elec.
package org.cyberix.model;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "pod_elec")
public class PointOfDeliveryElec extends BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    private String addressStreetNum;
    private String addressStreet;
    private String addressStaircase;
    private String addressFloor;
    private String zipCode;
    private String city;
    private String prmSegment;

    public String getAddressStreetNum() {
        return addressStreetNum;
    }

    public String getAddressStreet() {
        return addressStreet;
    }

    public String getAddressStaircase() {
        return addressStaircase;
    }

    public String getAddressFloor() {
        return addressFloor;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    public String getPrmSegment() {
        return prmSegment;
    }
}
