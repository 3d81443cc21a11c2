/*
 * Maps one Comparable column key to another Comparable column key.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api;

public interface ColumnKeyResolver {
    Comparable resolveColumnKey(Comparable key);
}
