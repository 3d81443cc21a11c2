package nl.ixvodex.libx.jfreechart;

import java.awt.Paint;
import java.awt.Stroke;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.swing.SwingUtils;

import org.jfree.chart.plot.ValueMarker;

/**
 * Value marker that also carries a label orientation, a tooltip, an optional background fill, an
 * up or down warning direction and a season.
 */
public class ValueMarkerPlus extends ValueMarker {

  public static final Clasz<ValueMarkerPlus> clasz = Clasz.get(ValueMarkerPlus.class);

  public enum LabelOrientation {HORIZONTAL, VERTICAL }

  private LabelOrientation labelOrientation = LabelOrientation.HORIZONTAL;
  private String toolTip = null;
  private Paint backgroundPaint = null;
  /**
   * Stays true for markers made with the three-argument constructor.
   */
  private boolean upWarningLevel = true;
  private Season season;

  public ValueMarkerPlus(double value, Paint paint, Stroke stroke) {
    super(value, paint, stroke);
    // Both constructors give the label the same scaled 9-point font.
    setLabelFont(SwingUtils.getScaledFont(9));
  }

  /**
   * Create a new warning level or threshold value indicator
   * @param value needs to be consistent with the axis used
   * @param paint to draw the line, i.e. the color
   * @param stroke style of the line
   * @param outlinePaint paint of the warning level being displayed
   * @param outlineStroke width and style of the outline stroke
   * @param outlineAlpha transparency of the warning level fill
   * @param backgroundPaint null for no fill
   */
  public ValueMarkerPlus(double value, Paint paint, Stroke stroke,
      Paint outlinePaint, Stroke outlineStroke, float outlineAlpha,
      Paint backgroundPaint, boolean upWarningLevel, Season season) {
    super(value, paint, stroke, outlinePaint, outlineStroke, outlineAlpha);
    setLabelFont(SwingUtils.getScaledFont(9));
    this.backgroundPaint = backgroundPaint;
    this.upWarningLevel = upWarningLevel;
    this.season = season;
  }

  public void setLabelOrientation(LabelOrientation labelOrientation) {
    this.labelOrientation = labelOrientation;
  }

  LabelOrientation getLabelOrientation() {
    return labelOrientation;
  }

  public void setToolTip(String toolTip) {
    this.toolTip = toolTip;
  }

  public String getToolTip() {
    return toolTip;
  }

  public Paint getBackgroundPaint() {
    return backgroundPaint;
  }

  public Season getSeason() {
    return season;
  }

  /**
   * Orders markers by value, ascending, and returns 0 for equal values, so it can be used as a
   * sort comparator.
   */
  static int comparator(ValueMarker vm0, ValueMarker vm1) {
    return vm0.getValue() == vm1.getValue() ? 0 : vm0.getValue() < vm1.getValue() ? -1 : 1;
  }

  boolean isUpWarningLevel() {
    return upWarningLevel;
  }
}
