// Stand-in of the Cyberix platform: records to write into a custom table.
package org.cyberix.api.dto.custom;

import java.util.List;

public class CustomTableDataDto {

    private String customTableCode;
    private Boolean overwrite;
    private List<CustomTableRecordDto> values;

    public String getCustomTableCode() {
        return customTableCode;
    }

    public void setCustomTableCode(String customTableCode) {
        this.customTableCode = customTableCode;
    }

    public Boolean getOverwrite() {
        return overwrite;
    }

    public void setOverwrite(Boolean overwrite) {
        this.overwrite = overwrite;
    }

    public List<CustomTableRecordDto> getValues() {
        return values;
    }

    public void setValues(List<CustomTableRecordDto> values) {
        this.values = values;
    }
}
