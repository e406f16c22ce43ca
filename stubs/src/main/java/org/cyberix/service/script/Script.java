// Stand-in of the Cyberix platform: base class of the scripts the platform runs with a context map.
package org.cyberix.service.script;

import java.io.Serializable;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.EjbUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Script implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String RESULT_TO_PROCESS = "RESULT_TO_PROCESS";
    public static final String RESULT_REPORT = "RESULT_REPORT";
    public static final String RESULT_NB_OK = "RESULT_NB_OK";
    public static final String RESULT_NB_KO = "RESULT_NB_KO";

    protected transient Logger log = LoggerFactory.getLogger(getClass());

    public Object getServiceInterface(String serviceInterfaceName) {
        return EjbUtils.getServiceInterface(serviceInterfaceName);
    }

    public abstract void execute(Map<String, Object> context) throws BusinessException;
}
