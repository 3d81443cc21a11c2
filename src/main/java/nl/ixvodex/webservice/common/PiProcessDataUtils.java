package nl.ixvodex.webservice.common;

import nl.ixvodex.util.Properties;

/**
 * Task properties of a PI REST process data request: the extent and cell size of the grid the
 * workflow should process, as the request names them.
 */
public final class PiProcessDataUtils {

	private PiProcessDataUtils() {
	}

	/**
	 * The given request values as string properties under the request parameter names (xMin, xMax,
	 * yMin, yMax, xCellSize, yCellSize); a value the request leaves out is not added.
	 */
	public static Properties.Builder createProperties(String xMin, String xMax, String yMin, String yMax, String xCellSize, String yCellSize) {
		Properties.Builder builder = new Properties.Builder();
		add(builder, "xMin", xMin);
		add(builder, "xMax", xMax);
		add(builder, "yMin", yMin);
		add(builder, "yMax", yMax);
		add(builder, "xCellSize", xCellSize);
		add(builder, "yCellSize", yCellSize);
		return builder;
	}

	private static void add(Properties.Builder builder, String key, String value) {
		if (value == null) return;
		builder.addString(key, value);
	}
}
