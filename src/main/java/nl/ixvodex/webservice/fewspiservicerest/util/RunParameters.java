/*
 * Holds the values of a task run request in nullable fields. Callers fill them with the setters,
 * read them back with the getters, and render them with toString(FastDateFormat), which joins the
 * non-null fields into space-separated name=value pairs in a fixed field order.
 */
package nl.ixvodex.webservice.fewspiservicerest.util;

import java.util.Date;

import nl.ixvodex.util.FastDateFormat;

/**
 * The parameters of a task run request of the PI REST service (runtask, process data): the
 * workflow, its times, cold state, what-if scenario, module parameters, user, description and run
 * option. Unset values stay null; toString prints only what is set.
 */
public class RunParameters {

	private String workflowId = null;
	private Date startTime = null;
	private Date timeZero = null;
	private Date endTime = null;
	private String coldStateId = null;
	private String whatIfId = null;
	private String piModuleParametersXml = null;
	private String userId = null;
	private String description = null;
	private String runOption = null;

	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public void setTimeZero(Date timeZero) {
		this.timeZero = timeZero;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public void setColdStateId(String coldStateId) {
		this.coldStateId = coldStateId;
	}

	public void setWhatIfId(String whatIfId) {
		this.whatIfId = whatIfId;
	}

	public void setPiModuleParametersXml(String piModuleParametersXml) {
		this.piModuleParametersXml = piModuleParametersXml;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setRunOption(String runOption) {
		this.runOption = runOption;
	}

	public String getWorkflowId() {
		return workflowId;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getTimeZero() {
		return timeZero;
	}

	public Date getEndTime() {
		return endTime;
	}

	public String getColdStateId() {
		return coldStateId;
	}

	public String getWhatIfId() {
		return whatIfId;
	}

	public String getPiModuleParametersXml() {
		return piModuleParametersXml;
	}

	public String getUserId() {
		return userId;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The parameters that are set, e.g. "workflowId=ImportObserved timeZero=2026-01-10T06:00:00Z",
	 * times in the service's date format; the module parameters only as their length.
	 */
	public String toString(FastDateFormat dateFormat) {
		StringBuilder builder = new StringBuilder();
		if (workflowId != null) append(builder, "workflowId", workflowId);
		// Each date is handed to dateFormat as epoch milliseconds, so the pattern and time zone of
		// the printed time come wholly from dateFormat.
		if (startTime != null) append(builder, "startTime", dateFormat.format(startTime.getTime()));
		if (timeZero != null) append(builder, "timeZero", dateFormat.format(timeZero.getTime()));
		if (endTime != null) append(builder, "endTime", dateFormat.format(endTime.getTime()));
		if (coldStateId != null) append(builder, "coldStateId", coldStateId);
		if (whatIfId != null) append(builder, "whatIfId", whatIfId);
		// A 5000-character module parameter document prints as "piModuleParametersXml=5000
		// characters", which keeps the XML body itself out of the output.
		if (piModuleParametersXml != null) append(builder, "piModuleParametersXml", piModuleParametersXml.length() + " characters");
		if (userId != null) append(builder, "userId", userId);
		if (description != null) append(builder, "description", description);
		if (runOption != null) append(builder, "runOption", runOption);
		return builder.toString();
	}

	private static void append(StringBuilder builder, String name, Object value) {
		// A space goes before every pair except the first, so the result has no leading or
		// trailing space. With only userId u1 set, the result is "userId=u1". With nothing set, it
		// is the empty string.
		if (builder.length() > 0) builder.append(' ');
		builder.append(name).append('=').append(value);
	}
}
