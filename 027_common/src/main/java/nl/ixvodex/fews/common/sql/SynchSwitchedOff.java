/*
 * An empty Error subtype, thrown unchecked and recognised only by its type.
 */
package nl.ixvodex.fews.common.sql;

public final class SynchSwitchedOff extends Error {
}
