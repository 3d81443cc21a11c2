package nl.ixvodex.libx.openmap;

import java.awt.Color;
import java.util.Arrays;

import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.TextUtils;

/**
 * Maps float values to classes by ascending lower bounds. Each class has a colour, an optional
 * symbol size and label, and a 100-step colour gradient toward the next class.
 */
public class ClassBreaks {
	private static final int TRANSPARANT_ARGB = 0;

	private final int size;
	/** Lowest value for class of leftmost value, then approximate class break. */
	private final float[] lowerValues;
	private final float[] deltaFraction;

	private final Color[] colors;

	private final int[] rgbs;
	private final int[] gradientRgbs;
	private final int missingValueRgb;
	private final String labels[];
	private final int[] symbolSizes;
	private final boolean unitVisible;
	/** Float.NaN when no ordinal value is given */
	private final float ordinalValue;

	// cachedClassIndices are spaced on a 1000 steps grid
	private final int[] cachedClassIndices;
	// resolution in between grid points
	private final float minValue;
	private final float maxValue;
	private final double resolution;

	private transient int lastClassBreakIndex = -1;
	private double lastClassBreakStart = Double.NaN;
	private double lastClassBreakEnd = Double.NaN;
	private String displayUnit = null;

	public ClassBreaks(float[] lowerValues, Color[] colors, Color missingValueColor) {
		this(lowerValues, colors, null, null, missingValueColor, false, Float.NaN);
	}

	public ClassBreaks(float[] lowerValues, Color[] colors, int[] symbolSizes, String labels[], Color missingValueColor, boolean unitVisible, float ordinalValue) {
		if(!FloatArrayUtils.isAscending(lowerValues))
			throw new IllegalArgumentException("lowerValues should be ascending");
		if (lowerValues.length != colors.length)
			throw new IllegalArgumentException("lowerValues.length != colors.length");
		if (symbolSizes != null && lowerValues.length != symbolSizes.length)
			throw new IllegalArgumentException("symbolSizes != null && lowerValues.length != symbolSizes.length");
		if (missingValueColor == null)
			throw new IllegalArgumentException("missingValueColor == null");
		this.lowerValues = lowerValues;
		this.colors = colors;
		this.symbolSizes = symbolSizes;
		this.labels = labels;
		missingValueRgb = missingValueColor.getRGB();
		this.unitVisible = unitVisible;
		this.ordinalValue = ordinalValue;

		size = lowerValues.length;
		minValue = this.lowerValues[0];
		maxValue = this.lowerValues[this.lowerValues.length - 1];
		// Grid step for cachedClassIndices. Example: breaks from 0 to 10 give a step of 0.01.
		resolution = (maxValue - minValue) / 1000;

		deltaFraction = new float[lowerValues.length];
		for (int i = 0; i < deltaFraction.length - 1; i++)
			deltaFraction[i] = 100.0f / (lowerValues[i + 1] - lowerValues[i]);
		deltaFraction[deltaFraction.length - 1] = 0;

		// The array has spare slots past grid point 1000, so k + 1 in getClassBreakIndex stays in
		// range even when rounding puts k at the top of the grid.
		cachedClassIndices = new int[1008 + 2];
		rgbs = new int[size];
		for (int i = 0; i < rgbs.length; i++)
			rgbs[i] = colors[i].getRGB();
		// Holds 100 entries per class. Block i fades from colour i to colour i + 1, but it is flat
		// colour i when class i + 1 has a label.
		gradientRgbs = new int[rgbs.length * 100];
		Color previousColor = colors[0];
		int j = 0;
		for (int i = 1; i < colors.length; i++) {
			Color color = colors[i];
			if (labels != null && labels[i] != null) {
				for (int k = 0; k < 100; k++)
					gradientRgbs[j++] = previousColor.getRGB();
			} else {
				Color[] gradientColors = ColorUtils.getGradientColors(previousColor, color, 100);
				for (int k = 0; k < gradientColors.length; k++)
					gradientRgbs[j++] = gradientColors[k].getRGB();
			}
			previousColor = color;
		}
		// The loop fills only size - 1 blocks, so the last class gets a flat block of its own
		// colour.
		Arrays.fill(gradientRgbs, gradientRgbs.length - 100, gradientRgbs.length, colors[colors.length - 1].getRGB());

		// Fill cachedClassIndices
		int classIndex = 0;
		for (int i = 0; i < cachedClassIndices.length; i++) {
			double value = minValue + i * resolution;
			// Each grid point stores the highest class whose lower value is not above the grid
			// value.
			while (classIndex < size - 1 && value >= this.lowerValues[classIndex + 1])
				classIndex++;
			cachedClassIndices[i] = classIndex;
		}
	}

