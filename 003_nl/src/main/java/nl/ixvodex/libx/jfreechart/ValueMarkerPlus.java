package nl.ixvodex.libx.jfreechart;

import java.awt.Paint;
import java.awt.Stroke;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.swing.SwingUtils;

import org.jfree.chart.plot.ValueMarker;

/**
 * A value marker allows a line to be drawn parallel to either of a plot's value axes.
 * In this synopsis plus the following features:
 * <ul>
 * <li> Specifying label orientation, which is (must be) different from the value axis label orientation.</li>
 * <li> Specifying a background color for an area, bounded on one side by this line and unbounded on the other.</li>
 * </ul>
 * This class can also be used for warning levels, which can be upward or downward.
 *
 */
public class ValueMarkerPlus extends ValueMarker {

    /**
     * Used by ThresholdBackgroundRenderer to build typed ValueMarkerPlus arrays.
     */
    public static final Clasz<ValueMarkerPlus> clasz = Clasz.get(ValueMarkerPlus.class);



    public static enum LabelOrientation {
        HORIZONTAL, VERTICAL;
    }

    /**
     * Horizontal unless changed.
     */
    private LabelOrientation labelOrientation = LabelOrientation.HORIZONTAL;

    //if not null show a tooltip with this description
    private String toolTip = null;

    //the color which covers the background between the warninglevels
    private Paint backgroundPaint = null;

    //true for an upward warning level, false for a downward one
    private boolean upWarningLevel = true;
    /**
     * Null for markers made with the short constructor.
     */
    public Season getSeason() { return  season; }

    private Season season;

    /**
     * Orders markers ascending by value. Values that compare equal with == give 0, so 0.0 and -0.0
     * are equal.
     */
    static int comparator(ValueMarker o1, ValueMarker o2) {
        if (o1.getValue() == o2.getValue()) {
            return 0;
        }
        return (o1.getValue() < o2.getValue()) ? -1 : 1;
    }


    /**
     * Leaves backgroundPaint null, so ThresholdBackgroundRenderer draws no band for this marker.
     * It is treated as an up warning level.
     */
    public ValueMarkerPlus(double v, Paint markerPaint, Stroke markerStroke) {
        super(v, markerPaint, markerStroke);
        setLabelFont(SwingUtils.getScaledFont(9f));
    }

    public ValueMarkerPlus(double v, Paint markerPaint, Stroke markerStroke
            , Paint outlinePaint, Stroke outlineStroke, float alpha, Paint backgroundPaint, boolean upWarningLevel
        ,Season season) {
        super(v, markerPaint, markerStroke, outlinePaint, outlineStroke, alpha);
        setLabelFont(SwingUtils.getScaledFont(9f));

        this.backgroundPaint= backgroundPaint;
        this.upWarningLevel = upWarningLevel;
        this.season = season;

    }

    /**
     *
     * @param labelOrientation The labelOrientation to set
     */
    public void setLabelOrientation(LabelOrientation labelOrientation) {
        this.labelOrientation = labelOrientation;
    }

    /**
     * @return The labelOrientation.
     */
    LabelOrientation getLabelOrientation() {
        return labelOrientation;
    }

    /**
     * Sets an optional tooltip
     * @param toolTip
     */
    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;
    }

    /**
     * @return Returns the tooltip or null
     */
    public String getToolTip() {
        return toolTip;
    }

    /**
     * @return If not null draw this area the background paint of this marker
     */
    Paint getBackgroundPaint() {
        return backgroundPaint;
    }

    /**
     * Up warning level or down warning level
     * @return True for an upward warning level, otherwise false
     */
    boolean isUpWarningLevel() {
        return upWarningLevel;
    }


}
