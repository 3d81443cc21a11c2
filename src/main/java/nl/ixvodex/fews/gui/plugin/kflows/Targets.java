/*
 * Immutable group of the three targets (target, lower limit, upper limit) built from
 * configuration, looked up by type or by position. Bulk methods pass display-unit switches, day
 * loading, saving and clearing on to each member. Position order follows the insertion order of
 * the set.
 */
package nl.ixvodex.fews.gui.plugin.kflows;

import java.util.LinkedHashMap;

import nl.ixvodex.fews.castor.TargetElements;
import nl.ixvodex.fews.castor.TargetVariableComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.None;
import nl.ixvodex.util.UnmodifiableList;

public final class Targets implements UnmodifiableList<Target>, None {

	public static final Clasz<Targets> clasz = Clasz.get(Targets.class);
	public static final Targets NONE = new Targets();

	/**
	 * Snapshot of the set taken at construction, used for index access.
	 */
	private final Target[] array;
	private final EntrySet<Target> set;

	private Targets() {
		array = Target.clasz.emptyArray();
		set = new EntrySet<Target>(Target.clasz, 0);
	}

	/**
	 * Copies the set into the array once, so the list view is fixed from here on.
	 */
	private Targets(EntrySet<Target> set) {
		Arguments.require.notNull(set);
		this.set = set;
		array = Target.clasz.newArrayFrom(set);
	}

	/**
	 * Adds the targets in the order target, lower limit, upper limit. Each one's variable id must
	 * exist in the variables map, or a ValidationException is thrown.
	 */
	static Targets createFromCastor(TargetElements targetElementsCastor, final LinkedHashMap<String, VariableComplexType> variables, RegionConfig regionConfig, String targetName) throws Exception {
		EntrySet<Target> set = new EntrySet<Target>(Target.clasz, 3);
		set.add(createTargetFromCastor(TargetType.TARGET, targetElementsCastor.getTargetVariable(), variables, regionConfig, targetName));
		set.add(createTargetFromCastor(TargetType.LOWER_LIMIT, targetElementsCastor.getLowerTargetLimitVariable(), variables, regionConfig, targetName));
		set.add(createTargetFromCastor(TargetType.UPPER_LIMIT, targetElementsCastor.getUpperTargetLimitVariable(), variables, regionConfig, targetName));
		return new Targets(set);
	}

	private static Target createTargetFromCastor(TargetType type, TargetVariableComplexType targetVariableComplexType, final LinkedHashMap<String, VariableComplexType> variables, RegionConfig regionConfig, String targetName) throws Exception {
		VariableComplexType variableComplexType = ObjectiveAnalyzerUtil.getVariable(targetVariableComplexType.getVariableId(), variables);
		return Target.createFromCastor(type.getId(), targetVariableComplexType, variableComplexType, regionConfig, targetName);
	}

	/**
	 * Looks up a target by the type's label, which is the id each Target is created with.
	 */
	Target get(TargetType type) {
		Arguments.require.notNull(type);
		return set.get(type.getId());
	}

	void clear() {
		for (Target target : set) {
			target.clear();
		}
	}

	void setDisplayUnitsUsed(boolean displayUnitsUsed) {
		for (Target target : set) {
			target.setDisplayUnitsUsed(displayUnitsUsed);
		}
	}

	void setWaterDayTarget(final long currentWaterDay) {
		for (Target target : set) {
			target.setWaterDayTarget(currentWaterDay);
		}
	}

	void saveWaterDayTargets(final long currentWaterDay) {
		for (Target target : set) {
			target.saveWaterDayTarget(currentWaterDay);
		}
	}

	/**
	 * Builds a new array from the set on each call.
	 */
	Target[] toArray() {
		return Target.clasz.newArrayFrom(set);
	}

	/**
	 * Index lookup on the snapshot array; it is not checked against the size.
	 */
	@Override
	public Target get(int i) {
		return array[i];
	}

	@Override
	public int size() {
		return array.length;
	}

	@Override
	public boolean contains(Target target) {
		return set.contains(target);
	}

	@Override
	public boolean isNone() {
		return this == NONE;
	}

}
