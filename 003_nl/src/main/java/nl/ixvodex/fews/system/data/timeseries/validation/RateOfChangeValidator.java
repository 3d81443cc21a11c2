/*
 * Checks a time series against configured rate-of-rise and rate-of-fall limits and flags values
 * that change too fast. validate picks the limit indices for the series' parameter and location
 * and finds the first non-missing value. For each index it then runs rateOfChangeTimeSpan, which
 * hands off to rateOfChange when no span is configured. Both walks compare each value with a
 * reference value and mark violators doubtful or unreliable, with flag source 8 for a rise or 9
 * for a fall. They also set label types and comments, and keep the latest accepted violation of
 * each kind in fields that getViolation reads afterwards.
 */
package nl.ixvodex.fews.system.data.timeseries.validation;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.config.region.RatesOfChangeValidationLimits;
import nl.ixvodex.fews.system.data.config.region.ValidationConfigUtils;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

public class RateOfChangeValidator {

    /**
     * Latest accepted violation of each kind. Each new one overwrites the previous one, and
     * nothing in this class resets them, so they carry over between validate calls on the same
     * instance.
     */
    private Violation violationRise = null;
    private Violation violationFall = null;

    /**
     * Changes timeSeries in place (flags, flag sources, labels, comments) and returns true when at
     * least one new flag is accepted against existingTimeSeries. Every index starts from the same
     * first non-missing value, so each limit set re-examines the whole series.
     */
    public boolean validate(RatesOfChangeValidationLimits validationLimits, MonthCalendar monthCalendar, final TimeSeriesArray timeSeries, final TimeSeriesArray existingTimeSeries, boolean onlyFlagVerifiedAuto) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
        int[] indices = validationLimits.getIndices(header.getParameter(), header.getLocation());
        // A single -1 from getIndices means no limits apply to this parameter and location.
        if (indices.length == 1 && indices[0] == -1) //if no defined index then return without checking the TS
            return false;

        //using the method indexOfNonMissing will start at the first index where there is no default. In case of normal time series array where there is no default missing this will start at index zero
        int previousIndex = timeSeries.indexOfNonMissing(0);
        // A series without any non-missing value has nothing to compare.
        if (previousIndex < 0)
            return false;

        boolean monthDependent = validationLimits.isMonthDependent();
        long span = validationLimits.getTimeSpanInMillis();
        boolean anyViolation = false;
        // Passing anyViolation in only seeds the callee's return value; OR-ing keeps a true result
        // from an earlier index.
        for (int index : indices) {
            anyViolation |= rateOfChangeTimeSpan(validationLimits, monthCalendar, timeSeries, index, existingTimeSeries, anyViolation, previousIndex, monthDependent, span, onlyFlagVerifiedAuto);
        }

