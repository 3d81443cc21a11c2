/*
 * Builds box-and-whisker statistics from time series by cutting every series into consecutive
 * windows of one chosen length. For each window, the reliable, non-missing values of each series
 * go into one dataset cell, keyed by the series and by the window's formatted start and end. The
 * configured spans and steps must be set before init, which picks the first span, else the first
 * step, else the whole period. provideUserInputComponent then builds the matching selector, and
 * calculateStatistics caches the zoomed arrays that provideChartComponent uses for caption and
 * title.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.Messages;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.DataSetBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.ExtraDataSetColumnFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.StatisticalTimeSeriesKey;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ActionListenerConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredTimeSpanConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredTimeStepsConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.DateFormatConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ZoomPeriodConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserInputComponentProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.usersettings.TimeSpanSelectionPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.usersettings.TimeStepSelectionPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.framework.ChartFactory;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.jfree.chart.labels.CategorySeriesLabelGenerator;
import org.jfree.data.general.Dataset;
import org.jfree.data.statistics.DefaultBoxAndWhiskerCategoryDataset;

public class BoxPlotFunction extends TimeSeriesStatisticalFunction
        implements ConfiguredTimeStepsConsumer, ActionListenerConsumer, UserInputComponentProvider,
        ConfiguredTimeSpanConsumer, DataSetBasedStatisticalFunction, DateFormatConsumer, ZoomPeriodConsumer,
        ExtraDataSetColumnFunction {
    private TimeSeriesArrays cachedArrays = null;
    private DateFormat dateFormat = null;
    private long[] configuredTimeSpans = Clasz.longs.emptyArray();
    private TimeStep[] configuredTimeSteps = TimeStep.clasz.emptyArray();
    /**
     * Long.MIN_VALUE until init runs; init sets it to the first configured span or to 0, and 0
     * means one window over the whole data period.
     */
    private long selectedTimeSpan = Long.MIN_VALUE;
    private TimeStep selectedTimeStep = null;
    private ActionListener actionListener = null;
    /**
     * init sets at most one of showTimeSpans and showTimeSteps, spans taking precedence; the flag
     * chooses both the selector panel and how calculateStatistics derives the window length.
     */
    private boolean showTimeSpans = false;
    private boolean showTimeSteps = false;
    private Period zoomPeriod = null;

    @Override
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void removeActionListener(ActionListener actionListener) {
        this.actionListener = null;
    }

    public BoxPlotFunction(FunctionType functionType) {
        super(functionType, 0, false);
    }

    @Override
    public void setConfiguredTimeSteps(TimeStep[] timeSteps) {
        this.configuredTimeSteps = timeSteps;
    }

    @Override
    public void setConfiguredDateFormat(FastDateFormat dateFormat) {
        this.dateFormat = dateFormat.duplicate();
    }

    /**
     * Relies on the flags set by init; with neither spans nor steps configured an empty panel is
     * returned.
     */
    @Override
    public JComponent provideUserInputComponent(TimeSeriesArrays timeSeriesArrays) {
        if (showTimeSpans) {
            return new TimeSpanSelectionPanel(this.configuredTimeSpans, comboBoxListener);
        } else if (showTimeSteps) {
            return new TimeStepSelectionPanel(this.configuredTimeSteps, comboBoxListener);
        } else {
            return new JPanel();
        }
    }

    @Override
    public void init(TimeSeriesArrays timeSeriesArrays) {
        if (this.configuredTimeSpans.length > 0) {
            this.selectedTimeSpan = configuredTimeSpans[0];
            showTimeSpans = true;
        } else if (this.configuredTimeSteps.length > 0) {
            this.selectedTimeStep = configuredTimeSteps[0];
            showTimeSteps = true;
        } else {
            // No choices configured: span 0 makes createSubSeries build a single window over the
            // whole period.
            this.selectedTimeSpan = 0;
        }
    }

    @Override
    public void setConfiguredTimeSpans(long[] timeSpans) {
        this.configuredTimeSpans = timeSpans;
    }

    @Override
    public JComponent provideChartComponent(
            Dataset dataset, Map<Comparable, Color> colorMap, int selectedSeriesArrayIndex) {
        // Without cached arrays there is no header for the axis caption, so no chart is built;
        // this also holds after calculateStatistics was called with null.
        if (cachedArrays == null || cachedArrays.size() == 0) {
            return null;
        }
        return ChartFactory.createBoxAndWhiskerChart(
                dataset,
                colorMap,
                getYAxisCaption(cachedArrays.get(0).getHeader()),
                null,
                getChartTitle(cachedArrays),
                legendItemLabelGenerator);
    }

    @Override
    public Dataset calculateStatistics(TimeSeriesArrays arrays, String keyName) {
        if (arrays == null) {
            this.cachedArrays = arrays;
            return null;
        }
        // The zoom period trims every series before windowing, and the trimmed arrays are what the
        // chart caption and title read later.
        arrays = arrays.subArrays(zoomPeriod);
        cachedArrays = arrays;
        long timeSpan = 0;
        if (showTimeSpans) {
            timeSpan = selectedTimeSpan;
        } else if (showTimeSteps) {
            // A time step becomes a fixed window length through its maximum step length in
            // milliseconds, so steps of varying length give windows of the longest one.
            timeSpan = selectedTimeStep.getMaximumStepMillis();
        }
        Map<Period, TimeSeriesArrays> subMap = createSubSeries(arrays, timeSpan);
        DefaultBoxAndWhiskerCategoryDataset dataset = new DefaultBoxAndWhiskerCategoryDataset();
        for (Map.Entry<Period, TimeSeriesArrays> subSeries : subMap.entrySet()) {
            TimeSeriesArrays subSeriesArray = subSeries.getValue();
            Comparable subSeriesKey = getPeriodKey(subSeries.getKey());
            for (int i = 0; i < subSeriesArray.size(); i++) {
                TimeSeriesArray timeseries = subSeriesArray.get(i);
                StatisticalTimeSeriesKey key = getKey((FewsTimeSeriesHeader) timeseries.getHeader());
                List<Float> floats = new ArrayList<>();
                for (int is = 0; is < timeseries.size(); is++) {
                    // Only values that are neither missing nor flagged unreliable feed the box
                    // statistics; a series with none still adds an empty list for its window.
                    if (!(timeseries.isMissingValue(is)) && !(TimeSeriesArray.isUnreliable(timeseries.getFlag(is)))) {
                        float value = timeseries.getValue(is);
                        floats.add(value);
                    }
                }
                // Row key is the series key and column key the window label, so each box is one
                // series within one window.
                dataset.add(floats, key, subSeriesKey);
            }
        }
        return dataset;
    }

    /**
     * Joins the formatted window start and end with a newline, giving a two-line category key.
     */
    private Comparable getPeriodKey(Period period) {
        String startDate = this.dateFormat.format(period.getStartTime());
        String endDate = this.dateFormat.format(period.getEndTime());
        String modified = startDate + "\n";
        return modified + endDate;
    }

    /**
     * Windows start at the period start and advance by timeSpan while the start lies in the
     * period; e.g. period 0–100 ms with span 30 gives windows 0–30, 30–60, 60–90 and 90–120.
     * Entries are ordered by Period's own ordering in the TreeMap.
     */
    private static Map<Period, TimeSeriesArrays> createSubSeries(TimeSeriesArrays arrays, long timeSpan) {

        Period arrayPeriod = arrays.getPeriod();
        long startTime = arrayPeriod.getStartTime();

        Map<Period, TimeSeriesArrays> subSeries = new TreeMap<>();
        while (arrayPeriod.contains(startTime)) {
            long endTime = timeSpan == 0 ? arrayPeriod.getEndTime() : startTime + timeSpan;
            Period subPeriod = new Period(startTime, endTime);

            TimeSeriesArrays subArrays = new TimeSeriesArrays(arrays.getHeaderClass(), arrays.size());
            for (int i = 0; i < arrays.size(); i++) {
                TimeSeriesArray subArray = arrays.get(i).subArray(subPeriod);
                // A series with no values in a window is left out of that window, and a window
                // left with no series gets no entry, so it yields no column.
                if (subArray.isCompletelyMissing()) continue;
                subArrays.add(subArray);
            }
            if (!subArrays.isEmpty()) {
                subSeries.put(subPeriod, subArrays);
            }

            // With span 0 the single window already ends at the period end, so the loop stops
            // after one pass.
            if (timeSpan == 0) break;
            startTime = endTime;
        }

        return subSeries;
    }

    /**
     * One series gives just its parameter name; several sharing one parameter give "name (unit)"
     * with the unit of the last series; differing parameters give the mixed-parameters message.
     * The header argument is used only in the single-series case.
     */
    private String getYAxisCaption(TimeSeriesHeader header) {
        if (cachedArrays == null || cachedArrays.size() <= 1) {
            return header.getParameterName();
        }
        String parameterName = null;
        String unit = null;
        for (int i = 0; i < cachedArrays.size(); i++) {
            TimeSeriesHeader timeSeriesHeader = cachedArrays.get(i).getHeader();
            String name = timeSeriesHeader.getParameterName();
            unit = timeSeriesHeader.getUnit();
            if (parameterName == null) {
                parameterName = name;
            } else if (!parameterName.equals(name)) {
                return Messages.get("yaxis.MixedParameters");
            }
        }
        return parameterName + " (" + unit + ")";
    }

    /**
     * The combo box index maps straight into the configured span or step array the panel was built
     * from; -1 (no selection) is ignored. After a change the listener is called with a null event
     * to trigger a new calculation.
     */
    private final ItemListener comboBoxListener = event -> {
        int selectedIndex = ((JComboBox) event.getSource()).getSelectedIndex();
        if (selectedIndex == -1) return;
        if (showTimeSpans) {
            selectedTimeSpan = configuredTimeSpans[selectedIndex];
        } else {
            selectedTimeStep = configuredTimeSteps[selectedIndex];
        }
        actionListener.actionPerformed(null);
    };

    /**
     * Legend text is the short name of the StatisticalTimeSeriesKey that calculateStatistics used
     * as row key.
     */
    private final CategorySeriesLabelGenerator legendItemLabelGenerator =
            (CategorySeriesLabelGenerator) (dataset, row) -> {
                StatisticalTimeSeriesKey key = (StatisticalTimeSeriesKey) dataset.getRowKey(row);
                return key.getShortName();
            };

    @Override
    public String getColumnCaption(Comparable columnHeader, TimeSeriesHeader header) {
        // The "X Value" column gets the box plot caption on a new line; other columns keep the
        // inherited caption.
        if (columnHeader.equals("X Value")) {
            return "\n" + Messages.get("boxplot.caption");
        }
        return super.getColumnCaption(columnHeader, header);
    }

    @Override
    public void setZoomPeriod(Period period) {
        this.zoomPeriod = period;
    }
}
