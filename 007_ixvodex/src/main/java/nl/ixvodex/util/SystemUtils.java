/*
 * Gathers process-wide platform services behind static methods: OS and host detection, a cached
 * copy of the environment that setenv also writes to the native process environment, native
 * library lookup on java.library.path, Swing look-and-feel tuning, process control, user-bound
 * secret protection and orderly exit. Several results are computed once and kept in static fields
 * (library dirs, patch jar and manifest, user display name), which is why setCurrentDirectory
 * resolves them before it changes the working directory. Unit tests can override system properties
 * per ThreadGroup; getProperty reads those overrides first, and the patch-jar lookups skip their
 * caches while any exist. Resources register with onAutoCloseableOpen and unregister with
 * onAutoCloseableClose using the returned handle; negative handles are also watched by a
 * background thread that closes the resource once its owning thread is interrupted or dead.
 */
package nl.ixvodex.util;

import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Crypt32Util;
import com.sun.jna.platform.win32.Secur32.EXTENDED_NAME_FORMAT;
import com.sun.jna.platform.win32.Secur32Util;
import com.sun.jna.platform.win32.Shell32Util;
import com.sun.jna.platform.win32.ShlObj;
import com.sun.management.OperatingSystemMXBean;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.Icon;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.FontUIResource;

import nl.ixvodex.util.io.TempDirFactory;
import nl.ixvodex.util.process.LinuxProcessUtils;
import nl.ixvodex.util.process.NativeProcess;
import nl.ixvodex.util.process.WindowsProcessUtils;
import nl.ixvodex.util.swing.FixedWindowsToolBarSeparatorUI;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SystemUtils {

    private static final Logger log = LogManager.getLogger();

    public static final String OS_NAME = System.getProperty("os.name");

    /**
     * Both flags are prefix tests on os.name, so "Windows 10" and "Windows Server 2019" both set
     * IS_MS_WINDOWS; on any other OS both stay false and the platform branches below take their
     * fallback path.
     */
    public static final boolean IS_MS_WINDOWS = OS_NAME.startsWith("Windows");
    public static final boolean IS_LINUX = OS_NAME.startsWith("Linux");

    public static final String JAVA_VERSION = System.getProperty("java.version");

    public static final String USER_NAME = System.getProperty("user.name");

    public static final String HOST_NAME;

    static {
        // Resolution falls back in two steps: the canonical host name, then the local IP address
        // text, then the literal "unknown", so HOST_NAME is never null and class loading never
        // fails on a name lookup error.
        String hostname;
        try {
            hostname = InetAddress.getLocalHost().getCanonicalHostName();
        } catch (Exception e) {
            try {
                hostname = InetAddress.getLocalHost().getHostAddress();
            } catch (Exception ignore) {
                hostname = "unknown";
            }
        }
        HOST_NAME = hostname;
    }

    /**
     * Cache filled by the first getLibraryDirs call and never refreshed, so later changes to
     * java.library.path or to user.dir do not affect it.
     */
    private static File[] libraryDirs = null;

    /**
     * Set on the first forceTimeHighResolution call so that only one sleeping thread is ever
     * started.
     */
    private static final AtomicBoolean FORCE_TIME_HIGH_RESOLUTION_STARTED = new AtomicBoolean(false);

    /**
     * Every registered resource keyed by its handle; positive handles are plain registrations,
     * negative handles also appear in CLOSE_ON_INTERRUPT_CLOSEABLES.
     */
    private static final ConcurrentHashMap<Long, AutoCloseable> OPEN_AUTO_CLOSEABLES = new ConcurrentHashMap<>();
    /**
     * Negative handle to the pair (resource, registering thread) that the close-on-interrupt
     * thread polls.
     */
    private static final ConcurrentHashMap<Long, Box<AutoCloseable, Thread>> CLOSE_ON_INTERRUPT_CLOSEABLES = new ConcurrentHashMap<>();
    /**
     * Source of handles; incrementAndGet makes the first handle 1, so plain handles are always at
     * least 1.
     */
    private static final AtomicLong RESOURCE_HANDLE = new AtomicLong();
    /**
     * Daemon so it never keeps the JVM alive; started lazily by the first close-on-interrupt
     * registration and then loops for the life of the process.
     */
    private static final Thread CLOSE_ON_INTERRUPT_THREAD = new Thread(SystemUtils::closeOnInterruptRunnable, "_Close on interrupt thread");
    private static final AtomicBoolean CLOSE_ON_INTERRUPT_THREAD_STARTED = new AtomicBoolean();
    /**
     * Initialized from the unitTestRunning system property and switched on by unitTestStarted; it
     * changes the behaviour of exit and initTempDir.
     */
    private static boolean unitTestRunning = TextUtils.equals(System.getProperty("unitTestRunning"), "true");
    /**
     * Shared by markExiting and exit so the log4j shutdown runs at most once, whichever of the two
     * is called first.
     */
    private static AtomicBoolean exiting = new AtomicBoolean(false);

    static {
        CLOSE_ON_INTERRUPT_THREAD.setDaemon(true);
    }

    /**
     * Cache for getUserDisplayName; stays null until the first call.
     */
    private static String userDisplayName = null;
    private static final AtomicBoolean LOOK_AND_FEEL_INITIALIZED = new AtomicBoolean(false);
    private static final String[] UI_INTERFACE_NAMES = new String[]{
            "SplitPaneUI",
            "InternalFrameUI",
            "RadioButtonMenuItemUI",
            "RadioButtonUI",
            "PopupMenuSeparatorUI",
            "ScrollPaneUI",
            "RootPaneUI",
            "ToolBarSeparatorUI",
            "LabelUI",
            "SliderUI",
            "TreeUI",
            "ScrollBarUI",
            "ToggleButtonUI",
            "ViewportUI",
            "TextFieldUI",
            "DesktopIconUI",
            "PasswordFieldUI",
            "CheckBoxMenuItemUI",
            "SpinnerUI",
            "TableHeaderUI",
            "TableUI",
            "TabbedPaneUI",
            "DesktopPaneUI",
            "FormattedTextFieldUI",
            "CheckBoxUI",
            "ListUI",
            "ProgressBarUI",
            "PanelUI",
            "SeparatorUI",
            "ComboBoxUI",
            "ToolTipUI",
            "OptionPaneUI",
            "MenuBarUI",
            "ColorChooserUI",
            "ToolBarUI",
            "PopupMenuUI",
            "MenuUI",
            "TextPaneUI",
            "EditorPaneUI",
            "TextAreaUI",
            "MenuItemUI",
            "ButtonUI"};

    /**
     * Snapshot of the process environment taken at class load; getenv reads only this map, so
     * changes made natively by other code are not seen unless they go through setenv.
     */
    private static final Map<String, String> ENVIRONMENT_VARIABLES = new ConcurrentHashMap<>();

    /**
     * Cache for getPatchManifest; XManifest.DEFAULT is stored to remember "no patch jar" so that a
     * cached absence can be told apart from "not computed yet".
     */
    private static XManifest patchManifest = null;
    private static File patchJar = null;
    private static boolean patchJarInitialized = false;
    /**
     * Property overrides per ThreadGroup for unit tests; while this map is non-empty, getProperty
     * consults it first and the patch-jar caches are bypassed.
     */
    private static final Map<ThreadGroup, ConcurrentMap<String, String>> UNIT_TEST_SYSTEM_PROPERTIES = new ConcurrentHashMap<>();

    static {
        ENVIRONMENT_VARIABLES.putAll(System.getenv());
    }

    private SystemUtils() {
    }

    /**
     * Idempotent: the getAndSet makes a second caller only log and return.
     */
    public static void forceTimeHighResolution() {
        if (FORCE_TIME_HIGH_RESOLUTION_STARTED.getAndSet(true)) {
            if (SystemUtils.log.isDebugEnabled())
                SystemUtils.log.debug("ForceTimeHighResolution already started");
            return;
        }
        // The thread does nothing but sleep for Long.MAX_VALUE milliseconds; as a daemon it does
        // not block JVM exit, and an interrupt simply ends it.
        final Thread thread = new Thread("_ForceTimeHighResolution") {
            public void run() {
                try {
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException ignore) {
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Precedence is the user.display.name property, then on non-Windows the login name, then on
     * Windows the NameDisplay form from Secur32, falling back to the login name when that is empty
     * or throws. The first result is cached, so a later property change has no effect.
     */
    public static String getUserDisplayName() {
        if (userDisplayName != null) return userDisplayName;
        String displayName;

        final String prop = System.getProperty("user.display.name");
        if (prop != null)
            displayName = prop;
        else if (!IS_MS_WINDOWS)
            displayName = USER_NAME;
        else
            try {
                displayName = Secur32Util.getUserNameEx(EXTENDED_NAME_FORMAT.NameDisplay);
                if (displayName.isEmpty()) displayName = USER_NAME;
            } catch (Throwable ignore) {
                displayName = USER_NAME;
            }

        userDisplayName = displayName;
        return displayName;
    }

    /**
     * True when the class was loaded from a jar file, i.e. when getJarFile finds a jar: URL for
     * its class file.
     */
    public static boolean isReleaseMode(final Class<?> clasz) {
        return getJarFile(clasz) != null;
    }

    /**
     * Looks up the class file by its simple binary name relative to the class, e.g.
     * "SystemUtils.class" or "Outer$Inner.class"; a class in the default package has no dot and
     * yields null.
     */
    public static File getJarFile(final Class<?> clasz) {
        final String className = clasz.getName();
        if (className == null) return null;
        final int p = className.lastIndexOf('.');
        if (p == -1) return null;
        final URL url = clasz.getResource(className.substring(p + 1) + ".class");
        if (url == null) return null;
        return getJarFile(url);
    }

    /**
     * Only "jar:file:" URLs are handled; any other scheme, such as a plain directory on the class
     * path, returns null. Example: "jar:file:/opt/app/lib/core.jar!/nl/x/A.class" cuts from index
     * 9 to just past "jar" before "!/", giving "/opt/app/lib/core.jar", and URL decoding turns
     * "%20" into a space. The search is done on a lower-cased copy so ".JAR!/" is found too.
     */
    public static File getJarFile(final URL classUrl) {
        final String url = classUrl.toString();
        final String PREFIX = "jar:file:";
        if (!url.startsWith(PREFIX)) return null;
        try {
            final int p = url.toLowerCase().indexOf("jar!/");
            final String file = url.substring(PREFIX.length(), p + "jar".length());
            return new File(URLDecoder.decode(file, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * For a URLClassLoader every copy of the class file on its search path is listed, one entry
     * per copy, so two jars shipping the same class give two results; other loaders yield at most
     * the single jar from getJarFile, and an IOException yields an empty array.
     */
    public static File[] getJarFiles(final Class<?> clasz) {
        final ClassLoader classLoader = clasz.getClassLoader();
        if (!(classLoader instanceof URLClassLoader)) {
            final File jarFile = getJarFile(clasz);
            if (jarFile == null) return Clasz.files.emptyArray();
            return new File[]{jarFile};
        }
        final URLClassLoader urlClassLoader = (URLClassLoader) classLoader;
        final String classResource = clasz.getName().replace('.', '/') + ".class";
        try {
            final List<File> results = new ArrayList<>();
            final Enumeration<URL> resources = urlClassLoader.findResources(classResource);
            while (resources.hasMoreElements()) {
                final File file = getJarFile(resources.nextElement());
                results.add(file);
            }
            return Clasz.files.newArrayFrom(results);
        } catch (IOException ignore) {
            return Clasz.files.emptyArray();
        }
    }

    /**
     * Parses the owning class out of the error message by taking the text before the last dot
     * preceding "(": "nl.x.Foo.bar(I)V" gives "nl.x.Foo". Returns null when there is no "(" or no
     * dot, or when the loader cannot find that class.
     */
    public static Class getClass(final NoSuchMethodError e, final ClassLoader classLoader) {
        final String message = e.getMessage();
        final int argsIndex = message.indexOf('(');
        if (argsIndex == -1) return null;
        final int classEnd = message.lastIndexOf('.', argsIndex);
        if (classEnd == -1) return null;
        try {
            return classLoader.loadClass(message.substring(0, classEnd));
        } catch (ClassNotFoundException ignore) {
            return null;
        }
    }

    /**
     * Wraps the error with a message that explains the likely cause: several jars holding the
     * class, or the single jar whose version does not match. The original error stays attached as
     * the cause; when the class or its jar cannot be determined the original error is returned
     * unchanged.
     */
    public static NoSuchMethodError decorateNoSuchMethodError(NoSuchMethodError e, ClassLoader classLoader) {
        final Class aClass = getClass(e, classLoader);
        if (aClass == null) return e;
        final File[] jarFiles = getJarFiles(aClass);
        final NoSuchMethodError decorated;
        if (jarFiles.length > 1) {
            final String message = "Different versions of class " + aClass.getCanonicalName() + " found in multiple jars " + TextUtils.join(jarFiles, ';');
            decorated = new NoSuchMethodError(message);
        } else {
            final File jarFile = getJarFile(aClass);
            if (jarFile == null) return e;
            decorated = new NoSuchMethodError("Incompatible version of jar " + jarFile + " " + e.getMessage());
        }
        decorated.initCause(e);
        return decorated;
    }

    /**
     * Returns null both when the jar has no manifest and when opening or reading it fails for any
     * reason; try-with-resources closes the jar in every case.
     */
    public static XManifest getManifest(final File jarFile) {
        try (JarFile jar = new JarFile(jarFile)) {
            final Manifest manifest = jar.getManifest();
            if (manifest == null) return null;
            return new XManifest(manifest);
        } catch (Exception e) {
            return null;
        }
    }

    public static XManifest getManifest(final Class<?> clasz) {
        final File jarFile = getJarFile(clasz);
        if (jarFile == null) return null;
        return getManifest(jarFile);
    }

    /**
     * Replaces every font resource in the UI defaults with plain "Open Sans" at the same size, so
     * component font sizes are kept while the family changes.
     */
    @SuppressWarnings("MethodMayBeStatic")
    private static void setUIFont() {
        for (final Enumeration<Object> keys = UIManager.getDefaults().keys(); keys.hasMoreElements(); ) {
            final Object key = keys.nextElement();
            final Object value = UIManager.get(key);
            if (value instanceof FontUIResource) {
                final FontUIResource fontUIResource = (FontUIResource) value;
                final FontUIResource f = new FontUIResource("Open Sans", Font.PLAIN, fontUIResource.getSize());
                UIManager.put(key, f);
            }
        }
    }

    /**
     * Runs at most once per process. Non-Windows systems keep the default look and feel and only
     * patch it; on Windows the text area first takes over the text pane font, then a non-console
     * session gets the classic look and feel and returns early without the further tweaks below.
     */
    public static void initLookAndFeelManager() {
        if (LOOK_AND_FEEL_INITIALIZED.getAndSet(true)) return;
        if (!IS_MS_WINDOWS) {
            System.setProperty("suppressSwingDropSupport", "true");
            fixMetalLookAndFeel();
            return;
        }
        UIManager.put("TextArea.font", (FontUIResource) UIManager.get("TextPane.font"));
        // Sessions other than the console session get the classic look and feel
        final String sessionName = SystemUtils.getenv("sessionName");
        if (sessionName != null && !sessionName.equals("Console")) {
            try {
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel");
            } catch (Exception ignore) {
            }
            return;
        }
        // Failures here are logged rather than thrown so that the application can still start with
        // whatever look and feel is installed.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            fixWindowsLookAndFeel();
            SwingUtils.setDisplayScalingPercentage(SwingUtils.DEFAULT_SCALE_PERCENTAGE);
        } catch (Exception e) {
            SystemUtils.log.error(e.getMessage(), e);
        }
    }

    /**
     * Applied after the Windows system look and feel is set, since it edits that look and feel's
     * defaults: flat borders, light grid and toolbar colours, tree lines off, custom tree icons
     * and the toolbar separator delegate.
     */
    public static void fixWindowsLookAndFeel() {
        removeBorders();
        final UIDefaults lookAndFeelDefaults = UIManager.getLookAndFeelDefaults();
        lookAndFeelDefaults.put("Table.gridColor", Color.LIGHT_GRAY);
        lookAndFeelDefaults.put("ToolBar.shadow", ColorUtils.TRANSPARENT_COLOR);
        lookAndFeelDefaults.put("ToolBar.highlight", Color.LIGHT_GRAY);
        lookAndFeelDefaults.put("ToolBarSeparatorUI", FixedWindowsToolBarSeparatorUI.class.getName());
        lookAndFeelDefaults.put("Tree.paintLines", false);
        lookAndFeelDefaults.put("Tree.expandedIcon", IconUtils.getIcon(SystemUtils.class, "swing/icons", "expanded.png"));
        lookAndFeelDefaults.put("Tree.collapsedIcon", IconUtils.getIcon(SystemUtils.class, "swing/icons", "collapsed.png"));
        lookAndFeelDefaults.keySet();
    }

    /**
     * Plus/minus icons kept for callers that want the older tree style instead of the icons
     * installed by the fix methods.
     */
    public static Icon getOldTreeExpandedIcon() {
        return IconUtils.getIcon(SystemUtils.class, "swing/icons", "minus.png");
    }

    public static Icon getOldTreeCollapsedIcon() {
        return IconUtils.getIcon(SystemUtils.class, "swing/icons", "plus.png");
    }

    /**
     * Order matters: fonts are swapped and the scroll bar thumb shadow is made equal to the thumb
     * before the delegate keys and look-and-feel defaults are replaced.
     */
    public static void fixMetalLookAndFeel() {
        setUIFont();
        final Object scrollBarThumb = UIManager.get("ScrollBar.thumb");
        UIManager.put("ScrollBar.thumbShadow", scrollBarThumb);
        // Points every listed delegate key at its Basic implementation, so components stop using
        // the Metal-specific delegates.
        for (final String uiInterfaceName : SystemUtils.UI_INTERFACE_NAMES) {
            UIManager.put(uiInterfaceName, "javax.swing.plaf.basic.Basic" + uiInterfaceName);
        }
        removeBorders();
        final UIDefaults lookAndFeelDefaults = UIManager.getLookAndFeelDefaults();
        // Removing every default whose key contains "gradient" leaves components that consult
        // those keys without gradient painting.
        lookAndFeelDefaults.keySet().removeIf(key -> key.toString().contains("gradient"));
        lookAndFeelDefaults.put("ToolBar.rolloverBorder", null);
        lookAndFeelDefaults.put("ToolBar.nonrolloverBorder", null);
        lookAndFeelDefaults.put("Table.gridColor", Color.LIGHT_GRAY);
        lookAndFeelDefaults.put("ToolBar.shadow", ColorUtils.TRANSPARENT_COLOR);
        lookAndFeelDefaults.put("ToolBar.highlight", Color.LIGHT_GRAY);
        lookAndFeelDefaults.put("ToolBarSeparatorUI", FixedWindowsToolBarSeparatorUI.class.getName());
        lookAndFeelDefaults.put("Tree.paintLines", false);
        lookAndFeelDefaults.put("Tree.expandedIcon", IconUtils.getIcon(SystemUtils.class, "swing/icons", "expanded.png"));
        lookAndFeelDefaults.put("Tree.collapsedIcon", IconUtils.getIcon(SystemUtils.class, "swing/icons", "collapsed.png"));
    }

    /**
     * Shared by both fix methods: text, list, combo and titled borders become a 1 px light gray
     * line, while split pane, spinner, divider and internal frame borders become empty.
     */
    private static void removeBorders() {
        final UIDefaults lookAndFeelDefaults = UIManager.getLookAndFeelDefaults();
        lookAndFeelDefaults.put("windowBorder", Color.white);
        lookAndFeelDefaults.put("Color.TWTB_ID_BACKGROUND_GRADIENT_TOP", Color.white);
        lookAndFeelDefaults.put("ScrollPane.border", new LineBorder(Color.LIGHT_GRAY, 1));
        lookAndFeelDefaults.put("SplitPane.border", new EmptyBorder(0, 0, 0, 0));
        lookAndFeelDefaults.put("TextPane.border", new LineBorder(Color.LIGHT_GRAY, 1));
        lookAndFeelDefaults.put("Spinner.border", new EmptyBorder(0, 0, 0, 0));
        lookAndFeelDefaults.put("SplitPaneDivider.border", new EmptyBorder(0, 0, 0, 0));
        lookAndFeelDefaults.put("ComboBox.border", new LineBorder(Color.LIGHT_GRAY, 1));
        lookAndFeelDefaults.put("TitledBorder.border", new LineBorder(Color.LIGHT_GRAY, 1));
        lookAndFeelDefaults.put("EditorPane.border", new LineBorder(Color.LIGHT_GRAY, 1));
        lookAndFeelDefaults.put("TextField.border", new LineBorder(Color.LIGHT_GRAY, 1));
        lookAndFeelDefaults.put("TextArea.border", new LineBorder(Color.LIGHT_GRAY, 1));
        lookAndFeelDefaults.put("PasswordField.border", new LineBorder(Color.LIGHT_GRAY, 1));
        lookAndFeelDefaults.put("FormattedTextField.border", new LineBorder(Color.LIGHT_GRAY, 1));
        lookAndFeelDefaults.put("List.noFocusBorder", new LineBorder(Color.LIGHT_GRAY, 1));
        lookAndFeelDefaults.put("InternalFrame.border", new EmptyBorder(0, 0, 0, 0));
    }

    /**
     * On the event dispatch thread it returns the current thread directly, because invokeAndWait
     * cannot be called from that thread. Otherwise it runs a tiny task there and records the
     * thread that executed it; an interrupt while waiting becomes Interruption and a task failure
     * is wrapped in RuntimeException.
     */
    public static Thread getEventDispatchThread() {
        if (ThreadUtils.isEventDispatchThread()) return Thread.currentThread();
        final Thread[] edt = new Thread[1];
        final Runnable runnable = () -> edt[0] = Thread.currentThread();
        try {
            EventQueue.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            throw new Interruption();
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        return edt[0];
    }

    /**
     * Lookups upper-case the name, so they only match snapshot entries whose key is stored in
     * upper case; setenv stores keys that way.
     */
    public static String getenv(final String variable) {
        return ENVIRONMENT_VARIABLES.get(variable.toUpperCase());
    }

    public static String getenv(final String variable, final String defaultValue) {
        return TextUtils.defaultIfNull(ENVIRONMENT_VARIABLES.get(variable.toUpperCase()), defaultValue);
    }

    /**
     * Updates the snapshot and the native environment of the running process, so both getenv and
     * native code or child processes see the new value. On an OS that is neither Windows nor Linux
     * only the snapshot changes and a warning is logged.
     */
    public static void setenv(final String variable, final String value) {
        ENVIRONMENT_VARIABLES.put(variable.toUpperCase(), value);
        if (IS_MS_WINDOWS)
            Kernel32Lib.SetEnvironmentVariableW(new WString(variable), new WString(value));
        else if (IS_LINUX)
            LibcLib.setenv(variable, value, 1);
        else
            log.warn("Changing environment variable not supported for " + OS_NAME);
    }

    /**
     * Uses the name exactly as given, without upper-casing, and only touches the snapshot, not the
     * native environment.
     */
    public static void removeEnvForUnitTest(final String variable) {
        ENVIRONMENT_VARIABLES.remove(variable);
    }

    public static Map<String, String> getenv() {
        return Collections.unmodifiableMap(ENVIRONMENT_VARIABLES);
    }

    public static boolean isUnitTestRunning() {
        return unitTestRunning;
    }

    /**
     * Clears all per-ThreadGroup overrides and reloads the environment snapshot from the real
     * environment, discarding earlier setenv changes held in the snapshot.
     */
    public static void unitTestStarted() {
        unitTestRunning = true;
        System.setProperty("unitTestRunning", "true");
        UNIT_TEST_SYSTEM_PROPERTIES.clear();
        ENVIRONMENT_VARIABLES.clear();
        ENVIRONMENT_VARIABLES.putAll(System.getenv());
    }

    public static void setCurrentDirectory(final File dir) {
        // Resolves and caches the library dirs and patch jar while user.dir still holds the old
        // directory, because both turn relative paths into absolute ones and would otherwise
        // resolve them against the new directory.
        getLibraryDirs();
        getPatchJar();
        final String absolutePath = dir.getAbsolutePath();
        System.setProperty("user.dir", absolutePath);
        UserDirChanger.setUserDir(dir);
        if (IS_MS_WINDOWS)
            Kernel32Lib.SetCurrentDirectoryW(new WString(absolutePath));
        if (IS_LINUX)
            LibcLib.chdir(absolutePath);
    }

    /**
     * Throws UnsatisfiedLinkError from findLibrary when the file is absent; returns the absolute
     * path that was loaded.
     */
    public static String loadLibrary(final ClassLoader classLoader, final String library) {
        final String libraryPath = findLibrary(classLoader, library);
        System.load(libraryPath);
        return libraryPath;
    }

    public static File getTempDir() {
        return TempDirFactory.getRootTempDir();
    }

    /**
     * The dependencies are loaded in reverse order: with loadFirst {"a", "b"} the sequence is b,
     * a, then libraryName.
     */
    public static String loadLibrary(final ClassLoader classLoader, final String libraryName, final String... loadFirst) {
        for (int i = loadFirst.length - 1; i >= 0; i--)
            System.load(findLibrary(classLoader, loadFirst[i]));
        return loadLibrary(classLoader, libraryName);
    }

    /**
     * A BinDirClassLoader does its own lookup. Otherwise the name is turned into a file name
     * unless it already has the extension: on Windows "zip" becomes "zip.dll", on Linux "zip"
     * becomes "libzip.so" while "libfoo.so.1" is kept as is. The first library dir containing that
     * file wins; none throws UnsatisfiedLinkError listing every dir searched.
     */
    public static String findLibrary(final ClassLoader classLoader, final String library) {
        if (classLoader instanceof BinDirClassLoader)
            return ((BinDirClassLoader) classLoader).findLibrary(library);
        final File[] libraryDirs = getLibraryDirs();
        final String file = IS_MS_WINDOWS
                ? TextUtils.endsWithIgnoreCase(library, ".dll") ? library : System.mapLibraryName(library)
                : TextUtils.endsWithIgnoreCase(library, ".so") || TextUtils.containsIgnoreCase(library, ".so.") ? library : System.mapLibraryName(library);
        for (final File dir : libraryDirs) {
            final File libraryFile = new File(dir, file);
            if (libraryFile.exists()) return libraryFile.getAbsolutePath();
        }
        throw new UnsatisfiedLinkError("Can not find library " + file + " in " + TextUtils.join(libraryDirs, File.pathSeparator));
    }

    /**
     * Splits java.library.path (with unit-test overrides) on the path separator, makes each entry
     * absolute, then canonical. A canonical dir that does not exist is an Error; if
     * canonicalization itself fails the absolute form is kept. The array is cached on first
     * success.
     */
    public static File[] getLibraryDirs() {
        if (libraryDirs != null) return libraryDirs;
        final String libraryPath = getProperty("java.library.path");
        if (libraryPath == null) throw new Error("java.library.path not set");
        final String[] names = libraryPath.split(File.pathSeparator);
        final File[] libraryDirs = Clasz.files.newArrayFromMapped(names, dir -> new File(dir).getAbsoluteFile());
        for (int i = 0; i < libraryDirs.length; i++) {
            try {
                final File libraryDir = libraryDirs[i].getCanonicalFile();
                if (!libraryDir.exists())
                    throw new Error("java.library.path points to non existing dir\n" + libraryDir);
                libraryDirs[i] = libraryDir;
            } catch (IOException ignore) {
            }
        }

        SystemUtils.libraryDirs = libraryDirs;
        return libraryDirs;
    }

    /**
     * True at the first interface that is up, not loopback and not a VMware adapter; any other
     * error from a single interface is skipped, except ThreadDeath and Interruption which are
     * rethrown. Failure to list interfaces means false.
     */
    public static boolean isNetworkAvailable() {
        try {
            for (final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements(); ) {
                final NetworkInterface networkInterface = interfaces.nextElement();
                try {
                    if (networkInterface.isLoopback())
                        continue;
                    if (networkInterface.isUp()) {
                        if (networkInterface.getDisplayName() != null) {
                            // VMware interfaces are not counted as an available network
                            if (networkInterface.getDisplayName().contains("VMware")) {
                                if (SystemUtils.log.isDebugEnabled())
                                    SystemUtils.log.debug("Ignoring network-interface VMware during SystemUtils.isNetworkAvailable()");
                                continue;
                            }
                        }
                        return true;
                    }
                } catch (ThreadDeath | Interruption e) {
                    throw e;
                } catch (Throwable ignore) {
                }
            }
            return false;
        } catch (SocketException ignore) {
            return false;
        }
    }

    /**
     * Sums the accumulated collection time of every collector in milliseconds and converts to
     * nanoseconds, e.g. 250 ms becomes 250,000,000. If any collector reports -1 (unsupported) the
     * whole result is -1.
     */
    public static long getGcNanos() {
        final List<GarbageCollectorMXBean> garbageCollectorMXBeans = ManagementFactory.getGarbageCollectorMXBeans();
        long time = 0;
        for (int i = 0, n = garbageCollectorMXBeans.size(); i < n; i++) {
            final long t = garbageCollectorMXBeans.get(i).getCollectionTime();
            if (t == -1)
                return -1;
            time += t;
        }
        return time * 1000L * 1000L;
    }

    /**
     * Walks up the superclass chain so that non-public methods declared on a parent are found as
     * well; the first match wins, and reaching Object without one throws NoSuchMethodException
     * naming the starting class.
     */
    @SuppressWarnings("unchecked")
    private static Method getDeclaredMethod(final Class aClass, final String methodName, final Class<?>... argTypes)
            throws NoSuchMethodException {
        Class c = aClass;
        while (true) {
            try {
                final Method declaredMethod = c.getDeclaredMethod(methodName, argTypes);
                return declaredMethod;
            } catch (NoSuchMethodException e) {
                c = c.getSuperclass();
                if (c == null)
                    throw new NoSuchMethodException("No method " + methodName + " in " + aClass.getSimpleName());
            }
        }
    }

    public static Process exec(final File exe, final String[] cmds, final String[] envps, final File workingDir) throws IOException {
        return exec(exe, cmds, envps, workingDir, false);
    }

    /**
     * The process is created by NativeProcess; the elevate flag is passed through unchanged.
     */
    public static Process exec(final File exe, final String[] cmds, final String[] envps, final File workingDir, boolean elevate) throws IOException {
        SystemUtils.log.debug("exec {}", exe);
        return new NativeProcess(exe, cmds, envps, workingDir, elevate);
    }

    /**
     * Does nothing on an OS that is neither Windows nor Linux with a /proc file system.
     */
    public static void terminateJreChildProcessTree() throws IllegalAccessException {
        if (IS_MS_WINDOWS)
            WindowsProcessUtils.terminateJreChildProcessTree();
        else if (LinuxProcessUtils.isLinuxWithProcFileSystem())
            LinuxProcessUtils.terminateJreChildProcessTree();
    }

    /**
     * No-op outside Windows or when the process cannot be opened; the handle is opened only with
     * set-information access and closed after the priority class is applied.
     */
    public static void setPriorityProcess(final long pid, final int priority) {
        if (!IS_MS_WINDOWS) return;
        final Pointer process = Kernel32Lib.OpenProcess(512 /* PROCESS_SET_INFORMATION */, 0, (int) pid);
        if (process == null) return;
        Kernel32Lib.SetPriorityClass(process, toWindowsPriority(priority));
        Kernel32Lib.CloseHandle(process);
    }

    /**
     * Maps Java thread priorities 1 to 10 onto Windows priority classes in pairs, e.g. 5 or 6
     * gives normal and 9 or 10 gives high; anything outside 1 to 10 throws
     * IllegalArgumentException.
     */
    private static int toWindowsPriority(final int priority) {
        switch (priority) {
            case 1:
            case 2:
                return 64; // IDLE_PRIORITY_CLASS
            case 3:
            case 4:
                return 16384; // BELOW_NORMAL_PRIORITY_CLASS
            case 5:
            case 6:
                return 32; // NORMAL_PRIORITY_CLASS
            case 7:
            case 8:
                return 32768; // ABOVE_NORMAL_PRIORITY_CLASS
            case 9:
            case 10:
                return 128; // HIGH_PRIORITY_CLASS
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Class.forName with the default initialize flag runs the class's static initializers if they
     * have not run yet.
     */
    public static void load(final Class aClass) {
        try {
            Class.forName(aClass.getName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The group may be given as "DOMAIN\Name" or as a bare name, in which case the domain is null.
     * Windows resolves each group SID of the current user and compares domain and name
     * case-insensitively. Linux runs groups for the user and compares each listed name exactly
     * with the whole group argument. Errors are logged and the result is false.
     */
    public static boolean isUserMemberOfGroup(final String group) {
        final String userName = System.getProperty("user.name");
        SystemUtils.log.info(String.format("Check if user %s is member of %s", userName, group));
        final String[] parts = SystemUtils.splitUserAndDomain(group);
        final String domain = parts[0];
        final String name = parts[1];
        if (IS_MS_WINDOWS) {
            try {
                final Class ntSystemClass = ClassUtils.loadClass(SystemUtils.class.getClassLoader(), "com.sun.security.auth.module.NTSystem");
                final Method getGroupIdsMethod = ntSystemClass.getMethod("getGroupIDs");
                final Object ntSystem = ntSystemClass.newInstance();
                // Group SIDs come from NTSystem via reflection; a SID that cannot be mapped to an
                // account is logged and skipped instead of ending the search.
                final String[] groupIds = (String[]) getGroupIdsMethod.invoke(ntSystem);
                for (String groupID : groupIds) {
                    try {
                        final Advapi32Util.Account fromSid = Advapi32Util.getAccountBySid(groupID);
                        if (TextUtils.equalsIgnoreCase(fromSid.domain, domain) && TextUtils.equalsIgnoreCase(fromSid.name, name)) {
                            SystemUtils.log.info(String.format("User %s is member of %s", userName, group));
                            return true;
                        }
                    } catch (Exception e) {
                        SystemUtils.log.debug("Unknown sid id " + groupID);
                    }
                }
            } catch (Exception e) {
                SystemUtils.log.error("Error validating user: " + e.getMessage(), e);
            }
        } else if (IS_LINUX) {
            try {
                final Process process = Runtime.getRuntime().exec(new String[]{"groups", userName});
                final InputStream inputStream = process.getInputStream();
                final String groupsString = IOUtils.readText(inputStream, "groups.txt");
                // Output has the form "user : g1 g2", so dropping "user :" leaves " g1 g2";
                // splitting on spaces and trimming then compares g1 and g2 with the group.
                final String groupsText = groupsString.substring((userName + " :").length());
                final String[] groups = TextUtils.split(groupsText, ' ');
                for (String potentialGroup : groups)
                    if (TextUtils.equals(potentialGroup.trim(), group))
                        return true;
                return false;
            } catch (IOException e) {
                SystemUtils.log.error("Error validating user: " + e.getMessage(), e);
            }
        }

        SystemUtils.log.info(String.format("User %s is not member of %s", userName, group));
        return false;
    }

    /**
     * "CORP\Admins" gives {"CORP", "Admins"}; a null group or one without a backslash gives {null,
     * group}.
     */
    private static String[] splitUserAndDomain(String group) {
        if (group == null || group.indexOf('\\') <= -1) {
            return new String[]{null, group};
        }
        return TextUtils.split(group, '\\');
    }

    /**
     * Polls once per second; a resource whose registering thread is interrupted or no longer alive
     * is removed from the close-on-interrupt map before close is called, and exceptions from close
     * are ignored so one failing resource does not stop the loop.
     */
    private static void closeOnInterruptRunnable() {
        while (true) {
            ThreadUtils.sleep(1000);
            for (final Iterator<Box<AutoCloseable, Thread>> iterator = CLOSE_ON_INTERRUPT_CLOSEABLES.values().iterator(); iterator.hasNext(); ) {
                final Box<AutoCloseable, Thread> box = iterator.next();
                final Thread thread = box.getObject1();
                if (thread.isInterrupted() || !thread.isAlive()) {
                    iterator.remove();
                    try {
                        box.getObject0().close();
                    } catch (Exception ignore) {
                    }
                }
            }
        }
    }

    public static long onAutoCloseableOpen(final AutoCloseable autoCloseable) {
        return onAutoCloseableOpen(autoCloseable, false);
    }

    /**
     * The sign of the handle encodes the mode: counter value 5 stays 5 normally, but becomes -6
     * when closeOnInterrupt is set, so close-on-interrupt handles are always at most -2 and never
     * collide with plain ones. The watcher thread is started the first time such a resource
     * registers.
     */
    public static long onAutoCloseableOpen(final AutoCloseable autoCloseable, boolean closeOnInterrupt) {
        long handle = RESOURCE_HANDLE.incrementAndGet();
        if (closeOnInterrupt)
            handle = -handle - 1;
        CollectionUtils.extend(OPEN_AUTO_CLOSEABLES, handle, autoCloseable);
        if (!closeOnInterrupt) return handle;
        if (!CLOSE_ON_INTERRUPT_THREAD_STARTED.getAndSet(true))
            CLOSE_ON_INTERRUPT_THREAD.start();
        CollectionUtils.extend(CLOSE_ON_INTERRUPT_CLOSEABLES, handle, new Box<>(autoCloseable, Thread.currentThread()));
        return handle;
    }

    /**
     * The handle and the resource must match what registration returned; an unknown handle or a
     * different resource throws IllegalStateException. Negative handles are also removed from the
     * close-on-interrupt map so the watcher will not close the resource again.
     */
    public static void onAutoCloseableClose(final long handle, final AutoCloseable autoCloseable) {
        final AutoCloseable autoCloseable2 = OPEN_AUTO_CLOSEABLES.remove(handle);
        if (autoCloseable2 == null) throw new IllegalStateException("Unknown handle specified");
        if (autoCloseable2 != autoCloseable)
            throw new IllegalStateException("Wrong handle specified for resource " + autoCloseable);
        if (handle >= 0) return;
        CLOSE_ON_INTERRUPT_CLOSEABLES.remove(handle);
    }

    public static AutoCloseable[] getOpenAutoCloseables() {
        return Clasz.autoCloseables.newArrayFrom(OPEN_AUTO_CLOSEABLES.values());
    }

    /**
     * Text is encoded as UTF-8 before protection and the result is returned as Base64;
     * unprotectUserSecret reverses both steps.
     */
    public static String protectUserSecret(final String text) {
        final byte[] bytes = protectUserSecret(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static String unprotectUserSecret(String text) {
        final byte[] bytes = unprotectUserSecret(Base64.getDecoder().decode(text));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * On Windows the data is protected with the Crypt32 data protection API, which ties it to the
     * current user account; elsewhere it is encrypted with a password built from a fixed prefix
     * and USER_NAME. Data protected one way can only be unprotected by the same path, so Windows
     * and non-Windows results are not interchangeable.
     */
    public static byte[] protectUserSecret(final byte[] bytes) {
        if (IS_MS_WINDOWS) return Crypt32Util.cryptProtectData(bytes);
        try {
            return EncryptionUtils.encrypt(bytes, "ENCRYPTION_PASSWORD_PLACEHOLDER" + USER_NAME);
        } catch (Error | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static byte[] unprotectUserSecret(final byte[] bytes) {
        if (IS_MS_WINDOWS) return Crypt32Util.cryptUnprotectData(bytes);
        try {
            return EncryptionUtils.decrypt(bytes, "ENCRYPTION_PASSWORD_PLACEHOLDER" + USER_NAME);
        } catch (Error | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Relies on the runtime name having the form "pid@host", e.g. "12345@build01" gives 12345; a
     * name without a numeric prefix makes parseInt throw.
     */
    public static int getCurrentProcessId() {
        final RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
        final String jvmName = runtime.getName();
        assert jvmName != null;
        final String[] split = jvmName.split("@");
        assert split.length > 0;
        return Integer.parseInt(split[0]);
    }

    /**
     * Any OS other than Linux goes to the Windows implementation; an IllegalAccessException there
     * yields Long.MIN_VALUE as the "unknown" value.
     */
    public static long getProcessStartTime(final int pid) {
        if (IS_LINUX)
            return LinuxProcessUtils.getProcessStartTime(pid);
        try {
            return WindowsProcessUtils.getProcessStartTime(pid, "unknown");
        } catch (IllegalAccessException e) {
            return Long.MIN_VALUE;
        }
    }

    /**
     * Descendants are handled before the process itself on Windows; a failure to reach the Windows
     * child tree is ignored so the process is still killed.
     */
    public static void killProcessTree(final int pid) {
        if (IS_LINUX) {
            LinuxProcessUtils.terminateJreChildProcessTree(pid);
            LinuxProcessUtils.killLinuxChildProcesses(pid);
        } else {
            try {
                WindowsProcessUtils.terminateChildProcessTreePid(pid);
            } catch (IllegalAccessException ignore) {
            }
            WindowsProcessUtils.killProcess(pid);
        }
    }

    /**
     * Both checks go through getPatchManifest, so they share its caching and unit-test behaviour.
     */
    public static boolean isPatched() {
        return getPatchManifest() != null;
    }

    public static boolean isUnpatched() {
        return getPatchManifest() == null;
    }

    /**
     * While unit-test overrides exist the manifest is read fresh on every call, because the class
     * path may differ per thread group. Otherwise the first result is cached, with
     * XManifest.DEFAULT marking "no patch jar"; a jar without a readable manifest caches null and
     * will be looked up again next time.
     */
    public static XManifest getPatchManifest() {
        if (!UNIT_TEST_SYSTEM_PROPERTIES.isEmpty()) {
            final File patchJar = getPatchJar();
            if (patchJar == null) return null;
            return getManifest(patchJar);
        }
        if (patchManifest != null)
            return patchManifest == XManifest.DEFAULT ? null : patchManifest;
        final File patchJar = getPatchJar();
        if (patchJar == null) {
            patchManifest = XManifest.DEFAULT;
            return null;
        }
        final XManifest manifest = getManifest(patchJar);
        patchManifest = manifest;
        return manifest;
    }

    /**
     * A patch jar is the first class path entry when it ends in "jar", has a manifest and that
     * manifest lists at least one base build number. Only a found jar is cached, and only without
     * unit-test overrides; null results are recomputed on every call.
     */
    public static File getPatchJar() {
        if (patchJarInitialized && UNIT_TEST_SYSTEM_PROPERTIES.isEmpty())
            return patchJar;
        // Splits the class path, taken through getProperty so unit-test overrides apply, on the
        // path separator; only the first entry is examined.
        final String[] parts = TextUtils.split(getProperty("java.class.path"), File.pathSeparatorChar, '\0');
        if (!parts[0].endsWith("jar")) return null;
        final File jarFile = new File(parts[0]).getAbsoluteFile();
        if (!jarFile.exists())
            throw new Error("Jar on classpath not found " + jarFile);
        final XManifest manifest = getManifest(jarFile);
        if (manifest == null) return null;
        final long[] baseBuildNumbers = manifest.getBaseBuildNumbers();
        if (baseBuildNumbers.length == 0) return null;
        if (!UNIT_TEST_SYSTEM_PROPERTIES.isEmpty())
            return jarFile;
        patchJar = jarFile;
        patchJarInitialized = true;
        return patchJar;
    }

    /**
     * Points java.io.tmpdir, TEMP and TMP at the canonical dir, then creates and deletes a probe
     * file. Outside unit tests and when running from a jar, a probe that lands elsewhere means the
     * JDK already fixed its temp dir from an earlier temp file, which is reported as an
     * IOException.
     */
    public static void initTempDir(final File dir) throws IOException {
        final File absoluteFile = dir.getAbsoluteFile();
        final File canonicalFile = absoluteFile.getCanonicalFile();
        FileUtils.ensureDirExists(canonicalFile);
        System.setProperty("java.io.tmpdir", canonicalFile.getPath());
        setenv("TEMP", canonicalFile.getPath());
        setenv("TMP", canonicalFile.getPath());
        File file = null;
        try {
            file = File.createTempFile("test", "tmp");
        } catch (IOException e) {
            throw new IOException("Failed to create temp file in " + canonicalFile, e);
        }
        FileUtils.deleteIfExists(file);
        if (!unitTestRunning && isReleaseMode(SystemUtils.class) && !canonicalFile.equals(file.getParentFile()))
            throw new IOException("Temp file created before initialization temp dir");
    }

    public static String getRequiredEnv(final String env) {
        Arguments.require.notNull(env);
        final String value = getenv(env);
        if (value != null) return value;
        throw new IllegalStateException("Environment variable " + env + " missing");
    }

    /**
     * A per-ThreadGroup unit-test value takes precedence over the real system property.
     */
    public static String getProperty(final String key) {
        final String value = getUnitTestProperty(key);
        if (value != null) return value;
        return System.getProperty(key);
    }

    /**
     * The override set is chosen by the caller's ThreadGroup, so tests running in different groups
     * can see different values for the same key.
     */
    public static String getUnitTestProperty(final String key) {
        if (UNIT_TEST_SYSTEM_PROPERTIES.isEmpty()) return null;
        final ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
        return getUnitTestProperty(threadGroup, key);
    }

    public static String getUnitTestProperty(final ThreadGroup threadGroup, final String key) {
        final ConcurrentMap<String, String> strings = UNIT_TEST_SYSTEM_PROPERTIES.get(threadGroup);
        if (strings == null) return null;
        return strings.get(key);
    }

    /**
     * Creates the map for the group on first use.
     */
    public static void setUnitTestSystemProperty(final ThreadGroup threadGroup, final String key, final String value) {
        final ConcurrentMap<String, String> map = UNIT_TEST_SYSTEM_PROPERTIES.computeIfAbsent(threadGroup, k -> new ConcurrentHashMap<>());
        CollectionUtils.replace(map, key, value);
    }

    /**
     * "-Dfoo=bar" sets foo to "bar" and "-Dflag" sets flag to "". "-classpath" or any argument
     * starting with "-cp" takes the following argument as the class path, so it must not be the
     * last one. "-Wclasspath=x" appends x to an existing class path with the path separator, or
     * sets it when none exists.
     */
    public static void setUnitTestSystemProperties(final ThreadGroup threadGroup, final String[] args) {
        for (int i = 0; i < args.length; i++) {
            final String arg = args[i];
            if (arg.startsWith("-D")) {
                final int p = arg.indexOf('=');
                final String key = p == -1 ? arg.substring("-D".length()) : arg.substring("-D".length(), p);
                final String value = p == -1 ? "" : arg.substring(p + 1);
                setUnitTestSystemProperty(threadGroup, key, value);
            }
            if (arg.equals("-classpath") || arg.startsWith("-cp"))
                setUnitTestSystemProperty(threadGroup, "java.class.path", args[i + 1]);
            if (arg.startsWith("-Wclasspath")) {
                final String unitTestProperty = getUnitTestProperty(threadGroup, "java.class.path");
                if (unitTestProperty == null)
                    setUnitTestSystemProperty(threadGroup, "java.class.path", TextUtils.rightFrom(arg, '='));
                else
                    setUnitTestSystemProperty(threadGroup, "java.class.path", unitTestProperty + File.pathSeparatorChar + TextUtils.rightFrom(arg, '='));
            }
        }
    }

    public static String getRequiredSystemProperty(final String key) {
        Arguments.require.notNull(key);
        final String value = getProperty(key);
        if (value != null) return value;
        throw new IllegalStateException(String.format("System property %s missing", key));
    }

    /**
     * Only "true" or "false" in any case are accepted; "yes" or "1" throws IllegalStateException
     * naming the variable.
     */
    public static boolean getRequiredEnvBoolean(final String env) {
        Arguments.require.notNull(env);
        final String value = getRequiredEnv(env);
        if (value.equalsIgnoreCase("true")) return true;
        if (value.equalsIgnoreCase("false")) return false;
        throw new IllegalStateException("true/false required for environment variable " + env + " instead of " + value);
    }

    /**
     * Both a missing variable and a non-numeric value throw IllegalStateException.
     */
    public static int getRequiredEnvInt(final String env) {
        final String value = getRequiredEnv(env);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new IllegalStateException(e.getMessage() + " for environment variable " + env, e);
        }
    }

    /**
     * Only absence yields the default; a present but malformed value throws rather than falling
     * back.
     */
    public static int getEnvInt(final String env, final int defaultValue) {
        final String value = getenv(env);
        if (value == null) return defaultValue;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new IllegalStateException(e.getMessage() + " for environment variable " + env, e);
        }
    }

    /**
     * Failures from the file helpers are rethrown with the variable name appended so the
     * misconfigured setting is identifiable.
     */
    public static File getExistingDirFromEnv(final String env) {
        final String folder = getRequiredEnv(env);
        try {
            return FileUtils.getExistingDir(folder);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage() + " for environment variable " + env, e);
        }
    }

    public static File getExistingFileFromEnv(final String env) {
        final String file = getRequiredEnv(env);
        try {
            return FileUtils.getExistingFile(file);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage() + " for environment variable " + env, e);
        }
    }

    public static File getExistingFileFromProperty(final String property) {
        final String file = getRequiredSystemProperty(property);
        try {
            return FileUtils.getExistingFile(file);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage() + " for system property " + property, e);
        }
    }

    public static File createDirIfNotExistsFromEnv(final String env) {
        final String folder = getRequiredEnv(env);
        try {
            return FileUtils.ensureDirExists(new File(folder));
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage() + " for environment variable " + env, e);
        }
    }

    /**
     * Outside Windows the directory is ".cache" under user.home, read through getProperty so a
     * unit-test override of user.home applies.
     */
    public static File getLocalAppDataDir() {
        if (IS_MS_WINDOWS) return new File(Shell32Util.getFolderPath(ShlObj.CSIDL_LOCAL_APPDATA));
        return new File(getProperty("user.home"), ".cache");
    }

    /**
     * Casts to the com.sun.management bean to read total physical memory in bytes.
     */
    public static long getOSMemory() {
        final OperatingSystemMXBean mxBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        return mxBean.getTotalPhysicalMemorySize();
    }

    /**
     * Marks the process as exiting and shuts log4j down once, without terminating the JVM.
     */
    public static void markExiting() {
        if (exiting.getAndSet(true)) return;
        org.apache.logging.log4j.LogManager.shutdown();
    }

    /**
     * Under unit tests the JVM is not stopped; console logging is restored and Interruption is
     * thrown instead. Otherwise only the first caller of exit or markExiting shuts log4j down, and
     * a call that finds the flag already set returns without calling System.exit.
     */
    public static void exit(int code) {
        if (unitTestRunning) {
            LogUtils.initConsole();
            throw new Interruption();
        }
        if (exiting.getAndSet(true)) return;
        org.apache.logging.log4j.LogManager.shutdown();
        System.exit(code);
    }
}
