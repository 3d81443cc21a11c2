/*
 * Empty marker interface declaring no methods, only a type.
 */
package nl.ixvodex.util;

public interface TrimPeriodToLastImportedTimeStepConsumer {
}
