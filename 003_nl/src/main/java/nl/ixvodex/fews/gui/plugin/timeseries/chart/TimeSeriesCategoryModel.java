/*
 * Turns scalar time series into a JFreeChart category table for one time step. Each series becomes
 * a row keyed by CategorySeries, each location becomes a column keyed by CategoryLocation, and
 * each cell holds the value at that time, or NaN when the time is missing. The constructor fixes
 * the stacked min and max once, so update(timeStep) refills the cells without changing them. The
 * same table is also exposed through the TableSeries methods.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.gui.plugin.timeseries.TSDChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.api.TableSeries;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.jfree.data.category.DefaultCategoryDataset;

public class TimeSeriesCategoryModel extends DefaultCategoryDataset implements TableSeries, Comparable<TimeSeriesCategoryModel> {

    private String name = "plot";

    private final ChartOptions chartOptions;
    private TimeSeriesArrays timeSeriesArrays = null;

    /**
     * Both bounds start at 0, so the reported range always includes zero.
     */
    private float minValueLocal = 0;
    private float maxValueLocal = 0;


    // considers only one single date time step !!
    public TimeSeriesCategoryModel(final ChartOptions chartOptions, final TimeSeriesArrays timeSeriesArrays, long timeStep) {
        if (timeSeriesArrays == null) throw new IllegalArgumentException("timeSeriesArrays == null");
        if (timeSeriesArrays.containsCoverages() || timeSeriesArrays.containsRatingCurve())
            throw new IllegalStateException("argument timeSeriesArrays should contain SCALAR timeseries !");
        this.chartOptions = chartOptions;
        this.timeSeriesArrays = timeSeriesArrays;

        // The bounds depend only on the series, not on the time step, so they are computed once
        // before the first fill.
        determineSeriesStackedMinMax();
        updateDataset(timeStep);
    }




    public void setName(final String name) {
        if (name != null)
            this.name = name;
    }

    public String getName() {
        return name;
    }

    // only for single time step
    public void update(long timeStep) {
        updateDataset(timeStep);
    }

    public int getSeriesIndex(final FewsTimeSeriesHeader header) {
        // Row lookup uses CategorySeries equality, which ignores location and forecast.
        CategorySeries key = new CategorySeries(header);
        return getRowIndex(key);
    }

    /**
     * @return the minimum value over all series taking into account the chart type
     */
    public float getSeriesMin() {
        return minValueLocal;
    }

    /**
     * @return the maximum value over all series taking into account the chart type
     */
    public float getSeriesMax() {
        return maxValueLocal;
    }

    public TimeSeriesArray getTimeSeriesArray(int seriesIndex) {
        // An index outside the rows returns null instead of throwing.
        if (seriesIndex >= 0 && seriesIndex < getRowCount()) {
            CategorySeries key = (CategorySeries) getRowKey(seriesIndex);
            return timeSeriesArrays.get(key.getTimeSeriesHeader());
        } else
            return null;
    }

    public int compareTo(TimeSeriesCategoryModel o) {
        return name.compareTo(o.getName());
    }

    // TableSeries interface methods
    public int getLength() {
        // The table length is the number of location columns.
        return getColumnKeys().size();
    }

    public Object[] getXValues() {
        return getColumnKeys().toArray();
    }

    public double getTableValue(int i, int i1) {
        Number value = getValue(i, i1);
        return value == null ? Double.NaN : value.doubleValue();
    }

    public byte getTableFlag(int i, int i1) {
        // Every cell is reported as original reliable, whatever the source flag.
        return Flag.ORIGINAL_RELIABLE.toByte();
    }

    public boolean hasDatum() {
        return false;
    }

    public double getDatum(int i) {
        return 0;
    }

    private void updateDataset(long timeStep) {
        // Cells are cleared first so that a new time step does not keep keys from the previous
        // one.
        clear();
        TimeSeriesArray seriesArray;
        FewsTimeSeriesHeader seriesHeader;
        int timeIndex;
        float value;
        int size = timeSeriesArrays.size();
        for (int seriesIndex = 0; seriesIndex < size; ++seriesIndex) {
            seriesArray = timeSeriesArrays.get(seriesIndex);
            seriesHeader = (FewsTimeSeriesHeader) seriesArray.getHeader();
            timeIndex = seriesArray.indexOfTime(timeStep);

            // indexOfTime returns -1 when the series has no value at this time, and such cells get
            // NaN.
            if (timeIndex != -1)
                value = seriesArray.getValue(timeIndex);
            else
                value = Float.NaN;
            // Location names are turned off in the legend before the caption is built, because the
            // locations already appear as columns.
            if (chartOptions instanceof TSDChartOptions) {
                ((TSDChartOptions) chartOptions).setLocationNameVisibleInLegend(false);
            }
            // Series that differ only in location share one row key, so they fill different
            // columns of the same row.
            addValue(value, new CategorySeries(seriesHeader, chartOptions.getSeriesCaption(seriesArray)), new CategoryLocation(seriesHeader.getLocation()));
        }

    }

    /**
     * Builds stacked bounds per location: negative minima and positive maxima are summed, and
     * other values are dropped. For example, at one location with minima -2, 3 and -1, the min
     * goes 0, then -2, -2, -3. With maxima 5, -1 and 4, the max goes 0, then 5, 5, 9.
     */
    private void determineSeriesStackedMinMax() {
        TimeSeriesArray seriesArray;
        FewsTimeSeriesHeader seriesHeader;
        Map<Location, Float> minByLocation = new HashMap<Location, Float>(timeSeriesArrays.size());
        Map<Location, Float> maxByLocation = new HashMap<Location, Float>(timeSeriesArrays.size());

        int size = timeSeriesArrays.size();
        for (int i = 0; i < size; ++i) {
            seriesArray = timeSeriesArrays.get(i);
            seriesHeader = (FewsTimeSeriesHeader) seriesArray.getHeader();

            float min = getFloatValue(minByLocation.get(seriesHeader.getLocation()));
            float minNext = seriesArray.getMinReliableOrDoubtful();

            // Infinite or NaN extremes, as from a series without reliable or doubtful values, are
            // left out of the sum.
            if (!Float.isInfinite(minNext) && !Float.isNaN(minNext)) {
                min = Math.min(min, min + minNext);
                minByLocation.put(seriesHeader.getLocation(), min);
            }

            float max = getFloatValue(maxByLocation.get(seriesHeader.getLocation()));
            float maxNext = seriesArray.getMaxReliableOrDoubtful();
            if (!Float.isInfinite(maxNext) && !Float.isNaN(maxNext)) {
                max = Math.max(max, max + maxNext);
                maxByLocation.put(seriesHeader.getLocation(), max);
            }
        }

        // The overall bounds are the extremes over all locations, starting from 0.
        for (Float value : minByLocation.values()) {
            if (!Float.isNaN(value))
                minValueLocal = Math.min(minValueLocal, value);
        }

        for (Float value : maxByLocation.values()) {
            if (!Float.isNaN(value))
                maxValueLocal = Math.max(maxValueLocal, value);
        }
    }

    private float getFloatValue(Float obj) {
        // A location not yet seen starts its stack at 0.
        return obj == null ? 0 : obj;
    }

    /**
     * The column key: it shows the location's short name, sorts by name and is equal by location
     * id.
     */
    public static final class CategoryLocation implements Comparable<CategoryLocation> {
        private Location location;
        private String displayedName;

        CategoryLocation(Location location) {
            this.location = location;
            displayedName = location.getShortName();
        }

        public Location getLocation() {
            return location;
        }

        @Override
        public String toString() {
            return displayedName;
        }

        public int compareTo(final CategoryLocation o) {
            return location.getName().compareTo(o.getLocation().getName());
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null) return false;
            if (getClass() != o.getClass()) return false;
            // Unequal hash codes end the check early, before the ids are compared.
            if (this.hashCode() != o.hashCode()) return false;

            return equals((CategoryLocation) o);
        }

        public boolean equals(final CategoryLocation o) {
            if (this == o) return true;
            if (o == null) return false;
            return TextUtils.equals(location.getId(), o.getLocation().getId());
        }

        @Override
        public int hashCode() {
            return location.hashCode();
        }
    }

    /**
     * The row key for one series. It shows either its caption or the parameter id, and is equal
     * when the headers match apart from location and forecast.
     */
    public static final class CategorySeries implements Comparable<CategorySeries> {
        private FewsTimeSeriesHeader timeSeriesHeader;
        private String displayedName;

        CategorySeries(FewsTimeSeriesHeader timeSeriesHeader) {
            this.timeSeriesHeader = timeSeriesHeader;
            displayedName = timeSeriesHeader.getParameter().getId();
        }

        CategorySeries(FewsTimeSeriesHeader timeSeriesHeader, final String displayedName) {
            this.timeSeriesHeader = timeSeriesHeader;
            this.displayedName = displayedName;
        }

        public FewsTimeSeriesHeader getTimeSeriesHeader() {
            return timeSeriesHeader;
        }

        @Override
        public String toString() {
            return displayedName;
        }

        public int compareTo(CategorySeries o) {
            // Returns 0 when compareWith matches and 1 in every other case.
            return compareWith(o) ? 0 : 1;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null) return false;
            if (getClass() != o.getClass()) return false;

            return compareWith((CategorySeries) o);

        }

        private boolean compareWith(CategorySeries series) {
            return timeSeriesHeader.timeSeriesEqualsIgnoreLocationAndForecast(series.timeSeriesHeader);
        }
    }
}
