/*
 * Empty Error subclass; being an Error, it passes through catch blocks for Exception.
 */
package nl.ixvodex.fews.common.sql;

public final class MaintenanceModeDetected extends Error {
}
