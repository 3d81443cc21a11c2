/*
 * A plain mutable holder for how one series is drawn, in four groups: line stroke, point shape,
 * outline and fill. Each group has a colour and a visibility flag, and all but fill also have a
 * style and a width or size. Setters store values as given with no checks. A new instance keeps
 * the Java defaults: null styles and colours, zero widths and size, and every flag false.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Color;
import java.awt.Paint;

public class SeriesProperties {
    /**
     * Stroke group: line style name, width, colour and whether the line is shown.
     */
    private String strokeStyle;
    private float strokeWidth;
    private Color strokeColor;
    private boolean strokeVisible;

    /**
     * Shape group: marker style name and a whole-number size, with its own colour and flag.
     */
    private String shapeStyle;
    private int shapeSize;
    private Color shapeColor;
    private boolean shapeVisible;

    /**
     * Outline group, with its own style, width, colour and flag, separate from the stroke group.
     */
    private String outlineStyle;
    private float outlineWidth;
    private Color outlineColor;
    private boolean outlineVisible;

    /**
     * Fill has no style or width, only a colour and a flag.
     */
    private Color fillColor;
    private boolean fillVisible;

    public SeriesProperties() {
    }

    public String getStrokeStyle() {
        return strokeStyle;
    }

    public void setStrokeStyle(String strokeStyle) {
        this.strokeStyle = strokeStyle;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * Returns the stored Color widened to Paint, so callers that need a Color must cast.
     */
    public Paint getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(Color strokeColor) {
        this.strokeColor = strokeColor;
    }

    public boolean isStrokeVisible() {
        return strokeVisible;
    }

    public void setStrokeVisible(boolean strokeVisible) {
        this.strokeVisible = strokeVisible;
    }

    public String getShapeStyle() {
        return shapeStyle;
    }

    public void setShapeStyle(String shapeStyle) {
        this.shapeStyle = shapeStyle;
    }

    public int getShapeSize() {
        return shapeSize;
    }

    public void setShapeSize(int shapeSize) {
        this.shapeSize = shapeSize;
    }

    public boolean isShapeVisible() {
        return shapeVisible;
    }

    public void setShapeVisible(boolean shapeVisible) {
        this.shapeVisible = shapeVisible;
    }

    public String getOutlineStyle() {
        return outlineStyle;
    }

    public void setOutlineStyle(String outlineStyle) {
        this.outlineStyle = outlineStyle;
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    public void setOutlineWidth(float outlineWidth) {
        this.outlineWidth = outlineWidth;
    }

    public Color getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(Color outlineColor) {
        this.outlineColor = outlineColor;
    }

    public boolean isOutlineVisible() {
        return outlineVisible;
    }

    public void setOutlineVisible(boolean outlineVisible) {
        this.outlineVisible = outlineVisible;
    }

    public Color getFillColor() {
        return fillColor;
    }

    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }

    public boolean isFillVisible() {
        return fillVisible;
    }

    public void setFillVisible(boolean fillVisible) {
        this.fillVisible = fillVisible;
    }
}
