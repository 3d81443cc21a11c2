/*
 * Builds a fixed class-breaks legend for quality flag values 0 to 8, where the position of each
 * value lines up with one color and one label.
 */
package nl.ixvodex.libx.openmap;

import java.awt.Color;

import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.HtmlColor;

public class ClassBreaksUtils {
	private static final Color DARK_GREEN = new Color(0x2C710B);

	/**
	 * Private so the class is used only through its static method.
	 */
	private ClassBreaksUtils() {
	}

	public static ClassBreaks createQualityFlagsClassBreaks() {
		// Values are 0.0 to 8.0, matching by index the nine colors and nine labels below.
		float[] values = new float[9];
		for (int i = 0; i < values.length; i++)
			values[i] = i;
		Color[] colors = new Color[] { HtmlColor.LIGHT_SEA_GREEN, Color.white, // 0, 1
				Color.GREEN, // 2
				DARK_GREEN, // 3
				Color.blue, // 4
				Color.MAGENTA, // 5
				Color.RED, // 6
				Color.YELLOW, // 7
				Color.orange }; // 8
		String[] labels = new String[] { "normal", "missing", "below detection range", "above detection range", "ice",
				"dried", "inundated", "doubtful", "unreliable" };
		return new ClassBreaks(values, colors, null, labels, ColorUtils.TRANSPARENT_COLOR, false, 0);
	}
}
