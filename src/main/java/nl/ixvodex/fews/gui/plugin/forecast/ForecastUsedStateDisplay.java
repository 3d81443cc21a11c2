/*
 * Maps a task run's outcome and state choice to one of six used-state codes, then to an icon and
 * tooltip for the forecast status display. getStatus recomputes the code from the fields on each
 * call. The icon and tooltip are fixed once in the constructor. Unsuccessful and non-forecast runs
 * get -1, which selects the invisible icon and a null tooltip.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import javax.swing.Icon;

import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.fews.system.data.states.UnexpectedColdState;
import nl.ixvodex.util.IconUtils;

public class ForecastUsedStateDisplay implements ForecastStatusDisplay
{
	/**
	 * Code values do not encode priority; getStatus decides precedence. Each of the values 0 to 5
	 * picks its own icon and tooltip pair in determineIconAndTooltip.
	 */
	public static final int USED_STATE_TYPE_WARM_STATE = 0;
	public static final int USED_STATE_TYPE_BACKUP_WARM_STATE = 5;
	public static final int USED_STATE_TYPE_DEFAULT_STATE = 4;
	public static final int USED_STATE_TYPE_COLD_STATE = 3;
	public static final int USED_STATE_TYPE_MISSING_DEFAULT_WARM_STATE = 2;
	public static final int USED_STATE_TYPE_MISSING_WARM_STATE = 1;

	private Icon statusIcon = null;
	private String iconTooltip = "";

	private TaskRunStatus taskRunStatus;
	private boolean forecast;
	private StateSelection overrulingStateSelection;
	private UnexpectedColdState unexpectedColdState;
	private boolean backupWarmStateUsed;

	public ForecastUsedStateDisplay(TaskRunStatus taskRunStatus, boolean forecast, StateSelection overrulingStateSelection,
		UnexpectedColdState unexpectedColdState, boolean backupWarmStateUsed)
	{
		this.taskRunStatus = taskRunStatus;
		this.forecast = forecast;
		this.overrulingStateSelection = overrulingStateSelection;
		this.unexpectedColdState = unexpectedColdState;
		this.backupWarmStateUsed = backupWarmStateUsed;

		determineIconAndTooltip();
	}

	@Override
	public int getStatus()
	{
		int status;
		// Checks run in a fixed precedence: failure or non-forecast first, then the backup warm
		// state, then the overruling selection type. For example, a successful forecast with a
		// WarmStateSelection and an unexpected cold state gives 1. One with neither selection type
		// and no unexpected cold state gives 4.
		if (!this.taskRunStatus.isFullyOrPartlySuccessful())
			status = -1;
		else if (!this.forecast)
			status = -1;
		else if (backupWarmStateUsed)
			status = USED_STATE_TYPE_BACKUP_WARM_STATE;
		else if (this.overrulingStateSelection instanceof ColdStateSelection)
			status = USED_STATE_TYPE_COLD_STATE;
		else if (this.overrulingStateSelection instanceof WarmStateSelection)
		{
			if (this.unexpectedColdState != UnexpectedColdState.NONE)
				status = USED_STATE_TYPE_MISSING_WARM_STATE;
			else
				status = USED_STATE_TYPE_WARM_STATE;
		}
		else
		{
			if (this.unexpectedColdState != UnexpectedColdState.NONE)
				status = USED_STATE_TYPE_MISSING_DEFAULT_WARM_STATE;
			else
				status = USED_STATE_TYPE_DEFAULT_STATE;
		}
		return status;
	}

	private void determineIconAndTooltip()
	{
		// Called from the constructor after all fields are set, since getStatus reads them.
		switch (this.getStatus())
		{
			case USED_STATE_TYPE_WARM_STATE:
				statusIcon = IconUtils.getIcon(ForecastDialog.class, "icons", "warm_state.png"); //$NON-NLS-1$ //$NON-NLS-2$
				iconTooltip = Messages.get("ForecastTaskRun.UsedState.0"); //$NON-NLS-1$
				break;

			case USED_STATE_TYPE_MISSING_WARM_STATE:
				statusIcon = IconUtils.getIcon(ForecastDialog.class, "icons", "missing_warm_state.png"); //$NON-NLS-1$ //$NON-NLS-2$
				iconTooltip = Messages.get("ForecastTaskRun.UsedState.1"); //$NON-NLS-1$
				break;

			case USED_STATE_TYPE_MISSING_DEFAULT_WARM_STATE:
				statusIcon = IconUtils.getIcon(ForecastDialog.class, "icons", "missing_warm_state.png"); //$NON-NLS-1$ //$NON-NLS-2$
				iconTooltip = Messages.get("ForecastTaskRun.UsedState.2"); //$NON-NLS-1$
				break;

			case USED_STATE_TYPE_COLD_STATE:
				statusIcon = IconUtils.getIcon(ForecastDialog.class, "icons", "cold_state.png"); //$NON-NLS-1$ //$NON-NLS-2$
				iconTooltip = Messages.get("ForecastTaskRun.UsedState.3"); //$NON-NLS-1$
				break;

			case USED_STATE_TYPE_DEFAULT_STATE:
				statusIcon = IconUtils.getIcon(ForecastDialog.class, "icons", "invisible16x16.gif"); //$NON-NLS-1$ //$NON-NLS-2$
				iconTooltip = Messages.get("ForecastTaskRun.UsedState.4"); //$NON-NLS-1$
				break;

			case USED_STATE_TYPE_BACKUP_WARM_STATE:
				statusIcon = IconUtils.getIcon(ForecastDialog.class, "icons", "backup_warm_state.png"); //$NON-NLS-1$ //$NON-NLS-2$
				iconTooltip = Messages.get("ForecastTaskRun.UsedState.5"); //$NON-NLS-1$
				break;

			// Covers -1 from getStatus: the same invisible icon as the default state, but a null
			// tooltip instead of a message.
			default:
				statusIcon = IconUtils.getIcon(ForecastDialog.class, "icons", "invisible16x16.gif"); //$NON-NLS-1$ //$NON-NLS-2$
				iconTooltip = null;
				break;
		}
	}

	@Override
	public Icon getStatusIcon()
	{
		return this.statusIcon;
	}

	@Override
	public String getStatusTooltip()
	{
		return this.iconTooltip;
	}
}
