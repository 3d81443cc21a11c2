/*
 * Builds the right-hand legends for a chart whose sub-plots share one domain axis, and maps
 * between legend items and the time series arrays they draw. The subPlots and plotKeys arrays are
 * read in parallel by index, so entry i of plotKeys describes sub-plot i. The colors map, keyed by
 * series header, is read when drawing and extended for marker series. Shared plot keys decide
 * whether a set of arrays can go on one plot when equal scaling is on.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JPanel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.timeseries.TSDChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesModifierUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.api.ChartSerializer;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.geomap.ClassBreaks;
import nl.ixvodex.libx.jfreechart.ClassBreakLegendItemSource;
import nl.ixvodex.libx.jfreechart.CombinedDomainXYPlotPlus;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.libx.jfreechart.XYPlotPlus;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.LegendItemSource;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.Title;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.VerticalAlignment;

public class TimeSeriesChartBean extends JPanel implements ChartSerializer {
    private boolean useColorScheme = true;
    private Object[] plotKeys = null;
    private TimeSeriesArrays timeSeriesArrays = null;
    /**
     * Raw map from a time series header to its Color; marker headers are added by
     * createColorsForMarkerArrays.
     */
    private Map colors = new HashMap<>();
    private LegendTitlePlus.LegendLocation legendLocation = LegendTitlePlus.LegendLocation.HORIZONTAL;
    private boolean legendVisible = true;
    private XYPlotPlus[] subPlots = null;
    private CombinedDomainXYPlotPlus plot;
    private final ChartOptions chartOptions;
    private boolean equalScale = false;
    /**
     * Maps a drawing series header to the header of its marker series; null or empty means there
     * are no marker series.
     */
    private Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> markerHeadersMap = null;

    private Font legendFont = null;
    /**
     * Starts empty rather than null, so legends built before any selection are handed an empty
     * selection.
     */
    private LegendItem[] selectedLegendItems = new LegendItem[0];
    private LegendItem[] checkedLegendItems = null;
    private boolean horizontalValueAxis = false;
    private double rightLegendSpace = 0;

    /**
     * Returns null when the legend is horizontal, the value axis is horizontal or legends are
     * hidden; otherwise returns one title per sub-plot, in sub-plot order.
     */
    private Title[] createRightLegends() {
        if (legendLocation == LegendTitlePlus.LegendLocation.HORIZONTAL || horizontalValueAxis || !legendVisible) return null;

        final XYPlotPlus[] subPlots = this.subPlots;
        final Title[] legends = new Title[subPlots.length];
        for (int i = 0; i < legends.length; i++) {
            // Horizontal color-code plots reuse the normal legend frame but replace its items with
            // one item per class break.
            if(chartOptions.isHorizontalColorCodePlot(plotKeys[i])){
                LegendTitlePlus legend = createRightLegend(subPlots[i]);
                final ClassBreaks classBreaks = chartOptions.getClassBreaks(plotKeys[i]);
                final ClassBreakLegendItemSource source = new ClassBreakLegendItemSource(classBreaks);
                legend.setSources(new LegendItemSource[]{source});
                legends[i] = legend;
            }else if (chartOptions.getPaintScale(plotKeys[i]) == null && !chartOptions.isColorMapBarsPlot(plotKeys[i])) {
                legends[i] = createRightLegend(subPlots[i]);
            } else {
                legends[i] = createPaintScaleLegend(plotKeys[i]);
            }
        }

        return legends;
    }

    /**
     * Applies the scheme colors and the current selection and checked items, so a rebuilt legend
     * keeps the user's selection; the shared minimum width keeps the stacked legends aligned.
     */
    private LegendTitlePlus createRightLegend(XYPlot subPlot) {
        LegendTitlePlus legend = new LegendTitlePlus(subPlot);
        legend.setLegendLabelColor(PredefinedColor.PLOT_LEGEND_LABEL.getColor(useColorScheme));
        legend.setSelectedLegendLabelColor(PredefinedColor.PLOT_LEGEND_LABEL_SELECTED.getColor(useColorScheme));
        legend.addLegendChangeListener(legendListener);
        legend.setMargin(new RectangleInsets(1, 1, 1, 1));
        legend.setPosition(RectangleEdge.LEFT);
        legend.setHorizontalAlignment(HorizontalAlignment.LEFT);
        legend.setVerticalAlignment(VerticalAlignment.TOP);
        if (legendFont != null) legend.setItemFont(legendFont);
        legend.setLegendItemsSelected(selectedLegendItems, checkedLegendItems);
        legend.setMinimumWidth(rightLegendSpace);
        return legend;
    }

    /**
     * Returns null when no arrays are loaded; otherwise it collects, for each sub-plot, the arrays
     * behind the given legend items, so the result can hold fewer arrays than there are items.
     */
    private TimeSeriesArrays getSeries(LegendItem[] legendItems) {
        if (timeSeriesArrays == null) return null;
        final TimeSeriesArrays nrs = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), legendItems.length);
        for (XYPlotPlus subPlot : subPlots) {
            XYPlot plot = subPlot;
            // Only the plot's first dataset is checked; a sub-plot whose first dataset is another
            // type is skipped entirely.
            if (!(plot.getDataset() instanceof TimeSeriesChartBeanModel)) continue;
            LegendItemCollection legendItemCollection = plot.getLegendItems();
            for (LegendItem legendItem : legendItems) {
                TimeSeriesArray ts = getTimeSeriesForLegendItem(legendItem, legendItemCollection);
                if (ts != null) nrs.add(ts);
            }
        }
        return nrs;
    }

    /**
     * An item matches when both series index and series key are equal, but the array is read from
     * the searched-for item's own dataset. That dataset is cast unchecked, so it must be a
     * TimeSeriesChartBeanModel; null is returned when nothing matches or the series is not a
     * TimeSeriesArray.
     */
    private static TimeSeriesArray getTimeSeriesForLegendItem(LegendItem legendItem, LegendItemCollection legendItemCollection) {
        TimeSeriesChartBeanModel dataset = (TimeSeriesChartBeanModel) legendItem.getDataset();
        for (int i = 0; i < legendItemCollection.getItemCount(); i++) {
            LegendItem item = legendItemCollection.get(i);
            if (item.getSeriesIndex() == legendItem.getSeriesIndex() && item.getSeriesKey().equals(legendItem.getSeriesKey())) {
                Object series = dataset.getSeries(legendItem.getSeriesIndex());
                if (series instanceof TimeSeriesArray)
                    return (TimeSeriesArray) series;
            }
        }
        return null;
    }

    /**
     * Does the reverse of getSeries: for every dataset of every sub-plot, it picks the legend
     * items whose series is contained in the given arrays, matched by series index and dataset
     * index.
     */
    private LegendItem[] getLegendItems(TimeSeriesArrays timeSeriesArrays) {
        if (timeSeriesArrays == null || timeSeriesArrays.isEmpty()) {
            return new LegendItem[0];
        }
        if (subPlots == null) return new LegendItem[0];
        ArrayList<LegendItem> legend = new ArrayList<>();
        for (XYPlotPlus subPlot : subPlots) {
            XYPlot plot = subPlot;
            for (int datasetIndex = 0; datasetIndex < plot.getDatasetCount(); datasetIndex++) {
                XYDataset dataset = plot.getDataset(datasetIndex);
                if (!(dataset instanceof TimeSeriesChartBeanModel)) continue;
                TimeSeriesChartBeanModel seriesArrayChartModel = (TimeSeriesChartBeanModel) dataset;
                LegendItemCollection legendItemCollection = plot.getLegendItems();
                for (int seriesIndex = 0; seriesIndex < dataset.getSeriesCount(); seriesIndex++) {
                    // Each series in the model is cast to TimeSeriesArray, so these models must
                    // hold only arrays.
                    if (TimeSeriesModifierUtils.containsArray(timeSeriesArrays, (TimeSeriesArray) seriesArrayChartModel.getSeries(seriesIndex))) {
                        int count = legendItemCollection.getItemCount();
                        for (int i = 0; i < count; i++) {
                            LegendItem item = legendItemCollection.get(i);
                            if (item.getSeriesIndex() == seriesIndex && item.getDatasetIndex() == datasetIndex)
                                legend.add(item);
                        }
                    }
                }
            }
        }
        return legend.isEmpty() ? new LegendItem[0] : legend.toArray(new LegendItem[legend.size()]);
    }

    /**
     * For each array whose header has a marker header, the marker gets the marker color from the
     * chart options, or else the drawing series' own color. For example, if drawing header A maps
     * to marker M and the options give no color, M gets A's color; putIfAbsent leaves a color
     * already set for M unchanged.
     */
    private void createColorsForMarkerArrays(TimeSeriesArrays timeSeriesArrays) {
        if (markerHeadersMap == null || markerHeadersMap.isEmpty()) return;
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            FewsTimeSeriesHeader drawingHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            FewsTimeSeriesHeader newHeader = markerHeadersMap.get(drawingHeader);
            if (newHeader != null) {
                Color c = chartOptions.getMarkerColor(timeSeriesArray);
                if (c == null) c = (Color) colors.get(drawingHeader);
                colors.putIfAbsent(newHeader, c);
            }
        }
    }

    private Color getColor(TimeSeriesArray timeSeriesArray) {
        return (Color) colors.get(timeSeriesArray.getHeader());
    }

    /**
     * Meant only for equal-scale mode, as the assertion shows when assertions are enabled. Marker
     * arrays and arrays shown in all plots give null. When plots are not split per ensemble, a
     * FewsTimeSeriesHeader's parameter group wins over any plot key; otherwise the plot key is
     * used, falling back to the header.
     */
    private Object getSharedPlotKey(TimeSeriesArray timeSeriesArray, TSDChartOptions options) {
        assert equalScale;
        if (TSDChartOptions.isMarkerTimeSeriesArray(timeSeriesArray, markerHeadersMap, chartOptions))
            return null;
        Object key = options.getPlotKey(timeSeriesArray, false);
        if (key == null) {
            key = timeSeriesArray.getHeader();
        }
        // Compared by identity with the shared constant, not with equals.
        if (key == ChartOptions.SHOW_IN_ALL_PLOTS) return null;
        if (!options.getPlotPerEnsemble() && timeSeriesArray.getHeader() instanceof FewsTimeSeriesHeader)
            return ((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).getParameter().getGroup();
        return key;
    }

    /**
     * Null keys are ignored, and the result is the one non-null key shared by all arrays. Keys
     * null, G, G give G; keys G, H give null at the first mismatch; all-null or empty input gives
     * null.
     */
    private Object getSharedPlotKey(TimeSeriesArrays timeSeriesArrays, TSDChartOptions options) {
        Object currentKey = null;
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            Object key = getSharedPlotKey(timeSeriesArrays.get(i), options);
            if (currentKey == null) currentKey = key;
            else if (key != null && !key.equals(currentKey)) return null;
        }
        return currentKey;
    }
}
