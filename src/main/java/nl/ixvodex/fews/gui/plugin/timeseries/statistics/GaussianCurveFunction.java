/*
 * Fits a normal curve to a time series so it can be charted. calculateStats takes the mean and
 * standard deviation of the series values and samples the curve at the configured number of evenly
 * spaced x points, running from five deviations below the mean. It then scales the y values so
 * they add up to 1. It returns three XY series: the curve, named after the location and parameter
 * found in the default region config, a one-point mean series and a one-point deviation series.
 * calculate only hands back the series clone.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.util.StatisticFunctions;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.jfree.data.function.NormalDistributionFunction2D;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class GaussianCurveFunction extends TimeSeriesStatisticalFunction {
    /**
     * Number of x points at which the curve is sampled; zero makes calculateStats return null.
     */
    private long samples = 0;

    public GaussianCurveFunction(FunctionType statisticalFunctionType, boolean ignoreMissings, long samples) {
        super(statisticalFunctionType, 0L, ignoreMissings);
        this.samples = samples;
    }

    public long getSamples() {
        return samples;
    }

    public static boolean requiresRealEquidistantTimeSeries() {
        return true;
    }

    protected TimeSeriesArray calculate(TimeSeriesArray source) {
        return source.clone();
    }

    protected IntervalXYDataset calculateStats(TimeSeriesArray source) {
        float[] values = source.toFloatArray();
        // Each statistic gets its own segment iterator over the whole series, and the mean is kept
        // as a float.
        float meanValue = StatisticFunctions.MEAN_SKIP_NAN.calc(values, TimeSeriesUtils.createReliableOrDoubtfulOrMissingSegmentIterator(source, 0, source.size()));
        double standardDeviation = StatisticFunctions.STANDARD_DEVIATION_SKIP_NAN.calc(values, TimeSeriesUtils.createReliableOrDoubtfulOrMissingSegmentIterator(source, 0, source.size()));
        // A NaN or zero deviation, as when no value can be used, falls back to 1 so the distribution can
        // still be built.
        if (Double.isNaN(standardDeviation) || standardDeviation == 0) {
            standardDeviation = 1;
        }
        NormalDistributionFunction2D distribution = new NormalDistributionFunction2D(meanValue, standardDeviation);
        //values are within 5 standard deviations
        float range = (float) (5 * standardDeviation);

        MESSAGES.getString("Statistics.Function." + getFunctionType());
        int samples = (int) this.getSamples();
        // With zero samples no dataset is built and the caller gets null, even though the
        // statistics above were already computed.
        if (samples == 0) {
            return null;
        }
        // Location and parameter are looked up by the header IDs only to name the curve series.
        Location location = FewsInstance.getEnvironment().getDataStore().getConfig().getDefaultRegionConfig().getLocations().get(source.getHeader().getLocationId());
        Parameter parameter = FewsInstance.getEnvironment().getDataStore().getConfig().getDefaultRegionConfig().getParameters().get(source.getHeader().getParameterId());
        XYSeries series = new XYSeries(location.getName() + " " + parameter.getName());

        // Example: deviation 2 gives range 10, so 100 samples run from mean - 10 in steps of 0.2, and
        // the last x is mean + 9.8.
        double step = (2 * range) / samples;
        // x and y are stored first because the scaling sum is known only after every point is
        // sampled.
        double[] y = new double[samples];
        double[] x = new double[samples];
        double sumy = 0d;
        float sumx = meanValue - range;
        for (int i = 0; i < samples; i++) {
            y[i] = distribution.getValue(sumx);
            x[i] = sumx;
            sumx += step;
            sumy += y[i];
        }

        for (int i = 0; i < samples; i++) {
            // Dividing by the sum makes the curve values add up to 1; for example, two points with
            // densities 0.3 and 0.1 become 0.75 and 0.25.
            series.add(x[i], y[i] / sumy);
        }
        XYSeries seriesMean = new XYSeries("mean");
        seriesMean.add(meanValue, 0.0);
        seriesMean.setDescription(source.getHeader().getParameterName() + "(" + source.getHeader().getUnit() + ")");
        XYSeries seriesSD = new XYSeries("standarddeviation");
        // The deviation itself is the x value here, not the mean plus the deviation.
        seriesSD.add(standardDeviation, 0.0);
        
        XYSeriesCollection collection = new XYSeriesCollection(series);
        collection.addSeries(seriesMean);
        collection.addSeries(seriesSD);
        return collection;
    }
}