	/**
	 * Recomputes rgbs and the gradient blocks between consecutive classes from the current colors
	 * array. setColor alone changes only colors.
	 */
	public void reInitColors() {
		for (int i = 0; i < rgbs.length; i++)
			rgbs[i] = colors[i].getRGB();
		Color previousColor = colors[0];
		int j = 0;
		for (int i = 1; i < colors.length; i++) {
			Color color = colors[i];
			if (labels != null && labels[i] != null) {
				for (int k = 0; k < 100; k++)
					gradientRgbs[j++] = previousColor.getRGB();
			} else {
				Color[] gradientColors = ColorUtils.getGradientColors(previousColor, color, 100);
				for (int k = 0; k < gradientColors.length; k++)
					gradientRgbs[j++] = gradientColors[k].getRGB();
			}
			previousColor = color;
		}
		Arrays.fill(gradientRgbs, gradientRgbs.length - 100, gradientRgbs.length, colors[colors.length - 1].getRGB());
	}

	public ClassBreaks(int size, float minValue, float maxValue, Color minColor, Color maxColor, int minSymbolSize, int maxSymbolSize, Color missingValueColor) {
		this(createLowerValues(minValue, maxValue, size), ColorUtils.getGradientColors(minColor, maxColor, size), createSymbolSizes(minSymbolSize, maxSymbolSize, size), null, missingValueColor, false, Float.NaN);
	}

	/**
	 * Log-spaced breaks from minValue + 1e-5 up to, but not including, maxValue. Example: 0..100
	 * with size 2 gives 1e-5 and about 0.0316. Logs need minValue > -1e-5 and maxValue > 0.
	 */
	public static float[] createLowerValues(float minValue, float maxValue, int size) {
		double minLogValue = Math.log(minValue + 1e-5);
		double maxLogValue = Math.log(maxValue);
		float[] res = new float[size];
		for (int i = 0; i < res.length; i++)
			res[i] = (float) Math.exp(
					minLogValue + (double) i / res.length * (maxLogValue - minLogValue));
		return res;
	}

	/**
	 * Sizes start at 1 and rise linearly by the span maxSymbolSize - minSymbolSize, using integer
	 * division. Example: 2..10 with size 5 gives 1, 3, 5, 7, 9.
	 */
	public static int[] createSymbolSizes(int minSymbolSize, int maxSymbolSize, int size) {
		if (size == 0)
			return IntArrayUtils.EMPTY_ARRAY;
		int[] res = new int[size];
		res[0] = 1;
		for (int j = 1; j < size; j++)
			res[j] = 1 + j * (maxSymbolSize - minSymbolSize) / (size - 1);
		return res;
	}

	public final Color getValueColor(float value) {
		int index = getClassBreakIndex(value);
		if (index == -1)
			return null;
		return colors[index];
	}

	public final int getRgbColor(float value) {
		if (Float.isNaN(value))
			return missingValueRgb;

		int index = getClassBreakIndex(value);
		if (index == -1)
			return belowRangeRgb;

		// Class block start plus the scaled offset within the class. Example: breaks 0 and 10 with
		// value 2.5 give 0 * 100 + 25.
		int gradient = index * 100 + (int) ((value - lowerValues[index]) * deltaFraction[index]);
		return gradientRgbs[gradient];
	}

