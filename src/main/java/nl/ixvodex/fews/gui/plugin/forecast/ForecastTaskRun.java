/*
 * Wraps one task run descriptor for display in the forecast list, combining its status with names,
 * description, user id, permissions and visibility that the constructor reads from the task
 * properties and workflow descriptor. The getters turn the descriptor's status and state selection
 * into small integer codes (approved status, success status, used state type), and each code maps
 * to an icon through its matching icon method. Tooltips are built from localized strings returned
 * by ForecastDialog.getLanguage(). Selection, current, open and downloaded are plain UI flags set
 * by callers; only the current flag changes derived results, in the approval code, tooltip and
 * icon. Expiry time is read from and written to the wrapped descriptor, and equality and hash code
 * depend only on that descriptor.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.text.DateFormat;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ColdModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.WarmModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.states.UnexpectedUsedColdState;
import nl.ixvodex.util.IconProvider;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.UnmodifiableList;

public class ForecastTaskRun implements IconProvider {
	public static final nl.ixvodex.util.Clasz<ForecastTaskRun> clasz = nl.ixvodex.util.Clasz.get(ForecastTaskRun.class);
	/**
	 * Codes returned by getApprovedStatus; the current flag takes precedence over the descriptor's
	 * approval.
	 */
	public static final int APPROVED_STATUS_CURRENT = 0;
	public static final int APPROVED_STATUS_APPROVED = 1;
	public static final int APPROVED_STATUS_NOT_APPROVED = 2;
	
	/**
	 * Codes returned by getSuccessStatus, which checks failure before partial success and falls
	 * back to fully successful.
	 */
	public static final int SUCCESS_STATUS_FULLY_SUCCESSFUL = 0;
	public static final int SUCCESS_STATUS_PARTLY_SUCCESSFUL = 1;
	public static final int SUCCESS_STATUS_FAILED = 2;
	
	/**
	 * Codes returned by getUsedStateType, which returns -1 instead when the run did not succeed,
	 * is not a forecast, or the forecast check fails.
	 */
	public static final int USED_STATE_TYPE_WARM_STATE = 0;
	public static final int USED_STATE_TYPE_MISSING_WARM_STATE = 1;
	public static final int USED_STATE_TYPE_MISSING_DEFAULT_WARM_STATE = 2;
	public static final int USED_STATE_TYPE_COLD_STATE = 3;
	public static final int USED_STATE_TYPE_DEFAULT_STATE = 4;

	/**
	 * 10*24*60*60 is 864,000 as an int, and multiplying by 1000L gives 864,000,000 as a long;
	 * isAlmostExpired compares against it.
	 */
	private static final long ALMOST_EXPIRED_TIME_WINDOW = 10*24*60*60*1000L; //10 days in milliseconds

	private boolean selected = false;
	/**
	 * Set by callers through setCurrent; a current run reports APPROVED_STATUS_CURRENT, gets the
	 * current tooltip text, and is passed to the icon lookup.
	 */
	private boolean current = false;
	private boolean open = false;

	private String workflowName = "";
	/**
	 * Display overrides: a null name or a Long.MIN_VALUE time means the getters fall back to the
	 * stored value or to the descriptor.
	 */
	private String displayWorkflowName = null;
	private String displayWhatifScenName = null;
	private long displayT0 = Long.MIN_VALUE;
	private long displayDispatchTime = Long.MIN_VALUE;
	
	/**
	 * Both flags are fixed in the constructor from the task properties and workflow descriptor.
	 */
	private boolean isArchiveTask;
	private boolean isVisibleTask;

	/**
	 * Stays empty when the task properties carry no what-if scenario.
	 */
	private String whatifScenName = "";
	/**
	 * Stays empty when the task properties carry no user id.
	 */
	private String fdoName = "";

	/**
	 * Returned by toString; starts empty.
	 */
	private String name = "";
	private String description = "";

	/**
	 * Non-null once the constructor returns, because a null argument is rejected.
	 */
	private TaskRunDescriptor taskRunDescriptor = null;
	private boolean downloaded;
	
	/**
	 * Copied from the workflow descriptor at construction, so later changes to that descriptor are
	 * not seen here.
	 */
	private String runPermission = null;
	private String viewPermission = null;
	private String deletePermission = null;
	private String approvePermission = null;
	private boolean deleteByCreatorAllowed = false;
	
	/**
	 * Starts as an empty list, so getCurrentModuleRunCount returns 0 until setCurrentModuleRuns is
	 * called.
	 */
	private UnmodifiableList<ModuleRunDescriptor> currentModuleRuns = ModuleRunDescriptor.clasz.emptyList();

	public ForecastTaskRun(TaskRunDescriptor taskRunDescriptor, TaskProperties taskProperties,
		WorkflowDescriptor workflowDescriptor, DateFormat dateFormat, FewsEnvironment environment) {

		// The first four arguments are required; environment may be null.
		if ( taskRunDescriptor == null ) {
			throw new IllegalArgumentException( "Argument 'taskRunDescriptor' is null." );
		}

		if ( taskProperties == null ) {
			throw new IllegalArgumentException( "taskProperties == null" );
		}

		if ( workflowDescriptor == null ) {
			throw new IllegalArgumentException( "Argument 'workflowDescriptor' is null." );
		}

		if ( dateFormat == null ) {
			throw new IllegalArgumentException( "Argument 'dateFormat' is null." );
		}

		this.taskRunDescriptor = taskRunDescriptor;
		// With an environment the name is built from the workflow's id, name and description;
		// without one the plain workflow name is used.
		workflowName = (environment == null) ? workflowDescriptor.getName() : 
			environment.getIdNameDescription(workflowDescriptor.getId(), workflowDescriptor.getName(), workflowDescriptor.getDescription());
		WhatIfScenarioDescriptor scenDescriptor = taskProperties.getWhatIfScenarioDescriptor();
		if (scenDescriptor != null) {
			// The scenario id is the fallback; a non-empty scenario name replaces it.
			whatifScenName = scenDescriptor.getId();
			String name = scenDescriptor.getName();
			if (!name.equals(""))
				whatifScenName = name;
		}
		// task descriptor description
		description = taskRunDescriptor.getTaskDescriptor().getDescription();	
		// task properties description
		if (description.length() < 1 && taskProperties.getDescription()!= null) {
			description = taskProperties.getDescription();
		}	
		
		isArchiveTask = taskProperties.getArchiveTaskType() != null;
		
        if (taskProperties.getUserId() != null) {
            fdoName = taskProperties.getUserId();            
        }
        isVisibleTask = workflowDescriptor.isVisible();
        
        runPermission = workflowDescriptor.getRunPermission();
        viewPermission = workflowDescriptor.getViewPermission();
        deletePermission = workflowDescriptor.getDeletePermission();
        approvePermission = workflowDescriptor.getApprovePermission();
        deleteByCreatorAllowed = workflowDescriptor.isDeleteByCreatorAllowed();
	}
	
	public boolean isVisibleTask() {
	    return isVisibleTask;
	}
	
	public long getTime0() {
		// Uses the display override when one is set, otherwise the descriptor's T0.
		return (displayT0 != Long.MIN_VALUE) ? displayT0 : taskRunDescriptor.getTime0();
	}

	public long getDispatchTime() {
		return (displayDispatchTime != Long.MIN_VALUE) ? displayDispatchTime : taskRunDescriptor.getDispatchTime();
	}
	
	public long getExpiryTime() {
		return taskRunDescriptor.getExpiryTime();
	}
	
	public void setExpiryTime(long expiryTime) {
		// Writes through to the wrapped descriptor, so every holder of that descriptor sees the
		// new expiry time.
		taskRunDescriptor.setExpiryTime(expiryTime);
	}

	public String getId() {
		return taskRunDescriptor.getSystemActivityDescriptor().getId();
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Tool tip information for the whole forecast row. Shows information while mouse is placed on row.
	 */
	public String getToolTip() {
		// Parts are appended in order (approval, success, failure, description) with no separator
		// added here.
		StringBuffer res = new StringBuffer();
		TaskRunStatus status = taskRunDescriptor.getStatus();
		
		// Only one approval text is shown, and a current run shows the current text even if it is
		// also approved.
		if (current)
			res.append(ForecastDialog.getLanguage().getString("ForecastTaskRun.0"));		
		else if (status.isApproved())
			res.append(ForecastDialog.getLanguage().getString("ForecastTaskRun.1"));		

		// The three status checks are independent, so each one that is true adds its text.
		if (status.isFullySuccessFul()) 
			res.append(ForecastDialog.getLanguage().getString("ForecastTaskRun.2"));		
		
		if (status.isPartlySuccessFul())
			res.append(ForecastDialog.getLanguage().getString("ForecastTaskRun.3"));

		if (status.isFailed())
			res.append(ForecastDialog.getLanguage().getString("ForecastTaskRun.failedtooltip"));

		if (description != null && description.length() > 0) 
			res.append(description);
		
		return res.toString();
	}
	
	/**
	 * Tool tip information for the state column header in this column. Shows state information while mouse is placed on the headercolumn
	 * @param dateFormat to format the dates in the state info
	 */
	public String getToolTipWithStateInfo(DateFormat dateFormat) {
		
		// Returns null for runs that are not forecasts, and also when the forecast check throws
		// DataStoreException.
		try {
			if (taskRunDescriptor.isForecast())
				;
			else
				return null;
		} catch (DataStoreException e) {
			return null;
		}
				
		StringBuffer res = new StringBuffer(getToolTip());
		// The state selection comes from the task properties and decides which branch below
		// describes the state.
		ModuleInstanceStateSelection overrulingStateSelection  = getTaskRunDescriptor().getTaskDescriptor().
			getTaskProperties().getStateSelection();					
		ArrayList<UnexpectedUsedColdState> unexpectedUsedColdStateList = getTaskRunDescriptor().getCachedUnexpectedUsedColdStateList();
		
		if (overrulingStateSelection instanceof ColdModuleInstanceStateSelection) {
			// The relative cold state time is added to T0; for example, an offset of -86,400,000
			// ms puts the start one day before T0.
			long stateStartTime = getTime0() + overrulingStateSelection.getRelativeColdStateTime();
			String groupId = overrulingStateSelection. getColdStateGroupId();
			if (groupId == null)
				groupId = "Default";
			String groupIdAndStartTimeString = 
				ForecastDialog.getLanguage().getString("ForecastTaskRun.ColdStateStart") + " " + groupId +" " +
				ForecastDialog.getLanguage().getString("ForecastTaskRun.WithStartTime") + " " + dateFormat.format(stateStartTime) +" " +
				ForecastDialog.getLanguage().getString("ForecastTaskRun.AsSelectedByUser");
			res.append(", \n"+ groupIdAndStartTimeString);
		}else if (overrulingStateSelection instanceof WarmModuleInstanceStateSelection) {
			// Names only the first module instance that used a cold state; with 3 entries the text
			// ends with the first id and "and 2 more".
			if (unexpectedUsedColdStateList.size() > 0) {
				res.append(", \n"+ ForecastDialog.getLanguage().getString("ForecastTaskRun.WarmStateSelectedColdStateUsedFor")+ " " + 
					unexpectedUsedColdStateList.get(0).getModuleInstanceId());
				if (unexpectedUsedColdStateList.size() > 1) 
					res.append(" ("+
						ForecastDialog.getLanguage().getString("ForecastTaskRun.And") + " " + (unexpectedUsedColdStateList.size()-1) + " "+
						ForecastDialog.getLanguage().getString("ForecastTaskRun.More") + ")");
			} else {
				res.append(", \n"+ ForecastDialog.getLanguage().getString("ForecastTaskRun.WarmStateSelectedWarmStateUsed"));
			}
			// The relative search period is resolved against T0 to get absolute start and end
			// dates.
			Period searchPeriod = overrulingStateSelection.getWarmStateRelativeSearchPeriod().getPeriod(getTime0());
			String searchPeriodString = ForecastDialog.getLanguage().getString("ForecastTaskRun.StateSearchPeriod") + " " +
				ForecastDialog.getLanguage().getString("ForecastTaskRun.From") + " " + dateFormat.format(searchPeriod.getStartDate()) + "  " +
				ForecastDialog.getLanguage().getString("ForecastTaskRun.To") + "  " + dateFormat.format(searchPeriod.getEndDate());			
			res.append(", \n"+ searchPeriodString);
		}
		else if (unexpectedUsedColdStateList.size() > 0) {
			res.append(", \n"+
				ForecastDialog.getLanguage().getString("ForecastTaskRun.DefaultWarmStateSelectedColdStateUsedFor") + " " +
					unexpectedUsedColdStateList.get(0).getModuleInstanceId());
			if (unexpectedUsedColdStateList.size() > 1)
				res.append(" ("+
					ForecastDialog.getLanguage().getString("ForecastTaskRun.And") + " " + (unexpectedUsedColdStateList.size()-1) + " "+
					ForecastDialog.getLanguage().getString("ForecastTaskRun.More") + ")");

			Period searchPeriod = unexpectedUsedColdStateList.get(0).getStateSearchRelativePeriod().getPeriod(getTime0());
			String searchPeriodString = ForecastDialog.getLanguage().getString("ForecastTaskRun.StateSearchPeriod")  + " " +
				ForecastDialog.getLanguage().getString("ForecastTaskRun.From") + " " + dateFormat.format(searchPeriod.getStartDate()) + "  " +
				ForecastDialog.getLanguage().getString("ForecastTaskRun.To") + "  " + dateFormat.format(searchPeriod.getEndDate());			
			res.append(", \n"+ searchPeriodString);		
		}
		else {
			// Reached when no state was overruled and no unexpected cold state is listed.
			res.append(", \n"+ ForecastDialog.getLanguage().getString("ForecastTaskRun.DefaultStateSelectedDefaultStateUsed"));
		}
		return res.toString(); 
	}

	public Icon getIcon() {
		return FewsIcons.getForecastIcon(taskRunDescriptor,isCurrent());
	}

	/**
	 * The current flag is checked before the descriptor's approval.
	 */
	public int getApprovedStatus() {
		TaskRunStatus status = taskRunDescriptor.getStatus();
		if (isCurrent()) {
			return APPROVED_STATUS_CURRENT;
		} else {
			if (status.isApproved()) {
				return APPROVED_STATUS_APPROVED;
			} else {
				return APPROVED_STATUS_NOT_APPROVED;
			}
		}
	}

	public Icon getApprovedStatusIcon() {
		switch ( getApprovedStatus() ) {
			case APPROVED_STATUS_CURRENT:
				return FewsIcons.getIcon( 57 );
			case APPROVED_STATUS_APPROVED:
				return FewsIcons.getIcon( 56 );
			case APPROVED_STATUS_NOT_APPROVED:
				return FewsIcons.getIcon( 55 );
			// getApprovedStatus returns only the three codes above, so the default branch is
			// reached only if those codes change.
			default:
				return FewsIcons.getIcon( 55 );
		}
	}

	public int getSuccessStatus() {
		TaskRunStatus status = taskRunDescriptor.getStatus();
		// Failure is checked first, so a status reporting both failed and partly successful yields
		// SUCCESS_STATUS_FAILED.
		if (status.isFailed())
			return SUCCESS_STATUS_FAILED;
		else if (status.isPartlySuccessFul())
			return SUCCESS_STATUS_PARTLY_SUCCESSFUL;
		else
			return SUCCESS_STATUS_FULLY_SUCCESSFUL;
	}

	public Icon getSuccessStatusIcon() {
		switch ( getSuccessStatus() ) {
			case SUCCESS_STATUS_FULLY_SUCCESSFUL:
				return FewsIcons.getIcon( 55 );
			case SUCCESS_STATUS_PARTLY_SUCCESSFUL:
				return FewsIcons.getIcon( 59 );
			case SUCCESS_STATUS_FAILED:
				return FewsIcons.getIcon( 58 );
			default:
				return FewsIcons.getIcon( 55 );
		}
	}

	public int getUsedStateType() {
		// -1 matches no case in getUsedStateTypeIcon and falls through to the default icon.
		if (!taskRunDescriptor.getStatus().isFullyOrPartlySuccessful())
			return -1;
		try {
			if (taskRunDescriptor.isForecast())
				;
			else
				return -1;
		} catch ( DataStoreException e ) {
			return -1;		
		}				
		ModuleInstanceStateSelection overruleingStateSelection  = 
			getTaskRunDescriptor().getTaskDescriptor().getTaskProperties().getStateSelection();		
		ArrayList<UnexpectedUsedColdState> unexpectedUsedColdStateList = getTaskRunDescriptor().getCachedUnexpectedUsedColdStateList();
		
		// The same branch order as getToolTipWithStateInfo: cold selection, warm selection, then
		// the unexpected cold states list.
		if (overruleingStateSelection instanceof ColdModuleInstanceStateSelection) {
			return USED_STATE_TYPE_COLD_STATE;
		} else if (overruleingStateSelection instanceof WarmModuleInstanceStateSelection){
			if (unexpectedUsedColdStateList.size() > 0) {
				return USED_STATE_TYPE_MISSING_WARM_STATE;
			} else {
				return USED_STATE_TYPE_WARM_STATE;
			}
		} else if (unexpectedUsedColdStateList.size() > 0) {
			return USED_STATE_TYPE_MISSING_DEFAULT_WARM_STATE;			
		} else {
			return USED_STATE_TYPE_DEFAULT_STATE;			
		}
	}

	public Icon getUsedStateTypeIcon() {
		switch ( getUsedStateType() ) {
			case USED_STATE_TYPE_WARM_STATE:
				// Each call creates a new ImageIcon from resources next to ForecastDialog.
				return new ImageIcon(ForecastDialog.class.getResource("icons/warm_state.png"));
			case USED_STATE_TYPE_MISSING_WARM_STATE:
			// Both missing warm state codes share one icon.
			case USED_STATE_TYPE_MISSING_DEFAULT_WARM_STATE:
				return new ImageIcon(ForecastDialog.class.getResource("icons/missing_warm_state.png"));
			case USED_STATE_TYPE_COLD_STATE:
				return new ImageIcon(ForecastDialog.class.getResource("icons/cold_state.png"));
			case USED_STATE_TYPE_DEFAULT_STATE:
				return new ImageIcon(ForecastDialog.class.getResource("icons/invisible16x16.gif"));
			default:
				return new ImageIcon(ForecastDialog.class.getResource("icons/invisible16x16.gif"));
		}		
	}

	public String getWorkflowName() {
		// Returns the display override when set; getActualWorkflowName always returns the name
		// built in the constructor.
		return (displayWorkflowName != null) ? displayWorkflowName : workflowName;
	}

	public String getActualWorkflowName() {
		return workflowName;
	}
	
	public String getWhatifScenName() {
		return (displayWhatifScenName != null) ? displayWhatifScenName : whatifScenName;
	}

	public String getFdoName() {
		return fdoName;
	}

	public String toString() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected( boolean selected ) {
		this.selected = selected;
	}
	
	public TaskRunDescriptor getTaskRunDescriptor() {
		return taskRunDescriptor;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded( boolean downloaded ) {
		this.downloaded = downloaded;
	}
	
	public boolean isLocallyRunned() {
		// Any system activity type other than FS counts as locally run.
		return taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.FS;
	}
	
	public boolean isCurrent() {
		return current;
	}
	
	public void setCurrent(boolean current) {
		this.current = current;
	}
	
	public boolean isOpen() {
		return open;
	}
	
	public void setOpen(boolean open) {
		this.open = open;
	}

	/**
	 * Selection, current, open and downloaded flags are ignored, so two wrappers around equal
	 * descriptors are equal; hashCode uses the same descriptor, keeping the two consistent.
	 */
	public boolean equals( Object o ) {
		if ( this == o ) {
			return true;
		}

		if ( !(o instanceof ForecastTaskRun) ) {
			return false;
		}

		final ForecastTaskRun forecastTaskRun = ( ForecastTaskRun ) o;

		if ( !taskRunDescriptor.equals( forecastTaskRun.taskRunDescriptor ) ) {
			return false;
		}

		return true;
	}

	public int hashCode() {
		return taskRunDescriptor.hashCode( );
	}

	public boolean hasExpired() {
		// Uses the descriptor's earliest expiry time, while getExpiryTime and isAlmostExpired use
		// its expiry time.
		return (taskRunDescriptor.getEarliestExpiryTime() < System.currentTimeMillis() );
	}

	public boolean isArchiveTask() {
		return isArchiveTask;
	}

	public String getApprovePermission() {
		return approvePermission;
	}
	
	public String getDeletePermission() {
		return deletePermission;
	}

	public String getRunPermission() {
		return runPermission;
	}

	public String getViewPermission() {
		return viewPermission;
	}
	
	public boolean isDeleteByCreatorAllowed() {
		return deleteByCreatorAllowed;
	}

	public boolean isAlmostExpired() {
		// For example, an expiry five days away gives 432,000,000 ms, which is within the window;
		// an expiry already passed gives a negative value and also returns true.
		long timeUntilExpiryTime = getExpiryTime() - System.currentTimeMillis();
		if (timeUntilExpiryTime <= ALMOST_EXPIRED_TIME_WINDOW) {
			return true;
		}
		return false;
	}
	

	public int getCurrentModuleRunCount()
	{
		return currentModuleRuns.size();
	}

	/**
	 * Replaces the whole list that getCurrentModuleRunCount and getCurrentModuleRuns read.
	 */
	public void setCurrentModuleRuns(UnmodifiableList<ModuleRunDescriptor> currentModuleRuns)
	{
		this.currentModuleRuns = currentModuleRuns;
	}

	public UnmodifiableList<ModuleRunDescriptor> getCurrentModuleRuns()
	{
		return currentModuleRuns;
	}
}
