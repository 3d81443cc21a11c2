package nl.ixvodex.fews.system.scheduler;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ThreadUtils;

import org.apache.log4j.Logger;

/**
 * Sequential job runner of Master Controller.
 */
public class SequentialJobRunner implements Runnable, Runner
{
	private static final Logger log = Logger.getLogger( SequentialJobRunner.class );

	public static final long DEFAULT_PERIOD = 5000L;

	private final String name;
	private final long period;
	private final JobQueue queue;

	private Thread runnerThread;

	private volatile RunnerStatus status;
	private volatile boolean canceled;

	public SequentialJobRunner( final String name, final JobQueue theQueue, final long thePeriod )
	{
		if ( theQueue == null )
		{
			throw new IllegalArgumentException( "Invalid job queue" );
		}
		this.name = name;
		queue = theQueue;
		status = RunnerStatus.STATUS_CREATED;
		canceled = false;
		// Periods under one second fall back to DEFAULT_PERIOD; for example, 500 gives a 5000 ms
		// poll on an empty queue.
		period = thePeriod < 1000L? DEFAULT_PERIOD : thePeriod;
	}

	public String toString()
	{
		return name + ' ' + status; 
	}

	public RunnerStatus getStatus()
	{
		return status;
	}

	boolean isCanceled()
	{
		return canceled;
	}

	private void setCanceled( final boolean canceled )
	{
		this.canceled = canceled;
		status = RunnerStatus.STATUS_CANCELED;
	}

	public synchronized void start()
	{
		setCanceled( false );

		// Retrieve the currently executed runner thread
		Thread thread  = this.runnerThread;

		// If the runner thread is null or died completely, create and start a new runner thread
		if ( thread == null || thread.getState() == Thread.State.TERMINATED )
		{
			// A live thread is reused, so a second start() does not create a second runner.
			thread = new Thread( this,  "_SequentialJobRunner:" + name);
			this.runnerThread = thread;
			thread.setPriority( Thread.NORM_PRIORITY-1 );
			thread.start();
		}
		status = RunnerStatus.STATUS_STARTED;
	}

	public void interrupt()
	{
		final Thread thread;
		if( ( thread = runnerThread ) == null )
		{
			return;
		}

		thread.interrupt();
	}


	public void cancel()
	{
		setCanceled( true );

		Thread thread;
		if( ( thread = runnerThread ) == null )
		{
			return;
		}

		// Cleared first so that a later start() creates a new thread instead of reusing this one.
		runnerThread = null;

		if ( log.isDebugEnabled() )
		{
			log.debug( "Stopping thread " + thread );
		}

		thread.interrupt();

		// Waits up to ten seconds for the loop to exit before falling back to Thread.stop.
		ThreadUtils.join( thread, 10000 );

		// Force termination if the thread did not react to the interrupt
		if ( thread.isAlive() )
		{
			log.error( "Failed to interrupt sequential job runner, now terminating using stop." );
			thread.stop();
		}
	}

	public void run()
	{
		while ( !isCanceled() )
		{
			Job job = null;
			// JobQueue's methods synchronize on the queue itself, so the size check and next()
			// stay atomic against add(). The job runs outside the lock.
			synchronized( queue )
			{
				if( queue.size() > 0 )
				{
					job = queue.next();
				}
			}
			if( job == null )
			{
				try
				{
					Thread.sleep( period );
				}
				catch( InterruptedException e )
				{
					break;
				}
			}
			else
			{
				try
				{
					job.run();
					// Removal follows a successful run. A failing job is removed in the handler
					// below and the loop continues with the next job.
					queue.remove( job );
				}
				catch ( final ThreadDeath e )
				{
					break;
				}
				catch ( final InterruptedException e )
				{
					break;
				}
				catch ( Interruption e )
				{
					break;
				}
				catch ( Throwable e )
				{
					// Only log exception, if the runner is still running
	                if ( !isCanceled() && getStatus() != RunnerStatus.STATUS_CANCELED )
					{
						log.error( "Job failed while running: " + job + ", " + ExceptionUtils.toString( e ), e );
					}
					queue.remove( job );
				}
			}
		}
		// Status ends as CANCELED whenever the loop exits.
		status = RunnerStatus.STATUS_CANCELED;
	}
}
