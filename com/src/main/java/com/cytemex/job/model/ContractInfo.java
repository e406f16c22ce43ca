/*
 * Holds contract data: an internal reference, a termination notice, an order number, three string
 * maps and a market id. Only internalReference carries a CheckNullableByType limit.
 */
package com.cytemex.job.model;

import java.util.Map;

public class ContractInfo {
    /**
     * The only field in these model classes whose annotation names a request type,
     * TypeRequest.ALL, with a 25-character cap.
     */
    @CheckNullableByType(type = TypeRequest.ALL, length = 25)
    private String internalReference;
    private String terminationNotice;
    private String orderNumber;
    /**
     * The setter stores the caller's map and the getter returns that same map, so a change made
     * through either reference shows in the other; the same holds for identifiant2 and
     * identifiant3.
     */
    private Map<String, String> identifiant1;
    private Map<String, String> identifiant2;
    private Map<String, String> identifiant3;
    private String marketId;

    public String getInternalReference() {
        return internalReference;
    }

    public void setInternalReference(String internalReference) {
        this.internalReference = internalReference;
    }

    public String getTerminationNotice() {
        return terminationNotice;
    }

    public void setTerminationNotice(String terminationNotice) {
        this.terminationNotice = terminationNotice;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public Map<String, String> getIdentifiant1() {
        return identifiant1;
    }

    public void setIdentifiant1(Map<String, String> identifiant1) {
        this.identifiant1 = identifiant1;
    }

    public Map<String, String> getIdentifiant2() {
        return identifiant2;
    }

    public void setIdentifiant2(Map<String, String> identifiant2) {
        this.identifiant2 = identifiant2;
    }

    public Map<String, String> getIdentifiant3() {
        return identifiant3;
    }

    public void setIdentifiant3(Map<String, String> identifiant3) {
        this.identifiant3 = identifiant3;
    }

    public String getMarketId() {
        return marketId;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

}
