/*
 * Flags time-series samples whose change per second, measured from a reference sample to a later
 * sample, goes above a configured rise limit or below a configured fall limit. validate looks up
 * the rules that match the series' parameter and location and picks a start sample one configured
 * time span before the first index to check. It then runs one pass per rule. Each pass clears that
 * rule's earlier labels, walks forward against a moving reference index, and writes flags, flag
 * sources, labels and comments into the array. Accepted violations are stored in instance fields
 * that getViolation later returns, so results carry over between calls on the same instance.
 */
package nl.ixvodex.fews.system.data.timeseries.validation;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RatesOfChangeValidationLimits;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import static nl.ixvodex.fews.system.data.config.region.ValidationConfigUtils.removeComments;
import static nl.ixvodex.fews.system.data.config.region.ValidationConfigUtils.setValidationLabelType;
import static nl.ixvodex.fews.system.data.config.region.ValidationConfigUtils.undoValidationLabels;
import static nl.ixvodex.fews.system.data.config.region.ValidationConfigUtils.updateComment;
import static nl.ixvodex.util.timeseries.FlagSource.Bytes.MANUAL;
import static nl.ixvodex.util.timeseries.FlagSource.Bytes.NONE;
import static nl.ixvodex.util.timeseries.FlagSource.Bytes.RATE_OF_FALL;
import static nl.ixvodex.util.timeseries.FlagSource.Bytes.RATE_OF_RISE;
import static nl.ixvodex.util.timeseries.FlagSource.Bytes.START_FLAG_PERSISTENCY;
import static nl.ixvodex.util.timeseries.TimeSeriesArray.isUnreliable;
import static nl.ixvodex.util.timeseries.TimeSeriesArray.toDoubtfulFlag;
import static nl.ixvodex.util.timeseries.TimeSeriesArray.toUnreliableFlag;

/**
 * Holds only the latest accepted rise and fall violation across all rules and calls, since nothing
 * in validate clears them.
 */
public final class RateOfChangeValidator {
    /**
     * Replaced by each accepted rise violation, so only the last one from whichever rule ran last
     * remains; null until one is accepted.
     */
    @Nullable
    private Violation violationRise = null;
    /**
     * Replaced by each accepted fall violation in the same way as violationRise; null until one is
     * accepted.
     */
    @Nullable
    private Violation violationFall = null;

    /**
     * Same as the six-argument form with validation starting at index 0, so the look-back runs
     * from the first sample's time.
     */
    @Deprecated
    boolean validate(
            RatesOfChangeValidationLimits rateOfChangeValidationLimits,
            MonthCalendar monthCalendar,
            TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray,
            TimeSeriesArray<?> boundaryTimeSeriesArray,
            boolean adjustFlags) {
        return validate(rateOfChangeValidationLimits, monthCalendar, timeSeriesArray, 0, boundaryTimeSeriesArray, adjustFlags);
    }

