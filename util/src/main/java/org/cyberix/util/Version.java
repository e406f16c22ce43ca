/*
 * Holds fixed build metadata constants: build time, application version and build identifier.
 */
package org.cyberix.util;

public final class Version {
    /**
     * Timestamp written in ISO-8601 UTC form.
     */
    public final static String build_time = "2022-12-19T10:40:59Z";
    public final static String appVersion = "10.2.1";
    public final static String buildNumber = "4bddd1f84b1244fa370a6e7c2a4b9ec548429e1b";
}
