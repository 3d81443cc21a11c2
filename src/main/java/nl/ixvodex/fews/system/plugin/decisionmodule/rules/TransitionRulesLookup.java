/*
 * Parses the configured transition rules into TransitionRule objects. createFromCastor walks each
 * configured rule and converts its optional time offset to milliseconds. It builds a rule of the
 * matching type when a critical condition name is present, attaches any non-empty transition
 * condition, and records that condition in a map keyed by rule id. Configuration errors, such as a
 * missing critical condition name or a transition condition on an on-critical-condition rule, are
 * logged and thrown as WorkflowPluginException, which stops the whole parse.
 */
package nl.ixvodex.fews.system.plugin.decisionmodule.rules;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.RuleCriteriasComplexType;
import nl.ixvodex.fews.castor.TimeOffset;
import nl.ixvodex.fews.castor.TransitionRuleComplexType;
import nl.ixvodex.fews.castor.TransitionRuleComplexTypeChoice;
import nl.ixvodex.fews.castor.TransitionRulesComplexType;
import nl.ixvodex.fews.castor.types.RuleTypeEnumStringType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.decisionmodule.utils.DecisionModuleUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup.LookupRuleCriterias;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup.LookupUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TransitionRulesLookup {

	private static final Logger log = LogManager.getLogger();

	private final TransitionRule[] transitionRules;
	/**
	 * Transition condition criteria by rule id, holding only rules with a non-empty condition; a
	 * repeated id keeps the later entry.
	 */
	private final Map<String, LookupRuleCriterias> lookupCriteriasMap = new HashMap<String, LookupRuleCriterias>();


	public static TransitionRulesLookup createFromCastor(TransitionRulesComplexType type,
															ConfigFile configFile) throws IllegalArgumentException, WorkflowPluginException {
		// With zero configured rules nothing is parsed and IllegalArgumentException is thrown.
		if (type.getTransitionRuleCount() <= 0){
			throw new IllegalArgumentException("no transition Rules defined");
		}

		final TransitionRule[] rules = new TransitionRule[type.getTransitionRuleCount()];
		// Indexed by configured position i, whereas rules is filled by the separate counter j.
		LookupRuleCriterias[] criteriass = new LookupRuleCriterias[type.getTransitionRuleCount()];
		Map<String, LookupRuleCriterias> map = new HashMap<String, LookupRuleCriterias>();

		// j counts the rules actually created, so rules of other types leave no gaps in the front
		// of the array; the unused tail is dropped by the resize at the end.
		int j = 0;
		for (int i = 0, numTransitionRules = type.getTransitionRuleCount(); i < numTransitionRules; i++){
			TransitionRuleComplexType transitionRuleType = type.getTransitionRule(i);

			String id = transitionRuleType.getId();

			long timeOffsetInMillis = 0;
			TransitionRuleComplexTypeChoice transitionRuleComplexTypeChoice = transitionRuleType.getTransitionRuleComplexTypeChoice();
			TimeOffset timeOffset = transitionRuleType.getTimeOffset();
			if (timeOffset != null){
				final TimeUnit timeOffsetTimeUnit = DecisionModuleUtils.getUnit(timeOffset.getUnit());
				final int timeOffsetValue = timeOffset.getValue();
				// Unit length in milliseconds times the configured value, e.g. a unit of 60,000 ms
				// and a value of 15 give 900,000 ms.
				timeOffsetInMillis = timeOffsetTimeUnit.getMillis() * timeOffsetValue;
			}

			TransitionRule transtionRule = null;

			// Only these two types produce a rule; any other type leaves transtionRule null and
			// the entry is skipped below.
			if (transitionRuleType.getRuleType() == RuleTypeEnumStringType.RELATIVETOCRITICALCONDITION ||
					transitionRuleType.getRuleType() == RuleTypeEnumStringType.ONCRITICALCONDITION){
				String criticalConditionName = transitionRuleComplexTypeChoice.getCriticalConditionName();
				// Both supported types need a critical condition name; the config file is appended
				// to the message to help locate the error.
				if (criticalConditionName == null){
					final String message = "Config.Error: transitionRule id " + id + " is of type " + transitionRuleType.getRuleType() +
							", but does not have a criticalConditionName defined.\n"+configFile;
					log.error(message);
					throw new WorkflowPluginException(message);
				}else {
					if (transitionRuleType.getRuleType() == RuleTypeEnumStringType.RELATIVETOCRITICALCONDITION){
						transtionRule = TransitionRule.createRelativeToCriticalCondition(id, criticalConditionName, timeOffsetInMillis);
					}else {
						transtionRule = TransitionRule.createOnCriticalCondition(id, criticalConditionName, timeOffsetInMillis);
					}

				}
			}

			if (transtionRule != null){
				RuleCriteriasComplexType transitionCondition = transitionRuleType.getTransitionCondition();
				if (transitionCondition != null){
					// Only a non-empty condition is converted and mapped; an empty one is just
					// logged, leaving criteriass[i] null, so the rule then receives null criteria.
					if (transitionCondition.getRuleCriteriasComplexTypeItemCount() > 0){
						// Transition conditions are accepted only for
						// relative-to-critical-condition rules.
						if (transitionRuleType.getRuleType() == RuleTypeEnumStringType.ONCRITICALCONDITION){
							final String message = "Config.Error: transitionRule id " + id + " is of type " + RuleTypeEnumStringType.ONCRITICALCONDITION +
									", but has defined transitionCondition, this is only applicable for transitionRules of type "+RuleTypeEnumStringType.RELATIVETOCRITICALCONDITION;
							log.error(message);
							throw new WorkflowPluginException(message);
						}
						criteriass[i] = LookupUtils.getRuleCriteriasFromCastor(transitionCondition);
						map.put(id, criteriass[i]);
						if (log.isDebugEnabled()){
							log.debug("transitionRule  " + id + " : " + criteriass[i]);
						}
					}else {
						log.debug("empty rule criteria defined at transitionRule id " + id);
					}
					transtionRule.setLookupRuleCriterias(criteriass[i]);
				}

				rules[j++] = transtionRule;
			}

		}

		// Passes the array resized to the j created rules, e.g. three configured rules with one of
		// another type give two.
		return new TransitionRulesLookup(ObjectArrayUtils.resize(rules, j), map);
	}

	public TransitionRulesLookup(TransitionRule[] transitionRules,  Map<String, LookupRuleCriterias> map){

		// A null rule array is rejected; the map's entries are copied into this instance's own map
		// rather than kept by reference.
		if (transitionRules == null){
			throw new NullPointerException("TransitionRules: no transitionRules defined");
		}

		lookupCriteriasMap.putAll(map);
		this.transitionRules = transitionRules;
	}

	public TransitionRule[] getTransitionRules(){
		return transitionRules;
	}

}
