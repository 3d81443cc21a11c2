/*
 * Immutable row of the forecast archive table, holding either a plain message (isMessage true) or
 * a resolved archived run. For a run, the constructor turns ids into display text once: the
 * workflow id becomes the workflow name and the area id becomes the area name, falling back to the
 * raw ids when no match is found. The source ids are joined into one string, so the table and the
 * filter read ready-made text.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.ixvodex.archive.config.ArchiveConfig;
import nl.ixvodex.archive.config.Area;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;

public class ForecastArchiveTaskRun{
	public static final Clasz<ForecastArchiveTaskRun> clasz = Clasz.get(ForecastArchiveTaskRun.class);
	private final String taskRunId;
	private final String areaName;
	private final String sourceIds;
	private final String workflowName;
	private final long timeZero;
	private final long dispatchTime;
	private final List<String> relativeUrl ;
	private final String userId;
	private final String message;
	private final boolean isMessage;
	
	/**
	 * Message rows have null ids and names and Long.MIN_VALUE times, so callers must check
	 * isMessage before using those values.
	 */
	ForecastArchiveTaskRun(String message){
		this.taskRunId=null;
		this.areaName=null;
		this.sourceIds=null;
		this.workflowName=null;
		this.timeZero=Long.MIN_VALUE;
		this.dispatchTime = Long.MIN_VALUE;
		this.relativeUrl = new ArrayList<String>();
		this.userId=null;
		this.message=message;
		isMessage=true;
	}

	/**
	 * workflowId and fewsEnvironment must be non-null, and sourceIds must be non-null or the join
	 * throws NullPointerException.
	 */
	ForecastArchiveTaskRun(
			String userId, String taskRunId,
			String areaId,List<String> sourceIds,
			String workflowId,
			long timeZero,long dispatchTime,
			List<String> relativeUrl,
			ArchiveConfig archiveConfig,
			FewsEnvironment fewsEnvironment) {
		Arguments.require.notNull(fewsEnvironment).notNull(workflowId);
		final WorkflowDescriptor workflowDescriptor = fewsEnvironment.getRegionConfig().getWorkflowDescriptors().get(workflowId);
		workflowName=workflowDescriptor!=null?workflowDescriptor.getName():workflowId;
		
		areaName=getAreaName(archiveConfig,areaId);
		
		// Joins with a comma and a space: ["a","b"] becomes "a, b", and an empty list becomes "".
		// The size argument is only the builder's initial capacity.
		StringBuilder sb=new StringBuilder(sourceIds.size());
		for(int i=0;i<sourceIds.size();i++){
			if(i>0){
				sb.append(", ");
			}
			sb.append(sourceIds.get(i));
		}
		this.sourceIds=sb.toString();
		
		message = null;
		isMessage =false;
		
		this.taskRunId=taskRunId;
		this.timeZero = timeZero;
		this.dispatchTime = dispatchTime;
		// unmodifiableList is a read-only view, so later changes to the caller's list still show
		// through it.
		this.relativeUrl=Collections.unmodifiableList(relativeUrl);
		this.userId=userId;
	}
	
	/**
	 * Falls back to the raw areaId when there is no archive config or no area with that id.
	 */
	private static String getAreaName(ArchiveConfig archiveConfig, String areaId) {
		if(archiveConfig==null){
			return areaId;
		}
		final Area area = archiveConfig.getAreas().getArea(areaId);
		return area!=null?area.getAreaName():areaId;
	}

	/**
	 * @return unmodifiable list of relative URLs
	 */
	public List<String> getRelativeUrls() {
		return Collections.unmodifiableList(relativeUrl);
	}
	
	String getAreaName(){
		return areaName;
	}

	String getSourceIds(){
		return sourceIds;
	}

	public String getTaskRunId(){
		return taskRunId;
	}

	public String getWorkflowName() {
		return workflowName;
	}

	public long getTimeZero() {
		return timeZero;
	}
	public long getDispatchTime() {
		return dispatchTime;
	}

	/**
	 * @return String
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @return String
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return boolean
	 */
	public boolean isMessage() {
		return isMessage;
	}

}
