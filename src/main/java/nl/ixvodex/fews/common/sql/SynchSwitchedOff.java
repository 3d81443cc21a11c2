/*
 * Declares an unchecked Error subclass with no members of its own.
 */
package nl.ixvodex.fews.common.sql;

public class SynchSwitchedOff extends Error
{
}
