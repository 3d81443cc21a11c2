package nl.ixvodex.util;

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
}
