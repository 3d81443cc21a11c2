/*
 * Lays out a time series table beside a chart in a split pane, with an optional toolbar above
 * whose buttons are added on demand. The table toggle drives the divider: its listener moves the
 * divider to the stored position when the toggle is selected and to 0 otherwise, and a resize
 * listener reapplies this on every resize. Buttons are looked up by their listeners. So
 * addEditButton should run before initialize or setEditable, and addTableToggle before
 * setDividerPosition. initialize feeds the same arrays to both beans, and setDateFormat gives both
 * the same format.
 */
package nl.ixvodex.fews.gui.plugin.scenario;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.ChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TableOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativeT0DateFormat;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class WhatIfTimeSeriesFloatArraysViewPanel2 extends JPanel {

    private final JToolBarPlus toolBar = new JToolBarPlus();
    private final TimeSeriesTableBean timeSeriesTableBean;
    private final TimeSeriesChartBean timeSeriesChartBean;
    private final JSplitPane splitPane = new JSplitPane();
    /**
     * Read in the constructor and in setDateFormat; the constructor reads it before any setter can
     * be called, so the setter only affects later setDateFormat calls.
     */
    boolean useRelativeT0DateFormat = false;

    private static final Messages messages = Messages.initLanguage(
            WhatIfTimeSeriesFloatArraysViewPanel2.class.
                    getPackage().getName(),
            "messages");
    /**
     * Proportional divider location used while the table toggle is selected: 0 collapses the
     * table, and 1 gives the table the whole width and hides the chart.
     */
    private double position = 1;

    public WhatIfTimeSeriesFloatArraysViewPanel2(long displayTime,
                                                 final TableOptions tableOptions,
                                                 final ChartOptions chartOptions) {
        // Delegates with fixed datum labels for the chart.
        this(displayTime, "local datum", "global datum", tableOptions, chartOptions);
    }

    public WhatIfTimeSeriesFloatArraysViewPanel2(long displayTime,
                                                 String originalDatum, String localDatum,
                                                 final TableOptions tableOptions,
                                                 final ChartOptions chartOptions) {
        setLayout(new BorderLayout());
        toolBar.setIconResource(getClass(), "icons");
        toolBar.setVisible(false);
        add(toolBar, BorderLayout.NORTH);
        splitPane.setOneTouchExpandable(false);
        add(splitPane, BorderLayout.CENTER);
        FastDateFormat dateFormat = FastDateFormat.getInstance("dd - MMM - yyyy HH:mm",
                TimeZone.getDefault(),
                Locale.getDefault(),
                null);
        if (useRelativeT0DateFormat)
            dateFormat = new RelativeT0DateFormat(displayTime, TimeZone.getDefault(), Locale.getDefault());
        timeSeriesTableBean = new TimeSeriesTableBean(displayTime, dateFormat, tableOptions);
        timeSeriesTableBean.initContextMenu();
        timeSeriesChartBean = new TimeSeriesChartBean(originalDatum, localDatum, chartOptions);
        // The divider location is read before the beans are added and set again afterwards, so
        // adding them does not move it.
        final int dividerLocation = splitPane.getDividerLocation();
        splitPane.add(timeSeriesTableBean, JSplitPane.LEFT);
        splitPane.add(timeSeriesChartBean, JSplitPane.RIGHT);
        splitPane.setDividerLocation(dividerLocation);

        // Proportional divider positions are computed from the current size, so each resize
        // reapplies the toggle state by calling the table listener directly with a null event.
        addComponentListener(new ComponentListener() {
            @Override
            public void componentResized(ComponentEvent e) {
                tableButtonActionListener.actionPerformed(null);
            }

            @Override
            public void componentMoved(ComponentEvent e) {
            }

            @Override
            public void componentShown(ComponentEvent e) {
            }

            @Override
            public void componentHidden(ComponentEvent e) {
            }
        });
    }

    public void setUseRelativeT0DateFormat(boolean useRelativeT0DateFormat) {
        this.useRelativeT0DateFormat = useRelativeT0DateFormat;
    }

    public void setDividerPosition(double position) {
        this.position = position;
        // Clicking an unselected toggle selects it and fires its listener, which moves the divider
        // to the new position; if the toggle is already selected, no click happens and the divider
        // moves at the next resize.
        final AbstractButton button = (AbstractButton) toolBar.get(tableButtonActionListener);
        if (!button.isSelected()) button.doClick();
    }

    public void addTableToggle() {
        toolBar.setVisible(true);
        toolBar.add("table.png", messages.getString("Global.Table"), tableButtonActionListener, false, "table");
    }

    public void addEditButton() {
        toolBar.setVisible(true);
        final String action = "chartEditing";
        toolBar.add("chart_curve_edit.png", messages.getString("Global.ChartEdit"), chartEditingActionListener, false, action);
        // The edit button starts disabled; setEditable enables it.
        final AbstractButton button = (AbstractButton) toolBar.get(chartEditingActionListener);
        button.setEnabled(false);
    }

    public void addApplyButton(ActionListener actionListener) {
        toolBar.setVisible(true);
        toolBar.add("disk_blue.png", messages.getString("Global.Apply"), actionListener);
    }

    public JButton addClearButton(ActionListener actionListener) {
        toolBar.setVisible(true);
        return (JButton) toolBar.add("chart_clear.png", messages.getString("Global.Clear"), actionListener);
    }

    /**
     * setEditable runs first, so the edit button must already exist. A null array set leaves both
     * beans with their previous data; the context menu is rebuilt afterwards either way.
     */
    public void initialize(long displayTime, final TimeSeriesArrays timeSeriesArrays, boolean editable) {
        setEditable(editable);
        timeSeriesChartBean.putTimeMarker("displayTime", displayTime);
        timeSeriesChartBean.setLegendLocation(LegendTitlePlus.LegendLocation.HORIZONTAL);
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
     * Changed arrays are read from the table bean, where edits are tracked.
     */
    public TimeSeriesArrays getChangedTimeSeriesArrays() {
        return timeSeriesTableBean.getChangedTimeSeriesArrays();
    }

    /**
     * With the relative flag set, the passed format is ignored and replaced by one relative to
     * displayTime; table and chart receive the same instance.
     */
    public void setDateFormat(FastDateFormat dateFormat, long displayTime) {
        if (useRelativeT0DateFormat)
            dateFormat = new RelativeT0DateFormat(displayTime, TimeZone.getDefault(), Locale.getDefault());
        timeSeriesTableBean.setDateFormat(dateFormat);
        timeSeriesChartBean.setDateFormat(dateFormat);
    }

    /**
     * Setting both periods to the same value shows the whole period unzoomed.
     */
    public void setDisplayPeriod(final Period period) {
        timeSeriesChartBean.setUnzoomedPeriod(period);
        timeSeriesChartBean.setZoomedPeriod(period);
    }

    public void setTitle(String title) {
        timeSeriesChartBean.setTitle(title);
    }

    /**
     * When editing is turned off while the edit button is selected, it is clicked first, so its
     * selected state is cleared before it is disabled.
     */
    public void setEditable(boolean editable) {
        final AbstractButton button = (AbstractButton) toolBar.get(chartEditingActionListener);
        if (!editable && button.isSelected()) button.doClick();
        button.setEnabled(editable);
        timeSeriesChartBean.repaint();
    }

    private ActionListener tableButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            AbstractButton button = (AbstractButton) toolBar.get(tableButtonActionListener);
            // Returns quietly when no table toggle was added, so the resize listener does nothing
            // on panels without one.
            if (button == null) return;
            splitPane.setDividerLocation(button.isSelected() ?
                    position : 0);
        }
    };

    /**
     * Besides its empty action, this listener is the key that toolBar.get uses to find the edit
     * button.
     */
    private ActionListener chartEditingActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            // chart editing does nothing
        }
    };

    protected JToolBar getToolBar() {
        return toolBar;
    }

    /**
     * The chart bean stays referenced, so getChartBean and the chart setters still reach it after
     * removal.
     */
    protected void hideTimeSeriesChart() {
        splitPane.remove(timeSeriesChartBean);
    }
}
