/*
 * Turns mouse positions on a Swing chart panel into chart hits and tooltip text, and widens the
 * value axis so edge labels fit. Mouse points arrive in component pixels: unscale maps them into
 * the chart's unscaled rendering space to find a subplot index, and scale maps that subplot's
 * recorded data area back so axes can convert between values and pixels. Non-scalar plots look up
 * a chart model by the header of the first array in the clicked subplot and pick the nearest drawn
 * point. Scalar tooltips read a value from a TimeSeriesArray and can add a datum offset, a
 * percentile, a line-width value, a comment and selected properties. The chart must be rendered,
 * and plot, xAxis, chartPanel, plotKeys and leftArraysPerPlotKey set, before any hit test runs.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JColorChooser;
import javax.swing.JPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.Messages;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDisplayUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.api.ChartSerializer;
import nl.ixvodex.fews.gui.plugin.timeseries.lookuptable.LookupTableKey;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.FewsStatisticHeader;
import nl.ixvodex.fews.util.display.RemappingColorFactory;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.CombinedDomainXYPlotPlus;
import nl.ixvodex.libx.jfreechart.JFreeChartPlus;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.EditableColor;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.HtmlUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleEdge;

/**
 * Time series chart bean that supports a javabeans API to configure and display the chart.
 */

public class TimeSeriesChartBean extends JPanel implements ChartSerializer
{
	// config default values
	private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.US,
			null);
	/**
	 * Starts as the same instance as dateFormat, a GMT pattern with the US locale.
	 */
	private DateFormat toolTipDateFormat = dateFormat;

	/**
	 * Keys are series headers and values are cast to TimeSeriesChartBeanModel in
	 * getNonScalarPlotClickEvent.
	 */
	private Map chartModelsPerArray = null;

	private Map<Object, TimeSeriesArrays> leftArraysPerPlotKey = null;
	/**
	 * Indexed by subplot index, so entry i belongs to the i-th subplot of plot.
	 */
	private Object[] plotKeys = null;
	// rendering
	private ChartPanelPlus chartPanel = null;
	private TimeSeriesArrays timeSeriesArrays = null;
	private LegendTitlePlus.LegendLocation legendLocation = LegendTitlePlus.LegendLocation.HORIZONTAL;
	private boolean legendVisible = true;

	private CombinedDomainXYPlotPlus plot;
	private ValueAxis xAxis;
	private final ChartOptions chartOptions;
	private JFreeChartPlus chart;
	private int maxLowerThresholdsIncluded = 1;
	private int maxUpperThresholdsIncluded = 1;
	private TimeSeriesArray.Type currentTimeSeriesType = TimeSeriesArray.Type.SCALAR;
	/**
	 * Reused by every call to format instead of allocating a new buffer.
	 */
	private final char[] numberFormatBuffer = new char[20];
	/**
	 * When true, tooltips for statistic headers add the time's position in the period as a
	 * percentage.
	 */
	private boolean durationPlot = false;
	/**
	 * When true, the mouse point and the axis edges are swapped in hit tests, and
	 * amendXNumberAxisRange does nothing.
	 */
	private boolean horizontalValueAxis = false;
	private final Locale languageLocale;

	/**
	 * Takes the closest threshold line or foreground domain marker within 10 pixels of p. If its
	 * outline paint is an EditableColor, asks for a new colour and saves it with the thresholds
	 * colour factory.
	 */
	private void changeThresholdColor(Point2D p)
	{
		Point2D pUnscaled = unscale(p);
		// Subplot lookup needs the unscaled point because the rendering info is stored in unscaled
		// chart coordinates; -1 means the point is in no subplot.
		int index = chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotIndex(pUnscaled);
		if(index == -1) return;

		Rectangle2D dataArea = chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotInfo(index).getDataArea();
		dataArea = scale(dataArea);

		XYPlot plot = (XYPlot) this.plot.getSubplots().get(index);
		// A one-element array lets getClosestThresholdLine hand back the distance it found along
		// with the marker.
		double[] distance = new double[]{Double.MAX_VALUE};
		ValueMarker kHit = getClosestThresholdLine(index, p, distance);
		//check domain markers
		Collection markers = plot.getDomainMarkers(Layer.FOREGROUND);
		if(markers != null)
		{
			double yMouse = p.getY();
			for(Object marker : markers)
			{
				if(marker instanceof ValueMarker)
				{
					double x = ((ValueMarker) marker).getValue();
					// Domain markers lie on the x axis, so this value is the marker's horizontal
					// pixel position, despite the variable name.
					double yMarker = xAxis.valueToJava2D(x, dataArea, RectangleEdge.TOP); // top is correct
					// Both points share the mouse y, so this is the horizontal gap alone; a mouse
					// at x 200 and a marker at x 205 give 5.
					double mind = Math.abs(p.distance(yMarker, yMouse));
					// Using <= lets a domain marker at the same distance win over the threshold
					// line found earlier.
					if(mind <= distance[0])
					{
						distance[0] = mind;
						kHit = (ValueMarker) marker;
					}
				}
			}
		}

		if(distance[0] > 10)
			return;

		assert (kHit != null);

		Paint paint = kHit.getOutlinePaint();
		if(paint instanceof EditableColor)
		{
			EditableColor editableColor = (EditableColor) paint;
			Color color = JColorChooser.showDialog(null, Messages.get("ChooseColor"), editableColor.getInitialColor());
			// A null colour means the dialog was cancelled, so nothing changes.
			if(color == null)
				return;

			// The chosen colour gets the marker's old alpha, so translucency is kept.
			editableColor.setRGB(ColorUtils.createAlphaColor(color, editableColor.getAlpha()).getRGB());
			RemappingColorFactory.getInstance(RemappingColorFactory.Type.THRESHOLDS).saveUserSettings(editableColor);
		}
	}

	/**
	 * Stacks ypos on top of the value already stored at timeMillis, writes the sum back and
	 * returns it. An existing 2.5 plus ypos 1.0 stores and returns 3.5. With no entry at that
	 * time, or a NaN value, ypos alone is stored.
	 */
	private static float getClosestStackValue(TimeSeriesArray timeSeriesArray, long timeMillis, float ypos)
	{
		int index = timeSeriesArray.indexOfTime(timeMillis);
		if(index == -1)
			timeSeriesArray.put(timeMillis, ypos);
		else
		{
			float v = timeSeriesArray.getValue(index);
			if (!Float.isNaN(v))
				ypos +=v;
			timeSeriesArray.put(timeMillis, ypos);
		}
		return ypos;
	}

	/**
	 * Tests whether the mouse is in one of the thin bands just below each subplot's lower range
	 * bound: 1 to 4 pixels gives 2, 4 to 8 gives 1, 7 to 12 gives 3, anything else 0. Later checks
	 * and later subplots overwrite earlier matches. With the bound at y 300 and the mouse at
	 * 307.5, both the second and third tests match, and 3 is returned.
	 */
	private int getClosestFlagBar(Point2D p)
	{
		int line = 0;
		for(int i = 0; i < this.plot.getSubplots().size(); i++)
		{
			ValueAxis rangeAxis = ((XYPlot) this.plot.getSubplots().get(i)).getRangeAxis();
			// The plot can hold more subplots than were rendered last time; then no bar can be hit
			// and 0 is returned.
			if(i >= chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotCount()) return 0;
			Rectangle2D dataArea = chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotInfo(i).getDataArea();
			dataArea = scale(dataArea);
			double bar = rangeAxis.valueToJava2D(rangeAxis.getRange().getLowerBound(), dataArea, RectangleEdge.LEFT);
			if(p.getY() > bar + 1 && p.getY() < bar + 4)
			{
				line = 2;
			}
			if(p.getY() > bar + 4 && p.getY() < bar + 8)
			{
				line = 1;
			}
			if(p.getY() > bar + 7 && p.getY() < bar + 12)
			{
				line = 3;
			}
		}
		return line;
	}

	private String getNonScalarPlotToolTip(MouseEvent e)
	{
		PlotClickEvent plotClickEvent = getNonScalarPlotClickEvent(e);
		return plotClickEvent == null ? null : plotClickEvent.getToolTip();
	}

	/**
	 * Scans every item of every series in the clicked subplot's model for the point nearest the
	 * mouse on screen. Within 10 pixels, the tooltip describes that item; otherwise it gives the
	 * axis values under the mouse. The Ctrl flag is set only when Ctrl is the sole modifier held.
	 */
	private PlotClickEvent getNonScalarPlotClickEvent(MouseEvent e)
	{
		// check plots
		Point2D.Double p = new Point2D.Double(e.getX(), e.getY());
		final Point2D pUnscaled = unscale(p);
		// The swap comes after unscaling, so the subplot lookup uses the real position while the
		// distance tests use swapped axes.
		if (horizontalValueAxis)
			p = new Point2D.Double(p.getY(), p.getX());
		int index = chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotIndex(pUnscaled);

		if(index == -1) return null;
		XYPlot plot = (XYPlot) this.plot.getSubplots().get(index);

		TimeSeriesArrays timeSeriesArrays = getTimeSeriesArrays(plotKeys[index],true);
		if(timeSeriesArrays.size() < 1) return null;
		if(chartModelsPerArray == null) return null;
		// The model is found by the header of the first array, so one model serves the whole
		// subplot.
		TimeSeriesChartBeanModel chartModel = (TimeSeriesChartBeanModel) chartModelsPerArray
				.get(timeSeriesArrays.get(0).getHeader());

		Rectangle2D dataArea2D = chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotInfo(index).getDataArea();
		Rectangle2D dataArea = scale(dataArea2D);

		double hitMinDist = Double.MAX_VALUE;
		double hitMinXDist = Double.MAX_VALUE;
		// Placeholders only: both are overwritten either by a hit or by the fallback below.
		double hitX = Double.MIN_VALUE;
		double hitY = Double.MIN_VALUE;
		int lineHit = -1;
		String plotXYToolTipFormat = null;
		ValueAxis yAxis = plot.getRangeAxis();
		int serieCount = chartModel.getSeriesCount();
		for (int i = 0; i < serieCount; i++)
		{
			int itemCount = chartModel.getItemCount(i);
			for (int j = 0; j < itemCount; j++)
			{
				double x = chartModel.getXValue(i, j);
				// Points outside the visible x range are skipped, so an off-screen point can't be
				// chosen.
				if (!xAxis.getRange().contains(x))
					continue;
				double xx = xAxis.valueToJava2D(x, dataArea, horizontalValueAxis?RectangleEdge.LEFT:RectangleEdge.TOP);
				double xxDist = Math.abs(p.getX() - xx);
				if (xxDist < hitMinXDist)
					hitMinXDist = xxDist;
				double y = chartModel.getYValue(i, j);
				// NaN values are skipped only after the x distance was recorded.
				if (Double.isNaN(y))
					continue;
				final double yy = yAxis.valueToJava2D(y, dataArea, horizontalValueAxis?RectangleEdge.TOP:RectangleEdge.LEFT);
				double dist = p.distance(xx, yy);
				if (dist < hitMinDist)
				{
					hitMinDist = dist;
					lineHit = i;
					hitX = x;
					hitY = y;
					// The tooltip format is kept only for the current nearest point, so it always
					// matches hitX and hitY.
					if(chartModel instanceof TimeSeriesLookupTableModel)
						plotXYToolTipFormat = ((TimeSeriesLookupTableModel) chartModel).getXYValueToolTip(i,j);
				}
			}
		}

		// With no point within 10 pixels, the mouse position is converted back to data values and
		// the event is built with false instead of true.
		if(hitMinDist > 10)
		{
			hitX = xAxis.java2DToValue(p.getX(), dataArea,horizontalValueAxis? RectangleEdge.LEFT:RectangleEdge.TOP);
			hitY = yAxis.java2DToValue(p.getY(), dataArea, horizontalValueAxis?RectangleEdge.TOP:RectangleEdge.LEFT);
			String coverageToolTip = NumberFormat.getInstance(languageLocale).format(hitX)  + ", " + NumberFormat.getInstance(languageLocale).format(hitY);
			return new PlotClickEvent(hitX, hitY, e.getModifiersEx() == MouseEvent.CTRL_DOWN_MASK, false,
					coverageToolTip);
		}

		NumberFormat numberFormat = NumberFormat.getInstance(languageLocale);
		// For coverage data, the y value is formatted with the precision of the subplot's first
		// array.
		if (currentTimeSeriesType == TimeSeriesArray.Type.COVERAGE)
		{
			String z = format((float) hitY, chartOptions.getPrecision(timeSeriesArrays.get(0)));
			String coverageToolTip = String.format("%s: %s = %s  %s = %s", chartModel.getSeriesKey(lineHit),
					xAxis.getLabel(), numberFormat.format(hitX), yAxis.getLabel(), z);
			return new PlotClickEvent(hitX, hitY, e.getModifiersEx() == MouseEvent.CTRL_DOWN_MASK, true,
					coverageToolTip);
		}

		if (plotXYToolTipFormat != null)
		{
			// The model's format receives the x value as argument 0 and the y value as argument 1.
			String coverageToolTip = MessageFormat.format(plotXYToolTipFormat, numberFormat.format(hitX),numberFormat.format(hitY));
			return new PlotClickEvent(hitX, hitY, e.getModifiersEx() == MouseEvent.CTRL_DOWN_MASK, true,
					coverageToolTip);
		}

		// Otherwise the series key is cast to LookupTableKey. Each axis label is cut before '(',
		// so "Level (m)" becomes "Level ". The x and y keys are left out when they are equal.
		LookupTableKey lookupTableKey = (LookupTableKey) chartModel.getSeriesKey(lineHit);
		String coverageToolTip = (lookupTableKey.xyKeysEqual() ? "" : lookupTableKey.getYKey())
				+ TextUtils.leftFrom(plot.getRangeAxis().getLabel(), '(') + "= " +  numberFormat.format(hitY) + "  "
				+ (lookupTableKey.xyKeysEqual() ? "" : lookupTableKey.getXKey()) + " "
				+ TextUtils.leftFrom(plot.getDomainAxis().getLabel(), '(') + "= " +  numberFormat.format(hitX) ;
		return new PlotClickEvent(hitX, hitY, e.getModifiersEx() == MouseEvent.CTRL_DOWN_MASK, true,
				coverageToolTip);
	}

	/**
	 * Returns the z of the series location (its geo point at time Long.MAX_VALUE) when the
	 * parameter group has a datum. Returns 0 for other headers or groups.
	 */
	private static float getLocalDatum(Object header)
	{
		if(header instanceof FewsTimeSeriesHeader)
		{
			FewsTimeSeriesHeader seriesHeader = ((FewsTimeSeriesHeader) header);
			if(seriesHeader.getTimeSeriesSet().getParameter().getGroup().hasDatum())
				return (float) seriesHeader.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();
		}
		return 0;
	}

	/**
	 * Inverse of scale: subtracts the insets, then divides by the panel scale. With left inset 5
	 * and scaleX 2, x 105 becomes 50.
	 */
	private Point2D unscale(Point2D p)
	{
		double x = (p.getX() - getInsets().left) / chartPanel.getScaleX();
		double y = (p.getY() - getInsets().top) / chartPanel.getScaleY();
		return new Point2D.Double(x, y);
	}

	/**
	 * Maps a rectangle from unscaled chart space to component pixels. With scaleX 2 and left inset
	 * 5, x 50 becomes 105 and the width doubles.
	 */
	private Rectangle2D scale(Rectangle2D r)
	{
		Insets insets = getInsets();
		double x = r.getX() * chartPanel.getScaleX() + insets.left;
		double y = r.getY() * chartPanel.getScaleY() + insets.top;
		double w = r.getWidth() * chartPanel.getScaleX();
		double h = r.getHeight() * chartPanel.getScaleY();
		return new Rectangle2D.Double(x, y, w, h);
	}

	/**
	 * Appends the current parameter's display unit to the base tooltip, then ypos at the rating
	 * precision with the unit of the given parameter.
	 */
	private String getToolTip(TimeSeriesArray timeSeriesArray, long timeMillis, boolean localDatum, int index,
							  float ypos, Parameter parameter)
	{
		String title = getToolTip(timeSeriesArray, timeMillis, localDatum, index);
		Parameter curParameter = ((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).getParameter();
		NumberFormat numberFormat = TimeSeriesDisplayUtils.getNumberFormatFractionDigitsAlwaysEqualToPrecision(chartOptions.getRatingPrecision(timeSeriesArray), languageLocale);
		// When no number format is given, the raw float text is used.
		String formatedYpos = numberFormat != null ? numberFormat.format(ypos) : String.valueOf(ypos);
		return  title + " " + curParameter.getGroup().getDisplayUnit() + ", " + formatedYpos + " " + parameter.getGroup().getDisplayUnit();
	}

	/**
	 * Gives the position of the item's time in the array's period as a percentage: period 0 to
	 * 1000 and time 250 give 25. Returns -1 when the time is outside the period or the duration is
	 * not positive.
	 */
	private static float calculatePercentile(TimeSeriesArray array, int index)
	{
		long time = array.getTime(index);
		Period p = array.getPeriod();
		if (time < p.getStartTime() || time > p.getEndTime() || p.getDuration() <= 0)
			return -1;
		return (float) ((time - p.getStartTime())* 100. / (p.getEndTime() - p.getStartTime()));
	}

	/**
	 * Returns null when the array has no value exactly at timeMillis or the value is NaN. The base
	 * text is "label:date = time, value = v".
	 */
	private String getToolTip(TimeSeriesArray timeSeriesArray, long timeMillis, boolean localDatum, int index)
	{
		int ix = timeSeriesArray.indexOfTime(timeMillis);
		if(ix == -1) return null;

		String label = chartOptions.getSeriesToolTip(timeSeriesArray);
		String time = toolTipDateFormat.format(new Date(timeMillis)).replace('\n', ' ');
		float value = timeSeriesArray.getValue(ix);
		if(Float.isNaN(value))
			return null;

		// The datum offset is added only when localDatum is false.
		if(!localDatum)
			value += getLocalDatum(timeSeriesArray.getHeader());

		String valueAsString = format(value, chartOptions.getPrecision(timeSeriesArray));
		if (durationPlot && timeSeriesArray.getHeader() instanceof FewsStatisticHeader)
		{
			float p = calculatePercentile(timeSeriesArray, ix);
			if (p > -1)	valueAsString += " ("+ NumberFormat.getInstance(languageLocale).format(p) + " %)";
		}

		String toolTip = label + ":date = " + time + ", value = " + valueAsString;

		double lineWidth = chartOptions.getSeriesLineWidth(timeSeriesArray);
		// A width of -1 means the line width comes from a companion array. Its value is read at
		// the same index ix, so the two arrays must share time positions.
		if(lineWidth == -1)
		{
			TimeSeriesArray lineWidthTimeSeriesArray = getLineWidthTimeSeriesArray(timeSeriesArray, index);
			String lineWidthParameterName = lineWidthTimeSeriesArray.getHeader().getParameterName();
			float lineWidthValue = lineWidthTimeSeriesArray.getValue(ix);
			if(!Float.isNaN(lineWidthValue))
			{
				toolTip += ", " + lineWidthParameterName + " = " + lineWidthValue;
			}
		}
		String toolTipProperties = getToolTipProperties(timeSeriesArray, ix);
		String comment = timeSeriesArray.getComment(ix);
		if(comment != null)
		{
			// Order is comment (with semicolons turned into line breaks), then properties, then
			// the base text, all made into multi-line HTML.
			toolTip = comment.replaceAll(";", "\n") + toolTipProperties + "\n" + toolTip;
			toolTip = HtmlUtils.getMultiLineHtmlText(toolTip);
		}
		else
		{
		    	if (!toolTipProperties.isEmpty())
				    toolTip = HtmlUtils.getMultiLineHtmlText(toolTipProperties + "\n" + toolTip);
		}
		return toolTip;
	}

	/**
	 * For keys ending in "Date", a value that parses as a long is treated as epoch milliseconds
	 * and formatted with dateFormat. Other values, and the value Long.MIN_VALUE (the parse-failure
	 * sentinel), are returned as they are.
	 */
	private String getFormattedToolTipProperty(String key, String value)
	{
		String finalValue = value;
		if(key.endsWith("Date"))
		{
			final long timeMillis = TextUtils.tryParseLong(value, Long.MIN_VALUE);
			if(timeMillis != Long.MIN_VALUE)
			{
				final String date = dateFormat.format(timeMillis);
				finalValue = date.replaceAll("\n", " ");
			}
		}
		return finalValue;
	}

	/**
	 * Builds "\nkey : value" lines. A non-empty configured list gives only those keys, in list
	 * order, skipping keys without a value; an empty list gives every property in stored order. If
	 * either the properties or the list is null, the result is empty.
	 */
	private String getToolTipProperties(TimeSeriesArray timeSeriesArray, int timeSeriesArrayIndex)
	{
		final StringBuilder toolTipProperties = new StringBuilder(0);
		final Properties propertiesFilter = timeSeriesArray.getProperties(timeSeriesArrayIndex);

		List toolTipPropertiesFilter = chartOptions.getToolTipProperties();

		if(propertiesFilter != null && toolTipPropertiesFilter != null)
		{
			if(!toolTipPropertiesFilter.isEmpty())
			{
				for (Object aToolTipPropertiesFilter : toolTipPropertiesFilter)
				{
					String key = (String) aToolTipPropertiesFilter;
					String valueAsString = PropertyUtils.getPropertyAsString(propertiesFilter, key);
					if (valueAsString != null)
					{
						toolTipProperties.append("\n").append(key).append(" : ").append(getFormattedToolTipProperty(key, valueAsString));
					}
				}
			}
			else
			{
				for (int i = 0; i < propertiesFilter.size(); i++)
				{
					boolean containsKey = true;
					if (!toolTipPropertiesFilter.isEmpty() && !toolTipPropertiesFilter.contains(propertiesFilter.getKey(i))) {
						containsKey = false;
					}
					if (containsKey) {
						String value = propertiesFilter.getString(i);
						toolTipProperties.append("\n").append(propertiesFilter.getKey(i)).append(" : ").append(
								getFormattedToolTipProperty(propertiesFilter.getKey(i), value));
					}
				}
			}
		}
		return toolTipProperties.toString();
	}

	/**
	 * A negative precision allows 0 to 100 fraction digits; otherwise exactly precision digits are
	 * written.
	 */
	private String format(float value, int precision)
	{
		if(precision < 0)
			return TextUtils.format(value, TextUtils.getDecimalSeparator(), 0, 100, numberFormatBuffer);
		else
			return TextUtils.format(value, TextUtils.getDecimalSeparator(), precision, precision, numberFormatBuffer);
	}

	/**
	 * Takes the array's position in the subplot and adds the count of auto-width (-1) arrays, so
	 * the width arrays must follow the plotted arrays in the same order. For [A, B, wA, wB], with
	 * A and B auto-width, A maps to index 2 and B to 3. An array not in the list counts as
	 * position 0.
	 */
	private TimeSeriesArray getLineWidthTimeSeriesArray(TimeSeriesArray timeSeriesArray, int plotIndex)
	{
		TimeSeriesArrays timeSeriesArrays = leftArraysPerPlotKey.get(plotKeys[plotIndex]);
		int index = 0;
		int autoWidthLines = 0;
		for(int i = 0, n = timeSeriesArrays.size(); i < n; i++)
		{
			final TimeSeriesArray seriesArray = timeSeriesArrays.get(i);
			if(seriesArray.equals(timeSeriesArray))
				index = i;
			if(chartOptions.getSeriesLineWidth(seriesArray) == -1)
				autoWidthLines++;
		}
		return timeSeriesArrays.get(index + autoWidthLines);
	}

	private String getToolTip(Object marker, long timeMillis)
	{
		String labelText = chartOptions.getDomainMarkerTooltipText(marker);
		// Markers without configured label text get no tooltip.
		if(labelText == null) return null;
		String time = toolTipDateFormat.format(timeMillis).replace('\n', ' ');
		return labelText + ": " + time;
	}

	/**
	 * Widens the x range on each side by the data width of the widest label character. It finds
	 * the pixel of value 0, adds that pixel width and converts back. For a range 0 to 1000 across
	 * 500 pixels and a 10-pixel character, the offset is 20, giving -20 to 1020. On an inverted
	 * axis the offset is negative, so the bounds are adjusted the other way round to widen it as
	 * well.
	 */
	private void amendXNumberAxisRange()
	{
		if (horizontalValueAxis)
			return;

		PlotRenderingInfo pInfo = chartPanel.getChartRenderingInfo().getPlotInfo();
		java.awt.Graphics chartGraphics = chartPanel.getGraphics();
		// Before any subplot is rendered, or without a graphics context, the range is left alone;
		// the graphics is still disposed when it exists.
		if (pInfo.getSubplotCount() < 1 || chartGraphics == null)
		{
			if (chartGraphics != null)
				chartGraphics.dispose();
			return;
		}

		Rectangle2D plotArea = pInfo.getPlotArea();
		double width = chartGraphics.getFontMetrics(LongitudinalProfileMarkers.getLabelFont()).getMaxCharBounds(chartGraphics).getWidth();
		chartGraphics.dispose();
		Rectangle2D scaledPlotArea = scale(plotArea);
		double x = xAxis.valueToJava2D(0, scaledPlotArea, RectangleEdge.TOP) + width;
		double xValue = xAxis.java2DToValue(x, scaledPlotArea, RectangleEdge.TOP );
		Range range = xAxis.getRange();
		Range newRange;
		if (xAxis.isInverted())
		{
			newRange = new Range(range.getLowerBound() + xValue, range.getUpperBound() - xValue);
		}
		else
		{
			newRange = new Range(range.getLowerBound() - xValue, range.getUpperBound() + xValue);
		}
		xAxis.setRange(newRange);
	}

	public LegendTitlePlus.LegendLocation getLegendLocation()
	{
		return legendLocation;
	}

	public void setLegendLocation(LegendTitlePlus.LegendLocation legendLocation)
	{
		this.legendLocation = legendLocation;
	}

	public boolean isLegendVisible()
	{
		return legendVisible;
	}

	public void setLegendVisible(boolean legendVisible)
	{
		this.legendVisible = legendVisible;
	}

	public TimeSeriesArrays getTimeSeriesArrays()
	{
		return timeSeriesArrays;
	}


	public int getMaxLowerThresholdsIncluded()
	{
		return maxLowerThresholdsIncluded;
	}

	public void setMaxLowerThresholdsIncluded(int maxLowerThresholdsIncluded)
	{
		this.maxLowerThresholdsIncluded = maxLowerThresholdsIncluded;
	}

	public int getMaxUpperThresholdsIncluded()
	{
		return maxUpperThresholdsIncluded;
	}

	public void setMaxUpperThresholdsIncluded(int maxUpperThresholdsIncluded)
	{
		this.maxUpperThresholdsIncluded = maxUpperThresholdsIncluded;
	}

	/**
	 * Paints the chart into the given graphics and area instead of through the panel.
	 */
	public void draw(Graphics2D g, Rectangle2D area)
	{
		chart.draw(g, area);
	}
}
