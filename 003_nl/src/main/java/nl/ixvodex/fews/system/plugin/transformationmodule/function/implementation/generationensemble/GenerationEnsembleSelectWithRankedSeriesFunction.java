/*
 * Chooses which ensemble members of an input series are passed to the output, ranked by a separate
 * scalar "ranking" series that holds one value per member and location. Configuration arrives
 * through setFunctionComplexType and setOutputTimeSeriesHeaders, which must run before
 * createHeaders because that method reads the member count, sort order and header template they
 * set. createHeaders checks the ranking series, ranks members per location and builds output
 * headers only for the chosen members. calculate then copies the input into the output, so the
 * selection comes from the headers alone.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.generationensemble;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import nl.ixvodex.fews.castor.SelectRankedMembersTransformationComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.EnsembleCombiningOutputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.EnsembleTimeSeriesHeaderFactory;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GenerationEnsembleSelectWithRankedSeriesFunction implements Calculation, EnsembleCombiningOutputFunction, FunctionComplexTypeConsumer<SelectRankedMembersTransformationComplexType> {

    private static final Logger log = LogManager.getLogger();

    private static final String INPUT_VARIABLE_ID = "inputoutput";
    private static final String INDEXSERIES_VARIABLE_ID = "compoundInputVariable";

    /**
     * Ensemble series whose values are copied unchanged by calculate.
     */
    @Input
    TimeSeriesArray input = null;

    @Output
    TimeSeriesArray output = null;

    /**
     * Ranking series; createHeaders rejects any length other than one.
     */
    @Input
    TimeSeriesArrays[] compoundInputVariable = null;

    private String rankingVariableId = null;

    /**
     * Defaults hold until setFunctionComplexType replaces them from configuration.
     */
    private boolean sortMembersAscending = true;
    private int numberOfMembers = 1;

    private FewsTimeSeriesHeaders[] outputTimeSeriesHeaders = null;

    @Override
    public void setInputVariableIds(String[] ids) {
        // Exactly two ids are accepted: one ending in the input suffix and one ending in the
        // ranking suffix, in either order. Two ids with the same suffix fail the count check and
        // throw.
        Arguments.require.notNull(ids).equals(2, ids.length);
        int countIn = 0;
        int countIS = 0;
        for (String id : ids) {
            if (id.endsWith(INPUT_VARIABLE_ID))
                countIn++;
            if (id.endsWith(INDEXSERIES_VARIABLE_ID))
                countIS++;
        }
        if (countIn == 1 && countIS == 1) return;
        throw new IllegalArgumentException("Incorrect input variable id's !" + ids[0] + " " + ids[1]);
    }

    @Override
    public String[] getInputVariableIds() {
        // Only the input suffix is returned, not the ranking one.
        return new String[] {INPUT_VARIABLE_ID};
    }

    @Override
    public void setFunctionComplexType(SelectRankedMembersTransformationComplexType transformationComplexType) throws Exception {
        Arguments.require.notNull(transformationComplexType);
        this.rankingVariableId = transformationComplexType.getSelectVariable().getRankingVariable().getInputVariableComplexTypeSequence().getVariableId();
        this.sortMembersAscending = transformationComplexType.getSelectVariable().getSortAscending();
        this.numberOfMembers = transformationComplexType.getSelectVariable().getNumberOfMembers();
    }

    @Override
    public void setOutputTimeSeriesHeaders(Object[] outputTimeSeriesHeaders) {
        Arguments.require.notNull(outputTimeSeriesHeaders).isTrue(outputTimeSeriesHeaders instanceof FewsTimeSeriesHeaders[]);
        this.outputTimeSeriesHeaders = (FewsTimeSeriesHeaders[]) outputTimeSeriesHeaders;
    }

    @Override
    public String[] getInputEnsembleMemberIds(FewsTimeSeriesHeader header) {
        // the input member id is the part after the last '_' of the output member id
        String[] memberIds = TextUtils.split(header.getEnsembleMemberId(),'_');
        // A single piece is returned as is. Otherwise only the last piece is kept, so "A_B_7"
        // gives {"7"}.
        if (memberIds.length == 1)
            return memberIds;
        else
            return new String[] {memberIds[memberIds.length - 1]};
    }

    @Override
    public FewsTimeSeriesHeaders[] createHeaders() throws Exception {
        // The checks run in this order, so a ranking series that breaks several rules reports only
        // the first rule it fails.
        if (compoundInputVariable.length != 1)
            throw new IOException("Exactly one 'selectVariable' should be configured to select members");

        TimeSeriesArrays selectVariable = compoundInputVariable[0];
        if (selectVariable.containsCoverages() || selectVariable.containsRatingCurve())
            throw new IOException("<rankingVariable> " + rankingVariableId + " should be a scalar time series");
        if (selectVariable.getCommonLocationId() == null)
            throw new IOException("<rankingVariable> " + rankingVariableId + "  should have exactly one location");
        if (!selectVariable.containsIrregularTimeStep())
            throw new IOException("<rankingVariable> " + rankingVariableId + "  should be a non equidistant time series with exactly one value");
        // An empty ranking series yields no output headers rather than an error.
        if (selectVariable.isEmpty()) {
            if (log.isDebugEnabled())
                log.debug("<rankingVariable> " + rankingVariableId + "  is empty");
            return FewsTimeSeriesHeaders.clasz.emptyArray();
        }

        // per location, the selected ensemble member ids ranked by the ranking variable
        Locations locations = FewsTimeSeriesHeaders.getHeaders(selectVariable).getLocations();
        HashMap<Location, UniqueList<String>> outputEnsembleIds = new HashMap<>();
        for (int i = 0, size = locations.size(); i < size; i++) {
            Location location = locations.get(i);
            // Ranking series are grouped per location so that members are ranked separately at
            // each place.
            TimeSeriesArrays locationArrays = selectVariable.getByHeaderFilter(h -> location.idEquals(h.getLocationId()));
            if (!locationArrays.isEmpty()) {
                UniqueList<String> memberIds = selectEnsembleMembers(locationArrays, numberOfMembers, sortMembersAscending);
                // Locations where no member has a usable value get no entry and so no output
                // headers. putIfAbsent keeps the first list if a location appears twice.
                if (!memberIds.isEmpty())
                    outputEnsembleIds.putIfAbsent(location, memberIds);
            }
        }
        return EnsembleTimeSeriesHeaderFactory.createOutputTimeSeriesHeaders(outputTimeSeriesHeaders, outputEnsembleIds, false);
    }

    @Override
    public void calculate() {
        // All member selection happened in createHeaders. Here the input is copied to the output,
        // which holds only the selected headers.
        output.putAll(input);
    }

    /**
     * Builds a (member id, first value) pair from each ranking series, sorts the pairs, and keeps
     * the first numberOfMembers ids. Example: m1=3.0, m2=1.5, m3=2.0 with a count of 2 gives [m2,
     * m3] ascending and [m1, m3] descending.
     */
    private static UniqueList<String> selectEnsembleMembers(TimeSeriesArrays indexSeriesArrays, int numberOfMembers, boolean ascending) throws Exception {
        ArrayList<MemberValue> memberValues = new ArrayList<>(indexSeriesArrays.size());
        for (int j = 0, size1 = indexSeriesArrays.size(); j < size1; j++) {
            TimeSeriesArray array = indexSeriesArrays.get(j);
            // Any regular-step series aborts the whole selection with an IOException instead of
            // being skipped.
            if (array.getHeader().getTimeStep().isRegular())
                throw new IOException("<selectVariable> time series should be a non equidistant array with  exactly one value. " +
                        "Time series: " + array.getHeader() + "  size " + array.size());

            // Empty series are logged and dropped. A NaN first value is dropped silently. Neither
            // can be selected.
            if (array.isEmpty()) {
                log.warn("<selectVariable> time series is empty : " + array.getHeader());
            } else if (!Float.isNaN(array.getValue(0))){
                memberValues.add(new MemberValue(array.getHeader().getEnsembleMemberId(), array.getValue(0)));
            }
        }
        // List.sort is stable, so members with equal values keep their input order in both
        // directions. The descending case reverses the comparator, not the sorted list.
        if (ascending)
            memberValues.sort(Comparator.comparing(MemberValue::getValue));
        else
            memberValues.sort(Collections.reverseOrder(Comparator.comparing(MemberValue::getValue)));

        return MemberValue.getMemberIds(memberValues, numberOfMembers);
    }

    /**
     * Pairs a member id with its ranking value for sorting.
     */
    private static final class MemberValue {
        private static final Clasz<MemberValue> clasz = Clasz.get(MemberValue.class);
        private final String  member;
        private final float value;

        private MemberValue(String member, float value) {
            this.member = member;
            this.value = value;
        }

        private float getValue() {
            return value;
        }

        /**
         * Takes ids from the front of the already sorted list.
         */
        public static UniqueList<String> getMemberIds(ArrayList<MemberValue> memberValues, int maxSize) {
            if (memberValues.isEmpty()) {
                return Clasz.strings.newUniqueList(0);
            } else {
                UniqueList<String> memberIds = Clasz.strings.newUniqueList(memberValues.size());
                // The count is capped at the list size, so asking for 5 from 3 values gives 3 ids.
                // A zero or negative maxSize skips the loop and returns an empty list.
                int size = maxSize > memberValues.size() ? memberValues.size() : maxSize;
                for(int i = 0; i  < size; i++) {
                    memberIds.add(memberValues.get(i).member);
                }
                return memberIds;
            }
        }
    }

}
