/*
 * Forwards a task run's new completion status and times unchanged to
 * TaskRunDescriptor.updateCompletionInfo. The private constructor means the class is only used
 * through its static method.
 */
package nl.ixvodex.fews.system.data.runs;

public class RunsPackageAccessor
{
	private RunsPackageAccessor()
	{
	}

	public static void updateTaskRunCompletionInfo(final TaskRunDescriptor taskRunDescriptor, final TaskRunStatus status,
												   final long completionInfoCreationTime, final long completionInfoModificationTime, final long completionTime)
	{
		taskRunDescriptor.updateCompletionInfo(status, completionInfoCreationTime, completionInfoModificationTime, completionTime);
	}
}
