package nl.ixvodex.fews.system.scheduler;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Turns each SchedulerTask into a timer-driven JobFactory that pushes Jobs onto the shared queue.
 * Tasks can only be scheduled after start().
 */
public class Scheduler
{
    private final JobQueue queue;
    private final Map<SchedulerTask,JobFactory> tasks;
    private Timer timer;
    private boolean started;

    public Scheduler( final JobQueue theJobQueue )
    {
        this.tasks = new HashMap<SchedulerTask, JobFactory>();

        if ( theJobQueue == null )
        {
            throw new IllegalArgumentException( "Invalid queue." );
        }
        queue = theJobQueue;
        started = false;
    }

    /**
     * Schedules the specified tasks.
     *
     * @param theTasks The map of tasks that shall be scheduled
     */
    public synchronized void schedule( final Map<String,? extends SchedulerTask> theTasks )
    {
        // A null or empty map is a no-op, unlike the single-task overload, which throws on null
        // and when not started.
        if ( theTasks == null || theTasks.isEmpty() )
        {
            return;
        }
        final SchedulerTask[] taskArray = theTasks.values().toArray( new SchedulerTask[theTasks.size()] );
        // The map keys are ignored; tasks are registered in TaskComparator order.
        Arrays.sort( taskArray, new TaskComparator() );
        for ( int i = 0; i < taskArray.length; i++ )
        {
            schedule( taskArray[i] );
        }
    }

    /**
     * Schedules the specified SchedulerTask.
     *
     * @param task The task to be scheduled
     */
    public synchronized void schedule( final SchedulerTask task )
    {
        if ( task == null )
        {
            throw new IllegalArgumentException( "Invalid task." );
        }
        if ( !started )
        {
            throw new IllegalStateException( "Cannot schedule tasks until scheduler has been started." );
        }
        if ( tasks.containsKey( task ) )
        {
            throw new IllegalStateException( "SchedulerTask is already scheduled." );
        }
        final JobFactory factory = new JobFactory( task );
        tasks.put( task, factory );
        // A period of zero or less runs the task once, now. Otherwise it repeats at a fixed rate
        // of period milliseconds, starting now.
        if(task.getPeriod() <= 0)
        {
            timer.schedule( factory, new Date() );
        }
        else
        {
            timer.scheduleAtFixedRate( factory, new Date(), task.getPeriod() );
        }
    }

    /**
     * Starts the scheduler. Returns true iff the scheduler
     * was started by this call and was not already started
     * before.
     *
     * @return true iff the scheduler was started
     */
    public synchronized boolean start()
    {
        if ( started )
        {
            return false;
        }
        // A fresh non-daemon Timer on every start, because a cancelled Timer accepts no new tasks.
        // cancel(true) depends on this.
        timer = new Timer( false );
        started = true;
        return true;
    }

    /**
     * Cancels the execution of the specified task.
     * Currently executing tasks will not be interrupted.
     *
     * @return true iff the task was removed
     */
    public synchronized boolean cancel( SchedulerTask task )
    {
        if ( task == null )
        {
            return false;
        }
        if (tasks.containsKey( task ) )
        {
            tasks.remove( task ).cancel();
            return true;
        }
        return false;
    }

    /**
     * Cancels the scheduler, also cancels all tasks.
     * <p/>
     * If boolean parameter <code>restart</code> is true, the scheduler is restarted
     * immediately thereafter, else it not restarted.
     */
    public synchronized void cancel( boolean restart )
    {
        // started is cleared before the timer is cancelled, so factory runs that see it add no
        // further jobs.
        started = false;

        // Cancel the timer
        if ( timer != null )
        {
            timer.cancel();
        }

        // Clear the tasks
        clear();

        // Restart
        if (restart)
        {
            // The task map is already empty at this point, so every task must be scheduled again.
            start();
        }
    }

    /**
     * Clears the list of SchedulerTasks.
     */
    public synchronized void clear()
    {
        tasks.clear();
    }

    public String toString()
    {
        final StringBuffer sb = new StringBuffer();
        sb.append( "Scheduler:\n" );
        sb.append( queue + "\n" );
        sb.append( tasks + "\n" );
        return sb.toString();
    }

    /**
     * Timer task that enqueues a new Job for its SchedulerTask on each firing. The queue drops the
     * job if an equal one is already waiting.
     */
    public class JobFactory extends TimerTask
    {
        private final SchedulerTask task;

        public JobFactory( final SchedulerTask theTask )
        {
            task = theTask;
        }

        public void run()
        {
            if ( started )
            {
                queue.add( new Job( this, task, task.getPriority() ) );
            }
        }

        public SchedulerTask getTask()
        {
            return task;
        }
    }

    public JobQueue getQueue()
    {
        return queue;
    }

    /**
     * Returns the internal map itself, not a copy.
     */
    public Map<SchedulerTask,JobFactory> getTasks()
    {
    	return tasks;
    }
    
    public boolean isStarted()
    {
        return started;
    }
}