    /**
     * @return boolean result flag true if there was at least one change for this array
     */
    public boolean validate(
            RatesOfChangeValidationLimits rateOfChangeValidationLimits,
            MonthCalendar monthCalendar,
            TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray,
            int firstValidationTimeIndex,
            TimeSeriesArray<?> boundaryTimeSeriesArray,
            boolean adjustFlags) {

        FewsTimeSeriesHeader header=timeSeriesArray.getHeader();
        Parameter parameter=header.getParameter();
        Location location=header.getLocation();

        // A single -1 entry means no rule matches this parameter and location, and the array is
        // left untouched.
        int [] ruleIndexes=rateOfChangeValidationLimits.getIndices(parameter,location);
        if (ruleIndexes.length==1 && ruleIndexes[0]==-1 ) return false; // no corresponding rule for any index;

        long validateTimeSpan = rateOfChangeValidationLimits.getTimeSpanInMillis();
        // Backs up one time span from the first index to validate so that the first checked
        // samples have a reference before them; e.g. a first time of 12:00 with a 3600000 ms span
        // tests against the last sample at or before 11:00.
        long testValidationTime = timeSeriesArray.getTime(firstValidationTimeIndex)-validateTimeSpan;
        // Any negative index from the lookup is clamped to 0, so the search then starts from the
        // first sample.
        int indexBeforeValidateTime=Math.max(0,timeSeriesArray.lastIndexBeforeOrAtTime(testValidationTime));
        // The reference must hold a value; a negative result means no non-missing sample was found
        // and nothing is validated.
        int startIndex = timeSeriesArray.indexOfNonMissing(indexBeforeValidateTime);

        if (startIndex<0) return false; // no non-missing data
        boolean monthly=rateOfChangeValidationLimits.isMonthDependent();
        boolean timeDependent=rateOfChangeValidationLimits.isTimeDependent(location);
        // These limits are for month index 0 at the start of the location's visibility period;
        // they are used as they are unless the limits are time dependent, in which case each
        // sample recomputes them.
        float rateOfRise=rateOfChangeValidationLimits.getRateOfRise(0, parameter, location, location.getVisibilityPeriod().getStartTime());
        float rateOfFall=rateOfChangeValidationLimits.getRateOfFall(0, parameter, location, location.getVisibilityPeriod().getStartTime());

        boolean changed=false;
        // Each rule makes its own full pass from the same startIndex; results are OR-ed, so true
        // means at least one rule accepted a new flag.
        for (int ruleIndex : ruleIndexes) {
            changed|=rateOfChangeTimeSpan(
                rateOfChangeValidationLimits,monthCalendar,
                timeSeriesArray,ruleIndex,boundaryTimeSeriesArray,changed, startIndex,monthly,timeDependent,
                    rateOfRise,rateOfFall,validateTimeSpan,adjustFlags,parameter,location
            );
        }
        return changed;
    }

