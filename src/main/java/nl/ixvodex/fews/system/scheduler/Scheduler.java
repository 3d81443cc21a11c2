/*
 * Turns SchedulerTasks into Jobs on a shared JobQueue using a java.util.Timer, and start must be
 * called before schedule. Each scheduled task gets a JobFactory timer task, which adds a new Job
 * to the queue while the scheduler is started, either once or at a fixed rate. The tasks map links
 * each task to its factory so it can be cancelled alone. cancel(boolean) stops the timer and
 * clears the map, and can optionally create a fresh timer.
 */
package nl.ixvodex.fews.system.scheduler;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Scheduler {
    private JobQueue queue;
    private Map tasks;
    private Timer timer;
    /**
     * Volatile because JobFactory.run reads it on the timer thread without taking the lock.
     */
    private volatile boolean started;
    /**
     * Never assigned in this class, so it stays false and timers run on non-daemon threads.
     */
    private boolean daemon;

    public Scheduler(JobQueue queue) {
        if (queue == null) {
            throw new IllegalArgumentException(
                    "Invalid queue.");
        }
        this.queue = queue;
        tasks = new HashMap();
        started = false;
    }

    /**
     * A null or empty map does nothing. Tasks are scheduled in TaskComparator order, and an
     * exception stops the rest while earlier tasks stay scheduled.
     */
    public synchronized void schedule(Map tasks)
            throws SchedulerException {
        if (tasks == null || tasks.size() < 1) {
            return;
        }
        SchedulerTask[] schedulerTasks =
                (SchedulerTask[]) tasks.values().toArray(
                        new SchedulerTask[tasks.size()]);
        Arrays.sort(schedulerTasks, new TaskComparator());
        for (int i = 0; i < schedulerTasks.length; i++) {
            schedule(schedulerTasks[i]);
        }
    }

    public synchronized void schedule(SchedulerTask task)
            throws SchedulerException {
        if (task == null) {
            throw new IllegalArgumentException("Invalid task.");
        }
        if (!started) {
            throw new IllegalStateException(
                    "Cannot schedule tasks until scheduler has been started.");
        }
        // Lookup uses SchedulerTask.equals (id, priority and period), so an equal task that is
        // already present is rejected.
        if (tasks.containsKey(task)) {
            throw new IllegalStateException("TaskTreeNode is already scheduled.");
        }
        JobFactory factory = new JobFactory(task);
        tasks.put(task, factory);
        // A period of zero or less runs once, right away. Otherwise the first run is now and then
        // one every period milliseconds at a fixed rate; for example, 60000 runs every minute.
        if (task.getPeriod() <= 0) {
            timer.schedule(factory, new Date());
        } else {
            timer.scheduleAtFixedRate(factory, new Date(),
                    task.getPeriod());
        }
    }

    /**
     * Returns false when already started. A new Timer is created each time because a cancelled
     * Timer cannot be reused.
     */
    public synchronized boolean start() {
        if (started) {
            return false;
        }
        timer = new Timer(daemon);
        started = true;
        return true;
    }

    public synchronized boolean cancel(SchedulerTask task) {
        if (task == null) {
            return false;
        }
        if (tasks.containsKey(task)) {
            JobFactory factory = (JobFactory) tasks.remove(task);
            // Stops future runs of this task only; jobs it already queued stay in the queue.
            factory.cancel();
            return true;
        }
        return false;
    }

    /**
     * Stops every timer task at once and forgets them. With restart true a new timer is ready, but
     * no task is scheduled on it again.
     */
    public synchronized void cancel(boolean restart) {
        started = false;
        if (timer != null) {
            timer.cancel();
        }
        clear();
        if (restart) {
            start();
        }
    }

    /**
     * Only forgets the map entries; timer tasks that are already scheduled keep firing.
     */
    public synchronized void clear() {
        tasks.clear();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Scheduler:\n");
        sb.append(queue + "\n");
        sb.append(tasks + "\n");
        return sb.toString();
    }

    public class JobFactory
            extends TimerTask
    {
        private SchedulerTask task;

        public JobFactory(SchedulerTask task)
        {
            this.task = task;
        }

        /**
         * The started check drops runs that fire after cancel. JobQueue.add refuses a job equal to
         * one already queued.
         */
        public void run()
        {
            if (started)
            {
                queue.add(new Job(this, task, task.getPriority()));
            }
        }

        public SchedulerTask getTask()
        {
            return task;
        }
    }

    public boolean isDaemon() {
        return daemon;
    }

    public JobQueue getQueue() {
        return queue;
    }

    public Map getTasks() {
        return tasks;
    }

    public boolean isStarted() {
        return started;
    }
}
