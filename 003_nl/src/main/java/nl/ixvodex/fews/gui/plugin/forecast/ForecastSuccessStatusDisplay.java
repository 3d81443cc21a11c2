/*
 * Turns a task run status into one of four success codes and, once at construction, into the icon
 * and localized tooltip that go with that code. getStatus checks in a fixed order: terminated,
 * then failed, then partly successful, and anything else counts as fully successful. Failed and
 * terminated runs share an icon but have different tooltips. The same codes are returned for the
 * success column of ForecastTableModel.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import javax.swing.Icon;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;

public class ForecastSuccessStatusDisplay implements ForecastStatusDisplay {
    /**
     * These values are the Integer codes shown in the table's success-status column and are
     * switched on below.
     */
    public static final int SUCCESS_STATUS_FULLY_SUCCESSFUL = 0;
    public static final int SUCCESS_STATUS_PARTLY_SUCCESSFUL = 1;
    public static final int SUCCESS_STATUS_FAILED = 2;
    public static final int SUCCESS_STATUS_TERMINATED = 3;
    Icon statusIcon = null;
    String iconTooltip = "";
    TaskRunStatus taskRunStatus;

    /**
     * The icon and tooltip are worked out once here, from the status passed in.
     */
    public ForecastSuccessStatusDisplay(TaskRunStatus taskRunStatus) {
        this.taskRunStatus = taskRunStatus;
        determineSuccessStatusIconAndTooltip();
    }

    public int getStatus() {
        // Terminated is tested first, so a terminated run yields 3 whatever isFailed would report
        // for it.
        if (taskRunStatus == TaskRunStatus.TERMINATED){
            return SUCCESS_STATUS_TERMINATED;
        }
        if (taskRunStatus.isFailed()) {
            return SUCCESS_STATUS_FAILED;
        }
        if (taskRunStatus.isPartlySuccessful()) {
            return SUCCESS_STATUS_PARTLY_SUCCESSFUL;
        }
        return SUCCESS_STATUS_FULLY_SUCCESSFUL;
    }

    private void determineSuccessStatusIconAndTooltip() {
        // getStatus only returns 0 to 3, so the default branch, which gives a null tooltip, is
        // never taken from this call.
        switch (getStatus()) {
            case SUCCESS_STATUS_FULLY_SUCCESSFUL:
                statusIcon = FewsIcons.getIcon("invisible.gif"); //$NON-NLS-1$
                iconTooltip = Messages.get("ForecastTaskRun.SuccessState.0"); //$NON-NLS-1$
                break;
            case SUCCESS_STATUS_PARTLY_SUCCESSFUL:
                statusIcon = FewsIcons.getIcon("forecast/partly_successful_forecast.gif"); //$NON-NLS-1$
                iconTooltip = Messages.get("ForecastTaskRun.SuccessState.1"); //$NON-NLS-1$
                break;
            case SUCCESS_STATUS_FAILED:
                statusIcon = FewsIcons.getIcon("forecast/failed_forecast.gif"); //$NON-NLS-1$
                iconTooltip = Messages.get("ForecastTaskRun.SuccessState.2"); //$NON-NLS-1$
                break;
            case SUCCESS_STATUS_TERMINATED:
                statusIcon = FewsIcons.getIcon("forecast/failed_forecast.gif"); //$NON-NLS-1$
                iconTooltip = Messages.get("ForecastTaskRun.SuccessState.3"); //$NON-NLS-1$
                break;
            default:
                statusIcon = FewsIcons.getIcon("invisible.gif");
                iconTooltip = null;

        }
    }

    public Icon getStatusIcon() {
        return statusIcon;
    }

    public String getStatusTooltip() {
        return iconTooltip;
    }

}
