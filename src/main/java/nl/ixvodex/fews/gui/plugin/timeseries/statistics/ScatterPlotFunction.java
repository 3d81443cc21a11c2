/*
 * Builds scatter plot data that pairs a reference series with the other series of a set. The
 * reference is the first series that passes the regular time step check. For each other qualifying
 * series, every time of the reference is looked up in that series. A point (reference value, other
 * value) is added where neither value is NaN. When the set holds fewer than two series, the
 * reference is plotted against itself. Series with no points are left out, and the result is null
 * for a null set or when no series qualifies.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class ScatterPlotFunction extends TimeSeriesStatisticalFunction {

    public ScatterPlotFunction(FunctionType functionType) {
        super(functionType, 0L, false);
    }

    /**
     * The series is passed through as its clone; the plot data come from calculateStatistics.
     */
    protected TimeSeriesArray calculate(final TimeSeriesArray source) {
        TimeSeriesArray result = source.clone();
        return result;
    }

    @Override
    public IntervalXYDataset calculateStatistics(TimeSeriesArrays source, String timeText) {
        if (source == null) {
            return null;
        }

        XYSeriesCollection dataset = new XYSeriesCollection();
        //select the first series with a regular time step
        TimeSeriesArray firstArray = null;
        for (int i = 0, n = source.size(); i < n; i++) {
            TimeSeriesArray timeSeriesArray = source.get(i);
            //exclude non-equidistant series
            if (requiresRealEquidistantTimeSeries() && !timeSeriesArray.getTimeStep().isRegular()) {
                continue;
            }
            firstArray = timeSeriesArray;
            if (firstArray != null) {
                break;
            }
        }
        if (firstArray == null) {
            return null;
        }
        // The count includes series skipped above, so a set of two in which only one is regular
        // takes the other branch.
        if (source.size() < 2) {
            Parameter parameter = FewsInstance.getEnvironment().getDataStore().getConfig().getDefaultRegionConfig().getParameters().get(firstArray.getHeader().getParameterId());
            XYSeries series = new XYSeries(parameter.getName());

            String description = firstArray.getHeader().getLocationName() + " - " + firstArray.getHeader().getParameterName();

            series.setDescription(description);

            long[] times = firstArray.toTimesArray();
            for (int i = 0; i < times.length; i++) {
                if (!Float.isNaN(firstArray.getValue(i))) {
                    // Each point lies on the diagonal, since x and y are the same value.
                    series.add(firstArray.getValue(i), firstArray.getValue(i));
                }
            }
            if (!series.isEmpty()) {
                dataset.addSeries(series);
            }
        } else {
            for (int i = 0, sourceCount = source.size(); i < sourceCount; i++) {
                TimeSeriesArray timeSeriesArray = source.get(i);
                //exclude non-equidistant series
                if (requiresRealEquidistantTimeSeries() && !timeSeriesArray.getTimeStep().isRegular()) {
                    continue;
                }
                //exclude the first series itself
                if (timeSeriesArray.getHeader().equals(firstArray.getHeader())) {
                    continue;
                }
                // An UnsupportedOperationException from the lookups or from building the points
                // only skips this series, with a debug log entry.
                try {
                    Location location = FewsInstance.getEnvironment().getDataStore().getConfig().getDefaultRegionConfig().getLocations().get(timeSeriesArray.getHeader().getLocationId());
                    Parameter parameter = FewsInstance.getEnvironment().getDataStore().getConfig().getDefaultRegionConfig().getParameters().get(timeSeriesArray.getHeader().getParameterId());

                    XYSeries series = new XYSeries(location.getName() + " " + parameter.getName());

                    Parameter firstDataSetParameter = FewsInstance.getEnvironment().getDataStore().getConfig().getDefaultRegionConfig().getParameters().get(firstArray.getHeader().getParameterId());

                    // The description names the reference parameter, which gives the x quantity,
                    // while the series name identifies the y series.
                    series.setDescription(firstDataSetParameter.getName());

                    long[] times = firstArray.toTimesArray();
                    int currentIndexOfTime;
                    for (int j = 0; j < times.length; j++) {
                        // indexOfTime returns -1 when the time is absent, and that time is
                        // skipped.
                        currentIndexOfTime = timeSeriesArray.indexOfTime(times[j]);
                        if (currentIndexOfTime != -1 && !Float.isNaN(timeSeriesArray.getValue(currentIndexOfTime)) && !Float.isNaN(firstArray.getValue(j))) {
                            series.add(firstArray.getValue(j), timeSeriesArray.getValue(currentIndexOfTime));
                        }
                    }
                    if (!series.isEmpty()) {
                        dataset.addSeries(series);
                    }
                } catch (UnsupportedOperationException e) {
                    if (log.isDebugEnabled()) {
                        log.debug("Scatter plot calculation not supported for time series array " + timeSeriesArray, e);
                    }
                    continue;
                }
            }
        }

        return dataset;
    }
}
