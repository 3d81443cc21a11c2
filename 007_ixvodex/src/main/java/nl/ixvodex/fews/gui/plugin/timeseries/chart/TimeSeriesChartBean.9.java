/*
 * Builds the mouse-over tooltips and display settings for a Swing panel that draws time series on
 * a JFreeChart plot, where several subplots share one domain axis. For a tooltip, the mouse point
 * is converted into the unscaled coordinates of the chart rendering info to find the subplot under
 * it. That subplot's data area is then converted back into panel pixels, so axis positions can be
 * compared with the raw mouse point. Tooltip text depends on shared state: chartOptions,
 * languageLocale, the two date formats, and plotKeys and leftArraysPerPlotKey, which are looked up
 * by subplot index. Time markers live in one insertion-ordered map, keyed either by a marker key
 * or by a MarkerPlotKey. The unreliable-value setters push their flag into every chart model that
 * already exists in chartModelsPerArray.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.DurationCurveDateFormat;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDisplayUtils;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.FewsStatisticHeader;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.CombinedDomainXYPlotPlus;
import nl.ixvodex.libx.jfreechart.JFreeChartPlus;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.util.DateFormatUtils;
import nl.ixvodex.util.HtmlUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

public class TimeSeriesChartBean extends JPanel
{
	/**
	 * Read once when the class loads and passed to each TextUtils.format call made by format.
	 */
	private static final char DECIMAL_SEPARATOR = TextUtils.getDecimalSeparator(); 

	private int maxLowerThresholdsIncluded = 1;
	private int maxUpperThresholdsIncluded = 1;
	/**
	 * When the chart models exist, setIncludeUnreliableValuesInAutoRange copies this flag into
	 * each of them.
	 */
	private boolean includeUnreliableValuesInAutoRange = true;
	private boolean includeDataLabels = false;
	private boolean showThresholdColorsInBackground = false; 
	private boolean validationStepsAvailable = false;
	private boolean flagSourcesVisible = false;
	private boolean usersVisible = false;
	private boolean commentsVisible = false;
	private boolean ratingCurveLogarithmicAxis = false;

	
	/**
	 * Both marker arrays stay null until their setters are called, and the setters store the
	 * caller's array reference as given.
	 */
	Marker[] rangeValueMarkers = null;
	Marker[] domainValueMarkers = null;
	/**
	 * Scratch buffer handed to TextUtils.format on every format call, so all format calls on one
	 * instance share it.
	 */
	private final char[] numberFormatBuffer = new char[20];

	/**
	 * Builds the tooltip for coverage and other non-scalar plots by searching every item of every
	 * series for the one nearest the mouse in panel pixels. It returns null when the mouse is over
	 * no subplot or the subplot has no arrays. When no item lies within 10 pixels, it returns only
	 * the domain value under the cursor.
	 */
	private String getNonScalarPlotToolTip(Point2D point)
	{
		// Subplot areas in the rendering info are in unscaled chart coordinates, so the mouse
		// point must be unscaled before the lookup; -1 means it lies in no subplot.
		final Point2D unscaledPoint = unscale(point);

		final int subplotIndex = chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotIndex(unscaledPoint);
		if (subplotIndex == -1) return null;

		// This local plot shadows the combined-plot field; it is the single subplot under the
		// mouse.
		final XYPlot plot = (XYPlot) this.plot.getSubplots().get(subplotIndex);

		// The subplot index doubles as the index into plotKeys, so plotKeys must stay in the same
		// order as the combined plot's subplots.
		final TimeSeriesArrays timeSeriesArrays = getTimeSeriesArrays(plotKeys[subplotIndex], true);
		if (timeSeriesArrays.size() < 1) return null;

		// The data area is scaled back to panel pixels, while the search below uses the original,
		// unscaled mouse point.
		final Rectangle2D dataArea = scale(chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotInfo(subplotIndex).getDataArea());

		// minDistance starts at MAX_VALUE so the first item with a non-NaN y becomes the first
		// candidate.
		double minDistance = Double.MAX_VALUE;
		double minXDistance = Double.MAX_VALUE;

		// nearestX and nearestY are read only when minDistance is at most 10, which can only
		// happen after some item has been recorded.
		double nearestX = Double.MIN_VALUE;
		double nearestY = Double.MIN_VALUE;

		final ValueAxis rangeAxis = plot.getRangeAxis();

		// All the series searched come from the model of the plot's first array.
		final TimeSeriesChartBeanModel model = getModel(timeSeriesArrays.get(0));
		int seriesIndex = -1;
		final int seriesCount = model.getSeriesCount();
		for (int series = 0; series < seriesCount; series++)
		{
			final int itemCount = model.getItemCount(series);
			for (int item = 0; item < itemCount; item++)
			{
				double xValue = model.getXValue(series, item);
				// Items outside the current domain range are skipped, so an off-screen point is
				// never picked.
				if (xAxis.getRange().contains(xValue))
				{
					final double valueToJava2D = xAxis.valueToJava2D(xValue, dataArea, RectangleEdge.TOP);
					final double xDistance = Math.abs(point.getX() - valueToJava2D);
					if (xDistance < minXDistance) minXDistance = xDistance;

					double yValue = model.getYValue(series, item);
					// A NaN y is skipped for the point distance, though it was still counted for
					// the x distance above.
					if (!Double.isNaN(yValue))
					{
						// Plain pixel distance: the x position uses the TOP edge and the y
						// position the LEFT edge of the scaled data area.
						final double distance = point.distance(valueToJava2D, rangeAxis.valueToJava2D(yValue, dataArea, RectangleEdge.LEFT));
						if (distance < minDistance)
						{
							minDistance = distance;
							seriesIndex = series;
							nearestX = xValue;
							nearestY = yValue;
						}
					}
				}
			}
		}

		// Example: if the nearest item is 12 pixels away, or none was found and minDistance is
		// still MAX_VALUE, the result is the domain value under the cursor, formatted for
		// languageLocale.
		if (minDistance > 10)
		{
			final double java2DToValue = xAxis.java2DToValue(point.getX(), dataArea, RectangleEdge.TOP);
			return NumberFormat.getInstance(languageLocale).format(java2DToValue);
		}
		else
		{

			final NumberFormat numberFormat = NumberFormat.getInstance(languageLocale);
			String valueText;
			// Coverage values use the configured precision of the first array, and the chainage
			// uses the locale number format.
			if (currentTimeSeriesType == TimeSeriesArray.Type.COVERAGE)
			{
				valueText = format((float)nearestY, chartOptions.getPrecision(timeSeriesArrays.get(0))) ;
				return model.getSeriesKey(seriesIndex) + ": chainage = " + numberFormat.format(nearestX) + "  value = " + valueText;
			}
			else
				return model.getSeriesKey(seriesIndex) + ": " + TextUtils.leftFrom(plot.getRangeAxis().getLabel(), '(') + "= " + numberFormat.format(nearestY) + "  " + TextUtils.leftFrom(plot.getDomainAxis().getLabel(), '(') + "= " + numberFormat.format(nearestX);
		}
	}

	/**
	 * Returns the Z of the location's geo point, queried at Long.MAX_VALUE, when the parameter
	 * group has a datum. Every other case, including headers that are not FewsTimeSeriesHeader,
	 * returns 0.
	 */
	private static float getLocalDatum(Object object)
	{
		if (object instanceof FewsTimeSeriesHeader)
		{
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) object;
			if (header.getTimeSeriesSet().getParameter().getGroup().hasDatum())
			{
				return (float) header.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();
			}
		}
		return 0f;
	}

	/**
	 * Inverse of scale: subtract the insets, then divide by the panel scale. Example: x 110, left
	 * inset 10, scaleX 2 gives 50.
	 */
	private Point2D unscale(Point2D point)
	{
		final double unscaledX = (point.getX() - getInsets().left) / chartPanel.getScaleX();
		final double unscaledY = (point.getY() - getInsets().top) / chartPanel.getScaleY();
		return new Point2D.Double(unscaledX, unscaledY);
	}

	/**
	 * Multiplies by the panel scale and then adds the insets. Example: x 50, scaleX 2, left inset
	 * 10 gives 110; width 40 becomes 80.
	 */
	private Rectangle2D scale(Rectangle2D area)
	{
		final Insets insets = getInsets();
		final double scaledX = area.getX() * chartPanel.getScaleX() + insets.left;
		final double scaledY = area.getY() * chartPanel.getScaleY() + insets.top;
		final double scaledWidth = area.getWidth() * chartPanel.getScaleX();
		final double scaledHeight = area.getHeight() * chartPanel.getScaleY();
		return new Rectangle2D.Double(scaledX, scaledY, scaledWidth, scaledHeight);
	}

	/**
	 * Adds two units to the base tooltip: the unit of the array's own parameter, then the given
	 * value formatted with the rating precision and the unit of the given parameter. Returns null
	 * when the base tooltip is null, and falls back to String.valueOf if no number format is
	 * returned.
	 */
	private String getToolTip(TimeSeriesArray array, long time, boolean lowerThreshold, int plotIndex, float value, Parameter parameter)
	{
		final String toolTip = getToolTip(array, time, lowerThreshold, plotIndex);
		if (toolTip == null) return null;
		final Parameter parameter1 = ((FewsTimeSeriesHeader) array.getHeader()).getParameter();
		final NumberFormat numberFormatFractionDigitsAlwaysEqualToPrecision = TimeSeriesDisplayUtils.getNumberFormatFractionDigitsAlwaysEqualToPrecision(chartOptions.getRatingPrecision(array), languageLocale);
		final String valueText = numberFormatFractionDigitsAlwaysEqualToPrecision != null ? numberFormatFractionDigitsAlwaysEqualToPrecision.format(value) : String.valueOf(value);
		return toolTip
				+ " " + parameter1.getGroup().getDisplayUnit()
				+ ", "+ valueText
				+ " " + parameter.getGroup().getDisplayUnit()
				;
	}

	/**
	 * Gives the time's position inside the array period as a percentage. Example: start 0, end
	 * 200, time 50 gives 25.0. It returns -1 when the time lies outside the period or the duration
	 * is not positive.
	 */
	private static float calculatePercentile(TimeSeriesArray array, int index)
	{
		final long time = array.getTime(index);
		final Period period = array.getPeriod();
		if (time < period.getStartTime() || time > period.getEndTime() || period.getDuration() <= 0)
			return -1f;
		else
			return (float) ((time - period.getStartTime()) * 100.0 / (period.getEndTime() - period.getStartTime()));
	}

	/**
	 * Base tooltip: series text, date and value, plus optional extras. Returns null when the time
	 * is not in the array or its value is NaN.
	 */
	private String getToolTip(TimeSeriesArray array, long time, boolean lowerThreshold, int plotIndex)
	{
		final int indexOfTime = array.indexOfTime(time);
		if (indexOfTime == -1) return null;
		final String seriesToolTip = chartOptions.getSeriesToolTip(array);
		// Line breaks are flattened so the date stays on one line, even when toolTipDateFormat is
		// the same line-broken format used for the axis.
		final String dateText = toolTipDateFormat.format(new Date(time)).replace('\n', ' ');
		float value = array.getValue(indexOfTime);
		if (Float.isNaN(value)) return null;
		// Lower-threshold tooltips keep the raw value; all others add the local datum. Example:
		// value 1.2 with datum 3.0 shows 4.2.
		if (!lowerThreshold) value+=getLocalDatum(array.getHeader());
		String valueText = format(value, chartOptions.getPrecision(array));
		// A percentile is shown only for duration plots of statistic headers, and only when
		// calculatePercentile did not return -1.
		if (durationPlot && (array.getHeader() instanceof FewsStatisticHeader))
		{
			float percentile = calculatePercentile(array, indexOfTime);
			if (percentile > -1) valueText += " (" + NumberFormat.getInstance(languageLocale).format(percentile) + " %)";
		}

		String tooltip = seriesToolTip + ":date = " + dateText + ", value = " + valueText;

		// A line width of -1.0 marks a variable width; the companion array's value is read at the
		// same index, so both arrays must share their time layout.
		if (chartOptions.getSeriesLineWidth(array) == -1.0)
		{
			final TimeSeriesArray lineWidthTimeSeriesArray = getLineWidthTimeSeriesArray(array, plotIndex);
			final String name = lineWidthTimeSeriesArray.getHeader().getParameterName();
			final float value1 = lineWidthTimeSeriesArray.getValue(indexOfTime);
			if (!Float.isNaN(value1)) tooltip += ", " + name + " = " + value1;
		}

		// When the item has a comment, its semicolons become line breaks, and the result is
		// comment, then properties, then base text. Without a comment, non-empty properties come
		// before the base text. Both cases are wrapped as multi-line HTML.
		final String amendedToolTip = getToolTipProperties(array, indexOfTime);
		final String comment = array.getComment(indexOfTime);
		if (comment != null) tooltip = HtmlUtils.getMultiLineHtmlText(comment.replaceAll(";", "\n") + amendedToolTip + "\n" + tooltip);
		else if (!amendedToolTip.isEmpty()) tooltip = HtmlUtils.getMultiLineHtmlText(amendedToolTip + "\n" + tooltip);
		return tooltip;
	}

	/**
	 * Values of keys ending in "Date" that parse as a long are formatted with dateFormat, with
	 * line breaks flattened. Values that do not parse, or equal the Long.MIN_VALUE sentinel, are
	 * kept as raw text.
	 */
	private String getFormattedToolTipProperty(String key, String value)
	{
		String formattedValue = value;
		if (key.endsWith("Date"))
		{
			long longValue = TextUtils.tryParseLong(value, Long.MIN_VALUE);
			if (longValue != Long.MIN_VALUE) formattedValue = dateFormat.format(longValue).replaceAll("\n", " ");
		}
		return formattedValue;
	}


	/**
	 * Returns "" when the item has no properties or no tooltip property list is configured. A
	 * non-empty list gives its keys in list order and skips keys the item lacks; an empty list
	 * gives all properties in their stored order. Each entry starts with "\n".
	 */
	private String getToolTipProperties(TimeSeriesArray array, int index)
	{
		String result = "";
		final Properties properties = array.getProperties(index);
		final List toolTipProperties = chartOptions.getToolTipProperties();
		if (properties != null && toolTipProperties != null)
		{
			if (!toolTipProperties.isEmpty())
			{
				for (String key : (List<String>)toolTipProperties)
				{
					String value = properties.getString(key, null);
					if (value != null) result += "\n" + key + " : " + getFormattedToolTipProperty(key, value);
				}
			}
			else for (int i1 = 0; i1 < properties.size(); i1++)
			{
				boolean inToolTipPropertyList = true;
				if (!toolTipProperties.isEmpty()) inToolTipPropertyList = toolTipProperties.contains(properties.getKey(i1));
				if (inToolTipPropertyList)
				{
					String value = properties.getString(i1);
					result += "\n" + properties.getKey(i1) + " : " + getFormattedToolTipProperty(properties.getKey(i1), value);
				}
			}
		}
		return result;
	}

	/**
	 * A negative precision passes the bounds 0 and 100 to TextUtils.format; otherwise the same
	 * count is passed as both bounds.
	 */
	private String format(float value, int significantDigits)
	{
		if (significantDigits < 0)
		{
			return TextUtils.format(value, DECIMAL_SEPARATOR, 0, 100, numberFormatBuffer);
		}
		return TextUtils.format(value, DECIMAL_SEPARATOR, significantDigits, significantDigits, numberFormatBuffer);
	}

	/**
	 * Example: left arrays [A(auto), B(auto), wA, wB]; for B, index 1 plus 2 auto-width arrays
	 * gives 3, which is wB. If the array is not found, its index stays 0.
	 */
	private TimeSeriesArray getLineWidthTimeSeriesArray(TimeSeriesArray array, int plotIndex)
	{
		TimeSeriesArrays timeSeriesArrays = leftArraysPerPlotKey.get(plotKeys[plotIndex]);
		int indexOfArray = 0;
		int linesWithAutoWidth = 0;
		int size = timeSeriesArrays.size();
		for (int index = 0; index < size; index++)
		{
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(index);
			if (timeSeriesArray.equals(array)) indexOfArray = index;
			if (chartOptions.getSeriesLineWidth(timeSeriesArray) == -1.0) linesWithAutoWidth++;
		}
		// the line width array lies after the array, offset by the number of arrays with a variable line width
		return timeSeriesArrays.get(indexOfArray + linesWithAutoWidth);
	}

	/**
	 * Tooltip for a domain marker series; it returns null when chartOptions has no text for the
	 * key.
	 */
	private String getToolTip(Object seriesKey, long time)
	{
		String toolTip = chartOptions.getDomainMarkerTooltipText(seriesKey);
		if (toolTip == null) return null;
		final String dateText = toolTipDateFormat.format(new Date(time)).replace('\n', ' ');
		return toolTip + ": " + dateText;
	}
	/**
	 * Widens the domain axis on both sides by the data width of one maximum-size character of the
	 * profile label font. Example: a range of 0..1000 over 500 px with a 10 px character becomes
	 * -20..1020. It does nothing for a horizontal value axis, without subplots, or when the panel
	 * has no graphics. Each call widens from the current range.
	 */
	private void amendXNumberAxisRange()
	{
		if (horizontalValueAxis) return;

		PlotRenderingInfo plotInfo = chartPanel.getChartRenderingInfo().getPlotInfo();
		Graphics graphics = chartPanel.getGraphics();
		if (plotInfo.getSubplotCount() >= 1 && graphics != null)
		{
			final double width = graphics.getFontMetrics(LongitudinalProfileMarkers.getLabelFont()).getMaxCharBounds(graphics).getWidth();
			final Rectangle2D plotArea = plotInfo.getPlotArea();
			final Rectangle2D scaledArea = scale(plotArea);
			final double v = xAxis.valueToJava2D(0, scaledArea, RectangleEdge.TOP);
			final double offset = v + width;
			final double offsetValue = xAxis.java2DToValue(offset, scaledArea, RectangleEdge.TOP);
			final Range range = xAxis.getRange();
			final Range newRange = new Range(range.getLowerBound() - offsetValue, range.getUpperBound() + offsetValue);
			xAxis.setRange(newRange);
		}
		// getGraphics hands out a new context, so it is disposed here.
		if (graphics != null) graphics.dispose();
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

	public void draw(Graphics2D graphics2D, Rectangle2D rectangle2D)
	{
		chart.draw(graphics2D, rectangle2D);
	}

	public BufferedImage createBufferedImage(int width, int height)
	{
		return chart.createBufferedImage(width, height);
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	private Font titleFont = SwingUtils.getScaledFont(JFreeChart.DEFAULT_TITLE_FONT);

	public void setTitleFont(final Font titleFont)
	{
		// A null font falls back to the unscaled default title font, not the scaled one used as
		// the initial value.
		this.titleFont = (titleFont == null) ? JFreeChart.DEFAULT_TITLE_FONT : titleFont;
	}

	public String getBottomTitle()
	{
		return bottomTitle;
	}

	public void setBottomTitle(String bottomTitle)
	{
		this.bottomTitle = bottomTitle;
	}

	public boolean isIncludeUnreliableValuesInAutoRange()
	{
		return includeUnreliableValuesInAutoRange;
	}

	public void setIncludeUnreliableValuesInAutoRange(boolean includeUnreliableValuesInAutoRange)
	{
		this.includeUnreliableValuesInAutoRange = includeUnreliableValuesInAutoRange;
		// Before the models exist, only the field is stored.
		if( chartModelsPerArray == null )
			return;
		final Collection<TimeSeriesChartBeanModel> chartBeanModels = chartModelsPerArray.values();
		for (TimeSeriesChartBeanModel model : chartBeanModels)
		{
			model.setIncludeUnreliableValuesInRange(includeUnreliableValuesInAutoRange);
		}
	}

	public boolean isIncludeDataLabels()
	{
		return includeDataLabels;
	}

	public void setShowThresholdColorsInBackground(boolean showThresholdColorsInBackground)
	{
		this.showThresholdColorsInBackground = showThresholdColorsInBackground;
	}

	public void setShowUnreliableValues(boolean showUnreliableValues) {
		this.showUnreliableValues=showUnreliableValues;
		// Same propagation as the auto-range flag: stored, then copied into each existing model.
		if( chartModelsPerArray == null )
			return;
		final Collection<TimeSeriesChartBeanModel> chartBeanModels = chartModelsPerArray.values();
		for (TimeSeriesChartBeanModel model : chartBeanModels)
		{
			model.setShowUnreliableValuesInChart(showUnreliableValues);
		}
	}
	
	public void setIncludeDataLabels(boolean includeDataLabels, boolean validationStepsAvailable)
	{
		// The validation flag is stored even when the label state is unchanged.
		this.validationStepsAvailable = validationStepsAvailable;
		// Returning early keeps the inset from moving twice; turning labels on adds 5 to the top
		// tick label inset and turning them off removes 5, restoring the start value.
		if (this.includeDataLabels == includeDataLabels) return;
		final RectangleInsets tickLabelInsets = xAxis.getTickLabelInsets();
		RectangleInsets newTickLabelInsets;
		if (includeDataLabels)
		{
			newTickLabelInsets = new RectangleInsets(tickLabelInsets.getTop() + 5, tickLabelInsets.getLeft(), tickLabelInsets.getBottom(), tickLabelInsets.getRight());
		}
		else
		{
			newTickLabelInsets = new RectangleInsets(tickLabelInsets.getTop() - 5, tickLabelInsets.getLeft(), tickLabelInsets.getBottom(), tickLabelInsets.getRight());
		}
		xAxis.setTickLabelInsets(newTickLabelInsets);
		this.includeDataLabels = includeDataLabels;
	}

	public boolean isCommentsVisible()
	{
		return commentsVisible;
	}

	public void setCommentsVisible(boolean commentsVisible)
	{
		this.commentsVisible = commentsVisible;
	}

	public boolean isUsersVisible() { return usersVisible; }

	public void setUsersVisible(boolean usersVisible)
	{
		this.usersVisible = usersVisible;
	}

	public boolean isFlagSourcesVisible()
	{
		return flagSourcesVisible;
	}

	public void setFlagSourcesVisible(boolean flagSourcesVisible)
	{
		this.flagSourcesVisible = flagSourcesVisible;
	}

	public void setRatingCurveLogarithmicAxis(boolean ratingCurveLogarithmicAxis)
	{
		this.ratingCurveLogarithmicAxis = ratingCurveLogarithmicAxis;
	}

	public void addPopupMenuItems(JMenuItem[] menuItems, boolean isDefaultPanel)
	{
		chartPanel.addPopupMenuItems(menuItems);
	}

	public void setDateFormat(DateFormat dateFormat)
	{
		if (dateFormat == null) throw new IllegalArgumentException("dateFormat == null");

		// Non-simple formats and duration curve formats are used as-is for both axis and tooltip
		// text. Any other SimpleDateFormat is cloned twice, so the caller's object is not changed.
		if ((!(dateFormat instanceof SimpleDateFormat)) || (dateFormat instanceof DurationCurveDateFormat) )
		{
			this.dateFormat = dateFormat;
			this.toolTipDateFormat = dateFormat;
		}
		else
		{
			// The tooltip clone gets a time zone pattern appended; the axis clone gets a line
			// break between date and time.
			this.toolTipDateFormat = (DateFormat)dateFormat.clone();
			TimeZoneUtils.appendTimeZonePattern((SimpleDateFormat) toolTipDateFormat);
			this.dateFormat = (DateFormat)dateFormat.clone();
			String pattern = DateFormatUtils.insertLineBreakBetweenDateAndTime(((SimpleDateFormat)this.dateFormat).toPattern());
			((SimpleDateFormat) this.dateFormat).applyPattern(pattern);
		}

	}

	public void setRangeValueMarkers(Marker[] rangeValueMarkers)
	{
		this.rangeValueMarkers = rangeValueMarkers;
	}

	public void setDomainValueMarkers(final Marker[] domainValueMarkers)
	{
		this.domainValueMarkers = domainValueMarkers;
	}
	public void removeTimeMarker(Object timeMarkerKey)
	{
		// Removes only entries stored under exactly this key; plot-specific entries are keyed by a
		// MarkerPlotKey.
		timeMarkerTimes.remove(timeMarkerKey);
	}

	public void putTimeMarker(Object timeMarkerKey, long time)
	{
		if (timeMarkerKey == null) throw new IllegalArgumentException("timeMarkerKey == null");
		// A single time is stored as a one-element array and replaces any times already under the
		// key.
		timeMarkerTimes.put(timeMarkerKey, new long[] {time});
	}

	public void putTimeMarker(Object timeMarkerKey, long[] times)
	{
		if (timeMarkerKey == null) throw new IllegalArgumentException("key == null");
		if (times == null) throw new IllegalArgumentException("times == null");
		timeMarkerTimes.put(timeMarkerKey, times);
	}

	public void putTimeMarker(Object timeMarkerKey, Object plotKey, long time)
	{
		if (timeMarkerKey == null) throw new IllegalArgumentException("timeMarkerKey == null");
		if (plotKey == null) throw new IllegalArgumentException("plotKey == null");
		// Plot-specific markers are stored under a MarkerPlotKey built from both keys, so lookups
		// must pass such a key.
		timeMarkerTimes.put(new MarkerPlotKey(timeMarkerKey, plotKey), new long[] {time});
	}

	public void putTimeMarker(Object timeMarkerKey, Object plotKey, long[] times)
	{
		timeMarkerTimes.put(new MarkerPlotKey(timeMarkerKey, plotKey), times);
	}

	public long[] getTimeMarkerTimes(Object timeMarkerKey)
	{
		return timeMarkerTimes.get(timeMarkerKey);
	}

	/**
	 * Returns the first stored time, or Long.MIN_VALUE when the key is absent or its array is
	 * empty.
	 */
	public long getTimeMarkerTime(Object timeMarkerKey)
	{
		final long[] timeMarkerTimes = getTimeMarkerTimes(timeMarkerKey);
		if (timeMarkerTimes == null) return Long.MIN_VALUE;
		if (timeMarkerTimes.length == 0) return Long.MIN_VALUE;
		return timeMarkerTimes[0];
	}

	public long getCursorTime()
	{
		return cursorTime;
	}

	public void setCursorTime(long cursorTime)
	{
		// An unchanged time returns before updateCursorMarkers runs.
		if (this.cursorTime == cursorTime) return;
		this.cursorTime = cursorTime;
		updateCursorMarkers();
	}

	private DateFormat dateFormat = new SimpleDateFormat();
	/**
	 * Until setDateFormat is called, tooltips share the same format instance as the axis.
	 */
	private DateFormat toolTipDateFormat = dateFormat;
	/**
	 * Null until the models are built; its values are TimeSeriesChartBeanModel instances.
	 */
	private Map chartModelsPerArray = null;
	private Map<Object, TimeSeriesArrays> leftArraysPerPlotKey = null;
	private Object[] plotKeys = null;

	private ChartPanelPlus chartPanel = null;
	private TimeSeriesArrays timeSeriesArrays = null;
	private boolean showUnreliableValues=true;
	/**
	 * Insertion-ordered, so markers keep the order in which their keys were first put.
	 */
	private final Map<Object, long[]> timeMarkerTimes = new LinkedHashMap<>();
	private LegendTitlePlus.LegendLocation legendLocation = LegendTitlePlus.LegendLocation.HORIZONTAL;
	private String title = null;
	private String bottomTitle = null;
	private boolean legendVisible = true;
	private CombinedDomainXYPlotPlus plot;
	private ValueAxis xAxis;
	private final ChartOptions chartOptions;
	private JFreeChartPlus chart;
	private TimeSeriesArray.Type currentTimeSeriesType = TimeSeriesArray.Type.SCALAR;
	private long cursorTime = Long.MIN_VALUE;
	private boolean durationPlot = false;
	private boolean horizontalValueAxis = false;
	/**
	 * Locale used for every NumberFormat built for tooltips here.
	 */
	private final Locale languageLocale;
}