	// Return the class for given value, return -1 for NaN or value < first break
	public final int getClassBreakIndex(float value) {
		// Fast path for a value in the range of the last lookup. While the bounds are still NaN,
		// this test fails.
		if(lastClassBreakStart <= value && value < lastClassBreakEnd) {
			return lastClassBreakIndex;
		}
		
		if(Float.isNaN(value))
			return -1;
		
		int res;
		// Below the first break there is no class. At or above the last break, the value falls in
		// the last class.
		if(value < minValue) {
			res = -1;
		} else if (value >= maxValue) {
			res = size - 1;
		} else {
			// The grid cell of the value. Equal class indices at both ends of the cell mean no
			// break lies inside it. Otherwise scan down for the highest break not above the value.
			int k = (int) ((value - minValue) / resolution);
			assert k < cachedClassIndices.length;
			int minClassIndex = cachedClassIndices[k];
			int maxClassIndex = cachedClassIndices[k + 1];
			res = minClassIndex;
			if (minClassIndex != maxClassIndex)
				for (int i = maxClassIndex; i >= minClassIndex; i--) {
					float lowerValue = lowerValues[i];
					if (!(value < lowerValue)) {
						res = i;
						break;
					}
				}
		}
		
		if(res != -1) {
			lastClassBreakIndex = res;
			lastClassBreakStart = lowerValues[res];
			lastClassBreakEnd = (res<size) ? lowerValues[res] : Double.POSITIVE_INFINITY;
		}
		return res;
	}

	// (used by explorer: ShapeResourceLayer): TRANSLUCENT when a class colour is partly transparent,
	// BITMASK when one is fully transparent, else OPAQUE
	public int getTransparency() {
		int res = java.awt.Transparency.OPAQUE;
		for (Color color : colors) {
			if (color == null) continue;
			int alpha = color.getAlpha();
			if (alpha == 0) res = java.awt.Transparency.BITMASK;
			else if (alpha < 255) return java.awt.Transparency.TRANSLUCENT;
		}
		return res;
	}

	// (used by explorer: LabelPaintUtils): whether the value label of a value in this class break is
	// left out; these class breaks configure no hidden labels, so every label is shown
	public boolean isHideValueLabel(float value) {
		if (hideValueLabels == null) return false;
		int index = getClassBreakIndex(value);
		return index != -1 && hideValueLabels[index];
	}

	public Color getMissingValueColor() {
		// Keeps the alpha of the missing-value colour.
		return new Color(missingValueRgb, true);
	}


	/** @return Class Index of given label, -1 if there is no such class defined */
	public final int getClassBreakIndex(String label) {
		if (labels == null)
			return -1;
		for (int i = 0; i < labels.length; i++)
			if (TextUtils.equals(labels[i], label))
				return i;
		return -1;
	}

	public final int getSymbolSize(float value) {
		if (symbolSizes == null)
			return 0;
		int index = getClassBreakIndex(value);
		if (index == -1)
			return 0;
		return symbolSizes[index];
	}

	public final int[] getSymbolSizes() {
		if (symbolSizes == null)
			return null;
		return symbolSizes.clone();
	}

	/**
	 * NaN gives false.
	 */
	public boolean isValidValue(float value){
		return value >= lowerValues[0];
	}

	public float getLowerValue(int index) {
		return lowerValues[index];
	}

	public float getUpperValue(int index){
		// The last class has no upper bound.
		if(index == size - 1)
			return Float.POSITIVE_INFINITY;
		return lowerValues[index + 1];
	}

	public final float[] getLowerValues() {
		if (lowerValues == null)
			return null;
		return lowerValues.clone();
	}

	public Color getColor(int index) {
		if (colors == null)
			return null;
		return colors[index];
	}

	public void setColor(int index, Color color) {
		if (colors == null)
			return;
		if (color == null)
			return;
		colors[index] = color;
	}

	public int getRgbColor(int index) {
		if (rgbs == null)
			return TRANSPARANT_ARGB;
		return rgbs[index];
	}

