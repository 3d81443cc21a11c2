/*
 * Immutable value holding one shaded region for a scatter plot: its colour, its opaqueness
 * percentage, the polygon points and a label. The constructor is package-private, and the
 * statistical function factory fills it from configuration; the percentage is stored unchecked.
 */
package nl.ixvodex.fews.util.display;

import java.awt.Color;

import nl.ixvodex.fews.util.Point2DSeries;

public class ColoredBackgroundArea {
  private String label;
  private Color color;
  private int opaquenessPercentage;
  private Point2DSeries areaPointSeries;

  ColoredBackgroundArea(Color color, int opaquenessPercentage, Point2DSeries areaPointSeries, String label) {
    this.label = label;
    this.color = color;
    this.opaquenessPercentage = opaquenessPercentage;
    this.areaPointSeries = areaPointSeries;
  }

  public Color getColor() {
    return color;
  }

  public int getOpaquenessPercentage() {
    return opaquenessPercentage;
  }

  public Point2DSeries getAreaPointSeries() {
    return areaPointSeries;
  }

  public String getLabel() {
    return label;
  }
}
