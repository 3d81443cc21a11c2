/*
 * Marker interface; the factory creates cold and warm selections and TaskProperties accepts one.
 */
package nl.ixvodex.fews.openapi;

public interface StateSelection {
}
