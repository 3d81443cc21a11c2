package nl.ixvodex.util;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icons read from the class path.
 */
public final class IconUtils {
    private IconUtils() {
    }

    /**
     * The image dir/name beside the class (its package folder); null when there is no such
     * resource.
     */
    public static Icon getIcon(Class<?> clazz, String dir, String name) {
        URL url = clazz.getResource(dir + '/' + name);
        if (url == null) return null;
        return new ImageIcon(url);
    }
}
