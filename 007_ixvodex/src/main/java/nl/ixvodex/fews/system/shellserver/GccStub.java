/*
 * Emulates a set of C library calls in Java, so C-style code can run with strings held as char
 * arrays ended by '\0'. toC and fromC convert between those arrays and Java strings, and strlen
 * finds the terminator for the str functions. File, environment and time calls use Java and
 * utility classes and report failure through C-style return codes instead of exceptions. execv
 * either starts a native process in release mode or runs ForecastingShell.main on a thread tracked
 * in PROCESSES, which waitForMaxTenSecondsForProcessesToFinish joins. The shutdown hook, exit and
 * printf share the static exitCode, runAsService, lastError and sigaction state.
 */
package nl.ixvodex.fews.system.shellserver;

import java.io.File;
import java.io.IOError;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.process.NativeProcess;

import org.boris.winrun4j.EventLog;

public final class GccStub {
    public static final Object NULL = null;

    static final int MAX_PATH = 260;
    /**
     * The only signal number sigaction accepts, and it is checked only by an assertion.
     */
    static final int SIGTERM = 0x01;

    /**
     * Gives the keys for PROCESSES; the wait method resets it to 0, so handles start again at 0
     * after each wait.
     */
    private static final AtomicInteger NEW_PROCESS_ID = new AtomicInteger();
    /**
     * Holds the shell threads started by execv, keyed by handle; each thread removes its own entry
     * when it ends.
     */
    private static final ConcurrentHashMap<Integer, Thread> PROCESSES = new ConcurrentHashMap<>();

    private static volatile sigaction sigaction = new sigaction();

    /**
     * Integer.MIN_VALUE is the sentinel for "exit not yet called"; shutdownHook polls on it.
     */
    static volatile int exitCode = Integer.MIN_VALUE;
    private static volatile boolean runAsService = false;
    private static volatile String lastError = null;

    static {
        // The hook is registered only in release mode outside unit tests.
        if (SystemUtils.isReleaseMode(GccStub.class) && !SystemUtils.isUnitTestRunning())
            Runtime.getRuntime().addShutdownHook(new Thread(GccStub::shutdownHook, "_Shutdown Hook"));
    }

    /**
     * Does nothing when running as a service or once exitCode is set; otherwise it runs the
     * registered handler and then sleeps in 100 ms steps until exitCode leaves the sentinel, which
     * exit does, keeping the JVM up meanwhile.
     */
    private static void shutdownHook() {
        if (runAsService) return;
        if (exitCode != Integer.MIN_VALUE) return;
        sigaction.handler.run();
        while (exitCode == Integer.MIN_VALUE) ThreadUtils.sleep(100L);
    }

    /**
     * Only newAction is used: oldAction is not filled in.
     */
    static void sigaction(int signum, sigaction newAction, sigaction oldAction) {
        assert signum == SIGTERM;
        sigaction = newAction;
    }

    static void simulateSigtermEvent() {
        sigaction.handler.run();
    }

    private GccStub() {
    }

    static char[] strcat(char[] dest, String s) {
        return strcat(dest, toC(s));
    }

    /**
     * Copies src with its terminator to the current end of dest, so dest needs room for
     * strlen(dest)+strlen(src)+1 chars; with dest "ab\0" and src "cd\0", three chars are written
     * from index 2.
     */
    static char[] strcat(char[] dest, char[] src) {
        CharArrayUtils.arraycopy(src, 0, dest, strlen(dest), strlen(src) + 1);
        return dest;
    }

    public static char[] getenv(String name) {
        return getenv(toC(name));
    }

    /**
     * Gives one KEY=VALUE string per variable and ends the array with null, as a C environment
     * list.
     */
    public static char[][] getenv() {
        ArrayBuilder<char[]> out = Clasz.charArrays.newArrayBuilder();
        SystemUtils.getenv().forEach((key, value) -> out.add(toC(key + "=" + value)));
        out.add(null);
        return out.build();
    }

    static int strcmp(char[] s1, String s2) {
        return strcmp(s1, toC(s2));
    }

    /**
     * Returns String.compareTo's difference, not just -1, 0 or 1; only the sign can be relied on.
     */
    static int strcmp(char[] s1, char[] s2) {
        return fromC(s1).compareTo(fromC(s2));
    }

