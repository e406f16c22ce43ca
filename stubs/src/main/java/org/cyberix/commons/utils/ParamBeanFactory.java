// Stand-in of the Cyberix platform: hands out the settings and the provider's root directory.
package org.cyberix.commons.utils;

public class ParamBeanFactory {

    public ParamBean getInstance() {
        return ParamBean.getInstance();
    }

    public String getChrootDir() {
        return getInstance().getProperty("providers.rootDir", "/tmp/cyberix/providers/default");
    }
}
