package nl.ixvodex.fews.system.plugin.transformation;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;

import nl.ixvodex.fews.castor.CoefficientComplexType;
import nl.ixvodex.fews.castor.DisaggregationComplexType;
import nl.ixvodex.fews.castor.types.DisaggregationRuleEnumStringType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class DisaggregateTransformator extends Transformator {
    private static final Logger log = Logger.getLogger(DisaggregateTransformator.class);
    private static final String INSTANTANEOUS = DisaggregationRuleEnumStringType.INSTANTANEOUS.toString();
    private static final String ACCUMULATIVE = DisaggregationRuleEnumStringType.ACCUMULATIVE.toString();
    private static final String WITHWEIGHTS = DisaggregationRuleEnumStringType.DISAGGREGATEUSINGWEIGHTS.toString();
    private static final String CONSTANT = DisaggregationRuleEnumStringType.CONSTANT.toString();

    private String rule;
    private Float[] coefficients;

    public static DisaggregateTransformator createFromCastor(String transformationRuleId, DisaggregationComplexType config)
    throws IllegalArgumentException {

        if (config == null) throw new IllegalArgumentException("No valid Configuration");

        String rule = config.getRule().toString();
        if (log.isDebugEnabled()) log.debug("rule " + rule);
        Float[] coefficients = null;
        // Coefficients keep config order, which decides which weight falls on which output step.
        // They stay null when none are given, and only the weights rule rejects that.
        if (config.getCoefficientCount() > 0) {
            coefficients = new Float[0];
            for (Enumeration e = config.enumerateCoefficient(); e.hasMoreElements();) {
                coefficients = ObjectArrayUtils.resize(coefficients, coefficients.length+1);
                int index = coefficients.length-1;
                CoefficientComplexType coefficientComplexType = (CoefficientComplexType) e.nextElement();
                coefficients[index] = coefficientComplexType.getValue();
            }
        }

        return new DisaggregateTransformator(transformationRuleId, rule, coefficients);
    }

    public DisaggregateTransformator(final String transformationRuleId, final String rule, final Float[] coefficients) {
        super(transformationRuleId, "Disaggregation");
        // An unknown non-empty rule is accepted here. It only fails in transform, once an interval
        // gets past the index checks.
        if ((rule == null) || (rule.equalsIgnoreCase(TransformationUtils.emptyString)))
            throw new IllegalArgumentException("Disaggregation Rule should be given. Value of rule = " + rule);

        this.rule = rule;
        this.coefficients = coefficients;
    }

    @Override
    public void transform(final Map seriesIn, final ArrayList parametersIn, final ArrayList locationsIn,
                          final Map seriesOut, final ArrayList parametersOut, final ArrayList locationsOut,
                          final Object auxInfo   )
    throws WorkflowPluginException {

        // auxInfo is not used.
        transform(seriesIn, parametersIn, locationsIn, seriesOut, parametersOut, locationsOut);
    }

    @Override
    public void transform(final Map allSeriesIn, final ArrayList parametersIn, final Map allSeriesOut)
    throws WorkflowPluginException {
        
        // Each map must hold exactly one TimeSeriesArrays, and each of those exactly one array.
        if (allSeriesIn.values().size() != 1)
            throw new IllegalArgumentException("Only one TimeSeries allowed in allSeriesIn");
        if (allSeriesOut.values().size() != 1)
            throw new IllegalArgumentException("Only one TimeSeries allowed in allSeriesOut");

        // Input TimeSeries
        TimeSeriesArrays inputSeriesArrays = (TimeSeriesArrays) allSeriesIn.values().iterator().next();
        if (inputSeriesArrays.size() != 1)
            throw new RuntimeException("Disaggregate function works only for a single TimeSeries. Input TimeSeries size =  " + inputSeriesArrays.size());

        TimeSeriesArray srcTimeSeries = inputSeriesArrays.get(0);
        if (srcTimeSeries.isEmpty()) {
            log.info("Input TimeSeries Empty " + srcTimeSeries +". Cannot Perform Disaggregation");
            return;
        }

        // This runs before the loop, so every interval reads input whose unreliable values have
        // already been set to missing.
        srcTimeSeries.setAllUnreliableToMissing();

        // Output TimeSeries
        TimeSeriesArrays outputSeriesArrays = (TimeSeriesArrays) allSeriesOut.values().iterator().next();

        if (outputSeriesArrays.size() != 1)
            throw new RuntimeException("Disaggregate function works only for a single TimeSeries. Output TimeSeries size =  " + outputSeriesArrays.size());

        TimeSeriesArray dstTimeSeries  = outputSeriesArrays.get(0);
        if (dstTimeSeries.size() <=0) {
            log.warn("Output TimeSeries Empty " + dstTimeSeries +". Cannot Perform Disaggregation");
        }

        // Index lookups and step counts below rely on an equidistant output.
        if (!dstTimeSeries.getTimeStep().isRegular())
            throw new WorkflowPluginException("Disaggregate function works only for a EquiDistant output TimeSeries.");

        // Derived DisaggregationRule information
        boolean isRuleInstantaneous   = rule.equalsIgnoreCase(INSTANTANEOUS);
        boolean isRuleConstant        = rule.equalsIgnoreCase(CONSTANT);
        boolean isRuleWithWeights     = rule.equalsIgnoreCase(WITHWEIGHTS);
        boolean isRuleAccumulative    = rule.equalsIgnoreCase(ACCUMULATIVE);


        int iLengthInputSeries = srcTimeSeries.size();
        // The algoritm loops over the given timestep and disaggregate that value over the output timeseries in the range of input time points

        // Assume we have Jan value for 2009 and the output timeseries for 2009 is half-yearly. Then value at January 1st timestep is not used
        // Assume we have January 1st value for 2009, Jan 1st value for 2010, Jan 1st value for 2011 and the output timeseries for 2009 is five mins, Then
        // the timesteps in:  January 1st 2009 upto January 1st 2010 the January 1st value 2009 is used. then January 1st 2010 upto January 1st 2011 the
        // January 1st value 2010 is used.
        // So when lopping the start timesteps overlap in the begin and end time is included.
        // Only the First input value get disaggregated at the first timestep.
        for (int srcIndexTime = 1; srcIndexTime < iLengthInputSeries; srcIndexTime++) {
             // Each pass handles the interval from input value i-1 to i. An input holding one
             // value runs no pass and leaves the output untouched.
             int srcIndexTimePrevious = srcIndexTime-1;
            // Lets derive the time ranges, for disaggregation
            long srcTimeStart = srcTimeSeries.getTime(srcIndexTimePrevious);
            long srcTimeEnd   = srcTimeSeries.getTime(srcIndexTime);
            int dstIndexTimeStart = dstTimeSeries.indexOfTime(srcTimeStart);
            int dstIndexTimeEnd   = dstTimeSeries.indexOfTime(srcTimeEnd);

            // Instantaneous and accumulative rules on a regular input need exact time matches.
            // Otherwise, a bound missing from the output snaps inward to the nearest output step
            // inside the interval.
            if ( (!srcTimeSeries.getTimeStep().isRegular()) ||  (isRuleConstant) || (isRuleWithWeights)) {
                if (dstIndexTimeStart < 0)
                    dstIndexTimeStart = dstTimeSeries.firstIndexAfterTime(srcTimeStart);

                if (dstIndexTimeEnd < 0)
                    dstIndexTimeEnd = dstTimeSeries.lastIndexBeforeTime(srcTimeEnd);
            }

            // An interval with a bound not found in the output is skipped as a whole, not clipped.
            if (dstIndexTimeStart <0) {
                if (log.isDebugEnabled()) log.debug("No Start Time " + new Date(srcTimeStart) + " found in output TimeSeries, cannot perform disaggregation : " + rule + " for this time");
                continue;
            }

            if (dstIndexTimeEnd <0) {
                if (log.isDebugEnabled()) log.debug("No End Time " + new Date(srcTimeEnd) + " found in output TimeSeries, cannot perform disaggregation : " + rule + " for this time");
                continue;
            }

            // With both ends reliable, values are interpolated over the start to end steps
            // inclusive. With one end missing, only that one end point is copied and the steps
            // between stay as they were.
            if (isRuleInstantaneous) {
                if (!(srcTimeSeries.isValueUnreliable(srcIndexTimePrevious) || srcTimeSeries.isValueUnreliable(srcIndexTime))) {
                    // interpoate the instanteneous not missing values  to the dstTimeSeries from given srcTimeSeries
                    dstTimeSeries.interpolateLinear(srcTimeSeries, srcIndexTimePrevious, (srcIndexTime-srcIndexTimePrevious)+1, dstIndexTimeStart,  (dstIndexTimeEnd-dstIndexTimeStart)+1);
                }
                // Both or only one value is missing
                else if (!(srcTimeSeries.isValueUnreliable(srcIndexTimePrevious))) { // Only srcIndexTimePrevious value present copy it to the dst time series
                    dstTimeSeries.copyFrom(srcTimeSeries, srcIndexTimePrevious, dstIndexTimeStart);
                }
                else if (!(srcTimeSeries.isValueUnreliable(srcIndexTime))) { // Only srcIndexTime value present copy it to the dst time series
                    dstTimeSeries.copyFrom(srcTimeSeries, srcIndexTime, dstIndexTimeEnd);
                }
            }
            else if (isRuleAccumulative) {
                // The value at the end of the interval is spread over the n steps after start,
                // using factor 1/n. For example, 4 steps pass a factor of 0.25 each. The start
                // step is left alone because the previous interval owns it.
                int nrofDstTimeSteps = dstIndexTimeEnd - dstIndexTimeStart;
                if (!(srcTimeSeries.isValueUnreliable(srcIndexTime))) {
                    dstTimeSeries.copySingleValueToRange(srcTimeSeries, srcIndexTime, dstIndexTimeStart+1, dstIndexTimeEnd-dstIndexTimeStart, 1f / nrofDstTimeSteps, 0);
                }
            }

            else if (isRuleWithWeights) {
                if (!(srcTimeSeries.isValueUnreliable(srcIndexTime))) {
                    if (coefficients == null)
                        throw new WorkflowPluginException("Disaggregation Rule " + rule + " must have coeffcients (weights) defined");

                    // Coefficients in XML config file can be defined by number from the same amount as the
                    // number of timesteps in the output timeseries, less than or equal. If they are less equal
                    // the time serie is repeated if the end of the list is reached
                    int index = 0;

                    //Test if we have enough or more coeficients to cover all the values in output timeseries
                    if ((dstIndexTimeEnd-dstIndexTimeStart) < coefficients.length) {
                        // Set correct start index in the coefficients array if this the first loop for this timeseries
                        if (srcIndexTime == 1)
                            index = coefficients.length - (dstIndexTimeEnd-dstIndexTimeStart);
                    }
                    else if ((dstIndexTimeEnd-dstIndexTimeStart) > coefficients.length)
                        log.warn("More Coefficients ("+coefficients.length+") are provided then number of timesteps in the Output series - "+ outputSeriesArrays);

                    // Weights fill the steps after start up to and including end, wrapping back to
                    // the first coefficient when the list runs out. On the first interval, if
                    // there are more coefficients than steps, counting starts so that the last
                    // ones are used: 12 coefficients over 3 steps gives indices 9, 10 and 11.
                    for (int i = dstIndexTimeStart+1; i<=dstIndexTimeEnd; i++) {
                        if (index >= coefficients.length)
                            index = 0;

                        dstTimeSeries.copyFrom(srcTimeSeries, srcIndexTime, i, coefficients[index].floatValue(), 0);

                        index ++;
                    }


                    // The first input value has no interval before it, so it is written to the
                    // start step, weighted by the last coefficient.
                    if (srcIndexTime == 1)
                        // First timestep in the input series is covered.
                        // The actual disaggregation for the first input value starts here.
                        dstTimeSeries.copyFrom(srcTimeSeries, srcIndexTime -1, dstIndexTimeStart,
                                               coefficients[coefficients.length-1].floatValue(),
                                               0);

                }
            }
            else if (isRuleConstant) {
                // The value at the interval start fills the start step and the steps after it,
                // stopping before the end step, which the next interval fills.
                if (!(srcTimeSeries.isValueUnreliable(srcIndexTime-1))) { // Non missing Values are toke care off only, it is insignificant to feed non-missingValue to these points i
                      // Assume we have 12 monthly data points from Jan upto Dec give only for 2009, If interpolation is done to 2011. then dec 2010 and Jan 1st 2011 is not set
                    int length = dstIndexTimeEnd-dstIndexTimeStart;

                    // When the end time is not an output step, end has already snapped to the last
                    // step before it, so length grows by one to include that step.
                    if (dstTimeSeries.indexOfTime(srcTimeEnd) < 0)
                        length = length + 1;

                    dstTimeSeries.copySingleValueToRange(srcTimeSeries, srcIndexTime-1, dstIndexTimeStart,  length);

                    // Only on the last interval: the final input value has no interval after it.
                    // It is copied only if the end step is still missing and lies exactly on the
                    // input time.
                    if ((srcIndexTime == (iLengthInputSeries-1)) && (dstTimeSeries.isValueUnreliable(dstIndexTimeEnd)) ) {
                        if (dstTimeSeries.indexOfTime(srcTimeEnd) >= 0) {
                            dstTimeSeries.copyFrom(srcTimeSeries, srcIndexTime, dstIndexTimeEnd);
                        }
                    }
                }
           }
           else throw new WorkflowPluginException("Disaggregation Rule " + rule + "not supported at present");
        }
    }
}
