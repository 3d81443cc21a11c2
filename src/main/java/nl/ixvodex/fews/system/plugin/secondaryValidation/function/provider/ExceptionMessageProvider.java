/*
 * Message returned by SecondaryValidationProcess.getExceptionMessage; otherwise that method
 * returns null.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider;

public interface ExceptionMessageProvider {
    String getExceptionMessage();
}
