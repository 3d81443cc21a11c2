package nl.ixvodex.util;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The main method of a class run as a "process" in a thread of this JVM, with the class loaded
 * through its own class loader (also the thread's context class loader).
 */
public final class JavaProcess {

    private final Thread thread;
    private volatile Exception exception = null;

    private JavaProcess(final ClassLoader classLoader, final String mainClassName, final String[] args, int priority) {
        thread = new Thread(() -> {
            try {
                Class<?> mainClass = Class.forName(mainClassName, true, classLoader);
                Method mainMethod = mainClass.getMethod("main", String[].class);
                mainMethod.invoke(null, (Object) args);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                exception = cause instanceof Exception ? (Exception) cause : e;
            } catch (Exception e) {
                exception = e;
            }
        }, mainClassName);
        thread.setContextClassLoader(classLoader);
        thread.setPriority(priority);
    }

    /**
     * Starts main(args) of the class named mainClassName, loaded through classLoader, in a new
     * thread of the given priority.
     */
    public static JavaProcess exec(ClassLoader classLoader, String mainClassName, String[] args, int priority) {
        JavaProcess res = new JavaProcess(classLoader, mainClassName, args, priority);
        res.thread.start();
        return res;
    }

    public void waitFor() throws InterruptedException {
        thread.join();
    }

    /**
     * What main threw, or null.
     */
    public Exception getException() {
        return exception;
    }

    // (used by general adapter, import and export plug-ins): a main method run as a process, with the
    // time it ran

    private volatile long startNanos = 0;
    private volatile long endNanos = 0;

    private JavaProcess(final Method mainMethod, final String[] args, int priority) {
        thread = new Thread(() -> runMain(mainMethod, args), mainMethod.getDeclaringClass().getName());
        thread.setContextClassLoader(mainMethod.getDeclaringClass().getClassLoader());
        thread.setPriority(priority);
    }

    private void runMain(Method mainMethod, String[] args) {
        startNanos = System.nanoTime();
        try {
            mainMethod.invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            exception = cause instanceof Exception ? (Exception) cause : e;
        } catch (Exception e) {
            exception = e;
        } finally {
            endNanos = System.nanoTime();
        }
    }

    /**
     * A class loader for the jar files (and class files) in binDir. Classes of the packages (or
     * classes) named in parentFirst come from parent, so the process shares them with this
     * program; all other classes come from binDir first, then from parent.
     */
    public static ClassLoader getClassLoader(File binDir, ClassLoader parent, final String[] parentFirst) throws java.io.IOException {
        if (!binDir.isDirectory()) throw new java.io.FileNotFoundException("Bin dir " + binDir + " does not exist");
        java.util.List<java.net.URL> urls = new java.util.ArrayList<>();
        urls.add(binDir.toURI().toURL());
        File[] files = binDir.listFiles();
        if (files != null) {
            java.util.Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jar") || name.endsWith(".zip"))) urls.add(file.toURI().toURL());
            }
        }
        return new java.net.URLClassLoader(urls.toArray(new java.net.URL[urls.size()]), parent) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> res = findLoadedClass(name);
                    if (res == null) {
                        if (name.startsWith("java.") || isParentFirst(name)) return super.loadClass(name, resolve);
                        try {
                            res = findClass(name);
                        } catch (ClassNotFoundException e) {
                            return super.loadClass(name, resolve);
                        }
                    }
                    if (resolve) resolveClass(res);
                    return res;
                }
            }

            private boolean isParentFirst(String name) {
                if (parentFirst == null) return false;
                for (String prefix : parentFirst) {
                    if (name.equals(prefix) || name.startsWith(prefix + '.')) return true;
                }
                return false;
            }
        };
    }

    /**
     * The public static main(String[]) of c.
     */
    public static Method getMainMethod(Class<?> c) throws NoSuchMethodException {
        Method res = c.getMethod("main", String[].class);
        if (!java.lang.reflect.Modifier.isStatic(res.getModifiers()))
            throw new NoSuchMethodException("main method of " + c.getName() + " is not static");
        return res;
    }

    /**
     * Starts mainMethod(args) in a new thread of the given priority.
     */
    public static JavaProcess exec(Method mainMethod, String[] args, int priority) {
        JavaProcess res = new JavaProcess(mainMethod, args, priority);
        res.thread.start();
        return res;
    }

    /**
     * Runs mainMethod(args) in the calling thread and returns when it is done.
     */
    public static JavaProcess execAndWait(Method mainMethod, String[] args) {
        JavaProcess res = new JavaProcess(mainMethod, args, Thread.currentThread().getPriority());
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(mainMethod.getDeclaringClass().getClassLoader());
        try {
            res.runMain(mainMethod, args);
        } finally {
            Thread.currentThread().setContextClassLoader(contextClassLoader);
        }
        return res;
    }

    /**
     * Waits at most timeOutMillis for the process to end; isActive tells whether it did.
     */
    public void waitFor(long timeOutMillis) {
        try {
            thread.join(timeOutMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean isActive() {
        return thread.isAlive();
    }

    /**
     * Asks the process thread to stop, by interrupting it.
     */
    public void destroy() {
        thread.interrupt();
    }

    /**
     * How long main ran, or has run so far, in nanoseconds; 0 before it started.
     */
    public long getRunNanos() {
        if (startNanos == 0) return 0;
        return (endNanos == 0 ? System.nanoTime() : endNanos) - startNanos;
    }

    /**
     * Drops what the process still holds: the exception it threw.
     */
    public void dispose() {
        exception = null;
    }
}
