/*
 * Keeps one process-wide set of progress values (length, current step, message, done flag) in
 * static fields that workers write and one registered ActionListener reads. Each setter notifies
 * that listener with a null event. While the optional timer thread is alive, progress and message
 * setters skip direct notification and the timer notifies every 250 ms instead. Instances only
 * wrap the Runnable that go() starts through a SwingWorker.
 */
package nl.ixvodex.fews.configmanagement;

import java.awt.event.ActionListener;

public class ConfigThreadTask {
    private static volatile int mLengthOfTask = 100;
    private static volatile int mCurrent = 0;
    private static volatile boolean mDone = false;
    private static volatile boolean mRunEndlessLoop = false;
    private static volatile String mStatMessage;
    private static ActionListener actionListener;
    private static TimerThread timerThread;
    private Runnable mRunnable;

    public ActionListener getActionListener() {
        return actionListener;
    }

    public static void setActionListener(final ActionListener actionListener) {
        ConfigThreadTask.actionListener = actionListener;
    }

    public ConfigThreadTask(final Runnable runnable) {
        mRunnable = runnable;
        mRunEndlessLoop = true;
    }

    /**
     * Starts the task in a worker thread.
     */
    public void go() {
        // construct resets current, done and message before running the Runnable; done stays false
        // afterwards, so completion is reported only when something calls setDone(true).
        final SwingWorker worker = new SwingWorker() {
            @Override
            public Object construct() {
                mCurrent = 0;
                mDone = false;
                mStatMessage = null;
                setCurrent(0);
                if (mRunnable != null) {
                    mRunnable.run();
                    return mRunnable;
                }
                else
                return null;
            }
        };
        worker.start();
    }

    /**
     * Returns the length of the task.
     */
    public static int getLengthOfTask() {
        return mLengthOfTask;
    }

    public static void setLengthOfTask(final int lengOfTask) {
        mLengthOfTask = lengOfTask;
    }

    /**
     * Synchronized on the class, like incrementCurrent, so concurrent increments are not lost.
     */
    public static synchronized void incrementLengthOfTask(final int lengOfIncrement) {
        mLengthOfTask += lengOfIncrement;
    }

    /**
     * Returns the current progress of the task.
     */
    public static int getCurrent() {
        return mCurrent;
    }

    public static void setCurrent(final int current) {
        mCurrent = current;
        if (actionListener != null) {
            // A running timer already polls the listener, so a direct call here would only add one
            // notification per step.
            if (timerThread == null || !timerThread.isAlive())
                actionListener.actionPerformed(null);
        }
    }

    public static void incrementCurrent() {
        incrementCurrent(1);
    }

    public static synchronized void incrementCurrent(final int increment) {
        setCurrent(mCurrent + increment);
    }

    public void stop() {
        mStatMessage = null;
    }

    public boolean isDone() {
        return mDone;
    }

    public static void setDone(final boolean done) {
        mDone = done;
        // Notifies even while the timer runs, so a finished task is reported at once.
        if (actionListener != null) {
            actionListener.actionPerformed(null);
        }
    }

    /**
     * Returns the most recently generated message.
     */
    public static String getMessage() {
        return mStatMessage;
    }

    public static void setMessage(final String message) {
        mStatMessage = message;
        if (actionListener != null) {
            if (timerThread == null || !timerThread.isAlive())
                actionListener.actionPerformed(null);
        }
    }

    public static void startTimer() {
        // A second call while the timer is alive returns without creating another thread.
        if (timerThread != null && timerThread.isAlive())
            return;
        timerThread = new TimerThread();
        timerThread.start();
    }

    public static void stopTimer() {
        if (timerThread != null) {
            try {
                // The thread may finish a sleep of up to 250 ms before join returns; the field is
                // cleared even if the join is interrupted.
                timerThread.stopThread();
                timerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                timerThread = null;
            }
        }
    }

    static class TimerThread extends Thread {
        volatile boolean requestedToStop = false;

        @Override
        public void run() {
            while (!requestedToStop) {
                if (actionListener != null) {
                    actionListener.actionPerformed(null);
                }
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    // An interrupt during the sleep also ends the loop.
                    requestedToStop = true;
                }
            }
        }

        public void stopThread() {
            requestedToStop = true;
        }
    }
}
