/*
 * Shows one set of time series arrays twice, as an editable table on the left of a split pane and
 * a chart on the right, with a toolbar above that stays hidden until a caller adds a button. The
 * table toggle moves the divider between a stored proportional position and zero. Resizing the
 * panel reapplies that choice. initialize fills both beans with the same arrays, and edits are
 * read back from the table bean. initialize and setEditable fetch the edit toggle from the toolbar
 * and use it without a null check, so addEditButton must be called before either.
 */
package nl.ixvodex.fews.gui.plugin.scenario;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.text.DateFormat;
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
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativeT0DateFormat;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class WhatIfTimeSeriesFloatArraysViewPanel extends JPanel {

    private final JToolBarPlus toolBar = new JToolBarPlus();
    private final TimeSeriesTableBean timeSeriesTableBean;
    private final TimeSeriesChartBean timeSeriesChartBean;
    private final JSplitPane splitPane = new JSplitPane();

    boolean useRelativeT0DateFormat = false;
    private static final Messages messages = Messages.initLanguage(WhatIfTimeSeriesFloatArraysViewPanel.class.getPackage().getName(), "messages");

    public WhatIfTimeSeriesFloatArraysViewPanel(long timeZero, TableOptions tableOptions, ChartOptions chartOptions) {
        this(timeZero, "local datum", "global datum", tableOptions, chartOptions);
    }

    public WhatIfTimeSeriesFloatArraysViewPanel(long timeZero, String localDatumName, String globalDatumName,
                                                TableOptions tableOptions, ChartOptions chartOptions) {
        setLayout(new BorderLayout());

        toolBar.setIconResource(getClass(), "icons");
        toolBar.setVisible(false);
        add(toolBar, BorderLayout.NORTH);

        splitPane.setOneTouchExpandable(false);
        add(splitPane, BorderLayout.CENTER);

        FastDateFormat fdf = FastDateFormat.getInstance("dd - MMM - yyyy HH:mm", TimeZone.getDefault(), Locale.getDefault(), null);
        if (useRelativeT0DateFormat)
            fdf = new RelativeT0DateFormat(timeZero, TimeZone.getDefault(), Locale.getDefault());

        timeSeriesTableBean = new TimeSeriesTableBean(timeZero, fdf, tableOptions);
        timeSeriesTableBean.initContextMenu();


        timeSeriesChartBean = new TimeSeriesChartBean(localDatumName, globalDatumName, chartOptions);

        // The divider location is read before the two beans are added and written back afterwards,
        // so adding the components leaves the divider where it was.
        int location = splitPane.getDividerLocation();

        splitPane.add(timeSeriesTableBean, JSplitPane.LEFT);
        splitPane.add(timeSeriesChartBean, JSplitPane.RIGHT);

        splitPane.setDividerLocation(location);

        // setDividerLocation(double) works on the pane's current size, so a proportion set before
        // the panel is laid out has no effect. Rerunning the table toggle logic on every resize
        // applies it once a real size exists.
        addComponentListener(new ComponentListener() {

            public void componentShown(ComponentEvent e) {
            }

            public void componentHidden(ComponentEvent e) {
            }

            public void componentResized(ComponentEvent e) {
                // The listener ignores its event, so passing null is enough to make it recompute
                // the divider from the toggle state.
                tableButtonActionListener.actionPerformed(null);
            }

            public void componentMoved(ComponentEvent e) {
            }

        });
    }

    public void setUseRelativeT0DateFormat(boolean useRelativeT0DateFormat) {
        this.useRelativeT0DateFormat = useRelativeT0DateFormat;
    }

    /**
     * Fraction of the split pane's width given to the table while the table toggle is selected.
     * The default of 1.0 puts the divider at the right edge, so the table takes the whole width;
     * 0.3 would give it 30%.
     */
    private double position = 1d;

    /**
     * Expects addTableToggle to have been called, since the fetched button is dereferenced
     * unchecked. If the toggle is already selected, the new position is only stored and shows at
     * the next resize or toggle.
     */
    public void setDividerPosition(double position) {
        this.position = position;

        AbstractButton tableButton = toolBar.get(tableButtonActionListener);
        // doClick flips the toggle to selected and fires its listener, which applies the new
        // position at once.
        if (!tableButton.isSelected())
            tableButton.doClick();
    }

    public void addTableToggle() {
        toolBar.setVisible(true);
        toolBar.add("table.png", messages.getString("Global.Table"), tableButtonActionListener, false, "table");
    }

    public void addEditButton() {
        toolBar.setVisible(true);
        toolBar.add("chart_curve_edit.png", messages.getString("Global.ChartEdit"), chartEditingActionListener, false, "chartEditing");
        AbstractButton tableButton = toolBar.get(chartEditingActionListener);
        // The edit toggle starts disabled; only setEditable(true) enables it.
        tableButton.setEnabled(false);
    }

    public void addApplyButton(ActionListener listener) {
        toolBar.setVisible(true);
        toolBar.add("disk_blue.png", messages.getString("Global.Apply"), listener);
    }

    public JButton addClearButton(ActionListener listener) {
        toolBar.setVisible(true);
        return toolBar.add("chart_clear.png", messages.getString("Global.Clear"), listener);
    }

    /**
     * setEditable runs first, so the edit toggle must already exist. With null arrays, the beans
     * keep their data while the time marker, legend and context menu are still set.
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

    public TimeSeriesArrays getChangedTimeSeriesArrays() {
        return timeSeriesTableBean.getChangedTimeSeriesArrays();
    }

    public void setDateFormat(FastDateFormat fastDateFormat, long time0) {
        // RelativeT0DateFormat can be assigned to a FastDateFormat variable in the constructor, so
        // the cast for the table holds in both branches.
        DateFormat dateFormat = fastDateFormat;
        if (useRelativeT0DateFormat)
            dateFormat = new RelativeT0DateFormat(time0, TimeZone.getDefault(), Locale.getDefault());

        timeSeriesTableBean.setDateFormat((FastDateFormat) dateFormat);
        timeSeriesChartBean.setDateFormat(dateFormat);
    }

    public void setDisplayPeriod(Period displayPeriod) {
        // Setting both periods to the same value shows the full display period with no zoom
        // applied.
        timeSeriesChartBean.setUnzoomedPeriod(displayPeriod);
        timeSeriesChartBean.setZoomedPeriod(displayPeriod);
    }

    public void setTitle(String title) {
        timeSeriesChartBean.setTitle(title);
    }

    public void setEditable(boolean editable) {
        AbstractButton tableButton = toolBar.get(chartEditingActionListener);
        // Deselecting the toggle by click before disabling it fires its listener, so editing is
        // not left switched on while the button is greyed out.
        if (!editable && tableButton.isSelected())
            tableButton.doClick();

        tableButton.setEnabled(editable);
        timeSeriesChartBean.repaint();
    }

    private ActionListener tableButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            AbstractButton tableButton = toolBar.get(tableButtonActionListener);
            if (tableButton == null)
                return;

            // When the table toggle is unselected, a divider at 0 collapses the table side and the
            // chart fills the panel.
            splitPane.setDividerLocation(tableButton.isSelected() ? position : 0d);
        }
    };

    /**
     * Does nothing on click. It is the key under which the edit toggle is stored in and fetched
     * from the toolbar, and only that toggle's selection state is used.
     */
    private ActionListener chartEditingActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
        }
    };

    protected JToolBar getToolBar() {
        return toolBar;
    }

    protected void hideTimeSeriesChart() {
        // Only the chart is removed; the table stays in the split pane.
        splitPane.remove(timeSeriesChartBean);
    }
}
