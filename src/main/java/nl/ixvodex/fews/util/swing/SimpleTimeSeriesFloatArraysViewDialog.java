/*
 * Shows a set of time series in a dialog as a table beside a chart, both placed in one split pane.
 * The constructor only lays out, sizes and centres the dialog. The table and chart beans, and the
 * listeners attached to them, are created in initialize, so that call is needed before the dialog
 * shows any data. The inner table listener passes each edited series to the chart so both views
 * stay in step. Both listeners build the same caption from a FewsTimeSeriesHeader.
 */
package nl.ixvodex.fews.util.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.FewsDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultTimeSeriesChartBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBeanListener;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Dialog whose split pane holds the table on the left and the chart on the right once initialize
 * has run.
 */
public class SimpleTimeSeriesFloatArraysViewDialog extends FewsDialog {
    private TimeSeriesTableBean timeSeriesTableBean;
    private TimeSeriesChartBean timeSeriesChartBean;
    private JSplitPane splitPane = new JSplitPane();
    /**
     * Set by initialize and returned for every column and time by the table listener, so
     * editability is all or nothing for the dialog.
     */
    private boolean isEditable;

    /**
     * Table callbacks used by the table bean created in initialize; reads the enclosing dialog's
     * chart bean and editable flag.
     */
    private class TableBeanListener implements TimeSeriesTableBeanListener {

        /**
         * Joins parameter, optional qualifier set and location short names with " - ". For
         * example, parameter "H" and location "X" with no qualifier give "H - X". Any other header
         * type is rejected with an IllegalArgumentException.
         */
        public String getColumnCaption(TimeSeriesArray timeSeriesArray) {
            if (timeSeriesArray.getHeader() instanceof FewsTimeSeriesHeader) {
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
                java.util.List<String> res = new ArrayList<String>(3);

                res.add(header.getParameter().getShortName());
                // The qualifier part is left out when the header carries QualifierSet.NONE, so the
                // caption then has two parts.
                if (header.getQualifierSet() != QualifierSet.NONE) {
                    res.add(header.getQualifierSet().getShortName());
                }
                res.add(header.getLocation().getShortName());
                return TextUtils.join(res.toArray(), " - ");
            }
            throw new IllegalArgumentException(" key is not of type FewsTimeSeriesHeader ");
        }

        public Color getColumnHeaderColor(TimeSeriesArray timeSeriesArray) {
            return null;
        }

        public boolean isColumnEditable(TimeSeriesArray tsa, long time) {
            return isEditable;
        }

        public void selectionChanged(TimeSeriesArrays timeSeriesArrays) {

        }

        /**
         * Pushes each edited series to the chart bean so the curve follows table edits; the chart
         * bean exists because this listener is only attached in initialize after it is built.
         */
        public void changed(TimeSeriesArray timeSeriesArray) {
            timeSeriesChartBean.update(timeSeriesArray);
        }

        public Integer getPrecision(TimeSeriesArray timeSeriesArray) {
            // Every column shows two fraction digits, whatever the parameter.
            return new Integer(2);
        }
    }

    /**
     * Chart callbacks: captions match the table columns and no series is drawn as annotated.
     */
    private class ChartBeanListener extends DefaultTimeSeriesChartBeanListener {

        public String getSeriesCaption(TimeSeriesArray timeSeriesArray) {
            if (timeSeriesArray.getHeader() instanceof FewsTimeSeriesHeader) {
                java.util.List<String> res = new ArrayList<String>();
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
                res.add(header.getParameter().getShortName());
                if (header.getQualifierSet() != QualifierSet.NONE) {
                    res.add(header.getQualifierSet().getShortName());
                }
                res.add(header.getLocation().getShortName());
                return TextUtils.join(res.toArray(), " - ");
            }
            throw new IllegalArgumentException(" key is not of type FewsTimeSeriesHeader ");
        }

        public boolean isSeriesAnnotated(TimeSeriesArray timeSeriesArray) {
            return false;
        }

    }

    /**
     * Builds and packs the layout; any exception from that step is rethrown unchecked. Centering
     * on the owner is skipped when no top window can be found.
     */
    public SimpleTimeSeriesFloatArraysViewDialog(JFrame frame, String title, boolean modal) {
        super(frame, title, modal);

        try {
            jbInit();
            pack();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        if (WindowUtils.findTopWindow() != null) {
            WindowUtils.centerToOwner(this);
        }
    }

    /**
     * Wraps the split pane in a panel with a floor of 725 by 350 pixels and an initial size equal
     * to the full screen.
     */
    public JComponent getGUI() {
        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(splitPane, BorderLayout.CENTER);
        contentPanel.setMinimumSize(new Dimension(725, 350));
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        contentPanel.setSize(screenSize.width, screenSize.height);
        contentPanel.validate();
        return contentPanel;
    }

    public JComponent getStatusBar() {
        return null;
    }

    public ActionListener createHelpTopicListener() {
        return FewsGuiUtil.createHelpTableOfContentsListener(this);
    }

    public JToolBar getCommandRow() {
        return super.getStandardCommandRow();
    }

    public JButton getDefaultButton() {
        return null;
    }

    /**
     * Sets up the divider: 5 pixels wide, placed 1000 pixels from the left and without one-touch
     * arrows. Property changes on the split pane are routed to splitPane_propertyChange.
     */
    private void jbInit() {
        splitPane.setDividerSize(5);
        splitPane.getDividerLocation();
        splitPane.setDividerLocation(1000);
        splitPane.setOneTouchExpandable(false);

        splitPane.addPropertyChangeListener(
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent e) {
                        splitPane_propertyChange(e);
                    }
                });
    }

    private void splitPane_propertyChange(PropertyChangeEvent e) {

    }

    /**
     * Creates fresh table and chart beans on each call and puts them in the split pane. Adding
     * with "left" and "right" replaces any earlier components in those positions. A null array set
     * leaves both beans empty but still shown.
     */
    public void initialize(long time0, TimeSeriesArrays timeSeriesArrays, boolean isEditable) {
        this.isEditable = isEditable;

        // setup table bean
        timeSeriesTableBean = new TimeSeriesTableBean(time0);
        timeSeriesTableBean.addListener(new TableBeanListener());
        // The table bean's own editing switch follows the same flag that the listener reports per
        // column.
        timeSeriesTableBean.setEditingEnabled(this.isEditable);
        if (timeSeriesArrays != null) {
            timeSeriesTableBean.init(timeSeriesArrays);
        }
        timeSeriesTableBean.initContextMenu();

        // setup chart bean
        timeSeriesChartBean = new TimeSeriesChartBean(null, DateFormat.getInstance(), "local datum", "global datum");
        // Marks time0 on the chart as the "displayTime" marker.
        timeSeriesChartBean.putTimeMarker("displayTime", time0);
        timeSeriesChartBean.setVerticalLegend(false);
        // The listener is attached before init so captions are available when the chart fills
        // itself.
        timeSeriesChartBean.addListener(new ChartBeanListener());
        if (timeSeriesArrays != null) {
            timeSeriesChartBean.init(timeSeriesArrays);
        }

        // The table goes on the left and the chart on the right; the divider location set in
        // jbInit decides how much of each is visible.
        splitPane.add(timeSeriesTableBean, "left");
        splitPane.add(timeSeriesChartBean, "right");
    }
}
