package nl.ixvodex.fews.configmanagement;

import java.awt.event.ActionListener;

import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ThreadUtils;

/**
 * This Class allows a lengthy process (defined by the Runnable) to be
 * spawned in its own thread, so that it does not freeze the gui.
 * <p/>
 * To use, create a new instance:
 * <p/>
 * task   = new ConfigThreadTask(someRunnable);
 * <p/>
 * Optionally, set an action listener to listen for changes in the
 * progress value.
 */
public class ConfigThreadTask {

    /**
     * All progress state is static, so every task and monitor shares it. The length stays 100
     * until a caller sets it.
     */
    private static int mLengthOfTask = 100;
    private static int mCurrent = 0;
    private static boolean mDone = false;
    private static String mStatMessage = null;
    private static ActionListener actionListener = null;
    private static TimerThread timerThread;
    private Runnable mRunnable;

    public ConfigThreadTask(final Runnable runnable) {
        mRunnable = runnable;
    }

    public static void setActionListener(final ActionListener listener) {
        actionListener = listener;
    }

    /**
     * Starts the task in a worker thread.
     */
    public void go() {
        final SwingWorker worker = new SwingWorker() {
            public Object construct() {
                // Progress is cleared at the start of each run. mDone is never set here and stays
                // false until setDone(true) is called.
                mCurrent = 0;
                mDone = false;
                mStatMessage = null;
                setCurrent(0);
                if (mRunnable != null) {
                    mRunnable.run();
                    return mRunnable;
                } else {
                    return null;
                }
            }
        };
        worker.start();
    }

    /**
     * Returns how much work needs to be done.
     */
    public static int getLengthOfTask() {
        return mLengthOfTask;
    }

    public static void setLengthOfTask(final int mLengthOfTask) {
        ConfigThreadTask.mLengthOfTask = mLengthOfTask;
    }

    /**
     * Returns how much has been done.
     */
    public static int getCurrent() {
        return mCurrent;
    }

    public static void setCurrent(final int current) {
        mCurrent = current;
        // While the timer thread runs, no notification is sent here. The timer polls every 250 ms
        // instead of triggering one update per item.
        if (actionListener != null && (timerThread == null || !timerThread.isAlive()))
            actionListener.actionPerformed(null);
    }

    public static void incrementCurrent() {
        incrementCurrent(1);
    }

    private static void incrementCurrent(final int increment) {
        setCurrent(mCurrent + increment);
    }

    /**
     * Clears only the message. The worker and timer keep running.
     */
    public void stop() {
        mStatMessage = null;
    }

    /**
     * Returns whether the task has completed.
     */
    public boolean isDone() {
        return mDone;
    }

    public static void setDone(final boolean done) {
        mDone = done;
        // Always notifies, even while the timer runs, so completion is reported without waiting
        // for the next poll.
        if (actionListener != null) actionListener.actionPerformed(null);
    }

    public static String getMessage() {
        return mStatMessage;
    }

    public static void setMessage(final String message) {
        mStatMessage = message;
        if (actionListener != null && (timerThread == null || !timerThread.isAlive()))
            actionListener.actionPerformed(null);
    }

    public static void startTimer() {
        // Only one timer runs at a time. A repeated start does nothing.
        if (timerThread != null && timerThread.isAlive()) return;
        timerThread = new TimerThread();
        timerThread.start();
    }

    public static void stopTimer() {
        // Waits for the thread to end. The field is cleared even if the join throws.
        if (timerThread != null) try {
            timerThread.stopThread();
            ThreadUtils.join(timerThread);
        } finally {
            timerThread = null;
        }
    }

    /**
     * Notifies the listener every 250 ms until stopThread is called or the sleep is interrupted.
     */
    private static class TimerThread extends Thread {

        /**
         * volatile so a stop request from another thread is seen by the polling loop.
         */
        private volatile boolean requestedToStop = false;

        public TimerThread() {
            super("ConfigThreadTask.TimerThread");
        }

        public void run() {
            while (!requestedToStop) {
                if (actionListener != null) actionListener.actionPerformed(null);
                try {
                    ThreadUtils.sleep(250); // update the gui 4 times a second
                } catch (Interruption e) {
                    requestedToStop = true;
                }
            }
        }

        private void stopThread() {
            requestedToStop = true;
        }
    }
}
