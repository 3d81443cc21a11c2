/*
 * Speeds up startup by loading and then initializing classes listed in a text file written by an
 * earlier run. saveClassList writes one line for each distinct class: a '+' or '-' flag followed
 * by the class name. '+' marks a class that was already initialized, declares a static field and
 * is not excluded. The constructor starts a background initializer thread, then submits each line
 * of the file to a two-thread pool. The pool resolves each class without initializing it and
 * passes '+' classes to that thread through the completion service. A class that cannot be found
 * or linked sets a shared volatile flag, and shutdown deletes the file when that flag is set.
 */
package nl.ixvodex.fews.system;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.io.FastOutputStreamWriter;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.LineWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import sun.misc.Unsafe;

public class AheadClassLoader {
    private static final Logger log = LogManager.getLogger();
    public static final ThreadGroup THREAD_GROUP = new ThreadGroup(AheadClassLoader.class.getSimpleName());

    private final File file;
    private final ThreadPoolExecutor loadExecutor;
    private final CloseableCompletionService<Class> loadCompletionService;
    private final Thread initializeThread;
    /**
     * Written by pool threads and the initializer thread and read by shutdown; volatile so those
     * writes are visible across threads.
     */
    private volatile boolean linkageError = false;
    private static final Unsafe UNSAFE;

    static {
        try {
            // Gets the singleton Unsafe instance through its private static field; any failure
            // aborts class initialization with an Error, because isLoaded depends on it.
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            UNSAFE = (Unsafe) theUnsafe.get(null);
        } catch (Throwable e) {
            throw new Error(e);
        }
    }

    public static void saveClassList(File file, Class[] classes) {
        // An empty array leaves any existing file untouched.
        if (classes.length == 0) return;
        try {
            try (LineWriter writer = new LineWriter(new FastOutputStreamWriter(FileUtils.newBufferedOutputStream(file)))) {
                Set<Class> classSet = new HashSet<>();
                for (Class c : classes) {
                    // The set skips repeats, so each class is written once, in first-seen order;
                    // e.g. classes {A, B, A} give two lines.
                    if (classSet.add(c)) {
                        writer.write(isLoaded(c) && !excludeFromInitialization(c) ? '+' : '-');
                        writer.writeLine(c.getName());
                    }
                }
            }
        } catch (Exception e) {
            // A write failure is only logged; the caller gets no signal.
            log.error(e.getMessage(), e);
        }
    }

    private static boolean isLoaded(final Class c) {
        // shouldBeInitialized is true while the class has not run its static initializer, so such
        // classes count as not loaded.
        if (UNSAFE.shouldBeInitialized(c)) return false;
        return hasStaticFields(c);
    }

    private static boolean hasStaticFields(final Class c) {
        try {
            for (Field declaredField : c.getDeclaredFields()) {
                if (Modifier.isStatic(declaredField.getModifiers())) return true;
            }
            return false;
        } catch (ThreadDeath e) {
            throw e;
        } catch (Throwable t) {
            return false;
        }
    }

    //Nested classes and database related classes are never initialized ahead
    private static boolean excludeFromInitialization(Class c) {
        return c.getEnclosingClass() != null
                || c.getName().startsWith("org.firebirdsql.")
                || c.getName().startsWith("java.sql")
                || c.getName().startsWith("org.apache.derby")
                || c.getName().startsWith("org.hsqldb")
                || c.getName().startsWith("org.postgresql")
                || c.getName().startsWith("nl.ixvodex.sql")
                ;
    }

    public AheadClassLoader(File file) {
        this.file = file;
        // Two fixed threads with an unbounded queue, so every line is queued at once and the
        // constructor does not block on loading.
        loadExecutor = new ThreadPoolExecutor(2, 2, 10, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), ThreadUtils.createThreadFactory(THREAD_GROUP, 3, "_loadClassesAhead"));
        loadCompletionService = new CloseableCompletionService<>(loadExecutor, true);
        // The initializer starts before any submission so it can take results as soon as the pool
        // produces them.
        initializeThread = new Thread(this::preInitializeClasses, "_initializeClassesAhead");
        initializeThread.start();

        try (LineReader reader = new LineReader(new InputStreamReader(FileUtils.newBufferedInputStream(file)), file.getPath())) {
            reader.forEachLine(line -> loadCompletionService.submit(() -> {
                try {
                    // Loads and links the class without running static initializers, using the
                    // pool thread's context class loader; the first character of the line is the
                    // flag and the rest is the name.
                    Class c = Class.forName(line.substring(1), false, Thread.currentThread().getContextClassLoader());
                    // Excluded classes and '-' lines are loaded but not passed on; a null result
                    // is skipped by the initializer.
                    if (excludeFromInitialization(c)) return null;
                    if (line.charAt(0) != '+') return null;
                    return c;
                } catch (ThreadDeath | Interruption e) {
                    throw e;
                } catch (ClassNotFoundException | LinkageError e) {
                    linkageError = true;
                } catch (Throwable t) {
                    log.debug(t.getMessage(), t);
                }
                return null;
            }));
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }

    private void preInitializeClasses() {
        while (true) {
            try {
                Class c = loadCompletionService.poll(1000);
                if (c == null) continue;
                SystemUtils.load(c);
            } catch (ThreadDeath | Interruption | IllegalStateException e) {
                break;
            } catch (ClassNotFoundException | LinkageError e) {
                linkageError = true;
            } catch (Throwable t) {
                log.debug(t.getMessage(), t);
            }
        }
    }

    public void shutdown() {
        if (loadCompletionService == null) return;
        loadCompletionService.close();
        loadExecutor.shutdown();
        ThreadUtils.stop(initializeThread);

        //If classes in the file could not be loaded, delete the file
        if (linkageError) file.delete();
    }
}
