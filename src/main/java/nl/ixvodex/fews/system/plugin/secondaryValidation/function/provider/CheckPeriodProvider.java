/*
 * Lets a validator supply the relative period it checks.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider;

import nl.ixvodex.util.RelativePeriod;

public interface CheckPeriodProvider {
    RelativePeriod providePeriod() throws Exception;
}
