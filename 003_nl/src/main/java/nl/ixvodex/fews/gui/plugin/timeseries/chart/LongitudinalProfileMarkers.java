package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.BasicStroke;
import java.awt.Font;
import java.util.ArrayList;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.timeseries.longitudinalprofile.LongitudinalProfileSeries;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.BranchPoint;
import nl.ixvodex.libx.jfreechart.ValueMarkerPlus;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.jfree.chart.plot.ValueMarker;

/**
 * Facilitates conversion of time series into jfree chart ValueMarkers that can be displayed in charts
 */
public class LongitudinalProfileMarkers {

    /**
     * Vertical markers of all series, concatenated in series order.
     */
    private ValueMarkerPlus[] xAxisMarkers;

    /**
     * Create new instance of LongitudinalProfileMarkers containing the domain axis (x-axis) value markers, i.e.
     * the vertical lines
     */
    public LongitudinalProfileMarkers(TimeSeriesArrays timeSeriesArrays, ChartOptions chartOptions) {
        if (timeSeriesArrays == null) {
            throw new IllegalArgumentException("argument arrays == null");
        }
        if (chartOptions == null) {
            throw new IllegalArgumentException("argument chartOptions == null");
        }
        // Starting from an empty array means getXAxisMarkers never returns null, even with no
        // series.
        this.xAxisMarkers = ValueMarkerPlus.clasz.emptyArray();

        // for each series, create long profile markers
        final int size = timeSeriesArrays.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                ValueMarkerPlus[] valueMarkers = createValueMarkers(timeSeriesArrays.get(i), chartOptions);
                // Appends this series' markers after those of the earlier series.
                xAxisMarkers = ValueMarkerPlus.clasz.join(xAxisMarkers, valueMarkers);
            }
        }
    }

    public ValueMarker[] getXAxisMarkers() {
        return xAxisMarkers;
    }


    /**
     * Returns an empty array when the options hold no series object for this array. Otherwise the
     * object is cast to LongitudinalProfileSeries, and any other type throws ClassCastException.
     */
    private ValueMarkerPlus[] createValueMarkers(TimeSeriesArray timeSeriesArray, ChartOptions chartOptions) {
        ArrayList<ValueMarkerPlus> markers = new ArrayList<ValueMarkerPlus>();
        final Object data = chartOptions.getSeriesObject(timeSeriesArray);
        if (data == null) {
            return ValueMarkerPlus.clasz.emptyArray();
        }
        LongitudinalProfileSeries series = (LongitudinalProfileSeries) data;
        // With a branch label attribute configured, the branch point label is shown; otherwise its
        // description is used.
        final boolean showBranchLabel = series.getBranchLabelAttributeDef() != AttributeDef.NONE;
        for (BranchPoint bp: series.getBranchPoints()) {
            String text = showBranchLabel ? bp.getLabel() : bp.getDescription();
            double chainage = bp.getChainage();
            // Branch points without text get no marker at all.
            if (text != null) {
                ValueMarkerPlus marker = createMarker(chainage);
                marker.setLabel(text);
                marker.setLabelOrientation(ValueMarkerPlus.LabelOrientation.VERTICAL);
                markers.add(marker);
            }
        }
        return markers.toArray(new ValueMarkerPlus[markers.size()]);
    }

    /**
     * Create new value marker at <code>x</code>.
     * Helper method that provides a consistent appearance
     * @param x domain (x-axis) value at which marker must be displayed
     * @return value marker
     */
    private static ValueMarkerPlus createMarker(double x) {
        // The line is drawn with a 0.5 stroke, and the line and its label share the same
        // predefined color.
        ValueMarkerPlus marker = new ValueMarkerPlus(
                x,
                PredefinedColor.LONGITUDINAL_VALUE_MARKER.getColor(),
                new BasicStroke(0.5f));
        // set color of text about the marker
        marker.setLabelPaint(PredefinedColor.LONGITUDINAL_VALUE_MARKER.getColor());
        return marker;
    }

    /**
     * Get label font
     * @return font
     */
    public static Font getLabelFont() {
        // Builds a throwaway marker so the reported font always matches the markers created here.
        return createMarker(0).getLabelFont();
    }
}
