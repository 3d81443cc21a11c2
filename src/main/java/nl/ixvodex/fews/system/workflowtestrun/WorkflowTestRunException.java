/*
 * Checked exception for invalid test-run configuration and failed activities, optionally carrying
 * a cause.
 */
package nl.ixvodex.fews.system.workflowtestrun;

public class WorkflowTestRunException extends Exception
{
	public WorkflowTestRunException(final String message)
	{
		super(message);
	}

	public WorkflowTestRunException(final String message, final Throwable cause)
	{
		super(message, cause);
	}
}
