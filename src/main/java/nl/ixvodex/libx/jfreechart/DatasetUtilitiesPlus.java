package nl.ixvodex.libx.jfreechart;

import org.jfree.data.Range;

/**
 * Dataset bounds for the stacked renderers ({@link StackedXYBarRendererPlus},
 * {@link StackedXYColorMapBarRenderer}), which stack the series by x value rather than by item index.
 */
public final class DatasetUtilitiesPlus {

	private DatasetUtilitiesPlus() {
	}

	/**
	 * The range of the stacked values: for every x of the table the positive values of all series
	 * are added on top of base and the negative values below it, as the renderers draw them. NaN
	 * values are skipped. Null when the dataset has no items.
	 */
	public static Range findStackedRangeBounds(TableXYDatasetPlus dataset, double base) {
		if (dataset == null) throw new IllegalArgumentException("dataset == null");
		double minimum = Double.POSITIVE_INFINITY;
		double maximum = Double.NEGATIVE_INFINITY;
		for (int i = 0, n = dataset.getItemCount(); i < n; i++) {
			double x = dataset.getXValue(i);
			double positive = base;
			double negative = base;
			for (int series = 0, count = dataset.getSeriesCount(); series < count; series++) {
				double y = dataset.getYValue(series, x);
				if (Double.isNaN(y)) continue;
				if (y > 0.0) positive += y;
				else negative += y;
			}
			if (positive > maximum) maximum = positive;
			if (negative < minimum) minimum = negative;
		}
		return minimum <= maximum ? new Range(minimum, maximum) : null;
	}
}
