package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.Color;
import java.awt.Paint;

import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ColorUtils;

import org.jfree.chart.renderer.PaintScale;

/**
 * Paint scale which renders ClassBreaks.
 *
 *
 */
public class ClassBreaksPaintScale implements PaintScale {

    private final ClassBreaks classBreaks;

    public ClassBreaksPaintScale(ClassBreaks classBreaks) {
        // Null is rejected at construction, so the paint methods need no null check.
        Arguments.require.notNull(classBreaks);

        this.classBreaks = classBreaks;
    }

    public double getLowerBound() {
        return classBreaks.getLowerValue(0);
    }

    public double getUpperBound() {
        return classBreaks.getLowerValue(classBreaks.size() - 1);
    }

    public Paint getPaint(double value) {
        int rgb = classBreaks.getRgbColor((float) value);
        // An rgb of 0 would make new Color(rgb) opaque black; it is mapped to transparent instead.
        if (rgb==0){
            return ColorUtils.TRANSPARENT_COLOR; // TODO: currently this is the only known way to get a transparent color on the right axis.
        }
        return new Color(rgb);
    }
}
