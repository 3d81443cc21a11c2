/*
 * Fits a normal distribution curve to each time series within the zoom period and plots the curves
 * together as an XY line chart. calculateStatistics takes each series that has data and has
 * calculateStats estimate its mean and standard deviation and sample the normal density around the
 * mean. It then collects the curves into one dataset. The arrays that produced a curve, and their
 * mean and standard deviation, are cached. The chart, the axis caption, the column captions and
 * the tooltips read those caches, so they reflect the last calculateStatistics call.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset;

import java.awt.Color;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.Messages;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.DataSetBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.ExtraDataSetColumnFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.StatisticalTimeSeriesKey;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ZoomPeriodConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.framework.ChartFactory;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StatisticFunctions;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.labels.XYSeriesLabelGenerator;
import org.jfree.data.function.NormalDistributionFunction2D;
import org.jfree.data.general.Dataset;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class GaussianCurveFunction extends TimeSeriesStatisticalFunction implements DataSetBasedStatisticalFunction,
        ZoomPeriodConsumer,
        ExtraDataSetColumnFunction
{
    /**
     * Holds only the zoomed arrays that produced a curve, in the same order as the series of the
     * returned dataset.
     */
    private TimeSeriesArrays cachedArrays = null;
    /**
     * Mean at index 0 and standard deviation at index 1, keyed by series key, for the tooltip.
     */
    private HashMap<Comparable, double[]> cachedStatistics = null;
    private NumberFormat numberFormat = null;
    private Period zoomPeriod = null;
    //......................................................................
    private final StandardXYToolTipGenerator xyToolTipGenerator = new StandardXYToolTipGenerator() {
        @Override
        public String generateToolTip(XYDataset dataset, int series, int item) {
            // The tooltip is the standard label text, with the mean and standard deviation
            // appended when statistics are cached under the series key.
            StringBuilder buffer = new StringBuilder(generateLabelString(dataset, series, item));
            Comparable key = dataset.getSeriesKey(series);
            double[] stats = cachedStatistics.get(key);
            if(stats == null) {
                return buffer.toString();
            }
            else {
                buffer.append(", ");
                buffer.append(Messages.get("tooltip.mean"));
                buffer.append(": ");
                buffer.append(numberFormat.format(stats[0]));
                buffer.append(", ");
                buffer.append(Messages.get("tooltip.stdev"));
                buffer.append(": ");
                buffer.append(numberFormat.format(stats[1]));
                return buffer.toString();
            }
        }
    };
    /**
     * Legend entries show the short name of each series key, which requires every series key to be
     * a StatisticalTimeSeriesKey as made by getKey.
     */
    private final XYSeriesLabelGenerator legendItemLabelGenerator = (XYSeriesLabelGenerator) (dataset, series) -> ((StatisticalTimeSeriesKey) dataset.getSeriesKey(series)).getShortName();

    public GaussianCurveFunction(FunctionType functionType) {
        super(functionType, 0, false);
        this.cachedStatistics = new HashMap<>();
        // Tooltip numbers use the default locale's format with at most three decimals, so 2.34567
        // is shown as 2.346.
        this.numberFormat = NumberFormat.getNumberInstance();
        this.numberFormat.setMaximumFractionDigits(3);
    }

    /**
     * This method is a callback mechanism for zoomPeriodTable panel again. Every time any of the date axis
     * changes value, then the zoomPeriodTable panel must get the new dates and pass them to
     * the statistical function again.
     *
     * @param zoomPeriod This is the zoom period parameter
     */
    public void setZoomPeriod(Period zoomPeriod) {
        this.zoomPeriod = zoomPeriod;
    }

    /**
     * Nothing to prepare; all state is set by calculateStatistics.
     */
    public void init(TimeSeriesArrays arrays) {
    }

    @Override
    public JComponent provideChartComponent(Dataset dataset, Map<Comparable, Color> seriesColors, int legend) {
        // No chart before a calculation, after a null input, or when every series was skipped.
        if(cachedArrays == null || cachedArrays.isEmpty()) {
            return null;
        }

        return ChartFactory.createXYLineChart(getChartTitle(cachedArrays),
                getXAxisCaption(), getYAxisCaption(), (XYSeriesCollection) dataset,
                xyToolTipGenerator, seriesColors, legendItemLabelGenerator);
    }

    //................................................................................................
    public Dataset calculateStatistics(TimeSeriesArrays arrays, String sortedFilterId) {
        //clean old statistics
        cachedStatistics.clear();

        // The statistics were already cleared above, so a null input leaves both caches empty.
        if(arrays == null) {
            this.cachedArrays = null;
            return null;
        }

        // A new collection, so arrays from an earlier call are not kept.
        this.cachedArrays = new TimeSeriesArrays(arrays.getHeaderClass(), arrays.size());
        XYSeriesCollection seriesCollectionDataset = new XYSeriesCollection();

        for(int i = 0, size = arrays.size(); i < size; i++) {
            // Each array is cut to the zoom period before it is checked for data.
            TimeSeriesArray timeSeriesArray = arrays.get(i).subArray(zoomPeriod);

            // Skip time series arrays without any data
            if(timeSeriesArray.isCompletelyMissing()) {
                continue;
            }

            // calculateStats returns a collection holding a single series, which is moved into the
            // combined collection.
            IntervalXYDataset seriesDataset = this.calculateStats(timeSeriesArray);
            XYSeriesCollection cachedArraysDataset = (XYSeriesCollection) seriesDataset;
            seriesCollectionDataset.addSeries(cachedArraysDataset.getSeries(0));
            this.cachedArrays.add(timeSeriesArray);
        }
        return seriesCollectionDataset;
    }

    //................................................................................................

    /**
     * Method to calculate the statistics of a timeSeriesArray.
     *
     * @param timeSeriesArray the given time series array where to calculate the statistics.
     * @return IntervalXYDataset the dataset with the statistics for the given time series array.
     */
    public IntervalXYDataset calculateStats(TimeSeriesArray timeSeriesArray) {
        float[] data = timeSeriesArray.toFloatArray();

        // The mean skips NaN entries, while the standard deviation uses the segments the iterator
        // gives for reliable, doubtful or missing values.
        float mean = FloatArrayUtils.meanSkipNaN(data);
        double stdev = StatisticFunctions.STANDARD_DEVIATION_SKIP_NAN.calc(data,
                TimeSeriesUtils.createReliableOrDoubtfulOrMissingSegmentIterator(timeSeriesArray, 0, timeSeriesArray.size()));

        // Values 3, 3 and 3, for example, give mean 3 and standard deviation 0, so the curve is
        // drawn with standard deviation 1 around 3.
        if(Double.isNaN(stdev) || stdev <= 0d) {
            stdev = 1.0d; // apply stdev=1 if only one value or only equal values exist
        }

        NormalDistributionFunction2D normalDistributionFunction2D = new NormalDistributionFunction2D(mean, stdev);
        StatisticalTimeSeriesKey seriesKey = getKey((FewsTimeSeriesHeader)timeSeriesArray.getHeader());
        // Stored under the same key as the series so the tooltip generator can find it.
        cachedStatistics.put(seriesKey, new double[]{mean, stdev});
        XYSeries xySeries = new XYSeries(seriesKey);
        //series needs to be sorted according to the x axis.
        for(double i = -4; i < 4; i += .2) {
            double xValue = mean + i * stdev;
            // y is the normal density at x for this mean and standard deviation.
            xySeries.add(xValue, normalDistributionFunction2D.getValue(xValue));
        }

        XYSeriesCollection numberSeriesCollectionDataset = new XYSeriesCollection(xySeries);

        return numberSeriesCollectionDataset;
    }


    //............................................................................................

    private String getXAxisCaption() {
        ArrayList<String> parameterNames = new ArrayList<>();
        ArrayList<String> units = new ArrayList<>();
        // Parameter names are collected without duplicates, and a unit is recorded only when its
        // parameter name is new.
        if(cachedArrays == null || cachedArrays.isEmpty()) {
            return null;
        }

        for(int i = 0; i < cachedArrays.size(); i++) {
            TimeSeriesHeader timeSeriesHeader = cachedArrays.get(i).getHeader();
            if(!parameterNames.contains(timeSeriesHeader.getParameterName())) {
                parameterNames.add(timeSeriesHeader.getParameterName());
                if(!units.contains(timeSeriesHeader.getUnit())) {
                    units.add(timeSeriesHeader.getUnit());
                }
            }
        }

        StringBuilder builder = new StringBuilder(16);
        // Two series of one parameter in one unit give "Discharge (m3/s)". Two parameters sharing
        // a unit give only "(m3/s)". Two parameters in different units give an empty caption.
        if(parameterNames.size() == 1) {
            builder.append(parameterNames.get(0));
            builder.append(' ');
        }
        if(units.size() == 1) {
            builder.append('(');
            builder.append(units.get(0));
            builder.append(')');
        }
        return builder.toString();
    }

    //............................................................................................
    private static String getYAxisCaption() {
        return Messages.get("yaxis.Probability");
    }

    //.......................................................................

    public String getColumnCaption(Comparable columnKey, TimeSeriesHeader timeSeriesHeader) {
        // The "X Value" column gets the parameter description and unit, starting on a new line,
        // and needs at least one cached array.
        if(columnKey.equals("X Value") && cachedArrays != null && !cachedArrays.isEmpty()) {
            // Use the given header, or the header of the first cached time series array.
            TimeSeriesHeader seriesArrayHeader = timeSeriesHeader != null ? timeSeriesHeader : cachedArrays.get(0).getHeader();
            String xAxisCaption = FewsInstance.getEnvironment().getIdNameDescription(
                    seriesArrayHeader.getParameterId(), seriesArrayHeader.getParameterName(), null) +
                    "\n(" + seriesArrayHeader.getUnit() + ")";
            return "\n" + xAxisCaption;
        }

        // Other columns get the localized Gaussian caption, followed on a new line by the
        // inherited caption when a header is given.
        String captionPrefix = Messages.get("gaussian.caption");
        if(timeSeriesHeader == null) {
            return captionPrefix;
        }

        String captionPostfix = super.getColumnCaption(columnKey, timeSeriesHeader);
        return captionPrefix + "\n" + captionPostfix;
    }
}
