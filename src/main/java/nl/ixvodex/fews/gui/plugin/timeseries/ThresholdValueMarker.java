package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.Paint;

/**
 * A threshold as drawn in a chart: its value, label and paint, without the chart marker itself.
 */
public final class ThresholdValueMarker {
    private final double value;
    private final String label;
    private final Paint paint;

    public ThresholdValueMarker(double value, String label, Paint paint) {
        this.value = value;
        this.label = label;
        this.paint = paint;
    }

    public double getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public Paint getPaint() {
        return paint;
    }

    @Override
    public String toString() {
        return label + '=' + value;
    }
}
