/*
 * Builds the output headers that put the members of several ensemble input variables into one
 * output ensemble, and copies the series data into them. The input variable ids have to be
 * supplied first, since setInputTimeSeriesArrays refuses to run without them; the input series per
 * variable and the headers of the single output variable follow. createHeaders first checks that
 * no two non-empty input variables share an ensemble id, then, for each input variable and each
 * output location, makes one output header per input member while keeping member ids unique per
 * location. calculate copies the current input series into the output unchanged.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.generationensemble;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.EnsembleCombiningOutputFunction;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Combines the members of several ensemble input variables into one output ensemble.<br/>
 * The ensembleMemberIds of the input headers are copied to the output headers.<br/><br/>
 * Note: In case of duplicated input member ids per location, the ensembleId is prefixed to make them unique again!<br/><br/>
 * <br/>
 * Every input series must be an ensemble and every input variable must have its own ensembleId.
 */
public class GenerationEnsembleCombineMembersFunction implements Calculation, EnsembleCombiningOutputFunction {
    private static final Logger OUT = LogManager.getLogger();

    @Input
    TimeSeriesArray input = null;
    @Output
    TimeSeriesArray output = null;
    private String[] inputVariableIds = null;
    /**
     * One TimeSeriesArrays per input variable; createHeaders returns one header set per entry, in
     * the same order.
     */
    private TimeSeriesArrays<FewsTimeSeriesHeader>[] inputTimeSeriesArrays = null;
    private FewsTimeSeriesHeaders[] outputTimeSeriesHeaders = null;

    @Override
    public void setInputVariableIds(String[] inputVariableIds) {
        if (inputVariableIds == null) throw new IllegalArgumentException("ids == null");
        // Only the first id is checked for the "input" prefix.
        if (!inputVariableIds[0].startsWith("input"))
            throw new IllegalArgumentException("Input variables should be ensemble inputVariable and not " + inputVariableIds[0]);
        this.inputVariableIds = inputVariableIds;
    }

    @Override
    public String[] getInputVariableIds() {
        if (inputVariableIds == null) throw new IllegalStateException("inputVariableIds not set yet");
        // Only the first input variable id is reported back, in a new one-element array.
        return new String[] { inputVariableIds[0] };
    }

    @Override
    public void setInputTimeSeriesArrays(final TimeSeriesArrays[] inputTimeSeriesArrays) {
        if (inputVariableIds == null) throw new IllegalStateException("inputVariableIds not set yet");
        if (inputTimeSeriesArrays == null) throw new IllegalArgumentException("inputTimeSeriesArrays  == null");
        // At least two input variables are required.
        if (inputTimeSeriesArrays.length < 2) throw new IllegalArgumentException("inputTimeSeriesArrays < 2");
        this.inputTimeSeriesArrays = inputTimeSeriesArrays;
    }

    @Override
    public void setOutputTimeSeriesHeaders(final Object[] outputTimeSeriesHeaders) {
        if (outputTimeSeriesHeaders == null) throw new IllegalArgumentException("outputTimeSeriesHeaders  == null");
        if (!(outputTimeSeriesHeaders instanceof FewsTimeSeriesHeaders[]))
            throw new IllegalArgumentException("outputTimeSeriesHeaders NOT instanceof FewsTimeSeriesHeaders[]");
        // A single output variable holds the combined ensemble; more than one is refused.
        if (outputTimeSeriesHeaders.length > 1) throw new IllegalArgumentException("Only one outputVariable should be specified");
        this.outputTimeSeriesHeaders = (FewsTimeSeriesHeaders[])outputTimeSeriesHeaders;
    }

    @Override
    public String[] getInputEnsembleMemberIds(final FewsTimeSeriesHeader inputTimeSeriesHeader) {
        // Each input member maps to exactly one member id, its own.
        return new String[] { inputTimeSeriesHeader.getEnsembleMemberId() };
    }