	public String getLabel(int index) {
		if (labels == null)
			return null;
		return labels[index];
	}

	public int size() {
		return size;
	}

	public boolean isSymbolSizeDefined() {
		return symbolSizes != null;
	}

	public float getOrdinalValue() {
		return ordinalValue;
	}

	public boolean isUnitVisible() {
		return unitVisible;
	}

	public String getDisplayUnit() {
		return displayUnit;
	}

	public void setDisplayUnit(String displayUnit) {
		this.displayUnit = displayUnit;
	}

	// (used by PaintScaleLegendBean): whether class index fades toward the next class, as the gradient
	// blocks above are built: not for the last class, nor when the next class has a label
	public boolean isColorSmoothingEnabled(int index) {
		if (colorSmoothingEnabled != null) return index < size - 1 && colorSmoothingEnabled[index];
		return index < size - 1 && (labels == null || labels[index + 1] == null);
	}

	// (used by PaintScaleLegendBean): a copy with one more break, value above the last one, in the last
	// class's colour (and symbol size), so the last class gets a band of that width
	public ClassBreaks extendAboveRange(float value) {
		float[] newLowerValues = Arrays.copyOf(lowerValues, size + 1);
		newLowerValues[size] = lowerValues[size - 1] + value;
		Color[] newColors = Arrays.copyOf(colors, size + 1);
		newColors[size] = colors[size - 1];
		int[] newSymbolSizes = symbolSizes == null ? null : Arrays.copyOf(symbolSizes, size + 1);
		if (newSymbolSizes != null) newSymbolSizes[size] = symbolSizes[size - 1];
		String[] newLabels = labels == null ? null : Arrays.copyOf(labels, size + 1);
		ClassBreaks res = new ClassBreaks(newLowerValues, newColors, newSymbolSizes, newLabels, getMissingValueColor(), unitVisible, ordinalValue);
		res.setDisplayUnit(displayUnit);
		return res;
	}

	// (used by PaintScaleLegendBean, ClassBreakLegendItemSource): the unit, which the configuration
	// sets as the display unit
	public String getUnit() {
		return displayUnit;
	}

	// (used by grid display, class breaks from the configuration): the newer constructor with per class
	// colour smoothing, icons and hidden value labels, the colours below and above the range, the
	// unit, the name (configured description) and an extra description

	@SuppressWarnings("rawtypes")
	public static final nl.ixvodex.util.Clasz<ClassBreaks> clasz = nl.ixvodex.util.Clasz.get(ClassBreaks.class);

	private boolean[] colorSmoothingEnabled = null; // null: smoothing toward the next class unless it has a label
	private javax.swing.Icon[] breakIcons = null;
	private boolean[] hideValueLabels = null;
	private int belowRangeRgb = TRANSPARANT_ARGB;
	private Color belowRangeColor = null;
	private Color aboveRangeColor = null;
	private String name = "";
	private String description = null;

	/**
	 * Converts a value to another unit.
	 */
	public interface ValueConverter {
		float convert(float value);
	}

	public ClassBreaks(float[] lowerValues, boolean[] colorSmoothingEnabled, Color[] colors, int[] symbolSizes, String[] labels, javax.swing.Icon[] breakIcons,
			boolean[] hideValueLabels, Color missingValueColor, Color belowRangeColor, Color aboveRangeColor, boolean unitVisible, float ordinalValue,
			String unit, String name, String description) {
		this(lowerValues, colors, symbolSizes, labels, missingValueColor, unitVisible, ordinalValue);
		if (colorSmoothingEnabled != null && colorSmoothingEnabled.length != lowerValues.length)
			throw new IllegalArgumentException("colorSmoothingEnabled.length != lowerValues.length");
		this.colorSmoothingEnabled = colorSmoothingEnabled;
		this.breakIcons = breakIcons;
		this.hideValueLabels = hideValueLabels;
		this.belowRangeColor = belowRangeColor;
		this.belowRangeRgb = belowRangeColor == null ? TRANSPARANT_ARGB : belowRangeColor.getRGB();
		this.aboveRangeColor = aboveRangeColor;
		this.displayUnit = unit;
		this.name = name == null ? "" : name;
		this.description = description;
		// Classes without colour smoothing are flat blocks of their own colour.
		if (colorSmoothingEnabled != null) {
			for (int i = 0; i < size; i++) {
				if (colorSmoothingEnabled[i]) continue;
				Arrays.fill(gradientRgbs, i * 100, i * 100 + 100, rgbs[i]);
			}
		}
	}

