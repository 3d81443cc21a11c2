/*
 * Repeatedly runs its activities in list order until a looped activity has no next step or the
 * timeout passes. Plain activities run in full on every pass, while looped ones do one step per
 * pass. The first exhausted looped activity ends the run.
 */
package nl.ixvodex.dataconversion;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RunInLoopActivityRunner implements Activity {

    private static final Logger log = LogManager.getLogger();

    private final String id;
    private final ArrayList<Activity> activities;
    private final long timeOut;

    public RunInLoopActivityRunner(final String id, final ArrayList<Activity> activities, final long timeOut) {
        this.id = id;
        this.activities = activities;

        // Without any looped activity the runner only warns and still runs, repeating its plain
        // activities until the timeout.
        boolean isLooped = false;
        for (Activity activity : activities) {
            if (activity instanceof RunInLoopActivity) {
                isLooped = true;
            }
        }

        if (!isLooped) {
            log.warn("RunInLoopActivityRunner " + id + " does not contain any RunInLoopActivity items (CopyActivity, MoveActivity)!");
        }

        this.timeOut = timeOut;
    }

    public String getId() {
        return id;
    }

    protected ArrayList<Activity> getActivities() {
        return activities;
    }

    protected long getTimeOutMillis() {
        return timeOut;
    }

    @Override
    public void run() throws Exception {
        boolean runningActivities = true;
        // The deadline is checked only after a whole pass, so a pass begun before it finishes and
        // may overrun. A timeOut of 0 gives exactly one pass.
        final long endOfRun = System.currentTimeMillis() + timeOut;
        log.info("Start running RunInLoopActivityRunner: " + getId());
        while (runningActivities) {
            for (Activity activity : activities) {
                log.info("Start running nested Activity: " + activity.getId());
                if (!(activity instanceof RunInLoopActivity)) {
                    activity.run();
                } else {
                    final RunInLoopActivity loopedActivity = (RunInLoopActivity) activity;
                    // Activities after the exhausted one are skipped in that pass. An exception
                    // from any activity also ends run.
                    if (!loopedActivity.hasNextLoop()) {
                        runningActivities = false;
                        break;
                    }
                    loopedActivity.runLoop();
                }
            }

            if (System.currentTimeMillis() > endOfRun) {
                break;
            }
        }
    }

}
