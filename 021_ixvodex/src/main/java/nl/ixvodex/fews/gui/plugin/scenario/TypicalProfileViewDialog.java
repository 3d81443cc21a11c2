/*
 * Shows a set of time series in a dialog, with a table on the left and a chart on the right of a
 * split pane. The constructor only sets up the split pane; initialize creates both beans, loads
 * the series into them and adds them to the pane, so the pane stays empty until it is called.
 * Edits made in the table reach the chart through the table listener's changed callback. The chart
 * listener styles each series from optional display options, looked up by parameter and by whether
 * the series has an equidistant time step, and falls back to fixed defaults when there are none.
 * The listeners read isEditable and displayOptions each time they are called rather than keeping a
 * copy.
 */
package nl.ixvodex.fews.gui.plugin.scenario;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Shape;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

import nl.ixvodex.fews.gui.plugin.FewsDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultTimeSeriesChartBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.SeriesShapes;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBeanListener;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class TypicalProfileViewDialog extends FewsDialog {
    /**
     * Both beans stay null until initialize runs; the table listener's changed callback uses the
     * chart bean, so both must exist by then.
     */
    private TimeSeriesTableBean timeSeriesTableBean;
    private TimeSeriesChartBean timeSeriesChartBean;
    private JSplitPane splitPane = new JSplitPane();
    /**
     * Set by initialize and returned for every column by isColumnEditable.
     */
    private boolean isEditable;
    /**
     * When null, every chart style lookup returns its built-in default instead of a configured
     * value.
     */
    private TimeSeriesDisplayOptions displayOptions = null;

    private class TableBeanListener implements TimeSeriesTableBeanListener {


        /**
         * FEWS headers are captioned by the parameter's short name, and any other header by its
         * toString.
         */
        public String getColumnCaption(TimeSeriesArray timeSeries) {
            if (timeSeries.getHeader() instanceof FewsTimeSeriesHeader) {
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
                Parameter parameter = header.getParameter();
                return parameter.getShortName( );
            }
            else {
                return timeSeries.getHeader().toString();
            }
        }
        public Color getColumnHeaderColor(TimeSeriesArray timeSeries){
            return null;
        }
        /**
         * Returns the same answer for every series and every createTime, so editability is all or
         * nothing.
         */
        public boolean isColumnEditable(TimeSeriesArray timeSeries, long createTime){
            return isEditable;
        }
        public void selectionChanged(TimeSeriesArray timeSeriesArray) {
        }
        /**
         * Pushes a table edit to the chart by updating the same series object there.
         */
        public void changed(TimeSeriesArray timeSeries){
            timeSeriesChartBean.update(timeSeries);
        }

        /**
         * A fixed precision of two decimals is used for every series.
         */
        public Integer getPrecision(TimeSeriesArray timeSeries) {
            return new Integer(2);
        }

    }

    /**
     * Each style method follows one pattern: a header that is not a FewsTimeSeriesHeader gets the
     * default at once; for a FEWS header, the default is replaced only when display options are
     * present, by a lookup keyed on the parameter and the equidistant flag of its time step.
     */
    private class ChartBeanListener extends DefaultTimeSeriesChartBeanListener{

        /**
         * Null means no preferred color, which leaves the choice to the chart bean.
         */
        public Color getPreferredSeriesColor(TimeSeriesArray timeSeries) {
            TimeSeriesHeader header = timeSeries.getHeader();
            Color preferredColor = null;
            if (!(header instanceof FewsTimeSeriesHeader))
                return preferredColor;

            // check if configured
            FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
            Parameter parameter = fewsHeader.getParameter();

            if (displayOptions != null) {
                preferredColor = displayOptions.getColor(parameter,timeSeries.getTimeStep().isEquidistant());
            }

            return preferredColor;
        }

        public Shape getSeriesShape(TimeSeriesArray timeSeries) {
            TimeSeriesHeader header = timeSeries.getHeader();
            // The default is the "none" marker at size 6; with display options, both the style and
            // the size come from the options.
            Shape markerShape =SeriesShapes.getShape("none", 6);
            if (!(header instanceof FewsTimeSeriesHeader))
                return markerShape;

            // check if configured
            FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
            Parameter parameter = fewsHeader.getParameter();

            if (displayOptions != null) {
                String markerStyle = displayOptions.getMarker(parameter,timeSeries.getTimeStep().isEquidistant());
                int markerSize = displayOptions.getMarkerSize(parameter,timeSeries.getTimeStep().isEquidistant());
                markerShape = SeriesShapes.getShape(markerStyle, markerSize);
            }
            return markerShape;
        }
        public String getSeriesLineStyle(TimeSeriesArray timeSeries) {
            TimeSeriesHeader header = timeSeries.getHeader();
            // The default line style is "bar"; with display options, it is whatever the options
            // return, which may replace it with null.
            String lineStyle ="bar";
            if (!(header instanceof FewsTimeSeriesHeader))
                return lineStyle;

            // check if configured
            FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
            Parameter parameter = fewsHeader.getParameter();

            if (displayOptions != null) {
                lineStyle = displayOptions.getLineStyle(parameter,timeSeries.getTimeStep().isEquidistant());
            }
            return lineStyle;
        }

        /**
         * The value axis is never inverted for any series.
         */
        public Boolean isSeriesValueAxisInverted(TimeSeriesArray timeSeries){
            Boolean isInverted = new Boolean(false);
            return isInverted;
        }

        /**
         * Null max and min leave the axis range to the chart bean, unless the options supply
         * bounds.
         */
        public Double getSeriesMax(TimeSeriesArray timeSeries) {
            TimeSeriesHeader header = timeSeries.getHeader();
            Double max = null;
            if (!(header instanceof FewsTimeSeriesHeader))
                return max;

            // check if configured
            FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
            Parameter parameter = fewsHeader.getParameter();

            if (displayOptions != null)
                max = displayOptions.getMax(parameter,timeSeries.getTimeStep().isEquidistant());

            return max;
        }
        public Double getSeriesMin(TimeSeriesArray timeSeries) {
            TimeSeriesHeader header = timeSeries.getHeader();

            Double min = null;

            if (!(header instanceof FewsTimeSeriesHeader))
                return min;

            // check if configured
            FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
            Parameter parameter = fewsHeader.getParameter();

            if (displayOptions != null)
                min = displayOptions.getMin(parameter,timeSeries.getTimeStep().isEquidistant());

            return min;
        }
        public String getSeriesCaption(TimeSeriesArray timeSeries) {
            TimeSeriesHeader header = timeSeries.getHeader();

            if (header instanceof FewsTimeSeriesHeader) {
                FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
                Parameter parameter = fewsHeader.getParameter();
                return parameter.getShortName();
            }
            else {
                return header.toString();
            }
        }
        /**
         * Series whose parameters share a group get the same key and so share a plot; a non-FEWS
         * series is keyed by its own header.
         */
        public Object getPlotKey(TimeSeriesArray timeSeries) {
            TimeSeriesHeader header = timeSeries.getHeader();

            if (header instanceof FewsTimeSeriesHeader) {
                FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
                return  fewsHeader.getParameter().getGroup();
            }
            else {
                return header;
            }
        }
        /**
         * Only two key types produce a caption: a FEWS header gives its caption and a String is
         * used as is; any other key, including a non-FEWS header returned by getPlotKey, gives an
         * empty caption.
         */
        public String getAxisCaption(Object verticalAxiskey) {
            String caption = "";
            if (verticalAxiskey instanceof FewsTimeSeriesHeader) {
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) verticalAxiskey;
                caption = header.getCaption();
            }
            else if(verticalAxiskey instanceof String) {
                caption = (String)verticalAxiskey;
            }
            return caption;

        }
        public void seriesDoubleClicked(TimeSeriesArray timeSeries, long time, float value) {
        }
        /**
         * The key is cast to String, so any other key type throws ClassCastException; without
         * display options the result is null.
         */
        public String getDomainMarkerLineStyle(Object key) {
            String name = (String) key;
            String lineStyle = null;
            if (displayOptions != null)
                lineStyle = displayOptions.getLineStyle(name);
            return lineStyle;
        }

        public Color getDomainMarkerColor(Object key) {
            String name = (String) key;
            Color preferredColor = null;
            if (displayOptions != null)
                preferredColor = displayOptions.getColor(name);
            return preferredColor;
        }
        /**
         * No threshold values are supplied, so none are drawn.
         */
        public ThresholdValueSet getSeriesThresholds(TimeSeriesArray timeSeries){
            return null;
        }
    }
    /**
     * One instance is created with the dialog and registered with the chart bean by initialize.
     */
    private ChartBeanListener chartBeanListener = new ChartBeanListener();


    /**
     * jbInit and pack run inside a try block, so any checked exception is rethrown wrapped in a
     * RuntimeException. The dialog is centered on its owner only when a top window can be found.
     */
    public TypicalProfileViewDialog(JDialog owner, String title, boolean modal) {
        super(owner, title, modal);
          try {
              jbInit();
              pack();
          }
          catch(Exception exception) {
              throw new RuntimeException(exception);
          }

          if (WindowUtils.findTopWindow( ) != null) WindowUtils.centerToOwner(this);

    }

    public void setDisplayOptions(TimeSeriesDisplayOptions displayOptions) {
        this.displayOptions = displayOptions;
    }
    /**
     * Wraps the split pane in a panel whose minimum and preferred size are both 725 by 350 pixels.
     */
    public JComponent getUI(){
        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(splitPane, BorderLayout.CENTER);
        contentPanel.setMinimumSize(new Dimension(725, 350));
        contentPanel.setPreferredSize(new Dimension(725, 350));
        return contentPanel;
    }
    public JComponent getStatusBar() {
        return null;
    }

    public void helpAction(){

    }

    /**
     * Uses the standard command row from the superclass.
     */
    public JToolBar getCommandRow() {
        return super.getStandardCommandRow();
    }
    public JButton getDefaultButton(){
        return null;
    }

    /**
     * The divider is first set to half the width and then to 300 pixels; the last call wins, so
     * the divider starts at 300 pixels.
     */
    private void jbInit() {

        splitPane.setDividerSize(5);
        splitPane.setDividerLocation(0.5);
        splitPane.getDividerLocation();
        splitPane.setDividerLocation(300);
        splitPane.setOneTouchExpandable(false);
        splitPane.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                splitPane_propertyChange(e);
            }
        });
    }

    private void splitPane_propertyChange(PropertyChangeEvent e) {

    }
    /**
     * Creates new beans on each call and adds them to the split pane, so calling it more than once
     * adds another pair of beans. If timeSeriesArrays is null, both beans are created and shown
     * but left without data.
     */
    public void initialize(long systemTime,  TimeSeriesArrays timeSeriesArrays,  boolean isEditable, DateFormat dateFormat ){
        this.isEditable = isEditable;
        // The table bean is built from systemTime and gets its listener before init loads the
        // series.
        timeSeriesTableBean = new TimeSeriesTableBean(systemTime);
        timeSeriesTableBean.addListener(new TableBeanListener());
        if (timeSeriesArrays != null) timeSeriesTableBean.init(timeSeriesArrays);

        // The chart bean is created with a null first argument, the given date format and two
        // datum labels.
        timeSeriesChartBean = new TimeSeriesChartBean(null, dateFormat, "local datum", "global datum");
        // Both time markers start at systemTime.
        timeSeriesChartBean.putTimeMarker("systemTime", systemTime);
        timeSeriesChartBean.putTimeMarker("displayTime", systemTime);
        timeSeriesChartBean.setVerticalLegend(false);
        timeSeriesChartBean.addListener(chartBeanListener);
        // The chart's listener is registered before init, so styling lookups apply to the first
        // series loaded.
        if (timeSeriesArrays != null) {timeSeriesChartBean.init(timeSeriesArrays);}

        splitPane.add(timeSeriesTableBean,JSplitPane.LEFT);
        splitPane.add(timeSeriesChartBean,JSplitPane.RIGHT);

        // Editing is switched on regardless of isEditable; whether each column can actually be
        // edited still depends on isColumnEditable.
        timeSeriesTableBean.setEditingEnabled(true);

        timeSeriesTableBean.initContextMenu();

     }
}
