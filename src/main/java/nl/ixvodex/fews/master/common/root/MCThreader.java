/*
 * Runs one MCCallBack on a dedicated thread that can be started, stopped, joined and started again
 * afterwards. start refuses while already started; stop asks the callback to stop, waits for its
 * thread to end, then clears the stop request so a later start begins unstopped, while join only
 * waits. Both reset the thread field and started flag once the thread has ended.
 */
package nl.ixvodex.fews.master.common.root;

public class MCThreader implements StartStoppable {
    private final MCCallBack mcCallBack;
    private MCCallBack mcCallBackRun;
    private Thread thread;
    private volatile boolean started;

    public MCThreader(MCCallBack theCallBack) throws MCException {
        mcCallBack = theCallBack;
        mcCallBackRun = null;
        thread = null;
    }

    /**
     * Leaves no callback, so start fails in getCallBack with UnsupportedOperationException unless
     * a subclass overrides getCallBack.
     */
    protected MCThreader() throws MCException {
        this(null);
    }

    public MCCallBack getCallBack() throws MCException {
        if (mcCallBack == null)
            throw new UnsupportedOperationException("No call-back command-object was provided");
        return mcCallBack;
    }

    public void start() throws MCException {
        if (isStarted())
            throw new IllegalStateException("Attempt to restart an already started thread.");
        mcCallBackRun = getCallBack();
        // The thread is named after the callback's class, so a callback of class Poller runs on a
        // thread named "Poller".
        thread = new Thread(mcCallBackRun, mcCallBackRun.getClass().getSimpleName());
        thread.start();
        started = true;
    }

    public void stop() throws MCException {
        if (started) {
            mcCallBackRun.requestToStop(true);
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw new MCUnavailableException("Couldn't stop thread", e);
            }
            mcCallBackRun.requestToStop(false);
            thread = null;
            started = false;
        }
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isRunning() {
        // thread may already be cleared by stop or join while started still reads true.
        if (!isStarted())
            return false;
        // Reads the field once so a concurrent stop or join clearing it cannot cause a null
        // dereference between the check and isAlive.
        Thread t = thread;
        return t != null && t.isAlive();
    }

    public void join() throws MCException {
        if (started) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw new MCUnavailableException("Thread interrupted", e);
            }
            mcCallBackRun.requestToStop(false);
            thread = null;
            started = false;
        }
    }
}
