// Stand-in of the Cyberix platform: entity on table crm_provider.
package org.cyberix.model.crm;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "crm_provider")
public class Provider extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;
}
