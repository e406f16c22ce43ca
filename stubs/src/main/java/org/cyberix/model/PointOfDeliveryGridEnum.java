// Stand-in of the Cyberix platform: the grids a point of delivery can belong to.
package org.cyberix.model;

public enum PointOfDeliveryGridEnum {
    ENEDIS, RTE
}