    static char[] strcpy(char[] dest, char[] src) {
        CharArrayUtils.arraycopy(src, 0, dest, 0, strlen(src) + 1);
        return dest;
    }

    static char[] strcpy(char[] dest, String s) {
        // Copies s.length()+1 chars, which covers the '\0' that toC appends.
        CharArrayUtils.arraycopy(toC(s), 0, dest, 0, s.length() + 1);
        return dest;
    }

    public static char[] toC(String s) {
        if (s == null)
            return null;
        // "ab" becomes {'a','b','\0'}, of length 3.
        return (s + '\0').toCharArray();
    }

    public static char[][] toC(String[] strings) {
        if (strings == null)
            return null;
        // The extra slot holds the null end marker that fromC(char[][]) and numberOfStrings look
        // for.
        char[][] cStrings = new char[strings.length + 1][];
        for (int i = 0; i < strings.length; i++)
            cStrings[i] = toC(strings[i]);
        cStrings[strings.length] = null;
        return cStrings;
    }

    private static String fromC(char[] chars) {
        return new String(chars, 0, strlen(chars));
    }

    /**
     * Stops at the null entry; an array without one throws instead of returning a partial result.
     */
    private static String[] fromC(char[][] charss) {
        ArrayBuilder<String> out = Clasz.strings.newArrayBuilder();
        for (char[] chars : charss) {
            if (chars == null)
                return out.build();
            out.add(fromC(chars));
        }
        throw new IllegalArgumentException("terminating null missing");
    }

    static int strlen(char[] s) {
        return CharArrayUtils.indexOf(s, '\0');
    }

    static void realpath(char[] path, char[] resolvedPath) {
        try {
            // toRealPath resolves links and relative parts, and toC adds a terminator, so
            // resolvedPath needs room for the path plus one; on IOException resolvedPath is left
            // as it was.
            char[] realPath = toC(new File(fromC(path)).toPath().toRealPath().toFile().getAbsolutePath());
            CharArrayUtils.arraycopy(realPath, 0, resolvedPath, 0, realPath.length);
        } catch (IOException e) {
        }
    }

    static void chdir(char[] path) {
        SystemUtils.setCurrentDirectory(new File(fromC(path)));
    }

    public static char[] getenv(char[] name) {
        return toC(SystemUtils.getenv(fromC(name)));
    }

    public static int atoi(char[] s) {
        return Integer.parseInt(fromC(s));
    }

    /**
     * mode is ignored; returns 1 when ensureDirExists completes and -1 when it throws.
     */
    public static int mkdir(char[] path, String mode) {
        try {
            FileUtils.ensureDirExists(fromC(path));
            return 1;
        } catch (IOError | IOException e) {
            return -1;
        }
    }

    /**
     * Times are milliseconds, as returned by time(), so 5500 and 1000 give 4.5 seconds.
     */
    static double difftime(long t1, long t0) {
        return (t1 - t0) / 1000d;
    }

    /**
     * Stands in for the pointer text+index by copying the tail; only index 0 returns the same
     * array, so only then do writes reach the caller's buffer.
     */
    static char[] getPointer(char[] text, int index) {
        if (index == 0)
            return text;
        return Clasz.chars.copyOfArrayRange(text, index, text.length - index);
    }

    /**
     * mode is ignored and the file is opened for writing; handles come from a counter starting at
     * 1, and -1 reports failure.
     */
    static long fopen(char[] filename, String mode) {
        try {
            OutputStream outputStream = FileUtils.newOutputStream(new File(fromC(filename)));
            int handle = newHandle.incrementAndGet();
            OUTPUT_STREAMS.extend(handle, outputStream);
            return handle;
        } catch (IOError | IOException e) {
            return -1;
        }
    }

    static int fclose(long fhandle) {
        OutputStream outputStream = OUTPUT_STREAMS.get(fhandle);
        try {
            outputStream.close();
            return 0;
        } catch (IOError | IOException e) {
            return -1;
        }
    }

    /**
     * Fills only st_mtime, in milliseconds from File.lastModified, and returns -1 when the path
     * does not exist.
     */
    public static int stat(char[] path, stat buf) {
        File file = new File(fromC(path));
        if (!file.exists())
            return -1;
        buf.st_mtime = file.lastModified();
        return 1;
    }

