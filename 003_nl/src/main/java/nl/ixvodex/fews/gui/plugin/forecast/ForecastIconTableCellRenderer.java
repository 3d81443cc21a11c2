/*
 * Draws icon-only cells for forecast task runs, picking the icon and tooltip from the model column
 * and from the run's TaskRunDescriptor. The run is looked up through the table's model, which must
 * be a ForecastTableModel. Columns 0 to 2 each build a status-display object that supplies the
 * icon and tooltip. Column 3 shows whether the forecast came from an archive or sits in the data
 * store. Any other column, and any null value, leaves the cell blank.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.Component;
import java.text.DateFormat;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.common.sql.Synchronizer;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

public class ForecastIconTableCellRenderer extends DefaultTableCellRenderer {
	/**
	 * The format is only checked for null; it is not kept or used when rendering.
	 */
	public ForecastIconTableCellRenderer(DateFormat dateFormat) throws IllegalArgumentException {
		if (dateFormat == null)
			throw new IllegalArgumentException("Argument 'dateFormat' is null.");
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		// Passing an empty string instead of value makes the cell show no text, only the icon set
		// below.
		super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);

		if (isSelected) {
			this.setBackground( PredefinedColor.TABLE_CELL_SELECTED_BACKGROUND.getColor());
			this.setForeground( PredefinedColor.TABLE_CELL_SELECTED_FOREGROUND.getColor());
		}
		else{
			this.setBackground(UIManager.getColor("List.background"));
			this.setForeground(UIManager.getColor("List.foreground"));
		}

		if (value != null) {

			ForecastTableModel model = (ForecastTableModel) table.getModel();
			ForecastTaskRun taskRun = (ForecastTaskRun) model.getTaskRun(row);
			ForecastStatusDisplay forecastStatusDisplay = null;
			// Switching on the model index keeps the icons right after the user drags columns into
			// a new order.
			int colModel = table.convertColumnIndexToModel(column);
			final TaskRunDescriptor taskRunDescriptor = taskRun.getTaskRunDescriptor();

			// model columns: 0 approved status, 1 success status, 2 used state type, 3 T0
			switch(colModel){

			// Returns early, so the status-display handling below is skipped for this column.
			case 3:
				if(taskRunDescriptor.getSystemActivityDescriptor().isFromArchive()){
					setIcon(FewsIcons.getIcon("archive/download_archived_forecast.png"));
					setToolTipText(Messages.get("ForecastArchiveListBox.ForecastDownloaded"));
					return this;
				}
				setIcon(FewsIcons.getIcon("archive/forecast_in_database.png"));
				setToolTipText(Messages.get("ForecastArchiveListBox.ForecastInDataStore"));
				return this;

			case 1: forecastStatusDisplay=new ForecastSuccessStatusDisplay(taskRunDescriptor.getStatus());
				break;

			case 0:
				Synchronizer synchronizer = FewsInstance.getSynchronizer();
				// Counts as synchronizing only when a synchronizer exists and still has this task
				// run id pending.
				boolean synchronizing = synchronizer != null && synchronizer.isPending(taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId());
				forecastStatusDisplay=new ForecastApprovedStatusDisplay(taskRunDescriptor, taskRun.getCurrentModuleRunCount(), synchronizing);
				break;

			case 2:
				// Runs without task properties are treated as StateSelection.NONE.
				TaskProperties taskProperties= taskRunDescriptor.getTaskDescriptor().getTaskProperties();
				forecastStatusDisplay=new ForecastUsedStateDisplay(taskRunDescriptor.getStatus()
						, taskRunDescriptor.isForecast()
						, taskProperties == null? StateSelection.NONE : taskProperties.getStateSelection()
						, taskRunDescriptor.getUnexpectedColdState(),taskRunDescriptor.isBackupWarmStateUsed());
				break;
		}

			// Columns with no case here leave the display null; icon and tooltip are cleared
			// because the one renderer component is reused for every cell.
			if (forecastStatusDisplay == null) {
				setIcon(null);
				setToolTipText(null);
			}
			else {
				setIcon(forecastStatusDisplay.getStatusIcon());
				if (forecastStatusDisplay.getStatusTooltip() != null) {
					setToolTipText(forecastStatusDisplay.getStatusTooltip());
				}
				else {
					setToolTipText(null);
				}
			}
		}
		else {
			setIcon(null);
			setToolTipText(null);
		}

		return this;
	}
}
