/*
 * Map key for Reports, pairing a task run with a report id; the module instance is not part of the
 * key. Both parts are checked for null. The hash is computed lazily and kept, and equality
 * compares report id and task run.
 */
package nl.ixvodex.fews.system.data.runs;

public class ReportKey
{
	private final TaskRunDescriptor taskRunDescriptor;
	private final String reportId;
	private transient int cachedHashCode = 0;

	public ReportKey(final TaskRunDescriptor taskRunDescriptor, final String reportId)
	{
		if (taskRunDescriptor == null) throw new IllegalArgumentException("taskRunDescriptor == null");
		if (reportId == null) throw new IllegalArgumentException("stateId == null");
		this.taskRunDescriptor = taskRunDescriptor;
		this.reportId = reportId;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o) return true;
		if (o == null) return false;
		if (hashCode() != o.hashCode()) return false;
		if (!(o instanceof ReportKey)) return false;

		final ReportKey reportKey = (ReportKey)o;

		// The report id is compared first; the task run comparison runs only when the ids match.
		if (!reportId.equals(reportKey.reportId)) return false;
		if (!taskRunDescriptor.equals(reportKey.taskRunDescriptor)) return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		// If the combined value comes out as 0, it is computed again on each call.
		if (cachedHashCode == 0)
		{
			int h = taskRunDescriptor.hashCode();
			// Example: a task run hash of 2 and a report id hash of 5 give 2*29+5 = 63.
			h = h *29 + reportId.hashCode();
			cachedHashCode = h;
		}
		return cachedHashCode;
	}

	public TaskRunDescriptor getTaskRunDescriptor()
	{
		return taskRunDescriptor;
	}

	public String getReportId()
	{
		return reportId;
	}

	@Override
	public String toString()
	{ 
		return taskRunDescriptor + ":" + reportId;
	}
}
