/*
 * Merges several input time series into one output by priority: for each output time it walks the
 * inputs in configured or reversed order and writes those whose value there counts as usable,
 * recording which input was used. Configuration arrives through setFunctionComplexType, the
 * coefficient set provider and the task run descriptor. calculate then checks that all inputs
 * share the output's value type, runs the merge in dataHierarchy, and replaces remaining
 * unreliable output values with the fill constant when one is configured. The order is decided per
 * time, either from a boolean location attribute or from the valid coefficient set, and input
 * comments are carried to output times that end up missing.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.merge;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.MergeSimpleCoefficientSetComplexType;
import nl.ixvodex.fews.castor.MergeSimpleComplexType;
import nl.ixvodex.fews.castor.types.MergeSimpleOverrulingQualityFlagEnumStringType;
import nl.ixvodex.fews.castor.types.MergeSimpleOverrulingSourceFlagEnumStringType;
import nl.ixvodex.fews.openapi.transformationmodule.AllowSplitRunPeriods;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSet;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetProviderConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.AllowMissingInputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.UseUnreliableInputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.OverrulingQualityFlagProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.OverrulingSourceFlagProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MergeSimpleFunction implements AllowMissingInputValueFunction,
        AllowSplitRunPeriods,
        UseUnreliableInputValueFunction,
        Calculation,
        FunctionComplexTypeConsumer,
        CoefficientSetProviderConsumer,
        OverrulingSourceFlagProvider,
        OverrulingQualityFlagProvider,
        TaskRunDescriptorConsumer {

    private static final Logger log = LogManager.getLogger();

    /**
     * NaN means no fill constant was configured, so calculate skips the final replacement of
     * unreliable output values.
     */
    private float fillGapConstant = Float.NaN;
    /**
     * Read only by copyComments; when false, no input comment is selected for a missing output
     * value.
     */
    private boolean copyCommentWhenMissing = false;
    /**
     * When true, an unreliable but non-missing input value whose flag source is 1 is still used in
     * the merge; overwritten from configuration in setFunctionComplexType.
     */
    private boolean keepManualValues = true;

    // input
    @Input TimeSeriesArray[] inputVariable = null;

    // output
    @Output TimeSeriesArray indexUsedInputVariable = null;
    /**
     * Receives the merged values; the optional indexUsedInputVariable output gets the 1-based
     * configured position of the input used at each time.
     */
    @Output TimeSeriesArray outputVariable = null;

    /**
     * Consulted per output time only when no reverse-order attribute id is configured.
     */
    private CoefficientSetProvider coefficientSetProvider = null;

    /**
     * One entry per configured input variable, null where that input has no overruling flag;
     * filled by setFunctionComplexType.
     */
    private Flag.Source[] overrulingSourceFlags = null;
    private Flag.Quality[] overrulingQualityFlags = null;
    /**
     * Supplies the region config and is passed when reading the reverse-order attribute, so it
     * must be set before calculate whenever an attribute id is configured.
     */
    private TaskRunDescriptor taskRunDescriptor;
    /**
     * When non-null, the per-time reverse decision comes from this location attribute instead of
     * coefficient sets.
     */
    private String reverseOrderAttributeId;

    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;

    }

    @Override
    public boolean allowMissingInput() {
        return true;
    }

    /**
     * dataHierarchy decides per value whether an unreliable input is used, including the exception
     * for manually completed values.
     */
    @Override
    public boolean useUnreliables() {
        return true;
    }

    /**
     * The cast requires a MergeSimpleComplexType, otherwise ClassCastException. The reverse-order
     * attribute id and the fill constant are only assigned when present and otherwise keep their
     * current values, while the comment and manual-value switches are always overwritten.
     */
    public void setFunctionComplexType(FunctionBaseComplexType type) {
        MergeSimpleComplexType mergeSimpleType = (MergeSimpleComplexType) type;

        if (mergeSimpleType.getMergeSimpleComplexTypeChoice() != null &&
                mergeSimpleType.getMergeSimpleComplexTypeChoice().getReverseOrderAttributeId() != null) {
            reverseOrderAttributeId = mergeSimpleType.getMergeSimpleComplexTypeChoice().getReverseOrderAttributeId();
        }

        if (mergeSimpleType.hasFillGapConstant())
            fillGapConstant = mergeSimpleType.getFillGapConstant();
        copyCommentWhenMissing = mergeSimpleType.getCopyCommentWhenMissing();
        keepManualValues = mergeSimpleType.getKeepManualUnreliables();
        setOverrulingSourceFlags(mergeSimpleType);
        setOverrulingQualityFlags(mergeSimpleType);
    }

    /**
     * Maps each input's configured quality code 0, 1, 2 to RELIABLE, DOUBTFUL, UNRELIABLE; an
     * input without one stays null, and any other code throws and aborts configuration.
     */
    private void setOverrulingQualityFlags(MergeSimpleComplexType type) {

        overrulingQualityFlags = new Flag.Quality[type.getInputVariable().length];
        for (int i = 0; i < overrulingQualityFlags.length; i++) {

            MergeSimpleOverrulingQualityFlagEnumStringType overrulingQualityFlag = type.getInputVariable()[i].getOverrulingQualityFlag();
            if (overrulingQualityFlag != null)
                switch (overrulingQualityFlag.getType()) {

                    case 0:
                        overrulingQualityFlags[i] = Flag.Quality.RELIABLE;
                        break;
                    case 1:
                        overrulingQualityFlags[i] = Flag.Quality.DOUBTFUL;
                        break;
                    case 2:
                        overrulingQualityFlags[i] = Flag.Quality.UNRELIABLE;
                        break;
                    default:
                        throw new RuntimeException("Unknown quality flag " + overrulingQualityFlag.getType());
                }
        }
    }

    /**
     * Same scheme as the quality flags: codes 0, 1, 2 become ORIGINAL, COMPLETED, CORRECTED per
     * input position, null when unset, and any other code throws.
     */
    private void setOverrulingSourceFlags(MergeSimpleComplexType type) {

        overrulingSourceFlags = new Flag.Source[type.getInputVariable().length];
        for (int i = 0; i < overrulingSourceFlags.length; i++) {

            MergeSimpleOverrulingSourceFlagEnumStringType overrulingSourceFlag = type.getInputVariable()[i].getOverrulingSourceFlag();
            if (overrulingSourceFlag != null)
                switch (overrulingSourceFlag.getType()) {

                    case 0:
                        overrulingSourceFlags[i] = Flag.Source.ORIGINAL;
                        break;
                    case 1:
                        overrulingSourceFlags[i] = Flag.Source.COMPLETED;
                        break;
                    case 2:
                        overrulingSourceFlags[i] = Flag.Source.CORRECTED;
                        break;
                    default:
                        throw new RuntimeException("Unknown source flag " + overrulingSourceFlag.getType());
                }
        }
    }

    /**
     * Returns the stored array itself, so callers see and can change the configured flags.
     */
    public Flag.Source[] getOverrulingSourceFlags() {
        return overrulingSourceFlags;
    }

    public Flag.Quality[] getOverrulingQualityFlags() {
        return overrulingQualityFlags;
    }

    // Calculate

    public void calculate() throws Exception {
        // Every input must have the output's value type, scalar or coverage; the first mismatch
        // aborts before any value is written.
        TimeSeriesArray.Type type = outputVariable.getType();
        for (int i = 0; i < inputVariable.length; i++)
            if (inputVariable[i].getType() != type)
                throw new Exception("Invalid configuration: input variable has type " +
                        (inputVariable[i].getType() == TimeSeriesArray.Type.SCALAR ? "scalar" : "coverage") +
                        " while output variable has type " +
                        (type == TimeSeriesArray.Type.SCALAR ? "scalar" : "coverage") +
                        ". Please make sure the input variables have the same value type (scalar or coverage) as the output variable.");

        // Merging runs first so that the fill constant only replaces what no input supplied.
        dataHierarchy();

        // Covers the whole output range and uses the output's required geometry for coverage
        // values.
        if (!Float.isNaN(fillGapConstant))
            TimeSeriesUtils.replaceUnreliables(outputVariable, 0, outputVariable.size(), fillGapConstant,
                    outputVariable.getRequiredGeometry());
    }

    /**
     * For a regular output step the output's own times are used, so index i in the result is also
     * the output index; for an irregular step the times come from all inputs, and the output may
     * not yet hold them.
     */
    private long[] createOutputTimes() {
        if (outputVariable.getTimeStep().isRegular())
            return outputVariable.toTimesArray();
        return new TimeSeriesArrays(inputVariable).toAllTimesArray();
    }

    private void dataHierarchy() throws Exception {
        FewsTimeSeriesHeader header = ((FewsTimeSeriesHeader) outputVariable.getHeader());
        // Counts, per configured input position, how many output times took their value from that
        // input; used only for the debug message.
        int nrTimesUsed[] = new int[inputVariable.length];
        long outputTimes[] = createOutputTimes();
        // Computed once so the per-time comment check below is skipped when no input carries
        // comments.
        boolean containsComment = TimeSeriesUtils.containsComment(inputVariable);

        for (int i = 0; i < outputTimes.length; i++) {
            long time = outputTimes[i];
            // Decided per time, so the priority order can switch within one run.
            boolean reverseOrderTimeSeries = reverseOrderTimeSeries(time);

            // Stays true until some input yields a usable value at this time; it then decides
            // whether an output slot created only for a comment is marked missing.
            boolean missingValueExists = true;
            for (int inp = 0; inp < inputVariable.length; inp++) {
                TimeSeriesArray input;
                // Reversed order walks from the last input to the first, e.g. with 3 inputs inp 0
                // reads inputVariable[2].
                if (reverseOrderTimeSeries)
                    input = inputVariable[inputVariable.length - inp - 1];
                else
                    input = inputVariable[inp];

                int j = input.indexOfTime(time);
                if (j != -1) {
                    boolean unreliable = input.isValueUnreliable(j);
                    // manually completed, non-missing values are treated as reliable when configured
                    if (unreliable && input.getFlagSource(j) == 1 && !input.isMissingValue(j) && keepManualValues)
                        unreliable = false;

                    if (!unreliable && missingValueExists)
                        missingValueExists = false;

                    // Each usable input is offered in turn; the boolean returned decides whether
                    // it is counted as the source for this time.
                    if (!unreliable) {
                        boolean replaced = false;
                        // With a regular step the loop index i is the output index, because
                        // outputTimes came from the output itself.
                        if (outputVariable.getTimeStep().isRegular()) {
                            replaced = TimeSeriesUtils.replaceUnreliables(input, j, outputVariable, i);
                        } else {
                            int index = outputVariable.indexOfTime(time);
                            // An irregular output lacking this time gets the input's value, flag
                            // and comment written at that time, which counts as replaced.
                            if (index == -1) {
                                TimeSeriesUtils.copyValueFlagComment(input, j, outputVariable, time);
                                replaced = true;
                            } else {
                                replaced = TimeSeriesUtils.replaceUnreliables(input, j, outputVariable, index);
                            }
                        }
                        if (replaced) {
                            // Example: with 3 inputs in reversed order, inp 0 maps to configured
                            // index 2 and the index series stores 3.0, the +1 making the stored
                            // position 1-based.
                            int configuredIndex = reverseOrderTimeSeries ? inputVariable.length - inp - 1 : inp;
                            nrTimesUsed[configuredIndex]++;
                            // The index and count refer to the configured input position, also
                            // when the inputs are visited in reversed order.
                            if (indexUsedInputVariable != null)
                                indexUsedInputVariable.put(time, configuredIndex + 1.0F);
                        }
                    }
                }
            }

            // An output time still absent after all inputs is only created when some input has a
            // comment at that time, so the comment has a slot to land in.
            int j = outputVariable.indexOfTime(time);
            if (j == -1 && containsComment && TimeSeriesUtils.containsCommentForTime(inputVariable, time)) {
                j = TimeSeriesUtils.ensureTime(outputVariable, time);
                if (missingValueExists) {
                    // With no usable input value at this time, the new slot is set to a missing
                    // value with flag byte 8.
                    outputVariable.setMissingValues(j, 1, (byte) 8);

                }
            }

            // Comments are copied only onto output values that are missing after merging.
            if (j != -1 && outputVariable.isMissingValue(j))
                copyComments(time);
        }

        logDebugMessage(header, nrTimesUsed);
    }

    /**
     * Selects, per input, its index at this time when comment copying is enabled, both headers are
     * FEWS headers and the input's header key differs from the output's; unselected inputs stay at
     * -1. TransformationModuleUtils.copyComment then works from these indices at the output's
     * index for the time.
     */
    private void copyComments(long time) {
        int[] index = new int[inputVariable.length];
        for (int i = 0; i < inputVariable.length; i++) {
            index[i] = -1;
            int j = inputVariable[i].indexOfTime(time);
            if (j != -1 && inputVariable[i].getHeader() instanceof FewsTimeSeriesHeader &&
                    outputVariable.getHeader() instanceof FewsTimeSeriesHeader) {
                FewsTimeSeriesHeader inputHeader = (FewsTimeSeriesHeader) inputVariable[i].getHeader();
                FewsTimeSeriesHeader outputHeader = (FewsTimeSeriesHeader) outputVariable.getHeader();

                if (copyCommentWhenMissing && !inputHeader.keyEquals(outputHeader))
                    index[i] = j;
            }
        }
        int j = outputVariable.indexOfTime(time);
        TransformationModuleUtils.copyComment(inputVariable, index, outputVariable, j);
    }

    /**
     * Reports each input's share as nrTimesUsed over the output size, e.g. 12 of 48 output times
     * gives 25.0%; the text is built only when debug logging is on.
     */
    private void logDebugMessage(FewsTimeSeriesHeader header, int[] nrTimesUsed) {
        if (log.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder(100);
            for (int i = 0; i < inputVariable.length; i++)
                sb.append(" " + (double) nrTimesUsed[i] / outputVariable.size() * 100.0 + "% of inputVariable " +
                        i + " ; ");
            log.debug("MergeSimple: time series merged for parameter '" + header.getParameter() + "' and location '" +
                    header.getLocation() + "': " + sb);
        }
    }

    /**
     * With an attribute id, reads the location's boolean attribute at this time through the task
     * run descriptor; an undefined attribute logs an error and keeps the configured order.
     * Otherwise the coefficient set valid at this time decides, and a missing set or set type also
     * keeps the configured order.
     */
    private boolean reverseOrderTimeSeries(long time) throws Exception {
        if (reverseOrderAttributeId != null){
            Location location = ((FewsTimeSeriesHeader) outputVariable.getHeader()).getLocation();
            AttributeDef reverseOrderAttributeDef = taskRunDescriptor.getRunTime().getRegionConfig().getAttributeDefs().get(reverseOrderAttributeId);
            if (reverseOrderAttributeDef == null) {
                log.error("Attribute " + reverseOrderAttributeId + "does not exists");
                return false;
            }
            return location.getAttributes(time).getBoolean(taskRunDescriptor,
                    reverseOrderAttributeDef);
        }
        else {
            CoefficientSet cs = coefficientSetProvider.retrieveValidCoefficientSet(time);
            if (cs == null) return false;
            CoefficientSetBaseComplexType cst = cs.getCoefficientSetComplexType();
            if (cst == null) return false;

            return ((MergeSimpleCoefficientSetComplexType) cst).getReverseOrderInputTimeSeries();
        }
    }


    /**
     * Must be set before calculate when no reverse-order attribute id is configured, since
     * reverseOrderTimeSeries then queries it for every output time.
     */
    public void setCoefficientSetProvider(CoefficientSetProvider coefficientSetProvider) throws Exception {
        this.coefficientSetProvider = coefficientSetProvider;
    }

}
