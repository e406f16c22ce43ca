// Stand-in of the Cyberix platform: the service of Customer.
package org.cyberix.service.crm.impl;

import org.cyberix.model.crm.Customer;
import org.cyberix.service.base.PersistenceService;

public class CustomerService extends PersistenceService<Customer> {
}
