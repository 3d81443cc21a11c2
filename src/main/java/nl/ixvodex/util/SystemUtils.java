package nl.ixvodex.util;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import sun.misc.Unsafe;

public class SystemUtils {
    /**
     * Each check is a prefix match on the os.name property, so at most one of the two flags is
     * true.
     */
    public static final boolean IS_MS_WINDOWS = System.getProperty("os.name").startsWith("Windows");
    public static final boolean IS_LINUX = System.getProperty("os.name").startsWith("Linux");
    public static final String JAVA_VERSION = System.getProperty("java.version");

    private SystemUtils() {
    }

    /**
     * Every open resource, keyed by handle. Negative handles are also in
     * CLOSE_ON_INTERRUPT_CLOSEABLES, together with the thread that registered them.
     */
    private static final ConcurrentHashMap<Long, AutoCloseable> OPEN_AUTO_CLOSEABLES = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Long, Box<AutoCloseable, Thread>> CLOSE_ON_INTERRUPT_CLOSEABLES = new ConcurrentHashMap<>();
    private static final AtomicLong RESOURCE_HANDLE = new AtomicLong();
    /**
     * The daemon flag is set in the static block below, before the thread can be started.
     */
    private static final Thread CLOSE_ON_INTERRUPT_THREAD = new Thread(SystemUtils::closeOnInterruptRunnable, "_Close on interrupt thread");
    private static final AtomicBoolean CLOSE_ON_INTERRUPT_THREAD_STARTED = new AtomicBoolean();

    static {
        CLOSE_ON_INTERRUPT_THREAD.setDaemon(true);
    }

    /**
     * Runs forever on a daemon thread, so it never holds the JVM open. About once a second it
     * closes every registered resource whose owning thread is interrupted or has ended. The entry
     * is removed before close() is called, and failures from close() are swallowed, so a resource
     * is closed at most once by this loop.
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
     * Handles come from one shared counter. Close-on-interrupt handles are stored as -n-1, so they
     * are always negative and the others always positive. For example, counter value 5 gives
     * handle 5 normally or -6 with closeOnInterrupt. onAutoCloseableClose relies on the sign to
     * know whether the second map must be cleaned up.
     */
    public static long onAutoCloseableOpen(final AutoCloseable autoCloseable, boolean closeOnInterrupt) {
        long handle = RESOURCE_HANDLE.incrementAndGet();
        if (closeOnInterrupt)
            handle = -handle - 1;
        CollectionUtils.extend(OPEN_AUTO_CLOSEABLES, handle, autoCloseable);
        if (!closeOnInterrupt) return handle;
        // The watcher thread starts lazily, on the first close-on-interrupt registration, and
        // getAndSet makes sure start() is called only once.
        if (!CLOSE_ON_INTERRUPT_THREAD_STARTED.getAndSet(true))
            CLOSE_ON_INTERRUPT_THREAD.start();
        CollectionUtils.extend(CLOSE_ON_INTERRUPT_CLOSEABLES, handle, new Box<>(autoCloseable, Thread.currentThread()));
        return handle;
    }

    /**
     * The caller must pass back the same handle and the same instance it registered. An unknown
     * handle or a different object throws IllegalStateException.
     */
    public static void onAutoCloseableClose(final long handle, final AutoCloseable autoCloseable) {
        final AutoCloseable autoCloseable2 = OPEN_AUTO_CLOSEABLES.remove(handle);
        if (autoCloseable2 == null) throw new IllegalStateException("Unknown handle specified");
        if (autoCloseable2 != autoCloseable)
            throw new IllegalStateException("Wrong handle specified for resource " + autoCloseable);
        // Non-negative handles were never put in CLOSE_ON_INTERRUPT_CLOSEABLES, so only negative
        // ones need removing there.
        if (handle >= 0) return;
        CLOSE_ON_INTERRUPT_CLOSEABLES.remove(handle);
    }

