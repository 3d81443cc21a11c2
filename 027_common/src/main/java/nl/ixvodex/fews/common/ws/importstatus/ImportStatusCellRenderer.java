/*
 * Chooses a background color for a data feed's import status cell from how long ago the feed was
 * last imported. The feed id selects a threshold set from the extra map, falling back to the
 * default set. The age is mapped to a color through that set. forceLastColor replaces the result
 * with the set's last color. Any null result falls back to the plain table cell background.
 */
package nl.ixvodex.fews.common.ws.importstatus;

import java.awt.Color;
import java.util.Map;

import nl.ixvodex.fews.common.colors.FewsPredefinedColor;
import nl.ixvodex.fews.common.colors.TimeThresholds;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.swing.SwingPredefinedColor;

public final class ImportStatusCellRenderer {
	private final TimeThresholds defaultTimeThresholds;
	private final Map<String,TimeThresholds> extraTimeThresholds;

	public ImportStatusCellRenderer(TimeThresholds defaultTimeThresholds, Map<String, TimeThresholds> extraTimeThresholds) {
		if (defaultTimeThresholds == null)
			throw new IllegalArgumentException("Argument 'defaultTimeThresholds' is null !");
		if (extraTimeThresholds == null)
			throw new IllegalArgumentException("Argument 'extraTimeThresholds' is null !");
		this.defaultTimeThresholds = defaultTimeThresholds;
		this.extraTimeThresholds = ObjectUtils.unsafe(extraTimeThresholds);
	}

	public Color getColorForDataFeed(final String dataFeedId, final Long lastImportTime, final boolean forceLastColor) {
		Color color = null, lastColor = FewsPredefinedColor.TABLE_CELL_NEVER_IMPORTED_BACKGROUND.getColor();
		if (lastImportTime != null) {
			// Age in milliseconds: with the clock at 10000 and a last import at 4000, the age is
			// 6000.
			final long age = System.currentTimeMillis() - lastImportTime;
			final TimeThresholds thresholds = extraTimeThresholds.get(dataFeedId);
			if (thresholds != null) {
				color = thresholds.getColor(age);
				lastColor = thresholds.getLastColor();
			} else {
				color =  defaultTimeThresholds.getColor(age);
				lastColor = defaultTimeThresholds.getLastColor();
			}
		}

		// With no import time, forcing yields the never-imported color; without forcing, the
		// result stays null and takes the default background.
		if (forceLastColor)
			color = lastColor;

		if (color != null)
			return color;
		else
			return SwingPredefinedColor.TABLE_CELL_BACKGROUND.getColor();
	}
}
