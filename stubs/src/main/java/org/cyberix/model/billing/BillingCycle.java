// Stand-in of the Cyberix platform: entity on table billing_cycle.
package org.cyberix.model.billing;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "billing_cycle")
public class BillingCycle extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    private String dueDateDelayEL;

    public String getDueDateDelayEL() {
        return dueDateDelayEL;
    }
}
