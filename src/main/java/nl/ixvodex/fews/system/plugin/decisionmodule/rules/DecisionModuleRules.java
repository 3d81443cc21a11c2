/*
 * Holds a decision module's configured rules: its variables, its critical condition criteria and
 * its transition rules. createFromCastor builds everything from the parsed configuration. It
 * creates a DecisionVariableStorage from the rule variables and reads their time series. It then
 * converts each critical condition with LookupUtils, hands transition rule parsing to
 * TransitionRulesLookup, and passes the results to the constructor. Callers then look up critical
 * conditions and transition rules by rule id, or fetch one variable's time series through the
 * storage.
 */
package nl.ixvodex.fews.system.plugin.decisionmodule.rules;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.DecisionModuleComplexType;
import nl.ixvodex.fews.castor.RulesComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.decisionmodule.DecisionVariableStorage;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup.LookupRuleCriterias;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup.LookupUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class DecisionModuleRules{
	/**
	 * Distinct variable ids in first-seen order, filled by the constructor with duplicates
	 * dropped.
	 */
	private final List<String> variableIdList = new ArrayList<String>();
	private final LookupRuleCriterias[] criticalConditionRuleCriterias;
	private final TransitionRule[] transitionRules;

	/**
	 * Time series for all variable ids, read once in createFromCastor before construction;
	 * getTimeSeriesArray does not use this field and asks the storage instead.
	 */
	private final TimeSeriesArrays ruleArrays;

	private final DecisionVariableStorage variableStorage;

	public static DecisionModuleRules createFromCastor(DecisionModuleComplexType dmxml, ConfigFile configFile, DataStore dataStore, TaskRunDescriptor taskDescriptor,
	                                            ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) throws Exception {

		RulesComplexType rulesCastor = dmxml.getRules();
		final DecisionVariableStorage variableStorage;
		try{
			variableStorage = new DecisionVariableStorage(rulesCastor.getVariable(), dataStore, taskDescriptor, moduleInstanceDescriptor, ensemble, configFile);
		}catch(Exception e){
			// Any failure while building the storage is rethrown with a message naming the Rules
			// variables and the cause's message appended, so configuration errors are easier to
			// locate.
			throw new WorkflowPluginException("DecisionModule: problem reading Rules variables\n"+ ExceptionUtils.getMessage(e), e);
		}
		String[] variableIds = variableStorage.getVariableIds();
		TimeSeriesArrays tsArrays = variableStorage.readTimeSeriesArrays(variableIds);

		// the critical conditions as the transformation's critical condition lookup reads them (no default condition)
		LookupRuleCriterias[] criticalConditionRuleCriterias = new LookupRuleCriterias[rulesCastor.getCriticalConditions().getCriticalConditionCount()];
		// An empty critical condition list is rejected here, because the constructor only checks
		// for null.
		if (criticalConditionRuleCriterias.length == 0) throw new IllegalArgumentException("no Critical Conditions defined");
		for (int i = 0; i < criticalConditionRuleCriterias.length; i++)
			criticalConditionRuleCriterias[i] = LookupUtils.getRuleCriteriasFromCastor(rulesCastor.getCriticalConditions().getCriticalCondition(i));
		// Only rules of type on- or relative-to-critical-condition are created by the lookup, so
		// this array can be shorter than the configured transition rule list.
		TransitionRule[] transitionRules = TransitionRulesLookup.createFromCastor(rulesCastor.getTransitionRules(), configFile).getTransitionRules();


		return new DecisionModuleRules(variableIds, criticalConditionRuleCriterias, transitionRules, tsArrays, variableStorage);
	}

	/**
	 * Rejects a null variable id array, critical condition array, time series arrays or storage
	 * with IllegalArgumentException; an empty variable id array is accepted and gives an empty id
	 * list.
	 */
	public DecisionModuleRules(String[] variableIds, LookupRuleCriterias[] criticalConditionRuleCriterias,
	                            TransitionRule[] transitionRules, TimeSeriesArrays ruleArrays, DecisionVariableStorage variableStorage) {
		//check consistency of arguments
		if (variableIds == null){
			throw new IllegalArgumentException("DecisionModule.rules: no variables defined");
		}

		if (criticalConditionRuleCriterias == null){
			throw new IllegalArgumentException("DecisionModule.rules: no criticalConditions defined");
		}

		if (ruleArrays == null){
			throw new IllegalArgumentException("DecisionModule.rules: associated timeSeriesArrays not found for defined variableIds");
		}

		if (variableStorage == null){
			throw new IllegalArgumentException("DecisionModule.rules: variableStorage is null");
		}

		// Removes duplicates with a linear contains check while keeping the order, e.g. ids {"h",
		// "q", "h"} give the list [h, q].
		for (int i = 0; i < variableIds.length; i++) {
			if (!variableIdList.contains(variableIds[i])){
				variableIdList.add(variableIds[i]);
			}
		}

		this.criticalConditionRuleCriterias = criticalConditionRuleCriterias;
		this.transitionRules = transitionRules;
		this.ruleArrays = ruleArrays;
		this.variableStorage = variableStorage;
	}

	public LookupRuleCriterias[] getCriticalConditionRuleCriterias() {
		return criticalConditionRuleCriterias;
	}

	public TimeSeriesArrays getRuleArrays() {
		return ruleArrays;
	}

	/**
	 * Reads through the storage on each call rather than from ruleArrays; storage problems surface
	 * as WorkflowPluginException.
	 */
	public TimeSeriesArray getTimeSeriesArray(String variableId) throws WorkflowPluginException {
		return variableStorage.readOneTimeSeriesArray(variableId);
	}

	public List<String> getVariableIdList() {
		return variableIdList;
	}

	/**
	 * Linear scan over the critical conditions that returns the first one whose rule id equals
	 * ruleId, or null when none matches.
	 */
	public LookupRuleCriterias getCriticalConditionRule(String ruleId){
		for (LookupRuleCriterias iRule : getCriticalConditionRuleCriterias()){
			if (iRule.getRule().equals(ruleId))return iRule;
		}

		return null;
	}

	/**
	 * Same first-match scan over the transition rules; returns null for an unknown id.
	 */
	public TransitionRule getTransitionRule(String ruleId){
		for (TransitionRule iRule : getTransitionRules()){
			if (iRule.getRule().equals(ruleId))return iRule;
		}
		return null;
	}

	public TransitionRule[] getTransitionRules() {
		return transitionRules;
	}

}