        return anyViolation;
    }

    /**
     * Plain pairwise check. Each non-missing value is compared with the last value that was not
     * skipped, and that value becomes the next reference even when it was flagged. Labels of the
     * configured types are cleared from previousIndex + 1 onward first, so a rerun starts without
     * stale labels.
     */
    private boolean rateOfChange(final RatesOfChangeValidationLimits validationLimits, final MonthCalendar monthCalendar, final TimeSeriesArray timeSeries, final int index, final TimeSeriesArray existingTimeSeries, boolean anyViolation, int previousIndex, boolean monthDependent, boolean onlySetFlagSources) {
        byte rateOfRiseLabelType = validationLimits.getRateOfRiseValidationLabelType( index );
        byte rateOfFallLabelType = validationLimits.getRateOfFallValidationLabelType( index );
        // Byte.MIN_VALUE is the label type that Violation.getLabel treats as no label, so nothing
        // is undone for it.
        if (rateOfRiseLabelType != Byte.MIN_VALUE)
            ValidationConfigUtils.undoValidationLabels(timeSeries, previousIndex + 1, rateOfRiseLabelType);
        if (rateOfFallLabelType != Byte.MIN_VALUE)
            ValidationConfigUtils.undoValidationLabels(timeSeries, previousIndex + 1, rateOfFallLabelType);

        String rateOfRisecomment = validationLimits.getRateOfRiseValidationComment(index);
        String rateOfFallComment = validationLimits.getRateOfFallValidationComment(index);
        boolean useComments = rateOfRisecomment != null || rateOfFallComment != null;

        for (int i = previousIndex + 1, n = timeSeries.size(); i < n; i++) {
            byte flag = timeSeries.getFlag(i);
            byte flagSource = timeSeries.getFlagSource(i);
            // previousIndex only ever advances to a non-missing value, so in practice this skips
            // missing current values; they are neither checked nor used as the reference.
            if (timeSeries.isMissingValue(i) || timeSeries.isMissingValue(previousIndex))
                continue;

            float value = timeSeries.getValue(i);
            long time = timeSeries.getTime(i);
            // Limits may differ per month when monthDependent is set; otherwise month index 0 is
            // used.
            int monthIndex = monthDependent ? monthCalendar.getMonthIndex(time) : 0;
            // Elapsed time in whole seconds, so rates and limits are per second. Example: 2.0 at
            // 12:00 and 5.0 at 12:10 give timeSpan 600, change 3.0 and a rate of 0.005; with a
            // rise limit of 0.001 the value is flagged.
            long timeSpan = (time - timeSeries.getTime(previousIndex)) / 1000;
            float previousValue = timeSeries.getValue(previousIndex);
            float change = (value - previousValue);
            float rateOfRise = validationLimits.getRateOfRise(index, monthIndex);
            float rateOfFall = validationLimits.getRateOfFall(index, monthIndex);
            String comment = "";
            // Strips this check's own comments from the stored comment before they are re-added,
            // so repeated runs do not stack duplicates.
            if (useComments)
                comment = ValidationConfigUtils.removeComments(timeSeries.getComment(i), new String[]{rateOfRisecomment, rateOfFallComment});

            // The fall test is signed. A drop gives a negative change, so with a fall limit of
            // -0.002 a drop of 1.5 over 600 s (rate -0.0025) is flagged.
            if (change / timeSpan > rateOfRise) {
                //if we have set the previous value as unreliable then it was a valid value change and we can neglect this one
                if (!timeSeries.isValueUnreliable(previousIndex)) {
                    // Flag type 1 marks the value doubtful; any other type marks it unreliable.
                    if (validationLimits.getRateOfRiseValidationFlagType(index) == 1) {
                        // When the helper says to leave this value alone, its comment is still
                        // written back, but continue bypasses previousIndex = i, so the reference
                        // stays at the older value.
                        if (ValidationUtils.skipSetDoubtful(flag, flagSource, onlySetFlagSources)) {
                            if (useComments)
                                ValidationConfigUtils.updateComment(timeSeries, i, comment);
                            continue;
                        }
                        flag = TimeSeriesArray.toDoubtfulFlag(flag);
                    } else {
                        if (ValidationUtils.skipSetUnreliable(flag, flagSource, onlySetFlagSources)) {
                            if (useComments)
                                ValidationConfigUtils.updateComment(timeSeries, i, comment);
                            continue;
                        }
                        flag = TimeSeriesArray.toUnreliableFlag(flag);
                    }
                    // Flag source 8 records a rate-of-rise violation; the fall branch uses 9.
                    flagSource = 8;
                    timeSeries.setFlag(i, flag);
                    timeSeries.setFlagSource(i, flagSource);
                    ValidationConfigUtils.setValidationLabelType(timeSeries, i, rateOfRiseLabelType);
                    if (rateOfRisecomment != null)
                        comment += ";" + rateOfRisecomment;

                    // If new flag is accepted, save violation to report to the user
                    if (TimeSeriesUtils.isNewFlagAccepted(existingTimeSeries, time, value, flag, flagSource)) {
                        // The flag is written either way. Only when isNewFlagAccepted approves it
                        // against existingTimeSeries is it stored for getViolation and counted in
                        // the return value.
                        violationRise = new Violation("RateOfRise", null, rateOfRise, value, time, rateOfRiseLabelType, rateOfRisecomment );
                        anyViolation = true;
                    }
                }
            } else if (change / timeSpan < rateOfFall && !timeSeries.isValueUnreliable(previousIndex)) {
                if (validationLimits.getRateOfFallValidationFlagType(index) == 1) {
                    if (ValidationUtils.skipSetDoubtful(flag, flagSource, onlySetFlagSources)) {
                        if (useComments)
                            ValidationConfigUtils.updateComment(timeSeries, i, comment);
                        continue;
                    }
                    flag = TimeSeriesArray.toDoubtfulFlag(flag);
                } else {
                    if (ValidationUtils.skipSetUnreliable(flag, flagSource, onlySetFlagSources)) {
                        if (useComments)
                            ValidationConfigUtils.updateComment(timeSeries, i, comment);
                        continue;
                    }
                    flag = TimeSeriesArray.toUnreliableFlag(flag);
                }
                flagSource = 9;
                timeSeries.setFlag(i, flag);
                timeSeries.setFlagSource(i, flagSource);
                ValidationConfigUtils.setValidationLabelType(timeSeries, i, rateOfFallLabelType);
                if (rateOfFallComment != null)
                    comment += ";" + rateOfFallComment;

                // If new flag is accepted, save violation to report to the user
                if (TimeSeriesUtils.isNewFlagAccepted(existingTimeSeries, time, value, flag, flagSource)) {
                    violationFall = new Violation("RateOfFall", null, rateOfFall, value, time, rateOfFallLabelType, rateOfFallComment );
                    anyViolation = true;
                }
            }
            if (useComments)
                ValidationConfigUtils.updateComment(timeSeries, i, comment);

            // Reached by every value that was neither missing nor skipped, including flagged ones,
            // so the next value is compared with this one.
            previousIndex = i;
        }
        return anyViolation;
    }


    /**
     * Windowed variant. A flagged or unreliable value does not become the reference while the next
     * value still lies within spanInMillis of the current reference, so a run of jumps is measured
     * from an earlier value. Values with flag source 1 are skipped outright, and so are unreliable
     * values whose flag source is not 0.
     */
    private boolean rateOfChangeTimeSpan(final RatesOfChangeValidationLimits validationLimits, final MonthCalendar monthCalendar, final TimeSeriesArray timeSeries, final int index, final TimeSeriesArray existingTimeSeries, boolean anyViolation, int previousIndex, boolean monthDependent, long spanInMillis, boolean onlySetFlagSources) {
        // Only Long.MIN_VALUE passes this test, and it selects the plain pairwise check in
        // rateOfChange.
        if(spanInMillis <= Long.MIN_VALUE)
            return rateOfChange(validationLimits, monthCalendar, timeSeries, index, existingTimeSeries, anyViolation, previousIndex, monthDependent, onlySetFlagSources);

        byte rateOfRiseLabelType = validationLimits.getRateOfRiseValidationLabelType( index );
        byte rateOfFallLabelType = validationLimits.getRateOfFallValidationLabelType( index );
        if (rateOfRiseLabelType != Byte.MIN_VALUE)
            ValidationConfigUtils.undoValidationLabels(timeSeries, previousIndex + 1, rateOfRiseLabelType);
        if (rateOfFallLabelType != Byte.MIN_VALUE)
            ValidationConfigUtils.undoValidationLabels(timeSeries, previousIndex + 1, rateOfFallLabelType);

        String rateOfRisecomment = validationLimits.getRateOfRiseValidationComment(index);
        String rateOfFallComment = validationLimits.getRateOfFallValidationComment(index);
        boolean useComments = rateOfRisecomment != null || rateOfFallComment != null;

        int n = timeSeries.size();
        for (int i = previousIndex + 1; i < n; i++) {
            // Values with flag source 1 are never checked, never get their comment updated and
            // never become the reference.
            if (timeSeries.getFlagSource(i) == 1) continue;
            byte flag = timeSeries.getFlag(i);
            byte flagSource = timeSeries.getFlagSource(i);
            // An unreliable value is still checked when its flag source is 0. A missing value on
            // either side skips the pair without touching comments or the reference.
            if((!TimeSeriesArray.isUnreliable(flag) || flagSource == 0)
                && (!timeSeries.isMissingValue(i) && !timeSeries.isMissingValue(previousIndex))) {

                float value = timeSeries.getValue(i);
                long time = timeSeries.getTime(i);

                int monthIndex = monthDependent ? monthCalendar.getMonthIndex(time) : 0;
                long timeSpan = (time - timeSeries.getTime(previousIndex)) / 1000;
                float previousValue = timeSeries.getValue(previousIndex);
                float change = (value - previousValue);
                float rateOfRise = validationLimits.getRateOfRise(index, monthIndex);
                float rateOfFall = validationLimits.getRateOfFall(index, monthIndex);
                String comment = "";
                if (useComments)
                    comment = ValidationConfigUtils.removeComments(timeSeries.getComment(i), new String[]{rateOfRisecomment, rateOfFallComment});
                boolean currentViolation = false;

                if (change / timeSpan > rateOfRise) {
                    //if we have set the previous value as unreliable then it was a valid value change and we can neglect this one
                    if (!timeSeries.isValueUnreliable(previousIndex)) {
                        if (validationLimits.getRateOfRiseValidationFlagType(index) == 1) {
                            // Operator precedence makes this isUnreliable || (isDoubtful &&
                            // flagSource != 0). Such values keep their flag, and continue also
                            // skips the comment update and the reference move. The unreliable
                            // branch has no such check and always overwrites the flag.
                            if (TimeSeriesArray.isUnreliable(flag) || TimeSeriesArray.isDoubtful(flag) && flagSource != 0)
                                continue;
                            flag = TimeSeriesArray.toDoubtfulFlag(flag);
                        } else {
                            flag = TimeSeriesArray.toUnreliableFlag(flag);
                        }
                        flagSource = 8;
                        timeSeries.setFlag(i, flag);
                        timeSeries.setFlagSource(i, flagSource);
                        ValidationConfigUtils.setValidationLabelType(timeSeries, i, rateOfRiseLabelType);
                        if (rateOfRisecomment != null)
                            comment += ";" + rateOfRisecomment;

                        // If new flag is accepted, save violation to report to the user
                        if (TimeSeriesUtils.isNewFlagAccepted(existingTimeSeries, time, value, flag, flagSource)) {
                            violationRise = new Violation("RateOfRise", null, rateOfRise, value, time, rateOfRiseLabelType, rateOfRisecomment );
                            currentViolation = true;
                            anyViolation = true;
                        }
                    }
                } else if (change / timeSpan < rateOfFall && !timeSeries.isValueUnreliable(previousIndex)) {
                    if (validationLimits.getRateOfFallValidationFlagType(index) == 1) {
                        if (TimeSeriesArray.isUnreliable(flag) || TimeSeriesArray.isDoubtful(flag) && flagSource != 0)
                            continue;
                        flag = TimeSeriesArray.toDoubtfulFlag(flag);
                    } else {
                        flag = TimeSeriesArray.toUnreliableFlag(flag);
                    }
                    flagSource = 9;
                    timeSeries.setFlag(i, flag);
                    timeSeries.setFlagSource(i, flagSource);
                    ValidationConfigUtils.setValidationLabelType(timeSeries, i, rateOfFallLabelType);
                    if (rateOfFallComment != null)
                        comment += ";" + rateOfFallComment;

                    // If new flag is accepted, save violation to report to the user
                    if (TimeSeriesUtils.isNewFlagAccepted(existingTimeSeries, time, value, flag, flagSource)) {
                        violationFall = new Violation("RateOfFall", null, rateOfFall, value, time, rateOfFallLabelType, rateOfFallComment );
                        currentViolation = true;
                        anyViolation = true;
                    }
                }
                // The reference update looks ahead to the next value. Example with a span of
                // 3600000 ms: reference at 0 s, a flagged value at 600 s and the next value at
                // 1200 s. Since 1200 is within 3600, the reference stays at 0 s and the next value
                // is compared with it. Had the next value been at 4200 s, the reference would move
                // to 600 s.
                int nextIndex = i + 1;
                if (nextIndex < n) {
                    timeSpan = (timeSeries.getTime(nextIndex) - timeSeries.getTime(previousIndex)) / 1000;
                    // spanInMillis / 1000 truncates, so for example 1500 ms becomes 1 s.
                    if (timeSpan > spanInMillis / 1000) // the next value lies beyond the span, so continue from the current value
                        previousIndex = i;
                    else if (!currentViolation && !timeSeries.isValueUnreliable(i))
                        //no violation found and the current value is not unreliable, so we can start from here
                        previousIndex = i;
                }
                if (useComments)
                    ValidationConfigUtils.updateComment(timeSeries, i, comment);
            }
        }

        return anyViolation;
    }

    /**
     * Returns up to two entries, rise before fall. It is empty when no violation has been accepted
     * since this instance was created.
     */
    public Violation[] getViolation() {
        ArrayList<Violation> validationViolationList = new ArrayList<>();
        if(violationRise != null)
            validationViolationList.add(violationRise);
        if(violationFall != null)
            validationViolationList.add(violationFall);
        return validationViolationList.toArray(new Violation[validationViolationList.size()]);
    }

    @Override
    public String toString() {
        return getClass().getName();
    }
}
