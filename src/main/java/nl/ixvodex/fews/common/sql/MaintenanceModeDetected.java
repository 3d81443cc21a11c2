/*
 * Error subclass with no members of its own, so it is unchecked.
 */
package nl.ixvodex.fews.common.sql;

public class MaintenanceModeDetected extends Error {
}
