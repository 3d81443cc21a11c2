/*
 * Lets a validator supply a SecondaryValidationLoggerInfo on request.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider;

import nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.SecondaryValidationLoggerInfo;

public interface LoggerInfoProvider {
    SecondaryValidationLoggerInfo provideLoggerInfo();
}
