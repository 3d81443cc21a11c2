/*
 * Preferences the chart bean asks for: colors and shapes for the scatterplot and equation, the
 * equation line style, a threshold set, and marker style and color by type. A null preferred color
 * lets the bean choose one.
 */
package nl.ixvodex.fews.gui.plugin.correlation.chart;

import java.awt.Color;
import java.awt.Shape;

import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;

public interface CorrelationChartBeanListener
{
	public Color getPreferredScatterplotColor();
	public Color getPreferredEquationColor();
	public Shape getScatterplotShape();
	public Shape getEquationShape();
	public String getEquationLineStyle();
	public Boolean isValueAxisInverted();
	public ThresholdValueSet getSeriesThresholds();
	public String getDomainMarkerLineStyle(Object type);
	public Color getDomainMarkerColor(Object type);
}
