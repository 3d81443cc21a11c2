package nl.ixvodex.fews.system.scheduler;

import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;

/**
 * Runs queued jobs one at a time on its own thread, sleeping period milliseconds whenever the
 * queue is empty.
 */
public class SequentialJobRunner
  extends JobRunner
  implements Runnable {
  private final static Logger log = Logger.getLogger(SequentialJobRunner.class);
  private long period;
  private Job currentJob;
  private Thread runnerThread;
  public final static long DEFAULT_PERIOD = 5000;
  /**
   * Constructor
   */
  public SequentialJobRunner(JobQueue queue, long period) {
    super(queue);
    // Periods under 1000 ms fall back to 5000: 500 becomes 5000, and 1000 is kept.
    if (period < 1000) {
      this.period = DEFAULT_PERIOD;
    } else {
      this.period = period;
    }
  }
  /**
   * Start
   */
  public synchronized void start() {
    // Clearing the flag first lets a thread that was cancelled but has not exited carry on,
    // instead of a second thread being started.
    setCanceled(false);
    if (runnerThread == null || runnerThread.getState() == Thread.State.TERMINATED) {
      runnerThread = new Thread(this, "SequentialJobRunner");
      // One below Thread.NORM_PRIORITY (5).
      runnerThread.setPriority(4);
      runnerThread.start();
    }
    setStatus(RunnerStatus.STATUS_STARTED);
  }
  /**
   * Cancel
   */
  public synchronized void cancel() {
    // No interrupt is sent. The thread stops after its current job or sleep, up to period ms
    // later.
    setCanceled(true);
    if (runnerThread != null) {
      if (log.isDebugEnabled()) {
        log.debug("Stopping thread " + runnerThread);
      }
    }
  }

  private synchronized boolean keepRunning() {
    if (!isCanceled()) {
      return true;
    }
    if (runnerThread == Thread.currentThread()) {
      runnerThread = null;
    }
    return false;
  }
  /**
   * Implementation to iterate over the queue
   */
  public void run() {
    // while not canceled
    while (keepRunning()) {
      // get the next job from the queue if exists
      Job job = null;
      // size() and next() run under the queue's own lock, so the check and the fetch happen
      // together.
      synchronized (getQueue()) {
        if (getQueue().size() > 0) {
          job = (Job) getQueue().next();
        }
      }
      // if job found
      if (job != null) {
        try {
          // invoke the run method of job
          job.run();
        } catch (Throwable e) {
          // Throwable is caught so that one failing job does not end the loop. The job is removed
          // afterwards either way.
          log.error("Job was interrupted while running: "
                    + ExceptionUtils.toString(e), e);
        }
        // remove the ran job from the queue
        getQueue().remove(job);
      } else {
        // sleep if queue is empty
        try {
          // An interrupt only cuts the sleep short; the loop then checks for cancellation and
          // polls again.
          Thread.sleep(period);
        } catch (InterruptedException e) {
          // clear interrupted flag
          // allow jobs to use interrupts
        }
      }
    }
    // Reached only after cancellation ends the loop.
    synchronized (this) {
      if (isCanceled()) {
        setStatus(RunnerStatus.STATUS_CANCELED);
      }
    }
  }
}
