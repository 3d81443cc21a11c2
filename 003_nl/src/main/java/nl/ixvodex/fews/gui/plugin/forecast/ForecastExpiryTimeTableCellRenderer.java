/*
 * Draws each cell of a table whose model is a ForecastExpiryTimeTableModel, looking up the task
 * run for the row and choosing text or an icon by model column. Columns 3, 4 and 11 are formatted
 * as dates, columns 0 to 2 become status icons built from the run's descriptor, column 12 shows
 * the run's life time rounded to whole minutes, and other columns show the value's string form.
 * Selection colours and a tooltip from the task run are set first, and a status display's own
 * tooltip can replace that tooltip.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.Component;
import java.text.DateFormat;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.common.sql.Synchronizer;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

/**
 * A table cell renderer for the list box with ForecastTaskRun objects
 * 
 */
public class ForecastExpiryTimeTableCellRenderer extends DefaultTableCellRenderer
{
    /**
     * Fixed for the renderer's lifetime; the list box applies a new format by installing new
     * renderer instances.
     */
    private final DateFormat dateFormat;

    public ForecastExpiryTimeTableCellRenderer(DateFormat dateFormat) throws IllegalArgumentException {
        // A null format is rejected here, so the formatting calls below never see a null format.
        Arguments.require.notNull(dateFormat);
        this.dateFormat = dateFormat;
    }

     /**
     * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
     *      java.lang.Object, boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
        int column)
    {
        // first call super getTableCellRendererComponent to initialise after that
        // change visual appearance to meet current look and feel
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        
        // Colours are set on every call because a DefaultTableCellRenderer is one component reused
        // for many cells, so a previous cell's colours would otherwise carry over.
        if (isSelected)
        {
            setBackground(PredefinedColor.TABLE_CELL_SELECTED_BACKGROUND.getColor());
            setForeground(PredefinedColor.TABLE_CELL_SELECTED_FOREGROUND.getColor());
        }
        else
        {
            setBackground(UIManager.getColor("List.background"));
            setForeground(UIManager.getColor("List.foreground"));
        }

        final ForecastExpiryTimeTableModel model = (ForecastExpiryTimeTableModel) table.getModel();
        final ForecastTaskRun taskRun = (ForecastTaskRun) model.getTaskRun(row);
        
        // Being almost expired only adds a line to the tooltip; it does not change colours or
        // text.
        final boolean almostExpired = taskRun.isAlmostExpired();
        final long oneMinuteInMillis = SimpleEquidistantTimeStep.MINUTE.getStepMillis();
        
        // A null value shows the literal text "null" with no tooltip, even in the status icon
        // columns.
        if (value == null)
        {
            setText("null");
            setToolTipText(null);
        }
        else
        {
            // The model index is used so that moving columns in the view does not change how a
            // cell is drawn.
            final int modelColumn = table.convertColumnIndexToModel(column);
            
            // Set the tooltip
            String toolTip = taskRun.getToolTipWithStateInfo(dateFormat);
            // The note goes on its own line and is added only when the task run gives a tooltip.
            if (almostExpired && toolTip != null)
            {
                toolTip += "\n" + Messages.get("ForecastExpiryTimePanel.almostExpired");
            }
            setToolTipText(toolTip);
            
            if (modelColumn == 3 || modelColumn == 4 || modelColumn == 11)
            {
                setText(dateFormat.format(value));
            }
            else if (modelColumn == 0 || modelColumn == 1 || modelColumn == 2)
            {
                ForecastStatusDisplay forecastStatusDisplay = null;
                switch (modelColumn)
                {
                    case 0: // Approved
                    {
                        final Synchronizer synchronizer = FewsInstance.getSynchronizer();
                        // Without a synchronizer the run is treated as not pending.
                        boolean inSynchOperation = synchronizer != null ? synchronizer.isPending(taskRun.getTaskRunDescriptor()
                            .getSystemActivityDescriptor().getTaskRunId()) : false;
                        forecastStatusDisplay = new ForecastApprovedStatusDisplay(taskRun.getTaskRunDescriptor(),
                            taskRun.getCurrentModuleRunCount(), inSynchOperation);
                        break;
                    }
                    case 1: // Succeeded
                        forecastStatusDisplay = new ForecastSuccessStatusDisplay(taskRun.getTaskRunDescriptor().getStatus());
                        break;
                    case 2: // Used
                        forecastStatusDisplay = new ForecastUsedStateDisplay(
                            taskRun.getTaskRunDescriptor().getStatus(), taskRun.getTaskRunDescriptor().isForecast(),
                            taskRun.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties().getStateSelection(),
                            taskRun.getTaskRunDescriptor().getUnexpectedColdState(),
                            taskRun.getTaskRunDescriptor().isBackupWarmStateUsed());
                        break;
                    default:
                        break;
                }
                // Set the text to null (otherwise the label will start with something)
                setText(null);
                // Set the icon
                setIcon(forecastStatusDisplay.getStatusIcon());
                // Set the tooltip
                if (forecastStatusDisplay.getStatusTooltip() != null)
                {
                    // This replaces the task run tooltip set above, including any almost-expired
                    // note.
                    setToolTipText(forecastStatusDisplay.getStatusTooltip());
                }
            }
            else if (modelColumn == 12) // Task lifetime
            {
                // The life time comes from the descriptor rather than from the cell value.
                long lifeTime = taskRun.getTaskRunDescriptor().getLifeTime();
                // Taking one minute as 60,000 ms, 90,500 ms is not a whole minute, and 90,500 /
                // 60,000 = 1.51 rounds to 2, giving 120,000 ms.
                if (lifeTime % oneMinuteInMillis != 0) lifeTime = Math.round((double) lifeTime / oneMinuteInMillis) * oneMinuteInMillis;
                setText(TimeSpan.formatTimeSpan(lifeTime));
            }
            else
            {
                // Other columns, such as the workflow and description columns, use the value's
                // string form.
                setText(String.valueOf(value));
            }
        }
        return this;
    }
}
