/*
 * Checks data flags only when the rule set enables it; the check does nothing to the series, so
 * validate always reports no violation and getViolation an empty list.
 */
package nl.ixvodex.fews.system.data.timeseries.validation;

import nl.ixvodex.fews.system.data.config.region.ValidationRuleSet;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Placeholder for future implementation of data-flag validation
 */
class DataFlagValidator implements Validator {


    public boolean validate(ValidationRuleSet config, TimeSeriesArray series) {
        if (config.isDataFlagValid()) {
            // TODO - implement data flag validation
        }
        // The result is false whether or not the rule set enables flag validation.
        return false;
    }

    public Violation[] getViolation() {
        return new Violation[0];
    }

    public String toString() {
        return this.getClass().getName();
    }
}
