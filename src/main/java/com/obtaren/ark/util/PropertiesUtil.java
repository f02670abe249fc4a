package com.obtaren.ark.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Holds the properties of the config file loaded last.
 */
public class PropertiesUtil {

    private static Properties properties;

    /**
     * Reads the file as UTF-8 into a fresh Properties, replacing what an earlier call loaded.
     */
    public static void initProperties(String path) throws IOException {
        Properties loaded = new Properties();
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8)) {
            loaded.load(reader);
        }
        properties = loaded;
    }

    public static Properties getProperties() {
        return properties;
    }
}
