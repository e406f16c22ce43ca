// Stand-in of the Cyberix platform: a custom entity template; its table is its code in lower case.
package org.cyberix.model.customEntities;

public class CustomEntityTemplate {

    private final String code;

    public CustomEntityTemplate(String code) {
        this.code = code;
    }

    public String getDbTablename() {
        return code.toLowerCase();
    }
}
