package nl.ixvodex.fews.system.data.timeseries.validation;

import nl.ixvodex.fews.system.data.config.region.ValidationRuleSet;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Validator interface
 */
interface Validator {
    /**
     * Validate a timeseries according to the supplied ValidationRulesets. Update validation status
     * of each point and populate the supplied structure representing the violations.
     * @param config containing the rules for violation
     * @param series the timeseries to be validated
     * @return true if any violation found
     */
    public boolean validate(ValidationRuleSet config, TimeSeriesArray series) ;

    /**
     * Violations recorded by the last validate call; empty, not null, in these implementations.
     */
    public Violation[] getViolation();

}
