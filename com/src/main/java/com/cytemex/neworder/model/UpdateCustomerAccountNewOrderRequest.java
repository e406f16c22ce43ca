/*
 * Wraps one CustomerAccount for serialization.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;

public class UpdateCustomerAccountNewOrderRequest implements Serializable{

    /**
     * This field is package-private, so classes in the same package can reach it directly. No
     * serialVersionUID is declared, so Java computes one from the class structure and any change
     * to the class changes it.
     */
    CustomerAccount customerAccount;

    public CustomerAccount getCustomerAccount() {
        return customerAccount;
    }

    public void setCustomerAccount(CustomerAccount customerAccount) {
        this.customerAccount = customerAccount;
    }

}
