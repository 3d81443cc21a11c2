/*
 * Empty interface with no members, so implementing it adds only a type.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api;

public interface ExtraDataSetColumnFunction {

}
