// Stand-in of the Cyberix platform: entity on table crm_customer.
package org.cyberix.model.crm;

import javax.persistence.Embedded;

import org.cyberix.model.shared.ContactInformation;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "crm_customer")
public class Customer extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @Embedded
    private ContactInformation contactInformation;
}
