/*
 * Groups scalar time series arrays by plot key and builds one TimeSeriesCategoryModel per group,
 * so a chart can look up the category dataset for any array. The constructor asks ChartOptions for
 * each array's plot key, keeps the distinct keys in first-seen order, selects the arrays for each
 * key, and names each model "Plot  n" in that order. Both maps compare keys by identity rather
 * than by equals. update passes a new current time to every model, and the constructor also calls
 * it once at the end.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.category;

import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.ChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesCategoryModel;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.jfree.data.category.CategoryDataset;

public class CategorySeriesSets {

    private final IdentityHashMap<Object, TimeSeriesCategoryModel> categoriesPerPlotKey;
    private final IdentityHashMap<TimeSeriesHeader, TimeSeriesCategoryModel> categoriesPerArrayHeader;

    /**
     * Construct CategorySeriesSets
     *
     * @param timeSeriesArrays to use
     * @param chartOptions     to use
     */
    public CategorySeriesSets(final TimeSeriesArrays timeSeriesArrays, final ChartOptions chartOptions, long currentTime) {
        if (timeSeriesArrays == null)
            throw new IllegalArgumentException("timeSeriesArrays == null");
        if (chartOptions == null)
            throw new IllegalArgumentException("chartOptions == null");
        if (!timeSeriesArrays.containsScalars())
            throw new IllegalArgumentException("timeSeriesArray must contain only scalar timeseries arrays !");

        // Distinct plot keys in the order they first appear, so the plot numbers follow the order
        // of the input arrays.
        Object[] plotKeys = getPlotKeys(timeSeriesArrays, chartOptions);
        categoriesPerPlotKey = new IdentityHashMap<Object, TimeSeriesCategoryModel>(plotKeys.length);
        categoriesPerArrayHeader = new IdentityHashMap<TimeSeriesHeader, TimeSeriesCategoryModel>(timeSeriesArrays.size());

        for (int i = 0; i < plotKeys.length; i++) {
            TimeSeriesArrays singlePlotTimeSeriesArrays = getTimeSeriesArrays(plotKeys[i], timeSeriesArrays, chartOptions);
            TimeSeriesCategoryModel categoryModel = new TimeSeriesCategoryModel(chartOptions, singlePlotTimeSeriesArrays, currentTime);
            categoryModel.setName("Plot  " + (i + 1));
            categoriesPerPlotKey.put(plotKeys[i], categoryModel);
            for (int j = 0, len = singlePlotTimeSeriesArrays.size(); j < len; j++) {
                TimeSeriesArray timeSeriesArray = singlePlotTimeSeriesArrays.get(j);
                // An array whose left axis key is null is not in any group, so it gets no entry
                // here.
                categoriesPerArrayHeader.put(timeSeriesArray.getHeader(), categoryModel);
            }
        }
        // Brings each new model up to date with the given time before the object is first used.
        update(currentTime);
    }

    public void update(long currentTime) {
        for (Object o : categoriesPerPlotKey.values()) {
            final TimeSeriesCategoryModel categoryModel = (TimeSeriesCategoryModel) o;
            categoryModel.update(currentTime);
        }
    }

    public CategoryDataset get(final TimeSeriesArray timeSeriesArray) {
        if (timeSeriesArray == null)
            throw new IllegalArgumentException("array == null");
        // Returns null for an array whose header was not registered at construction, for example
        // one that was left out for lacking a left axis key.
        return categoriesPerArrayHeader.get(timeSeriesArray.getHeader());
    }


    private Object[] getPlotKeys(final TimeSeriesArrays timeSeriesArrays, final ChartOptions chartOptions) {
        // The LinkedHashSet drops keys that are equal and keeps first-seen order; for example keys
        // A, B, A give [A, B], so the plots are numbered 1 and 2.
        Set set = new LinkedHashSet();

        int size = timeSeriesArrays.size();
        for (int i = 0; i < size; i++)
            set.add(chartOptions.getPlotKey(timeSeriesArrays.get(i)));

        return set.toArray();
    }

    private TimeSeriesArrays getTimeSeriesArrays(Object plotKey, TimeSeriesArrays timeSeriesArraysOrig, ChartOptions chartOptions) {
        TimeSeriesArrays timeSeriesArraysNew = new TimeSeriesArrays(timeSeriesArraysOrig.getHeaderClass(), 1);
        int noseries = timeSeriesArraysOrig.size();
        for (int i = 0; i < noseries; i++) {
            TimeSeriesArray array = timeSeriesArraysOrig.get(i);
            // An array joins the group when its plot key equals the given key and its left axis
            // key is not null.
            if (chartOptions.getPlotKey(array).equals(plotKey) && chartOptions.getLeftAxisKey(array) != null)
                // TODO what does it mean , if leftAxisKey is not defined / identified
                timeSeriesArraysNew.add(array);

        }

        return timeSeriesArraysNew;
    }

}
