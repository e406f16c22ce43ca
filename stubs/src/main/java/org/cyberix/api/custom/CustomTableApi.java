// Stand-in of the Cyberix platform: the custom table API; create inserts each record.
package org.cyberix.api.custom;

import org.cyberix.api.dto.custom.CustomTableDataDto;
import org.cyberix.api.dto.custom.CustomTableRecordDto;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.service.custom.CustomTableService;

public class CustomTableApi {

    public void create(CustomTableDataDto dto) {
        CustomTableService service = (CustomTableService) EjbUtils.getServiceInterface(CustomTableService.class.getSimpleName());
        for (CustomTableRecordDto record : dto.getValues()) {
            service.create(dto.getCustomTableCode(), record.getValues());
        }
    }
}
