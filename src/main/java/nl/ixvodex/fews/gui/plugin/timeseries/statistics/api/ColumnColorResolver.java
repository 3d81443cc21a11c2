/*
 * Maps a chart column key to a Color for that column.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api;

import java.awt.Color;

public interface ColumnColorResolver {
    Color resolveColumnColor(Comparable key);
}
