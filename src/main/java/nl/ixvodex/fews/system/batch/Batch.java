/*
 * Runs a queue of jobs through a single sequential runner, and lets callers start it, add jobs and
 * stop it. The constructor hands the comparator-ordered queue to the runner, so jobs added through
 * addJob or addJobs go into the same queue the runner reads. The started and stopping flags make
 * repeated start or stop calls no-ops. stop blocks until the runner reports cancellation, then
 * empties the queue.
 */
package nl.ixvodex.fews.system.batch;

import nl.ixvodex.fews.system.scheduler.Job;
import nl.ixvodex.fews.system.scheduler.JobComparator;
import nl.ixvodex.fews.system.scheduler.JobQueue;
import nl.ixvodex.fews.system.scheduler.JobRunner;
import nl.ixvodex.fews.system.scheduler.RunnerStatus;
import nl.ixvodex.fews.system.scheduler.SequentialJobRunner;

public class Batch
//======

{
    private boolean started = false;
    private boolean stopping = false;
    private JobRunner jobRunner;
    private JobQueue jobQueue = new JobQueue(new JobComparator());


    public Batch()
    //===========
    {
        this.jobRunner = new SequentialJobRunner(jobQueue, 1000L);
    }


    public void start()
    //=================
    {
        if ( this.started )
        {
            return;
        }
        this.started = true;
        this.jobRunner.start();
    }


    public void stop()
    //================
    {
        if ( ! this.started )
        {
            return;
        }
        if ( this.stopping )
        {
            return;
        }
        this.stopping = true;
        this.jobRunner.cancel();
        // Polls once a second until cancellation completes; an interrupt does not end the wait, it
        // only cuts one sleep short.
        while ( this.jobRunner.getStatus() != RunnerStatus.STATUS_CANCELED )
        {
            try
            {
                Thread.sleep( 1000L );
            }
            catch ( InterruptedException e )
            {
                // Ignore this
            }
        }
        // Resetting both flags after the queue is cleared lets a later start call pass its guard
        // again.
        this.jobQueue.clear();
        this.started = false;
        this.stopping = false;
    }

    public void addJob( Job job )
    //==========================
    {
        this.jobQueue.add( job );
    }


    public void addJobs( Job[] jobs )
    //===============================
    {
        this.jobQueue.addAll( jobs );
    }


    public JobQueue getJobQueue()
    //===========================
    {
        return this.jobQueue;
    }


    public boolean isStarted()
    //========================
    {
        return this.started;
    }


    public RunnerStatus getStatus()
    //=============================
    {
        return this.jobRunner.getStatus();
    }
}
