// Stand-in of the Cyberix platform: one record of a custom table.
package org.cyberix.api.dto.custom;

import java.util.LinkedHashMap;

public class CustomTableRecordDto {

    private String tableName;
    private LinkedHashMap<String, Object> values;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public LinkedHashMap<String, Object> getValues() {
        return values;
    }

    public void setValues(LinkedHashMap<String, Object> values) {
        this.values = values;
    }
}
