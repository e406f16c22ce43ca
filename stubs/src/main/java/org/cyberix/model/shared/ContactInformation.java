// Stand-in of the Cyberix platform: contact details of a customer.
package org.cyberix.model.shared;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class ContactInformation implements Serializable {

    private static final long serialVersionUID = 1L;

    private String email;
}
