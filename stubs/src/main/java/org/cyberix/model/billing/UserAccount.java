// Stand-in of the Cyberix platform: entity on table billing_user_account.
package org.cyberix.model.billing;

import javax.persistence.ManyToOne;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "billing_user_account")
public class UserAccount extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private BillingAccount billingAccount;

    public BillingAccount getBillingAccount() {
        return billingAccount;
    }
}
