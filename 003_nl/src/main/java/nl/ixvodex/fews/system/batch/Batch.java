/*
 * Runs jobs one at a time under a name: jobs added here go into a JobQueue ordered by
 * JobComparator, and a SequentialJobRunner takes them from that queue once start is called. stop
 * cancels the runner and blocks until it reports canceled, then empties the queue and resets both
 * flags so the batch can be started again.
 */
package nl.ixvodex.fews.system.batch;

import nl.ixvodex.fews.system.scheduler.Job;
import nl.ixvodex.fews.system.scheduler.JobComparator;
import nl.ixvodex.fews.system.scheduler.JobQueue;
import nl.ixvodex.fews.system.scheduler.RunnerStatus;
import nl.ixvodex.fews.system.scheduler.SequentialJobRunner;
import nl.ixvodex.util.Disposable;

public class Batch implements Disposable {
//-------------------------Private Fields-------------------------//
    private final String name;
    /**
     * Keeps a second start call from starting the runner again; stop clears it only after the
     * runner has reached canceled.
     */
    private boolean started;
    /**
     * Set while stop waits for the runner, so a second stop call returns at once.
     */
    private boolean stopping;

    private final SequentialJobRunner jobRunner;
    private final JobQueue jobQueue;

//-------------------------Constructor-------------------------//
    public Batch(String name) {
        this.name = name;
        started = false;
        stopping = false;
        jobQueue = new JobQueue(new JobComparator());
        jobRunner = new SequentialJobRunner(name, jobQueue, 1000L);
    }

//-------------------------Public Methods-------------------------//
    public void start() {
        if (started)
            return;
        started = true;
        jobRunner.start();
    }

    public void interrupt() {
        jobRunner.interrupt();
    }

    public void stop() {
        if (!started)
            return;
        if (stopping)
            return;
        stopping = true;
        jobRunner.cancel();
        // Polls once a second and ignores interrupts, so the calling thread stays here until the
        // runner reports STATUS_CANCELED.
        while (jobRunner.getStatus() != RunnerStatus.STATUS_CANCELED)
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
        // The queue is cleared only after the runner has stopped, so jobs left behind are dropped
        // rather than run on the next start.
        jobQueue.clear();
        started = false;
        stopping = false;
    }

    public void addJob(Job job) {
        jobQueue.add(job);
    }

    public void addJobs(Job[] jobs) {
        jobQueue.addAll(jobs);
    }

    public JobQueue getJobQueue() {
        return jobQueue;
    }

    public boolean isStarted() {
        return started;
    }

    public RunnerStatus getStatus() {
        return jobRunner.getStatus();
    }

    /**
     * Only cancels the runner; unlike stop it neither waits for the cancel nor clears the queue or
     * the flags.
     */
    public void dispose() {
        if (jobRunner != null)
            jobRunner.cancel();
    }

    public String toString() {
        return name;
    }

}
