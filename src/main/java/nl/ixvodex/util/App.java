package nl.ixvodex.util;

import java.awt.Window;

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
}
