/*
 * Four constants naming kinds of label for chart items: none, comments, tags and travel times.
 */
package nl.ixvodex.fews.gui.plugin.correlation.chart;

public enum ItemLabelType {
    NONE,
    COMMENTS,
    TAGS,
    TRAVEL_TIMES
}
