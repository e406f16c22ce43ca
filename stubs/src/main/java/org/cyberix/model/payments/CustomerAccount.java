// Stand-in of the Cyberix platform: entity on table ar_customer_account.
package org.cyberix.model.payments;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "ar_customer_account")
public class CustomerAccount extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;
}
