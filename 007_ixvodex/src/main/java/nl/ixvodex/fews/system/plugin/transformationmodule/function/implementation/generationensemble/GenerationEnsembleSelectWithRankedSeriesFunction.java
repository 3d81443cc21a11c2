/*
 * Selects ensemble members by ranking. For each location in a ranking series, the members' first
 * values are sorted, and only the ids of the first numberOfMembers members are kept. Output
 * headers are then created only for those members. setFunctionComplexType reads the ranking
 * variable id, sort order and member count. setOutputTimeSeriesHeaders supplies the template
 * headers that createHeaders combines with the selected ids. calculate copies input to output
 * unchanged, so the selection happens only through the headers that createHeaders returns.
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

	@Input
	TimeSeriesArray input = null;

	@Output
    TimeSeriesArray output = null;
	
	/**
	 * Ranking series; createHeaders requires exactly one element here.
	 */
	@Input
	TimeSeriesArrays[] compoundInputVariable = null;

	private String rankingVariableId = null;
	private boolean sortMembersAscending = true;
	/**
	 * Stays 1 until setFunctionComplexType sets it. A value larger than the number of valued
	 * members keeps all of them.
	 */
	private int numberOfMembers = 1;
	private FewsTimeSeriesHeaders[] outputTimeSeriesHeaders = null;

	@Override
	public void setInputVariableIds(String[] inputVariableIds) {
		// Exactly two ids are required, and exactly one must end with each suffix. For example,
		// two ids both ending in inputoutput give counts 2 and 0 and throw. Matching is by suffix,
		// so any prefix is accepted.
		Arguments.require.notNull(inputVariableIds).equals(2, inputVariableIds.length);
		int inputCount = 0;
		int compoundInputCount = 0;
		for (String inputId : inputVariableIds) {
			if(inputId.endsWith(INPUT_VARIABLE_ID)) {
				inputCount++;
			}

			if(inputId.endsWith(INDEXSERIES_VARIABLE_ID)) {
				compoundInputCount++;
			}
		}

		if(inputCount != 1 || compoundInputCount != 1) {
			throw new IllegalArgumentException("Incorrect input variable id's !" + inputVariableIds[0]+ " " + inputVariableIds[1]);
		}
	}

	@Override
	public String[] getInputVariableIds() {
		// Only the pass-through id is reported, although setInputVariableIds takes two.
		return new String[]{INPUT_VARIABLE_ID};
	}

	@Override
	public void setFunctionComplexType(SelectRankedMembersTransformationComplexType complexType) throws Exception {
		Arguments.require.notNull(complexType);
		rankingVariableId = complexType.getSelectVariable().getRankingVariable().getInputVariableComplexTypeSequence().getVariableId();
		sortMembersAscending = complexType.getSelectVariable().getSortAscending();
		numberOfMembers = complexType.getSelectVariable().getNumberOfMembers();
	}

	@Override
	public void setOutputTimeSeriesHeaders(Object[] timeSeriesHeaders) {
		Arguments.require.notNull(timeSeriesHeaders).isTrue(timeSeriesHeaders instanceof FewsTimeSeriesHeaders[]);
		outputTimeSeriesHeaders = (FewsTimeSeriesHeaders[])timeSeriesHeaders;
	}

	@Override
	public String[] getInputEnsembleMemberIds(FewsTimeSeriesHeader timeSeriesHeader) {
		// Splits on underscores and keeps the last part. For example, a_b_3 maps to 3, while an id
		// without an underscore maps to itself.
		String[] name = TextUtils.split(timeSeriesHeader.getEnsembleMemberId(),  '_');
		if(name.length == 1)
			return name;
		else
			return new String[] {name[name.length - 1]};
	}

	@Override
	public FewsTimeSeriesHeaders[] createHeaders() throws Exception {
		// The checks run in order: one ranking variable, scalar values, a single common location,
		// an irregular time step. Emptiness is tested only after these, so an empty series that
		// passes them yields an empty header array instead of an error.
		if(compoundInputVariable.length != 1) {
			throw new IOException("Exactly one 'selectVariable' should be configured to select members");
		}

		TimeSeriesArrays rankingVariable = compoundInputVariable[0];
		if(rankingVariable.containsCoverages() || rankingVariable.containsRatingCurve()) {
			throw new IOException("<rankingVariable> " + rankingVariableId + " should be a scalar time series");
		}
		if(rankingVariable.getCommonLocationId() == null) {
			throw new IOException("<rankingVariable> " + rankingVariableId + "  should have exactly one location");
		}

		if(!rankingVariable.containsIrregularTimeStep()) {
			throw new IOException("<rankingVariable> " + rankingVariableId + "  should be a non equidistant time series with exactly one value");
		}

		if(rankingVariable.isEmpty()) {
			if(log.isDebugEnabled())
				log.debug("<rankingVariable> " + rankingVariableId + "  is empty");
			return FewsTimeSeriesHeaders.clasz.emptyArray();
		}

		// Each location in the ranking series gets its own member selection. A location with no
		// member that has a value is left out of the map.
		Locations locations = FewsTimeSeriesHeaders.getHeaders(rankingVariable).getLocations();
		HashMap<Location, UniqueList<String>> filteredMemberIdsMap = new HashMap<>();
		for (int i = 0, count = locations.size(); i < count; i++) {
			Location location = locations.get(i);
			// Keeps only the ranking series whose location id equals the current location.
			TimeSeriesArrays members = rankingVariable.getByHeaderFilter(h-> {return location.idEquals(h.getLocationId());});
			if(!members.isEmpty()) {
				UniqueList<String> filteredMemberIds = selectEnsembleMembers(members, numberOfMembers, sortMembersAscending);
				if(!filteredMemberIds.isEmpty())
					filteredMemberIdsMap.putIfAbsent(location, filteredMemberIds);
			}
		}
		// Builds the output headers from the template headers and the selected member ids per
		// location.
		return EnsembleTimeSeriesHeaderFactory.createOutputTimeSeriesHeaders(outputTimeSeriesHeaders, filteredMemberIdsMap, false);
	}

	@Override
	public void calculate() {
		// Copies all of input into output; no member filtering happens at this step.
		output.putAll(input);
	}

	/**
	 * Throws for any regular-step series, warns about empty series and skips them, and ignores
	 * members whose first value is NaN. Only the value at index 0 is ranked. ArrayList.sort is
	 * stable, so members with equal values keep their input order. For example, members m1, m2, m3
	 * with values 3, 1, 2, ascending order and two members give m2 and m3.
	 */
	private static UniqueList<String> selectEnsembleMembers(TimeSeriesArrays sequences, int numberOfMembers, boolean ascending) throws Exception {
		ArrayList<MemberValue>  rankedEnsembleMembers = new ArrayList<>(sequences.size());

		for (int i = 0; i < sequences.size(); i++) {
			TimeSeriesArray sequence = sequences.get(i);
			if (sequence.getHeader().getTimeStep().isRegular()) {
				throw new IOException("<selectVariable> time series should be a non equidistant array with  exactly one value. "
						+ "Time series: " + sequences.get(i).getHeader() + "  size "+ sequences.get(i).size());
			} else if (sequence.isEmpty()) {
				log.warn("<selectVariable> time series is empty : " + sequences.get(i).getHeader());
			} else if (!Float.isNaN(sequence.getValue(0))) {//  ensemble members without value are ignored
				rankedEnsembleMembers.add(new MemberValue (sequence.getHeader().getEnsembleMemberId(), sequence.getValue(0)));
			}
		}

		if(ascending) {
			rankedEnsembleMembers.sort(Comparator.comparing(MemberValue::getValue));
		}else {
			rankedEnsembleMembers.sort(Collections.reverseOrder(Comparator.comparing(MemberValue::getValue)));
		}
		return MemberValue.getMemberIds(rankedEnsembleMembers, numberOfMembers);
	}

	private static final class MemberValue {

		private final static Clasz<MemberValue> clasz = Clasz.get(MemberValue.class);

		private final String member;
		private final float value;

		private MemberValue(String ensembleMember, float value) {
			this.member = ensembleMember;
			this.value = value;
		}

		private float getValue() {
			return value;
		}

		/**
		 * Takes the first min(numberMembers, list size) ids. For example, five ranked members and
		 * numberMembers 3 give three ids. A count of zero or less gives an empty list.
		 */
		public static UniqueList<String> getMemberIds( ArrayList<MemberValue> rankedEnsembleMembers,  int numberMembers) {
			if(rankedEnsembleMembers.isEmpty()) {
				return new UniqueList<>(0);
			}

			UniqueList<String> ids = new UniqueList<>(rankedEnsembleMembers.size());
			int size = numberMembers > rankedEnsembleMembers.size() ? rankedEnsembleMembers.size(): numberMembers;
			for(int i = 0; i < size; i++) {
				ids.add(rankedEnsembleMembers.get(i).member);
			}
			return ids;
		}
	}
}
