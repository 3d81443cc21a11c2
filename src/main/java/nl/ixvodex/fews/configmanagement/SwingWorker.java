package nl.ixvodex.fews.configmanagement;

/**
 * Runs construct() on its own thread once start() is called; the value construct returns is kept
 * for get().
 */
public abstract class SwingWorker {
    private volatile Object value;

    /**
     * The work to do on the worker thread.
     */
    public abstract Object construct();

    public Object get() {
        return value;
    }

    public void start() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                value = construct();
            }
        });
        thread.start();
    }
}
