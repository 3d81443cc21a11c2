/*
 * Holds the selection a task runs request is read into: each setter stores its value unchanged and
 * the matching getter returns it, with no checks, so fields may be set in any order and one never
 * set stays null or false.
 */
package nl.ixvodex.webservice.common;

import java.util.Date;
import java.util.List;

/**
 * The selection of a task runs request of the web services: dispatch and forecast time ranges
 * (null: open), workflow, what-if scenario, master controller, task run status ids, only forecasts,
 * only current forecasts, and the PI version of the answer.
 */
public class TaskRunQueryParameters {

	/**
	 * The four times bound two ranges, dispatch and forecast; nothing here checks that a start
	 * lies before its end, and a null bound stays as given.
	 */
	private Date startDispatchTime = null;
	private Date endDispatchTime = null;
	private Date startForecastTime = null;
	private Date endForecastTime = null;
	private String whatIfId = null;
	private String workflowId = null;
	private String version = null;
	/**
	 * Both flags start false, so a request that never sets them keeps false here.
	 */
	private boolean onlyForecasts = false;
	private boolean onlyCurrent = false;
	/**
	 * Stored by reference: the list passed to setTaskRunStatusIds is the one the getter returns,
	 * so later changes to that list show here.
	 */
	private List<String> taskRunStatusIds = null;
	private String mcId = null;

	public void setStartDispatchTime(Date startDispatchTime) {
		this.startDispatchTime = startDispatchTime;
	}

	public void setEndDispatchTime(Date endDispatchTime) {
		this.endDispatchTime = endDispatchTime;
	}

	public void setStartForecastTime(Date startForecastTime) {
		this.startForecastTime = startForecastTime;
	}

	public void setEndForecastTime(Date endForecastTime) {
		this.endForecastTime = endForecastTime;
	}

	public void setWhatIfId(String whatIfId) {
		this.whatIfId = whatIfId;
	}

	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setOnlyForecasts(boolean onlyForecasts) {
		this.onlyForecasts = onlyForecasts;
	}

	public void setOnlyCurrent(boolean onlyCurrent) {
		this.onlyCurrent = onlyCurrent;
	}

	/**
	 * A null or empty list is stored as is; this class gives neither one a meaning of its own.
	 */
	public void setTaskRunStatusIds(List<String> taskRunStatusIds) {
		this.taskRunStatusIds = taskRunStatusIds;
	}

	public void setMcId(String mcId) {
		this.mcId = mcId;
	}

	public Date getStartDispatchTime() {
		return startDispatchTime;
	}

	public Date getEndDispatchTime() {
		return endDispatchTime;
	}

	public Date getStartForecastTime() {
		return startForecastTime;
	}

	public Date getEndForecastTime() {
		return endForecastTime;
	}

	public String getWhatIfId() {
		return whatIfId;
	}

	public String getWorkflowId() {
		return workflowId;
	}

	public boolean isOnlyForecasts() {
		return onlyForecasts;
	}

	public boolean isOnlyCurrent() {
		return onlyCurrent;
	}

	public List<String> getTaskRunStatusIds() {
		return taskRunStatusIds;
	}

	public String getMcId() {
		return mcId;
	}
}
