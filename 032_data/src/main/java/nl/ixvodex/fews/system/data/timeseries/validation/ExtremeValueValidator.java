/*
 * Flags values of a time series that fall outside hard or soft extreme limits configured for its
 * parameter and location: hard violations make the flag unreliable and soft ones make it doubtful.
 * validate walks the values from just before the offset to the end. It resolves the limits once,
 * or again for each value when they depend on time, and asks a MonthCalendar for the month index
 * when the limits are month dependent. Configured limit comments are stripped from each value's
 * comment, and the matching one is appended again. The violation fields and violationType live on
 * the instance, so getViolation reports the extremes seen over all validate calls made so far.
 */
package nl.ixvodex.fews.system.data.timeseries.validation;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.ExtremeValuesValidationLimits;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ValidationConfigUtils;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

public final class ExtremeValueValidator {
    /**
     * Becomes "hard" once any hard violation is flagged and is never reset, so from then on soft
     * violations are still flagged but no longer replace violationMax or violationMin.
     */
    private String violationType = "";

    /**
     * Largest value seen above a max limit whose flag was accepted by
     * TimeSeriesUtils.isNewFlagAccepted; it stays null until the first such value.
     */
    @Nullable
    private Violation violationMax = null;
    /**
     * Smallest value seen below a min limit whose flag was accepted, mirroring violationMax.
     */
    @Nullable
    private Violation violationMin = null;

    /**
     * Checks the extreme value of given time series.
     * @param extremeValidationLimits Validation limits.
     * @param timeSeriesArray Time series to check for extremes.
     * @param otherTimeSeriesArray Other time series for synchronizing validation results.
     * @param overrideFlags True to allow override of manual flags.
     * @return True if values were updated due to the validation.
     */
    @Deprecated
    boolean validate(ExtremeValuesValidationLimits extremeValidationLimits, MonthCalendar monthCalendar,
                     TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray,
                     @Nullable TimeSeriesArray<FewsTimeSeriesHeader> otherTimeSeriesArray, boolean overrideFlags) {
        // Passes offset 0, so the loop below starts at index 0 and checks the whole series.
        return validate(extremeValidationLimits, monthCalendar, timeSeriesArray, 0, otherTimeSeriesArray, overrideFlags);
    }