    /**
     * Applies only modTime, read as milliseconds; returns 1 on success and 0 on failure.
     */
    public static int utime(char[] path, utimbuf buf) {
        try {
            Files.setLastModifiedTime(new File(fromC(path)).toPath(), FileTime.fromMillis(buf.modTime));
            return 1;
        } catch (IOError | IOException e) {
            return 0;
        }
    }

    public static int sleep(int seconds) {
        ThreadUtils.sleep(1000L * seconds);
        return 1;
    }

    /**
     * Always returns 0, the value a C child sees, so callers take their child branch in this same
     * process.
     */
    public static int fork() {
        return 0;
    }

    static int execv(String path, char[][] argv) {
        return execv(toC(path), argv);
    }

    static int setenv(char[] envvar) {
        SystemUtils.setenv(TextUtils.leftFrom(fromC(envvar), '='), TextUtils.rightFrom(fromC(envvar), '='));
        return 0;
    }

    /**
     * The code is stored before anything else so shutdownHook sees that exit happened; as a
     * service this throws Interruption instead of ending the JVM, and the thread started by execv
     * catches that and ignores it.
     */
    public static int exit(int exitCode) {
        GccStub.exitCode = exitCode;
        if (runAsService)
            throw new Interruption();
        SystemUtils.exit(exitCode);
        return 0;
    }

    static int execv(char[] pathname, char[][] argv) {
        String[] args = fromC(argv);
        // Drops argv[0], the program name: {"fss","-a","-b"} gives {"-a","-b"}.
        String[] fssArgs = Clasz.strings.copyOfArrayRange(args, 1, args.length - 1);
        if (SystemUtils.isReleaseMode(GccStub.class) && !SystemUtils.isUnitTestRunning())
            try {
                printf("%s %s\n", pathname, TextUtils.join(fssArgs));
                NativeProcess nativeProcess = new NativeProcess(new File(fromC(pathname)), fssArgs, null,
                        FileUtils.getCurrentDir(), false, output -> printf("%s\n", output));
                // Waiting runs on its own thread, so execv returns 0 at once.
                new Thread((() -> ThreadUtils.waitFor(nativeProcess))).start();
                return 0;
            } catch (IOError | IOException e) {
                printf("Failed to start fss %s\n", e.getMessage());
                return -1;
            }

        // Otherwise the shell runs in this JVM, in a thread group given its own properties from
        // fssArgs, and region.home is read back from that group.
        ThreadGroup unitTestThreadGroup = new ThreadGroup("unpatched " + fromC(argv[0]));
        SystemUtils.setUnitTestSystemProperties(unitTestThreadGroup, fssArgs);
        String regionHome = SystemUtils.getUnitTestProperty(unitTestThreadGroup, "region.home");
        assert regionHome != null;
        // The caller's stack is captured now so that a failure inside the thread can also print
        // where execv was called.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int handle = NEW_PROCESS_ID.getAndIncrement();
        Thread fssThread = new Thread(unitTestThreadGroup, (() -> {
            try {
                ForecastingShell.main(Clasz.strings.emptyArray());
            } catch (Interruption e) {
                // Interruption may be ignored
            } catch (Throwable e) {
                e.printStackTrace();
                for (StackTraceElement element : stackTrace)
                    printf("#%s\n", element.toString());
            } finally {
                printf("#FSS %s stopped\n", regionHome);
                PROCESSES.remove(handle);
            }
        }), "_fss at " + regionHome);
        // The thread is registered before it starts, so its finally block cannot remove the entry
        // before it exists.
        CollectionUtils.extend(PROCESSES, handle, fssThread);
        fssThread.start();
        return 0;
    }

    /**
     * Counts the entries before the terminating null; an array without one runs past its end and
     * throws ArrayIndexOutOfBoundsException.
     */
    private static int numberOfStrings(char[][] strings) {
        int n = 0;
        while (strings[n] != null)
            n++;
        return n;
    }

    public static void waitForMaxTenSecondsForProcessesToFinish() throws Exception {
        // Takes a snapshot of the threads and clears the registry first, then joins them with a 10
        // 000 ms limit; any thread still alive after that is stopped and the call throws.
        Thread[] thread = Clasz.threads.newArrayFrom(PROCESSES.values());
        PROCESSES.clear();
        NEW_PROCESS_ID.set(0);
        ThreadUtils.join(thread, 10_000L);
        if (!ObjectArrayUtils.anyMatch(thread, Thread::isAlive))
            return;
        ThreadUtils.stop(thread);
        throw new Exception("Not all Forecasting shells are stopped");
    }

