/*
 * Holds a thread that the static block starts and joins while the class loads, so it has already
 * run and ended, plus a priority for background work.
 */
package nl.ixvodex.util;

public class ThreadUtils {

    public static final Thread DEAD_THREAD = new Thread() {
        public void run() {
        }
    };

    static {
        DEAD_THREAD.start();
        try {
            DEAD_THREAD.join();
        } catch (InterruptedException ignored) {
        }
    }

    public static final int BACKGROUND_PRIORITY = 4;

    private ThreadUtils() {
        // not for instantiation
    }
}
