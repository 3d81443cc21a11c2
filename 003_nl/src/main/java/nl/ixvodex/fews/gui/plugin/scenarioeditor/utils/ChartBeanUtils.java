package nl.ixvodex.fews.gui.plugin.scenarioeditor.utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDisplayUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.libx.jep.JepPlus;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.nfunk.jep.Node;

/**
 * This class creates a <code>TimeSeriesChartBean</code> and provides methods for updating
 * this chart under certain user actions performed in the <code>ScenarioEditor</code>.
 * The <code>TimeSeriesChartBean</code> can update its view of the time series which are
 * displayed in the <code>ScenarioEditor</code>. If necessary, the model does the
 * calculations for producing the modified series to be displayed in the chart. The
 * response to specific user actions is implemented by appropriately stopping and starting
 * an <code>ActionListener</code> which is attached to a <code>Timer</code>.
 */

public class ChartBeanUtils {
    private static final Logger logger = LogManager.getLogger();

    private final ScenarioEditorDialog scenarioEditorDialog;
    private final TimeSeriesSets timeSeriesSets;
    /**
     * Replaced each time a listener starts; the timer below is what fires it.
     */
    private ChartViewUpdater chartUpdater = null;
    private TimeSeriesChartBean chartBean;
    private TimeSeriesArrays timeSeriesArrays;
    private Period chartViewPeriod;
    private final TaskRunDescriptorSelection taskRunDescriptors;
    private Timer viewUpdateTimer = null;
    private TimeSeriesArray profileArray = null;

    private TimeSeriesArray modifiedArray = null; // modified version of the primary
                                                  // timeseries

    // Updates the bean's view of the underlying time series.
    private class ChartViewUpdater implements ActionListener {
        private final boolean doCalculation;
        private final String variable;
        private final String formula;

        public ChartViewUpdater(boolean doCalc, String variable, String thisFormula) {
            doCalculation = doCalc;
            this.variable = variable;
            this.formula = thisFormula;
        }

        public void actionPerformed(ActionEvent e) {

            // Do nothing if the zoomed period has not changed
            if (!chartBean.getZoomedPeriod().equals(chartViewPeriod)) {
                // Recorded before the read, so a read that fails is not retried on every tick; it
                // is tried again only after the zoom changes.
                chartViewPeriod = chartBean.getZoomedPeriod();

                try {
                    FewsExplorerSelection selection = scenarioEditorDialog.getEnvironment().getSelection();
                    long displayTime = scenarioEditorDialog.getDisplayTime();

                    TimeSeriesView view = scenarioEditorDialog.getDataStore().createTimeSeriesView(selection.getSystemActivityDescriptor(),
                                                                                                   scenarioEditorDialog.getEnvironment().getRegionConfig(), displayTime);
                    view.setThresholdsVisible(true);
                    // The zoomed period is made relative to the display time and resolved against
                    // that same time before it overrules the view period.
                    view.setOverrulingViewPeriod(chartViewPeriod.toRelativePeriod(scenarioEditorDialog.getDisplayTime()).getPeriod(displayTime));
                    view.setOverruleViewPeriodAlways(true);
                    // Unlike the first read in the constructor, refreshes hide missing simulated
                    // historical and forecast series.
                    view.setMissingSimulatedHistoricalVisible(false);
                    view.setMissingSimulatedForecastVisible(false);
                    view.setTaskRunSelection(taskRunDescriptors);

                    FewsTimeSeriesHeaders headers = view.createTimeSeriesHeaders(timeSeriesSets);

                    // With no headers the previous arrays are kept and the chart is not touched,
                    // because this return also skips the repaint below.
                    if(headers.size() == 0) {
                        return;
                    }

                    // Primary displayed series is read from the underlying data store
                    timeSeriesArrays = view.read(new FewsTimeSeriesHeaders(headers.get(0)));

                    // Initialize the array containing the modified series and add it to timeseriesarrays
                    if(headers.size() > 1){
                        // The second header only shapes an empty series, which later receives
                        // derived or profile values.
                        modifiedArray = view.createEmptyTimeSeriesArray(headers.get(1));
                        timeSeriesArrays.add(modifiedArray);
                    }

                    // The calculation runs before the profile. When both apply, the profile
                    // replaces the derived series as the second curve.
                    if(doCalculation) {
                        modifyTimeseries(variable, formula);
                    }

                    if(profileArray != null){
                        profileTimeseries();
                    }
                } catch(Exception exc) {
                    logger.info("Exception caught while attempting to update time series arrays for chart display. %s", exc);
                }
                // Runs even after a caught exception, so the chart shows whatever timeSeriesArrays
                // holds at that point.
                chartBean.updateTimeSeriesArrays(timeSeriesArrays);
                chartBean.adjustAutoRange();
                chartBean.updateUI();
                chartBean.repaint();
            }
        } // actionPerformed()
    } // ChartViewUpdater class

