/*
 * Runs every configured validation on one series in a fixed order: extreme values first, then each
 * rate-of-change, same-reading and temporary-shift limit set. All validators flag values in the
 * same series, so later checks see the flags set by earlier ones. They also share one
 * MonthCalendar built from the rule set's time zone. Violations are written as warnings unless
 * event logging has been switched off.
 */
package nl.ixvodex.fews.system.data.timeseries.validation;

import nl.ixvodex.fews.system.data.config.region.ValidationRuleSet;
import nl.ixvodex.fews.system.data.config.region.RatesOfChangeValidationLimits;
import nl.ixvodex.fews.system.data.config.region.SameReadingValidationLimits;
import nl.ixvodex.fews.system.data.config.region.TemporaryShiftValidationLimits;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

public class ValidationController {

    private static final Logger log = Logger.getLogger(ValidationController.class);
    /**
     * Text of the last validated series, returned by toString.
     */
    private String timeSeriesId;
    private static final int PARA_INDEX = 0;
    private static final int LOC_INDEX = 1;

    /**
     * Parameter name and location name of the series being validated; both are overwritten by each
     * validate call.
     */
    private String[] args = new String[2];

    /**
     * When false, validators still flag the series, but no warning is written.
     */
    private boolean validationEventLogged = true;

    public boolean isValidationEventLogged() {
        return validationEventLogged;
    }

    public void setValidationEventLogged(boolean validationEventLogged) {
        this.validationEventLogged = validationEventLogged;
    }

    /**
     * Validate time series against ruleset
     * @param config         The set of rules
     * @param series The timeseries to validate
     * @param header The time series header (is used when logging the action)
     */
    public void validate(ValidationRuleSet config, TimeSeriesArray series, FewsTimeSeriesHeader header) {
        // A null series or rule set is rejected; an empty series returns before the header is
        // read.
        if (series == null) throw new IllegalArgumentException("series is null");
        if(config == null) throw new IllegalArgumentException("config is null");
        if (series.isEmpty())
            return;
        boolean res = false;
        args[PARA_INDEX] = header.getParameter().getName();
        args[LOC_INDEX] = header.getLocationName();
        timeSeriesId = series.toString();
        if (log.isDebugEnabled()) log.debug("TimeSeries to validate - " + timeSeriesId + " : size - " + series.size());

        // One calendar serves all validators, so its month cache carries over from one validator
        // to the next.
        MonthCalendar calendar = new MonthCalendar(config.getTimeZone());

        if (config.getExtremeValuesValidationLimits() != null) {
            ExtremeValueValidator evvalidator = new ExtremeValueValidator();
            res = evvalidator.validate(config.getExtremeValuesValidationLimits(), calendar, series);
            // Only the extreme-value and rate-of-change validators supply violation details;
            // same-reading and temporary-shift results are logged as a fixed message.
            if (res)
            logViolations(args[PARA_INDEX], args[LOC_INDEX], evvalidator.getViolation());
        }

        // A rule set can hold several limit sets of a kind (e.g. per time span); each is applied in
        // turn, and a null entry (a set that could not be created) is skipped.
        if (config.getRatesOfChangeValidationLimits() != null) {
            for (RatesOfChangeValidationLimits limits : config.getRatesOfChangeValidationLimits()) {
                if (limits == null) continue;
                RateOfChangeValidator rocvalidator = new RateOfChangeValidator();
                res = rocvalidator.validate(limits, calendar, series);
                if (res)
                    logViolations(args[PARA_INDEX], args[LOC_INDEX], rocvalidator.getViolation());
            }
        }
        if (config.getSameReadingValidationLimits() != null) {
            for (SameReadingValidationLimits limits : config.getSameReadingValidationLimits()) {
                if (limits == null) continue;
                SameReadingsValidator rocvalidator = new SameReadingsValidator();
                res = rocvalidator.validate(limits, calendar, series);
                if (res)
                    logValidationEvent("Validation.SameReading: violated for  " + args[PARA_INDEX] + " at " + args[LOC_INDEX]);
            }
        }
        if (config.getTemporaryShiftValidationLimits() != null) {
            for (TemporaryShiftValidationLimits limits : config.getTemporaryShiftValidationLimits()) {
                if (limits == null) continue;
                TemporaryShiftValidator rocvalidator = new TemporaryShiftValidator();
                res = rocvalidator.validate(limits, calendar, series);
                if (res)
                    logValidationEvent("Validation.TempShift: violated for  " + args[PARA_INDEX] + " at " + args[LOC_INDEX]);
            }
        }

    }

    private void logViolations(String parId, String locId, Violation[] violations) {
        for (int i = 0; i < violations.length; i++) {
            Violation viol = violations[i];
            StringBuffer buffer = new StringBuffer("Validation.");
            buffer.append(viol.getType());
            buffer.append(": ");
            buffer.append(viol.getType());
            buffer.append(" ");
            buffer.append(viol.getSubType());
            buffer.append(" violated for ");
            buffer.append(parId);
            buffer.append(" at ");
            buffer.append(locId);
            buffer.append(",  ");
            buffer.append(viol.getDetails());
            logValidationEvent(buffer.toString());
        }
    }

    private void logValidationEvent(String eventMessage) {
        if (!validationEventLogged) return;
        log.warn(eventMessage);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(timeSeriesId + " ");
        return sb.toString();
    }

}
