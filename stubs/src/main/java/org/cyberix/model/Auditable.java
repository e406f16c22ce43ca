// Stand-in of the Cyberix platform: creation date of an entity.
package org.cyberix.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Embeddable;

@Embeddable
public class Auditable implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date created;

    public Date getCreated() {
        return created;
    }
}