    static void sprintf(char[] buffer, String format, Object... args) {
        // buffer must hold the formatted text plus its terminator.
        strcpy(buffer, toC(String.format(format, args)));
    }

    public static long time(Object timer) {
        // Returns milliseconds, not seconds, which difftime relies on; timer is ignored.
        return System.currentTimeMillis();
    }

    static long strtol(char[] text, Object endptr, int base) {
        try {
            // Parses only the leading run of digits, so "42abc" gives 42; a sign or letter at the
            // start leaves an empty run, whose NumberFormatException yields 0. endptr is not set.
            return Long.parseLong(fromC(text).substring(0, firstNonDigit(text)), base);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int firstNonDigit(char[] text) {
        for (int i = 0; i < text.length; i++) {
            if (!Character.isDigit(text[i]))
                return i;
        }
        return text.length;
    }

    static int unlink(char[] pathName) {
        return new File(fromC(pathName)).delete() ? 0 : -1;
    }

    /**
     * This and the next three helpers allocate zero-filled arrays; a new char buffer therefore
     * starts with '\0' and is already an empty string.
     */
    public static char[] __(int n) {
        return new char[n];
    }

    public static int[] ___(int n) {
        return new int[n];
    }

    static boolean[] ____(int n) {
        return new boolean[n];
    }

    static char[][] _____(int n) {
        return new char[n][];
    }

    static char[] strstr(char[] text, String search) {
        return strstr(text, toC(search));
    }

    static char[] strstr(char[] text, char[] search) {
        // Matches within the text before each terminator and returns the tail from the match, as
        // getPointer does: "lo" in "hello\0" gives a copy "lo\0".
        int i = fromC(text).indexOf(fromC(search));
        if (i == -1)
            return null;
        if (i == 0)
            return text;
        return Clasz.chars.copyOfArrayRange(text, i, text.length - i);
    }

    /**
     * Scans the whole array, terminator included, so ch 0 finds the first '\0'.
     */
    public static char[] strchr(char[] text, int ch) {
        for (int i = 0; i < text.length; i++)
            if (text[i] == ch)
                return getPointer(text, i);
        return null;
    }

    static void printf(String format, Object... parameters) {
        printf(toC(format), parameters);
    }

    /**
     * char[] arguments are replaced in the caller's array by Java strings so that %s prints their
     * text.
     */
    static void printf(char[] format, Object... parameters) {
        for (int i = 0; i < parameters.length; i++)
            if (parameters[i] instanceof char[])
                parameters[i] = fromC((char[]) parameters[i]);
        // Formats that start with #ERROR keep their trimmed message for getLastError.
        if (fromC(format).startsWith("#ERROR"))
            lastError = String.format(fromC(format), parameters).trim();
        // On Windows, when running as a service, output goes to the event log instead of standard
        // output.
        if (runAsService && SystemUtils.IS_MS_WINDOWS)
            EventLog.report("FssLauncherService", 4,
                    String.format(fromC(format), parameters).trim());
        else
            System.out.printf(fromC(format), parameters);
    }

    static void setRunAsService() {
        GccStub.runAsService = true;
    }

    static String getLastError() {
        return lastError;
    }

    public static class DIR {
    }

    public static class dirent {
        public char[] filename;
    }

    public static class stat {
        public long st_mtime;
    }

    public static class utimbuf {
        public long acTime;
        public long modTime;
    }

    public static class FILE {
    }

    public static class sigaction {
        /**
         * Run by shutdownHook and simulateSigtermEvent.
         */
        nl.ixvodex.util.function.Runnable<Error> handler = nl.ixvodex.util.function.Runnable.NONE;
    }

    public static final int F_OK = 1;
    private static final ConcurrentHashMap<DIR, List<File>> OPEN_DIRS = new ConcurrentHashMap<>();

    private static final LongMap<OutputStream> OUTPUT_STREAMS = new LongMap<>();
    private static final AtomicInteger newHandle = new AtomicInteger();
}
