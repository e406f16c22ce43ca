// Stand-in of the Cyberix platform: status of an EDR.
package org.cyberix.model.rating;

public enum EDRStatusEnum {
    OPEN, RATED, REJECTED
}
