/*
 * Marker interface with no members for a single unit conversion.
 */
package nl.ixvodex.fews.openapi;

public interface UnitConversion {
}
