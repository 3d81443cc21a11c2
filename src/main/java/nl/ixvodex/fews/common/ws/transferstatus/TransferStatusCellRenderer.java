/*
 * Chooses a background colour for a data feed from the age of its last transfer, using the feed's
 * own time thresholds when its id has an entry and the default thresholds otherwise.
 */
package nl.ixvodex.fews.common.ws.transferstatus;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.common.colors.TimeThresholds;

public final class TransferStatusCellRenderer {
    private final TimeThresholds defaultTimeThresholds;
    private final Map<String, TimeThresholds> extraTimeThresholds;

    public TransferStatusCellRenderer(final TimeThresholds defaultTimeThresholds,
            final Map<String, TimeThresholds> extraTimeThresholds) {
        if (defaultTimeThresholds == null) {
            throw new IllegalArgumentException("Argument 'defaultTimeThresholds' is null !");
        }
        if(extraTimeThresholds == null) {
			throw new IllegalArgumentException("Argument 'extraTimeThresholds' is null !");
		}
        this.defaultTimeThresholds = defaultTimeThresholds;
        // Copied so later changes to the caller's map do not alter the lookups done here.
        this.extraTimeThresholds = new HashMap<>(extraTimeThresholds);

    }

    public Color getColorForDataFeed(final String id_, final Long lastTransfer_, final boolean neverTransferred_) {
        Color color = null;
        Color lastColor = PredefinedColor.TABLE_CELL_NEVER_TRANSFERRED_BACKGROUND.getColor();

		if (lastTransfer_ != null) {
			// Age in milliseconds against the local clock, which is negative if the last transfer
			// lies in the future.
			long age = System.currentTimeMillis() - lastTransfer_;
			TimeThresholds currentLevels = extraTimeThresholds.get(id_);
			if (currentLevels != null) {
				color = currentLevels.getColor(age);
				lastColor = currentLevels.getLastColor();
			} else {
				color = defaultTimeThresholds.getColor(age);
				lastColor = defaultTimeThresholds.getLastColor();
			}

        }

        // A never-transferred feed takes the chosen thresholds' last colour, or the predefined
        // never-transferred colour when no last transfer time was given.
        if (neverTransferred_) {
            color = lastColor;
        }
        
        // Falls back to the plain table cell background when no colour was picked, such as when no
        // last transfer time was given and the feed is not flagged as never transferred.
        if (color == null) {
            return PredefinedColor.TABLE_CELL_BACKGROUND.getColor();
        } else {
            return color;
        }
    }
}
