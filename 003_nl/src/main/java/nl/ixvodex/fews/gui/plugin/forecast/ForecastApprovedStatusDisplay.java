/*
 * Derives a task run's approval state and the matching icon and tooltip for the forecast list.
 * getApprovedStatus ranks the states: partly current first, then current, then approved, then not
 * approved. The constructor picks the icon and tooltip once. A downloading flag replaces the icon
 * with a wait image but does not change the reported status. Temporary (local) runs get their own
 * icon variants.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import javax.swing.Icon;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;

public class ForecastApprovedStatusDisplay implements ForecastStatusDisplay {
	public static final int APPROVED_STATUS_CURRENT = 0;
	public static final int APPROVED_STATUS_PARTLY_CURRENT = 1;
	public static final int APPROVED_STATUS_APPROVED = 2;
	public static final int APPROVED_STATUS_NOT_APPROVED = 3;

	/**
	 * Source of the run's status, module run count and running and temporary flags.
	 */
	private final TaskRunDescriptor taskRunDescriptor;

	/**
	 * Number of this run's module runs that are current; compared against the run's total module
	 * run count.
	 */
	int currentModuleRunCount;
	boolean downloading;

	/**
	 * Set only in the constructor; later changes to currentModuleRunCount or downloading do not
	 * refresh the icon or tooltip.
	 */
	Icon statusIcon = null;
	String iconTooltip = "";


	public ForecastApprovedStatusDisplay(TaskRunDescriptor taskRunDescriptor, final int currentModuleRunCount, final boolean downloading) {
		this.taskRunDescriptor = taskRunDescriptor;
		this.currentModuleRunCount = currentModuleRunCount;
		this.downloading = downloading;

		determineIconAndTooltip();
	}

	/**
	 * Recomputed on each call. For example, 2 current out of 5 module runs, or any current runs
	 * while the task is still running, gives partly current. 5 out of 5 on a finished, non-failed
	 * run gives current. A failed run, or one with no current runs, falls through to the approved
	 * check.
	 */
	public int getApprovedStatus() {
		final TaskRunStatus status = taskRunDescriptor.getStatus();
		final boolean partiallyCurrent = currentModuleRunCount > 0 && (currentModuleRunCount < taskRunDescriptor.getModuleRunCount() || taskRunDescriptor.isRunning());
		if (partiallyCurrent) {
			return APPROVED_STATUS_PARTLY_CURRENT;
		} else if (currentModuleRunCount > 0 && !status.isFailed()) {
			return APPROVED_STATUS_CURRENT;
		} else if (status.isApproved()) {
			return APPROVED_STATUS_APPROVED;
		} else {
			return APPROVED_STATUS_NOT_APPROVED;
		}
	}

	private void determineIconAndTooltip() {
		// Downloading takes precedence over every approval state for the icon.
		if (downloading) {
			statusIcon = FewsIcons.getIcon("validation/wait.gif");
			iconTooltip = "downloading";
			return;
		}
		switch (getApprovedStatus()) {
			case APPROVED_STATUS_CURRENT:
				statusIcon = FewsIcons.getIcon(taskRunDescriptor.isTemporary() ? "forecast/current_local_forecast.gif" : "forecast/current_forecast.gif");
				iconTooltip = taskRunDescriptor.isTemporary() ? Messages.get("ForecastTaskRun.Local.ApprovedState.0") : Messages.get("ForecastTaskRun.ApprovedState.0");
				return;
			case APPROVED_STATUS_PARTLY_CURRENT:
				statusIcon = FewsIcons.getIcon(taskRunDescriptor.isTemporary() ? "forecast/partly_current_local_forecast.gif" : "forecast/partly_current_forecast.gif");
				iconTooltip = Messages.get("ForecastTaskRun.PartlyCurrent");
				return;
			case APPROVED_STATUS_APPROVED:
				statusIcon = FewsIcons.getIcon(taskRunDescriptor.isTemporary() ? "forecast/approved_local_forecast.gif" : "forecast/approved_forecast.gif");
				iconTooltip = taskRunDescriptor.isTemporary() ? Messages.get("ForecastTaskRun.Local.ApprovedState.1") : Messages.get("ForecastTaskRun.ApprovedState.1");
				return;
			case APPROVED_STATUS_NOT_APPROVED:
				// Not-approved runs get the invisible icon, which keeps the column space without
				// showing a symbol.
				statusIcon = FewsIcons.getIcon("invisible.gif");
				iconTooltip = Messages.get("ForecastTaskRun.ApprovedState.2");
				return;
			default:
				statusIcon = FewsIcons.getIcon("invisible.gif");
				iconTooltip = null;
		}
	}

	@Override
	public int getStatus() {
		return getApprovedStatus();
	}

	@Override
	public Icon getStatusIcon() {
		return statusIcon;
	}

	@Override
	public String getStatusTooltip() {
		return iconTooltip;
	}
}
