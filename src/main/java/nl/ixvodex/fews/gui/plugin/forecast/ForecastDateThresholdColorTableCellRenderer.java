/*
 * Renders forecast date cells like the plain date renderer, and also colours the background by the
 * date's age when the row's run has current module runs. The age in milliseconds goes to a
 * TimeThresholds colour scale. A workflow-specific scale from extraThresholds takes precedence
 * over the default. Selection colours, the state tooltip and the expired foreground are handled as
 * in ForecastDateTableCellRenderer.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.systemmonitor.TimeThresholds;
import nl.ixvodex.util.Box;

public class ForecastDateThresholdColorTableCellRenderer extends DefaultTableCellRenderer {

    private final TimeThresholds defaultTimeThresholds;
    /**
     * Each entry pairs a set of workflow ids with the thresholds to use for them; the array may be
     * null, meaning only the defaults apply.
     */
    private final Box<Set<String>, TimeThresholds>[] extraThresholds;
    private DateFormat dateFormat = null;
    private boolean showExpired;

    public ForecastDateThresholdColorTableCellRenderer(
    		DateFormat dateFormat, 
    		boolean showExpired, 
    		TimeThresholds defaultTimeThresholds,
    		Box<Set<String>, TimeThresholds>[] extraThresholds) 
    				throws IllegalArgumentException {
        super();
        if (dateFormat == null) throw new IllegalArgumentException("Argument 'dateFormat' is null.");
        if (defaultTimeThresholds == null) throw new IllegalArgumentException("Argument 'defaultTimeThresholds' is null.");
        this.dateFormat = dateFormat;
        this.showExpired=showExpired;
        this.defaultTimeThresholds = defaultTimeThresholds;
        this.extraThresholds = extraThresholds;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (isSelected) {
            setBackground(PredefinedColor.TABLE_CELL_SELECTED_BACKGROUND.getColor());
            setForeground(PredefinedColor.TABLE_CELL_SELECTED_FOREGROUND.getColor());
        } else {
            setBackground(UIManager.getColor("List.background"));
            setForeground(UIManager.getColor("List.foreground"));
        }
        if (value != null) {
            ForecastTableModel forecastTableModel = (ForecastTableModel) table.getModel();
            ForecastTaskRun forecastTaskRun = (ForecastTaskRun) forecastTableModel.getTaskRun(row);
            // The age colour is set after the selection colours, so it replaces the selected
            // background too; runs with no current module runs keep the normal background.
            if(forecastTaskRun.getCurrentModuleRunCount() >0){
            	// The value must be a java.util.Date. The age is now minus that time: a date 30
            	// minutes old gives 1,800,000 ms, and a future date gives a negative age.
            	long time = ((Date)value).getTime();
            	setBackground(getThresholdColor(forecastTaskRun,System.currentTimeMillis() - time));
            }
            setText(dateFormat.format(value));
            setToolTipText(forecastTaskRun.getToolTipWithStateInfo(dateFormat));
            if(showExpired && forecastTaskRun.hasExpired()){
            	setForeground(PredefinedColor.TABLE_CELL_FORECAST_EXPIRED_FOREGROUND.getColor());
            }
        } else {
            setText("null");
            setToolTipText(null);
        }
        return this;
    }

	/**
	 * Entries are checked in array order, and the first whose id set contains the run's workflow
	 * id supplies the colour. If none matches, or the array is null, the default thresholds are
	 * used.
	 */
	private Color getThresholdColor(ForecastTaskRun forecastTaskRun, long millis) {
		if(extraThresholds!=null){
			for (int i = 0; i < extraThresholds.length; i++) {
				String workflowId = forecastTaskRun.getTaskRunDescriptor().getTaskDescriptor().getWorkflowId();
				if(extraThresholds[i].getObject0().contains(workflowId)){
					return extraThresholds[i].getObject1().getColor(millis);
				}
			}
		}
		return defaultTimeThresholds.getColor(millis);
	}
}
