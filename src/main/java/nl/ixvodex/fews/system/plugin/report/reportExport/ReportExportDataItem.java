/*
 * Carries one report row read from the Reports table: its ids, its creation, expiry and
 * local-available times as millisecond values, and the stored report bytes. There are no setters,
 * and the fields are assigned only in the constructor.
 */
package nl.ixvodex.fews.system.plugin.report.reportExport;

public class ReportExportDataItem
{
	private String reportId;
	private String taskRunId;
	private String moduleInstanceId;
	private String subjectTaskRunId;
	private long creationTime;
	private long expiryTime;
	private long localAvailableTime;
	private byte[] bytes;

	public ReportExportDataItem(String reportId, String taskRunId, String moduleInstanceId, String subjectTaskRunId, long creationTime, long expiryTime, long localAvailableTime, byte[] bytes)
	{
		this.reportId = reportId;
		this.taskRunId  = taskRunId;
		this.moduleInstanceId = moduleInstanceId;
		this.subjectTaskRunId = subjectTaskRunId;
		this.creationTime=creationTime;
		this.expiryTime=expiryTime;
		this.localAvailableTime = localAvailableTime;
		this.bytes=bytes;
        // The placeholder none is rejected; ReportExtract replaces it with the row's own task run
        // id before building an item.
        if (subjectTaskRunId.equals("none"))
        {
            throw new IllegalArgumentException("subjectTaskRunId.equals(\"none\")");
        }
	}

	public byte[] getBytes()
	{
		return bytes;
	}

	public long getExpiryTime()
	{
		return expiryTime;
	}

	public String getTaskRunId() {
		return this.taskRunId;
	}

	public String getReportId()
	{
		return this.reportId;
	}
    public String getModuleInstanceId() {
		return this.moduleInstanceId;
	}
    public String getSubjectTaskRunId() {
		return this.subjectTaskRunId;
	}

	public long getCreationTime()
	{
		return this.creationTime;
	}

	public long getLocalAvailableTime()
	{
		return this.localAvailableTime;
	}

	@Override
	public String toString()
	{
		// Shows creationTime as the raw millisecond number, not as a date.
		return reportId +"  ModuleInstance " +moduleInstanceId + " created at " + creationTime;
	}



}
