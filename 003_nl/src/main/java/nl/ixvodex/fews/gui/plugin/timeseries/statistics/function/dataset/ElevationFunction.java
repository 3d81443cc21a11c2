/*
 * Plots elevation profiles at one selected time, with one subplot per parameter group sharing a
 * common x axis, and a slider that picks the time. calculateStatistics validates the input, builds
 * the list of slider times, caches the series and marks the slider panel dirty; it returns no
 * dataset. provideChartComponent then groups the cached series into subplots, builds the chart and
 * draws the first time. Each slider move sets the selected time and redraws through updateChart.
 * The date format, error bar IDs and plot node setters must be called before the chart is built,
 * because the grouping, colouring and title formatting read them.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.DataSetBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredStatisticalFunctionConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.DateFormatConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.InputValidationProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserInputComponentUpdateProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.framework.ChartFactory;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.display.DisplayGroupsPlotNodeConsumer;
import nl.ixvodex.fews.util.display.StatisticalFunctionDisplayInfo;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.DaysOfMonthTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepType;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.Range;
import org.jfree.data.general.Dataset;

/**
 * Works both as a statistical function and as its own slider provider, so the chart, slider times
 * and selected time live in shared fields that are read by the Swing listener and by the
 * chart-building methods.
 */
public class ElevationFunction extends TimeSeriesStatisticalFunction implements InputValidationProvider, UserInputComponentUpdateProvider, DataSetBasedStatisticalFunction,
                                                                                ConfiguredStatisticalFunctionConsumer, DisplayGroupsPlotNodeConsumer, DateFormatConsumer {


    /**
     * One subplot per parameter group, rebuilt from scratch on each provideChartComponent call.
     */
    private HashMap<ParameterGroup, ElevationParameterGroupSubPlot> parameterGroupSubPlotMap = null;
    private FastDateFormat dateFormat = null;

    /**
     * Series cached by calculateStatistics so provideChartComponent can build the chart from them,
     * since no dataset is returned.
     */
    private TimeSeriesArrays cachedTimeSeriesArrays = null;
    private JFreeChart chart = null;
    /**
     * Stays false until initMappings has run, so slider events that arrive before the subplots
     * exist do nothing; it is never reset afterwards.
     */
    private boolean mappingInitialized = false;
    /**
     * Passed unchanged to every subplot; stays null unless setStatisticalFunctionDisplayInfo was
     * called first.
     */
    private ElevationSeriesID[] errorBarIDs = null;

    /**
     * Long.MIN_VALUE means there are no slider times, and provideUserInputComponent then returns
     * an empty panel.
     */
    private long timeSliderTime = Long.MIN_VALUE;
    private DisplayGroups.PlotNode plotNode = null;
    /**
     * Slider position i selects sliderTimes[i], so the slider range always follows this array's
     * length.
     */
    private long[] sliderTimes = null;
    /**
     * Set by calculateStatistics and cleared once a new slider has been built, telling the
     * framework to request a fresh input component.
     */
    private boolean userComponentDirty = false;


    public ElevationFunction(FunctionType type) {
        super(type, 0L, false);
    }

    @Override
    public void setConfiguredDateFormat(FastDateFormat configuredDateFormat) {
        // A time zone pattern is appended so the chart title, which updateXYSeries formats with
        // this format, shows the zone.
        dateFormat = configuredDateFormat.duplicate();
        TimeZoneUtils.appendTimeZonePattern(dateFormat);

    }

    /*
        we support the following time steps: day of month (from <DaysOfMonthTimeStep>) and equidistant (with common time step)
     */
    @Override
    public boolean validateInputTimeSeries(TimeSeriesArrays timeSeriesArrays) {
        // Day-of-month input is tried first; any other input must pass the equidistant checks.
        if (isValidDayOfMonthTimeSteps(timeSeriesArrays))
            return true;

        return isValidTimeSteps(timeSeriesArrays);
    }

    /**
     * True only when every series uses a DAYS_OF_MONTH step with the same encoded definition; an
     * empty input gives false.
     */
    private boolean isValidDayOfMonthTimeSteps(TimeSeriesArrays timeSeriesArrays) {
        if (timeSeriesArrays.isEmpty())
            return false;

        DaysOfMonthTimeStep previousTimeStep = null;

        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            if (timeSeriesArrays.get(i).getTimeStep().getType() != TimeStepType.DAYS_OF_MONTH)
                return false;
            DaysOfMonthTimeStep timeStep = (DaysOfMonthTimeStep) timeSeriesArrays.get(i).getTimeStep();

            // The first step becomes the reference, so on the first pass the comparison below
            // checks the step against itself and always passes.
            if (previousTimeStep == null) {
                previousTimeStep = timeStep;
            }
            if (!timeStep.getEncoded().equals(previousTimeStep.getEncoded()))
                return false;
        }
        return true;
    }

    /**
     * Accepts input where at least one series has a fixed-millisecond step, the first series has a
     * regular step, and at least one series holds a reliable or doubtful value.
     */
    public boolean isValidTimeSteps(TimeSeriesArrays timeSeriesArrays) {
        if (timeSeriesArrays.isEmpty())
            return false;

        boolean atLeastOneSupportedTimeStepFound = false;
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            // One fixed-millisecond series is enough here; series with variable steps are skipped
            // later in getEquidistantTimes.
            if (!timeStepWithVariableMillis(timeSeriesArrays.get(i))) {
                atLeastOneSupportedTimeStepFound = true;
                break;
            }
        }
        if (!atLeastOneSupportedTimeStepFound) {
            if (log.isDebugEnabled())
                log.debug("Cannot show elevation since there is no time series with any of the supported time steps : %s, %s, %s, %s",
                          TimeStepType.SIMPLE_EQUIDISTANT, TimeStepType.TIMES_OF_DAY, TimeStepType.TIMES_OF_HOUR, TimeStepType.TIMES_OF_WEEK
                );
            return false;
        }
        // Only the first series' step is checked for regularity.
        if (!timeSeriesArrays.get(0).getHeader().getTimeStep().isRegular())
            return false;
        //at leas one reliable or doubtful value is required to show anything
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            if (timeSeriesArrays.get(i).containsReliableOrDoubtfulValue())
                return true;
        }
        return false;
    }

    @Override
    public void init(TimeSeriesArrays timeSeriesArrays) {

    }

    @Override
    public boolean updateUserInputComponent(TimeSeriesArrays timeSeriesArrays) {
        // Stays true from calculateStatistics until provideUserInputComponent has built the
        // matching slider.
        return userComponentDirty;
    }


    @Override
    public JComponent provideUserInputComponent(TimeSeriesArrays timeSeriesArrays) {
        JPanel panel = new JPanel();
        // No slider times were found, so there is nothing to choose from and no slider is added.
        if (timeSliderTime == Long.MIN_VALUE) { //no data
            return panel;
        }

        JSlider slider = new JSlider();
        slider.setMajorTickSpacing(1);
        slider.setPaintTicks(true);
        slider.setPaintTrack(true);
        slider.setSnapToTicks(true);
        slider.setMinimum(0);
        // Positions run from 0 to length - 1, one per slider time; for example, five times give a
        // slider from 0 to 4.
        slider.setMaximum(sliderTimes.length - 1);
        // Position 0 matches calculateStatistics, which set the selected time to sliderTimes[0].
        slider.setValue(0); //start time

        panel.add(slider);
        slider.addChangeListener(this::timeSliderChangeListener);
        userComponentDirty = false;

        return panel;
    }

    private void timeSliderChangeListener(ChangeEvent e) {
        JSlider slider = (JSlider) e.getSource();
        int sliderPos = slider.getValue();
        // The slider position is an index into sliderTimes, and the chart is redrawn at once for
        // the new time.
        timeSliderTime = sliderTimes[sliderPos];
        updateChart();
    }


    /*
     *  update the X ranges when the time slider changes since the time series differ in length!
     */
    private void updateXYPlotRanges() {
        if (chart != null) {

            // The x range is the join of every subplot's range because the domain axis is shared,
            // while each subplot keeps its own y range.
            FloatRange parameterXRange = FloatRange.EMPTY;
            for (ElevationParameterGroupSubPlot group : parameterGroupSubPlotMap.values()) {
                parameterXRange = parameterXRange.join(group.getRangeX());
                FloatRange rangeY = group.getRangeY();
                group.setYRange(getRange(rangeY.getLowerValue(), rangeY.getUpperValue()));
            }
            ((CombinedDomainXYPlot) chart.getPlot()).getDomainAxis().setRange(getRange(parameterXRange.getLowerValue(), parameterXRange.getUpperValue()));


        }
    }

    /**
     * Pads a range by 5 % of its width on each side; for example, 10..20 gives extra 0.5 and the
     * range 9.5..20.5. If the bounds still hold the sentinel values Float.MAX_VALUE and
     * Float.MIN_VALUE, it returns 0..1.
     */
    private static Range getRange(float min, float max) {
        if (min != Float.MAX_VALUE && max != Float.MIN_VALUE) {
            float factor = 0.05f;
            float extra = (max - min) * factor;
            // Flat case, for example min = max = 10: min becomes 9.5 and max 10.5, then extra
            // becomes 0.05, giving 9.45..10.55. Dividing for negative bounds moves them outward as
            // well; min = max = 0 stays 0..0.
            if (extra < 1E-6) { // series are completely flat => widen range by five %
                if (min > 0)
                    min *= (1.0 - factor);
                else
                    min /= (1.0 - factor);
                if (max > 0)
                    max *= (1.0 + factor);
                else
                    max /= (1.0 + factor);
                extra = (max - min) * factor;
            }

            // extra is negative only when max is below min, and then the bounds are widened in the
            // opposite direction.
            min = extra > 0 ? min - extra : min + extra;
            max = extra > 0 ? max + extra : max - extra;
            return new Range(min, max);
        } else {
            return new Range(0, 1);
        }
    }

    /**
     * True for any step type other than the four whose step has a fixed length in milliseconds.
     */
    private static boolean timeStepWithVariableMillis(TimeSeriesArray a) {
        switch (a.getTimeStep().getType()) {
            case TIMES_OF_WEEK:
            case TIMES_OF_HOUR:
            case TIMES_OF_DAY:
            case SIMPLE_EQUIDISTANT:
                return false;
            default:
                return true;
        }
    }

    /*
     *   this function is called when data changes (or the function is initialized)
     *   we want to create and initialize the time slider, so that the user can determine which time to plot.
     * */

    @Override
    public Dataset calculateStatistics(TimeSeriesArrays timeSeriesArrays, String statisticsRegionName) throws Exception {
        // getTimes returns null for invalid input, which leaves the selected time at
        // Long.MIN_VALUE and makes the slider panel empty.
        this.sliderTimes = getTimes(timeSeriesArrays);
        this.cachedTimeSeriesArrays = timeSeriesArrays;

        this.timeSliderTime = sliderTimes != null && sliderTimes.length > 0 ? sliderTimes[0] : Long.MIN_VALUE;
        this.userComponentDirty = true;
        // No dataset is returned; provideChartComponent builds the chart from the cached series
        // instead.
        return null;
    }

    /*
    helper function to get an array of times to be used as ticks by the time slider. If the time series have different
    time steps we take the minimum time step to be inclusive to all other time series in the FEWS GUI array
    earliest start and latest end time are taken to make sure all time series are included
     */
    private long[] getTimes(TimeSeriesArrays timeSeriesArrays) {
        if (!validateInputTimeSeries(timeSeriesArrays))
            return null;
        if (timeSeriesArrays.isEmpty())
            return null;
        // Day-of-month steps vary in length, so their times are generated with the step itself
        // rather than by adding a fixed number of milliseconds.
        if (isValidDayOfMonthTimeSteps(timeSeriesArrays))
            return getDaysOfMonthTimes(timeSeriesArrays);

        return getEquidistantTimes(timeSeriesArrays);
    }

    private long[] getDaysOfMonthTimes(TimeSeriesArrays timeSeriesArrays) {
        // Taking the first series' step is enough because validation requires all of them to share
        // the same encoded step.
        DaysOfMonthTimeStep timeStep = (DaysOfMonthTimeStep) timeSeriesArrays.get(0).getHeader().getTimeStep();

        long minStartTime = Long.MAX_VALUE;
        long maxEndTime = Long.MIN_VALUE;
        List<Long> timesList = new ArrayList<>();
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesArray timeSeries = timeSeriesArrays.get(i);
            if (!timeSeries.isEmpty()) {
                if (timeSeries.getStartTime() < minStartTime)
                    minStartTime = timeSeries.getStartTime();
                if (timeSeries.getEndTime() > maxEndTime)
                    maxEndTime = timeSeries.getEndTime();
            }
        }
        // Starts at the step time nearest the earliest start and collects each following step time
        // up to the latest end.
        long time = timeStep.nearestTime(minStartTime);
        while (time <= maxEndTime) {
            timesList.add(time);
            time = timeStep.nextTime(time);
        }
        long[] times = new long[timesList.size()];
        for (int i = 0; i < timesList.size(); i++) {
            times[i] = timesList.get(i);
        }
        return times;
    }

    private long[] getEquidistantTimes(TimeSeriesArrays timeSeriesArrays) {
        long minStartTime = Long.MAX_VALUE;
        long maxEndTime = Long.MIN_VALUE;

        //in order to support equidistant times with one hour and two minute timesteps, we initialize the smallest time step to the maximum value
        //and subsequently determine the smallest and its start and endtimes
        TimeStep shortestTimeStep = SimpleEquidistantTimeStep.getInstance(Long.MAX_VALUE / 1000 * 1000);
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesArray timeSeries = timeSeriesArrays.get(i);
            // Series whose step has no fixed length in milliseconds are left out of the time grid.
            if (timeStepWithVariableMillis(timeSeries)) {
                if (log.isDebugEnabled()) {
                    log.debug("Elevation function:  not all time steps can be expressed in milliseconds. Dropped " + timeSeries.getHeader().getLocationId() + " " + timeSeries.getTimeStep().getType());
                }
                continue;
            }
            if (!timeSeries.isEmpty()) {
                TimeStep enumStep = timeSeries.getTimeStep();
                if (timeSeries.getStartTime() < minStartTime)
                    minStartTime = timeSeries.getStartTime();
                if (timeSeries.getEndTime() > maxEndTime)
                    maxEndTime = timeSeries.getEndTime();

                // The shortest step wins, so the grid includes every step of the coarser series;
                // for example, with a one-hour and a two-minute step, the grid uses two minutes.
                if (enumStep.getStepMillis() < shortestTimeStep.getStepMillis()) {
                    shortestTimeStep = enumStep;
                }

            }
        }
        // Count is span / step + 1 with integer division; for example, start 0, end 3 h and step 1
        // h give four times: 0, 1 h, 2 h and 3 h.
        long[] times = new long[(int) ((maxEndTime - minStartTime) / shortestTimeStep.getStepMillis()) + 1];
        times[0] = minStartTime;
        for (int i = 1; i < times.length; i++) {
            times[i] = times[i - 1] + shortestTimeStep.getStepMillis();
        }
        // Expects the span to be a whole number of steps; this is only checked when assertions are
        // enabled.
        assert times[times.length - 1] == maxEndTime;
        return times;
    }

    /**
     * Groups the series by their parameter group, creating a subplot the first time each group is
     * seen; errorBarIDs must already be set, since each new subplot receives it.
     */
    private void initMappings(TimeSeriesArrays timeSeriesArrays) {

        parameterGroupSubPlotMap = new HashMap<>();
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArrays.get(i).getHeader();
            ParameterGroup parameterGroup = header.getParameter().getGroup();
            ElevationParameterGroupSubPlot subplot = parameterGroupSubPlotMap.get(parameterGroup);
            if (subplot == null) {
                subplot = new ElevationParameterGroupSubPlot(parameterGroup, errorBarIDs);
                parameterGroupSubPlotMap.put(parameterGroup, subplot);
            }
            subplot.addTimeSeriesArray(timeSeriesArrays.get(i));
        }
        mappingInitialized = true;
    }

    @Override
    public JComponent provideChartComponent(Dataset dataset, Map<Comparable, Color> colorMap, int sequenceNumber) {
        // With no cached data, no slider times or invalid input, an axis-only chart is shown so
        // the panel still has a component.
        if (cachedTimeSeriesArrays == null || sliderTimes == null || !validateInputTimeSeries(cachedTimeSeriesArrays)) {
            createEmptyChart();
            return ChartFactory.createChartPanel(chart);
        }
        // Subplots, then the chart, then the first draw: updateChart does nothing until both the
        // chart and the mappings exist.
        initMappings(cachedTimeSeriesArrays);
        createChart();
        updateChart();
        return ChartFactory.createChartPanel(chart);

    }

    private void updateChart() {
        // Guards against slider events that arrive before provideChartComponent has built the
        // chart and subplots.
        if (chart != null && mappingInitialized) {
            updateXYSeries();
            updateXYPlotRanges();
        }
    }

    public static NumberAxis getAxis(String title) {
        NumberAxis axis = new NumberAxis();
        axis.setLabel(title);
        axis.setAutoRangeIncludesZero(false);
        // Auto range is off, so the visible range comes only from the ranges that
        // updateXYPlotRanges sets.
        axis.setAutoRange(false);
        return axis;
    }

    private void createChart() {
        // xAxis and yAxis not used since they are defined in the individual XY plots for each parameterGroup; this axis only represent the axis in the additional right panel
        //and the xAxis is only shared and not one unique x Axis.
        NumberAxis yAxis = getAxis("Elevation");
        CombinedDomainXYPlot allGroupPlot = new CombinedDomainXYPlot(yAxis);

        ArrayBuilder sets = TimeSeriesSet.clasz.newArrayBuilder();
        if (plotNode != null) {
            // Colour and label i of the plot node belong to time series set i; sets whose group
            // has no subplot are skipped.
            TimeSeriesSets timeSeriesSets = plotNode.getTimeSeriesSets(null, sets);
            for (int i = 0; i < timeSeriesSets.size(); i++) {
                TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
                ParameterGroup parameterGroup = timeSeriesSet.getParameter().getGroup();
                ElevationParameterGroupSubPlot subPlot = parameterGroupSubPlotMap.get(parameterGroup);

                if (subPlot != null) {
                    subPlot.addColor(timeSeriesSet, plotNode.getColor(i));
                    subPlot.addLabel(timeSeriesSet, plotNode.getLabelFunction(i));
                }
            }
        }


        for (Map.Entry<ParameterGroup, ElevationParameterGroupSubPlot> entry : parameterGroupSubPlotMap.entrySet()) {
            ElevationParameterGroupSubPlot subPlot = entry.getValue();
            // Every subplot is added to the combined plot, so they stack vertically and share one
            // domain axis.
            allGroupPlot.add(subPlot.getXyPlot());
            subPlot.initColors();
            subPlot.initLabels();
        }
        allGroupPlot.setOrientation(PlotOrientation.VERTICAL);
        this.chart = new JFreeChart("ElevationFunction", JFreeChart.DEFAULT_TITLE_FONT, allGroupPlot, true) {
            @Override
            public void draw(Graphics2D g2, Rectangle2D area, Point2D anchor, ChartRenderingInfo info) {
                // Default text rendering hints are applied before every repaint of the chart.
                SwingUtils.setDefaultTextRenderingHints(g2);
                super.draw(g2, area, anchor, info);
            }
        };

        // The legend is subtitle 0 because the chart was created with its legend flag set to true.
        LegendTitle legend = (LegendTitle) this.chart.getSubtitle(0);
        legend.setFrame(BlockBorder.NONE); // do not draw the default border
    }

    private void createEmptyChart() {
        NumberAxis yAxis = getAxis("Elevation");
        CombinedDomainXYPlot allGroupPlot = new CombinedDomainXYPlot(yAxis);

        allGroupPlot.setOrientation(PlotOrientation.VERTICAL);
        this.chart = new JFreeChart("ElevationFunction", JFreeChart.DEFAULT_TITLE_FONT, allGroupPlot, true) {
            @Override
            public void draw(Graphics2D g2, Rectangle2D area, Point2D anchor, ChartRenderingInfo info) {
                SwingUtils.setDefaultTextRenderingHints(g2);
                super.draw(g2, area, anchor, info);
            }
        };

        // Same legend handling as createChart, so both charts look alike.
        LegendTitle legend = (LegendTitle) this.chart.getSubtitle(0);
        legend.setFrame(BlockBorder.NONE); // do not draw the default border
    }


    private void updateXYSeries() {
        for (ElevationParameterGroupSubPlot subplot : parameterGroupSubPlotMap.values()) {
            // Each subplot reloads its series for the selected time; the chart title then shows
            // that time in the configured format.
            subplot.updateXYSeries(timeSliderTime);
        }
        this.chart.setTitle(dateFormat.format(timeSliderTime));
    }

    @Override
    public void setStatisticalFunctionDisplayInfo(StatisticalFunctionDisplayInfo statisticalFunctionDisplayInfo) {
        // Must be called before provideChartComponent, because initMappings hands these IDs to
        // each new subplot.
        this.errorBarIDs = statisticalFunctionDisplayInfo.getErrorBarIDs();
    }

    /**
     * stores reference to shared plotNode
     */
    @Override
    public void setDisplayGroupPlotNode(DisplayGroups.PlotNode plotNode) {
        // Read by createChart for series colours and labels; when null, the subplots keep their
        // own defaults.
        this.plotNode = plotNode;
    }


}
