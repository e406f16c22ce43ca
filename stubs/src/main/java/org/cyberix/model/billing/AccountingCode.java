// Stand-in of the Cyberix platform: entity on table billing_accounting_code.
package org.cyberix.model.billing;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "billing_accounting_code")
public class AccountingCode extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;
}
