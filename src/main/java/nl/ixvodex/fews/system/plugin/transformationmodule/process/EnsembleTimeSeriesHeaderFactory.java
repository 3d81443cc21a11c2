package nl.ixvodex.fews.system.plugin.transformationmodule.process;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Creates ensemble output variables.
 */
public final class EnsembleTimeSeriesHeaderFactory {

    private static final String MEMBER_SEPARATOR = "_";

    /**
     * This must stay equal to MEMBER_SEPARATOR, because combined ids are built with the string
     * form.
     */
    public static final char MEMBER_SEPARATOR_CHAR = '_';

    private EnsembleTimeSeriesHeaderFactory() {
    }

    /**
     * Creates {@link FewsTimeSeriesHeaders} array for each output time series (to be able to have different groups of
     * {@link nl.ixvodex.fews.system.data.runs.EnsembleMember}s for different output variables)
     *
     * @param outputHeadersList         list of output time series, for which headers are to be created
     * @param inputTimeSeriesArraysList input time series arrays
     * @param linkedInputVariables      flag that indicated for each input variable if this variable should be considered
     *                                  to have the same (one to one) ensemble members, may be null
     * @return list with {@link FewsTimeSeriesHeaders} for each output time series
     * @throws IOException if validation of the input variables fails or an output header has no ensemble id
     */
    public static FewsTimeSeriesHeaders[] createOutputTimeSeriesHeadersWithEnsembleMemberCombinations(
            final FewsTimeSeriesHeaders[] outputHeadersList,
            final TimeSeriesArrays[] inputTimeSeriesArraysList,
            final boolean[] linkedInputVariables) throws IOException {
        if (outputHeadersList == null){
            throw new IllegalArgumentException("outputHeadersList == null");
        }
        if (inputTimeSeriesArraysList == null){
            throw new IllegalArgumentException("inputTimeSeriesArraysList == null");
        }
        if (outputHeadersList.length != inputTimeSeriesArraysList.length){
            throw new IllegalArgumentException("outputHeadersList.length != inputTimeSeriesArraysList.length");
        }
        if (linkedInputVariables != null){
            if (inputTimeSeriesArraysList.length != linkedInputVariables.length){
                throw new IllegalArgumentException("inputTimeSeriesArraysList.length != linkedVariable.length");
            }
        }
        // This runs before any member lists are built, so main-only inputs are rejected first.
        final String validationMsg = validateInputArrays(inputTimeSeriesArraysList);
        if (validationMsg != null) throw new IOException("Validation of input variables: " + validationMsg);

        // memberIds is reshaped for linked variables, while combinedMemberIds stays as read.
        ArrayList<String[]> memberIds = new ArrayList<String[]>(inputTimeSeriesArraysList.length);
        ArrayList<String[]> combinedMemberIds = new ArrayList<String[]>(inputTimeSeriesArraysList.length);
        for (TimeSeriesArrays inputTimeSeriesArrays : inputTimeSeriesArraysList) {
            // Inputs without ensemble members add no list, so they do not multiply the
            // combinations.
            final ArrayList<String> memberList = getAllEnsembleMembers(inputTimeSeriesArrays);
            if (!memberList.isEmpty()){
                memberIds.add(memberList.toArray(new String[memberList.size()]));
                combinedMemberIds.add(memberList.toArray(new String[memberList.size()]));
            }
        }
        if (linkedInputVariables != null){
            // Afterwards there is one entry per sequence of linked variables rather than one per
            // variable.
            memberIds = amendForLinkedInputVariables(linkedInputVariables, memberIds, combinedMemberIds);
        }

        final FewsTimeSeriesHeaders[] result = new FewsTimeSeriesHeaders[outputHeadersList.length];

        for (int i = 0, n = outputHeadersList.length; i < n; i++) {
            final FewsTimeSeriesHeaders outputHeaders = outputHeadersList[i];
            // This is only a capacity hint for the expected number of copies.
            final FewsTimeSeriesHeaders fewsTimeSeriesHeaders = new FewsTimeSeriesHeaders(outputHeaders.size() * 100);
            for (int j = 0, m = outputHeaders.size(); j < m; j++) {
                final FewsTimeSeriesHeader outputHeader = outputHeaders.get(j);
                // Each copy gets a new member id under the header's ensemble id, so a main-only
                // output cannot be expanded.
                if (outputHeader.getEnsembleId().equals(Ensemble.ONLY_MAIN.getEnsembleId()))
                   throw new IOException("Output variable should have ensemble Id");

                // Every output header yields one copy per member combination. For example, 3 and 4
                // members give 12 copies.
                fewsTimeSeriesHeaders.add(combineEnsembleMembersIntoHeaders(outputHeader, memberIds));
            }
            result[i] = fewsTimeSeriesHeaders;
        }
        return result;
    }

