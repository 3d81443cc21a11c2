/*
 * Compares and searches lists of time series arrays by object identity, testing membership with ==
 * rather than equals.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

@SuppressWarnings({"UtilityClass"})
public class TimeSeriesModifierUtils {

	private TimeSeriesModifierUtils() {
	}

	// Sizes must match and each element of the first must occur in the second; duplicates are not
	// paired one to one, so [a,a] counts as the same as [a,b].
	public static boolean areArraysSame(TimeSeriesArrays arrays1, TimeSeriesArrays arrays2) {
		if (arrays1 == arrays2) return true;
		if (arrays1 == null || arrays2 == null) return false;
		if (arrays1.size() != arrays2.size()) return false;
		for (int i = 0; i < arrays1.size(); i++) {
			if (!containsArray(arrays2, arrays1.get(i))) return false;
		}
		return true;
	}

	public static boolean containsArray(TimeSeriesArrays arrays, TimeSeriesArray array) {
		return indexOfArray(arrays, array) != -1;
	}

	public static int indexOfArray(TimeSeriesArrays arrays, TimeSeriesArray array) {
		// Null or empty lists give -1; otherwise the index of the first identical array.
		if (arrays == null || arrays.size() == 0) return -1;
		for (int i = 0; i < arrays.size(); i++) {
			if (arrays.get(i) == array) return i;
		}
		return -1;
	}
}
