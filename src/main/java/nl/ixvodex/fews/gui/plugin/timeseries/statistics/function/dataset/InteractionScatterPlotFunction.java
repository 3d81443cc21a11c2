/*
 * Builds an XY scatter plot from pairs of time series: at each time both series share, the pair
 * yields one point from their two values, and a configured reference line is drawn on top.
 * setStatisticalFunctionDisplayInfo and setConfiguredDateFormat supply the configuration and date
 * format that calculateStatistics dereferences. calculateStatistics orders the input arrays into
 * consecutive pairs (by input order, parameter or location), caches them and fills the shared
 * tooltip time map. provideChartComponent then uses the cached arrays, the interaction line and
 * that map, so it has to run after calculateStatistics. Series colors come from the position of an
 * overruling label in the default paint sequence.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset;

import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;

import nl.ixvodex.fews.castor.types.MarkerVisibilityEnumStringType;
import nl.ixvodex.fews.castor.types.MatchTimeSeriesPairBy;
import nl.ixvodex.fews.gui.plugin.timeseries.ScatterPlotUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.ColumnColorResolver;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.DataSetBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredStatisticalFunctionConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.DateFormatConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.AllowHideEmptyTimeSeriesProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.framework.ChartFactory;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.util.Point2DSeries;
import nl.ixvodex.fews.util.display.ColoredBackgroundArea;
import nl.ixvodex.fews.util.display.DisplayAxisRanges;
import nl.ixvodex.fews.util.display.StatisticalFunctionDisplayInfo;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.data.general.Dataset;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Implementation to XY Scatter plot lines.
 */
