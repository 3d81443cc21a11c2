/*
 * Builds a double mass curve from zoomed series whose completely missing members are dropped,
 * using the series the selection panel keeps, the first as x series and the rest as y series. At
 * each x time where every value exists, the x value and summed y values add to running totals, and
 * (x total, y total averaged over the y series when there are several) is plotted. Times of
 * plotted points drive the tooltips, and accumulated values per time drive dated range markers.
 * calculateStatistics must run before provideChartComponent, which reads the fields it sets.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset;

import java.awt.Color;
import java.awt.Stroke;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.timeseries.XYSeriesSelectionPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.Messages;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.ColumnKeyResolver;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.DataSetBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.StatisticalTimeSeriesKey;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ActionListenerConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.DateFormatConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ZoomPeriodConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserInputComponentUpdateProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.framework.ChartFactory;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.libx.jfreechart.ValueMarkerPlus;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.Marker;
import org.jfree.data.general.Dataset;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;

public class DoubleMassCurveFunction extends TimeSeriesStatisticalFunction
        implements UserInputComponentUpdateProvider, ActionListenerConsumer, DataSetBasedStatisticalFunction,
        DateFormatConsumer, ColumnKeyResolver, ZoomPeriodConsumer {

    private String locationName = null;
    private long[] times = null;
    /**
     * One time per plotted point in insertion order, so a tooltip's item index finds the matching
     * time.
     */
    private List<Long> pointTimes = new ArrayList<>();
    private FastDateFormat dateFormat = null;
    private TimeSeriesArrays cachedArrays = null;
    private String unit = null;
    private final XYSeriesSelectionPanel xySeriesSelectionPanel;
    /**
     * Indexed like times; entries for skipped times stay 0.
     */
    private float[] accumulationValues = null;
    private AtomicBoolean updateComponent = new AtomicBoolean(true);
    private StandardXYToolTipGenerator xyToolTipGenerator = new StandardXYToolTipGenerator() {
        @Override
        public String generateToolTip(XYDataset dataset, int series, int item) {
            StringBuilder toolTipText = new StringBuilder(generateLabelString(dataset, series, item));
            // Items beyond the stored times get no time suffix. Without this, pointTimes.get(item)
            // would throw.
            if (item > pointTimes.size() - 1) {
                return toolTipText.toString();
            }
            toolTipText.append(", ");
            toolTipText.append(Messages.get("tooltip.time"));
            toolTipText.append(": ");
            toolTipText.append(dateFormat.format(pointTimes.get(item).longValue()));
            return toolTipText.toString();
        }
    };
    private Period zoomPeriod;

    @Override
    public void setActionListener(ActionListener actionListener) {
        // Listeners are handed to the selection panel's update listener list rather than held
        // here.
        this.xySeriesSelectionPanel.addUpdateActionListener(actionListener);
    }

    @Override
    public void removeActionListener(ActionListener actionListener) {
        this.xySeriesSelectionPanel.removeUpdateActionListener(actionListener);
    }

    @Override
    public void init(TimeSeriesArrays arrays) {
        // do nothing
    }

    @Override
    public JComponent provideUserInputComponent(TimeSeriesArrays arrays) {
        xySeriesSelectionPanel.update(arrays);
        return xySeriesSelectionPanel;
    }

    @Override
    public void setConfiguredDateFormat(FastDateFormat dateFormat) {
        this.dateFormat = dateFormat; // do not duplicate!!
    }

    public DoubleMassCurveFunction(TimeSeriesStatisticalFunction.FunctionType functionType) {
        super(functionType, 0, true);
        xySeriesSelectionPanel = new XYSeriesSelectionPanel();
    }

    @Override
    public JComponent provideChartComponent(
            Dataset dataset, Map<Comparable, Color> colorMap, int selectedSeriesArrayIndex) {
        return new ChartFactory.ScatterPlotBuilder(
                        getChartTitle(cachedArrays),
                        getXAxisCaption(),
                        getYAxisCaption(),
                        (IntervalXYDataset) dataset,
                        xyToolTipGenerator,
                        colorMap)
                .rangeMarkers(getDateMarkers())
                .build();
    }

    @Override
    public IntervalXYDataset calculateStatistics(TimeSeriesArrays arrays, String unit) {
        // Null input clears the cached arrays and yields no dataset.
        if (arrays == null) {
            this.cachedArrays = null;
            return null;
        }

        arrays = arrays.subArrays(zoomPeriod);
        // Completely missing series are dropped before the panel update; if none remain, an empty
        // collection is returned before the panel or cached fields are touched.
        TimeSeriesArrays nonEmptyArrays = new TimeSeriesArrays(arrays.getHeaderClass(), arrays.size());
        for (int i = 0; i < arrays.size(); i++) {
            if (arrays.get(i).isCompletelyMissing()) continue;
            nonEmptyArrays.add(arrays.get(i));
        }

        XYSeriesCollection xySeriesCollection = new XYSeriesCollection();
        if (nonEmptyArrays.isEmpty()) {
            return xySeriesCollection;
        }

        xySeriesSelectionPanel.update(nonEmptyArrays);
        updateComponent.set(true);
        // The panel's filter decides which series are used; its first series is the x series.
        this.cachedArrays = xySeriesSelectionPanel.getFilteredArrays(nonEmptyArrays);
        TimeSeriesArray firstArray = this.cachedArrays.get(0); // x values
        this.unit = getUnit(cachedArrays);

        this.locationName = firstArray.getHeader().getLocationName();

        XYSeries xySeries;
        StatisticalTimeSeriesKey key = null;
        // The XY series is named after the first y series, or after the x series when only one
        // series is selected.
        if (this.cachedArrays.size() > 1) {
            key = getKey((FewsTimeSeriesHeader) this.cachedArrays.get(1).getHeader());
        } else {
            key = getKey((FewsTimeSeriesHeader) this.cachedArrays.get(0).getHeader());
        }
        xySeries = new XYSeries(key);

        this.times = firstArray.toTimesArray();
        this.pointTimes = new ArrayList<>();
        this.accumulationValues = new float[times.length];
        // n counts the y series; with a single selected series n is 0, the inner loop adds nothing
        // and every plotted y is 0.
        int n = this.cachedArrays.size() - 1;

        float xSum = 0;
        float ySum = 0;
        for (int i = 0; i < times.length; i++) {
            // 1. X value
            if (firstArray.isMissingValue(i)) {
                continue;
            }
            // 2. Y value
            float yValue = 0;
            for (int ia = 1; ia < this.cachedArrays.size(); ia++) {
                TimeSeriesArray yArray = this.cachedArrays.get(ia);
                int index = yArray.indexOfTime(times[i]);

                // A y series lacking this time or its value makes the whole time skipped, so all
                // running totals cover the same times.
                if (index == -1 || yArray.isMissingValue(index)) {
                    yValue = Float.NaN;
                    break;
                }
                yValue += yArray.getValue(index);
            }
            if (!Float.isNaN(yValue)) {
                xSum += firstArray.getValue(i);
                ySum += yValue;

                float accumulatedValue;
                // Example with two y series: x 2 and y 1+3 at the first time give point (2, 2); x
                // 3 and y 2+2 next give x total 5, y total 8, point (5, 4).
                if (n > 1) {
                    accumulatedValue = ySum / n;
                } else {
                    accumulatedValue = ySum;
                }
                xySeries.add(xSum, accumulatedValue);
                this.pointTimes.add(times[i]);

                this.accumulationValues[i] = accumulatedValue;
            }
        }

        if (!xySeries.isEmpty()) {
            xySeriesCollection.addSeries(xySeries);
        }
        return xySeriesCollection;
    }

    /**
     * Returns the common unit, or "mixed" as soon as a series unit differs from the one before it;
     * an empty collection gives null.
     */
    private static String getUnit(TimeSeriesArrays arrays) {
        String chartUnit = null;
        for (int i = 0; i < arrays.size(); i++) {
            String seriesUnit = arrays.get(i).getHeader().getUnit();
            if (chartUnit != null && !chartUnit.equals(seriesUnit)) {
                return "mixed";
            }
            chartUnit = seriesUnit;
        }
        return chartUnit;
    }

    @Override
    public String getChartTitle(TimeSeriesArrays cachedArrays) {
        String title = super.getChartTitle(cachedArrays);
        // The x series location is appended on its own line once calculateStatistics has set it.
        if (locationName != null) {
            title += "\n";
            title += locationName;
        }
        return title;
    }

    private String getXAxisCaption() {
        // The x axis caption combines the yaxis.DoubleMass message, the x series location and the
        // unit in brackets; the y axis caption below uses the xaxis.DoubleMass message and the
        // unit.
        return String.format("%s %s%s", Messages.get("yaxis.DoubleMass"), locationName, getUnitText());
    }

    private String getYAxisCaption() {
        return String.format("%s%s", Messages.get("xaxis.DoubleMass"), getUnitText());
    }

    private String getUnitText() {
        return String.format(" (%s)", unit);
    }

    /**
     * Markers sit on the value axis at accumulated values, labelled with the time reached. Minimum
     * gap is one twentieth of last minus first entry; e.g. first 0, last 100 gives gap 5, and
     * values 3, 6, 9, 12 get markers at 3 and 9, since 6 is not above 3+5 and 12 not above 9+5.
     */
    private Marker[] getDateMarkers() {
        if (this.accumulationValues == null || this.accumulationValues.length == 0) {
            return new Marker[0];
        }
        float minAccumulationValue = this.accumulationValues[0]; // precondition: min is first value
        float maxAccumulationValue = this.accumulationValues[this.accumulationValues.length - 1];
        float valueDiff = maxAccumulationValue - minAccumulationValue;
        float minValueBetweenMarkers = valueDiff / 20;

        List<Marker> markers = new ArrayList<>();

        // Starting at 0 means only positive accumulated values can get a marker, so the zero
        // entries of skipped times never do.
        float previousValue = 0;

        Stroke stroke = SeriesShapes.getStroke("dashdot", 1f);

        for (int i = 0; i < this.accumulationValues.length; i++) {
            if (this.accumulationValues[i] > previousValue) {
                ValueMarkerPlus valueMarkerPlus = new ValueMarkerPlus(
                        this.accumulationValues[i],
                        PredefinedColor.DOUBLE_MASS_CURVE_VALUE_MARKER.getColor(),
                        stroke);
                valueMarkerPlus.setLabelAnchor(RectangleAnchor.BOTTOM_RIGHT);
                valueMarkerPlus.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
                valueMarkerPlus.setLabel(dateFormat.format(times[i]));
                markers.add(valueMarkerPlus);
                previousValue = this.accumulationValues[i] + minValueBetweenMarkers;
            }
        }

        return markers.toArray(new Marker[markers.size()]);
    }

    @Override
    public Comparable resolveColumnKey(Comparable rowKey) {
        // The "X Value" row maps to the x series key when at least an x and a y series are cached;
        // any other key passes through unchanged.
        if ("X Value".equals(rowKey.toString()) && cachedArrays != null && cachedArrays.size() >= 2) {
            return getKey((FewsTimeSeriesHeader) cachedArrays.get(0).getHeader());
        }
        return rowKey;
    }

    @Override
    public boolean isHideLegend() {
        return true;
    }

    @Override
    public void setZoomPeriod(Period period) {
        zoomPeriod = period;
    }

    @Override
    public boolean updateUserInputComponent(TimeSeriesArrays arrays) {
        return true;
    }
}
