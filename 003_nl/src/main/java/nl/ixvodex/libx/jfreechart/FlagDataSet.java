package nl.ixvodex.libx.jfreechart;

import java.awt.Color;

import org.jfree.data.xy.XYDataset;

/**
 * Supplies the per-item flags read by FlagBarRenderer.
 */
public interface FlagDataSet extends XYDataset {
	byte getFlag(int series, int item);

	byte getFlagSource(int series, int item);

	byte getOutOfDetectionRangeFlag(int series, int item);

	byte getState(int series, int item);

	boolean hasComment(int series, int item);

	/**
	 * A null color means no validation row is drawn for the item.
	 */
	default Color getValidationStepColor(int series, int item) {
		return null;
	}

	boolean isManual(int series, int item);

	/**
	 * Tells whether the specified series contains a y-range, i.e. low and high values.
	 *
	 * @param series the zero-based series index.
	 * @return A boolean.
	 */
	boolean containsRanges(final int series);

}