    /**
     * Creates {@link FewsTimeSeriesHeaders} with a copy of each header for every ensemble member known for its location.
     *
     * @param inputHeaders                   headers to be copied for each ensemble member
     * @param inputTimeSeriesArraysMap       ensemble member ids per location
     * @param flagForAllEnsembleCombinations if true, headers whose location has no ensemble members are skipped;
     *                                       otherwise the members of the first location in the map are used
     * @return {@link FewsTimeSeriesHeaders} for the output variable
     * @throws IOException if a header has no ensemble id
     */
    public static FewsTimeSeriesHeaders createOutputTimeSeriesHeaders(
            final FewsTimeSeriesHeaders inputHeaders,
            final HashMap<Location, UniqueList<String>> inputTimeSeriesArraysMap,
            boolean flagForAllEnsembleCombinations) throws IOException {
        final FewsTimeSeriesHeaders fewsTimeSeriesHeaders = new FewsTimeSeriesHeaders(inputHeaders.size() * 30);
        UniqueList<String> memberIds;
        for (int i = 0, n = inputHeaders.size(); i < n; i++) {
            final FewsTimeSeriesHeader inputHeader = inputHeaders.get(i);
            // The copies reuse this header's ensemble id, so a main-only header is rejected.
            if (inputHeader.getEnsembleId().equals(Ensemble.ONLY_MAIN.getEnsembleId()))
                throw new IOException("Variable should have an ensemble Id");
            memberIds = inputTimeSeriesArraysMap.get(inputHeader.getLocation());
            if (memberIds == null) {
                // In case of no ensemble members in the input, there is no need for throwing exception.
                if (flagForAllEnsembleCombinations) {
                    // With this flag set, headers for locations without members produce no output.
                    continue;
                }
                final Set<Location> locations = inputTimeSeriesArraysMap.keySet();
                // An empty map leaves nothing to fall back on, so the header is skipped.
                if (locations.isEmpty()) continue;
                // HashMap key order is unspecified, so which location supplies the members here is
                // not fixed.
                memberIds = inputTimeSeriesArraysMap.get(Location.clasz.newArrayFrom(locations)[0]);
            }
            fewsTimeSeriesHeaders.add(createHeaders(inputHeader, memberIds));
        }
        return fewsTimeSeriesHeaders;
    }

    /**
     * Creates output time series headers for each element of the array, see
     * {@link #createOutputTimeSeriesHeaders(FewsTimeSeriesHeaders, HashMap, boolean)}.
     */
    public static FewsTimeSeriesHeaders[] createOutputTimeSeriesHeaders(
            final FewsTimeSeriesHeaders[] inputHeadersArray,
            final HashMap<Location, UniqueList<String>> inputTimeSeriesArraysMap,
            boolean flagForAllEnsembleCombinations) throws IOException {
        final FewsTimeSeriesHeaders[] result = new FewsTimeSeriesHeaders[inputHeadersArray.length];
        for (int i = 0, n = inputHeadersArray.length; i < n; i++) {
            final FewsTimeSeriesHeaders outputHeader = inputHeadersArray[i];
            // Each element is expanded with the same location map and flag.
            result[i] = createOutputTimeSeriesHeaders(outputHeader, inputTimeSeriesArraysMap, flagForAllEnsembleCombinations);
        }
        return result;
    }

