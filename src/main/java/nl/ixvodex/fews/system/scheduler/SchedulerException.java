package nl.ixvodex.fews.system.scheduler;

/**
 * Checked exception of the scheduler: a task that can not be scheduled.
 */
public class SchedulerException extends Exception
{
	public SchedulerException(final String message)
	{
		super(message);
	}

	public SchedulerException(final String message, final Throwable cause)
	{
		super(message, cause);
	}
}
