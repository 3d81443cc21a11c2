/*
 * Resamples an equidistant input series onto the times of a reference series, which may be
 * non-equidistant. setFunctionComplexType sets the interpolation type, ignoreMissing, the time
 * window and the forecast loop search period, and the setters supply time zero and the run period.
 * calculate then walks each reference time inside the run period and copies an exact, usable input
 * value. Otherwise the two helpers find the usable neighbours before and after, which are combined
 * according to the interpolation type. setOutputValue writes the result, or a missing value,
 * together with the chosen flag. setFunctionComplexType must run before calculate, because the
 * switch reads currentType.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.sample;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.SampleEquidistantComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.AllowSplitRunPeriods;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.TransformationRunPeriodConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithInputVariableDependentLengthFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ForecastLoopFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class EquidistantToNonEquidistantFunction implements Calculation, TimeZeroConsumer, ExtendViewPeriodWithInputVariableDependentLengthFunction, FunctionComplexTypeConsumer, TransformationRunPeriodConsumer, ForecastLoopFunction, AllowSplitRunPeriods {
    /**
     * The constants are reached from the configured interpolation name in setFunctionComplexType;
     * MISSING yields NaN with flag 9 whenever no exact value is usable.
     */
    private static enum InterpolationType {
        CLOSEST, CLOSEST_FORWARD, CLOSEST_BACKWARD, LINEAR, MISSING
    }

    /**
     * Stays null until setFunctionComplexType runs; calculate cannot pick an interpolation rule
     * without it.
     */
    private InterpolationType currentType = null;
    /**
     * When true, unreliable values count as absent, both for the exact match and in the neighbour
     * searches.
     */
    private boolean ignoreMissing = true;
    /**
     * ANY_TIME by default, so every reference time is processed until a run period is set.
     */
    private Period period = Period.ANY_TIME;
    /**
     * Largest allowed distance between an output time and a neighbour, in the units of the series
     * times; 0 means no limit.
     */
    private long timeWindow = 0L;
    /**
     * Series sampled from; its values or coverages and its flags are what get copied or
     * interpolated.
     */
    @Input
    TimeSeriesArray equidistantInputVariable = null;
    /**
     * Supplies the output times; besides them only its deleted state and isScalar are read.
     */
    @Input
    TimeSeriesArray timeReferenceInputVariable = null;
    @Output
    TimeSeriesArray outputVariable = null;
    private long timeZero = Long.MIN_VALUE;
    private RelativePeriod forecastLoopSearchPeriod = null;

    @Override
    public void setTimeZero(long timeZero) {
        this.timeZero = timeZero;
    }

    @Override
    public void setTransformationRunPeriod(Period period) {
        this.period = period;
    }

    @Override
    public void calculate() throws Exception {
        // The reference series decides whether float values or coverage grids are transferred.
        boolean scalar = timeReferenceInputVariable.isScalar();

        for (int i = 0; i < timeReferenceInputVariable.size(); i++) {
            long time = timeReferenceInputVariable.getTime(i);
            if (!period.contains(time)) {
                continue;
            }
            // Checks for thread interruption once per 100 reference times, at i = 99, 199 and so
            // on.
            if (i % 100 == 99) { ThreadUtils.checkInterrupted(); }
            float outputValue = Float.NaN;
            // These defaults stand whenever no rule below yields a value: NaN with flag 9.
            byte outputValueFlag = 9;
            Coverage coverage = null;
            final int index = equidistantInputVariable.indexOfTime(time);
            // The exact match is used only if it exists, is not deleted, and is not unreliable
            // while ignoreMissing is true; with ignoreMissing false, an unreliable exact value is
            // copied as it is.
            if (index == -1 || equidistantInputVariable.isValueDeleted(index) ||
                    (equidistantInputVariable.isValueUnreliable(index) && ignoreMissing)) {
                int before = getLastInputIndexBeforeOutputTime(time);
                int after = getFirstInputIndexAfterOutputTime(time);
                // With no neighbour on either side the time is skipped, so nothing, not even a
                // missing value, is written for it.
                if (before == -1 && after == -1) {
                    continue;
                }
                switch (currentType) {
                    case CLOSEST:
                        if (before == -1) {
                            // With nothing before, the later value is used only if it is no
                            // farther away than the start of the input's view period. For example,
                            // time 10:00, view start 08:00 and next value 13:00 give 3h > 2h, so
                            // the output stays missing.
                            long viewPeriodStartTimeForInput = timeZero + ((FewsTimeSeriesHeader)equidistantInputVariable.getHeader()).getTimeSeriesSet().getRelativeViewPeriod().getRelativeStartTime();
                            if (equidistantInputVariable.getTime(after) - time > time - viewPeriodStartTimeForInput) {
                                break;
                            }
                        } else if (after == -1) {
                            // Mirror of the case above: the earlier value is dropped when the end
                            // of the input's view period lies closer than it does.
                            long viewPeriodEndTimeForInput = timeZero + ((FewsTimeSeriesHeader)equidistantInputVariable.getHeader()).getTimeSeriesSet().getRelativeViewPeriod().getRelativeEndTime();
                            if (time - equidistantInputVariable.getTime(before) > viewPeriodEndTimeForInput - time) {
                                break;
                            }
                        }
                        // Each neighbour farther than timeWindow from the output time is dropped;
                        // if both are dropped, the output stays missing.
                        if (timeWindow != 0) {
                            if (before != -1 && equidistantInputVariable.getTime(before) < time - timeWindow) {
                                // If closest before is before timeWindow start, then look for after value
                                before = -1;
                            }
                            if (after != -1 && equidistantInputVariable.getTime(after) > time + timeWindow) {
                                after = -1;
                            }
                            if (before == -1 && after == -1) {
                                break;
                            }
                        }
                        final int closest;
                        if (before == -1) {
                            closest = after;
                        } else if (after == -1) {
                            closest = before;
                        } else if (time - equidistantInputVariable.getTime(before) < equidistantInputVariable.getTime(after) - time) {
                            closest = before;
                        } else {
                            closest = after;
                        }
                        if (scalar) {
                            outputValue = equidistantInputVariable.getValue(closest);
                        } else {
                            coverage = equidistantInputVariable.getCoverage(closest);
                        }
                        outputValueFlag = equidistantInputVariable.getFlag(closest);
                        break;
                    case CLOSEST_FORWARD:
                        // Uses the next usable value, limited by the window when one is set; the
                        // window bound is inclusive.
                        if (after != -1 && (timeWindow == 0 || equidistantInputVariable.getTime(after) <= time + timeWindow)) {
                            if (scalar) {
                                outputValue = equidistantInputVariable.getValue(after);
                            } else {
                                coverage = equidistantInputVariable.getCoverage(after);
                            }
                            outputValueFlag = equidistantInputVariable.getFlag(after);
                        }
                        break;
                    case CLOSEST_BACKWARD:
                        // Same as the forward case, looking back in time.
                        if (before != -1 && (timeWindow == 0 || equidistantInputVariable.getTime(before) >= time - timeWindow)) {
                            if (scalar) {
                                outputValue = equidistantInputVariable.getValue(before);
                            } else {
                                coverage = equidistantInputVariable.getCoverage(before);
                            }
                            outputValueFlag = equidistantInputVariable.getFlag(before);
                        }
                        break;
                    case LINEAR:
                        // Interpolation needs both neighbours and, when a window is set, both of
                        // them inside it.
                        if (before == -1 ||
                            after == -1 ||
                            (
                                timeWindow != 0 &&
                                (equidistantInputVariable.getTime(before) < time - timeWindow ||
                                 equidistantInputVariable.getTime(after) > time + timeWindow))) {
                            break;
                        }
                        long beforeTime = equidistantInputVariable.getTime(before);
                        long afterTime = equidistantInputVariable.getTime(after);
                        // Time-weighted mean: 2 at 00:00 and 6 at 04:00 give, at 01:00, (6*1h +
                        // 2*3h)/4h = 3.
                        outputValue = (equidistantInputVariable.getValue(after) * (time - beforeTime) + equidistantInputVariable.getValue(before) * (afterTime - time)) / (afterTime - beforeTime);
                        byte beforeFlag = equidistantInputVariable.getFlag(before);
                        byte afterFlag = equidistantInputVariable.getFlag(after);
                        // The flag is the combination of both neighbour flags returned by
                        // getCombinedFlag.
                        outputValueFlag = TransformationModuleUtils.getCombinedFlag(Flag.get(beforeFlag), Flag.get(afterFlag)).toByte();
                        break;
                    case MISSING:
                        outputValue = Float.NaN;
                        outputValueFlag = 9;
                        break;
                    default:
                        throw new Exception("InterpolationType '" + currentType + "' is unknown.");
                }
            } else {
                if (scalar) {
                    outputValue = equidistantInputVariable.getValue(index);
                } else {
                    coverage = equidistantInputVariable.getCoverage(index);
                }
                outputValueFlag = equidistantInputVariable.getFlag(index);
            }
            // A deleted reference value overrides whatever flag was sampled with 10, while the
            // sampled value is still passed on.
            if (timeReferenceInputVariable.isValueDeleted(i)) {
                outputValueFlag = 10;
            }
            setOutputValue(scalar, outputValue, outputValueFlag, coverage, time);
        }
    }

    /**
     * Writes a missing value when the flag counts as unreliable, and the value or coverage
     * otherwise. In both cases the flag is then set on the entry at that time, which
     * putMissingValue or putOriginal must have created first.
     */
    private void setOutputValue(boolean scalar, float outputValue, byte outputValueFlag, Coverage coverage, long time) {
        if (TimeSeriesArray.isUnreliable(outputValueFlag)) {
            outputVariable.putMissingValue(time);
        } else {
            if (scalar) {
                outputVariable.putOriginal(time, outputValue);
            } else {
                outputVariable.putOriginal(time, coverage);
            }
        }
        int outputIndex = outputVariable.indexOfTime(time);
        outputVariable.setFlag(outputIndex, outputValueFlag);
    }

    /**
     * Starts at lastIndexBeforeTime and keeps stepping back past deleted values, returning -1 once
     * none is left.
     */
    private int getLastInputIndexBeforeOutputTime(long time) {
        int index = equidistantInputVariable.lastIndexBeforeTime(time);
        while (index != -1 && equidistantInputVariable.isValueDeleted(index)) {
            index = equidistantInputVariable.lastIndexBeforeTime(equidistantInputVariable.getTime(index));
        }
        if (index == -1) {
            return index;
        }

        // With ignoreMissing false, unreliable values are accepted as neighbours; otherwise the
        // search goes on through lastIndexOfReliableOrDoubtful from that index.
        if (!ignoreMissing) {
            return index;
        }

        return equidistantInputVariable.lastIndexOfReliableOrDoubtful(index);
    }

    /**
     * Same search forward in time, finishing with indexOfReliableOrDoubtful(index, true) when
     * ignoreMissing is true.
     */
    private int getFirstInputIndexAfterOutputTime(long time) {
        int index = equidistantInputVariable.firstIndexAfterTime(time);
        while (index != -1 && equidistantInputVariable.isValueDeleted(index)) {
            index = equidistantInputVariable.firstIndexAfterTime(equidistantInputVariable.getTime(index));
        }
        if (index == -1) {
            return index;
        }

        if (!ignoreMissing) {
            return index;
        }

        return equidistantInputVariable.indexOfReliableOrDoubtful(index, true);
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionBaseComplexType) throws Exception {
        final SampleEquidistantComplexType sampleEquidistant = (SampleEquidistantComplexType) functionBaseComplexType;
        // valueOf throws IllegalArgumentException when the converted name matches no
        // InterpolationType constant.
        this.currentType = InterpolationType.valueOf(TextUtils.fromCamelCaseToUpperCaseWithUnderScores(sampleEquidistant.getInterpolationType().toString()));
        this.ignoreMissing = sampleEquidistant.getIgnoreMissing();
        // Without a configured window, timeWindow keeps 0, which turns off every window check in
        // calculate.
        if (sampleEquidistant.getTimeWindow() != null) {
            this.timeWindow = CastorUtils.createTimeSpanFromCastor(sampleEquidistant.getTimeWindow(), ConfigFile.NONE);
        }
        // An absent search period becomes RelativePeriod.NEVER, so the field is not null once
        // configuration has run.
        this.forecastLoopSearchPeriod = sampleEquidistant.getForecastLoopSearchPeriod() == null ?
                RelativePeriod.NEVER :
                CastorUtils.createRelativePeriodFromCastor(sampleEquidistant.getForecastLoopSearchPeriod(), "forecastLoopSearchPeriod", ConfigFile.NONE);
    }

    /**
     * Only inputs other than the reference series get the requested extension. This leaves the
     * neighbour searches room around the run period, while the reference times are only read and
     * need none.
     */
    @Override
    public long getAbsoluteExtensionOfViewPeriodForInputVariable(String inputVariableId, long extension) {
        if (inputVariableId != null && inputVariableId.equalsIgnoreCase("timeReferenceInputVariable")) {
            return 0;
        } else {
            return extension;
        }
    }

    /**
     * Resolved against timeZero, so setTimeZero must run first or Long.MIN_VALUE is used.
     */
    @Override
    public Period getForecastLoopSearchPeriod() throws Exception {
        return forecastLoopSearchPeriod.getPeriod(timeZero);
    }
}