    /**
     * Requires timeSeriesSets to yield at least one header, because the first header is read
     * directly.
     */
    public ChartBeanUtils(ScenarioEditorDialog scenarioEditorDialog, TimeSeriesSets timeSeriesSets, RelativePeriod viewPeriod) throws Exception {

        this.scenarioEditorDialog = scenarioEditorDialog;
        // Stays null until createChartBean. Until then updateBean does nothing, and the updater,
        // which dereferences the bean, must not be started.
        chartBean = null;

        this.timeSeriesSets = timeSeriesSets;

        FewsExplorerEnvironment environment = scenarioEditorDialog.getEnvironment();
        FewsExplorerSelection selection = environment.getSelection();
        long displayTime = scenarioEditorDialog.getDisplayTime();

        taskRunDescriptors = selection.getTaskRunDescriptors();
        chartViewPeriod = viewPeriod.getPeriod(displayTime);

        TimeSeriesView view = scenarioEditorDialog.getDataStore().createTimeSeriesView(selection.getSystemActivityDescriptor(),
                                                                                       scenarioEditorDialog.getRegionConfig(), displayTime);
        view.setThresholdsVisible(true);
        view.setOverrulingViewPeriod(chartViewPeriod);
        view.setOverruleViewPeriodAlways(true);
        view.setTaskRunSelection(taskRunDescriptors);

        FewsTimeSeriesHeaders headers = view.createTimeSeriesHeaders(timeSeriesSets);

        // Primary displayed series is read from the underlying data store
        timeSeriesArrays = view.read(new FewsTimeSeriesHeaders(headers.get(0)));

        // Initialize the array containing the modified series and add it to timeseriesarrays
        if(headers.size() > 1) {
            modifiedArray = view.createEmptyTimeSeriesArray(headers.get(1));
            timeSeriesArrays.add(modifiedArray);
        }
    } // constructor

    /**
     * Modifies the modifiedArray to derive a new series using the input formula.
     *
     * @param variable name of the variable in the formula that will be mapped to the
     *        values of the input array
     * @param formula Expression to be used to modify the timeseries
     */
    public void modifyTimeseries(String variable, String formula) {
        if(timeSeriesArrays.size() > 0) {
            TimeSeriesArray sourceArray = (TimeSeriesArray)timeSeriesArrays.get(0);

            // Ensure that the modified array is of the same type
            TimeSeriesArray copyArray = new TimeSeriesArray(sourceArray);

            // Initialize the array which will contain the modified series
            TimeSeriesArray derivedArray;
            if(modifiedArray != null) {
                // Takes the second header when one exists but the times and values of the source;
                // without one it reuses the source header.
                derivedArray = new TimeSeriesArray(modifiedArray.getHeader(), sourceArray);
            } else {
                derivedArray = new TimeSeriesArray(sourceArray);
            }

            // Perform the calculation and replace the modified array's values with the derived values
            if(copyArray.isScalar()) {
                JepPlus plus = new JepPlus();
                plus.addStandardFunctions();
                // Lets the formula use the variable name without declaring it first.
                plus.setAllowUndeclared(true);

                try {
                    final Node data = plus.parse(formula);

                    if(plus.hasError()) {
                        throw new IllegalArgumentException(plus.getErrorInfo() + " see in expression " + formula);
                    }

                    // Calculate each series and use them to replace the modified array's values
                    final int size = copyArray.size();
                    for(int i = 0; i < size; i++) {
                        plus.setVarValue(variable, (copyArray.getValue(i)));
                        // The result must be a Double, or the cast fails and is rethrown below.
                        // Each value is narrowed to float.
                        derivedArray.setFloatValues(i, 1, (float)(double)(Double)plus.evaluate(data));
                    }
                 } catch(Exception e) {
                    // Parse, evaluation and cast errors all end here, before the clear below, so
                    // timeSeriesArrays is left as it was.
                    throw new IllegalArgumentException(" see in expression " + formula, e);
                }
            }
            // Add the modified arrays to the timeseriesarrays so they are available for display
            timeSeriesArrays.clear();
            timeSeriesArrays.add(copyArray);
            timeSeriesArrays.add(derivedArray);
        }
    } // modifyTimeseries()

    /**
     * Does nothing before createChartBean. Unlike the timer update, it does not call repaint.
     */
    public void updateBean() {
        if(chartBean != null) {
            chartBean.updateTimeSeriesArrays(timeSeriesArrays);
            chartBean.adjustAutoRange();
            chartBean.updateUI();
        }
    }

    /**
     * Only the first array of otherArrays is kept. It is applied again on every zoom refresh from
     * then on.
     */
    public void profileTimeseries(TimeSeriesArrays otherArrays) {
        profileArray = (TimeSeriesArray)otherArrays.get(0);
        profileTimeseries();
    }