    /**
     * Amends the input member list for linked variables.
     *
     * @param linkedVariable    a flag per input variable, linked == true, indicates that the variable has the same number of
     *                          ensemble members as the first variable of its sequence.
     * @param memberIds         list of the ensemble member Ids per variable, which is amended
     * @param combinedMemberIds unmodified copy of the ensemble member Ids per variable
     * @return new list of the member Ids per variable.
     * @throws IOException if any of the variables with the linked flag does not have the right number of members
     */
    private static ArrayList<String[]> amendForLinkedInputVariables(boolean[] linkedVariable,
                                                                    ArrayList<String[]> memberIds,
                                                                    ArrayList<String[]> combinedMemberIds) throws IOException {
        int inputSequenceStart = 0;
        int varenum = combinedMemberIds.size();
        // Starts at 1 because the first variable always opens a sequence. A false flag opens a new
        // sequence. A true flag pairs the variable with the sequence's first variable.
        for (int inputSequenceNo = 1; inputSequenceNo < varenum; inputSequenceNo++) {
            if (!linkedVariable[inputSequenceNo]) {
                inputSequenceStart = inputSequenceNo;
            } else {
                // Pairing is by position, so both variables need equally long member lists.
                if (combinedMemberIds.get(inputSequenceNo).length != combinedMemberIds.get(inputSequenceStart).length) {
                    throw new IOException("Input variables with sequence number  " + inputSequenceStart + " and  " + inputSequenceNo + " should have the same number of ensemble members !");
                }
                // This reads the start entry, which already holds the ids joined earlier in this
                // sequence.
                String[] linkedMembers = getLinkedEnsembleMembers(memberIds.get(inputSequenceStart), combinedMemberIds.get(inputSequenceNo));
                // The start entry is replaced by the paired ids. The linked entry is nulled so it
                // is not combined a second time.
                memberIds.set(inputSequenceStart, linkedMembers);
                memberIds.set(inputSequenceNo, null);
            }
        }
        return removeNull(memberIds);
    }

    /**
     * Combine ensemble members.
     *
     * @param firstMemberIds  parent variable
     * @param secondMemberIds child variable
     * @return Each element of {@code firstMemberIds} joined with the element at the same position of
     *         {@code secondMemberIds}, separated by character {@value #MEMBER_SEPARATOR_CHAR}
     */
    private static String[] getLinkedEnsembleMembers(String[] firstMemberIds,
                                                     String[] secondMemberIds) {
        // For example, ["1","2"] and ["x","y"] give "1_x" and "2_y". The second array must be at
        // least as long as the first.
        String[] result = new String[firstMemberIds.length];
        for (int j = 0, m = firstMemberIds.length; j < m; j++) {
            result[j] = firstMemberIds[j] + MEMBER_SEPARATOR + secondMemberIds[j];
        }
        return result;
    }

    /**
     * Remove null entries from an arraylist
     *
     * @param list array for which the null entries are to be removed
     * @return input list without null entries
     */
    private static ArrayList<String[]> removeNull(ArrayList<String[]> list) {
        // The order of the non-null entries is kept.
        final ArrayList<String[]> result = new ArrayList<String[]>();
        for (int i = 0, n = list.size(); i < n; i++) {
            if (list.get(i) != null) {
                result.add(list.get(i));
            }
        }
        return result;
    }

