/*
 * Builds an ensemble exceedance chart: member series of each non-main ensemble are grouped, and
 * for every date picked in a list their values at that time are sorted from high to low and
 * plotted against rank, with the rank axis labelled as a percentage. Main-ensemble series of the
 * same parameter group become horizontal reference lines across the chart. init must run before
 * any dataset or chart is built, and setConfiguredDateFormat before any date is formatted or
 * parsed. The chart component is a split pane whose left date list drives a listener that rebuilds
 * the dataset from the shared selectedTimes and swaps the right-hand chart.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.gui.plugin.timeseries.Messages;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.DataSetBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredLineStyleConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.DateFormatConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.InputValidationProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.framework.ChartFactory;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.libx.jfreechart.OverrulableStandardXYRenderer;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.LabelNumberFormat;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.general.Dataset;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class EnsemblePercentileExceedenceFunction extends TimeSeriesStatisticalFunction implements DateFormatConsumer, InputValidationProvider, DataSetBasedStatisticalFunction, ConfiguredLineStyleConsumer {

    private final static Logger log = LogManager.getLogger();
    private ParameterGroup parameterGroup = null;
    /**
     * Main-ensemble series of the chosen parameter group; every non-missing value in them becomes
     * one horizontal line in createDataSet.
     */
    private ArrayList<TimeSeriesArray> markerTimeSeriesArrays = null;
    /**
     * Labels of the ensemble series built by the latest createDataSet call; createRenderer uses
     * them to tell ensemble series from marker series, so it must run after the dataset it renders
     * is built.
     */
    private ArrayList<String> dataKeys = new ArrayList<String>();
    /**
     * The configured format as given; dateFormat is a duplicate that format and parse use under a
     * lock and keep in step with this one's time zone.
     */
    private FastDateFormat edtDateFormat;
    private FastDateFormat dateFormat;
    /**
     * Starts empty, so a dataset built before any date is selected has no ensemble series and no
     * markers.
     */
    private long[] selectedTimes = Clasz.longs.emptyArray();
    /**
     * Kept from provideChartComponent so the selection listener can redraw with the same colours;
     * null until that call.
     */
    private Map<Comparable, Color> colors = null;
    /**
     * Turns the selected list strings back into times; a string that fails to parse aborts the
     * update with a RuntimeException.
     */
    private ListSelectionListener dateSelectionListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            JList list = (JList) e.getSource();
            Object[] selectedValues = list.getSelectedValues();
            long[] selectedTimes = new long[selectedValues.length];
            for (int i = 0; i < selectedTimes.length; i++) {
                try {
                    long time = parse(selectedValues[i].toString());
                    selectedTimes[i] = time;
                } catch (ParseException e1) {
                    throw new RuntimeException(e1);
                }
            }
            EnsemblePercentileExceedenceFunction.this.selectedTimes = selectedTimes;

            // createDataSet reads the selectedTimes field, so the assignment above must come
            // first.
            Dataset dataSet = createDataSet();
            JComponent chartPanel = createExceendencePlot(dataSet, colors);
            // Adding a component to the split pane can move the divider, so its position is saved
            // and restored around the swap.
            int dividerLocation = splitPane.getDividerLocation();
            splitPane.add(chartPanel, JSplitPane.RIGHT);
            splitPane.setDividerLocation(dividerLocation);
        }
    };
    /**
     * Keys are header copies with the ensemble member index set to 0, so all members of one
     * ensemble share one key; each value holds those members' arrays.
     */
    private Map<FewsTimeSeriesHeader, TimeSeriesArrays> timeSeriesMap;
    /**
     * Every ensemble member in one collection, used only to build the date list.
     */
    private TimeSeriesArrays allArrays;
    private JSplitPane splitPane;
    private String lineStyle;

    @Override
    public void setLineStyle(String lineStyle) {
        this.lineStyle = lineStyle;
    }

    public EnsemblePercentileExceedenceFunction(FunctionType functionType) {
        super(functionType, 0, false);
    }

    public void init(TimeSeriesArrays inputArrays) {
        /*
            Determine the parameter group of the input.
            When more than a single parameter group has been detected, an information message is logged
            and the first group is used.
         */
        ArrayList<ParameterGroup> plotKeys = getPlotKeys(inputArrays);
        if (plotKeys.size() > 1) {
            log.info("More than one parameter type found in the input, calculation cannot be executed");
        }
        // With empty input plotKeys is empty and this get throws; with several groups calculation
        // still goes ahead with the first one found.
        parameterGroup = plotKeys.get(0);

        // collectInputByEnsemble does not filter by parameter group; createDataSet applies that
        // filter later.
        timeSeriesMap = collectInputByEnsemble(inputArrays);
        // Must follow the assignment of parameterGroup, which collectMarkerSeries filters on.
        markerTimeSeriesArrays = collectMarkerSeries(inputArrays);
        allArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 10);
        for (TimeSeriesArrays timeSeriesArrays : timeSeriesMap.values()) {
            allArrays.addAll(timeSeriesArrays);
        }
    }

    public void setConfiguredDateFormat(FastDateFormat dateFormat) {
        // A null argument fails on duplicate(), leaving both formats unset.
        this.edtDateFormat = dateFormat;
        this.dateFormat = dateFormat.duplicate();
    }

    /**
     * The time zones are compared by reference; when they differ the configured calendar is cloned
     * into the duplicate, so a zone change on the configured format reaches every later label.
     */
    private String format(long time) {
        synchronized (dateFormat) {
            if (dateFormat.getTimeZone() != edtDateFormat.getTimeZone()) {
                dateFormat.setCalendar((java.util.Calendar) edtDateFormat.getCalendar().clone());
            }
            return dateFormat.format(time);
        }
    }

    /**
     * Mirror of format, used to turn date-list entries back into milliseconds; the same resync
     * keeps parsing consistent with how the entries were written.
     */
    private long parse(String source) throws ParseException {
        synchronized (dateFormat) {
            if (dateFormat.getTimeZone() != edtDateFormat.getTimeZone()) {
                dateFormat.setCalendar((java.util.Calendar) edtDateFormat.getCalendar().clone());
            }
            return dateFormat.parseToMillis(source);
        }
    }

    /**
     * Accepts input only when all series share exactly one parameter group and at least one series
     * lies outside the main ensemble; empty input has zero groups and is rejected.
     */
    public boolean validateInputTimeSeries(TimeSeriesArrays timeSeriesArrays) {
        ArrayList<ParameterGroup> plotKeys = getPlotKeys(timeSeriesArrays);
        if (plotKeys.size() != 1) {
            return false;
        }
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            if (!timeSeriesArray.getHeader().getEnsembleId().equals(Ensemble.ONLY_MAIN.getEnsembleId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both arguments are ignored; the result depends only on the state set by init and on
     * selectedTimes.
     */
    public Dataset calculateStatistics(TimeSeriesArrays timeSeriesArrays, String durationThreshold) {
        return createDataSet();
    }

    /**
     * One series per ensemble and selected time, then marker lines; for example two ensembles and
     * three selected dates give up to six ensemble series.
     */
    private Dataset createDataSet() {
        XYSeriesCollection dataSet = new XYSeriesCollection();
        dataKeys.clear();
        for (TimeSeriesArrays timeSeriesArrays : timeSeriesMap.values()) {
            // The group check looks only at the first member of each ensemble.
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArrays.get(0).getHeader();
            if (!header.getParameter().getGroup().equals(parameterGroup)) {
                continue;
            }

            for (long selectedTime : selectedTimes) {
                XYSeries series = createXYSeriesFromTimeSeries(timeSeriesArrays, selectedTime);
                // A series is empty when no member has a non-missing value at that time; such
                // series are left out.
                if (!series.isEmpty()) {
                    dataSet.addSeries(series);
                }
            }
        }
        // Returning here avoids asking an empty collection for domain bounds and adds no markers
        // without ensemble series to measure against.
        if (dataSet.getSeriesCount() == 0) {
            return dataSet;
        }

        // The largest rank present, e.g. 20 for an ensemble whose 20 members all have values;
        // marker lines run from x = 0 to this.
        double upperBound = dataSet.getDomainBounds(true).getUpperBound();
        for (int i = 0; i < markerTimeSeriesArrays.size(); i++) {
            TimeSeriesArray timeSeriesArray = markerTimeSeriesArrays.get(i);
            for (int j = 0; j < timeSeriesArray.size(); j++) {
                float v = timeSeriesArray.getValue(j);
                if (!Float.isNaN(v)) {
                    StringBuilder sb = new StringBuilder();
                    FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
                    sb.append(header.getLocation().getShortName()).append(" ");
                    sb.append(header.getParameter().getShortName());
                    sb.append(" " + header.getQualifierSet().getShortName());
                    sb.append(" " + format(timeSeriesArray.getTime(j)));
                    // Auto-sorting and duplicate x values are both enabled for the series.
                    XYSeries xySeries = new XYSeries(sb.toString(), true, true);
                    // Two points at the same height make each marker a flat line across the ranks.
                    xySeries.add(0, v);
                    xySeries.add(upperBound, v);
                    dataSet.addSeries(xySeries);
                }
            }
        }

        return dataSet;
    }

    /**
     * Labels the series with the location, the ensemble, the workflow id, the selected time and
     * the task description. Externally imported data has its forecast time instead of the workflow
     * id and the task description.
     */
    private XYSeries createXYSeriesFromTimeSeries(TimeSeriesArrays timeSeriesArrays, long time) {
        // The label is built from the first member's header only.
        TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(0);
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
        StringBuilder sb = new StringBuilder();
        TaskRunDescriptor taskRunDescriptor = header.getTaskRunDescriptor();
        TaskDescriptor taskDescriptor = taskRunDescriptor.getTaskDescriptor();
        sb.append(header.getLocation().getShortName() + " " + header.getEnsembleId() + " ");
        if (taskDescriptor == TaskDescriptor.NONE) {
            sb.append(Messages.get("TimeSeriesDialog.External") + " ");
            sb.append(format(timeSeriesArray.getForecastTime()) + " ");
            sb.append(format(time));
        } else {
            sb.append(taskDescriptor.getWorkflowId() + " ");
            sb.append(format(time) + " ");
            sb.append(taskRunDescriptor.getTaskDescriptor().getDescription());
        }
        XYSeries xySeries = new XYSeries(sb.toString(), true, true);
        // Recorded so createRenderer can recognise this as an ensemble series rather than a
        // marker.
        dataKeys.add(sb.toString());

        // Holds one value per member that has a non-missing value at exactly this time; members
        // without that time or with NaN are skipped, so valueCount can be below the member count.
        float[] v = new float[timeSeriesArrays.size()];
        int valueCount = 0;
        for (int j = 0; j < timeSeriesArrays.size(); j++) {
            TimeSeriesArray array = timeSeriesArrays.get(j);
            int timeIndex = array.indexOfTime(time);
            if (timeIndex != -1) {
                float value = array.getValue(timeIndex);
                if (!Float.isNaN(value)) {
                    v[valueCount++] = value;
                }
            }
        }
        v = FloatArrayUtils.resize(v, valueCount);
        // Sorted ascending and read from the end, so rank 1 gets the largest value; values {3.0,
        // 1.0, 2.0} give points (1, 3.0), (2, 2.0), (3, 1.0).
        Arrays.sort(v);
        int index = 1;
        for (int i = v.length - 1; i >= 0; i--) {
            xySeries.add(index++, v[i]);
        }
        return xySeries;
    }

    /**
     * Collects the distinct parameter groups in first-seen order, compared with equals.
     */
    private ArrayList<ParameterGroup> getPlotKeys(TimeSeriesArrays timeSeriesArrays) {
        ArrayList<ParameterGroup> parameterTypes = new ArrayList<ParameterGroup>();
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            if (!parameterTypes.contains(header.getParameter().getGroup())) {
                parameterTypes.add(header.getParameter().getGroup());
            }
        }
        return parameterTypes;
    }

    private ArrayList<TimeSeriesArray> collectMarkerSeries(TimeSeriesArrays timeSeriesArrays) {
        ArrayList<TimeSeriesArray> markerSeries = new ArrayList<TimeSeriesArray>();
        for (int j = 0; j < timeSeriesArrays.size(); j++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(j);
            // Empty or fully missing series are skipped here and in collectInputByEnsemble, so
            // they never reach the chart.
            if (timeSeriesArray.isEmpty() || timeSeriesArray.isCompletelyMissing()) {
                continue;
            }
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            if (header.getParameter().getGroup().equals(parameterGroup) && header.getEnsembleId().equals(Ensemble.ONLY_MAIN.getEnsembleId())) {
                markerSeries.add(timeSeriesArray);
            }
        }
        return markerSeries;
    }

    private Map<FewsTimeSeriesHeader, TimeSeriesArrays> collectInputByEnsemble(TimeSeriesArrays timeSeriesArrays) {
        Map<FewsTimeSeriesHeader, TimeSeriesArrays> map = new HashMap<FewsTimeSeriesHeader, TimeSeriesArrays>();

        for (int j = 0; j < timeSeriesArrays.size(); j++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(j);
            if (timeSeriesArray.isEmpty() || timeSeriesArray.isCompletelyMissing()) {
                continue;
            }
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            // Main-ensemble series are left out here; they are the markers collected separately.
            if (!header.getEnsembleId().equals(Ensemble.ONLY_MAIN.getEnsembleId())) {
                FewsTimeSeriesHeader headerCopy = header.createCopyNewEnsembleMember(new EnsembleMember(header.getEnsembleId(), 0));
                if (map.containsKey(headerCopy)) {
                    TimeSeriesArrays arrays = map.get(headerCopy);
                    arrays.add(timeSeriesArray);
                } else {
                    map.put(headerCopy, new TimeSeriesArrays(timeSeriesArray));
                }
            }
        }
        return map;
    }

    /**
     * Converts a rank position into a percentage of size with no decimals, e.g. value 2.1 with
     * size 21 gives "10 %".
     */
    private String getLabelForTick(double value, int size) {
        DecimalFormat format = new DecimalFormat("##");
        return format.format((value / size) * 100) + " %";
    }

    /**
     * After the first call the cached split pane is returned and the dataset argument is not used;
     * only the colour map is replaced, for the listener's next redraw.
     */
    public JComponent provideChartComponent(Dataset dataSet, Map<Comparable, Color> colors, int seriesRemovedIndex) {
        this.colors = colors;
        if (splitPane != null) {
            return splitPane;
        }

        JComponent exceendencePlot = createExceendencePlot(dataSet, colors);
        JList dateList = createDateList();
        dateList.addListSelectionListener(dateSelectionListener);
        JScrollPane scrollPane = new JScrollPane(dateList);
        scrollPane.getViewport().add(dateList);

        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.add(exceendencePlot, JSplitPane.RIGHT);
        splitPane.add(scrollPane, JSplitPane.LEFT);
        return splitPane;
    }

    /**
     * Lists every time found in any member where at least one member has a non-missing value;
     * entries are formatted strings that the listener parses back, and several ranges may be
     * selected at once.
     */
    private JList createDateList() {
        JList dateList = new JList();
        DefaultListModel listModel = new DefaultListModel();
        long[] allTimes = allArrays.toAllTimesArray();
        for (int i = 0; i < allTimes.length; i++) {
            long time = allTimes[i];
            boolean contains = containsValue(time, allArrays);
            if (contains) {
                listModel.addElement(format(time));
            }
        }
        dateList.setModel(listModel);
        dateList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        return dateList;
    }

    /**
     * True as soon as any array has a non-NaN value at exactly this time; false for missing times
     * and for an empty collection.
     */
    private boolean containsValue(long time, TimeSeriesArrays timeSeriesArrays) {
        for (int j = 0; j < timeSeriesArrays.size(); j++) {
            TimeSeriesArray array = timeSeriesArrays.get(j);
            int index = array.indexOfTime(time);
            if (index != -1) {
                float value = array.getValue(index);
                if (!Float.isNaN(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    private JComponent createExceendencePlot(Dataset dataSet, Map<Comparable, Color> colorMap) {
        XYSeriesCollection dataset = (XYSeriesCollection) dataSet;
        if (dataSet == null) {
            return new JPanel(); // to get matching return type with other plot types and supply nice empty panel
        }
        // The longest series sets the axis; marker series have only two points, so the ensemble
        // with the most ranks usually decides.
        int maxItemCount = 0;
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            int itemCount = dataset.getSeries(i).getItemCount();
            if (itemCount > maxItemCount) {
                maxItemCount = itemCount;
            }
        }
        // One extra unit leaves room past the last rank; with 20 ranks the axis runs 0 to 21.
        maxItemCount++;
        // Ten equal steps over the axis, e.g. 21 / 10 = 2.1, whose tick at 2.1 is labelled "10 %"
        // and at 4.2 "20 %".
        double tick = ((1f * maxItemCount) / 10);
        final int finalSize = maxItemCount;
        // The tick unit is fixed instead of chosen automatically, and every tick label is replaced
        // by its percentage of finalSize.
        NumberAxis domainAxis = new NumberAxis("") {
            public NumberTickUnit getTickUnit() {
                return new NumberTickUnit(tick);
            }

            public NumberFormat getNumberFormatOverride() {
                return new LabelNumberFormat(Clasz.doubles.emptyArray(), Clasz.strings.emptyArray()) {
                    public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
                        String label = getLabelForTick(number, finalSize);
                        return new StringBuffer(label);
                    }
                };
            }
        };
        domainAxis.setRange(0.0d, maxItemCount);
        OverrulableStandardXYRenderer renderer = createRenderer(dataset, null, colorMap);
        StringBuilder sb = new StringBuilder();
        Set<Object> locations = new HashSet<Object>();
        // Each location appears once in the title, taken from all ensemble keys whatever their
        // parameter group.
        for (FewsTimeSeriesHeader fewsTimeSeriesHeader : timeSeriesMap.keySet()) {
            if (!locations.contains(fewsTimeSeriesHeader.getLocation())) {
                sb.append(fewsTimeSeriesHeader.getLocation().getShortName() + " ");
                locations.add(fewsTimeSeriesHeader.getLocation());
            }
        }
        // parameterGroup comes from init; the title and value label both depend on it.
        String title = "Ensemble percentile exceedence " + sb.toString() + parameterGroup.getName();
        String valueLabel = parameterGroup.getName() + " (" + parameterGroup.getUnit() + ")";
        JComponent chart = new ChartFactory.ScatterPlotBuilder(title, "", valueLabel, dataset, new StandardXYToolTipGenerator(), colorMap).
                customNumberAxis(domainAxis).
                overrulableStandardXYRenderer(renderer).
                build();

        return chart;
    }

    private OverrulableStandardXYRenderer createRenderer(IntervalXYDataset dataset, XYToolTipGenerator toolTipGenerator, Map<Comparable, Color> colorMap) {
        boolean showLines = true;
        boolean showShapes = true;
        XYItemRenderer renderer = new XYLineAndShapeRenderer(showLines, showShapes);

        // Without a configured line style the ensemble series are drawn dotted.
        renderer.setBaseStroke(SeriesShapes.getStroke(lineStyle != null ? lineStyle : "dotted", 1.0F));
        OverrulableStandardXYRenderer overrulableStandardXYRenderer = new OverrulableStandardXYRenderer(3, dataset.getSeriesCount());
        // The caller passes null here, so this renderer gets no tooltip generator of its own.
        renderer.setBaseToolTipGenerator(toolTipGenerator);
        renderer.setURLGenerator(null); //disable clickable images

        showLines = true;
        showShapes = false;
        // Lines without shapes, used for the marker series.
        XYItemRenderer secondRenderer = new XYLineAndShapeRenderer(showLines, showShapes);

        // ensemble series use the configured renderer, marker series the plain line renderer
        for (int seriesIndex = 0; seriesIndex < dataset.getSeriesCount(); seriesIndex++) {
            Comparable seriesKey = dataset.getSeriesKey(seriesIndex);
            // Colours from the map are set only on the ensemble-series renderer; keys missing from
            // the map give a null paint.
            renderer.setSeriesPaint(seriesIndex, colorMap.get(seriesKey));
            // Series keys are matched with equals against the labels stored by the latest
            // createDataSet; marker labels are never stored there.
            if (!dataKeys.contains(seriesKey)) {
                overrulableStandardXYRenderer.setOverrulingRenderer(seriesIndex, secondRenderer);
            } else {
                overrulableStandardXYRenderer.setOverrulingRenderer(seriesIndex, renderer);
            }
        }
        return overrulableStandardXYRenderer;
    }
}
