// Stand-in of the Cyberix platform: entity on table billing_billing_account.
package org.cyberix.model.billing;

import javax.persistence.Embedded;
import javax.persistence.ManyToOne;

import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.shared.Address;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "billing_billing_account")
public class BillingAccount extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @Embedded
    private Address address;

    @ManyToOne
    private CustomerAccount customerAccount;

    @ManyToOne
    private BillingCycle billingCycle;

    public Address getAddress() {
        return address;
    }

    public CustomerAccount getCustomerAccount() {
        return customerAccount;
    }

    public BillingCycle getBillingCycle() {
        return billingCycle;
    }
}
