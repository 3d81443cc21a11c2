// Stand-in for MyDoggy docking: settings and user texts of a tool window manager.
package org.branofen.xing.mydoggy.plaf.ui;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceManager {
    private final Map<String, Object> properties = new HashMap<String, Object>();
    private ResourceBundle userBundle;

    public void putBoolean(String name, boolean value) {
        properties.put(name, value);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        Object value = properties.get(name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public ResourceBundle getUserBundle() {
        return userBundle;
    }

    public void setUserBundle(ResourceBundle userBundle) {
        this.userBundle = userBundle;
    }

    /** The user bundle's text for the key, or the key itself. */
    public String getUserString(String key) {
        if (userBundle == null || key == null) return key;
        try {
            String value = userBundle.getString(key);
            return value == null ? key : value;
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