public class InteractionScatterPlotFunction extends TimeSeriesStatisticalFunction
    implements DataSetBasedStatisticalFunction, ConfiguredStatisticalFunctionConsumer, ColumnColorResolver, AllowHideEmptyTimeSeriesProvider, DateFormatConsumer {

    /**
     * Paired and reordered arrays from the last calculateStatistics call; getChartTitle reads them
     * for the location line and stays on the default title while fewer than two are cached.
     */
    private TimeSeriesArrays cachedArrays = null;
    /**
     * Reference points drawn as an extra series; provideChartComponent dereferences this without a
     * null check, so display info must be set first.
     */
    private Point2DSeries interactionLine = null;
    private DisplayAxisRanges displayAxisRanges = null;
    //Map to hold additional scatter plot tool tip time information
    private Map<String, String> scatterPlotTooltipTimes = new HashMap<String, String>();
    private String chartTitle = null;
    private String xAxisTitle = null;
    private String yAxisTitle = null;
    /**
     * Consulted only when matchTimeSeriesPairBy is null.
     */
    private boolean createPairsByMatchingParameter = false;
    /**
     * When set, this takes precedence over createPairsByMatchingParameter and the one-pair
     * shortcut.
     */
    private MatchTimeSeriesPairBy matchTimeSeriesPairBy = null;
    private MarkerVisibilityEnumStringType markerVisibility = MarkerVisibilityEnumStringType.ALL;
    private ColoredBackgroundArea[] coloredBackgroundArea = null;
    private String[] overrulingSeriesLabels = null;
    private String referencePointLabel = null;
    /**
     * The configured format, kept unchanged so its time zone can be compared with the working
     * copy.
     */
    private FastDateFormat edtDateFormat = null;
    /**
     * Working copy that calculateStatistics may give a new calendar and uses to format tooltip
     * times, always inside a lock on itself.
     */
    private FastDateFormat dateFormat = null;
    /**
     * Recomputed at the start of every calculateStatistics call, before getTimeSeriesArraysList
     * reads it.
     */
    private boolean onePairWithDifferentParameterAndLocation = false;
    /**
     * True only when a non-empty label array is configured; then the label count must equal the
     * number of pairs.
     */
    private boolean useOverrulingSeriesLabels=false;

    public InteractionScatterPlotFunction(final FunctionType functionType){
        super(functionType, 0L, false);
    }

    @Override
    public void setConfiguredDateFormat(final FastDateFormat edtDateFormat) {
        this.edtDateFormat = edtDateFormat;
        // The duplicate keeps calendar changes in calculateStatistics off the configured format.
        this.dateFormat = edtDateFormat.duplicate();
    }

    @Override
    public JComponent provideChartComponent(final Dataset dataset, final Map<Comparable, Color> columnColorMap, final int decimals) {

        // Names the reference series; without a configured label it is called "InteractionLine".
        String seriesName = referencePointLabel == null ? "InteractionLine":referencePointLabel;
        final XYSeries interactionSeries = new XYSeries(seriesName);
        // Every point of the configured line is copied in order into the reference series.
        final int nBelowLine = interactionLine.size();
        for (int i = 0; i < nBelowLine; i++) {
            interactionSeries.add(interactionLine.getPoint(i).getX(), interactionLine.getPoint(i).getY());
        }

        // Configured axis titles win; otherwise the captions come from the key of series 0, the
        // ScatterPlotSeriesKey that calculateStatistics created.
        String xAxisTitle = (this.xAxisTitle != null) ? this.xAxisTitle : getXAxisTitle((IntervalXYDataset) dataset);
        String yAxisTitle = (this.yAxisTitle != null) ? this.yAxisTitle : getYAxisTitle((IntervalXYDataset) dataset);

        // The tooltip generator gets the same map that calculateStatistics filled, so tooltips
        // show the times recorded for each point.
        return new ChartFactory.ScatterPlotBuilder(getChartTitle(cachedArrays), xAxisTitle, yAxisTitle, (IntervalXYDataset) dataset, new ScatterPlotXYItemLabelGenerator(scatterPlotTooltipTimes), columnColorMap)
                .interactionLine(interactionSeries).chartAxisRanges(displayAxisRanges)
                .markerVisibility(markerVisibility)
                .coloredBackgroundArea(coloredBackgroundArea)
                .referencePointLabel(referencePointLabel)
                .build();
    }

    @Override
    public IntervalXYDataset calculateStatistics(final TimeSeriesArrays arrays, final String aggregationLocationPrefix) {
        // A null input gives null, whereas an input that filters down to no arrays gives an empty
        // collection.
        if (arrays == null) {
            return null;
        }
        // Must precede getTimeSeriesArraysList, which reads this field to decide whether to keep
        // the input order.
        onePairWithDifferentParameterAndLocation = isOnePairWithDifferentParameterAndLocation(arrays);
        // if the array contains 1 pair with different parameter and locations, then sorting is not needed
        // below approach will consider the pair parameter-location as matching pair of series
        List<TimeSeriesArray> listOfArrays = getTimeSeriesArraysList(arrays);
        final XYSeriesCollection xySeriesCollection = new ScatterPlotXYSeriesCollection();

        // Don't execute below logic if the filtered array list is empty
        if(listOfArrays.isEmpty()) return xySeriesCollection;

        // The reordered list is cached for getChartTitle; arrays at indexes 2i and 2i+1 form pair
        // i.
        cachedArrays = new TimeSeriesArrays(listOfArrays.toArray(TimeSeriesArray.clasz.emptyArray()));
        // Integer division drops a trailing unpaired array: 5 arrays give 2 pairs and the fifth is
        // not plotted.
        int count = cachedArrays.size()/2;
        // For example, 3 configured labels with 4 arrays (2 pairs) throw here before any series is
        // built.
        if(useOverrulingSeriesLabels && count !=overrulingSeriesLabels.length){
            throw new RuntimeException("Config.Error: The number of overruling series labels " + overrulingSeriesLabels.length +  " should match the number of pairs of series: " + count);
        }
        for (int i = 0; i < count; i++) {
            // In each data item the value of the even-index array comes first and the odd-index
            // array's value second.
            final TimeSeriesArray array1 = cachedArrays.get(i*2);
            FewsTimeSeriesHeader fewsTimeSeriesHeader1 = (FewsTimeSeriesHeader) array1.getHeader();
            final TimeSeriesArray array2 = cachedArrays.get(i*2+1);

            try {
                // The times of the first array drive the loop; each one is looked up in the second
                // array.
                long[] timeList = array1.toTimesArray();
                String legend = null;
                if(useOverrulingSeriesLabels) legend = overrulingSeriesLabels[i];
                ScatterPlotSeriesKey seriesKey = new ScatterPlotSeriesKey((FewsTimeSeriesHeader) array2.getHeader(), fewsTimeSeriesHeader1, legend);
                // JFreeChart XYSeries with auto-sort off and duplicate x values allowed, so points
                // keep time order and equal values are not merged.
                XYSeries xySeries = new XYSeries(seriesKey, false, true);

                for (int j = 0; j < timeList.length; j++) {
                    int index2 = array2.indexOfTime(timeList[j]);
                    // A point is kept only where both arrays have a non-NaN value at the same
                    // time: with times t1, t2, t3 in the first array and t1, t3 in the second,
                    // where t3 is NaN, only t1 is plotted.
                    if ( (index2 != -1) && !Float.isNaN(array2.getValue(index2)) && !Float.isNaN(array1.getValue(j))) {
                        xySeries.add(new ScatterPlotXYDataItem(timeList[j], array1.getValue(j), array2.getValue(index2)));
                        // The tool tip dates are formatted in the configured time zone; when the time zone of the
                        // formatter differs from the configured one, it gets a duplicate of the configured calendar
                        synchronized(dateFormat){
                            // Time zones are compared by reference; on a mismatch the working copy
                            // gets a clone of the configured calendar.
                            if (dateFormat.getTimeZone() != edtDateFormat.getTimeZone()) {
                                dateFormat.setCalendar((java.util.Calendar) edtDateFormat.getCalendar().clone());
                            }
                            ScatterPlotUtils.updateScatterPlotTooltipMap(array1, array2, j, index2, scatterPlotTooltipTimes, dateFormat);
                        }
                    }
                }
                // Pairs without any common valid value add no series, so the collection can hold
                // fewer series than there are pairs.
                if (!xySeries.isEmpty()) xySeriesCollection.addSeries(xySeries);
            } catch (UnsupportedOperationException te) {
                // Only this pair is skipped; the remaining pairs are still processed.
                if (log.isDebugEnabled()) log.debug("Scatter plot calculation not supported for time series array " + array2, te);
            }
        }

        return xySeriesCollection;
    }

    /**
     * Explicit matching wins: TIMESERIESORDER keeps input order, PARAMETER groups by parameter,
     * any other value groups by location; without it, a single pair differing in both location and
     * parameter keeps its order, else createPairsByMatchingParameter chooses between parameter and
     * location grouping.
     */
    private List<TimeSeriesArray> getTimeSeriesArraysList(TimeSeriesArrays arrays){
        List<TimeSeriesArray> listOfArrays = null;
        if (matchTimeSeriesPairBy!=null){
            if(matchTimeSeriesPairBy == MatchTimeSeriesPairBy.TIMESERIESORDER){
                listOfArrays = Arrays.asList(arrays.toArray());
            }else if(matchTimeSeriesPairBy == MatchTimeSeriesPairBy.PARAMETER){
                listOfArrays = sortArraysByParameter(arrays);
            }else{
                listOfArrays = sortArraysByLocation(arrays);
            }
        }else{
            if (onePairWithDifferentParameterAndLocation) {
                listOfArrays = Arrays.asList(arrays.toArray());
            } else if(createPairsByMatchingParameter){
                listOfArrays = sortArraysByParameter(arrays);
            }else{
                listOfArrays = sortArraysByLocation(arrays);
            }
        }
        return listOfArrays;
    }

    /**
     * True only for exactly two arrays whose location ids and parameter ids both differ: L1/H with
     * L2/Q gives true, while L1/H with L1/Q gives false.
     */
    private static boolean isOnePairWithDifferentParameterAndLocation(TimeSeriesArrays arrays){
        if (arrays.size() != 2) return false;
        TimeSeriesHeader header1 = arrays.get(0).getHeader();
        TimeSeriesHeader header2 = arrays.get(1).getHeader();
        if(TextUtils.equals(header1.getLocationId(),header2.getLocationId())) return false;
        return !TextUtils.equals(header1.getParameterId(),header2.getParameterId());
    }

    private static ArrayList<TimeSeriesArray> sortArraysByLocation(TimeSeriesArrays sortedArraysByLocation){
        // TreeMap orders the groups by the natural ordering of Location, which fixes the order of
        // the pairs in the output.
        Map<Location, ArrayList<TimeSeriesArray>> byLocationSeries = new TreeMap<>();
        for (int i=0; i<sortedArraysByLocation.size(); i++){
            TimeSeriesArray array = sortedArraysByLocation.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
            Location headerLocation = header.getLocation();
            if (!byLocationSeries.containsKey(headerLocation)){
                ArrayList<TimeSeriesArray> arrays = new ArrayList<>();
                byLocationSeries.put(headerLocation, arrays);
            }

            ArrayList<TimeSeriesArray> seriesArrays = byLocationSeries.get(headerLocation);
            // A third or later array for the same location is dropped with an error log; the first
            // two are kept.
            if (seriesArrays.size() > 1){
                // log an error
                log.error("It only allowed to have two time series with the same location");
            }
            else{
                byLocationSeries.get(header.getLocation()).add(sortedArraysByLocation.get(i));
            }
        }

        ArrayList<TimeSeriesArray> sortedList = new ArrayList<>();

        // Groups are concatenated as they are, so pairing in calculateStatistics relies on each
        // group holding two arrays.
        byLocationSeries.forEach((key, value)-> {
            sortedList.addAll(value);
        });

        return sortedList;
    }

    private static ArrayList<TimeSeriesArray> sortArraysByParameter(TimeSeriesArrays sortedArraysByParameter) {

        // Same grouping as sortArraysByLocation, keyed by Parameter in its natural order.
        Map<Parameter, ArrayList<TimeSeriesArray>> byParameterSeries = new TreeMap<>();

        for (int i = 0; i < sortedArraysByParameter.size(); i++){
            TimeSeriesArray array = sortedArraysByParameter.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
            Parameter headerParameter = header.getParameter();

            if(!byParameterSeries.containsKey(headerParameter)){
                ArrayList<TimeSeriesArray> arrays = new ArrayList<>();
                byParameterSeries.put(headerParameter, arrays);
            }

            ArrayList<TimeSeriesArray> seriesArrays = byParameterSeries.get(headerParameter);
            // A third or later array for the same parameter is dropped with an error log.
            if(seriesArrays.size()>1){
                // log an error
                log.error("It only allowed to have two time series with the same parameter");
            }
            else {
                byParameterSeries.get(header.getParameter()).add(sortedArraysByParameter.get(i));
            }
        }

        ArrayList<TimeSeriesArray> sortedList = new ArrayList<>();

        byParameterSeries.forEach((key, value)-> {
            sortedList.addAll(value);
        });

        return sortedList;
    }

    @Override
    public String getChartTitle(TimeSeriesArrays arrays) {
        String defaultChartTitle = super.getChartTitle(arrays);
        if(cachedArrays == null || cachedArrays.size() < 2){
            return defaultChartTitle;
        }

        // With both titles present, only a first line equal to the function name is replaced:
        // "Scatter\nA\nB" with configured "My" becomes "My\nA\nB"; any other first line leaves the
        // default as is.
        if(defaultChartTitle != null && this.chartTitle != null) {
            String functionName = getFunctionName(this.getFunctionType());
            String[] tokens = defaultChartTitle.split("\n");
            if(tokens[0].equals(functionName)) {
                // Initial capacity is the default length with its first line swapped for the
                // configured title.
                final StringBuilder functionTitle = new StringBuilder(defaultChartTitle.length() - tokens[0].length() + this.chartTitle.length());
                functionTitle.append(this.chartTitle);
                for (int i = 1; i < tokens.length; i++) {
                    functionTitle.append("\n").append(tokens[i]);
                }
                defaultChartTitle = functionTitle.toString();
            }
        }else if (this.chartTitle != null)
        {
            // With no default title the configured title is used alone.
            defaultChartTitle = this.chartTitle;
        }

        // The locations of the cached arrays are always appended as a last line, such as
        // "Default\nX / Y".
        return defaultChartTitle + "\n" + getLocationNames(FewsTimeSeriesHeaders.getHeaders(cachedArrays).getLocations());
    }

    /**
     * Joins location names with " / ": locations named X and Y give "X / Y", and no locations give
     * an empty string.
     */
    private static String getLocationNames(final Locations locs) {
        StringBuilder sb = new StringBuilder(100);
        int nLocs = locs.size();
        for (int i = 0; i < nLocs; i++) {
            if (i > 0) {
                sb.append(" / ");
            }
            Location loc = locs.get(i);
            sb.append(loc.getName());
        }
        return sb.toString();
    }

    private static String getXAxisTitle(IntervalXYDataset dataset){
        // Relies on series 0 carrying a ScatterPlotSeriesKey, as every series built by
        // calculateStatistics does.
        ScatterPlotSeriesKey scatterPlotSeriesKey = (ScatterPlotSeriesKey)dataset.getSeriesKey(0);
        String xAxisTitle1 = scatterPlotSeriesKey.getXAxisCaption();
        return xAxisTitle1;
    }

    private static String getYAxisTitle(IntervalXYDataset dataset){
        ScatterPlotSeriesKey scatterPlotSeriesKey = (ScatterPlotSeriesKey)dataset.getSeriesKey(0);
        String yAxisTitle1 = scatterPlotSeriesKey.getYAxisCaption();
        return yAxisTitle1;
    }

    @Override
    public String getColumnCaption(final Comparable aggregationLocationPrefix, final TimeSeriesHeader header) {
        // The caption is the prefix's string form; the header is not used.
        return aggregationLocationPrefix.toString();
    }

    @Override
    public void init(final TimeSeriesArrays arrays) {}

    @Override
    public void setStatisticalFunctionDisplayInfo(StatisticalFunctionDisplayInfo displayInfo){
        // Replaces every configured setting at once, including the label mode flag derived below.
        this.interactionLine= displayInfo.getPointSeries();
        this.displayAxisRanges=displayInfo.getDisplayAxisRanges();
        this.chartTitle = displayInfo.getChartTitle();
        this.createPairsByMatchingParameter = displayInfo.isCreatePairsByMatchingParameter();
        this.xAxisTitle = displayInfo.getXAxisTitle();
        this.yAxisTitle = displayInfo.getYAxisTitle();
        this.markerVisibility = displayInfo.getMarkerVisibility();
        this.matchTimeSeriesPairBy = displayInfo.getMatchTimeSeriesPairBy();
        this.coloredBackgroundArea = displayInfo.getColoredBackgroundArea();
        this.overrulingSeriesLabels = displayInfo.getOverrulingSeriesLabels();
        // An empty label array counts as no labels, so no count check is made.
        useOverrulingSeriesLabels = overrulingSeriesLabels!=null && overrulingSeriesLabels.length >0;
        this.referencePointLabel = displayInfo.getReferencePointLabel();
    }

    @Override
    public Color resolveColumnColor(final Comparable seriesKey) {
        // Only String keys, which match overruling labels, get a color; other keys yield null.
        if(!(seriesKey instanceof String)){
            return null;
        }
        String labelKey = (String)seriesKey;
        int ind = StringArrayUtils.indexOf(overrulingSeriesLabels,labelKey);
        if(ind==-1){
            return null;
        }
        // The label's position selects the default paint, so the label at index 1 gets the second
        // default color; positions past the sequence or paints that are not Colors yield null.
        if(ind >=DefaultDrawingSupplier.DEFAULT_PAINT_SEQUENCE.length)
            return null;
        Paint paint = DefaultDrawingSupplier.DEFAULT_PAINT_SEQUENCE[ind];
        if(paint instanceof Color){
            return (Color)paint;
        }
        return null;
    }

    @Override
    public boolean isAllowEmptyTimeSeries() {
        // Returns false whenever overruling labels are configured, as those labels are matched to
        // pairs by position in calculateStatistics.
        return !useOverrulingSeriesLabels;
    }
}
