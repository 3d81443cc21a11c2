/*
 * Builds ClassBreaks legends for the grid display: fixed classes for quality flags and modifier
 * flags, one class per threshold warning level, and copies of existing class breaks converted
 * between units. calculateSystemUnitClassBreaks picks the conversion direction that brings a
 * legend into a parameter group's unit, and getUserSettingsKey derives a string key from the grid
 * plot or the display defaults.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import java.awt.Color;
import java.util.Arrays;

import nl.ixvodex.fews.castor.GridDisplayDefaultsComplexType;
import nl.ixvodex.fews.castor.GridPlotComplexType;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ClassBreaksUtils {
    private static final Logger log = LogManager.getLogger();

    /**
     * Parallel to LABELS: the entry at index i belongs to quality flag value i, so both arrays
     * must keep the same order and length.
     */
    private static final PredefinedColor[] COLORS = {
            PredefinedColor.VALUE_NORMAL_BACKGROUND,
            PredefinedColor.VALUE_MISSING_BACKGROUND,
            PredefinedColor.VALUE_BELOW_DETECTION_RANGE_BACKGROUND,
            PredefinedColor.VALUE_ABOVE_DETECTION_RANGE_BACKGROUND,
            PredefinedColor.VALUE_ICE_BACKGROUND,
            PredefinedColor.VALUE_DRIED_BACKGROUND,
            PredefinedColor.VALUE_INUNDATED_BACKGROUND,
            PredefinedColor.VALUE_DOUBTFUL_BACKGROUND,
            PredefinedColor.VALUE_UNRELIABLE_BACKGROUND,
            PredefinedColor.VALUE_PERSISTENT_UNRELIABLE_BACKGROUND,
    };

    private static final String[] LABELS = {
            Messages.get("GridDisplayClassBreaks.normal"),
            Messages.get("GridDisplayClassBreaks.missing"),
            Messages.get("GridDisplayClassBreaks.below_detection_range"),
            Messages.get("GridDisplayClassBreaks.above_detection_range"),
            Messages.get("GridDisplayClassBreaks.ice"),
            Messages.get("GridDisplayClassBreaks.dried"),
            Messages.get("GridDisplayClassBreaks.inundated"),
            Messages.get("GridDisplayClassBreaks.doubtful"),
            Messages.get("GridDisplayClassBreaks.unreliable"),
            Messages.get("GridDisplayClassBreaks.persistent_unreliable"),
    };

    private ClassBreaksUtils() {
    }

    /**
     * One class per entry in LABELS, with class value i for flag i, covering all ten flags from
     * normal to persistent unreliable.
     */
    public static ClassBreaks createDefaultQualityFlagsClassBreaks() {

        final float[] values = new float[LABELS.length];
        final Color[] colors = new Color[values.length];

        for (int i = 0; i < values.length; i++) {
            values[i] = i;
            colors[i] = COLORS[i].getColor();
        }

        return new ClassBreaks(values, new boolean[values.length], colors, null, LABELS, null, null, ColorUtils.TRANSPARENT_COLOR, ColorUtils.TRANSPARENT_COLOR, ColorUtils.TRANSPARENT_COLOR, false, 0, null, "", null);
    }

    /**
     * Restricts the legend to the flags in legendClasses, and an empty set falls back to the full
     * default legend. Flags outside 0 to COLORS.length - 1 have no color or label and are
     * rejected. Scanning by flag value keeps classes ascending: {7, 1} yields values 1 and 7 with
     * the missing and doubtful entries.
     */
    public static ClassBreaks createQualityFlagsClassBreaks(final IntSet legendClasses) {
        if (legendClasses.isEmpty()) return createDefaultQualityFlagsClassBreaks();

        assert COLORS.length == LABELS.length;
        if (legendClasses.getMin() < 0)
            throw new UnsupportedOperationException("ClassBreaksUtils: No color and label available for quality flag " + legendClasses.getMin());
        if (legendClasses.getMax() >= COLORS.length)
            throw new UnsupportedOperationException("ClassBreaksUtils: No color and label available for quality flag " + legendClasses.getMax());

        final float[] values = new float[legendClasses.size()];
        final Color[] colors = new Color[legendClasses.size()];
        final String[] labels = new String[legendClasses.size()];

        int count = 0;
        for (int i = 0; i < COLORS.length; i++) {
            if (legendClasses.contains(i)) {
                values[count] = i;
                colors[count] = COLORS[i].getColor();
                labels[count] = LABELS[i];
                count++;
            }
        }

        assert count == legendClasses.size();

        return new ClassBreaks(values, new boolean[values.length], colors, null, labels, null, null, ColorUtils.TRANSPARENT_COLOR, ColorUtils.TRANSPARENT_COLOR, ColorUtils.TRANSPARENT_COLOR, false, 0, null, "", null);
    }

    /**
     * Two classes: 0 for unmodified and 1 for modified values.
     */
    public static ClassBreaks createDefaultModifierFlagsClassBreaks() {

        final float[] values = new float[]{0.0F, 1.0F};
        final Color[] colors = new Color[]{PredefinedColor.VALUE_UNMODIFIED_BACKGROUND.getColor(), PredefinedColor.VALUE_MODIFIED_BACKGROUND.getColor()};
        final String[] labels = new String[]{Messages.get("GridDisplayClassBreaks.unmodified"), Messages.get("GridDisplayClassBreaks.modified")};

        return new ClassBreaks(values, new boolean[values.length], colors, null, labels, null, null, ColorUtils.TRANSPARENT_COLOR, ColorUtils.TRANSPARENT_COLOR, ColorUtils.TRANSPARENT_COLOR, false, 0, null, "", null);
    }

    /**
     * Severities are sorted so classes ascend, and an empty set still yields one class for the
     * NONE level. Each class takes the level's color, or the default threshold color when it has
     * none, and the level's name as label; undefinedColor goes where the other builders pass a
     * transparent color.
     */
    public static ClassBreaks createThresholdClassBreaks(final IntSet thresholds, final ThresholdWarningLevels thresholdWarningLevels, final Color undefinedColor) {
        int[] ints = thresholds.toArray();
        Arrays.sort(ints);
        if (ints.length == 0) ints = new int[]{ThresholdWarningLevel.NONE.getSeverity()};
        Color[] colors = new Color[ints.length];
        String[] labels = new String[ints.length];

        for (int i = 0; i < ints.length; i++) {
            ThresholdWarningLevel thresholdWarningLevel = thresholdWarningLevels.getThresholdWarningLevel(ints[i]);
            colors[i] = thresholdWarningLevel.getColor() == null ? PredefinedColor.THRESHOLD_DEFAULT_CLASS_BREAK.getColor() : thresholdWarningLevel.getColor();
            labels[i] = thresholdWarningLevel.getName();
        }

        return new ClassBreaks(ArrayConversionUtils.toFloatArray(ints), new boolean[ints.length], colors, null, labels, null, null, undefinedColor, ColorUtils.TRANSPARENT_COLOR, ColorUtils.TRANSPARENT_COLOR, false, 0, null, "", null);
    }

    /**
     * Converts the break values with the conversion and labels the result with its output unit.
     */
    public static ClassBreaks createUnitConversionClassBreaks(final ClassBreaks classBreaks, final UnitConversion unitConversion) {
        return classBreaks.newUnit(unitConversion::convert, unitConversion.getOutputUnitType());
    }

    /**
     * The reverse of createUnitConversionClassBreaks: values go through invertConvert and the
     * result carries the input unit.
     */
    public static ClassBreaks createInvertedUnitConversionClassBreaks(final ClassBreaks classBreaks, final UnitConversion unitConversion) {
        return classBreaks.newUnit(unitConversion::invertConvert, unitConversion.getInputUnitType());
    }

    /**
     * Returns class breaks in the parameter group's unit. Null stays null, and breaks without a
     * unit or already in that unit come back as they are. A converter from the group unit to the
     * breaks unit is applied inverted; otherwise one from the breaks unit to the group unit is
     * applied forward. With the group in m and breaks in cm, an m-to-cm converter is inverted to
     * turn cm values into m. With no converter an error is logged and the breaks are returned
     * unconverted.
     */
    public static ClassBreaks calculateSystemUnitClassBreaks(final ParameterGroup parameterGroup, final RegionConfig regionConfig, final ClassBreaks classBreaks) {
        if (classBreaks == null) return null;
        if (classBreaks.getUnit() == null) return classBreaks;
        if (TextUtils.equals(classBreaks.getUnit(), parameterGroup.getUnit())) return classBreaks;
        final UnitConversions unitConversions = regionConfig.getParameters().getDisplayUnitConversions();
        if (regionConfig.getParameters().getDisplayUnitConversions() == null) {
            log.error("Config.Error: No unit conversion found for " + parameterGroup.getUnit() + " to " + classBreaks.getUnit() + " or vice versa.");
            return classBreaks;
        }
        UnitConversion converter = unitConversions.getExistingUnitConverter(parameterGroup.getUnit(), classBreaks.getUnit());
        if (converter != null) return ClassBreaksUtils.createInvertedUnitConversionClassBreaks(classBreaks, converter);
        converter = unitConversions.getExistingUnitConverter(classBreaks.getUnit(), parameterGroup.getUnit());
        if (converter == null) {
            log.error("Config.Error: No unit conversion found for " + parameterGroup.getUnit() + " to " + classBreaks.getUnit() + " or vice versa.");
            return classBreaks;
        }
        return ClassBreaksUtils.createUnitConversionClassBreaks(classBreaks, converter);
    }

    /**
     * Picks the key by precedence: a grid plot with class break choices, then the plot group ids,
     * then the parameter group ids of the display defaults, and the fixed "grid display" key when
     * none applies or no defaults are given. Displays built from the same ids therefore share one
     * key.
     */
    public static String getUserSettingsKey(final GridDisplayDefaultsComplexType gridDisplayDefaults, final GridPlotComplexType gridPlot) {
        if (gridPlot != null && gridPlot.getClassBreaksChoiceCount() > 0) return "gridPlot:" + gridPlot.getId();
        if (gridDisplayDefaults == null) return "grid display";
        if (gridDisplayDefaults.getPlotGroupIdCount() > 0) return "gridPlotGroups: " + TextUtils.join(Clasz.strings.join(gridDisplayDefaults.getPlotGroupId()), '/', '\0');
        if (gridDisplayDefaults.getParameterGroupIdCount() > 0) return "gridParameterGroups: " + TextUtils.join(Clasz.strings.join(gridDisplayDefaults.getParameterGroupId()), '/', '\0');
        return "grid display";
    }

}
