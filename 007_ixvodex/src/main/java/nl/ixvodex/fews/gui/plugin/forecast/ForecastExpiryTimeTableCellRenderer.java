/*
 * Draws each cell of the expiry-time table by reusing one DefaultTableCellRenderer label, which is
 * set up again for every cell. Colours follow the selection state. The tooltip comes from the
 * row's task run, with an extra almost-expired line when that applies. Date columns are formatted
 * with the given DateFormat. The three status columns show only an icon from a status display
 * built from the task run descriptor. The life-time column shows the descriptor's life time
 * rounded to whole minutes, and all other columns show String.valueOf of the value.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.Component;
import java.text.DateFormat;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

/**
 * Renderer used to manipulate the layout of the cells.
 */
public class ForecastExpiryTimeTableCellRenderer extends DefaultTableCellRenderer
{
	 /**
	  * Used both for the date columns and for building the task run tooltip.
	  */
	 private final DateFormat dateFormat;

	  /**
	    * Constructs a <code>ForecastExpiryTimeTableCellRenderer</code> object.
	    *
	    * @throws IllegalArgumentException
	    */
	   public ForecastExpiryTimeTableCellRenderer(DateFormat dateFormat) throws IllegalArgumentException
	   {
		   // A null format is rejected before it is stored.
		   Arguments.require.notNull(dateFormat);
		   this.dateFormat = dateFormat;
	   }

	  /**
	   * Returns this renderer configured for the given cell: dates are formatted, the status columns
	   * show an icon and the life time is shown as a time span rounded to whole minutes.
	   */
	  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	  {
			//Set default values
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
			// These colours are set after the super call so that they override the defaults it
			// applies.
			if (isSelected)
			{
				this.setBackground(PredefinedColor.TABLE_CELL_SELECTED_BACKGROUND.getColor());
				this.setForeground(PredefinedColor.TABLE_CELL_SELECTED_FOREGROUND.getColor());
			}
			else
			{			
				this.setBackground(UIManager.getColor("List.background"));
				this.setForeground(UIManager.getColor("List.foreground"));
			}
			
			// getTaskRun maps the view row through the model's sort indexes, so the task run
			// matches the displayed row.
			ForecastExpiryTimeTableModel Model = (ForecastExpiryTimeTableModel)table.getModel();
			ForecastTaskRun taskRun = (ForecastTaskRun)Model.getTaskRun(row);
			
			String tooltipText = null;
			boolean almostExpired = taskRun.isAlmostExpired();
			long t;
			long minuteInMilis = SimpleEquidistantTimeStep.MINUTE.getStepMillis();
			
			if (value != null)
			{
				int columnNumber = table.convertColumnIndexToModel(column);
				// The tooltip is set before the column switch, so the status columns can replace
				// it below.
				tooltipText = taskRun.getToolTipWithStateInfo(this.dateFormat);
				
				// The almost-expired line is appended, after a newline, only when a base tooltip
				// exists.
				if (almostExpired && tooltipText != null)
				{
					tooltipText += "\n" +
								ForecastDialog.getLanguage().getString("ForecastExpiryTimePanel.almostExpired");
				}
				setToolTipText(tooltipText);
				
				// The switch uses the model column index, so reordered view columns still match
				// the constants.
				switch(columnNumber)
		        {
					case ForecastExpiryTimeTableModel.COLUMN_T0:
					case ForecastExpiryTimeTableModel.COLUMN_DISPATCH_TIME:
					case ForecastExpiryTimeTableModel.COLUMN_EXPIRY_TIME:
						this.setText(this.dateFormat.format(value));
						break;

					case ForecastExpiryTimeTableModel.COLUMN_APPROVED_STATUS:
					case ForecastExpiryTimeTableModel.COLUMN_SUCCESS_STATUS:
					case ForecastExpiryTimeTableModel.COLUMN_USED_STATE_TYPE:
						
						
			            // Only the three status cases reach this inner switch, so one of its
			            // branches always assigns statusDisplay.
			            ForecastStatusDisplay statusDisplay = null;            
			            switch (columnNumber)
			            {
			                case ForecastExpiryTimeTableModel.COLUMN_SUCCESS_STATUS:
			                {
			                	statusDisplay = new ForecastSuccessStatusDisplay(taskRun.getTaskRunDescriptor().getStatus());
			                    break;
			                }
			                case ForecastExpiryTimeTableModel.COLUMN_APPROVED_STATUS:
			                {
			                	// Besides the run status, the approved display also takes whether
			                	// the run is current and whether its descriptor is temporary.
			                	statusDisplay = new ForecastApprovedStatusDisplay(taskRun.getTaskRunDescriptor().getStatus(),
			                												taskRun.isCurrent(),
			                												taskRun.getTaskRunDescriptor().isTemporary());
			                    break;
			                }
			                case ForecastExpiryTimeTableModel.COLUMN_USED_STATE_TYPE:
			                {
			                	statusDisplay = new ForecastUsedStateDisplay(	taskRun.getTaskRunDescriptor().getStatus(),
			                												taskRun.getTaskRunDescriptor().isForecast(),
			                												taskRun.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties().getStateSelection(),
	                                                                        taskRun.getTaskRunDescriptor().getUnexpectedColdState());
			                    break;
			                }
			                default:
			                {
			                    break;
			                }
			            }
			            // The text is cleared so that only the status icon is shown.
			            this.setText(null);
			            this.setIcon(statusDisplay.getStatusIcon());
			            // A status tooltip, when present, replaces the task run tooltip, including
			            // the almost-expired line.
			            if(statusDisplay.getStatusTooltip()!=null)
			            {
				            setToolTipText(statusDisplay.getStatusTooltip());
			            }
						break;
				
					case ForecastExpiryTimeTableModel.COLUMN_LIFE_TIME:
						// The life time is read from the descriptor, not from the cell value,
						// which here is only checked for null.
						t = taskRun.getTaskRunDescriptor().getLifeTime();
						if (t % minuteInMilis != 0)
						{
							// For a 60,000 ms step, 150,000 ms gives 2.5, which Math.round rounds
							// up to 3, so 180,000 ms is shown.
							t = (long)(Math.round((double) t /(double)minuteInMilis) * minuteInMilis);
						}
						
						this.setText(TimeSpan.formatTimeSpan((Long)t, new ArrayList<String>()));
						break;
					default:
						this.setText(String.valueOf(value));
		        }
			}
			else
	       {
				// A null value shows the literal text "null" and no tooltip.
				this.setText("null");
				setToolTipText(null);
	       }
			// The same label instance is returned for every cell, so each call must set all the
			// properties it relies on.
			return this;
	  }
}
