/*
 * Combines a time series table and chart in a split pane with an optional toolbar, for viewing and
 * editing a set of series. The toolbar stays hidden until a button is added. The table toggle
 * moves the divider between a stored proportion and fully hiding the table. The edit toggle
 * switches the table bean's editing flag. setEditable and setDividerPosition work on those toggle
 * buttons, so addEditButton and addTableToggel are expected to run before them; initialize calls
 * setEditable. Edits can be limited to a period, and changed values outside it are restored from
 * the table bean's originals.
 */
package nl.ixvodex.fews.util.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBeanListener;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class TimeSeriesFloatArraysViewPanel extends JPanel {
    private JToolBarPlus toolBar = new JToolBarPlus();
    private TimeSeriesTableBean timeSeriesTableBean;
    private TimeSeriesChartBean timeSeriesChartBean;
    private JSplitPane splitPane;

    /**
     * Localized strings for the table's date/time header and toolbar tooltips, shared by all
     * panels.
     */
    private static Messages messages =
            Messages.initLanguage(TimeSeriesFloatArraysViewPanel.class.getPackage().getName(), "messages");

    /**
     * Proportion of the split pane given to the table when the table toggle is selected. The
     * default 1 gives the table the full width.
     */
    private double position = 1;

    public TimeSeriesFloatArraysViewPanel(long timeZero) {
        this(timeZero, "local datum", "global datum");
    }

    /**
     * The divider location is read before the table and chart are added and set again afterwards,
     * so adding them does not move it.
     */
    public TimeSeriesFloatArraysViewPanel(long timeZero, String localDatumName, String globalDatumName) {
        setLayout(new BorderLayout());
        toolBar.setIconResource(getClass(), "icons");
        toolBar.setVisible(false);
        add(toolBar, BorderLayout.NORTH);

        splitPane = new JSplitPane();
        splitPane.setOneTouchExpandable(false);
        add(splitPane, BorderLayout.CENTER);

        timeSeriesTableBean = new TimeSeriesTableBean(timeZero, DateFormat.getInstance(), messages.getString("TimeSeriesTableModel.date/time"));
        timeSeriesTableBean.initContextMenu();

        timeSeriesChartBean = new TimeSeriesChartBean(localDatumName, globalDatumName);

        int location = splitPane.getDividerLocation();
        splitPane.add(timeSeriesTableBean, "left");
        splitPane.add(timeSeriesChartBean, "right");
        splitPane.setDividerLocation(location);

        // A proportional divider location is applied once against the current size, so each resize
        // reapplies it through the table toggle listener. The listener does nothing while no
        // toggle button exists.
        addComponentListener(new ComponentListener() {
            public void componentResized(ComponentEvent e) {
                tableButtonActionListener.actionPerformed(null);
            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentShown(ComponentEvent e) {
            }

            public void componentHidden(ComponentEvent e) {
            }
        });
    }

    /**
     * Stores the proportion and selects the table toggle if needed; the click fires the toggle
     * listener, which applies the new position.
     */
    public void setDividerPosition(double position) {
        this.position = position;
        AbstractButton tableButton = toolBar.get(tableButtonActionListener);
        if (!tableButton.isSelected()) {
			tableButton.doClick();
		}
    }

    /**
     * A null period is passed to the table as Period.ANY_TIME. Changed values that fall outside a
     * non-null period are then restored.
     */
    public void setEditablePeriod(Period editablePeriod) {
        if (editablePeriod == null) {
			timeSeriesTableBean.setEditablePeriod(Period.ANY_TIME);
		} else {
			timeSeriesTableBean.setEditablePeriod(editablePeriod);
		}
        clearEditsOutsidePeriod(editablePeriod);
    }

    /**
     * For each changed series, finds the original by header and copies back each original value
     * whose time is outside the period. The same index j is used in both arrays, so they are
     * expected to share their time points.
     */
    private void clearEditsOutsidePeriod(Period editablePeriod) {
        // no period means any time is editable, so nothing lies outside it
        if (editablePeriod == null) {
            return;
        }
        TimeSeriesArrays changedTimeSeriesArrays = getChangedTimeSeriesArrays();
        // Changed arrays are null while editing is disabled, so nothing is restored then.
        if (changedTimeSeriesArrays == null || changedTimeSeriesArrays.isEmpty()) {
			return;
		}
        TimeSeriesArrays originalArrays = timeSeriesTableBean.getOriginalChangedTimeSeriesArrays();

        for (int i = 0; i < changedTimeSeriesArrays.size(); i++) {
            TimeSeriesArray changedArray = changedTimeSeriesArrays.get(i);
            TimeSeriesArray originalArray = originalArrays.get(changedArray.getHeader());
            for (int j = 0; j < originalArray.size(); j++) {
                long time = originalArray.getTime(j);
                if (!editablePeriod.contains(time)) {
                    float value = originalArray.getValue(j);
                    changedArray.setValue(j, value);
                }
            }
        }
    }

    public void setEditableSeries(TimeSeriesArrays editSeries) {
        timeSeriesTableBean.setEditableSeries(editSeries);
    }

    public void addTableToggel() {
        toolBar.setVisible(true);
        toolBar.add("table.png", messages.getString("Global.Table"), tableButtonActionListener, false);
    }

    /**
     * The edit toggle starts disabled; setEditable(true) enables it.
     */
    public void addEditButton() {
        toolBar.setVisible(true);
        toolBar.add("chart_curve_edit.png", messages.getString("Global.ChartEdit"), chartEditingActionListener, false);
        AbstractButton tableButton = toolBar.get(chartEditingActionListener);
        tableButton.setEnabled(false);
    }

    public void addApplyButton(ActionListener  listener) {
        toolBar.setVisible(true);
        toolBar.add("disk_blue.png", messages.getString("Global.Apply"), listener);
    }

    public JButton addClearButton(ActionListener listener) {
        toolBar.setVisible(true);
        return toolBar.add("chart_clear.png", messages.getString("Global.Clear"), listener);
    }

    /**
     * Keeps the table bean's current editing state.
     */
    public void initialize(long time0, TimeSeriesArrays timeSeriesArrays) {
        initialize(time0, timeSeriesArrays, timeSeriesTableBean.isEditingEnabled());
    }

    /**
     * Applies the editable state first, then marks time0 on the chart. Both beans are filled only
     * when arrays are given.
     */
    public void initialize(long time0, TimeSeriesArrays timeSeriesArrays, boolean isEditable) {
        setEditable(isEditable);
        timeSeriesChartBean.putTimeMarker("displayTime", time0);
        timeSeriesChartBean.setVerticalLegend(false);
        if (timeSeriesArrays != null) {
            timeSeriesTableBean.init(timeSeriesArrays);
            timeSeriesChartBean.init(timeSeriesArrays);
        }
        timeSeriesTableBean.initContextMenu();
    }

    public TimeSeriesChartBean getChartBean() {
        return timeSeriesChartBean;
    }

    public TimeSeriesTableBean getTableBean() {
        return timeSeriesTableBean;
    }

    /**
     * Returns null rather than an empty set while editing is disabled.
     */
    public TimeSeriesArrays getChangedTimeSeriesArrays() {
        if (timeSeriesTableBean.isEditingEnabled()) {
            return timeSeriesTableBean.getChangedTimeSeriesArrays();
        }
        return null;
    }

    /**
     * The format must be a SimpleDateFormat, because the chart bean is given a cast of it.
     */
    public void setDateFormat(DateFormat format) {
        timeSeriesTableBean.setDateFormat(format);
        timeSeriesChartBean.setDateFormat((SimpleDateFormat) format);
    }

    public void addTableBeanListener(TimeSeriesTableBeanListener tableListener) {
        timeSeriesTableBean.addListener(tableListener);
    }

    public void addChartBeanListener(TimeSeriesChartBeanListener chartBeanListener) {
        timeSeriesChartBean.addListener(chartBeanListener);
    }

    /**
     * Sets the zoomed period equal to the unzoomed one, so the chart opens showing the whole
     * display period.
     */
    public void setDisplayPeriod(Period displayPeriod) {
        timeSeriesChartBean.setUnzoomedPeriod(displayPeriod);
        timeSeriesChartBean.setZoomedPeriod(displayPeriod);
    }

    public void setTitle(String title) {
        timeSeriesChartBean.setTitle(title);
    }

    /**
     * When editing is turned off while the edit toggle is selected, the click deselects it and its
     * listener switches table editing off. The flags below then fix the final state either way.
     */
    public void setEditable(boolean editable) {
        AbstractButton tableButton = toolBar.get(chartEditingActionListener);
        if (!editable && tableButton.isSelected()) {
			tableButton.doClick(); // turn off editing flag
		}
        tableButton.setEnabled(editable);
        timeSeriesTableBean.setEditingEnabled(editable);
        timeSeriesTableBean.setValueEditingEnabled(editable);
        timeSeriesChartBean.repaint();
    }

    /**
     * Selected shows the table at the stored proportion; deselected moves the divider to 0.0,
     * giving the whole width to the chart. Returns early when the toggle was never added, which
     * also covers resize events.
     */
    private ActionListener tableButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            AbstractButton tableButton = toolBar.get(tableButtonActionListener);
            if (tableButton == null) {
				return;
			}
            if (tableButton.isSelected()) {
                splitPane.setDividerLocation(position);
            } else {
                splitPane.setDividerLocation(0.0);
            }
        }
    };

    /**
     * Couples the table bean's editing flag to the edit toggle's selected state on every click.
     */
    private ActionListener chartEditingActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            AbstractButton tableButton = toolBar.get(chartEditingActionListener);
            if (tableButton == null) {
				return;
			}
            timeSeriesTableBean.setEditingEnabled(tableButton.isSelected());
        }
    };

    protected JToolBar getToolBar() {
        return toolBar;
    }
}
