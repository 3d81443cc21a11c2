/*
 * Spreads one input time series onto a finer, equidistant output time series using a configured
 * rule: linear interpolation (instantaneous), an even split of each accumulated value
 * (accumulative), scaling by configured weights, or holding each value constant. createFromCastor
 * turns the parsed configuration into a rule string and an optional coefficient array. transform
 * then walks each pair of consecutive input times, maps both times to output indices and fills the
 * output values between them. The maps passed to transform must each hold exactly one
 * TimeSeriesArrays containing exactly one series.
 */
package nl.ixvodex.fews.system.plugin.transformation;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;

import nl.ixvodex.fews.castor.CoefficientComplexType;
import nl.ixvodex.fews.castor.DisaggregationComplexType;
import nl.ixvodex.fews.castor.types.DisaggregationRuleEnumStringType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DisaggregateTransformator extends Transformator {
    private static final Logger log = LogManager.getLogger();
    /**
     * The rule names are compared case-insensitively against the configured rule string in
     * transform, so any spelling of case matches.
     */
    private static final String INSTANTANEOUS = DisaggregationRuleEnumStringType.INSTANTANEOUS.toString();
    private static final String ACCUMULATIVE = DisaggregationRuleEnumStringType.ACCUMULATIVE.toString();
    private static final String WITHWEIGHTS = DisaggregationRuleEnumStringType.DISAGGREGATEUSINGWEIGHTS.toString();
    private static final String CONSTANT  = DisaggregationRuleEnumStringType.CONSTANT.toString();

    private String rule;
    /**
     * Null when the configuration lists no coefficients; only the weights rule needs them, and it
     * checks for them when it first meets a reliable value.
     */
    private Float[] coefficients;

    public static DisaggregateTransformator createFromCastor(String id, DisaggregationComplexType disaggregation) throws IllegalArgumentException {
        if (disaggregation == null)
            throw new IllegalArgumentException("No valid Configuration");
        String rule = disaggregation.getRule().toString();
        if (log.isDebugEnabled()) log.debug("rule " + rule);
        Float[] coefficients = null;
        // The array grows by one slot per enumerated coefficient, keeping configuration order, so
        // coefficients 0.2, 0.3, 0.5 become {0.2, 0.3, 0.5}.
        if (disaggregation.getCoefficientCount() > 0) {
            coefficients = Clasz.boxedFloats.emptyArray();
            Enumeration enumeration = disaggregation.enumerateCoefficient();
            while (enumeration.hasMoreElements()) {
                coefficients = ObjectArrayUtils.resize(coefficients, coefficients.length + 1);
                coefficients[coefficients.length - 1] = ((CoefficientComplexType)enumeration.nextElement()).getValue();
            }
        }
        return new DisaggregateTransformator(id, rule, coefficients);
    }

    public DisaggregateTransformator(String id, String rule, Float[] coefficients) {
		super(id, "Disaggregation");
		// Only the rule is validated here; an unknown but non-empty rule is accepted and fails
		// later in transform.
		if (rule == null || rule.equalsIgnoreCase(""))
			throw new IllegalArgumentException("Disaggregation Rule should be given. Value of rule = " + rule);
		this.rule = rule;
        this.coefficients = coefficients;
	}

    @Override
    public void transform(Map allSeriesIn, ArrayList inputKeys, ArrayList outputKeys, Map allSeriesOut, ArrayList outputGroupIds, ArrayList outputValues, Object context) throws WorkflowPluginException {
        transform(allSeriesIn, inputKeys, outputKeys, allSeriesOut, outputGroupIds, outputValues);
    }

    @Override
    public void transform(Map allSeriesIn, ArrayList inputKeys, Map allSeriesOut) throws WorkflowPluginException {
        // These checks count map entries, not series; the series count inside the single
        // TimeSeriesArrays is checked separately below.
        if (allSeriesIn.values().size() != 1) {
            throw new IllegalArgumentException("Only one TimeSeries allowed in allSeriesIn");
        }
        if (allSeriesOut.values().size() != 1) {
            throw new IllegalArgumentException("Only one TimeSeries allowed in allSeriesOut");
        }
        // input timeseries is in allSeriesIn
        TimeSeriesArrays allSeriesIn_ = (TimeSeriesArrays) allSeriesIn.values().iterator().next();
        if (allSeriesIn_.size() != 1) {
            throw new RuntimeException("Disaggregate function works only for a single TimeSeries. Input TimeSeries size =  " + allSeriesIn_.size());
        }
        TimeSeriesArray inputTimeSeries = allSeriesIn_.get(0);
        // An empty input returns before the output is touched, so the output keeps whatever values
        // it already held.
        if (inputTimeSeries.isEmpty()) {
            if (log.isInfoEnabled()) log.info("Input TimeSeries Empty " + inputTimeSeries + ". Cannot Perform Disaggregation");
            return;
        }
        // Marks unreliable input values missing before any of them are interpolated or copied into
        // the output.
        inputTimeSeries.setAllUnreliableToMissing();

        TimeSeriesArrays allSeriesOut_ = (TimeSeriesArrays) allSeriesOut.values().iterator().next();
        if (allSeriesOut_.size() != 1) {
            throw new RuntimeException("Disaggregate function works only for a single TimeSeries. Output TimeSeries size =  " + allSeriesOut_.size());
        }
        TimeSeriesArray outputTimeSeries = allSeriesOut_.get(0);
        // An empty output is only logged; the loop below then finds no indices and skips every
        // interval.
        if (outputTimeSeries.size() <= 0) {
            log.warn("Output TimeSeries Empty " + outputTimeSeries + ". Cannot Perform Disaggregation");
        }
        // Index arithmetic below counts output steps between two indices, which assumes a regular
        // output step.
        if (!outputTimeSeries.getTimeStep().isRegular()) {
            throw new WorkflowPluginException("Disaggregate function works only for a EquiDistant output TimeSeries.");
        }

        boolean isInstantaneous = rule.equalsIgnoreCase(INSTANTANEOUS);
        boolean isConstant = rule.equalsIgnoreCase(CONSTANT);
        boolean isWithWeights = rule.equalsIgnoreCase(WITHWEIGHTS);
        boolean isAccumulative = rule.equalsIgnoreCase(ACCUMULATIVE);

        int inputSize = inputTimeSeries.size();
        // Each pass handles the interval from input time i-1 to input time i, so an input with a
        // single value produces nothing.
        for (int i = 1; i < inputSize; i++) {
            long t1, t2;
            int beginTimeIndex, endTimeIndex;
            t1 = inputTimeSeries.getTime(i - 1);
            t2 = inputTimeSeries.getTime(i);
            // indexOfTime gives a negative result when the time is not exactly on the output grid.
            beginTimeIndex = outputTimeSeries.indexOfTime(t1);
            endTimeIndex = outputTimeSeries.indexOfTime(t2);
            // For irregular input, and always for the constant and weights rules, an inexact time
            // is snapped inward to the first output step after t1 and the last output step before
            // t2; otherwise an inexact time causes the interval to be skipped.
            if (!inputTimeSeries.getTimeStep().isRegular() || isConstant || isWithWeights) {
                if (beginTimeIndex < 0)
                    beginTimeIndex = outputTimeSeries.firstIndexAfterTime(t1);
                if (endTimeIndex < 0)
                    endTimeIndex = outputTimeSeries.lastIndexBeforeTime(t2);
            }
            // Intervals that cannot be placed on the output are skipped with a debug message
            // rather than failing the whole transform.
            if (beginTimeIndex < 0) {
                if (log.isDebugEnabled()) log.debug("No Start Time " + new Date(t1) + " found in output TimeSeries, cannot perform disaggregation : " + rule + " for this time");
                continue;
            }
            if (endTimeIndex < 0) {
                if (log.isDebugEnabled()) log.debug("No End Time " + new Date(t2) + " found in output TimeSeries, cannot perform disaggregation : " + rule + " for this time");
                continue;
            }
            if (isInstantaneous) {
                if (!inputTimeSeries.isValueUnreliable(i - 1) && !inputTimeSeries.isValueUnreliable(i)) {
                    // Interpolates between the two input values (count 2, starting at i-1) over
                    // every output index from beginTimeIndex to endTimeIndex inclusive; if only
                    // one end is reliable, only that end value is copied to its output index.
                    outputTimeSeries.interpolateLinear(inputTimeSeries, i-1, (i) - (i-1) + 1, beginTimeIndex, endTimeIndex - beginTimeIndex + 1);
                } else if (!inputTimeSeries.isValueUnreliable(i - 1)) {
                    outputTimeSeries.copyFrom(inputTimeSeries, i - 1, beginTimeIndex);
                } else if (!inputTimeSeries.isValueUnreliable(i)) {
                    outputTimeSeries.copyFrom(inputTimeSeries, i, endTimeIndex);
                }
            } else if (isAccumulative) {
                // The accumulated value at time i is divided evenly over the output steps after
                // beginTimeIndex up to endTimeIndex; for example 6 at begin 0 and end 3 gives 2 at
                // indices 1, 2 and 3.
                int numOfGaps = endTimeIndex - beginTimeIndex;
                if (!inputTimeSeries.isValueUnreliable(i)) {
                    outputTimeSeries.copySingleValueToRange(inputTimeSeries, i, beginTimeIndex + 1, endTimeIndex - beginTimeIndex, 1f / (numOfGaps), 0f);
                }
            } else if (isWithWeights) {
                if (!inputTimeSeries.isValueUnreliable(i)) {
                    if (coefficients == null) {
                        throw new WorkflowPluginException("Disaggregation Rule " + rule + " must have coeffcients (weights) defined");
                    }
                    int k = 0; // index for coefficients
                    // When the interval has fewer output steps than there are weights, only the
                    // first interval starts partway through the weights; for 4 weights and 2
                    // steps, k starts at 2 so coefficients[2] and [3] are used.
                    if ((endTimeIndex - beginTimeIndex) < coefficients.length) { // if number of coeffcients are more
                        if (i == 1) { // use last component of the first coefficient, so shift the coeffcients
                            k = (coefficients.length - (endTimeIndex - beginTimeIndex));
                        }
                    } else if ((endTimeIndex - beginTimeIndex) > coefficients.length) { // if num of coefficients is less than number of timesteps in output
                        log.warn("More Coefficients (" + coefficients.length + ") are provided then number of timesteps in the Output series - " + allSeriesOut_);
                    }
                    for (int j = beginTimeIndex + 1; j <= endTimeIndex; j++) {
                        // k wraps back to the first weight, so with 2 weights over 5 steps the
                        // weights run 0, 1, 0, 1, 0.
                        if (k >= coefficients.length) {  // this will happen if the user has given fewer coefficients than output spaces
                            k = 0;
                        }
                        outputTimeSeries.copyFrom(inputTimeSeries, i, j, coefficients[k], 0f);
                        k++;
                    }
                    // For the first interval the start output index also gets the first input
                    // value, scaled by the last weight.
                    if (i == 1) {
                        // copy the last component of the first coefficient
                        outputTimeSeries.copyFrom(inputTimeSeries, i - 1, beginTimeIndex, coefficients[coefficients.length - 1], 0f);
                    }
                }
            } else if (isConstant) {
                if (!inputTimeSeries.isValueUnreliable(i - 1)) {
                    // Holds the value at i-1 from beginTimeIndex for count steps; with t2 exactly
                    // on the grid, begin 0 and end 3 fill indices 0 to 2, leaving index 3 to the
                    // next interval, while an inexact t2 adds one so indices 0 to 3 are filled.
                    int count = endTimeIndex - beginTimeIndex;
                    if (outputTimeSeries.indexOfTime(t2) < 0) {
                        count++;
                    }
                    outputTimeSeries.copySingleValueToRange(inputTimeSeries, i - 1, beginTimeIndex, count);
                    // On the last interval nothing follows to fill the exact end step, so the
                    // final input value is copied there if it is still unreliable.
                    if (i == inputSize - 1 && outputTimeSeries.isValueUnreliable(endTimeIndex) && outputTimeSeries.indexOfTime(t2) >= 0) { // in this case the last value should also be copied
                        outputTimeSeries.copyFrom(inputTimeSeries, i, endTimeIndex);
                    }
                }
            } else {
                // Thrown inside the loop, so an unsupported rule fails only when at least one
                // interval could be placed on the output.
                throw new WorkflowPluginException("Disaggregation Rule " + rule + "not supported at present");
            }
        }
    }
}
