/*
 * Copies ensemble series one to one into the output, with the output headers built from the
 * combinations of input ensemble members. setFunctionComplexType reads the configured inputs and
 * outputs and flags which of them belong to a group, so that group members are linked as one
 * ensemble. createHeaders hands these flags, the input series and the output headers to
 * EnsembleTimeSeriesHeaderFactory. getInputEnsembleMemberIds splits an input member id at the '_'
 * character, and calculate copies the current input series to the output without change.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.generationensemble;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.CopyEnsembleTransformationComplexType;
import nl.ixvodex.fews.castor.InputOutputElements;
import nl.ixvodex.fews.castor.InputOutputVariableGroupComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.EnsembleCombiningOutputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.EnsembleTimeSeriesHeaderFactory;
import nl.ixvodex.util.BooleanArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Function implementation of {@link nl.ixvodex.fews.castor.CopyEnsembleTransformationComplexType}.<br/><br/>
 * <br/>
 * In case one or more input or output variable group is specified, the group members are connected as if they come
 * from one Ensemble! <br/><br/>
 * <br/>
 * The output headers are created from the combinations of the input ensemble members.
 */
public class GenerationEnsembleCopyFunction implements Calculation, EnsembleCombiningOutputFunction,
    FunctionComplexTypeConsumer<CopyEnsembleTransformationComplexType> {
    @Input
    TimeSeriesArray input = null;
    @Output
    TimeSeriesArray output = null;
    private String[] inputVariableIds = null;
    /**
     * One flag per configured variable, true for every group member after the first; null when
     * nothing is linked.
     */
    private boolean[] linkedVariables = null;
    private TimeSeriesArrays[] inputTimeSeriesArrays = null;
    private FewsTimeSeriesHeaders[] outputTimeSeriesHeaders = null;

    @Override
    public void setInputVariableIds(String[] inputVariableIds) {
        if (inputVariableIds == null) throw new IllegalArgumentException("ids == null");
        // An empty id array is refused, since getInputVariableIds reads the first entry.
        if (inputVariableIds.length < 1) throw new IllegalArgumentException("ids is empty");
        this.inputVariableIds = inputVariableIds;
    }

    @Override
    public String[] getInputVariableIds() {
        if (inputVariableIds == null) throw new IllegalStateException("inputVariableIds not set yet");
        // Only the first input variable id is reported, in a new one-element array.
        return new String[] { inputVariableIds[0] };
    }

    @Override
    public void setFunctionComplexType(nl.ixvodex.fews.castor.CopyEnsembleTransformationComplexType functionComplexType) throws Exception {
        if (functionComplexType == null) throw new IllegalArgumentException("functionComplexType == null");
        // The link flags are fixed here from the configuration, so this must run before
        // createHeaders.
        linkedVariables = getLinkedMembers(functionComplexType);
    }

    @Override
    public void setInputTimeSeriesArrays(TimeSeriesArrays[] inputTimeSeriesArrays) {
        if (inputTimeSeriesArrays == null) throw new IllegalArgumentException("inputTimeSeriesArrays  == null");
        // Any number of input variables is accepted here; only null is refused.
        this.inputTimeSeriesArrays = inputTimeSeriesArrays;
    }

    @Override
    public String[] getInputEnsembleMemberIds(final FewsTimeSeriesHeader inputTimeSeriesHeader) {
        return TextUtils.split(inputTimeSeriesHeader.getEnsembleMemberId(), '_');
    }

    @Override
    public void setOutputTimeSeriesHeaders(Object[] outputTimeSeriesHeaders) {
        if (outputTimeSeriesHeaders == null) throw new IllegalArgumentException("outputTimeSeriesHeaders  == null");
        if (!(outputTimeSeriesHeaders instanceof FewsTimeSeriesHeaders[]))
            throw new IllegalArgumentException("outputTimeSeriesHeaders NOT instanceof FewsTimeSeriesHeaders[]");
        this.outputTimeSeriesHeaders = (FewsTimeSeriesHeaders[])outputTimeSeriesHeaders;
    }

    @Override
    public FewsTimeSeriesHeaders[] createHeaders() throws Exception {
        // The factory receives the link flags as they are, including null when no group has more
        // than one member.
        return EnsembleTimeSeriesHeaderFactory.createOutputTimeSeriesHeadersWithEnsembleMemberCombinations(outputTimeSeriesHeaders,
            inputTimeSeriesArrays, linkedVariables);
    }

    @Override
    public void calculate() {
        // Each input series is copied as is; only the headers made by createHeaders differ from
        // the input.
        output.putAll(input);
    }

    /**
     * Connect the ensemble members of the input and output variable groups (if any).<br/>
     * Therefore the following array will be filled with "true" for the 2nd till last element of each group!
     *
     * @param functionComplexType the configured copy function
     * @return the link flag per variable, or null when no members are linked
     */
    private static boolean[] getLinkedMembers(final nl.ixvodex.fews.castor.CopyEnsembleTransformationComplexType functionComplexType) {
        // Counts the true flags, so a configuration without linked members can be told apart.
        int trueCount = 0;
        final InputOutputElements[] inputOutputVars = functionComplexType.getInputOutputElements();
        final ArrayList<Boolean> result = new ArrayList<Boolean>(inputOutputVars.length);

        for (int index = 0; index < inputOutputVars.length; index++) {
            final InputOutputElements in_out = inputOutputVars[index];

            // A plain variable is never linked.
            if (in_out.getInputOutput() != null) { //variable
                result.add(false);
            }
            else { //Group
                final InputOutputVariableGroupComplexType group = in_out.getInputOutputGroup();
                // The first member of a group stays unlinked and each further member is linked to
                // it; a group with zero or one member adds only this single false.
                result.add(false); //no link on first member
                final int memberCount = group.getInputOutputCount();

                // Example: a variable, a group of three and a variable give false, false, true,
                // true, false.
                for (int memberIndex = 1; memberIndex < memberCount; memberIndex++) {
                    result.add(true);
                    trueCount++;
                }
            }
        }

        // With no linked members null is returned instead of an all-false array.
        if (trueCount == 0) return null;

        return BooleanArrayUtils.unbox(result.toArray(new Boolean[result.size()]));
    }
}
