/*
 * Blocks a thread on a monitor until a subclass's predicate() holds, optionally up to a timeout.
 * Callers must hold theMonitor's lock, and whoever changes the predicate's state must notify on
 * that same monitor.
 */
package nl.ixvodex.fews.master.common.util;

import java.util.Date;

public abstract class Condition {
    public abstract boolean predicate();

    public void waitFor(Object theMonitor) throws InterruptedException {
        theMonitor.wait(1); // time out in case notify() was called before wait().

        while (predicate() == false) {
            theMonitor.wait();
        }
    }

    public void waitFor(Object theMonitor, Interval theTimeout) throws InterruptedException {
        Date theTimeResume = theTimeout.after(new Date());

        theMonitor.wait(1); // time out in case notify() was called before wait().

        while (predicate() == false) {
            Date theTimeNow = new Date();
            if (!theTimeNow.before(theTimeResume)) {
                break;
            }

            // The remaining time is at least 1 ms here because now is before the deadline, so wait
            // never receives 0, which would mean waiting without a timeout.
            theMonitor.wait(new Interval(theTimeNow, theTimeResume).getTime());
        }
    }

    public static final Condition FALSE = new Condition() {
        public boolean predicate() {
            return false;
        }
    };

    public static final Condition TRUE = new Condition() {
        public boolean predicate() {
            return true;
        }
    };
}
