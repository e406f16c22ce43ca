// Stand-in of the Cyberix platform: entity on table medina_access.
package org.cyberix.model.mediation;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "medina_access")
public class Access extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    private Date startDate;

    private Date endDate;
}
