/*
 * Shows a horizontally zoomable overview chart (a scroller) of the dialog's time series, loaded
 * over a period wider than the main view period. readTimeSeries picks the scroller period and
 * headers, reads thinned data into loadedTimeSeriesArrays, and must run before updateUI, which
 * returns early until those arrays exist and then pushes them, the zoom and the time markers into
 * the chart bean. User zooms, selections and setter calls only raise the two atomic dirty flags,
 * which a caller polls with read-and-clear getters to decide whether to reread or redraw. Picking
 * an edit period in the chart stores a new main view period and notifies the registered
 * ActionListener.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class TimeSeriesDialogScroller extends JPanel {

    private FewsEnvironment environment;
    /**
     * Period the scroller chart is zoomed to and that data is read for; it stays null until
     * readTimeSeries has run once.
     */
    private Period viewPeriodTimeSeriesDialogScroller = null;
    /**
     * Main view period, shown in the scroller as annotations between its start and end.
     */
    private Period viewPeriodTimeSeriesChartBean = null;
    private TimeSeriesChartBean timeSeriesDialogScrollerChartBean;
    private static final Dimension BUTTON_DIMENSION = new Dimension(25, 25);
    private ActionListener actionListener = null;
    private boolean scrollerConfigured = false;
    /**
     * Set when the scroller needs its series reread, cleared by readTimeSeries or by the
     * read-and-clear getter.
     */
    private AtomicBoolean scrollerTimeSeriesDirty = new AtomicBoolean(false); //only check or read one thread at the time
    /**
     * Set when the chart bean needs redrawing, cleared by updateUI or by the read-and-clear
     * getter.
     */
    private AtomicBoolean scrollerChartBeanDirty = new AtomicBoolean(false);
    /**
     * When true, the next readTimeSeries chooses a fresh scroller period instead of keeping the
     * chart's current zoom.
     */
    private boolean initializeZoomPeriod = false;
    /**
     * Raised during updateUI so that zoom events caused by the update itself do not mark the
     * series dirty.
     */
    private boolean disableEvents = false;
    /**
     * Spans from 60 days before to 20 days after the time it is resolved against, used when no
     * other scroller period is available.
     */
    private static final RelativePeriod DEFAULT_RELATIVE_PERIOD = new RelativePeriod(-SimpleEquidistantTimeStep.DAY.getStepMillis() * 60, SimpleEquidistantTimeStep.DAY.getStepMillis() * 20);
    private LegendTitlePlus.LegendLocation legendLocation = LegendTitlePlus.LegendLocation.VERTICAL;
    private boolean legendVisible = false;
    private boolean axisTitlesVisible = true;
    private FewsTimeSeriesHeaders newHeaders = FewsTimeSeriesHeaders.NONE;
    private TimeSeriesDisplayOptions timeSeriesDisplayOptions = TimeSeriesDisplayOptions.NONE;
    private TSDChartOptions chartOptions;
    private TimeSeriesArrays loadedTimeSeriesArrays;

    public void initZoomPeriod() {
        this.initializeZoomPeriod = true;
    }

    /**
     * Returns whether a redraw was requested and clears the flag in the same atomic step, so each
     * request is reported once.
     */
    public boolean scrollerChartBeanDirty() {
        return scrollerChartBeanDirty.getAndSet(false);
    }

    public boolean scrollerTimeSeriesDirty() {
        return scrollerTimeSeriesDirty.getAndSet(false);
    }

    public void setTimeSeriesDirty() {
        scrollerTimeSeriesDirty.set(true);
    }

    public void setScrollerChartBeanDirty() {
        scrollerChartBeanDirty.set(true);
    }

    /**
     * The listener is called directly with a null event, so setActionListener must have been
     * called before the chart can deliver an edit period.
     */
    private void setNewViewPeriod(long startTime, long endTime) {
        this.viewPeriodTimeSeriesChartBean = new Period(startTime, endTime);
        actionListener.actionPerformed(null);
        scrollerChartBeanDirty.set(true);
    }

    public Period getViewPeriodTimeSeriesChartBean() {
        return viewPeriodTimeSeriesChartBean;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * A user zoom marks the series dirty so the next read covers the new zoom, and clears
     * initializeZoomPeriod so that read keeps this zoom.
     */
    private void zoomPeriodChangeListener(Period period) {
        if (disableEvents) {
            return;
        }
        scrollerTimeSeriesDirty.set(true);
        initializeZoomPeriod = false;
    }

    public void setLegendVisible(boolean legendVisible) {
        this.legendVisible = legendVisible;
        scrollerChartBeanDirty.set(true);
    }

    public void setLegendLocation(LegendTitlePlus.LegendLocation legendLocation) {
        this.legendLocation = legendLocation;
        scrollerChartBeanDirty.set(true);
    }

    TimeSeriesDialogScroller(FewsEnvironment environment, Period period) {
        this.environment = environment;
        timeSeriesDisplayOptions = TimeSeriesDisplayOptions.getInstance(environment.getDataStore(), environment.getRegionConfig());
        int legendFontSize = timeSeriesDisplayOptions.getLegendFontSize();
        int axisTitleFontSize = timeSeriesDisplayOptions.getAxisTitleFontSize();
        int tickLabelFontSize = timeSeriesDisplayOptions.getTickLabelFontSize();
        chartOptions = new TSDChartOptions();
        chartOptions.setPlotPerEnsemble(false);
        chartOptions.setEnvironment(environment);
        chartOptions.setRegionConfig(environment.getRegionConfig());
        chartOptions.setDisplayOptions(timeSeriesDisplayOptions);

        // Widens the given period by half its duration on each side, so a 10-day period gives a
        // 20-day initial view centred on it.
        long offsetTime = period.getDuration() / 2;
        Period validViewPeriod = Period.create(MathUtils.inc(period.getStartTime(), -offsetTime), MathUtils.inc(period.getEndTime(), +offsetTime));
        // Falls back to a period built from the system time when the widened period is NEVER.
        if (validViewPeriod == Period.NEVER) {
            validViewPeriod = Period.create(environment.getSystemTime());
        }

        this.timeSeriesDialogScrollerChartBean = new TimeSeriesChartBean(validViewPeriod, environment.getDateFormat(), "local datum", "global datum", chartOptions);
        timeSeriesDialogScrollerChartBean.addZoomPeriodChangeListener(this::zoomPeriodChangeListener);
        //TimeSeries mouse selection listeners
        timeSeriesDialogScrollerChartBean.addSelectionChangeListener(value -> scrollerTimeSeriesDirty.set(true));
        timeSeriesDialogScrollerChartBean.setLegendLocation(legendLocation);
        // Selecting a period in the chart turns it into the new main view period.
        timeSeriesDialogScrollerChartBean.setEditPeriodSelectedListener(value -> setNewViewPeriod(((Period) value).getStartTime(), ((Period) value).getEndTime()));
        timeSeriesDialogScrollerChartBean.setAllowHorizontalZoom(true);
        timeSeriesDialogScrollerChartBean.setAllowVerticalZoom(false);
        timeSeriesDialogScrollerChartBean.setZoomedPeriod(validViewPeriod);
        timeSeriesDialogScrollerChartBean.setLegendFont(SwingUtils.getFont(legendFontSize));
        // A font size of 0 is used when axis titles are hidden.
        timeSeriesDialogScrollerChartBean.setAxisTitleFont(SwingUtils.getFont(axisTitlesVisible ? axisTitleFontSize : 0f));
        timeSeriesDialogScrollerChartBean.setBottomTitleFont(SwingUtils.getFont(axisTitlesVisible ? 12f : 0f));
        timeSeriesDialogScrollerChartBean.setTickLabelFont(SwingUtils.getFont(axisTitlesVisible ? tickLabelFontSize : 0f));
        this.setLayout(new BorderLayout());
        this.add(timeSeriesDialogScrollerChartBean, BorderLayout.CENTER);
    }

    public void setViewPeriodTimeSeriesChartBean(Period viewPeriodTimeSeriesChartBean) {
        this.viewPeriodTimeSeriesChartBean = viewPeriodTimeSeriesChartBean;
        scrollerChartBeanDirty.set(true);
    }

    /**
     * A NEVER period is replaced by the default relative period resolved against the system time.
     */
    private void setViewPeriodTimeSeriesDialogScroller(Period viewPeriodTimeSeriesDialogScroller) {
        if (viewPeriodTimeSeriesDialogScroller.equals(Period.NEVER)) {
            this.viewPeriodTimeSeriesDialogScroller = DEFAULT_RELATIVE_PERIOD.getPeriod(environment.getSystemTime());
        } else {
            this.viewPeriodTimeSeriesDialogScroller = viewPeriodTimeSeriesDialogScroller;
        }
    }

    public void updateUI(DisplayGroups.PlotNode selectedPlotNode, Period timeSeriesViewPeriod, long displayTime) {
        // Plot settings are applied even when the method returns early below.
        chartOptions.applyPlotSettings(selectedPlotNode);
        // Nothing is drawn until readTimeSeries has loaded arrays, which also ensures the scroller
        // period used below is set.
        if (loadedTimeSeriesArrays == null || timeSeriesViewPeriod == null) {
            return;
        } else if (timeSeriesViewPeriod == Period.NEVER) {
            return;
        }
        TimeSeriesArray.Type commonType = loadedTimeSeriesArrays.getCommonType();
        // Scalar map and coverage series are not plotted in the scroller.
        if (commonType == TimeSeriesArray.Type.SCALAR_MAP || commonType == TimeSeriesArray.Type.COVERAGE) {
            return;
        }
        disableEvents = true;
        this.viewPeriodTimeSeriesChartBean = timeSeriesViewPeriod;
        // Must run before setZoomedPeriod so the zoom already covers the main view period.
        expandScrollerViewPeriodIfNecessary(timeSeriesViewPeriod);
        chartOptions.getForecastLegend(loadedTimeSeriesArrays);
        chartOptions.setDisplayTime(environment.getSystemTime());
        chartOptions.assignColors(newHeaders);
        timeSeriesDialogScrollerChartBean.setLegendVisible(legendVisible);
        timeSeriesDialogScrollerChartBean.setLegendLocation(legendLocation);
        timeSeriesDialogScrollerChartBean.init(loadedTimeSeriesArrays);
        timeSeriesDialogScrollerChartBean.setZoomedPeriod(viewPeriodTimeSeriesDialogScroller);
        timeSeriesDialogScrollerChartBean.putTimeMarker("systemTime", environment.getSystemTime());
        timeSeriesDialogScrollerChartBean.putTimeMarker("displayTime", displayTime);
        // Annotations need data on the chart, so they are skipped for an empty result.
        if (!loadedTimeSeriesArrays.isEmpty()) {
            timeSeriesDialogScrollerChartBean.setScrollerAnnotations(timeSeriesViewPeriod.getStartTime(), timeSeriesViewPeriod.getEndTime());
        }
        // The chart was just refreshed, so a pending redraw request is dropped.
        scrollerChartBeanDirty.set(false);
        disableEvents = false;
    }

    /**
     * Moves each scroller edge that the view period crosses out past it by half the view duration
     * and marks the series dirty for a reread. Example: scroller days 10 to 40 and view days 5 to
     * 15 (duration 10) give scroller days 0 to 40.
     */
    private void expandScrollerViewPeriodIfNecessary(Period timeSeriesViewPeriod) {
        if (viewPeriodTimeSeriesDialogScroller.getStartTime() > timeSeriesViewPeriod.getStartTime()) {
            viewPeriodTimeSeriesDialogScroller = new Period(timeSeriesViewPeriod.getStartTime() - (timeSeriesViewPeriod.getDuration() / 2), viewPeriodTimeSeriesDialogScroller.getEndTime());
            scrollerTimeSeriesDirty.set(true);
        }
        if (viewPeriodTimeSeriesDialogScroller.getEndTime() < timeSeriesViewPeriod.getEndTime()) {
            viewPeriodTimeSeriesDialogScroller = new Period(viewPeriodTimeSeriesDialogScroller.getStartTime(), timeSeriesViewPeriod.getEndTime() + (timeSeriesViewPeriod.getDuration() / 2));
            scrollerTimeSeriesDirty.set(true);
        }
    }

    public void readTimeSeries(DisplayGroups.PlotNode selectedPlotNode, FewsTimeSeriesHeaders timeSeriesHeaders, Period timeSeriesViewPeriod, long displayTime) throws DataStoreException {
        // The scroller counts as configured only when the plot node has its own relative scroller
        // period.
        scrollerConfigured = selectedPlotNode != null && selectedPlotNode.getRelativeViewPeriodScroller() != null;
        TimeSeriesView timeSeriesView = environment.createTimeSeriesView(displayTime);
        // Three cases: keep the chart's current zoom, use the plot node's configured scroller
        // period and sets, or use the display options default widened to cover the view period.
        if (!initializeZoomPeriod) {
            setViewPeriodTimeSeriesDialogScroller(timeSeriesDialogScrollerChartBean.getZoomedPeriod());
            initializeZoomPeriod = false;
        } else if (scrollerConfigured) {
            setViewPeriodTimeSeriesDialogScroller(selectedPlotNode.getRelativeViewPeriodScroller().getRelativePeriod().getPeriod(environment.getSystemTime()));
            timeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(selectedPlotNode.getRelativeViewPeriodScroller().getTimeSeriesSets());
        } else {
            Period validViewPeriod = timeSeriesDisplayOptions.getScrollerDefaultViewPeriod().getPeriod(environment.getSystemTime());
            if (validViewPeriod == Period.NEVER) {
                validViewPeriod = DEFAULT_RELATIVE_PERIOD.getPeriod(environment.getSystemTime());
            }
            //adjust start and end scroller to view period
            if (validViewPeriod.getStartTime() > timeSeriesViewPeriod.getStartTime()) {
                validViewPeriod = new Period(timeSeriesViewPeriod.getStartTime() - (timeSeriesViewPeriod.getDuration() / 2), validViewPeriod.getEndTime());
            }
            if (validViewPeriod.getEndTime() < timeSeriesViewPeriod.getEndTime()) {
                validViewPeriod = new Period(validViewPeriod.getStartTime(), timeSeriesViewPeriod.getEndTime() + (timeSeriesViewPeriod.getDuration() / 2));
            }

            setViewPeriodTimeSeriesDialogScroller(validViewPeriod);
        }
        //definitive highest time resolution possible is achieved without thinning
        int chartWidth = timeSeriesDialogScrollerChartBean.getChartWidth();
        //Prevent zero-division on error
        if (chartWidth != 0 && viewPeriodTimeSeriesDialogScroller != Period.NEVER) {
            final long timeResolutionMillis = viewPeriodTimeSeriesDialogScroller.getDuration() / chartWidth;
            timeSeriesView.setThinningTimeResolutionMillis(timeResolutionMillis);
        }
        // The read always uses the scroller period rather than the period held by the headers.
        timeSeriesView.setOverruleViewPeriodAlways(true);
        timeSeriesView.setOverrulingViewPeriod(viewPeriodTimeSeriesDialogScroller);
        timeSeriesView.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
        FewsTimeSeriesHeaders updatedHeaders = getUpdatedHeaders(selectedPlotNode, timeSeriesHeaders, timeSeriesView);
        loadedTimeSeriesArrays = timeSeriesView.read(updatedHeaders);
        // Headers are kept so updateUI can assign colours to the same series that were read.
        newHeaders = updatedHeaders;
        scrollerTimeSeriesDirty.set(false);
        initializeZoomPeriod = false;
    }

    private FewsTimeSeriesHeaders getUpdatedHeaders(DisplayGroups.PlotNode selectedPlotNode, FewsTimeSeriesHeaders timeSeriesHeaders, TimeSeriesView timeSeriesView) throws DataStoreException {
        if (selectedPlotNode == null) {
            return timeSeriesView.createTimeSeriesHeaders(timeSeriesHeaders, true);
        } else if (scrollerConfigured) {
            return timeSeriesView.createTimeSeriesHeaders(selectedPlotNode.getRelativeViewPeriodScroller().getTimeSeriesSets());
        } else {
            // Walks the series from last to first, and with <= a later visit wins ties, so the
            // lowest index of the highest weight is chosen; weights 2, 5, 5 pick index 1.
            DisplayGroups.SubPlot subPlot; //select highest weight subplot
            int subPlotWeight = -1;
            int subPlotIndex = -1;
            for (int i = 0; i < selectedPlotNode.size(); i++) {
                int index = selectedPlotNode.size() - 1 - i;
                subPlot = selectedPlotNode.getSeries(index).getSubPlot();
                if (subPlotWeight <= subPlot.getPlotWeight()) {
                    subPlotWeight = subPlot.getPlotWeight();
                    subPlotIndex = index;
                }
            }
            return timeSeriesView.createTimeSeriesHeaders(selectedPlotNode.getTimeSeriesSetsForSubPlot(selectedPlotNode.getSeries(subPlotIndex).getSubPlot()));
        }
    }

    public TimeSeriesArrays<FewsTimeSeriesHeader> getTimeSeriesArrays() {
        return loadedTimeSeriesArrays;
    }
}
