/*
 * Draws map labels and builds their text. Callers first get label strings from one of the two
 * getLabels methods, which walk coverage points or track points and add the formatted value, a
 * location name or coordinates, and an attribute text. formatValue turns a value into text using a
 * decimal count from createDecimalFormat and getDecimalCount, then appends the name of the most
 * severe threshold warning level crossed. The paint methods that take a Declutterer reserve screen
 * space before drawing, so labels painted earlier in a pass block later ones that would overlap.
 */
package nl.ixvodex.libx.openmap;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;

import nl.ixvodex.fews.gui.plugin.grid.CoverageLayerTimeSeries;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdUtils;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LabelPaintUtils {
    private static final Logger log = LogManager.getLogger();

    private LabelPaintUtils() {
    }

    /**
     * The box is sized from the string bounds and anchored to the bottom-right of the width by
     * height area. For example, width 800, height 600 and text bounds of 120 by 15 give a box at
     * (680, 585). The baseline is lifted by the maximum descent so that descenders stay inside the
     * filled box.
     */
    public static void paintTextInBottomRightCorner(Graphics2D g, int height, int width, String message) {
        FontMetrics fontMetrics = g.getFontMetrics();
        Rectangle2D bounds = fontMetrics.getStringBounds(message, g);
        int w = (int) bounds.getWidth();
        int h = (int) bounds.getHeight();
        int x = width - w;
        int y = height - h;
        g.setColor(PredefinedColor.TEXT_BACKGROUND.getColor());
        g.fillRect(x, y, w, h);

        g.setColor(PredefinedColor.TEXT.getColor());
        g.drawString(message, x, y + h - fontMetrics.getMaxDescent());
    }

    /**
     * Draws with frame thickness 0 and no frame, on the map label background colour.
     */
    public static boolean paint(Graphics graphics, int x, int y, int DELTA_Y, int sizeSymbol, Declutterer declutterer, FontMetrics metrics, String label, int textWidth, int textHeight, Color fontColor) {
        return paint(graphics, x, y, DELTA_Y, sizeSymbol, declutterer, metrics, label, textWidth, textHeight, 0, fontColor, PredefinedColor.MAP_LABEL_BACKGROUND.getColor(), null);
    }

    /**
     * The label starts two pixels to the right of the symbol's right edge and is centred
     * vertically on y, then shifted by DELTA_Y. For example, x 100 and sizeSymbol 10 give xLabel
     * 107. It returns false and draws nothing when the declutterer reports the area as taken.
     * Otherwise the area is marked used before drawing, so any later label in the same area is
     * refused.
     */
    public static boolean paint(Graphics graphics, int x, int y, int DELTA_Y, int sizeSymbol, Declutterer declutterer, FontMetrics metrics, String label, int textWidth, int textHeight, int frameTickness, Color fontColor, Color fillColor, Color frameColor) {
        final int xLabel = x + sizeSymbol / 2 + 2;
        final int yLabel = y - metrics.getHeight() / 2 + DELTA_Y;
        if (frameColor == null) {
            if (!declutterer.isAreaClear(xLabel, yLabel, textWidth, textHeight))
                return false;
            declutterer.markPixelsUsed(xLabel, yLabel, textWidth, textHeight);
        } else {
            if (!declutterer.isAreaClear(xLabel - 1, yLabel - 1, textWidth + 2, textHeight + 2))
                return false;
            declutterer.markPixelsUsed(xLabel - 1, yLabel - 1, textWidth + 2, textHeight + 2);
        }
        paint(graphics, metrics, label, xLabel, yLabel, textWidth, textHeight, frameTickness, fontColor, fillColor, frameColor);
        return true;
    }

    /**
     * Fills, frames and writes a label at a fixed position without any declutter check. The fill
     * and the outline cover the text box grown by frameThickness on every side.
     */
    public static void paint(Graphics graphics, FontMetrics metrics, String label, int xLabel, int yLabel, int textWidth, int textHeight, int frameThickness, Color fontColor, Color fillColor, Color frameColor) {
        graphics.setColor(fillColor);
        graphics.fillRect(xLabel - frameThickness, yLabel - frameThickness, textWidth + 2 * frameThickness, textHeight + 2 * frameThickness);
        if (frameColor != null) {
            graphics.setColor(frameColor);
            graphics.drawRect(xLabel - frameThickness, yLabel - frameThickness, textWidth + 2 * frameThickness, textHeight + 2 * frameThickness);

        }
        graphics.setColor(fontColor);
        graphics.drawString(label, xLabel, yLabel + textHeight - metrics.getMaxDescent());
    }

    /**
     * Returns one label per geometry point, indexed like the geometry, or null for the whole layer
     * when labels are off, when any input is missing, when the value type is not scalar or sample,
     * or when a point has no header. Value, location name and text attribute are joined with " -
     * ", in that order and only when their flag is set.
     */
    public static String[] getLabels(CoverageLayer coverageLayer, CoverageLayerTimeSeries timeSeries, TripleBox<Long, TaskRunDescriptor, EnsembleMember> boxMetaData, long time, boolean displayLabels, boolean displayValue, String valueTypeAndOrUnitText, boolean displayCoordinates, AttributeDef attribute, CoverageLayerTimeSeries.FlagsType flagsType, TimeSeriesDisplayOptions timeSeriesDisplayOptions, ThresholdGroups thresholdGroups, TaskRunDescriptor taskRunDescriptor, boolean parentIsFocused) {
        if (!displayLabels) return null;
        Geometry geometry = coverageLayer.getGeometry();
        if (geometry == null) return null;
        CoverageLayerTimeSeries.CoverageArrays coverageArrays = timeSeries.getCoverageArrays(boxMetaData);
        if (coverageArrays == null) return null;
        FewsTimeSeriesHeaders locations = coverageArrays.getValueOrUTimeSeriesHeaders();
        if (locations == null) return null;
        if (!timeSeries.getValueType().isScalarOrSample()) return null;
        TimeSeriesArray coverageSeries = coverageArrays.getValueOrUCoverageArray();
        if (coverageSeries == null) return null;
        long aggregationMillis = ((FewsTimeSeriesHeader) coverageSeries.getHeader()).getAggregationMillis();

        final String[] labels = new String[geometry.size()];
        // h is a single forward cursor into the headers. It never moves back, so headers must
        // appear in the same order as the geometry points. Headers that match no point are
        // skipped, and each header serves at most one point.
        int h = 0;
        int pointCount = geometry.size();
        int p;
        FewsTimeSeriesHeader timeSeriesHeader;
        if (flagsType == CoverageLayerTimeSeries.FlagsType.NONE) {
            for (p = 0; p < pointCount; p++) {
                String locationId = geometry.getLabel(p);
                if (h == locations.size())
                    return null;
                timeSeriesHeader = locations.get(h++);
                // For example, with point labels A, C and headers A, B, C, point 0 takes A (h
                // becomes 1). Point 1 reads B, skips it and takes C (h becomes 3). A point label
                // missing from the remaining headers drives h to the end and makes the method
                // return null.
                while (!timeSeriesHeader.locationIdEquals(locationId)) {
                    if (h == locations.size())
                        return null;
                    timeSeriesHeader = locations.get(h++);
                }

                ArrayList<String> parts = new ArrayList<>();
                if (displayValue)
                    parts.add(formatValue(timeSeriesHeader, coverageLayer.getValue(p, 0), valueTypeAndOrUnitText, aggregationMillis, timeSeriesDisplayOptions, thresholdGroups, parentIsFocused, time));
                if (displayCoordinates)
                    parts.add(timeSeriesHeader.getLocation().getName());
                if (attribute != AttributeDef.NONE)
                    parts.add(getTextAttribute(timeSeriesHeader.getLocation(), attribute, taskRunDescriptor));
                labels[p] = concatenateLabelParts(parts);
            }
        } else {
            float[] flagValues;
            try {
                // In the flag modes the value at the requested time comes from the coverage
                // arrays, indexed by point number, instead of from the layer. A read failure is
                // logged and yields no labels.
                flagValues = coverageArrays.getValues(time);
            } catch (IOException e) {
                log.error(e.getMessage(), e);
                return null;
            }
            if (flagValues == null)
                return null;
            for (p = 0; p < pointCount; p++) {
                if (h == locations.size())
                    return null;
                timeSeriesHeader = locations.get(h++);
                String locationId = geometry.getLabel(p);
                while (!timeSeriesHeader.locationIdEquals(locationId)) {
                    if (h == locations.size())
                        return null;
                    timeSeriesHeader = locations.get(h++);
                }
                ArrayList<String> parts = new ArrayList<>();
                if (displayValue)
                    parts.add(formatValue(timeSeriesHeader, flagValues[p], valueTypeAndOrUnitText, aggregationMillis, timeSeriesDisplayOptions, thresholdGroups, parentIsFocused, time));
                if (displayCoordinates)
                    parts.add(timeSeriesHeader.getLocation().getName());
                if (attribute != AttributeDef.NONE)
                    parts.add(getTextAttribute(timeSeriesHeader.getLocation(), attribute, taskRunDescriptor));
                labels[p] = concatenateLabelParts(parts);
            }
        }
        return labels;
    }

    /**
     * Returns one label per track value, or null when labels are off and the track has no line
     * colour, or when the series or its header is missing. When only the line colour is set, the
     * value slot holds the formatted time of the point instead of the measured value.
     */
    public static String[] getLabels(TrackLayer trackLayer, boolean displayLabels, boolean displayValue, String valueTypeAndOrUnitText, boolean displayCoordinates, TimeSeriesDisplayOptions timeSeriesDisplayOptions, ThresholdGroups thresholdGroups, DateFormat dateFormat, boolean parentIsFocused) {
        if (!displayLabels && trackLayer.getLineColor() == null) return null;
        TimeSeriesArray series = trackLayer.getValueSeries();
        if (series == null) return null;
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) series.getHeader();
        if (header == null) return null;
        final String[] labels = new String[trackLayer.getValueCount()];
        // "#.###" keeps at most three fraction digits and drops trailing zeros, so 52.12345
        // becomes "52.123" and 4.5 stays "4.5".
        DecimalFormat decimalFormat = new DecimalFormat("#.###");
        if (displayLabels) {
            for (int i = 0, size = trackLayer.getValueCount(); i < size; i++) {
                ArrayList<String> parts = new ArrayList<>();
                if (displayValue)
                    parts.add(formatValue(header, trackLayer.getValue(i), valueTypeAndOrUnitText, header.getAggregationMillis(), timeSeriesDisplayOptions, thresholdGroups, parentIsFocused, trackLayer.getTime(i)));
                if (displayCoordinates)
                    parts.add("LatLong: " + decimalFormat.format(trackLayer.getLat(i)) + ", " + decimalFormat.format(trackLayer.getLon(i)));
                labels[i] = concatenateLabelParts(parts);
            }
        } else {
            for (int i = 0, size = trackLayer.getValueCount(); i < size; i++) {
                ArrayList<String> parts = new ArrayList<>();
                if (displayValue)
                    parts.add(dateFormat.format(trackLayer.getTime(i)));
                if (displayCoordinates)
                    parts.add("LatLong: " + decimalFormat.format(trackLayer.getLat(i)) + ", " + decimalFormat.format(trackLayer.getLon(i)));
                labels[i] = concatenateLabelParts(parts);
            }
        }
        return labels;
    }

    /**
     * Only TEXT attributes give text, read from the location's attributes valid at the task run's
     * time0. Any other type gives an empty string, which is still added as a label part.
     */
    private static String getTextAttribute(Location location, AttributeDef attribute, TaskRunDescriptor taskRunDescriptor) {
        if (attribute.getType() == AttributeDef.Type.TEXT) {
            return location.getAttributes(taskRunDescriptor.getTime0()).getText(taskRunDescriptor, attribute);
        }
        return "";
    }

    /**
     * NaN returns "NaN" with neither unit nor threshold. Otherwise the result is the formatted
     * value, then the unit text when it is given, then the warning level name when a threshold is
     * crossed, all separated by single spaces. The decimal count comes from createDecimalFormat
     * with user settings enabled.
     */
    public static String formatValue(FewsTimeSeriesHeader header, float value, String valueTypeAndOrUnitText, long aggregationMillis, TimeSeriesDisplayOptions timeSeriesDisplayOptions, ThresholdGroups thresholdGroups, boolean parentIssFocused, long time) {
        if (Float.isNaN(value))
            return "NaN";
        String valueLabel = createDecimalFormat(header.getTimeSeriesSet(), timeSeriesDisplayOptions, true).format(value);
        if (valueTypeAndOrUnitText != null)
            valueLabel += ' ' + valueTypeAndOrUnitText;

        ThresholdWarningLevel threshold = ThresholdWarningLevel.NONE;
        if (header.getThresholdValueSet() != null) {
            // Only thresholds whose season contains the time are checked. The highest severity of
            // the crossed ones wins.
            for (nl.ixvodex.fews.system.data.config.region.LevelThresholdValue crossed : header.getThresholdValueSet().getCrossedLevelThresholdValues(value, thresholdGroups)) {
                // Crossed values whose threshold id cannot be resolved in the given groups are
                // skipped.
                nl.ixvodex.fews.system.data.config.region.LevelThreshold levelThreshold = ThresholdUtils.getLevelThreshold(crossed.getLevelThresholdId(), thresholdGroups);
                if (levelThreshold == null) continue;
                Season season = levelThreshold.getSeason();
                if (season != null && !season.contains(time)) continue;
                // Both the up and the down warning level of one threshold are tested, and the
                // level is replaced only by a strictly higher severity. Among equal severities,
                // the first one found is kept.
                if (levelThreshold.isUpCrossingThreshold() && levelThreshold.getUpWarningLevel().getSeverity() > threshold.getSeverity())
                    threshold = levelThreshold.getUpWarningLevel();
                if (levelThreshold.isDownCrossingThreshold() && levelThreshold.getDownWarningLevel().getSeverity() > threshold.getSeverity())
                    threshold = levelThreshold.getDownWarningLevel();
            }
        }
        return threshold == ThresholdWarningLevel.NONE ? valueLabel : valueLabel + ' ' + threshold.getName();
    }

    /**
     * Integer.MIN_VALUE from getDecimalCount means no digit count is configured, so the default
     * DecimalFormat pattern is returned. Any other count fixes both the minimum and the maximum
     * fraction digits, so a count of 2 prints 1.5 as "1.50".
     */
    public static DecimalFormat createDecimalFormat(TimeSeriesSet timeSeriesSet, TimeSeriesDisplayOptions timeSeriesDisplayOptions, boolean maxDigitsFromUserSettings) {
        int decimalCount = getDecimalCount(timeSeriesSet, timeSeriesDisplayOptions, maxDigitsFromUserSettings);
        DecimalFormat decimalFormat = new DecimalFormat();

        if(decimalCount == Integer.MIN_VALUE)
            return decimalFormat;

        decimalFormat.setMinimumFractionDigits(decimalCount);
        decimalFormat.setMaximumFractionDigits(decimalCount);
        return decimalFormat;
    }

    /**
     * The display precision lookup needs an ensemble member. It is MAIN unless the selection names
     * an ensemble and is not ONLY_MAIN. In that case it is the first fixed member of that
     * ensemble, or member "0" when none is fixed.
     */
    public static int getDecimalCount(TimeSeriesSet timeSeriesSet, TimeSeriesDisplayOptions timeSeriesDisplayOptions, boolean maxDigitsFromUserSettings) {
        EnsembleMember ensembleMember = EnsembleMember.MAIN;
        EnsembleSelection ensembleSelection = timeSeriesSet.getEnsembleSelection();

        if(ensembleSelection.getEnsembleId() != null && ensembleSelection != EnsembleSelection.ONLY_MAIN) {
            String memberId = ensembleSelection.getFirstFixedMemberId();
            if(memberId == null) memberId = "0";
            ensembleMember = new EnsembleMember(ensembleSelection.getEnsembleId(),memberId);
        }
        return getDecimalCount(timeSeriesSet.getParameter(), timeSeriesSet.getQualifierSet(), timeSeriesSet.getTimeStep().isRegular(), ensembleMember, timeSeriesDisplayOptions, maxDigitsFromUserSettings);
    }

    /**
     * Order of precedence: a stored DecimalCount user setting for the parameter's group (only when
     * maxDigitsFromUserSettings is set), then the display options' precision if it is below the
     * parameter's own digit count, then the parameter's digit count itself. For example, a
     * parameter count of 3 with a precision of 2 gives 2, and with a precision of 5 gives 3.
     */
    private static int getDecimalCount(Parameter parameter, QualifierSet qualifierSet, boolean isRegular, EnsembleMember selectedMember, TimeSeriesDisplayOptions timeSeriesDisplayOptions, boolean maxDigitsFromUserSettings) {
        int maxDigits = parameter.getDisplayFractionDigitCount(Integer.MAX_VALUE);
        if (maxDigitsFromUserSettings) {
            int decimalCountUserSetting = UserSettings.getInt("DecimalCount", parameter.getGroup().getId(), Integer.MAX_VALUE);
            if (decimalCountUserSetting != Integer.MAX_VALUE) {
                assert decimalCountUserSetting <= maxDigits;
                return decimalCountUserSetting;
            }
        }
        if (timeSeriesDisplayOptions != TimeSeriesDisplayOptions.NONE) {
            int precision = timeSeriesDisplayOptions.getPrecision(parameter, qualifierSet, isRegular, selectedMember);
            if (precision < maxDigits)
                return precision;
        }
        // Integer.MAX_VALUE means the parameter sets no digit count. It is turned into the
        // Integer.MIN_VALUE marker that createDecimalFormat checks for.
        return maxDigits == Integer.MAX_VALUE ? Integer.MIN_VALUE : maxDigits;
    }

    /**
     * Joins the parts with " - " and leaves out null parts. The separator is written before each
     * non-null part that follows the first one, so ["1.5 m", null, "Name"] gives "1.5 m - Name".
     * An empty list gives "".
     */
    private static String concatenateLabelParts(ArrayList<String> parts) {
        if (parts.isEmpty()) return "";
        StringBuilder stringBuilder = new StringBuilder(16);
        for (int i = 0; i + 1 < parts.size(); i++) {
            if (parts.get(i) != null) stringBuilder.append(parts.get(i));
            if (parts.get(i + 1) != null) stringBuilder.append(" - ");
        }
        if (parts.get(parts.size() - 1) != null)
            stringBuilder.append(parts.get(parts.size() - 1));
        return stringBuilder.toString();
    }
}
