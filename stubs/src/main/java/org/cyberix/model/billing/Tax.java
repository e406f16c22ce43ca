// Stand-in of the Cyberix platform: entity on table billing_tax.
package org.cyberix.model.billing;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "billing_tax")
public class Tax extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;
}
