// Stand-in of the Cyberix platform: an entity with a code, a description and custom field values (column cf_values, JSON).
package org.cyberix.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.MappedSuperclass;

import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;

@MappedSuperclass
public abstract class BusinessCFEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String code;

    private String description;

    @Column(columnDefinition = "text")
    @Convert(converter = CustomFieldValues.Converter.class)
    private CustomFieldValues cfValues;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CustomFieldValues getCfValues() {
        return cfValues;
    }

    public void setCfValues(CustomFieldValues cfValues) {
        this.cfValues = cfValues;
    }

    public CustomFieldValues getCfValuesNullSafe() {
        if (cfValues == null) {
            cfValues = new CustomFieldValues();
        }
        return cfValues;
    }

    public Object getCfValue(String code) {
        List<CustomFieldValue> values = cfValues == null ? null : cfValues.getValuesByCode().get(code);
        return values == null || values.isEmpty() ? null : values.get(0).getValue();
    }

    /** The value of a versioned custom field whose period holds the date. */
    public Object getCfValue(String code, Date date) {
        List<CustomFieldValue> values = cfValues == null ? null : cfValues.getValuesByCode().get(code);
        if (values != null) {
            for (CustomFieldValue value : values) {
                if (value.getPeriod() == null || value.getPeriod().isCorrespondsToPeriod(date)) {
                    return value.getValue();
                }
            }
        }
        return null;
    }

    public void setCfValue(String code, Object value) {
        CustomFieldValues newValues = new CustomFieldValues(getCfValuesNullSafe().getValuesByCode());
        newValues.getValuesByCode().put(code, new ArrayList<>(List.of(new CustomFieldValue(value))));
        cfValues = newValues;
    }
}
