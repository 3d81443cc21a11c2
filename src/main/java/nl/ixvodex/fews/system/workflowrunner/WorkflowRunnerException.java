package nl.ixvodex.fews.system.workflowrunner;

/**
 * Thrown by WorkflowRunner when the region can not be started or the workflow can not be run; the
 * cause is kept where given.
 */
public class WorkflowRunnerException extends Exception
{
	public WorkflowRunnerException(final String message)
	{
		super(message);
	}

	public WorkflowRunnerException(final String message, final Throwable cause)
	{
		super(message, cause);
	}
}
