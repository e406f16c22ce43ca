// Stand-in of the Cyberix platform: the platform's string helpers.
package org.cyberix.commons.utils;

public class StringUtils {

    public static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }

    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }
}
