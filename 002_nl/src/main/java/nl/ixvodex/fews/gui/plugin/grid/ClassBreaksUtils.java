/*
 * Builds ClassBreaks legends for the grid display: one for quality flags, one for modifier flags
 * and one for threshold warning levels. It can also convert existing breaks into a parameter
 * group's unit and derive a user settings key. Quality flag legends use the flag value as an index
 * into two parallel arrays, one of colors and one of labels. Each legend builder passes
 * zero-filled boolean arrays, empty Icon arrays and transparent colors to the ClassBreaks
 * constructor. The threshold builder differs only in taking its sixth argument from the caller.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.Icon;

import nl.ixvodex.fews.castor.GridDisplayDefaultsComplexType;
import nl.ixvodex.fews.castor.GridPlotComplexType;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

public final class ClassBreaksUtils {
	private static final Logger log = Logger.getLogger(ClassBreaksUtils.class);
	private static final Messages messages = Messages.initLanguage(ClassBreaksUtils.class.getPackage().getName(), "messages");

	/**
	 * Indexed by quality flag value, so position i is the color for flag i. It must keep the same
	 * length and order as LABELS, and createQualityFlagsClassBreaks asserts the lengths match.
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
		PredefinedColor.VALUE_PERSISTENT_UNRELIABLE_BACKGROUND, };

	/**
	 * Resolved once, when the class loads, from the package's messages bundle. Position i is the
	 * label for flag i, matching COLORS.
	 */
	private static final String[] LABELS = {
		messages.getString("GridDisplayClassBreaks.normal"),
		messages.getString("GridDisplayClassBreaks.missing"),
		messages.getString("GridDisplayClassBreaks.below_detection_range"),
		messages.getString("GridDisplayClassBreaks.above_detection_range"),
		messages.getString("GridDisplayClassBreaks.ice"),
		messages.getString("GridDisplayClassBreaks.dried"),
		messages.getString("GridDisplayClassBreaks.inundated"),
		messages.getString("GridDisplayClassBreaks.doubtful"),
		messages.getString("GridDisplayClassBreaks.unreliable"),
		messages.getString("GridDisplayClassBreaks.persistent_unreliable") };

	private ClassBreaksUtils() {}

	/**
	 * Produces one break per known flag, in flag order. The break values are the indices 0 to
	 * LABELS.length - 1 as floats.
	 */
	public static ClassBreaks createDefaultQualityFlagsClassBreaks() {
		float[] values = new float[LABELS.length];
		Color[] colors = new Color[LABELS.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = i;
			colors[i] = COLORS[i].getColor();
		}
		return new ClassBreaks(values, new boolean[values.length], colors, null, LABELS, ColorUtils.TRANSPARENT_COLOR,
			ColorUtils.TRANSPARENT_COLOR, ColorUtils.TRANSPARENT_COLOR, false, 0, null, new Icon[values.length], "");
	}

	public static ClassBreaks createQualityFlagsClassBreaks(IntSet set) {
		// An empty set gives the full default legend rather than a ClassBreaks with no entries.
		if (set.isEmpty()) return createDefaultQualityFlagsClassBreaks();

		assert COLORS.length == LABELS.length;
		// Flags outside 0 to COLORS.length - 1 have no color or label and are rejected rather than
		// indexed. With ten colors, a set containing 10 throws here.
		if (set.getMin() < 0) throw new UnsupportedOperationException("ClassBreaksUtils: No color and label available for quality flag " + set.getMin());
		if (set.getMax() >= COLORS.length) throw new UnsupportedOperationException("ClassBreaksUtils: No color and label available for quality flag " + set.getMax());

		float[] values = new float[set.size()];
		Color[] colors = new Color[set.size()];
		String[] labels = new String[set.size()];
		int index = 0;
		// Walking the flag range instead of the set keeps the breaks ascending. For example, the
		// set {7, 0, 4} yields values 0, 4 and 7, each with its own color and label.
		for (int flag = 0; flag < COLORS.length; flag++) {
			if (set.contains(flag)) {
				values[index] = flag;
				colors[index] = COLORS[flag].getColor();
				labels[index] = LABELS[flag];
				index++;
			}
		}
		// Because the range checks passed, every member of the set matched exactly one flag, so
		// every slot is filled.
		assert index == set.size();
		return new ClassBreaks(values, new boolean[values.length], colors, null, labels, ColorUtils.TRANSPARENT_COLOR,
			ColorUtils.TRANSPARENT_COLOR, ColorUtils.TRANSPARENT_COLOR, false, 0, null, new Icon[values.length], "");
	}

	/**
	 * A fixed two-entry legend where value 0 means unmodified and value 1 means modified.
	 */
	public static ClassBreaks createDefaultModifierFlagsClassBreaks() {
		float[] values = { 0, 1 };
		Color[] colors = { PredefinedColor.VALUE_UNMODIFIED_BACKGROUND.getColor(), PredefinedColor.VALUE_MODIFIED_BACKGROUND.getColor() };
		String[] labels = { messages.getString("GridDisplayClassBreaks.unmodified"), messages.getString("GridDisplayClassBreaks.modified") };
		return new ClassBreaks(values, new boolean[values.length], colors, null, labels, ColorUtils.TRANSPARENT_COLOR,
			ColorUtils.TRANSPARENT_COLOR, ColorUtils.TRANSPARENT_COLOR, false, 0, null, new Icon[values.length], "");
	}

	public static ClassBreaks createThresholdClassBreaks(IntSet set, ThresholdWarningLevels levels, Color color) {
		// Sorting puts the breaks in ascending severity order.
		int[] ids = set.toArray();
		Arrays.sort(ids);
		// An empty set still yields a one-entry legend, using the severity of
		// ThresholdWarningLevel.NONE.
		if (ids.length == 0) {
			ids = new int[] { ThresholdWarningLevel.NONE.getSeverity() };
		}
		Color[] colors = new Color[ids.length];
		String[] names = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			ThresholdWarningLevel thresholdWarningLevel = levels.getThresholdWarningLevel(ids[i]);
			// A level without its own color falls back to the predefined default threshold color.
			colors[i] = thresholdWarningLevel.getColor() == null
				? PredefinedColor.THRESHOLD_DEFAULT_CLASS_BREAK.getColor() : thresholdWarningLevel.getColor();
			names[i] = thresholdWarningLevel.getName();
		}
		// The caller's color goes in the sixth constructor position, where the other builders pass
		// transparent.
		return new ClassBreaks(ArrayConversionUtils.toFloatArray(ids), new boolean[ids.length], colors, null, names, color,
			ColorUtils.TRANSPARENT_COLOR, ColorUtils.TRANSPARENT_COLOR, false, 0, null, new Icon[ids.length], "");
	}

	/**
	 * Applies the forward conversion to the breaks and relabels them with the conversion's output
	 * unit.
	 */
	public static ClassBreaks createUnitConversionClassBreaks(ClassBreaks breaks, UnitConversion conversion) {
		return breaks.newUnit(conversion::convert, conversion.getOutputUnitType());
	}

	/**
	 * Applies the inverse conversion and relabels the breaks with the conversion's input unit.
	 */
	public static ClassBreaks createInvertedUnitConversionClassBreaks(ClassBreaks breaks, UnitConversion conversion) {
		return breaks.newUnit(conversion::invertConvert, conversion.getInputUnitType());
	}

	/**
	 * Returns breaks in the group's unit when a conversion is configured. Otherwise it returns
	 * breaks unchanged: when the unit is null, already equal to the group unit, there are no
	 * display conversions, or no converter exists in either direction. A null input returns null.
	 */
	public static ClassBreaks calculateSystemUnitClassBreaks(ParameterGroup group, RegionConfig config, ClassBreaks breaks) {
		if (breaks == null) {
			return null;
		}
		if (breaks.getUnit() == null) return breaks;
		if (TextUtils.equals(breaks.getUnit(), group.getUnit())) return breaks;

		UnitConversions displayUnitConversions = config.getParameters().getDisplayUnitConversions();
		if (config.getParameters().getDisplayUnitConversions() == null) {
			log.error("Config.Error: No unit conversion found for " + group.getUnit() + " to " + breaks.getUnit() + " or vice versa.");
			return breaks;
		}

		// A converter from the group unit to the breaks unit is applied inverted, which maps the
		// break values back into the group unit.
		UnitConversion existingUnitConverter = displayUnitConversions.getExistingUnitConverter(group.getUnit(), breaks.getUnit());
		if (existingUnitConverter != null) {
			return createInvertedUnitConversionClassBreaks(breaks, existingUnitConverter);
		}

		// Otherwise a converter from the breaks unit to the group unit is applied forward.
		UnitConversion reverseUnitConverter = displayUnitConversions.getExistingUnitConverter(breaks.getUnit(), group.getUnit());
		if (reverseUnitConverter != null) {
			return createUnitConversionClassBreaks(breaks, reverseUnitConverter);
		}

		log.error("Config.Error: No unit conversion found for " + group.getUnit() + " to " + breaks.getUnit() + " or vice versa.");
		return breaks;
	}

	/**
	 * Chooses the key in this order of precedence: a plot with class break choices is keyed by its
	 * id, then plot group ids, then parameter group ids. Missing defaults, or defaults with
	 * neither kind of id, fall back to "grid display".
	 */
	public static String getUserSettingsKey(GridDisplayDefaultsComplexType defaults, GridPlotComplexType plot) {
		if (plot != null && plot.getClassBreaksChoiceCount() > 0) {
			return "gridPlot:" + plot.getId();
		} else if (defaults == null) {
			return "grid display";
		} else if (defaults.getPlotGroupIdCount() > 0) {
			// The group ids are combined with TextUtils.join using '/', so different group
			// selections give different keys.
			return "gridPlotGroups: " + TextUtils.join(Clasz.strings.join(new String[][] { defaults.getPlotGroupId() }), '/', '\0');
		} else if (defaults.getParameterGroupIdCount() > 0) {
			return "gridParameterGroups: "
				+ TextUtils.join(Clasz.strings.join(new String[][] { defaults.getParameterGroupId() }), '/', '\0');
		} else {
			return "grid display";
		}
	}
}
