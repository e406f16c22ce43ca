// Stand-in of the Cyberix platform: entity on table ar_payment_schedule_inst.
package org.cyberix.model.payments;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "ar_payment_schedule_inst")
public class PaymentScheduleInstance extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;
}
