/*
 * Runs every kind of limit in a ValidationRuleSet against one time series and reports whether any
 * of them fired. The main validate method builds one MonthCalendar from the rule set's time zone.
 * It then applies, in a fixed order, the extreme-value limits, each rate-of-change limit, each
 * same-reading limit, each temporary-shift limit and each oscillation limit. A new validator is
 * created per limit, except for temporary shifts, which use a static call. Any validator that
 * returns true sets the result, and when logging is asked for, its violations go through
 * logViolations at the rule set's log level. The id of the last series validated is kept for
 * toString.
 */
package nl.ixvodex.fews.system.data.timeseries.validation;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.OscillationValidationLimits;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RatesOfChangeValidationLimits;
import nl.ixvodex.fews.system.data.config.region.SameReadingValidationLimits;
import nl.ixvodex.fews.system.data.config.region.TemporaryShiftValidationLimits;
import nl.ixvodex.fews.system.data.config.region.ValidationRuleSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ValidationController {

	private static final Logger log = LogManager.getLogger();

	/**
	 * Set from timeSeries.toString() on each validate call with a non-empty series, and null until
	 * then, so toString returns null for a controller that has not validated anything.
	 */
	private String timeSeriesId = null;

	/**
	 * Delegates to the main overload with an external offset of 0.
	 */
	@Deprecated
	public boolean validate(final ValidationRuleSet rule, final TimeSeriesArray<FewsTimeSeriesHeader> timeSeries,
							final TimeSeriesArray<FewsTimeSeriesHeader> otherTimeSeries, final FewsTimeSeriesHeader header, final boolean logValEvent, boolean ignoreMissingExternals) {
		return validate(rule, timeSeries, 0, otherTimeSeries, header, logValEvent, ignoreMissingExternals);
	}

	/**
	 * Returns true if at least one configured limit was violated. An empty series returns false
	 * before the header is read and before timeSeriesId changes. No branch returns early, so every
	 * rule kind is checked and logged even after an earlier one has fired.
	 */
	public boolean validate(final ValidationRuleSet rule, final TimeSeriesArray<FewsTimeSeriesHeader> timeSeries, int externalOffset,
							@Nullable final TimeSeriesArray<FewsTimeSeriesHeader> otherTimeSeries, final FewsTimeSeriesHeader header, final boolean logValEvent, boolean ignoreMissingExternals) {

		Arguments.require.notNull(timeSeries).notNull(rule);
		//don't validate empty time series
		if (timeSeries.isEmpty()) return false;

		boolean validated = false;

		final Parameter parameter = header.getParameter();
		final Location location = header.getLocation();

		// Recorded before any validator runs, so toString names this series from here on.
		timeSeriesId = timeSeries.toString();
		log.debug("TimeSeries to validate - %s : size - %d", timeSeriesId, timeSeries.size());

		// One calendar is shared by all validators in this call, so every limit sees months in the
		// rule set's time zone.
		final MonthCalendar calendar = new MonthCalendar(rule.getTimeZone());

		//validate extreme values
		if (rule.getExtremeValuesValidationLimits() != null) {
			// A fresh validator per call means getViolation reports only this run.
			final ExtremeValueValidator extremeValidator = new ExtremeValueValidator();
			if (extremeValidator.validate(rule.getExtremeValuesValidationLimits(), calendar, timeSeries, externalOffset, otherTimeSeries, ignoreMissingExternals)) {
				validated = true;
				if (logValEvent)
					ValidationController.logViolations(parameter, location, extremeValidator.getViolation(), rule.getLogLevel());
			}
		}

		//validate rate of changes
		RatesOfChangeValidationLimits[] ratesOfChangeValidationLimits = rule.getRatesOfChangeValidationLimits();
		// A null array means no rate-of-change limits are configured. Each element gets its own
		// validator, so the logged violation belongs to that limit alone.
		if (ratesOfChangeValidationLimits != null) {
			for (RatesOfChangeValidationLimits limits : ratesOfChangeValidationLimits) {
				final RateOfChangeValidator rocValidator = new RateOfChangeValidator();
				if (rocValidator.validate(limits, calendar, timeSeries, externalOffset, otherTimeSeries, ignoreMissingExternals)) {
					validated = true;
					if (logValEvent)
						ValidationController.logViolations(parameter, location, rocValidator.getViolation(), rule.getLogLevel());
				}
			}
		}

		//validate same reading
		SameReadingValidationLimits[] sameReadingLimits = rule.getSameReadingValidationLimits();
		if (sameReadingLimits != null) {
			for (SameReadingValidationLimits limits : sameReadingLimits) {
				final SameReadingsValidator sameReadingValidator = new SameReadingsValidator();
				if (sameReadingValidator.validate(limits, calendar, timeSeries, externalOffset, otherTimeSeries, ignoreMissingExternals)) {
					validated = true;
					// The same-reading result is turned into a Violation[] through Violation.clasz
					// so it can be passed to logViolations.
					if (logValEvent)
						ValidationController.logViolations(parameter, location, (Violation[]) Violation.clasz.newArrayFrom(sameReadingValidator.getViolations()), rule.getLogLevel());
				}
			}
		}

		TemporaryShiftValidationLimits[] temporaryShiftValidationLimits = rule.getTemporaryShiftValidationLimits();
		if (temporaryShiftValidationLimits != null) {
			//validate temporary shifts
			for (TemporaryShiftValidationLimits limits : temporaryShiftValidationLimits) {
				if (TemporaryShiftValidator.validate(limits, calendar, timeSeries, externalOffset, otherTimeSeries, ignoreMissingExternals)) {
					validated = true;
					// Temporary shifts give no Violation details, so only a fixed message naming
					// the parameter and location is logged.
					if (logValEvent)
						ValidationController.logValidationEvent(String.format("Validation.TempShift: violated for  %s (%s)  at %s (%s)", parameter.getName(), parameter.getId(), location.getName(), location.getId()), rule.getLogLevel());
				}
			}
		}
		OscillationValidationLimits[] oscillationValidationLimits = rule.getOscillationValidationLimits();
		if (oscillationValidationLimits != null) {
			for (OscillationValidationLimits limits : oscillationValidationLimits) {
				final OscillationValidator oscillationValidator = new OscillationValidator();
				if (oscillationValidator.validate(limits, calendar, timeSeries, externalOffset, otherTimeSeries, ignoreMissingExternals)) {
					validated = true;
					if (logValEvent)
						ValidationController.logViolations(parameter, location, oscillationValidator.getViolations(), rule.getLogLevel());
				}
			}
		}
		return validated;
	}

	/**
	 * Writes one message per violation with its type, subtype, the parameter and location names
	 * and ids, and Violation.getDetails(). An empty array logs nothing.
	 */
	private static void logViolations(
			final Parameter parameter, final Location location, final Violation[] violations, final Level level) {
		for (Violation violation : violations) {
			ValidationController.logValidationEvent(
					String.format("Validation.%s: %s %s violated for %s (%s) at %s (%s),  %s",
							violation.getType(),
							violation.getType(),
							violation.getSubType(),
							parameter.getName(),
							parameter.getId(),
							location.getName(),
							location.getId(),
							violation.getDetails()), level
			);
		}
	}

	private static void logValidationEvent(final String message, final Level level) {
		// The isEnabled check skips the log call when this level is filtered out.
		if (log.isEnabled(level)) {
			log.log(level, message);
		}
	}

	/**
	 * Returns the id of the last series validated, or null if there has been none yet.
	 */
	@Override
	public String toString() {
		return timeSeriesId;
	}
}