    @Override
    public FewsTimeSeriesHeaders[] createHeaders() throws Exception {
        validateInput(inputTimeSeriesArrays);

        FewsTimeSeriesHeaders[] result = new FewsTimeSeriesHeaders[inputTimeSeriesArrays.length];
        FewsTimeSeriesHeaders outputHeaders = outputTimeSeriesHeaders[0];
        // Used member ids are kept per location across all input variables, so a clash between
        // variables at the same location is detected, while the same id at two different locations
        // is not a clash.
        HashMap<Location, UniqueList<String>> processedIdsPerLocation = new HashMap<Location, UniqueList<String>>();
        UniqueList<String> processedMemberIds;

        for (int seriesIndex = 0, seriesCount = inputTimeSeriesArrays.length; seriesIndex < seriesCount; seriesIndex++) {
            // Sized to the number of input series of this variable.
            FewsTimeSeriesHeaders resultHeaders = new FewsTimeSeriesHeaders(inputTimeSeriesArrays[seriesIndex].size());

            if (inputTimeSeriesArrays[seriesIndex].isEmpty() && OUT.isDebugEnabled())
                OUT.debug("inputVariable " + seriesIndex + ": all series are empty");

            for (int locationIndex = 0, locationCount = outputHeaders.size(); locationIndex < locationCount; locationIndex++) {
                FewsTimeSeriesHeader outputHeader = outputHeaders.get(locationIndex);
                // Picks the series of this variable whose Location is the same object as the
                // output header's.
                TimeSeriesArrays inputArrays = inputTimeSeriesArrays[seriesIndex]
                    .filterIfNeeded((timeSeriesArray -> ((FewsTimeSeriesHeader)timeSeriesArray.getHeader()).getLocation() ==
                        outputHeader.getLocation()));

                if (!inputArrays.isEmpty()) {
                    String ensembleId;
                    // The ensemble id of the first series at this location is the prefix for any
                    // duplicate member id.
                    ensembleId = inputArrays.get(0).getHeader().getEnsembleId();

                    String memberId;
                    //get or create list with produced unique MemberIds
                    processedMemberIds = processedIdsPerLocation.get(outputHeader.getLocation());
                    if (processedMemberIds == null) {
                        processedMemberIds = Clasz.strings.newUniqueList();
                        processedIdsPerLocation.put(outputHeader.getLocation(), processedMemberIds);
                    }
                    for (int memberIndex = 0, memberCount = inputArrays.size(); memberIndex < memberCount; memberIndex++) {
                        final FewsTimeSeriesHeader inputHeader = (FewsTimeSeriesHeader)inputArrays.get(memberIndex).getHeader();
                        // A single non-ensemble series aborts the whole header creation with an
                        // IOException.
                        if (inputHeader.getEnsembleId().equals(Ensemble.ONLY_MAIN.getEnsembleId()))
                            throw new IOException("This timeseries is not an ensemble: " + inputHeader.toString());

                        memberId = inputHeader.getEnsembleMemberId();
                        // Example: variable 0 (ensemble E1) has members 1 and 2, variable 1
                        // (ensemble E2) has members 1 and 3 at the same location; the output
                        // members become 1, 2, E2_1 and 3.
                        if (!processedMemberIds.add(memberId)) {
                            memberId = (ensembleId + "_" + memberId);
                            if (OUT.isDebugEnabled())
                                OUT.debug("Location " + outputHeader.getLocationId() + ": duplicated memberId detected, new memberId=" + memberId);
                            // The prefixed id is recorded too, so the list shows every id handed
                            // out at this location.
                            processedMemberIds.add(memberId);
                        }
                        // Each new header copies the location's output header and sets the
                        // output's ensemble id with the chosen member id.
                        resultHeaders.add(outputHeader.createCopyNewEnsembleMember(new EnsembleMember(outputHeader.getEnsembleId(), memberId)));
                    }
                }
            }
            result[seriesIndex] = resultHeaders;
        }
        if (OUT.isDebugEnabled()) debugProcessedMembers(processedIdsPerLocation);
        return result;
    }

    @Override
    public void calculate() {
        // The series values are copied as they are; member ids differ only in the headers made by
        // createHeaders.
        output.putAll(input);
    }

    private static void validateInput(final TimeSeriesArrays[] inputTimeSeriesArrays) throws IOException {
        String currentEnsembleId;
        // Insertion-ordered set of the ensemble ids seen so far.
        Set<String> processedEnsembleIds = new LinkedHashSet<String>();

        for (int index = 0, length = inputTimeSeriesArrays.length; index < length; index++) {
            TimeSeriesArrays inputArrays = inputTimeSeriesArrays[index];

            if (inputArrays.isEmpty()) {
                if (OUT.isDebugEnabled()) OUT.debug("inputVariable " + index + ":  all series are empty");
            }
            else {
                // Only the first series of each variable is looked at for its ensemble id.
                currentEnsembleId = inputArrays.get(0).getHeader().getEnsembleId();

                // Two non-empty variables with the same ensemble id fail with an IOException;
                // empty variables are skipped and never clash.
                if (!processedEnsembleIds.add(currentEnsembleId))
                    throw new IOException("inputVariable " + index + " has the same ensemble Id");
            }
        }
    }

    /**
     * Logs, per location id, the member ids handed out by createHeaders.
     */
    private static void debugProcessedMembers(final HashMap<Location, UniqueList<String>> processedIdsPerLocation) {
        OUT.debug("Locations and processed ensemble member id's:");
        for (Map.Entry<Location, UniqueList<String>> entry : processedIdsPerLocation.entrySet())
            OUT.debug(entry.getKey().getId() + ": " + idsToString(entry.getValue()));
    }

    private static String idsToString(final UniqueList<String> ids) {
        StringBuilder sb = new StringBuilder(20);
        // Each id is followed by a comma, including the last.
        for (int index = 0, length = ids.size(); index < length; index++) {
            sb.append(ids.get(index));
            sb.append(',');
        }
        return sb.toString();
    }
}
