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

    // (used by FewsInstance): a program started with an explicit bin directory
    private static File explicitBinDir = null;
    // (used by FewsInstance): the jar whose manifest describes the running program (a patch or main jar)
    private static File manifestJarFile = null;
    private static java.nio.channels.FileLock singleInstanceLock = null;

    public static synchronized void init(File binDir) {
        Arguments.require.notNull(binDir);
        explicitBinDir = binDir;
        if (mainClass == null) mainClass = App.class;
    }

    public static synchronized void setManifestJarFile(File jarFile) {
        manifestJarFile = jarFile;
    }

    /**
     * Locks runningFile for the life of the process; throws when another process holds the lock.
     */
    public static synchronized void ensureSingleInstance(File runningFile) throws java.io.IOException {
        if (singleInstanceLock != null) return;
        java.io.RandomAccessFile file = new java.io.RandomAccessFile(runningFile, "rw");
        java.nio.channels.FileLock lock;
        try {
            lock = file.getChannel().tryLock();
        } catch (java.nio.channels.OverlappingFileLockException e) {
            lock = null;
        } catch (java.io.IOException e) {
            file.close();
            throw e;
        }
        if (lock == null) {
            file.close();
            throw new java.io.IOException("File " + runningFile + " is locked by another process");
        }
        singleInstanceLock = lock;
    }

    /**
     * Releases the lock of ensureSingleInstance, so that a new instance started by this process on
     * the same files can take it while this one ends (as the running file is disposed before a
     * relaunch).
     */
    public static synchronized void disposeSingleInstance() throws java.io.IOException {
        if (singleInstanceLock == null) return;
        singleInstanceLock.channel().close();
        singleInstanceLock = null;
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
        if (explicitBinDir != null) return explicitBinDir;
        try {
            File location = new File(App.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return location.isFile() ? location.getParentFile() : location;
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    // (used by FewsInstance, ArchiveTaskPage, ConfigurationManagementGui): the application directory
    // (APP_HOME), which holds the bin directory and the regions
    public static synchronized File getDir() {
        File binDir = getBinDir();
        File parent = binDir.getParentFile();
        return parent == null ? binDir : parent;
    }

    // (ErrorDisplayer, Application, FewsExplorerEnvironment): the manifest of the jar of the main class
    public static synchronized XManifest getManifest() {
        if (manifestJarFile != null) {
            try (java.util.jar.JarFile jar = new java.util.jar.JarFile(manifestJarFile)) {
                java.util.jar.Manifest manifest = jar.getManifest();
                if (manifest != null) return new XManifest(manifest);
            } catch (java.io.IOException e) {
                // fall back to the manifest of the main class
            }
        }
        final XManifest res = mainClass == null ? null : SystemUtils.getManifest(mainClass);
        // run from a class folder (no jar): an empty manifest, build number 0 (unknown)
        return res != null ? res : new XManifest(new java.util.jar.Manifest());
    }

    // (used by Application, ConfigManagementApplication, FewsExplorerEnvironment): the main window is
    // set by the program's main screen (first its splash screen); toFront raises it when present
    public static synchronized void setMainWindow(Window mainWindow) {
        App.mainWindow = mainWindow;
    }

    public static void toFront() {
        Window window = getMainWindow();
        if (window == null) return;
        if (window instanceof java.awt.Frame && (((java.awt.Frame) window).getExtendedState() & java.awt.Frame.ICONIFIED) != 0)
            ((java.awt.Frame) window).setExtendedState(((java.awt.Frame) window).getExtendedState() & ~java.awt.Frame.ICONIFIED);
        window.toFront();
    }

    // (used by FewsExplorerEnvironment, ConfigurationManagementGui): the default time zone as it was
    // when the program started, before a configured time zone replaced it
    private static final java.util.TimeZone INITIAL_DEFAULT_TIME_ZONE = java.util.TimeZone.getDefault();

    public static java.util.TimeZone getInitialDefaultTimeZone() {
        return (java.util.TimeZone) INITIAL_DEFAULT_TIME_ZONE.clone();
    }

    // (used by FewsDialogUtil.getDialogTitle): the product name the main screen set (null until then);
    // setProduct for the main screens that set it (FewsExplorer, ConfigurationManagementGui)
    private static String product = null;

    public static synchronized String getProduct() {
        return product;
    }

    public static synchronized void setProduct(String product) {
        App.product = product;
    }

    /** One line about the running program, for log headers: the product, Java and the operating system. */
    public static synchronized String getRuntimeInformation() {
        return getProduct() + ", Java " + System.getProperty("java.version") + ", " + System.getProperty("os.name") + ' ' + System.getProperty("os.arch");
    }
}
