/*
 * Loads key-value settings from a bundled properties asset into one static Properties object that
 * every instance reads through getProperty.
 */
package app.security;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigLoader {

    /**
     * Static, so each new ConfigLoader loads into the same object, and keys from earlier loads
     * stay unless a later load overwrites them.
     */
    private static Properties properties = new Properties();

    public ConfigLoader(Context context) throws Exception{
        // Try-with-resources closes the asset stream even when loading fails; a missing asset
        // throws from the constructor.
        try (InputStream stream = context.getAssets().open("pnc_prd.properties")) {
            properties = loadProperties(stream);
        }
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    /**
     * Load default properties.
     */
    public Properties loadProperties(InputStream stream) throws Exception{
        try {
            properties.load(stream);
        } catch (IOException e) {
            throw new Exception("File not found");
        }
        return properties;
    }
}
