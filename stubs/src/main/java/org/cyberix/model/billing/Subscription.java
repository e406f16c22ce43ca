// Stand-in of the Cyberix platform: entity on table billing_subscription.
package org.cyberix.model.billing;

import java.util.Date;

import javax.persistence.ManyToOne;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "billing_subscription")
public class Subscription extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    private Date subscriptionDate;

    @ManyToOne
    private UserAccount userAccount;

    public Date getSubscriptionDate() {
        return subscriptionDate;
    }

    public UserAccount getUserAccount() {
        return userAccount;
    }
}
