/*
 * Turns a set of rule criteria into a lookup that writes, for each time step, the index of the
 * rule the inputs satisfy. createFromCastor builds an optional default rule and one rule per
 * configured critical condition, then hands them to the Lookup base class. performLookup receives
 * the input and output maps for one location; it prepares each rule's variables, then walks the
 * time steps of the longest input series. At each step the default rule is tried first, then the
 * critical conditions in order, and a missing value is written when none matches.
 */
package nl.ixvodex.fews.system.plugin.lookup;

import java.util.Iterator;
import java.util.Map;

import nl.ixvodex.fews.castor.CriticalConditionLookUpComplexType;
import nl.ixvodex.fews.castor.RuleCriteriasComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CriticalConditionLookup extends Lookup {
	private static final Logger log = LogManager.getLogger();

	public static CriticalConditionLookup createFromCastor(CriticalConditionLookUpComplexType criticalLookUpTable,
			RuleCriteriasComplexType defaultValueCriteriaRuleCastor) throws IllegalArgumentException{
		// The default rule is optional; a null result is kept and every later use checks for it.
		LookupRuleCriterias defaultRule = LookupUtils.getRuleCriteriasFromCastor(defaultValueCriteriaRuleCastor);
		if (defaultRule != null && log.isDebugEnabled()) {
			log.debug("default condition : " + defaultRule);
		}

		if (criticalLookUpTable.getCriticalConditionCount() > 0) {
			LookupRuleCriterias[] criteriaRules = new LookupRuleCriterias[criticalLookUpTable
					.getCriticalConditionCount()];
			// Slots keep the configured position, so a condition with no items stays null and is
			// skipped at lookup time; the position decides priority.
			for (int conditionNumber = 0, n = criticalLookUpTable.getCriticalConditionCount(); conditionNumber < n; conditionNumber++) {
				final RuleCriteriasComplexType curConditionCastor = criticalLookUpTable
						.getCriticalCondition(conditionNumber);
				if (curConditionCastor.getRuleCriteriasComplexTypeItemCount() > 0) {
					criteriaRules[conditionNumber] = LookupUtils.getRuleCriteriasFromCastor(curConditionCastor);
					if (log.isDebugEnabled()) {
						log.debug("condition  " + conditionNumber + " : " + criteriaRules[conditionNumber]);
					}
				} else {
					log.error("empty rule criteria defined at RuleCriteria number " + conditionNumber);
				}
			}
			return new CriticalConditionLookup(criteriaRules, defaultRule);
		}
		// A lookup with zero critical conditions is rejected.
		throw new IllegalArgumentException("no Critical Conditions defined");
	}

	public CriticalConditionLookup(LookupRuleCriterias[] ruleCriterias, LookupRuleCriterias defaultRule) {
		super(ruleCriterias, defaultRule, "Critical Condition Lookup");
	}

	@Override
	public void performLookup(Map inputs, Map outputs) throws WorkflowPluginException {
		// Allocate variables for evaluation
		if (getDefaultRuleCriterias() != null) {
			// Every non-null rule is prepared before any rule is evaluated.
			getDefaultRuleCriterias().getCriteriaVariablesAfterCheck(inputs);
		}
		for (int i = 0, n = getCriticalConditionRuleCriterias().length; i < n; i++) {
			if (getCriticalConditionRuleCriterias()[i] != null) {
				getCriticalConditionRuleCriterias()[i].getCriteriaVariablesAfterCheck(inputs);
			}
		}

		// use the input series with the most time steps as time reference
		Iterator inputIt = inputs.entrySet().iterator();
		int maxTimeStepCount = -1;
		// The strict comparison keeps the earliest entry in map iteration order on ties; counts
		// 10, 24, 24 select the first 24-step series.
		Map.Entry maxEntry = (Map.Entry) inputIt.next();
		{
			TimeSeriesArrays inputArrays = (TimeSeriesArrays) maxEntry.getValue();
			maxTimeStepCount = inputArrays.get(0).size();
		}
		while (inputIt.hasNext()) {
			Map.Entry entry = (Map.Entry) inputIt.next();
			TimeSeriesArrays inputArrays = (TimeSeriesArrays) entry.getValue();
			int count = inputArrays.get(0).size();
			if (maxTimeStepCount < count) {
				maxEntry = entry;
				maxTimeStepCount = count;
			}
		}

		TimeSeriesArrays inputTimeSeriesArrays = (TimeSeriesArrays) maxEntry.getValue();
		// Only the first output entry receives values.
		TimeSeriesArrays outputArrays = (TimeSeriesArrays) outputs.get(outputs.keySet().iterator().next());

		TimeSeriesArray inputTimeSeries = inputTimeSeriesArrays.get(0);

		for (int timeStepIndex = 0, s = maxTimeStepCount; timeStepIndex < s; timeStepIndex++) {

			long time = inputTimeSeries.getTime(timeStepIndex);
			boolean matchedDefault = false;
			// The default rule takes precedence: when it matches, its index is written even if a
			// critical condition would also match.
			if (getDefaultRuleCriterias() != null) {
				matchedDefault = getDefaultRuleCriterias().evaluateRule(inputs, time);
			}

			if (!matchedDefault) {
				boolean validValue = false;
				for (int i = 0, n = getCriticalConditionRuleCriterias().length; i < n; i++) {

					// The first matching condition wins; if conditions 0 and 2 both match,
					// condition 0's rule index is written.
					if (getCriticalConditionRuleCriterias()[i] != null
							&& getCriticalConditionRuleCriterias()[i].evaluateRule(inputs, time)) {
						validValue = true;
						LookupUtils.putValue(outputArrays, time,
								getCriticalConditionRuleCriterias()[i].getRuleIndex());
						break;
					}
				}

				// No matching rule leaves a missing value at this time.
				if (!validValue) {
					LookupUtils.putMissingValue(outputArrays, time);
				}
			} else {
				LookupUtils.putValue(outputArrays, time, getDefaultRuleCriterias().getRuleIndex());
			}
		}
	}

	@Override
	public String toString() {
		// Gives only the class name, not the rules.
		return this.getClass().getName();
	}

}