    /**
     * Requires profileArray to be set and timeSeriesArrays to be non-empty. Afterwards the second
     * series carries the profile values under the second header, or under the first series' header
     * when there is no second header.
     */
    private void profileTimeseries() {

        TimeSeriesArray basicArray = (TimeSeriesArray)timeSeriesArrays.get(0);
        basicArray = new TimeSeriesArray(basicArray);
        TimeSeriesArray newArray;

        if(modifiedArray != null) {
            newArray = new TimeSeriesArray(modifiedArray.getHeader(), profileArray);
        } else {
            newArray = new TimeSeriesArray(basicArray.getHeader(), profileArray);
        }

        // Add the modified arrays to the timeseriesarrays so they are available for display
        timeSeriesArrays.clear();
        timeSeriesArrays.add(basicArray);
        timeSeriesArrays.add(newArray);
    } // profileTimeseries()

    /**
     * Creates the TimeSeriesChartBean and returns it.
     * Sets the time markers, datum and other options and initializes the bean with the
     * contents of the TimeSeriesArrays. Without time series arrays the dialog's chart bean
     * is reused and repainted.
     *
     * @param chartTitle title shown on the chart
     * @return the TimeSeriesChartBean
     */
    public TimeSeriesChartBean createChartBean(final String chartTitle) {

        FewsExplorerEnvironment environment = scenarioEditorDialog.getEnvironment();
        final TimeSeriesDisplayOptions timeSeriesDisplayOptions = TimeSeriesDisplayOptions.getInstance(scenarioEditorDialog.getDataStore(), environment.getRegionConfig());
        ChartOptions options = new ChartOptions(timeSeriesDisplayOptions);

        chartBean = new TimeSeriesChartBean(chartViewPeriod, environment.getDateFormat(), scenarioEditorDialog.getLocalDatumName(), scenarioEditorDialog.getGlobalDatumName(), options);

        if(timeSeriesArrays != null) {

            final long systemTime = environment.getSystemTime();
            final long[] forecastStartTimes = TimeSeriesDisplayUtils.getForecastStartTimes(timeSeriesArrays);

            chartBean.putTimeMarker("forecastStartTime", forecastStartTimes);
            // Both the time-zero and system-time markers use the system time.
            chartBean.putTimeMarker("timeZero", systemTime);
            chartBean.putTimeMarker("systemTime", systemTime);
            long displayTime = scenarioEditorDialog.getDisplayTime();
            chartBean.putTimeMarker("displayTime", displayTime);
            // zoomOut returns the chart to the initial view period.
            chartBean.setUnzoomedPeriod(chartViewPeriod);

            chartBean.setDatumLocal(true);
            // At most one lower and one upper threshold are included.
            chartBean.setMaxLowerThresholdsIncluded(1);
            chartBean.setMaxUpperThresholdsIncluded(1);
            chartBean.setLegendLocation(LegendTitlePlus.LegendLocation.HORIZONTAL);
            chartBean.setTitle(chartTitle);
            chartBean.setIncludeUnreliableValuesInAutoRange(false);
            chartBean.setCursorTime(displayTime);

            chartBean.init(timeSeriesArrays);
            chartBean.zoomOut();

        } else {
            chartBean = scenarioEditorDialog.chartBean;
            chartBean.setTitle(chartTitle);
            chartBean.repaint();
        }
        return chartBean;
    }

    /**
     * Starts the action listener for the chart bean's zoom buttons. This resets the chart bean's view of the timeseries arrays when the zoom changes.
     * The time series arrays are modified by applying formula to the time series supplied in timeSeriesArrays. The modified time series will be displayed on the chart in
     * a second curve.
     *
     * @param variable name of the variable to be substituted in formula
     * @param formula expression used to modify the time series
     */
    public void startActionListener(String variable, String formula){
        // startListener stops any running timer first, so only one updater polls at a time.
        chartUpdater = new ChartViewUpdater(true, variable, formula);
        startListener();
    }

    /**
     * Starts the action listener for the chart bean's zoom buttons. This resets the chart bean's view of the timeseries arrays when the zoom changes.
     */
    public void startActionListener(){
        stopActionListener();
        chartUpdater = new ChartViewUpdater(false, null, null);
        startListener();
    }

    private void startListener(){

        stopActionListener();

        // Polls the zoomed period every 50 ms. A Swing Timer fires on the event dispatch thread,
        // so the updater can touch the chart bean directly.
        viewUpdateTimer = new Timer(50, chartUpdater);
        viewUpdateTimer.start();

    } // startListener()

    /**
     * Stops the action listener for the chart bean's zoom buttons
     */
    public void stopActionListener(){
        if(viewUpdateTimer != null) {
            viewUpdateTimer.stop();
        }
    }

    /**
     * Accepts arrays that do not mix scalars and coverages and, when a second header exists,
     * contain its type.
     */
    public boolean compatibleWith(TimeSeriesArrays arrays) {
        return !arrays.containsScalarsAndCoverages() && (modifiedArray == null || arrays.contains(modifiedArray.getType()));
    }
} // ChartBeanUtils