    /**
     * Initialises the class, so its static block runs now.
     */
    public static void load(final Class aClass) {
        try {
            Class.forName(aClass.getName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static NativeFunction user32SetEnviromentVariable = null;
    private static NativeFunction setEnvironmentVariable = null;

    /**
     * Changes the environment of the running process through a native call and returns that call's
     * int result. Other operating systems get UnsupportedOperationException.
     */
    public static int setEnvironmentVariable(String name, String value) {
        if (IS_MS_WINDOWS) {
            // The native binding is created on first use and reused on later calls.
            if (user32SetEnviromentVariable == null)
                user32SetEnviromentVariable = new NativeFunction("kernel32", "SetEnvironmentVariableA");
            return user32SetEnviromentVariable.invokeInt(name, value);
        }
        if (IS_LINUX) {
            if (setEnvironmentVariable == null)
                setEnvironmentVariable = new NativeFunction("libc.so.6", "setenv");
            // The third setenv argument is the overwrite flag; 1 replaces an existing value.
            return setEnvironmentVariable.invokeInt(name, value, new Integer(1));
        }
        throw new UnsupportedOperationException("Not implemented for this operating system");
    }

    private static Unsafe unsafe = null;

    /**
     * Returns null if the reflective lookup fails. A successful result is cached, so later calls
     * skip reflection.
     */
    public static Unsafe getUnsafe() {
        Unsafe res = unsafe;
        if (res != null) return res;
        try {
            // Reads the private static theUnsafe field that Unsafe holds, instead of calling
            // Unsafe.getUnsafe.
            Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            res = (Unsafe) unsafeField.get(null);
            unsafe = res;
            return res;
        } catch (Exception e) {
            return null;
        }
    }

    private static NativeFunction apiGetLocaleInfo = null;
    private static final int MAX_LEN = 255;
    private static final int LOCALE_USER_DEFAULT = 1024;
    private static final int LOCALE_DECIMAL = 14;
    private static final int LOCALE_THOUSAND = 15;
    private static final int LOCALE_GROUPING = 16;

    /**
     * Queries the user-default locale through kernel32, so this is only usable on Windows. A zero
     * return is reported as a RuntimeException.
     */
    private static String getLocaleInfo(int localeInfo) {
        if (apiGetLocaleInfo == null)
            apiGetLocaleInfo = new NativeFunction("kernel32", "GetLocaleInfoA");

        // The buffer holds 256 chars, one more than the MAX_LEN passed to the call.
        StringBuffer res = new StringBuffer(256);
        int err = apiGetLocaleInfo.invokeInt(new Integer(LOCALE_USER_DEFAULT), new Integer(localeInfo), res, new Integer(MAX_LEN));
        if (err == 0)
            throw new RuntimeException("getLocaleInfo:" + err);
        return res.toString();
    }

    public static void loadLibrary(File file) {
        if (!file.exists())
            throw new Error("Cannot find " + file.getPath());
        System.load(file.getPath());
    }

    /**
     * The root temp dir: the canonical java.io.tmpdir.
     */
    public static File getTempDir() {
        try {
            return new File(System.getProperty("java.io.tmpdir")).getCanonicalFile();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null when there is no code source or location, when the URL is not a valid URI, or
     * when classes are loaded from a directory.
     */
    public static File getJarFile(Class cls) {
        CodeSource source = cls.getProtectionDomain().getCodeSource();
        if (source == null) return null;
        URL url = source.getLocation();
        if (url == null) return null;
        try {
            // URI.getPath decodes escapes such as %20, so paths with spaces resolve to real files.
            String path = url.toURI().getPath();
            File res = new File(path);
            if (res.isDirectory()) return null;
            return res.getAbsoluteFile();
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * Any failure to open or read the jar, and a jar with no manifest, give null.
     */
    public static XManifest getManifest(File jarFile) {
        try {
            JarFile jar = new JarFile(jarFile);
            try {
                Manifest res = jar.getManifest();
                if (res == null) return null;
                return new XManifest(res);
            } finally {
                // The jar is closed even when reading the manifest throws.
                jar.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static XManifest getManifest(Class cls) {
        File jarFile = getJarFile(cls);
        if (jarFile == null) return null;
        return getManifest(jarFile);
    }

    /**
     * Switches the default locale to the "windows" variant. It then patches the cached number
     * symbols with the user's Windows decimal and grouping separators.
     */
    public static void correctDefaultLocaleDecimalNumberSymbols() {
        if (!IS_MS_WINDOWS) return;
        Locale locale = Locale.getDefault();
        Locale windowsLocale = new Locale(locale.getLanguage(), locale.getCountry(), "windows");
        // This runs before the try, so the default locale stays switched even if the patching
        // below fails.
        Locale.setDefault(windowsLocale);
        try {
            // Constructing the symbols fills cachedLocaleData for this locale. Without it, the get
            // below returns null.
            new DecimalFormatSymbols(windowsLocale); // to initialize default windows locale
            Field field = DecimalFormatSymbols.class.getDeclaredField("cachedLocaleData");
            field.setAccessible(true);
            Hashtable cachedLocaleData = (Hashtable) field.get(null);
            Object[] data = (Object[]) cachedLocaleData.get(windowsLocale);
            // Index 0 of the number elements is the decimal separator and index 1 is the grouping
            // separator. The array is cloned, not edited in place.
            String[] numberElements = (String[]) data[0];
            String[] newNumberElements = numberElements.clone();
            String decimalSeparator = getLocaleInfo(LOCALE_DECIMAL);
            // Only a single-character separator is applied. Other lengths keep the JDK value.
            if (decimalSeparator.length() == 1) {
                newNumberElements[0] = decimalSeparator;
            }
            String groupingSeparator = getLocaleInfo(LOCALE_THOUSAND);
            if (groupingSeparator.length() == 1) {
                newNumberElements[1] = groupingSeparator;
            }
            data[0] = newNumberElements;
        } catch (Exception e) {
            // Any reflection or native failure is swallowed, leaving the JDK symbols as they were.
            return;
        }
    }

    public static void initLookAndFeelManager() {
        if (!IS_MS_WINDOWS) return;
        try {
            // If setting the look and feel fails, the current one is kept.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
        }
        // Text areas are given the same font as text panes.
        FontUIResource textAreaFont = (FontUIResource) UIManager.get("TextPane.font");
        UIManager.put("TextArea.font", textAreaFont);
    }

    /**
     * Blocks until the event dispatch thread runs the task. Calling this from that thread itself
     * makes invokeAndWait throw an Error.
     */
    public static Thread getEventDispatchThread() {
        if (EventQueue.isDispatchThread()) return Thread.currentThread();
        // A one-element array lets the anonymous Runnable hand the thread back, since it can only
        // capture final locals.
        final Thread[] res = new Thread[1];
        Runnable runnable = new Runnable() {
            public void run() {
                res[0] = Thread.currentThread();
            }
        };
        try {
            EventQueue.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        return res[0];
    }

    private static File[] libraryDirs = null;

    public static String loadLibrary(final ClassLoader classLoader, final String library) {
        final String libraryPath = findLibrary(classLoader, library);
        System.load(libraryPath);
        return libraryPath;
    }

    /**
     * Dependencies are loaded in reverse order, last element first, and then the library itself.
     */
    public static String loadLibrary(final ClassLoader classLoader, final String libraryName, final String... loadFirst) {
        for (int i = loadFirst.length - 1; i >= 0; i--)
            System.load(findLibrary(classLoader, loadFirst[i]));
        return loadLibrary(classLoader, libraryName);
    }

    /**
     * The file name is mapped per platform. On Windows "foo" becomes "foo.dll". On Linux "foo"
     * becomes "libfoo.so", while names such as "libfoo.so.1" are used as given. The first library
     * dir in path order that holds the file wins. If none does, UnsatisfiedLinkError lists all
     * dirs.
     */
    public static String findLibrary(final ClassLoader classLoader, final String library) {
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
     * The first successful result is kept for the rest of the process. An entry that cannot be
     * made canonical keeps its absolute form. An entry that does not exist is an Error.
     */
    public static File[] getLibraryDirs() {
        if (libraryDirs != null) return libraryDirs;
        final String libraryPath = System.getProperty("java.library.path");
        if (libraryPath == null) throw new Error("java.library.path not set");
        final String[] names = libraryPath.split(File.pathSeparator);
        final File[] libraryDirs = Clasz.files.newArrayFromMapped(names, dir -> new File(dir).getAbsoluteFile());
        for (int i = 0; i < libraryDirs.length; i++) {
            try {
                final File libraryDir = libraryDirs[i].getCanonicalFile();
                if (!libraryDir.exists())
                    throw new Error("java.library.path points to non existing dir\n" + libraryDir);
                libraryDirs[i] = libraryDir;
            } catch (java.io.IOException ignore) {
            }
        }

        SystemUtils.libraryDirs = libraryDirs;
        return libraryDirs;
    }

    // (used by ErrorDisplayer): operating system and user for the error report
    public static final String OS_NAME = System.getProperty("os.name");
    // WindowsProcessUtils: the user named in its access errors
    public static final String USER_NAME = System.getProperty("user.name");

    /** LOCALAPPDATA on Windows, otherwise ~/.cache. */
    public static File getLocalAppDataDir() {
        if (IS_MS_WINDOWS) {
            String localAppData = System.getenv("LOCALAPPDATA");
            if (localAppData != null) return new File(localAppData);
        }
        return new File(System.getProperty("user.home"), ".cache");
    }

    /**
     * The manifest of the first jar on the class path when that jar is a patch (it names base
     * build numbers); null otherwise.
     */
    public static XManifest getPatchManifest() {
        String classPath = System.getProperty("java.class.path");
        if (classPath == null || classPath.isEmpty()) return null;
        String first = classPath.split(java.util.regex.Pattern.quote(File.pathSeparator))[0];
        if (!first.endsWith(".jar")) return null;
        File jarFile = new File(first).getAbsoluteFile();
        if (!jarFile.exists()) return null;
        XManifest manifest = getManifest(jarFile);
        if (manifest == null || manifest.getBaseBuildNumbers().length == 0) return null;
        return manifest;
    }

    public static boolean isPatched() {
        return getPatchManifest() != null;
    }

    public static boolean isUnpatched() {
        return getPatchManifest() == null;
    }

    /**
     * The first jar on the class path when that jar is a patch (see getPatchManifest); null
     * otherwise.
     */
    public static File getPatchJar() {
        if (getPatchManifest() == null) return null;
        return new File(System.getProperty("java.class.path").split(java.util.regex.Pattern.quote(File.pathSeparator))[0]).getAbsoluteFile();
    }

    private static final AtomicBoolean EXITING = new AtomicBoolean(false);

    public static boolean isExiting() {
        return EXITING.get();
    }

    /**
     * Marks that the JVM is about to end and shuts logging down, at most once (shared with exit).
     */
    public static void markExiting() {
        if (EXITING.getAndSet(true)) return;
        org.apache.logging.log4j.LogManager.shutdown();
    }

    /**
     * Ends the JVM with the code after shutting logging down; a second call returns without
     * exiting. In unit tests the JVM is not stopped: console logging is set up again and an
     * Interruption is thrown.
     */
    public static void exit(int code) {
        if (unitTestRunning) {
            LogUtils.initConsole();
            throw new Interruption();
        }
        if (EXITING.getAndSet(true)) return;
        org.apache.logging.log4j.LogManager.shutdown();
        System.exit(code);
    }

    /** A Java system property (set with -D or at run time); null when not set. */
    public static String getProperty(String key) {
        return System.getProperty(key);
    }

    /**
     * The name of the signed-in user when set, else the name of the operating system user.
     */
    public static String getUserDisplayName() {
        String res = userDisplayName;
        return res != null ? res : System.getProperty("user.name");
    }

    private static volatile String userDisplayName = null;
    private static volatile UnmodifiableList<String> userRoles = null;

    public static void setUserDisplayName(String name) {
        userDisplayName = name;
    }

    /**
     * The roles of the signed-in user; null when no user signed in.
     */
    public static UnmodifiableList<String> getUserRoles() {
        return userRoles;
    }

    public static void setUserRoles(UnmodifiableList<String> roles) {
        userRoles = roles;
    }

    private static volatile String userName = null;
    private static volatile String userEmailAddress = null;

    /** The name of the signed-in user when set, else the name of the operating system user. */
    public static String getUserName() {
        String res = userName;
        return res != null ? res : System.getProperty("user.name");
    }

    public static void setUserName(String name) {
        userName = name;
    }

    /** The e-mail address of the signed-in user; null when not known. */
    public static String getUserEmailAddress() {
        return userEmailAddress;
    }

    public static void setUserEmailAddress(String emailAddress) {
        userEmailAddress = emailAddress;
    }

    // (used by Floats): the maximum heap, and the heap in use after the last garbage collection (the
    // heap in use now when no collection was reported yet)
    public static final long HEAP_SIZE = Runtime.getRuntime().maxMemory();

    // (used by runs.TaskRunTime): the total time all garbage collectors of this JVM have spent, in nanos
    public static long getGcNanos() {
        long millis = 0;
        for (java.lang.management.GarbageCollectorMXBean gc : java.lang.management.ManagementFactory.getGarbageCollectorMXBeans()) {
            long time = gc.getCollectionTime();
            if (time > 0) millis += time;
        }
        return millis * 1_000_000L;
    }

    public static long getUsedMemoryAfterLastGC() {
        long res = 0;
        boolean collected = false;
        for (java.lang.management.MemoryPoolMXBean pool : java.lang.management.ManagementFactory.getMemoryPoolMXBeans()) {
            if (pool.getType() != java.lang.management.MemoryType.HEAP) continue;
            java.lang.management.MemoryUsage usage = pool.getCollectionUsage();
            if (usage == null) continue;
            res += usage.getUsed();
            collected |= usage.getUsed() > 0;
        }
        if (collected) return res;
        Runtime runtime = Runtime.getRuntime();
        return runtime.totalMemory() - runtime.freeMemory();
    }

    /** (used by the Firebird and SQL Server data sources): whether this JVM runs 64 bit. */
    public static final boolean IS_64_BIT = System.getProperty("os.arch").contains("64");

    /** (used by the Oracle and SQL Server session info): the name of this host, "unknown" when it can't be told. */
    public static final String HOST_NAME = getHostName();

    public static String getHostName() {
        try {
            return java.net.InetAddress.getLocalHost().getHostName();
        } catch (java.io.IOException | RuntimeException e) {
            return "unknown";
        }
    }

    /** (used by MessageResourceBundle): true when the JVM runs with -DunitTestRunning=true. */
    private static boolean unitTestRunning = TextUtils.equals(System.getProperty("unitTestRunning"), "true");

    // (used by explorer: TileServerLayer): true when a network interface other than loopback is up
    public static boolean isNetworkAvailable() {
        try {
            java.util.Enumeration<java.net.NetworkInterface> interfaces = java.net.NetworkInterface.getNetworkInterfaces();
            while (interfaces != null && interfaces.hasMoreElements()) {
                java.net.NetworkInterface networkInterface = interfaces.nextElement();
                if (networkInterface.isUp() && !networkInterface.isLoopback()) return true;
            }
            return false;
        } catch (java.net.SocketException e) {
            return false;
        }
    }

    public static boolean isUnitTestRunning() {
        return unitTestRunning;
    }

    /** (used by MessageResourceBundle): the resource as clasz.getResource finds it, null when there is none. */
    public static URL getResource(final Class<?> clasz, final String name) {
        return clasz.getResource(name);
    }

    /**
     * Values set with setenv; System.getenv keeps the environment the process started with.
     */
    private static final ConcurrentHashMap<String, String> ENV_CHANGES = new ConcurrentHashMap<>();

    /**
     * The environment variable, including the changes made with setenv; null when not set.
     */
    public static String getenv(String name) {
        String res = ENV_CHANGES.get(name);
        return res != null ? res : System.getenv(name);
    }

    /**
     * The environment, including the changes made with setenv.
     */
    public static Map<String, String> getenv() {
        final HashMap<String, String> res = new HashMap<>(System.getenv());
        res.putAll(ENV_CHANGES);
        return Collections.unmodifiableMap(res);
    }

    /**
     * Sets the environment variable for this process (also natively, for child processes and
     * native libraries, where the operating system supports it).
     */
    public static void setenv(String name, String value) {
        ENV_CHANGES.put(name, value);
        try {
            setEnvironmentVariable(name, value);
        } catch (UnsupportedOperationException | UnsatisfiedLinkError e) {
            // only this process sees the change
        }
    }

    /**
     * The environment variable as int; defaultValue when it is not set or not an int.
     */
    public static int getEnvInt(String name, int defaultValue) {
        String value = getenv(name);
        if (value == null) return defaultValue;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The environment variable; an IllegalStateException when it is not set.
     */
    /**
     * The environment variable as boolean ("true", ignoring case); defaultValue when it is not set.
     */
    public static boolean getEnvBoolean(String name, boolean defaultValue) {
        String value = getenv(name);
        if (value == null) return defaultValue;
        return Boolean.parseBoolean(value.trim());
    }

    /**
     * The existing directory the environment variable names; an IllegalStateException naming the
     * variable when it is not set or the directory does not exist.
     */
    public static File getExistingDirFromEnv(final String env) {
        final String folder = getRequiredEnv(env);
        try {
            return FileUtils.getExistingDir(folder);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage() + " for environment variable " + env, e);
        }
    }

    public static String getRequiredEnv(String name) {
        String res = getenv(name);
        if (res == null) throw new IllegalStateException("Environment variable " + name + " not set");
        return res;
    }

    /**
     * True when running on Linux inside the Windows Subsystem for Linux.
     */
    public static boolean isWsl() {
        if (!IS_LINUX) return false;
        try {
            String version = new String(java.nio.file.Files.readAllBytes(new File("/proc/version").toPath()));
            return version.toLowerCase(Locale.ROOT).contains("microsoft");
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /**
     * True when cls is loaded from a jar whose manifest has a Build-Type other than
     * "development"; false when running from class directories (an IDE or a test).
     */
    public static boolean isReleaseMode(Class<?> cls) {
        XManifest manifest = getManifest(cls);
        if (manifest == null) return false;
        String buildType = manifest.getBuildType();
        return buildType == null || !buildType.equalsIgnoreCase("development");
    }

    public static ProcessHandle getCurrentProcessHandle() {
        return ProcessHandle.current();
    }

    /**
     * The live process with this pid that started at startTime (milliseconds since 1970, as
     * ProcessHandle.Info reports it); null when there is none, so that a reused pid does not match.
     */
    public static ProcessHandle getProcessHandle(long pid, long startTime) {
        ProcessHandle res = ProcessHandle.of(pid).orElse(null);
        if (res == null || !res.isAlive()) return null;
        java.time.Instant start = res.info().startInstant().orElse(null);
        if (start == null || start.toEpochMilli() != startTime) return null;
        return res;
    }

    /**
     * The system property; an IllegalStateException when it is not set.
     */
    public static String getRequiredSystemProperty(String key) {
        String res = System.getProperty(key);
        if (res == null) throw new IllegalStateException("System property " + key + " not set");
        return res;
    }

    /** Relative files resolve against dir from now on (the user.dir property). */
    public static void setCurrentDirectory(File dir) {
        System.setProperty("user.dir", dir.getAbsolutePath());
    }

    /**
     * Asks the operating system for a fine timer resolution; Linux always has
     * one, so nothing is to be done.
     */
    public static void forceTimeHighResolution() {
    }

    /**
     * Starts exe; debug and showConsole ask for a visible console window (Windows), detached for a
     * process that outlives this one (the started processes are not ended with this JVM anyhow).
     */
    public static Process exec(final File exe, final String[] cmds, final String[] envps, final File workingDir,
                               final boolean debug, final boolean showConsole, final boolean detached) throws java.io.IOException {
        return exec(exe, cmds, envps, workingDir, debug || showConsole ? nl.ixvodex.util.process.ShowWindow.NORMAL : nl.ixvodex.util.process.ShowWindow.HIDE);
    }

    /** (used by fews.util.ProcessUtils) The command line this process was started with, null when the platform does not tell. */
    public static String getCommandLine() {
        return ProcessHandle.current().info().commandLine().orElse(null);
    }

    /** (used by the report html converter and DesktopUtils) Runs with a hidden window, as the boolean variant with all flags off. */
    public static Process exec(final File exe, final String[] cmds, final String[] envps, final File workingDir) throws java.io.IOException {
        return exec(exe, cmds, envps, workingDir, nl.ixvodex.util.process.ShowWindow.HIDE);
    }

    public static Process exec(final File exe, final String[] cmds, final String[] envps, final File workingDir, final nl.ixvodex.util.process.ShowWindow showWindow) throws java.io.IOException {
        return nl.ixvodex.util.process.NativeProcess.exec(exe, cmds, envps, workingDir, showWindow);
    }

    /** (used by the forecasting shell) The heap usage of this JVM; getMax() is the -Xmx limit. */
    public static java.lang.management.MemoryUsage getHeapMemoryUsage() {
        return java.lang.management.ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
    }

    /**
     * (used by the forecasting shell) Plugins loaded from a bin dir of their own may not end the
     * shell's JVM. There is no bin dir class loader (plugins load through the class path), so
     * there is nothing to disable.
     */
    public static void disableSystemExitFromBinDirClassLoader() {
    }

    /** Sets the priority class of the process; Windows only (other systems keep the priority the process has). */
    public static void setPriorityProcess(final ProcessHandle processHandle, final int priority) {
        if (!IS_MS_WINDOWS) return;
        final com.sun.jna.Pointer process = Kernel32Lib.OpenProcess(512 /* PROCESS_SET_INFORMATION */, 0, (int) processHandle.pid());
        if (process == null) return;
        Kernel32Lib.SetPriorityClass(process, toWindowsPriority(priority));
        Kernel32Lib.CloseHandle(process);
    }

    /**
     * Maps a 1..10 scale onto five Windows priority classes, two steps each. Any other value
     * throws IllegalArgumentException.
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

    /** Makes the directory (created when missing) the temp directory of the JVM and of the processes it starts. */
    public static void initTempDir(final File dir) throws java.io.IOException {
        final File absoluteFile = dir.getAbsoluteFile();
        final File canonicalFile = absoluteFile.getCanonicalFile();
        FileUtils.ensureDirExists(canonicalFile);
        // The system property and the TEMP/TMP variables are set together, so the JVM and child
        // processes see the same directory.
        System.setProperty("java.io.tmpdir", canonicalFile.getPath());
        setenv("TEMP", canonicalFile.getPath());
        setenv("TMP", canonicalFile.getPath());
        File file = null;
        try {
            file = File.createTempFile("test", "tmp");
        } catch (java.io.IOException e) {
            throw new java.io.IOException("Failed to create temp file in " + canonicalFile, e);
        }
        FileUtils.deleteIfExists(file);
        // File.createTempFile keeps using the temp dir from its first use. If anything created a
        // temp file before this call, the probe lands in the old directory and the new setting has
        // no effect. In release mode outside unit tests that case is an error.
        if (!unitTestRunning && isReleaseMode(SystemUtils.class) && !canonicalFile.equals(file.getParentFile()))
            throw new java.io.IOException("Temp file created before initialization temp dir");
    }
}
