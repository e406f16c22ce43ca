// Stand-in of the Cyberix platform: the service of PaymentScheduleInstance.
package org.cyberix.service.payments.impl;

import org.cyberix.model.payments.PaymentScheduleInstance;
import org.cyberix.service.base.PersistenceService;

public class PaymentScheduleInstanceService extends PersistenceService<PaymentScheduleInstance> {
}