    /**
     * Consecutive-sample check, used when no time span is configured: each checked sample is
     * compared with the previous usable one, and the reference normally moves to every sample
     * after it is checked, so a single jump flags only the sample where it occurs. Returns the
     * incoming changed value OR-ed with any accepted violation.
     */
    private boolean rateOfChange(RatesOfChangeValidationLimits rateOfChangeValidationLimits,
                                         MonthCalendar monthCalendar,
                                         TimeSeriesArray<?> timeSeriesArray ,
                                         int rateOfChangeLimitsIndex,
                                         TimeSeriesArray<?> boundaryTimeSeriesArray,
                                         boolean changed, int startIndex,
                                         boolean monthly,
                                         boolean timeDependent,
                                         float rateOfRise,
                                         float rateOfFall,
                                         boolean adjustFlags,
                                         Parameter parameter,
                                         Location location) {

        byte riseValidationLabelType = rateOfChangeValidationLimits.getRateOfRiseValidationLabelType(rateOfChangeLimitsIndex);
        byte fallValidationLabelType = rateOfChangeValidationLimits.getRateOfFallValidationLabelType(rateOfChangeLimitsIndex);

        // Labels of this rule's types are removed from startIndex+1 onward before re-checking, so
        // samples that no longer violate lose them; a label type of -128 is not undone.
        if (riseValidationLabelType!=-128)
            undoValidationLabels(timeSeriesArray,startIndex+1,riseValidationLabelType);
        if (fallValidationLabelType!=-128)
            undoValidationLabels(timeSeriesArray,startIndex+1,fallValidationLabelType);
        String riseValidationComment=rateOfChangeValidationLimits.getRateOfRiseValidationComment(rateOfChangeLimitsIndex);
        String fallValidationComment=rateOfChangeValidationLimits.getRateOfFallValidationComment(rateOfChangeLimitsIndex);
        // Sample comments are only read and rewritten when the rule defines at least one
        // validation comment.
        boolean updateComment = riseValidationComment!=null || fallValidationComment!=null;

        int n = timeSeriesArray.size();
        for (int i=startIndex+1; i<n; ++i) {
            // Deleted samples, and a deleted reference, are skipped without moving the reference.
            if (timeSeriesArray.isValueDeleted(i) || timeSeriesArray.isValueDeleted(startIndex)) continue; // skip deleted values

            byte flag = timeSeriesArray.getFlag(i);
            byte flagSource = timeSeriesArray.getFlagSource(i);

            // Missing values, at either the sample or the reference, are skipped in the same way
            // and leave the reference where it is.
            if (timeSeriesArray.isMissingValue(i)||timeSeriesArray.isMissingValue(startIndex)) continue;

            float value = timeSeriesArray.getValue(i);
            long time = timeSeriesArray.getTime(i);
            // Whole seconds by integer division of milliseconds, so the rate is value units per
            // second; e.g. 1.0 to 4.0 over 600000 ms gives 3/600 = 0.005. Samples under one second
            // apart give deltaTime 0, and float division then yields an infinite or NaN rate.
            long deltaTime=(time-timeSeriesArray.getTime(startIndex))/1000;
            float deltaValue=value-timeSeriesArray.getValue(startIndex);
            // recompute rateOfRise, rateOfFall

            if (timeDependent){
                // Limits are looked up by month only when they are month dependent; otherwise
                // month index 0 is used with the sample time.
                int monthIndex=monthly?monthCalendar.getMonthIndex(time):0;
                rateOfRise=rateOfChangeValidationLimits.getRateOfRise(monthIndex, parameter, location, time);
                rateOfFall=rateOfChangeValidationLimits.getRateOfFall(monthIndex, parameter, location, time);
            }

            String comment = "";

            if (updateComment){
                comment = timeSeriesArray.getComment(i);
                // Earlier rise and fall comments are stripped first so that a re-run does not
                // append them twice.
                comment=removeComments(comment,new String[]{riseValidationComment, fallValidationComment});
            }

            // A rise is only flagged when the reference itself is reliable; otherwise the sample
            // passes unchecked and becomes the next reference.
            if (deltaValue/deltaTime>rateOfRise) {
                if (!timeSeriesArray.isValueUnreliable(startIndex)) {
                    int reliabilityValidationType=rateOfChangeValidationLimits.getRateOfRiseValidationFlagType(rateOfChangeLimitsIndex);
                    if (reliabilityValidationType==RatesOfChangeValidationLimits.DOUBTFUL_VALIDATION_FLAG_TYPE) {
                        // When skipSetDoubtful refuses, the sample keeps its flag but still
                        // becomes the reference; the stripped comment is written back only when
                        // flags are not being adjusted.
                        if (ValidationUtils.skipSetDoubtful(flag,flagSource,adjustFlags)){
                            if (!adjustFlags && updateComment) {
                                updateComment(timeSeriesArray, i, comment);
                            }
                            startIndex = i;
                            continue;
                        }
                        flag = toDoubtfulFlag(flag);
                    } else {
                        // When skipSetUnreliable refuses, the reference is not moved, so the next
                        // sample is compared with the same earlier value.
                        if (ValidationUtils.skipSetUnreliable(flag,flagSource,adjustFlags)){
                            if (!adjustFlags && updateComment) {
                                updateComment(timeSeriesArray, i, comment);
                            }
                            continue;
                        }
                        flag = toUnreliableFlag(flag);
                    }
                    // Persistent-unreliable rules record the start-of-persistence source; all
                    // other rules record the rise itself as the source.
                    flagSource = reliabilityValidationType == RatesOfChangeValidationLimits.PERSISTENT_UNRELIABLE_FLAG_TYPE ?
                            START_FLAG_PERSISTENCY : RATE_OF_RISE;

                    // The flag, source and label are written before isNewFlagAccepted is asked;
                    // its answer only decides whether the violation is recorded and changed is
                    // set.
                    timeSeriesArray.setFlag(i, flag);
                    timeSeriesArray.setFlagSource(i, flagSource);
                    setValidationLabelType(timeSeriesArray,i,riseValidationLabelType);
                    if (riseValidationComment != null) {
                        // The ';' separates the validation comment from the remaining text and is
                        // added even when that text is empty.
                        comment = (comment + ";") + riseValidationComment;
                    }
                    if (TimeSeriesUtils.isNewFlagAccepted(boundaryTimeSeriesArray, time, value, flag, flagSource)) {
                        violationRise=new Violation("RateOfRise",null,rateOfRise,value,time,riseValidationLabelType,riseValidationComment);
                        changed = true;
                    }
                }

            } else

            if (deltaValue/deltaTime<rateOfFall && !timeSeriesArray.isValueUnreliable(startIndex)) {
                // Reached only when there is no rise violation; mirrors the rise branch with the
                // fall flag type, label, comment and RATE_OF_FALL source.
                int reliabilityValidationType=rateOfChangeValidationLimits.getRateOfFallValidationFlagType(rateOfChangeLimitsIndex);
                if (reliabilityValidationType==RatesOfChangeValidationLimits.DOUBTFUL_VALIDATION_FLAG_TYPE) {
                    if (ValidationUtils.skipSetDoubtful(flag,flagSource,adjustFlags)){
                        if (!adjustFlags && updateComment) {
                            updateComment(timeSeriesArray, i, comment);
                        }
                        startIndex = i;
                        continue;
                    }
                    flag = toDoubtfulFlag(flag);
                } else {
                    if (ValidationUtils.skipSetUnreliable(flag,flagSource,adjustFlags)){
                        if (!adjustFlags && updateComment) {
                            updateComment(timeSeriesArray, i, comment);
                        }
                        continue;
                    }
                    flag = toUnreliableFlag(flag);
                }
                flagSource = reliabilityValidationType == RatesOfChangeValidationLimits.PERSISTENT_UNRELIABLE_FLAG_TYPE ?
                        START_FLAG_PERSISTENCY : RATE_OF_FALL;

                timeSeriesArray.setFlag(i, flag);
                timeSeriesArray.setFlagSource(i, flagSource);
                setValidationLabelType(timeSeriesArray,i,fallValidationLabelType);
                if (fallValidationComment!=null)
                    comment = (comment + ";") + fallValidationComment;
                if (TimeSeriesUtils.isNewFlagAccepted(boundaryTimeSeriesArray, time, value, flag, flagSource)) {
                    violationFall=new Violation("RateOfFall",null,rateOfFall,value,time,fallValidationLabelType,fallValidationComment);
                    changed = true;
                }
            }

            // Written for every checked sample, violating or not, so stale validation comments are
            // removed from samples that now pass.
            if (updateComment) {
                updateComment(timeSeriesArray, i, comment);
            }
            // The reference advances to this sample whether or not it was flagged.
            startIndex = i;
        }

        return changed;

    }

