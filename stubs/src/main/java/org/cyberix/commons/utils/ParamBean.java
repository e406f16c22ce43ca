// Stand-in of the Cyberix platform: the settings, read from cyberix.properties (classpath, then the file named by -Dcyberix.properties); a system property of the same key wins.
package org.cyberix.commons.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class ParamBean {

    private static ParamBean instance;

    private final Properties properties = new Properties();

    private ParamBean() {
        try (InputStream in = ParamBean.class.getResourceAsStream("/cyberix.properties")) {
            properties.load(in);
            String file = System.getProperty("cyberix.properties");
            if (file != null) {
                try (InputStream fileIn = Files.newInputStream(Path.of(file))) {
                    properties.load(fileIn);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized ParamBean getInstance() {
        if (instance == null) {
            instance = new ParamBean();
        }
        return instance;
    }

    public String getProperty(String key, String defaultValue) {
        return System.getProperty(key, properties.getProperty(key, defaultValue));
    }
}