	public ClassBreaks(int size, float minValue, float maxValue, Color minColor, Color maxColor, int minSymbolSize, int maxSymbolSize,
			Color missingValueColor, Color belowRangeColor, Color aboveRangeColor, String unit) {
		this(createLowerValues(minValue, maxValue, size), null, ColorUtils.getGradientColors(minColor, maxColor, size), createSymbolSizes(minSymbolSize, maxSymbolSize, size),
				null, null, null, missingValueColor, belowRangeColor, aboveRangeColor, false, Float.NaN, unit, "", null);
	}

	/** The configured description that names these class breaks, "" when none. */
	public String getName() {
		return name;
	}

	/** The extra description when set, otherwise the name. */
	public String getDescription() {
		return description != null ? description : name;
	}

	public Color getBelowRangeColor() {
		return belowRangeColor;
	}

	public Color getAboveRangeColor() {
		return aboveRangeColor;
	}

	public javax.swing.Icon getIcon(int index) {
		return breakIcons == null ? null : breakIcons[index];
	}

	private ClassBreaks copy(float[] lowerValues, Color[] colors, int[] symbolSizes, String[] labels, String unit, String description) {
		return new ClassBreaks(lowerValues, colorSmoothingEnabled, colors, symbolSizes, labels, breakIcons, hideValueLabels, getMissingValueColor(),
				belowRangeColor == null ? new Color(belowRangeRgb, true) : belowRangeColor, aboveRangeColor, unitVisible, ordinalValue, unit, name, description);
	}

	/** A copy with other class colours (one per class). */
	public ClassBreaks newColors(Color[] colors) {
		if (colors.length != size) throw new IllegalArgumentException("colors.length != size");
		return copy(lowerValues, colors, symbolSizes, labels, displayUnit, description);
	}

	/** A copy with other (ascending) lower values and labels; null labels for none. */
	public ClassBreaks newLowerValues(float[] lowerValues, String[] labels) {
		if (lowerValues.length != size) throw new IllegalArgumentException("lowerValues.length != size");
		return copy(lowerValues, colors, symbolSizes, labels, displayUnit, description);
	}

	/** A copy in another unit: the lower values converted with converter. */
	public ClassBreaks newUnit(ValueConverter converter, String unit) {
		float[] newLowerValues = new float[size];
		for (int i = 0; i < size; i++) newLowerValues[i] = converter.convert(lowerValues[i]);
		return copy(newLowerValues, colors, symbolSizes, labels, unit, description);
	}

	/** A copy with the same values shown in another unit. */
	public ClassBreaks newUnit(String unit) {
		return copy(lowerValues, colors, symbolSizes, labels, unit, description);
	}

	public ClassBreaks newDescription(String description) {
		return copy(lowerValues, colors, symbolSizes, labels, displayUnit, description);
	}

	/**
	 * A copy whose lower half of the classes takes the symbol sizes of the upper half in mirror
	 * order, so that for differences around the middle large deviations to both sides get large
	 * symbols.
	 */
	public ClassBreaks mirrorSymbolSizes() {
		if (symbolSizes == null) return this;
		int[] newSymbolSizes = symbolSizes.clone();
		for (int i = 0; i < size / 2; i++) newSymbolSizes[i] = symbolSizes[size - 1 - i];
		return copy(lowerValues, colors, newSymbolSizes, labels, displayUnit, description);
	}
}
