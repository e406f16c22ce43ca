// Stand-in of the Cyberix platform: one custom field value, optionally valid for a period.
package org.cyberix.model.crm.custom;

import java.io.Serializable;

import org.cyberix.model.DatePeriod;

public class CustomFieldValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object value;
    private final DatePeriod period;

    public CustomFieldValue(Object value) {
        this(value, null);
    }

    public CustomFieldValue(Object value, DatePeriod period) {
        this.value = value;
        this.period = period;
    }

    public Object getValue() {
        return value;
    }

    public DatePeriod getPeriod() {
        return period;
    }
}