    /**
     * Returns a list of Ids of all ensemble members of the input time series array.
     *
     * @param inputTimeSeriesArrays array for which the ensemble members are needed
     * @return list with ensemble member Ids
     */
    public static ArrayList<String> getAllEnsembleMembers(TimeSeriesArrays inputTimeSeriesArrays){
        final ArrayList<String> result = new ArrayList<String>(inputTimeSeriesArrays.size());
        for (int i = 0, n= inputTimeSeriesArrays.size(); i < n; i++) {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) inputTimeSeriesArrays.get(i).getHeader();
            // This skips main-only headers and duplicate member ids. It keeps first-seen order,
            // which the positional pairing of linked variables relies on.
            if (!header.getEnsembleId().equals(Ensemble.ONLY_MAIN.getEnsembleId())&& ! result.contains(header.getEnsembleMemberId())) {
                result.add(header.getEnsembleMemberId());
            }
        }
        return result;
    }

    /**
     * Generate a header copy for each combination of ensemble IDs for the input array provided
     *
     * @param outputHeader header which is copied for each combination
     * @param memberIdsArray array to combine the ensemble IDs
     * @return header copies, one element for each combination
     */
    private static FewsTimeSeriesHeader[] combineEnsembleMembersIntoHeaders(FewsTimeSeriesHeader outputHeader, ArrayList<String[]> memberIdsArray) {
        final ArrayList<String> memberCombinations = getEnsMemberCombinations("", 0, memberIdsArray);
        final FewsTimeSeriesHeader[] result = new FewsTimeSeriesHeader[memberCombinations.size()];
        for (int i = 0, n = memberCombinations.size(); i < n; i++) {
            final String combinedIds = memberCombinations.get(i);
            final FewsTimeSeriesHeader header =  outputHeader.createCopyNewEnsembleMember(
                    new EnsembleMember(outputHeader.getEnsembleId(),combinedIds) );
            result[i] = header;
        }
        return result;
    }

    /**
     * Get all combinations of ensemble member IDs of the input array
     *
     * @param combinedMemberId prefix for ensemble member combination ids
     * @param i                position in the ensemble member IDs array
     * @param memberIdArray    array with ensemble member id arrays
     * @return generated members
     */
    private static ArrayList<String> getEnsMemberCombinations(String combinedMemberId, int i, ArrayList<String[]> memberIdArray) {
        // Builds the Cartesian product of the member lists, joined with the separator. For
        // example, [["1","2"],["a","b"]] gives "1_a", "1_b", "2_a", "2_b". The list must be
        // non-empty, or get(0) throws. An empty inner array makes the whole result empty.
        final String[] memberIds = memberIdArray.get(i);
        final ArrayList<String> result = new ArrayList<String>(100);
        for (String memberId : memberIds) {
            final String id = combinedMemberId + memberId;
            if (i + 1 == memberIdArray.size()) {
                result.add(id);
            } else {
                result.addAll(getEnsMemberCombinations(id + MEMBER_SEPARATOR, i + 1, memberIdArray));
            }
        }
        return result;
    }

    /**
     * Returns null when the inputs pass, otherwise the message. It counts time series, not
     * variables, so two series in a single variable also pass.
     */
    private static String validateInputArrays(final TimeSeriesArrays[] inputTimeSeriesArraysList) {
        int nr = 0; //number of input time series
        for (TimeSeriesArrays inputTimeSeriesArrays: inputTimeSeriesArraysList){
            for (int i = 0, n = inputTimeSeriesArrays.size(); i < n; i++) {
                if (inputTimeSeriesArrays.get(i).getHeader().getEnsembleId().equals(Ensemble.ONLY_MAIN.getEnsembleId())){
                    return "input variables should have ensembleId";
                }
                nr++;
            }
        }
        if (nr < 2) return new String("at least 2 input variables should be configured");
        return null;
    }

    private static FewsTimeSeriesHeaders createHeaders(
            final FewsTimeSeriesHeader ensembleHeader,
            final UniqueList<String> memberIds) {
        // The result holds one copy of the header per member id, in list order.
        final FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(memberIds.size());
        for (int i = 0, n = memberIds.size(); i < n; i++) {
            headers.add(ensembleHeader.createCopyNewEnsembleMember(
                    new EnsembleMember(ensembleHeader.getEnsembleId(),memberIds.get(i))) );
        }
        return headers;
    }
}