    /**
     * Checks the extreme value of given time series.
     * @param extremeValidationLimits Validation limits.
     * @param timeSeriesArray Time series to check for extremes.
     * @param otherTimeSeriesArray Other time series for synchronizing validation results.
     * @param overrideFlags True to allow override of manual flags.
     * @return True if validation found violation and set new flag in timeSeriesArray.
     */
    public boolean validate(ExtremeValuesValidationLimits extremeValidationLimits, MonthCalendar monthCalendar,
                            TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray, int offset,
                            @Nullable TimeSeriesArray<FewsTimeSeriesHeader> otherTimeSeriesArray, boolean overrideFlags) {
        //get location and parameter
        FewsTimeSeriesHeader timeSeriesArrayHeader = timeSeriesArray.getHeader();
        Parameter parameter = timeSeriesArrayHeader.getParameter();
        Location location = timeSeriesArrayHeader.getLocation();
        // A result of -1 means no limits are configured for this parameter and location pair, so
        // nothing is changed and false is returned.
        int limitsIndex = extremeValidationLimits.getIndex(parameter, location);
        if (limitsIndex == -1) {
            return false;
        }

        //cache comments
        String hardMinValidationComment = extremeValidationLimits.getHardMinValidationComment(limitsIndex);
        // Each of these comments may be null, and the four are passed together to removeComments
        // below.
        String hardMaxValidationComment = extremeValidationLimits.getHardMaxValidationComment(limitsIndex);
        String softMinValidationComment = extremeValidationLimits.getSoftMinValidationComment(limitsIndex);
        String softMaxValidationComment = extremeValidationLimits.getSoftMaxValidationComment(limitsIndex);
        // When no limit has a comment, value comments are never read or rewritten, which keeps
        // existing comments untouched.
        boolean someLimitHasComments = hardMinValidationComment != null || hardMaxValidationComment != null ||
                softMinValidationComment != null || softMaxValidationComment != null;

        // Set to true as soon as any value gets a new flag; this holds even when no Violation is
        // recorded for it.
        boolean flagsUpdated = false;
        //get limits defaults
        boolean monthlyDependent = extremeValidationLimits.isMonthDependent();
        boolean timeDependent = extremeValidationLimits.isTimeDependent(location);
        // These defaults use month index 0 at the start of the location's visibility period. They
        // serve every value when the limits are not time dependent and are overwritten per value
        // otherwise.
        float hardMax = extremeValidationLimits.getHardMax(0, parameter, location,
                location.getVisibilityPeriod().getStartTime());
        float hardMin = extremeValidationLimits.getHardMin(0, parameter, location,
                location.getVisibilityPeriod().getStartTime());
        float softMax = extremeValidationLimits.getSoftMax(0, parameter, location,
                location.getVisibilityPeriod().getStartTime());
        float softMin = extremeValidationLimits.getSoftMin(0, parameter, location,
                location.getVisibilityPeriod().getStartTime());

        //validate values
        // check valueIndex before offset in case we need to change the unreliable flag of the valueIndex before offset
        int startValueIndex = Math.max(0, offset - 1);
        // The size is read once. For example, offset 10 starts the loop at index 9 and offset 0
        // starts it at index 0.
        for (int valueIndex = startValueIndex, timeSeriesArraySize = timeSeriesArray.size(); valueIndex < timeSeriesArraySize; valueIndex++) {
            // Deleted values keep their flag and comment.
            if (timeSeriesArray.isValueDeleted(valueIndex))
                continue;

            float value = timeSeriesArray.getValue(valueIndex);
            // Missing (NaN) values are skipped before any comment is rewritten.
            if (Float.isNaN(value))
                continue;

            byte flag = timeSeriesArray.getFlag(valueIndex);
            byte flagSource = timeSeriesArray.getFlagSource(valueIndex);

            String comment = "";
            if (someLimitHasComments) {
                // Strips all four configured limit comments from the value's current comment; only
                // the comment of the limit that is violated now is appended again below.
                comment = ValidationConfigUtils.removeComments(timeSeriesArray.getComment(valueIndex),
                        new String[]{hardMinValidationComment, hardMaxValidationComment, softMinValidationComment, softMaxValidationComment});
            }
            long time = timeSeriesArray.getTime(valueIndex);

            // time dependent limits: get the limits for this time
            if (timeDependent) {
                // When the limits are not month dependent, month index 0 is used. MonthCalendar
                // caches the current month, so values within one month need no new calendar
                // computation.
                int monthIndex = monthlyDependent ? monthCalendar.getMonthIndex(time) : 0;
                hardMax = extremeValidationLimits.getHardMax(monthIndex, parameter, location, time);
                hardMin = extremeValidationLimits.getHardMin(monthIndex, parameter, location, time);
                softMax = extremeValidationLimits.getSoftMax(monthIndex, parameter, location, time);
                softMin = extremeValidationLimits.getSoftMin(monthIndex, parameter, location, time);
            }

            //perform checks and set quality label
            if (value > hardMax) {
                // When skipSetUnreliable says the existing flag must be kept, the value is left as
                // it is. Its cleaned comment is written back only when not overriding and some
                // limit has comments.
                if (ValidationUtils.skipSetUnreliable(flag, flagSource, overrideFlags)) {
                    if (!overrideFlags && someLimitHasComments) // when hard values do not have a comment, don't add a "null" comments
                        ValidationConfigUtils.updateComment(timeSeriesArray, valueIndex, comment);
                    continue;
                }
                // The local flag and flagSource are updated as well, because isNewFlagAccepted
                // below needs the new values.
                flag = TimeSeriesArray.toUnreliableFlag(flag);
                flagSource = FlagSource.Bytes.HARD_MAX;
                timeSeriesArray.setFlag(valueIndex, flag);
                timeSeriesArray.setFlagSource(valueIndex, flagSource);

                // The label type depends only on the limits entry, not on the value or time.
                byte validationLabelType = extremeValidationLimits.getHardMaxValidationLabelType(limitsIndex);
                ValidationConfigUtils.setValidationLabelType(timeSeriesArray, valueIndex, validationLabelType);

                if (hardMaxValidationComment != null) {
                    // The text is joined with ";" even when the cleaned comment is empty, so ""
                    // becomes ";" followed by the limit comment.
                    comment += ";" + hardMaxValidationComment;    
                }
                
                flagsUpdated = true;
                // Blocks later soft violations on this instance from updating violationMax or
                // violationMin.
                violationType = "hard";

                // Only a value larger than the current violationMax is considered, and it is
                // recorded only when isNewFlagAccepted accepts the new flag against
                // otherTimeSeriesArray.
                if (violationMax == null || value > violationMax.getValue()) {
                    if (TimeSeriesUtils.isNewFlagAccepted(otherTimeSeriesArray, time, value, flag, flagSource)) {
                        violationMax = new Violation("HardLimit", "max", hardMax, value, time, validationLabelType, hardMaxValidationComment);
                    }
                }

            } else if (value < hardMin) {
                // Mirrors the hard max branch for values below hardMin, using source HARD_MIN and
                // the hard min label type and comment.
                if (ValidationUtils.skipSetUnreliable(flag, flagSource, overrideFlags)) {
                    if (!overrideFlags && someLimitHasComments) // when hard values do not have a comment, don't add a "null" comments
                        ValidationConfigUtils.updateComment(timeSeriesArray, valueIndex, comment);
                    continue;
                }
                flag = TimeSeriesArray.toUnreliableFlag(flag);
                flagSource = FlagSource.Bytes.HARD_MIN;
                timeSeriesArray.setFlag(valueIndex, flag);
                timeSeriesArray.setFlagSource(valueIndex, flagSource);

                byte validationLabelType = extremeValidationLimits.getHardMinValidationLabelType(limitsIndex);
                ValidationConfigUtils.setValidationLabelType(timeSeriesArray, valueIndex, validationLabelType);

                if (hardMinValidationComment != null) {
                    comment += ";" + hardMinValidationComment;
                }
                
                violationType = "hard";
                flagsUpdated = true;

                // Keeps the smallest value below hard min, recorded under the same acceptance
                // check as the max side.
                if (violationMin == null || value < violationMin.getValue()) {
                    if (TimeSeriesUtils.isNewFlagAccepted(otherTimeSeriesArray, time, value, flag, flagSource)) {
                        violationMin = new Violation("HardLimit", "min", hardMin, value, time, validationLabelType, hardMinValidationComment);
                    }
                }

            } else if (value > softMax) {
                // A doubtful flag that must be kept is not changed. The cleaned comment is
                // written back only when not overriding.
                if (ValidationUtils.skipSetDoubtful(flag, flagSource, overrideFlags)) {
                    if (!overrideFlags && someLimitHasComments)
                        ValidationConfigUtils.updateComment(timeSeriesArray, valueIndex, comment);
                    continue;
                }
                // A soft violation makes the flag doubtful, not unreliable, and sets source
                // SOFT_MAX.
                flag = TimeSeriesArray.toDoubtfulFlag(flag);
                flagSource = FlagSource.Bytes.SOFT_MAX;
                timeSeriesArray.setFlag(valueIndex, flag);
                timeSeriesArray.setFlagSource(valueIndex, flagSource);

                byte validationLabelType = extremeValidationLimits.getSoftMaxValidationLabelType(limitsIndex);
                ValidationConfigUtils.setValidationLabelType(timeSeriesArray, valueIndex, validationLabelType);

                if (softMaxValidationComment != null) {
                    comment += ";" + softMaxValidationComment;
                }

                // After a hard violation, even one from an earlier validate call, a soft violation
                // is still flagged and commented but not recorded. For example, if a value of 120
                // breaks hardMax 100, a later value of 90 above softMax 80 leaves violationMax at
                // 120.
                if (!violationType.equalsIgnoreCase("hard")) {
                    violationType = "soft";

                    if (violationMax == null || value > violationMax.getValue()) {
                        if (TimeSeriesUtils.isNewFlagAccepted(otherTimeSeriesArray, time, value, flag, flagSource)) {
                            violationMax = new Violation("SoftLimit", "max", softMax, value, time, validationLabelType, softMaxValidationComment);
                        }
                        
                    }
                }

                // Set outside the violationType check, so soft flags count as updates even after a
                // hard violation.
                flagsUpdated = true;

            } else if (value < softMin) {
                // Mirrors the soft max branch for values below softMin, with source SOFT_MIN.
                if (ValidationUtils.skipSetDoubtful(flag, flagSource, overrideFlags)) {
                    if (!overrideFlags && someLimitHasComments)
                        ValidationConfigUtils.updateComment(timeSeriesArray, valueIndex, comment);
                    continue;
                }
                flag = TimeSeriesArray.toDoubtfulFlag(flag);
                flagSource = FlagSource.Bytes.SOFT_MIN;
                timeSeriesArray.setFlag(valueIndex, flag);
                timeSeriesArray.setFlagSource(valueIndex, flagSource);

                byte validationLabelType = extremeValidationLimits.getSoftMinValidationLabelType(limitsIndex);
                ValidationConfigUtils.setValidationLabelType(timeSeriesArray, valueIndex, validationLabelType);

                if (softMinValidationComment != null) {
                    comment += ";" + softMinValidationComment;
                }

                // Same hard-first rule as on the soft max side, now applied to violationMin.
                if (!violationType.equalsIgnoreCase("hard")) {
                    violationType = "soft";

                    if (violationMin == null || value < violationMin.getValue()) {                    
                        if (TimeSeriesUtils.isNewFlagAccepted(otherTimeSeriesArray, time, value, flag, flagSource)) {
                            violationMin = new Violation("SoftLimit", "min", softMin, value, time, validationLabelType, softMinValidationComment);
                        }
                    }                    
                }
                
                flagsUpdated = true;
            }

            // Runs after every branch and also for values within all limits, so such a value is
            // left with only its cleaned comment.
            if (someLimitHasComments)
                ValidationConfigUtils.updateComment(timeSeriesArray, valueIndex, comment);
        }

        // Reports flag changes only. Recorded violations are read separately through getViolation.
        return flagsUpdated;
    }

    public Violation[] getViolation() {
        // The result holds 0, 1 or 2 elements, with the max violation before the min one. It
        // reflects every validate call made on this instance so far.
        ArrayBuilder<Violation> violationBuilder = Violation.clasz.newArrayBuilder();
        
        if (violationMax != null) {
            violationBuilder.add(violationMax);
        }
        if (violationMin != null) {
            violationBuilder.add(violationMin);
        }        
        return violationBuilder.build();
    }

    @Override
    public String toString() {
        // Gives only the class name, with no limits or violation state.
        return this.getClass().getName();
    }
}
