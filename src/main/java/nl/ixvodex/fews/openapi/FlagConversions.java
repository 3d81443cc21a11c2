/*
 * Converts flags, given as an int or a name, to int flags, and gives the flag used for missing
 * values.
 */
package nl.ixvodex.fews.openapi;

public interface FlagConversions {

    int convert(final int flag);

    int convert(final String flagName);

    int missingValuesFlag();
}
