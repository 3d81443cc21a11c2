/*
 * Marker interface with no members for system configuration.
 */
package nl.ixvodex.fews.openapi;

public interface SystemConfig {
}
