/*
 * Collects parameter groups into a version-3 PiModelParameterGroups. init starts the collection
 * with one group, and each applyModifier call appends a copy of a source group whose parameters
 * are replaced by the modifier's versions where present. init must run before applyModifier,
 * because the collection stays null until then.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.castor.pi.types.VersionString;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameter;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameterGroup;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameterGroups;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameters;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.Period;

public final class MultipleGroupsApplier implements ModuleParameterModifierApplier {

	/**
	 * Null until init is called; applyModifier and getPiModelParameterGroups depend on init having
	 * run first.
	 */
	private PiModelParameterGroups piModelParameterGroups = null;

	MultipleGroupsApplier() {
	}

	@Override
	public void applyModifier(PiModelParameterGroup sourceParametersGroup, PiModelParameterGroup modifierParameterGroup, Period duration) {
		PiModelParameters parameters = mergeParameters(sourceParametersGroup, modifierParameterGroup);
		// The appended group is a copy of the source group, built from the merged parameters and
		// limited to the given period; the source group itself is not added.
		PiModelParameterGroup oldPiModelParameterGroup = sourceParametersGroup.createCopyApplyModifications(parameters, duration);
		piModelParameterGroups.add(oldPiModelParameterGroup);
	}

	@Override
	public PiModelParameterGroups getPiModelParameterGroups() {
		return piModelParameterGroups;
	}

	@Override
	public boolean applyFromOldToNew() {
		return false;
	}

	@Override
	public void init(PiModelParameterGroup newPiModelParameterGroup) {
		piModelParameterGroups = new PiModelParameterGroups(VersionString.VALUE_3);
		piModelParameterGroups.add(newPiModelParameterGroup);
	}

	/**
	 * Builds one result entry per source parameter, in source order, so the result always has the
	 * source's size. Each entry is looked up by the key (source parameter id, modifier group id).
	 * A modifier parameter with that key is taken as is; otherwise the source parameter is copied
	 * into the modifier group. Modifier parameters whose ids are not in the source are dropped.
	 */
	private static PiModelParameters mergeParameters(PiModelParameterGroup sourceParametersGroup, PiModelParameterGroup modifierParameterGroup) {
		PiModelParameters sourceParameters = sourceParametersGroup.getParameters();
		PiModelParameters modifiedParameters = modifierParameterGroup.getParameters();
		PiModelParameters result = new PiModelParameters();
		for (int i = 0, count = sourceParameters.size(); i < count; i++) {
			PiModelParameter sourceParameter = sourceParameters.get(i);
			CompoundKey key = new CompoundKey(sourceParameter.getId(), modifierParameterGroup.getId());
			if (modifiedParameters.containsKey(key)) result.add(modifiedParameters.get(key));
			else result.add(sourceParameter.createCopyNewGroup(modifierParameterGroup));
		}
		return result;
	}
}
