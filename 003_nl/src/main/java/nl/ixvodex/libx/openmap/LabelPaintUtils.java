package nl.ixvodex.libx.openmap;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Set;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.grid.CoverageLayerTimeSeries;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdUtils;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.geomap.ClassBreaks;
import nl.ixvodex.geomap.CoverageLayer;
import nl.ixvodex.geomap.Declutterer;
import nl.ixvodex.geomap.TrackLayer;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LabelPaintUtils {
	// Static ------------------------------------------------------------------

	private static final Logger log = LogManager.getLogger();

	private LabelPaintUtils() {
	}

	// Class ---------------------------------------------------------------

	/**
	 * Draws the text on a background in the bottom right corner of an area of height h and width w.
	 */
	public static void paintTextInBottomRightCorner(Graphics main, int h, int w, String text) {
		FontMetrics fm = main.getFontMetrics();
		Rectangle2D rect = fm.getStringBounds(text, main);
		int textWidth = (int) rect.getWidth();
		int textHeight = (int) rect.getHeight();
		// With w 200 and a text width of 50, the text starts at x 150 and touches the right edge.
		int x = w - textWidth;
		int y = h - textHeight;
		main.setColor(PredefinedColor.TEXT_BACKGROUND.getColor());
		main.fillRect(x, y, textWidth, textHeight);
		main.setColor(PredefinedColor.TEXT.getColor());
		// The baseline sits maxDescent above the rectangle's bottom, so descenders stay on the
		// background.
		main.drawString(text, x, y + textHeight - fm.getMaxDescent());
	}

	/**
	 * Draws label for specified coordinate taking into account other labels in the map.
	 * @param g Graphics to use for drawing
	 * @param x x-coordinate of top of vertical line
	 * @param y0 y-coordinate on vertical line, where label is drawn
	 * @param y0offset Amount of pixels offset from y when label is drawn.Can be positive or negative, depending
	 *                 if the label is below or above the specified y0-coordinate
	 * @param decl Declutterer holding used places for other labels
	 * @param fm FontMetrics for the font used
	 * @param label Label of the text
	 * @param width Label width without padding
	 * @param height Label height without padding
	 * @param padding Amount of pixels to pad the labe with
	 * @param labelColor Label foreground color
	 * @param fillColor Fill color for label or null if no filling is wanted
	 * @param borderColor Border color for label or null if no border is wanted
	 * @return true if label was drawn, otherwise return false
	 */
	@SuppressWarnings("UnusedReturnValue")
	public static boolean paint(
		Graphics g, int x, int y0, int y0offset, int lineWidth,
		Declutterer decl, FontMetrics fm, CharSequence label, int width, int height, int padding,
		Color labelColor, Color fillColor, Color borderColor) {

		// The label starts right of the line: half the line width plus a 2 pixel gap, so a width
		// of 3 gives x + 3.
		x += lineWidth / 2 + 2;
		// Shifting up by half the font height centres the label vertically on y0 + y0offset.
		y0 += y0offset - fm.getHeight() / 2;

		if (borderColor == null) {
			// Checking and marking together keeps later labels from overlapping this one. If the
			// area is taken, nothing is drawn.
			if (decl.isAreaClear(x, y0, width, height))
				decl.markPixelsUsed(x, y0, width, height);
			else
				return false;
		}
		else {
			// The border is reserved one pixel larger on every side. The padding drawn later is
			// not part of the reserved area.
			if (decl.isAreaClear(x - 1, y0 - 1, width + 2, height + 2))
				decl.markPixelsUsed(x - 1, y0 - 1, width + 2, height + 2);
			else
				return false;
		}

		paint(g, fm, label.toString(), x, y0, width, height, padding, labelColor, fillColor, borderColor);
		return true;
	}

	/**
	 * Draws label at specified coordinate.
	 * @param g Graphics to use for drawing
	 * @param fm FontMetrics for the font used
	 * @param label Label of the text
	 * @param x x-coordinate where label is drawn
	 * @param y y-coordinate where label is drawn
	 * @param width Label width without padding
	 * @param height Label height without padding
	 * @param padding Amount of pixels to pad the labe with
	 * @param labelColor Label foreground color
	 * @param fillColor Fill color for label
	 * @param borderColor Border color for label or null if no border is wanted
	 */
	public static void paint(Graphics g, FontMetrics fm, CharSequence label, int x, int y, int width, int height,
	                         int padding, Color labelColor, Color fillColor, Color borderColor) {
		if (fillColor != null) {
			g.setColor(fillColor);
			g.fillRect(x - padding, y - padding, width + 2 * padding, height + 2 * padding);
		}
		if (borderColor != null) {
			g.setColor(borderColor);
			// AWT drawRect covers one pixel more in width and height than fillRect with the same
			// size, so the border's right and bottom edges lie just outside the fill.
			g.drawRect(x - padding, y - padding, width + 2 * padding, height + 2 * padding);
		}
		g.setColor(labelColor);
		// The baseline sits maxDescent above the bottom, so descenders stay inside the box.
		g.drawString(label.toString(), x, y + height - fm.getMaxDescent());
	}

	/**
	 * Shows values instead of locationIds on the map.
	 * Without flags the values are taken from the layer, otherwise they are read from the coverage arrays.
	 * The headers are taken from the corresponding {@code FewsTimeSeriesHeaders} of the coverage arrays.
	 */
	public static String[] getLabels(CoverageLayer layer, CoverageLayerTimeSeries coverageSeries,
							  TripleBox<Long, TaskRunDescriptor, EnsembleMember> timeSeriesKey, long time,
							  boolean on, boolean showValue, String unit,
	                          boolean showLocationName, AttributeDef textAttributeLabelDef,
							  CoverageLayerTimeSeries.FlagsType flagsType, TimeSeriesDisplayOptions displayOptions,
	                          ThresholdGroups thresholdGroups, TaskRunDescriptor descriptor,
	                          boolean showWarnings, ClassBreaks classBreaks, boolean showUserDecimalCount) {
		if (!on)
			return null;
		Geometry geometry = layer.getGeometry();
		if (geometry == null)
			return null;
		CoverageLayerTimeSeries.CoverageArrays coverageArrays = coverageSeries.getCoverageArrays(timeSeriesKey);
		if (coverageArrays == null)
			return null;
		FewsTimeSeriesHeaders headers = coverageArrays.getValueOrUOrRedTimeSeriesHeaders();
		if (headers == null)
			return null;
		// Only scalar or sample values can be turned into numeric labels.
		if (!coverageSeries.getValueType().isScalarOrSample()) // Labels of flags, enumeration values cannot be displayed
			return null;

		TimeSeriesArray timeSeriesArray = coverageArrays.getValueOrUCoverageArray();
		if (timeSeriesArray == null)
			return null;
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		long aggregationMillis = header.getAggregationMillis();

		// With nothing selected to show, no label array is built at all.
		if (!showValue && !showLocationName && textAttributeLabelDef == AttributeDef.NONE)
			return null;

		// draw values
		String[] labels = new String[geometry.size()];
		if (flagsType == CoverageLayerTimeSeries.FlagsType.NONE) { // values are taken from the layer
			// Headers are walked forward only, so geometry labels must appear in the same relative
			// order as the headers. Headers without a geometry point are skipped, but an id that
			// is never found makes the whole call return null.
			for (int pos = 0, h = 0, hSize = headers.size(), kSize = geometry.size(); pos < kSize; ++pos) {
				float v0 = layer.getValue(pos, 0);
				// A hidden value leaves its label null and does not consume a header, so the next
				// point can still match the header it would have used.
				if (classBreaks != null && classBreaks.isHideValueLabel(v0))
					continue;
				String headerLocationId = geometry.getLabel(pos);
				header = headers.get(h++);
				while (!header.locationIdEquals(headerLocationId)) {
					// If for some reason, headerLocationId does not exist; return null;
					if (h == hSize)
						return null;
					header = headers.get(h++);
				}
				ArrayList<String> strings = new ArrayList<String>();
				if (showValue)
					strings.add(formatValue(header, v0, unit, aggregationMillis, displayOptions, thresholdGroups,
	                                        showWarnings, time, showUserDecimalCount));
	            if (showLocationName) {
	                strings.add(header.getLocation().getName());
	            }
	            if (textAttributeLabelDef != AttributeDef.NONE) {
		            Location location = header.getLocation();
		            strings.add(getTextAttribute(location, textAttributeLabelDef, descriptor));
	            }
				labels[pos] = concatenateLabelParts(strings);
			}
		}
		else { // values are read from the coverage arrays
			float[] values;
			try {
				// In flag mode the values for this time come from the coverage arrays, indexed by
				// geometry position.
				values = coverageArrays.getValues(time);
			}
			catch (IOException e) {
				log.error(e);
				return null;
			}
			if (values == null)
				return null;
			for (int pos = 0, h = 0, hSize = headers.size(), kSize = geometry.size(); pos < kSize; ++pos) {
				header = headers.get(h++);
				String headerLocationId = geometry.getLabel(pos);
				while (!header.locationIdEquals(headerLocationId)) {
					// If for some reason, headerLocationId does not exist; return null;
					if (h == hSize)
						return null;
					header = headers.get(h++);
				}
				ArrayList<String> strings = new ArrayList<String>();
				if (showValue)
					strings.add(formatValue(header, values[pos], unit, aggregationMillis, displayOptions, thresholdGroups,
	                                        showWarnings, time, showUserDecimalCount));
	            if (showLocationName) {
	                strings.add(header.getLocation().getName());
	            }
	            if (textAttributeLabelDef != AttributeDef.NONE) {
		            Location location = header.getLocation();
		            strings.add(getTextAttribute(location, textAttributeLabelDef, descriptor));
	            }
				labels[pos] = concatenateLabelParts(strings);
			}
		}
		return labels;
	}

	public static String[] getLabels(TrackLayer trackLayer,
							  boolean showOnlyMeasurements, boolean showValueOrTime, String unit, boolean showLatLong,
							  TimeSeriesDisplayOptions displayOptions, ThresholdGroups thresholdGroups,
	                          DateFormat timeFormat, boolean showWarnings, boolean showUserDecimalCount) {
		// Outside measurement mode, a track without a line colour gets no labels.
		if (!showOnlyMeasurements && trackLayer.getLineColor() == null)
			return null;
		TimeSeriesArray timeSeries = trackLayer.getValueSeries();
		if (timeSeries == null)
			return null;
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
		if (header == null)
			return null;
		String[] labels = new String[trackLayer.getValueCount()];
		// At most three decimals, so a latitude of 52.123456 shows as "52.123".
		DecimalFormat decimalFormat = new DecimalFormat("#.###");
		if (showOnlyMeasurements) {
			float v0;
			long timeTick;
			for (int pos = 0, kSize = trackLayer.getValueCount(); pos < kSize; ++pos) {
				ArrayList<String> strings = new ArrayList<String>();
				if (showValueOrTime) {
					v0 = trackLayer.getValue(pos);
					timeTick = trackLayer.getTime(pos);
					// Each measurement is formatted against its own time, so thresholds follow
					// that point's season.
					strings.add(formatValue(header, v0, unit, header.getAggregationMillis(), displayOptions,
	                                        thresholdGroups, showWarnings, timeTick, showUserDecimalCount));
				}
				if (showLatLong) {
					strings.add("LatLong: "+ decimalFormat.format(trackLayer.getLat(pos)) + ", "  + decimalFormat.format(trackLayer.getLon(pos)));
				}
				labels[pos] = concatenateLabelParts(strings);
			}
		}
		else {
			long timeTick;
			for (int pos = 0, kSize = trackLayer.getValueCount(); pos < kSize; ++pos) {
				ArrayList<String> strings = new ArrayList<String>();
				if (showValueOrTime) {
					timeTick = trackLayer.getTime(pos);
					// Outside measurement mode this shows the time of each track point instead of
					// its value.
					strings.add(timeFormat.format(timeTick));
				}
				if (showLatLong) {
					strings.add("LatLong: "+ decimalFormat.format(trackLayer.getLat(pos)) + ", "  + decimalFormat.format(trackLayer.getLon(pos)));
				}
				labels[pos] = concatenateLabelParts(strings);
			}
		}
		return labels;
	}

    private static String getTextAttribute(Location location, AttributeDef attributeDef, TaskRunDescriptor descriptor) {
        // A non-text attribute gives an empty part. It still counts as a part and so still gets a
        // separator.
        if (attributeDef.getType() != AttributeDef.Type.TEXT) {
            return "";
        }
        return location.getAttributes(descriptor.getTime0()).getText(descriptor, attributeDef);
    }

	/**
	 * Returns value string of specified (time series based) header with specified unit and selected decimal count.
	 * The value is forced to be a number (no Flags and Enumerations instances are allowed).
	 * @pre value != FlagValue && !parameter is flags of enumeration
	 */
	public static String formatValue(FewsTimeSeriesHeader header, float v0, String unit, long aggregationMillis,
	                                 TimeSeriesDisplayOptions displayOptions, ThresholdGroups thresholdGroups,
	                                 boolean showWarnings, long time, boolean showUserDecimalCount) {
		// NaN skips formatting and threshold checks entirely.
		if (Float.isNaN(v0))
			return "NaN";
		String text = createDecimalFormat(header.getTimeSeriesSet(), displayOptions, showUserDecimalCount).format(v0);
		if (unit != null)
			text += " " + unit;
		ThresholdWarningLevel warnL = ThresholdWarningLevel.NONE;
		if (header.getThresholdValueSet() != null) {
			Set<Season> seasons = (Set<Season>) (Set) ThresholdUtils.getThresholdSeasons(header);
			// Only seasons containing the time count. The most severe warning level among them is
			// kept.
			for (Season season : seasons) {
				if (season.contains(time)) {
					ThresholdWarningLevel thisWarnL = header.getThresholdValueSet().getMaxWarningLevelForCrossedThresholds(
		                v0, aggregationMillis, thresholdGroups, showWarnings, season);
		            if (thisWarnL.getSeverity() > warnL.getSeverity()) {
		                warnL = thisWarnL;
		            }
				}
			}
		}
		// The warning name follows the value and unit after a space.
		return warnL == ThresholdWarningLevel.NONE ? text : text + " " + warnL.getName();
	}

	public static DecimalFormat createDecimalFormat(
	    TimeSeriesSet timeSeriesSet, TimeSeriesDisplayOptions displayOptions, boolean showUserDecimalCount) {
	    int decimalCount = getDecimalCount(timeSeriesSet, displayOptions, showUserDecimalCount);
		DecimalFormat decimalFormat = new DecimalFormat();
		// MIN_VALUE from getDecimalCount means no count applies, so the locale's default
		// DecimalFormat pattern is kept.
		if (decimalCount == Integer.MIN_VALUE)
			return decimalFormat;
		// Setting min and max to the same value gives a fixed count, so 2 formats 1.5 as "1.50".
		decimalFormat.setMinimumFractionDigits(decimalCount);
		decimalFormat.setMaximumFractionDigits(decimalCount);
		return decimalFormat;
	}

	public static int getDecimalCount(TimeSeriesSet timeSeriesSet, TimeSeriesDisplayOptions displayOptions, boolean showUserDecimalCount) {
		EnsembleMember ensembleMember = EnsembleMember.MAIN;
		EnsembleSelection selection = timeSeriesSet.getEnsembleSelection();
		// The ensemble member is used only for a real ensemble selection other than ONLY_MAIN.
		// Without a fixed member, member "0" of that ensemble is assumed.
		if (selection.getEnsembleId() != null && selection != EnsembleSelection.ONLY_MAIN) {
			String memberId = selection.getFirstFixedMemberId();
			if (memberId == null)
				memberId = "0";
			ensembleMember = new EnsembleMember(selection.getEnsembleId(), memberId);
		}
		return getDecimalCount(
			timeSeriesSet.getParameter(), timeSeriesSet.getQualifierSet(), timeSeriesSet.getTimeStep().isRegular(),
			ensembleMember, displayOptions, showUserDecimalCount);
	}

	/**
	 * Integer.MAX_VALUE means "not configured" throughout. A user setting wins outright. A model
	 * precision is used only when it is below the configured count, for example config 2 and model
	 * 1 gives 1, and config 2 and model 3 gives 2. With no config, model 3 gives 3. With neither,
	 * the result is Integer.MIN_VALUE.
	 */
	private static int getDecimalCount(Parameter parameter, QualifierSet qualifierSet,
									   boolean regularTimeSeries, EnsembleMember ensembleMember,
									   TimeSeriesDisplayOptions displayOptions, boolean showUserDecimalCount) {
		// normal number of decimal digits
		int configDecimalCount = parameter.getDisplayFractionDigitCount(Integer.MAX_VALUE);
		// overrule this with user settings
	    if (showUserDecimalCount) {
		    String groupId = parameter.getGroup().getId();
		    int decimalCount = UserSettings.getInt("DecimalCount", groupId, Integer.MAX_VALUE);
		    if (decimalCount != Integer.MAX_VALUE) {
			    // A user decimal count is expected never to exceed the configured count.
			    assert decimalCount <= configDecimalCount;
			    return decimalCount;
		    }
	    }
		if (displayOptions != TimeSeriesDisplayOptions.NONE) {
			int modelDecimalCount = displayOptions.getPrecision(parameter, qualifierSet, regularTimeSeries, ensembleMember);
			if (modelDecimalCount < configDecimalCount)
				return modelDecimalCount;
		}
		if (configDecimalCount == Integer.MAX_VALUE)
			return Integer.MIN_VALUE;
		return configDecimalCount;
	}

	/**
	 * Joins the parts with " - ", for example ["1.2 m", "Dam"] gives "1.2 m - Dam". An empty list
	 * gives "". A null part adds no text.
	 */
	private static String concatenateLabelParts(ArrayList<String> strings) {
		if (strings.isEmpty())
			return "";
		StringBuilder builder = new StringBuilder(16);
		for (int i=0; i+1<strings.size(); i++) {
			if (strings.get(i) != null)
				builder.append(strings.get(i));
			if (strings.get(i+1) != null)
				builder.append(" - ");
		}
		if (strings.get(strings.size()-1) != null)
			builder.append(strings.get(strings.size()-1));
		return builder.toString();
	}
}
