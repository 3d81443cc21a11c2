package nl.ixvodex.fews.system.workflowtestrun;

/**
 * One step of a workflow test run (copy, purge, compare, run a workflow ...); the run performs
 * the steps in order.
 */
public interface Activity
{
	void run() throws WorkflowTestRunException;
}