    /**
     * Time-span check: after a flagged sample the reference is held back, so later samples are
     * compared with the last reliable value rather than the flagged one. It is held until the next
     * sample would lie more than validateTimeSpan past the reference. Returns the incoming changed
     * value OR-ed with any accepted violation.
     */
    private boolean rateOfChangeTimeSpan(RatesOfChangeValidationLimits rateOfChangeValidationLimits,
                                         MonthCalendar monthCalendar,
                                         TimeSeriesArray<?> timeSeriesArray ,
                                         int rateOfChangeLimitsIndex,
                                         TimeSeriesArray<?> boundaryTimeSeriesArray,
                                         boolean changed, int startIndex,
                                         boolean monthly,
                                         boolean timeDependent,
                                         float rateOfRise,
                                         float rateOfFall,
                                         long validateTimeSpan,
                                         boolean adjustFlags,
                                         Parameter parameter,
                                         Location location) {


        // Only Long.MIN_VALUE passes this test; it selects the consecutive-sample check instead of
        // the time-span logic.
        if (validateTimeSpan <= Long.MIN_VALUE) {
            return rateOfChange(rateOfChangeValidationLimits,monthCalendar,timeSeriesArray,rateOfChangeLimitsIndex,boundaryTimeSeriesArray,changed,startIndex,monthly,timeDependent,
                    rateOfRise,rateOfFall,adjustFlags,parameter,location);
        }

        byte riseValidationLabelType = rateOfChangeValidationLimits.getRateOfRiseValidationLabelType(rateOfChangeLimitsIndex);
        byte fallValidationLabelType = rateOfChangeValidationLimits.getRateOfFallValidationLabelType(rateOfChangeLimitsIndex);

        if (riseValidationLabelType!=-128)
            undoValidationLabels(timeSeriesArray,startIndex+1,riseValidationLabelType);
        if (fallValidationLabelType!=-128)
            undoValidationLabels(timeSeriesArray,startIndex+1,fallValidationLabelType);

        String riseValidationComment=rateOfChangeValidationLimits.getRateOfRiseValidationComment(rateOfChangeLimitsIndex);
        String fallValidationComment=rateOfChangeValidationLimits.getRateOfFallValidationComment(rateOfChangeLimitsIndex);
        // Both comments are kept together so that each sample's comment is stripped of either
        // before one is re-added.
        String[] allValidationComments=new String[] {riseValidationComment,fallValidationComment};
        boolean updateComment = riseValidationComment!=null || fallValidationComment!=null;

        int n = timeSeriesArray.size();
        for (int i=startIndex+1; i<n; ++i) {
            if (timeSeriesArray.isValueDeleted(i) || timeSeriesArray.isValueDeleted(startIndex)) continue; // skip deleted values

            byte flagSource = timeSeriesArray.getFlagSource(i);
            // Manually set samples are neither checked nor moved to as reference.
            if (flagSource== MANUAL) continue;
            byte flag = timeSeriesArray.getFlag(i);
            // Samples already unreliable from a source other than NONE are skipped and keep their
            // flag.
            if(isUnreliable(flag) && flagSource!= NONE) continue;

            if (timeSeriesArray.isMissingValue(i)||timeSeriesArray.isMissingValue(startIndex)) continue;

            float value = timeSeriesArray.getValue(i);
            long time = timeSeriesArray.getTime(i);
            long deltaTime=(time-timeSeriesArray.getTime(startIndex))/1000;
            float deltaValue=value-timeSeriesArray.getValue(startIndex);
            // recompute rateOfRise, rateOfFall

            if (timeDependent){
                int monthIndex=monthly?monthCalendar.getMonthIndex(time):0;
                rateOfRise=rateOfChangeValidationLimits.getRateOfRise(monthIndex, parameter, location, time);
                rateOfFall=rateOfChangeValidationLimits.getRateOfFall(monthIndex, parameter, location, time);
            }

            String comment = "";
            {
                if (updateComment) {
                    String arrayComment = timeSeriesArray.getComment(i);
                    // A null comment leaves comment empty, so only the validation comment, with
                    // its ';', can be written.
                    if (arrayComment != null)
                        comment=removeComments(arrayComment, allValidationComments);
                }
            }

            // Set only when a violation is accepted; it decides below whether the reference may
            // move to this sample.
            boolean rateOfChangeViolation = false;
            if (deltaValue/deltaTime>rateOfRise) {
                if (!timeSeriesArray.isValueUnreliable(startIndex)) {
                    int reliabilityValidationType=rateOfChangeValidationLimits.getRateOfRiseValidationFlagType(rateOfChangeLimitsIndex);
                    if (reliabilityValidationType==RatesOfChangeValidationLimits.DOUBTFUL_VALIDATION_FLAG_TYPE) {
                        if (ValidationUtils.skipSetDoubtful(flag,flagSource,adjustFlags)){
                            if (!adjustFlags && updateComment) {
                                updateComment(timeSeriesArray, i, comment);
                            }
                            startIndex = i;
                            continue;
                        }
                        flag = toDoubtfulFlag(flag);
                    } else {
                        flag = toUnreliableFlag(flag);// timespan validation: validation always set (and always overwrite previous)
                    }

                    flagSource = reliabilityValidationType == RatesOfChangeValidationLimits.PERSISTENT_UNRELIABLE_FLAG_TYPE ?
                            START_FLAG_PERSISTENCY : RATE_OF_RISE;
                    timeSeriesArray.setFlag(i, flag);
                    timeSeriesArray.setFlagSource(i, flagSource);

                    setValidationLabelType(timeSeriesArray,i,riseValidationLabelType);
                    if (riseValidationComment != null)
                        comment = (comment + ";") + riseValidationComment;
                    if (TimeSeriesUtils.isNewFlagAccepted(boundaryTimeSeriesArray,time,value,flag,flagSource)){
                        violationRise=new Violation("RateOfRise",null,rateOfRise,value,time,riseValidationLabelType,riseValidationComment);
                        rateOfChangeViolation = true;
                        changed=true;
                    }
                }
            } else

            if (deltaValue/deltaTime<rateOfFall && !timeSeriesArray.isValueUnreliable(startIndex)) {
                int reliabilityValidationType=rateOfChangeValidationLimits.getRateOfFallValidationFlagType(rateOfChangeLimitsIndex);
                if (reliabilityValidationType==RatesOfChangeValidationLimits.DOUBTFUL_VALIDATION_FLAG_TYPE) {
                    if (ValidationUtils.skipSetDoubtful(flag,flagSource,adjustFlags)){
                        if (!adjustFlags && updateComment) {
                            updateComment(timeSeriesArray, i, comment);
                        }
                        startIndex = i;
                        continue;
                    }
                    flag = toDoubtfulFlag(flag);
                } else {
                    // Unlike the rise branch here, the fall branch still lets skipSetUnreliable
                    // keep the existing flag, and the reference then stays where it is.
                    if (ValidationUtils.skipSetUnreliable(flag,flagSource,adjustFlags)){
                        if (!adjustFlags && updateComment) {
                            updateComment(timeSeriesArray, i, comment);
                        }
                        continue;
                    }
                    flag = toUnreliableFlag(flag);
                }
                flagSource = reliabilityValidationType == RatesOfChangeValidationLimits.PERSISTENT_UNRELIABLE_FLAG_TYPE ?
                        START_FLAG_PERSISTENCY : RATE_OF_FALL;
                timeSeriesArray.setFlag(i, flag);
                timeSeriesArray.setFlagSource(i, flagSource);

                setValidationLabelType(timeSeriesArray,i,fallValidationLabelType);
                if (fallValidationComment!=null)
                    comment = (comment + ";") + fallValidationComment;
                if (TimeSeriesUtils.isNewFlagAccepted(boundaryTimeSeriesArray,time,value,flag,flagSource)) {
                    violationFall=new Violation("RateOfFall",null,rateOfFall,value,time,fallValidationLabelType,fallValidationComment);
                    rateOfChangeViolation = true;
                    changed=true;
                }
            }

            // on the next time step check time span; only when the previous one did not result in a violation
            if (i+1 < n) {
                // Both sides are in whole seconds. With a 3600000 ms span, samples every 900 s and
                // reference 0, flagged samples at 900, 1800, 2700 and 3600 are all compared with
                // 0; at i = 3600 the next sample, 4500, lies past 3600 s, so the reference jumps
                // to 3600 even though it was flagged.
                if ((timeSeriesArray.getTime(i+1)-timeSeriesArray.getTime(startIndex))/1000 > validateTimeSpan/1000) {
                    startIndex = i; // time exceeds time span
                } else if (!rateOfChangeViolation && !timeSeriesArray.isValueUnreliable(i)) {
                    startIndex = i; // no violation and the step is reliable
                }
            }
            // As in the consecutive check, every checked sample gets its comment rewritten,
            // stripped of old validation comments plus any new one.
            if (updateComment) {
                updateComment(timeSeriesArray, i, comment);
            }
        }

        return changed;

    }

    /**
     * Returns the latest accepted rise violation followed by the latest fall violation, or an
     * empty array if neither was recorded; the fields are not cleared here.
     */
    public Violation[] getViolation() {
        ArrayBuilder builder=Violation.clasz.newArrayBuilder();
       if (this.violationRise!=null){
           builder.add(this.violationRise);
        }
       if (this.violationFall!=null){
           builder.add(this.violationFall);
        }
       return (Violation[]) builder.build();
    }

   @Override
    public String toString(){
        // Returns only the class name; no rule or violation state is included.
        return getClass().getName();
    }



}
