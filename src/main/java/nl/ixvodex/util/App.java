package nl.ixvodex.util;

import java.awt.Window;
import java.io.File;
import java.net.URISyntaxException;

/**
 * Process-wide application state: the main class the process was initialised for and the main
 * window when there is one.
 */
public final class App {
    private static Class<?> mainClass = null;
    private static Window mainWindow = null;

    private App() {
    }

    public static synchronized boolean isInitialized() {
        return mainClass != null;
    }

    public static synchronized void init(Class<?> mainClass) {
        Arguments.require.notNull(mainClass);
        App.mainClass = mainClass;
    }

    /**
     * Null while the process has no main window, for example in an adapter run.
     */
    public static synchronized Window getMainWindow() {
        return mainWindow;
    }

    /**
     * The directory the program's code was loaded from: the directory of its jar, or the class
     * directory itself. Native libraries of the program are looked up here.
     */
    public static synchronized File getBinDir() {
        try {
            File location = new File(App.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return location.isFile() ? location.getParentFile() : location;
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    // S1 (ErrorDisplayer): the manifest of the jar of the main class, null when not initialised or not from a jar
    public static synchronized XManifest getManifest() {
        return mainClass == null ? null : SystemUtils.getManifest(mainClass);
    }

    // S7 (FewsDialogUtil.getDialogTitle): the product name the main screen set (null until then);
    // setProduct for the main screens that set it (FewsExplorer, ConfigurationManagementGui)
    private static String product = null;

    public static synchronized String getProduct() {
        return product;
    }

    public static synchronized void setProduct(String product) {
        App.product = product;
    }
}
