/*
 * Exposes a name for a function; getName is its only member.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api;

public interface SampleFunction {
   String getName();
}
