/*
 * Marker interface; Config gives defaults per module instance and the export and import factories
 * take it.
 */
package nl.ixvodex.fews.openapi;

public interface UnitConversions {
}
