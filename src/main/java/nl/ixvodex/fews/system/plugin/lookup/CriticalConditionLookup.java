/*
 * Runs a "critical condition" lookup: at each time step it writes the rule index of the first rule
 * set that holds, or the default rule's index, or a missing value when no rule holds.
 * createFromCastor turns the parsed configuration into one default rule set (which may be null)
 * and an ordered array of condition rule sets. performLookup prepares every rule set against the
 * input map, then walks the time steps of one input series and writes one value per step into the
 * first output series. The default rule is checked before the conditions at every step, so it
 * takes precedence over all of them.
 */
package nl.ixvodex.fews.system.plugin.lookup;

import java.util.Map;

import nl.ixvodex.fews.castor.CriticalConditionLookUpComplexType;
import nl.ixvodex.fews.castor.RuleCriteriasComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class CriticalConditionLookup extends Lookup {
    private static final Logger log = Logger.getLogger(CriticalConditionLookup.class);

    /**
     * Builds the lookup from the parsed configuration; the default criteria are optional and only
     * logged when present, while at least one critical condition is required. The array keeps the
     * configured order and has one slot per configured condition, because that order decides which
     * condition wins in performLookup.
     */
    public static CriticalConditionLookup createFromCastor(CriticalConditionLookUpComplexType config,
                                                           RuleCriteriasComplexType defaultRuleConfig) throws IllegalArgumentException {
        LookupRuleCriterias defaultRuleCriterias = LookupUtils.getRuleCriteriasFromCastor(defaultRuleConfig);
        if (defaultRuleCriterias != null && log.isDebugEnabled()) {
            log.debug("default condition : " + defaultRuleCriterias);
        }
        // Zero configured conditions is a configuration error, so construction fails here with an
        // IllegalArgumentException before any array is built.
        if (!(config.getCriticalConditionCount() > 0)) { throw new IllegalArgumentException("no Critical Conditions defined"); }

        LookupRuleCriterias[] criticalConditionRuleCriterias = new LookupRuleCriterias[config.getCriticalConditionCount()];

        for(int iCondition = 0, iConditions = config.getCriticalConditionCount(); iCondition < iConditions; iCondition++) {
            RuleCriteriasComplexType ruleCriteriasComplexType = config.getCriticalCondition(iCondition);
            // A condition with no criteria items is logged and its slot stays null, so the array
            // index still matches the configured condition number; performLookup skips null slots.
            if (ruleCriteriasComplexType.getRuleCriteriasComplexTypeItemCount() > 0) {
                criticalConditionRuleCriterias[iCondition] =
                        LookupUtils.getRuleCriteriasFromCastor(ruleCriteriasComplexType);
                if (log.isDebugEnabled()) {
                    log.debug("condition  " + iCondition + " : " + criticalConditionRuleCriterias[iCondition]);
                }
            }
            else {
                log.error("empty rule criteria defined at RuleCriteria number " + iCondition);
            }
        }

         return new CriticalConditionLookup(criticalConditionRuleCriterias, defaultRuleCriterias);
    }

    public CriticalConditionLookup(LookupRuleCriterias[] criticalConditionRuleCriterias,
                                   LookupRuleCriterias defaultRuleCriterias) {
        super(criticalConditionRuleCriterias, defaultRuleCriterias, "Critical Condition Lookup");
    }

    /**
     * The input map holds TimeSeriesArrays keyed by variable id and must not be empty, because the
     * first key is read unchecked; the output map must have at least one entry. Each rule set is
     * given the input map before evaluation starts, and the default rule set only when it exists.
     */
    public void performLookup(Map seriesIn, Map seriesOut) throws WorkflowPluginException
	{
        if (getDefaultRuleCriterias() != null)
            getDefaultRuleCriterias().getCriteriaVariablesAfterCheck(seriesIn);

        for (int i = 0, iLength = getCriticalConditionRuleCriterias().length; i < iLength; i++)
            if (getCriticalConditionRuleCriterias()[i] != null)
                getCriticalConditionRuleCriterias()[i].getCriteriaVariablesAfterCheck(seriesIn);

        // the first input series determines the length and times
        int iLengthSeries = ((TimeSeriesArrays) seriesIn.get(seriesIn
                .keySet().iterator().next())).get(0).size();

        // Only the first key the output map's iterator yields is written to; any further output
        // entries are left untouched.
        String OutPutVariable = (String) seriesOut.keySet().iterator().next();
        TimeSeriesArrays seriesArrays = (TimeSeriesArrays) seriesOut.get(OutPutVariable);

		// Each step's time comes from index 0 of the same first input series that set the loop
		// length, so every rule is evaluated at that series' times.
		for (int ilen = 0; ilen < iLengthSeries; ilen++) {
            long time = ((TimeSeriesArrays) seriesIn.get(seriesIn
                .keySet().iterator().next())).get(0).getTime(ilen);
			boolean defaultRule = false;
			// The default rule is evaluated first and, when true, skips every critical condition
			// for this time step.
			if (getDefaultRuleCriterias() != null) defaultRule = getDefaultRuleCriterias().evaluateRule(seriesIn, time);
			boolean valueWritten = false;
			if ( ! defaultRule) {
				// Conditions are tried in array order and the first true one wins. For example,
				// with condition A (index 1) and B (index 2), if the default and A are false and B
				// is true at time t, the value 2 is written at t.
				for (int i = 0, iLength = getCriticalConditionRuleCriterias().length; i < iLength; i++)
				    if (getCriticalConditionRuleCriterias()[i] != null && getCriticalConditionRuleCriterias()[i].evaluateRule(seriesIn, time)) {
						float ruleIndex = getCriticalConditionRuleCriterias()[i].getRuleIndex();
						LookupUtils.putValue(seriesArrays, time, ruleIndex);
						valueWritten = true;
						break;
					}
				// When neither the default nor any condition holds, the output gets a missing
				// value at this time, so every step of the loop writes something.
				if ( ! valueWritten) LookupUtils.putMissingValue(seriesArrays, time);
			}
			else {
				LookupUtils.putValue(seriesArrays, time, getDefaultRuleCriterias().getRuleIndex());
			}
		}
	}

    public String toString() {
        return this.getClass().getName();
    }

}
