/*
 * Decides whether a barrier switches from one configured state value to another and, when it does,
 * builds the output state series. createFromCastor turns each rule-constraint choice of the parsed
 * configuration into a tree of DecisionRule objects (not, isTrue, isFalse, alwaysTrue,
 * alwaysFalse, allValid, anyValid). evaluate runs three checks in a fixed order: the barrier's
 * last value must equal the input state value, the condition rules must yield a series with at
 * least one non-missing value, and the transition rules must hold; only then is outputStateArray
 * written. The leaf rules call back into evaluateRule and evaluateTransitionRule, which evaluate
 * named lookup criteria from DecisionModuleRules over evaluationPeriod, so setEvaluationPeriod
 * belongs before evaluate. Condition evaluation stores transitionTime, the lookup branch of
 * evaluateTransitionRule reads it, and createOutputArray uses it as the moment the output value
 * starts.
 */
package nl.ixvodex.fews.system.plugin.decisionmodule.decision;

import java.util.HashMap;

import nl.ixvodex.fews.castor.DecisionComplexType;
import nl.ixvodex.fews.castor.RuleConstraintChoice;
import nl.ixvodex.fews.castor.RuleConstraintComplexType;
import nl.ixvodex.fews.castor.RuleConstraintsComplexType;
import nl.ixvodex.fews.castor.types.DecisionEvaluationTypeEnumStringType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.decisionmodule.barrier.Barrier;
import nl.ixvodex.fews.system.plugin.decisionmodule.barrier.BarrierStateDefinition;
import nl.ixvodex.fews.system.plugin.decisionmodule.barrier.BarrierStateValue;
import nl.ixvodex.fews.system.plugin.decisionmodule.rules.DecisionModuleRules;
import nl.ixvodex.fews.system.plugin.decisionmodule.rules.TransitionRule;
import nl.ixvodex.fews.system.plugin.decisionmodule.utils.DecisionModuleUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup.LookupRuleCriterias;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup.LookupUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Instances keep mutable evaluation state (evaluationPeriod, transitionTime, outputStateArray)
 * that carries over from one evaluate call to the next, because none of it is reset at the start
 * of evaluate.
 */
public class Decision implements Identifiable {
    private static final Logger log = LogManager.getLogger();

    private final String id;
    private final String inputStateValue;
    private final String outputStateValue;
    private final String stateDefinitionId;
    /**
     * The initializer is replaced by the constructor, which rejects a null evaluation type, so
     * after construction this field is never null.
     */
    private DecisionEvaluationTypeEnumStringType evaluationType = DecisionEvaluationTypeEnumStringType.LASTKNOWNSTATE;
    private final DecisionRule[] conditionRules;
    private final DecisionRule[] transitionRules;
    /**
     * Assigned only on the success path of evaluate, so it is null until the first successful
     * evaluation and keeps the last successful result when a later evaluate returns false.
     */
    private TimeSeriesArray outputStateArray;
    /**
     * Source of the named critical condition rules, transition rules and variable time series;
     * unlike the other constructor parameters it is not null-checked, and evaluateRule and
     * evaluateTransitionRule dereference it.
     */
    private final DecisionModuleRules rules;
    /**
     * Zero means no transition moment has been found; createOutputArray only overwrites values
     * while this is greater than zero. It is updated only when a reliable or doubtful value is
     * found, so otherwise it keeps the value of an earlier evaluation.
     */
    private long transitionTime = 0;
    /**
     * evaluateLookupRule sizes its result series to this period and only evaluates base times
     * inside it, so the rule leaves depend on it being set before evaluate.
     */
    private Period evaluationPeriod = Period.NEVER;


    /**
     * Reads ids and state value ids from the parsed configuration and builds one DecisionRule per
     * root constraint for the condition and transition lists; the file argument is only passed
     * down through the rule builders. Null values are caught by the constructor, which throws
     * IllegalArgumentException.
     */
    static Decision createFromCastor(DecisionComplexType complexType, ConfigFile file, DecisionModuleRules rules) {
        // The assert only runs with assertions enabled; without them a null id still fails in the
        // constructor's null check.
        String id = TextUtils.intern(complexType.getId()); assert id != null;
        String stateDefinitionId = complexType.getStateDefinitionId();
        DecisionEvaluationTypeEnumStringType evaluationType = complexType.getEvaluationType();
        String inputStateValue = complexType.getInputState().getStateValueId();
        String outputStateValue = complexType.getOutputState().getStateValueId();
        DecisionRule[] conditionRules = createDecisionRuleFromCastor(complexType.getConditionRules(), file);
        DecisionRule[] transitionRules = createDecisionRuleFromCastor(complexType.getTransitionRules(), file);

        return new Decision(id, stateDefinitionId, evaluationType, inputStateValue, outputStateValue, conditionRules, transitionRules, rules);
    }

    /**
     * Every parameter except rules is checked for null; the messages for the two state parameters
     * use the field names inputStateValue and outputStateValue rather than the parameter names.
     */
    public Decision(
        final String id,
        String stateDefinitionId,
        final DecisionEvaluationTypeEnumStringType evaluationType,
        String inputStateId,
        String outputStateId,
        final DecisionRule[] conditionRules,
        final DecisionRule[] transitionRules,
        DecisionModuleRules rules) {
    	
        if (id == null)
            throw new IllegalArgumentException("Parameter 'id' is null");
        if (stateDefinitionId == null)
            throw new IllegalArgumentException("Parameter 'stateDefinitionId' is null");
        if (evaluationType == null)
            throw new IllegalArgumentException("Parameter 'evaluationType' is null");
        if (inputStateId == null) 
            throw new IllegalArgumentException("Parameter 'inputStateValue' is null");
        if (outputStateId == null) 
            throw new IllegalArgumentException("Parameter 'outputStateValue' is null");
        if (conditionRules == null) 
            throw new IllegalArgumentException("Parameter 'conditionRules' is null");
        if (transitionRules == null) 
            throw new IllegalArgumentException("Parameter 'transitionRules' is null");
        	
        this.id = id;
        this.stateDefinitionId = stateDefinitionId;
        this.evaluationType = evaluationType;
        this.inputStateValue = inputStateId;
        this.outputStateValue = outputStateId;
        this.rules = rules;
        this.conditionRules = conditionRules;
        this.transitionRules = transitionRules;
    }

    public String getStateDefinitionId() {
        return stateDefinitionId;
    }

    public void setEvaluationPeriod(Period evaluationPeriod) {
        this.evaluationPeriod = evaluationPeriod;
    }

    public DecisionEvaluationTypeEnumStringType getEvaluationType() {
        return evaluationType;
    }

    public String getInputStateValue() {
        return inputStateValue;
    }

    public String getOutputStateValue() {
        return outputStateValue;
    }

    public String getId() {
        return id;
    }

    public TimeSeriesArray getOutputStateArray() {
        return outputStateArray;
    }

    /**
     * The order of the checks matters: the input state check is cheap and throws on a bad
     * configuration before any rule runs, and condition rules must run before transition rules
     * because evaluateConditionRules stores the transitionTime that the lookup branch of
     * evaluateTransitionRule searches for. Returns true only when all three checks pass, and only
     * then replaces outputStateArray.
     */
    public boolean evaluate(Barrier barrier) throws WorkflowPluginException, DataStoreException {


        // check inputState
        if(!evaluateInputState(barrier))
        {
            log.debug("InputState of Decision id " + id + " does not equal current value of inputState");
            return false;
        }

        // check conditionRules
        if (!evaluateConditionRules()) {
            log.debug("ConditionRules of Decision id " + id + " do not evaluate to true");
            return false;
        }

        // check transition rule
        if (!evaluateTransitionRules()) {
            log.debug("TransitionRules of Decision id " + id + " do not evaluate to true");
            return false;
        }
        
        
        // These three info lines are written only when a state change has been decided, recording
        // the barrier, the decision, both rule trees and the input and output state values.
        if (log.isInfoEnabled()) {
        	log.info("DecisionModule.StateChange: stateChange due to rule 'barrierId = " + barrier.getId() + "; decisionId = " + id + "'");
        }
        
        if (log.isInfoEnabled()) {
        	log.info("DecisionModule.Info: conditionRules = '" + getConditionRulestoString() + "'; transitionRules = '" + getTransitionRulestoString() + "'");
        } 
        if (log.isInfoEnabled()) {
        	log.info("DecisionModule.Info: inputState = '" + inputStateValue + "'; outputState = '" + outputStateValue + "'");
        } 
        

        //create output array
        outputStateArray = createOutputArray(barrier);
        // Reached only after all three checks passed and createOutputArray returned without
        // throwing.
        if (log.isDebugEnabled()) {
            log.debug("Decision evaluation: output array created for Decision id "+id);
        }
        return true;
    }


    /**
     * Joins the toString of each root transition rule with ", ", for example "isTrue(a),
     * not(isTrue(b))"; an empty array gives "".
     */
    private String getTransitionRulestoString() {

          
        // The constructor rejects null arrays, so this guard only matters if the method is reused
        // elsewhere.
        if (transitionRules == null) {
        	return "";
        }
         StringBuilder str = new StringBuilder();
         
         for (int i = 0; i < transitionRules.length; i++) {
         	DecisionRule number = transitionRules[i];
         	 	if (str.length() > 0) {
         	 		str.append(", ");
         	 	}
         	 	str.append(number);
         }   	
        return str.toString();
     }

    /**
     * Same joining as getTransitionRulestoString, applied to the condition rules; the result only
     * feeds the info log in evaluate.
     */
    private String getConditionRulestoString() {
    	  
        if (conditionRules == null) {
        	return "";
        }
         StringBuilder str = new StringBuilder();
         
         for (int i = 0; i < conditionRules.length; i++) {
         	DecisionRule number = conditionRules[i];
         		if (str.length() > 0) {
         			str.append(", ");
         		}
         		str.append(number.toString());
         }
    	return str.toString();
    	
    }
    /**
     * A null or empty list of transition rules counts as passing, unlike condition rules. Each
     * root rule must pass isValidTransition, and the first failing rule ends the check with false.
     * Passing rules that return a series are collected, more than one collected series is a
     * configuration error, and the result is true only when the single series has at least one
     * non-missing value.
     */
    private boolean evaluateTransitionRules() throws WorkflowPluginException {
        if ((transitionRules != null) && (transitionRules.length != 0)) {
            TimeSeriesArray transitionOutputSeriesArray = null;
            // Sized to the rule count, but because more than one filled slot throws, only slot 0
            // is ever read.
            TimeSeriesArray[] transitionOutputSeriesArrays = new TimeSeriesArray[transitionRules.length];
            int nActiveTransitions= 0;
            for (DecisionRule transitionRule : transitionRules) {
                if (transitionRule.isValidTransition(this))
                {
                    // Assumed the transitionTime is same for all transitions...
                    //      Really, is that a logical assumption? User may want to have two different transition dates
                    //      with each a different duration.
                    //      If so then, currently, the duration is always based on the transitionTime time,
                    //      not on the transitionTime time for the transition series result
                    
                                          
                    TimeSeriesArray tempTransitionSeries = transitionRule.getTimeSeriesArrayTransitionRule();
                    // A rule can be valid and still return no series; it then takes no slot, and
                    // if no rule fills slot 0 the method returns false.
                    if (tempTransitionSeries != null)
                        transitionOutputSeriesArrays[nActiveTransitions++] = tempTransitionSeries;
                }
                else {
                    // not applicable transition;
                    return false;
                }
            }
            // Example: two root transition rules that each return a series throw here even when
            // both series agree; combining them needs an allValid or anyValid group.
            if (nActiveTransitions > 1)
                throw new WorkflowPluginException("Evaluation of transitionRules resulted in more than one outputArray");
            
            if (transitionOutputSeriesArrays.length > 0) {
                transitionOutputSeriesArray = transitionOutputSeriesArrays[0]; // PRE: is all the same...
                if (transitionOutputSeriesArray != null)
                {
                    // The search covers indexes 0 to size()-1; when no reliable or doubtful value
                    // exists, transitionTime keeps the value from condition evaluation or from an
                    // earlier call.
                    int transitionIndexInSeries = TimeSeriesUtils.indexOfFirstReliableOrDoubtful(transitionOutputSeriesArray, 0, transitionOutputSeriesArray.size()-1);
                    if (transitionIndexInSeries > -1)
                        this.transitionTime = transitionOutputSeriesArray.getTime(transitionIndexInSeries);
                }
            }

            // now check if the output is ok
            return ((transitionOutputSeriesArray != null) && (transitionOutputSeriesArray.isCompletelyMissing() == false));
        }
        return true;
    }

    /**
     * A null or empty list returns false, so a decision without condition rules never fires.
     * Unlike transition evaluation, a rule that is not valid is skipped rather than ending the
     * check; only valid rules that return a series are collected.
     */
    private boolean evaluateConditionRules() throws WorkflowPluginException {
        // check conditionRules
        if ((conditionRules != null) && (conditionRules.length != 0)) {
            TimeSeriesArray outputSeriesArray = null;
            TimeSeriesArray[] outputSeriesArrays = new TimeSeriesArray[conditionRules.length];
            int nActiveRules = 0;
            for (DecisionRule rule : conditionRules) {
                if (rule.isValid(this))
                {
                    TimeSeriesArray temp = rule.getOutputArray();                    
                    if (temp != null)
                        outputSeriesArrays[nActiveRules++] = temp;
                }
            }
            // Several root condition rules can be listed, but at most one may be valid with a
            // series in one evaluation; otherwise evaluation throws.
            if (nActiveRules > 1)
                throw new WorkflowPluginException("Evaluation of conditionRules resulted in more than one outputArray");

            // get the actual output array
            if (outputSeriesArrays.length > 0) {
                outputSeriesArray = outputSeriesArrays[0]; // PRE: is all the same...
                if (outputSeriesArray != null)
                {
                    // determine first transitionTime
                    int transitionIndexInSeries = TimeSeriesUtils.indexOfFirstReliableOrDoubtful(outputSeriesArray, 0, outputSeriesArray.size()-1);
                    // This is the moment createOutputArray switches to the output value, and the
                    // lookup branch of evaluateTransitionRule looks up this exact time in its
                    // lookup series.
                    if (transitionIndexInSeries > -1)
                        this.transitionTime = outputSeriesArray.getTime(transitionIndexInSeries);                
                }
            }

            // now check if the output is ok
            return ((outputSeriesArray != null) && (outputSeriesArray.isCompletelyMissing() == false));            
        }
        // Reached only for an empty list, because the constructor rejects null.
        return false;
    }

    public long getTransitionTime() {
        return transitionTime;
    }

    /**
     * getStateDefinition is not null-checked here because evaluate calls evaluateInputState first,
     * which throws for an unknown state definition. The output state value must parse as a float.
     * The barrier's series for the state definition is passed through
     * retrieveBarrierEvaluationArray, then values at or after transitionTime are overwritten, and
     * only the part from transitionTime to the end is returned.
     */
    private TimeSeriesArray createOutputArray(Barrier barrier) throws WorkflowPluginException, DataStoreException
    {
        BarrierStateDefinition stateDefinition = barrier.getStateDefinition(stateDefinitionId);
        BarrierStateValue outputStateVal = stateDefinition.getStateValue(outputStateValue);
        if (outputStateVal == null)
            throw new WorkflowPluginException("Error in Decision id " + id + ": outputState does not exist with id " + outputStateValue);
        float outputValue;
        try {
            outputValue = Float.parseFloat(outputStateVal.getValue());
        } catch (NumberFormatException e) {
            throw new WorkflowPluginException("Error in Decision id " + id + ", barrier outputState value cannot be parsed to float: " + ExceptionUtils.getMessage(e), e);
        }
        TimeSeriesArray baseArray = barrier.getTimeSeriesArray(stateDefinition.getTimeSeriesSet());
        // The values are overwritten on the result of duplicate() below, not on the array returned
        // here.
        baseArray = DecisionModuleUtils.retrieveBarrierEvaluationArray(baseArray);
        baseArray = baseArray.duplicate();
        // adjust output values
        int count = baseArray.size();
        for (int i = 0; i < count; i++) {
            long time = baseArray.getTime(i);
            // Example: times t1..t5 with transitionTime t3 and output value 2.0 set t3, t4 and t5
            // to 2.0 while t1 and t2 keep their values.
            if (this.transitionTime > 0 && time >= this.transitionTime) {
                baseArray.setValue(i, outputValue);
            }
        }
        // Continuing the example, the sub array covers t3 to t5. With transitionTime still 0 no
        // value changes and the period starts at time 0.
        return baseArray.subArray(new Period(this.transitionTime, baseArray.getEndTime()));
    }

    /**
     * Throws for an unknown state definition, an unknown input state value or a value that does
     * not parse as a float, so configuration errors surface before any rule runs. A null or empty
     * barrier series gives false. Otherwise only the last value counts: input state value "1"
     * parses to 1.0f and matches a last value of 1.0, while a NaN last value never matches because
     * NaN is not equal to itself.
     */
    private boolean evaluateInputState(Barrier barrier) throws WorkflowPluginException, DataStoreException {
        BarrierStateDefinition stateDefinition = barrier.getStateDefinition(stateDefinitionId);
        if (stateDefinition == null)
            throw new WorkflowPluginException("Error in Decision id " + id + ": stateDefinition does not exist with id " + stateDefinitionId);

        BarrierStateValue inputStateVal = stateDefinition.getStateValue(inputStateValue);
        if (inputStateVal == null)
            throw new WorkflowPluginException("Error in Decision id " + id + ": inputState does not exist with id " + inputStateValue);

        float inputValue;
        try
        {
            inputValue = Float.parseFloat(inputStateVal.getValue());
        } catch (NumberFormatException e) {
            throw new WorkflowPluginException("Error in Decision id " + id + "; barrier inputState value cannot be parsed to float: " + ExceptionUtils.getMessage(e), e);
        }
        TimeSeriesArray baseArray = barrier.getTimeSeriesArray(stateDefinition.getTimeSeriesSet());
        if (baseArray == null || baseArray.size() == 0)
          return false;
        else
          return (baseArray.getValue(baseArray.size()-1) == inputValue);
    }

    /**
     * Looks up the critical condition rule by name; an unknown name gives null criteria, which
     * evaluateLookupRule logs as a warning and answers with null.
     */
    public TimeSeriesArray evaluateRule(String ruleName) throws WorkflowPluginException {
        return evaluateLookupRule(this.rules.getCriticalConditionRule(ruleName), ruleName);
    }

    /**
     * Builds a series over evaluationPeriod that is 1.0 at each base time where the criteria hold
     * and missing where they do not, so non-missing means true throughout the rule tree. Each
     * variable key of the criteria is mapped to its series from the rules, wrapped in
     * TimeSeriesArrays, before the criteria are checked.
     */
    private TimeSeriesArray evaluateLookupRule(LookupRuleCriterias criteria, String ruleName) throws WorkflowPluginException {
        HashMap timeSeriesArrayMap = new HashMap<>();
        if (criteria == null) {
            log.warn("Problem in decisionModule: rule not found with name " + ruleName);
            return null;
        }
        for (String key : criteria.getVariable().keySet()) {
            final TimeSeriesArray timeSeriesArray = this.rules.getTimeSeriesArray(key);
            // fill for each variable the values and criterias
            TimeSeriesArrays timeSeriesArray1 = new TimeSeriesArrays(timeSeriesArray);
            timeSeriesArrayMap.put(key, timeSeriesArray1);
        }
        // Called with the filled map before any time is evaluated; the rule evaluation below uses
        // the same map.
        criteria.getCriteriaVariablesAfterCheck(timeSeriesArrayMap);
        // The base series is the first array of whichever key the HashMap iterator yields first,
        // and HashMap order is unspecified, so with several variables the base times come from any
        // one of them. An empty variable set makes next() throw NoSuchElementException.
        TimeSeriesArray baseTimeSeriesArray = ((TimeSeriesArrays) timeSeriesArrayMap.get(timeSeriesArrayMap.keySet().iterator().next())).get(0);
        int count = baseTimeSeriesArray.size();
        // The result takes the header and time step of the base series but its period from
        // evaluationPeriod.
        TimeSeriesArray evalArray = new TimeSeriesArray(baseTimeSeriesArray.getHeader(),baseTimeSeriesArray.getTimeStep());
        evalArray.ensurePeriod(this.evaluationPeriod);
        TimeSeriesArrays outputArray = new TimeSeriesArrays(evalArray);
        for (int i = 0; i < count; i++) {
            long time = baseTimeSeriesArray.getTime(i);
            // Both bounds are inclusive; base times outside the period are not evaluated and are
            // left out of the result.
            if (evaluationPeriod.getStartTime() <= time &&  time <= evaluationPeriod.getEndTime())
            {
            	// True writes 1.0 at that time and false writes a missing value, so a rule that
            	// never holds yields a completely missing series, which isTrue treats as not
            	// valid.
            	if (criteria.evaluateRule(timeSeriesArrayMap, time)) {
            		LookupUtils.putValue(outputArray, time, 1.0f);
            	} else {
            		LookupUtils.putMissingValue(outputArray,  time);
            	}
            }
        }
        // The wrapper holds only the one array created above, so index 0 is the result.
        return outputArray.get(0);
    }

    /**
     * Resolves a named transition rule into a series that is non-missing where the transition
     * applies. The critical condition rule is evaluated first, and an unknown name or an empty
     * result gives null. ONCRITICALCONDITION rules use the critical condition series directly,
     * after the time offset. Other rules also evaluate their lookup criteria and mark times around
     * transitionTime, so they depend on evaluateConditionRules having stored that time earlier in
     * the same evaluate call.
     */
    public TimeSeriesArray evaluateTransitionRule(String ruleName) throws WorkflowPluginException {
        TransitionRule transitionRule = this.rules.getTransitionRule(ruleName);
        if (transitionRule == null) {
            log.warn("Problem in decisionModule: transitionRule not found with name " + ruleName);
            return null;
        }
        
        TimeSeriesArray criticalConditionRuleSeriesArray = evaluateRule(transitionRule.getCriticalConditionRule());
        if ((criticalConditionRuleSeriesArray == null) || (criticalConditionRuleSeriesArray.isEmpty()))
            return null;
        
        if (transitionRule.getTransitionType() == TransitionRule.Type.ONCRITICALCONDITION)
            return shiftAdjustment(transitionRule, criticalConditionRuleSeriesArray);
        
        // The lookup criteria use the same evaluationPeriod as the critical condition, so both
        // series share the same period and time step setting.
        TimeSeriesArray lookupTableSeriesArray = evaluateLookupRule(transitionRule.getLookupRuleCriterias(), ruleName);        
        if ((lookupTableSeriesArray == null) || (lookupTableSeriesArray.isEmpty()))
            return null;
        
        // Needs an exact time match; a transitionTime of 0 or one outside the lookup period gives
        // -1 and so null.
        int transitionIndex = lookupTableSeriesArray.indexOfTime(this.transitionTime);

        if (transitionIndex < 0)
            return null; // transitionTime out of lookuptable range
        
        // create value array for transition action
        TimeSeriesArray transitionTimeSerie = new TimeSeriesArray(criticalConditionRuleSeriesArray);        
        // The series for the result is built from the critical condition series, so times that the
        // two passes below do not touch keep the critical condition values.
        boolean foundTransitionDone = false;        
        int index = transitionIndex;

        // process case transition on values before current time
        while (index >= 0)
        {
            // Backward pass: starting at transitionIndex, each earlier time whose lookup value is
            // not missing is marked 1.0 until the first missing one. Example: lookup values
            // [missing, 1, 1, 1, missing, 1] with transitionIndex 3 mark indexes 3, 2 and 1 and
            // stop at 0.
            long time = lookupTableSeriesArray.getTime(index);
            if (lookupTableSeriesArray.isMissingValue(index))
                break;
            foundTransitionDone = true;                
            transitionTimeSerie.put(time, 1.0f);
            index = index - 1;
        }        
        
        // The forward pass runs only when the lookup value at transitionIndex itself is missing,
        // because otherwise the backward pass has already marked that time.
        if (foundTransitionDone == false)
        {
            // process case transition on values in future
            index = transitionIndex;
            // Used only to check that some later lookup value is not missing; the loop below still
            // starts at transitionIndex, not at this index.
            int firstNotMissingIndex = lookupTableSeriesArray.indexOfNonMissing(index);
            if (firstNotMissingIndex == -1)
                return null; // no durations to add

            // time+duration found when value is not missing value
            while (index < lookupTableSeriesArray.size()) {
                long time = lookupTableSeriesArray.getTime(index);
                // Times are matched by value because the lookup and result series are separate
                // arrays; a time missing from the result gives -1 and is skipped.
                int criticalConditionIndex = transitionTimeSerie.indexOfTime(time);
                // Only times already true in the critical condition series change: a missing
                // lookup value turns them missing, a present one keeps them 1.0. Example: critical
                // true at t4 and t5, lookup missing at t4 and present at t5, gives missing at t4
                // and 1.0 at t5.
                if (criticalConditionIndex != -1 && transitionTimeSerie.isMissingValue(criticalConditionIndex) == false) { // only on series with transition action                    
                    if (lookupTableSeriesArray.isMissingValue(index))
                        transitionTimeSerie.put(time, Float.NaN); // not valid anymore
                    else
                        transitionTimeSerie.put(time, 1.0f); // still valid                    
                }
                index = index + 1;
            }
        }             

        return shiftAdjustment(transitionRule, transitionTimeSerie);
    }

    /**
     * Moves the start of the true part of the series by the rule's time offset and returns the
     * same array it was given, changed in place. A zero offset, a series with no non-missing
     * value, or a shifted start time that is not a time of the series leaves it unchanged.
     */
    private static TimeSeriesArray shiftAdjustment(TransitionRule transitionRule, TimeSeriesArray transitionTimeSeries)
    {
        long timeOffset = transitionRule.getTimeOffset();
        if (timeOffset != 0l)
        {             
            int startIndex = transitionTimeSeries.indexOfNonMissing(0);
            if (startIndex == -1)
                return transitionTimeSeries; // nothing to change..
            
            long rawTransitionTime = transitionTimeSeries.getTime(startIndex);
            long offsetTransitionTime = rawTransitionTime + timeOffset; 
            
            // Needs an exact time in the series, so an offset that is not a multiple of the time
            // step, or that lands outside the period, leaves the series unchanged.
            int offsetIndex = transitionTimeSeries.indexOfTime(offsetTransitionTime);
            if (offsetIndex == -1)
                return transitionTimeSeries; // out of period -> no change
            
            // Positive offset: times from the first true value up to, but not including, the
            // shifted time become missing. Example: hourly, first true at 10:00, offset +2h makes
            // 10:00 and 11:00 missing, so the true part starts at 12:00.
            if (timeOffset > 0)
            {
                for (int i = startIndex; i < offsetIndex; i++)
                    transitionTimeSeries.putMissingValue(transitionTimeSeries.getTime(i));                
            }
            
            else
            {
                // Negative offset: times from the shifted time up to, but not including, the first
                // true value become 1.0. Example: first true at 10:00, offset -2h sets 08:00 and
                // 09:00 to 1.0.
                for (int i = offsetIndex; i < startIndex; i++)
                    transitionTimeSeries.putValue(transitionTimeSeries.getTime(i), 1.0f);                
            }
        }

        return transitionTimeSeries; 
    }

    /**
     * Each rule answers two questions: isValid with getOutputArray for condition evaluation, and
     * isValidTransition with getTimeSeriesArrayTransitionRule for transition evaluation. The leaf
     * rules store the series from their last validity call, so each getter belongs after the
     * matching validity call, which is the order used in evaluateConditionRules and
     * evaluateTransitionRules. In every series non-missing means the rule holds at that time.
     */
    private interface DecisionRule {
        boolean isValid(Decision decision);
        boolean isValidTransition(Decision decision);

        TimeSeriesArray getOutputArray();
        TimeSeriesArray getTimeSeriesArrayTransitionRule();
    }

    /**
     * Shared, stateless instance used for empty allValid and anyValid groups; because it is never
     * valid, evaluateConditionRules skips it and evaluateTransitionRules returns false on it.
     */
    private static final DecisionRule NEVER_VALID_DECISIONRULE = new DecisionRule() {
        public boolean isValid(final Decision decision) {
            return false;
        }

        @Override
        public TimeSeriesArray getTimeSeriesArrayTransitionRule() {
            return null; // nothing to do..
        }        

        public TimeSeriesArray getOutputArray() {return null;}        

        public boolean isValidTransition(final Decision decision) {
            return false;
        }

        public String toString() {
            return "never valid";
        }

    };

    /**
     * Zero children give the never-valid rule and one child is returned unwrapped, so only groups
     * of two or more get this AND wrapper. The wrapper keeps no state of its own and reads each
     * child's series from the child's last validity call.
     */
    private static DecisionRule createAllValidDecisionRule(final DecisionRule[] decisionRules) {
        if (decisionRules.length == 0) {
            return NEVER_VALID_DECISIONRULE;
        } else if (decisionRules.length == 1) {
            return decisionRules[0];
        } else {
            return new DecisionRule() {
                // Stops at the first child that is not valid, so later children are not evaluated
                // in that call.
                public boolean isValid(final Decision decision) {

                    // check all rules
                    for (int i = 0; i < decisionRules.length; i++) {
                        if (!decisionRules[i].isValid(decision))
                            return false;
                    }

                    return true;
                }
                
                @Override
                public TimeSeriesArray getTimeSeriesArrayTransitionRule()
                {
                    if (decisionRules.length == 0)
                        return null;
                    // If the first child has no series the whole group has none, whatever the
                    // other children return.
                    if (decisionRules[0].getTimeSeriesArrayTransitionRule() == null)
                        return null;

                    // Children with a null or empty series are skipped and the rest are packed
                    // from slot 0 upward.
                    TimeSeriesArray[] booleanTransitionArrays = new TimeSeriesArray[decisionRules.length];
                    int index = 0;
                    for (int i = 0; i < decisionRules.length; i++) {
                        TimeSeriesArray temp = decisionRules[i].getTimeSeriesArrayTransitionRule();
                        if (temp != null && !temp.isEmpty())
                            booleanTransitionArrays[index++] = temp;
                    }

                    // NOTE: the basic functionality is an AND operation
                    // Currently, described the result of the AND operation...

                    // create initial timeSeries
                    TimeSeriesArray resultArray = new TimeSeriesArray(booleanTransitionArrays[0].getHeader(),booleanTransitionArrays[0].getTimeStep());
                    // The result starts with the period and values of the first collected series.
                    resultArray.ensurePeriod(booleanTransitionArrays[0].getPeriod());
                    resultArray.copy(0, booleanTransitionArrays[0], 0, booleanTransitionArrays[0].size()-1);                    

                    // and copy the missing values of the remaining timeSeries
                    for(int i = 1; i < booleanTransitionArrays.length; i++)
                    {
                    	// A time that is missing in any later series becomes missing in the
                    	// result, so a time stays true only where every series is true. Example: A
                    	// true at t1 and t2, B true at t2 and missing at t1, gives true at t2
                    	// only.
                    	TimeSeriesArray baseArray = booleanTransitionArrays[i];
                        int count = baseArray.size();
                        for (int j = 0; j < count; j++)
                        {
                            long time = baseArray.getTime(j);
                            if (Float.isNaN(baseArray.getValue(j)))
                            	resultArray.putMissingValue(time);
                        }
                    }
                    return resultArray;

                }

                // TODO cashing should be introduced for better performance

                public TimeSeriesArray getOutputArray() {

                    if (decisionRules.length == 0)
                        return null;
                    // Same structure as the transition variant above, applied to the children's
                    // condition output series.
                    if (decisionRules[0].getOutputArray() == null)
                        return null;

                    // As for transition series, null or empty child series are skipped and the
                    // rest packed from slot 0.
                    TimeSeriesArray[] outputArrays = new TimeSeriesArray[decisionRules.length];
                    int index = 0;
                    for (int i = 0; i < decisionRules.length; i++) {
                        TimeSeriesArray temp = decisionRules[i].getOutputArray();                        
                        if (temp != null && !temp.isEmpty())
                        {
                            outputArrays[index++] = temp;                            
                        }
                    }
                    // NOTE: the basic functionality is an AND operation
                    // Currently, only described the result of the AND operation...

                    // copy the values of the first timeSeries
                    TimeSeriesArray resultArray = new TimeSeriesArray(outputArrays[0].getHeader(), outputArrays[0].getTimeStep());
                    // The result starts as the values of the first collected output series over
                    // its period.
                    resultArray.ensurePeriod(outputArrays[0].getPeriod());
                    resultArray.copy(0, outputArrays[0], 0, outputArrays[0].size()-1);

                    // and copy the missing values of the remaining timeSeries
                    for(int i = 1; i < outputArrays.length; i++)
                    {
                    	TimeSeriesArray baseArray = outputArrays[i];
                        int count = baseArray.size();
                        for (int j = 0; j < count; j++)
                        {
                            long time = baseArray.getTime(j);
                            // Each missing value in a later series clears that time in the result,
                            // which keeps the AND described in the comments above.
                            if (Float.isNaN(baseArray.getValue(j)))
                                resultArray.putMissingValue(time);
                        }
                    }

                    return resultArray;
                }

                // Short-circuits like isValid: children after the first failing one are not asked
                // for a transition series in this call.
                public boolean isValidTransition(final Decision decision) {
                    // check all rules
                    for (int i = 0; i < decisionRules.length; i++) {
                        if (!decisionRules[i].isValidTransition(decision))
                            return false;
                    }
                    return true;
                }

                // TextUtils.join with ',' gives for example "all(isTrue(a),isTrue(b))"; a group of
                // one child prints as the child alone because no wrapper is created.
                public String toString() {
                    return "all(" + TextUtils.join(decisionRules, ',') + ")";
                }
            };
        }
    }


    /**
     * Zero children give the never-valid rule and one child is returned unwrapped; groups of two
     * or more get this wrapper, which is valid as soon as one child is valid.
     */
    private static DecisionRule createAnyValidDecisionRule(final DecisionRule[] decisionRules) {
        if (decisionRules.length == 0) {
            return NEVER_VALID_DECISIONRULE;
        }
        else if (decisionRules.length == 1) {
            return decisionRules[0];
        }
        else {
            return new DecisionRule() {
                // Returns at the first valid child, so later children are not evaluated and keep
                // whatever series they stored before.
                public boolean isValid(final Decision decision) {
                    for (int i = 0; i < decisionRules.length; i++) {
                        if (decisionRules[i].isValid(decision))
                            return true;             
                    }
                    return false;
                }

                @Override
                public TimeSeriesArray getTimeSeriesArrayTransitionRule()
                {
                    if (decisionRules.length == 0)
                        return null;
                    // As in the AND wrapper, a first child without a series makes the whole result
                    // null.
                    if (decisionRules[0].getTimeSeriesArrayTransitionRule() == null)
                        return null;

                    // Null or empty child series are skipped and the rest packed from slot 0.
                    TimeSeriesArray[] booleanTransitionArrays = new TimeSeriesArray[decisionRules.length];
                    int index = 0;
                    for (int i = 0; i < decisionRules.length; i++) {
                        TimeSeriesArray temp = decisionRules[i].getTimeSeriesArrayTransitionRule();
                        if (temp != null && !temp.isEmpty())
                            booleanTransitionArrays[index++] = temp;
                    }

                    // NOTE: the basic functionality is an OR operation

                    // create timeSeriesArray
                    TimeSeriesArray resultArray = new TimeSeriesArray(booleanTransitionArrays[0].getHeader(),booleanTransitionArrays[0].getTimeStep());
                    resultArray.ensurePeriod(booleanTransitionArrays[0].getPeriod());
                    // The result starts with the period and values of the first collected series.
                    resultArray.copy(0, booleanTransitionArrays[0], 0, booleanTransitionArrays[0].size()-1);

                    // The loop starts at index 0, so the first series is written a second time.
                    for(int i = 0; i < booleanTransitionArrays.length; i++)
                    {
                    	TimeSeriesArray baseArray = booleanTransitionArrays[i];
                        if (baseArray != null)
                        {
                            int count = baseArray.size();
                            for (int j = 0; j < count; j++)
                            {
                                long time = baseArray.getTime(j);
                                float value = baseArray.getValue(j);
                                // Each collected series is written onto the result in list order,
                                // non-missing values through putOriginal and missing values
                                // through putMissingValue.
                                if(!Float.isNaN(value))
                                	resultArray.putOriginal(time, value);
                                else
                                	resultArray.putMissingValue(time);
                            }
                        }
                    }

                    return resultArray;

                }

                // TODO cashing should be introduced for better performance

                public TimeSeriesArray getOutputArray() {
                    // As for transition series, a first child without an output series makes the
                    // whole result null.
                    if (decisionRules.length == 0)
                        return null;
                    if (decisionRules[0].getOutputArray() == null)
                        return null;

                    TimeSeriesArray[] booleanOutputArrays = new TimeSeriesArray[decisionRules.length];
                    int index = 0;
                    for (int i = 0; i < decisionRules.length; i++) {
                        TimeSeriesArray temp = decisionRules[i].getOutputArray();                        
                        if (temp != null && !temp.isEmpty())
                        {
                            booleanOutputArrays[index++] = temp;                            
                        }
                    }
                    // NOTE: the basic functionality is an OR operation

                    // create timeSeriesArray
                    TimeSeriesArray resultArray = new TimeSeriesArray(booleanOutputArrays[0].getHeader(),booleanOutputArrays[0].getTimeStep());
                    // Unlike the transition variant, the values of the first series are not copied
                    // first; the result only gets the first series' period before the loop fills
                    // it.
                    resultArray.ensurePeriod(booleanOutputArrays[0].getPeriod());

                    // Every collected output series, the first included, is written in list order
                    // with the same putOriginal and putMissingValue rule.
                    for(int i = 0; i < booleanOutputArrays.length; i++)
                    {
                    	TimeSeriesArray baseArray = booleanOutputArrays[i];
                        if (baseArray != null)
                        {
                            int count = baseArray.size();
                            for (int j = 0; j < count; j++)
                            {
                                long time = baseArray.getTime(j);
                                float value = baseArray.getValue(j);
                                if(!Float.isNaN(value))
                                	resultArray.putOriginal(time, value);
                                else
                                	resultArray.putMissingValue(time);
                            }
                        }
                    }

                    return resultArray;
                }

                // Returns at the first child that passes, so later children are not asked for a
                // transition series in this call.
                public boolean isValidTransition(final Decision decision) {
                    for (int i = 0; i < decisionRules.length; i++) {
                        if (decisionRules[i].isValidTransition(decision))
                            return true;             
                    }
                    return false;
                }

                // Joined with ',' like the AND wrapper, for example "any(isTrue(a),isTrue(b))".
                public String toString() {
                    return "any(" + TextUtils.join(decisionRules, ',') + ")";
                }
            };
        }
    }

    /**
     * Wraps one child rule and keeps the child's last series in its own fields; each getter passes
     * the stored series through DecisionModuleUtils.invertMissingValues, so each call builds a new
     * array.
     */
    private static DecisionRule createNotDecisionRule(final DecisionRule decisionRule) {
        return new DecisionRule() {
            private TimeSeriesArray outputArray = null;
            private TimeSeriesArray transitionOutputArray = null;

            // The child's own validity result is ignored; the call is made so that the child
            // refreshes its series before it is read.
            public boolean isValid(final Decision decision) {
                // execute it because to be sure it is executed... (NOT DecisionRule!!)
                decisionRule.isValid(decision);
                // Stored raw in the field; the local variable on the next line shadows the field
                // and holds the inverted series that decides validity.
                outputArray = decisionRule.getOutputArray();
                TimeSeriesArray outputArray = this.getOutputArray();
                return ((outputArray != null) && (outputArray.isCompletelyMissing() == false));
            }

            @Override
            public TimeSeriesArray getTimeSeriesArrayTransitionRule() {
                // Null until isValidTransition has run at least once, so a transition series is
                // only available after a transition check.
                if (transitionOutputArray == null)
                    return null;
                
                else {                    
                    return DecisionModuleUtils.invertMissingValues(transitionOutputArray);
                }                    
            }

            // TODO cashing should be introduced for better performance

            public TimeSeriesArray getOutputArray() {
                if (outputArray == null) {
                    return null; // nothing to change
                } else {
                    return DecisionModuleUtils.invertMissingValues(outputArray);
                }
            }

            public boolean isValidTransition(final Decision decision) {
                // execute it because to be sure it is executed... (NOT DecisionRule!!)
                decisionRule.isValidTransition(decision);
                // Same pattern as isValid: refresh the child, store its raw transition series,
                // then judge validity on the inverted series.
                transitionOutputArray = decisionRule.getTimeSeriesArrayTransitionRule();
                TimeSeriesArray transitionOutputArray = this.getTimeSeriesArrayTransitionRule();
                return ((transitionOutputArray != null) && (transitionOutputArray.isCompletelyMissing() == false));
            }

            public String toString() {
                return "not(" + decisionRule + ")";
            }
        };
    }

    /**
     * Builds the same structure as not(isTrue(name)) from a rule name, with the inversion done in
     * the getters through invertMissingValues.
     */
    private static DecisionRule createIsFalseDecisionRule(final String falseRule) {
        return new DecisionRule() {
            private TimeSeriesArray outputArray = null;
            private TimeSeriesArray transitionOutputArray = null;

            public boolean isValid(final Decision decision) {
                // A new isTrue rule is created on every call, so nothing from an earlier
                // evaluation is carried over inside the inner rule.
                DecisionRule decisionRule = createIsTrueDecisionRule(falseRule);
                decisionRule.isValid(decision);
                outputArray = decisionRule.getOutputArray();
                TimeSeriesArray outputArray = this.getOutputArray();
                return ((outputArray != null) && (outputArray.isCompletelyMissing() == false));
            }

            @Override
            public TimeSeriesArray getTimeSeriesArrayTransitionRule() {
                if (transitionOutputArray == null)
                    return null;

                else {
                    return DecisionModuleUtils.invertMissingValues(transitionOutputArray);
                }
            }

            // TODO cashing should be introduced for better performance

            public TimeSeriesArray getOutputArray() {
                if (outputArray == null) {
                    return null; // nothing to change
                } else {
                    return DecisionModuleUtils.invertMissingValues(outputArray);
                }
            }

            public boolean isValidTransition(final Decision decision) {
                // As in isValid, a fresh isTrue rule is created and its raw transition series
                // stored for inversion by the getter.
                DecisionRule decisionRule = createIsTrueDecisionRule(falseRule);
                decisionRule.isValidTransition(decision);
                transitionOutputArray = decisionRule.getTimeSeriesArrayTransitionRule();
                TimeSeriesArray transitionOutputArray = this.getTimeSeriesArrayTransitionRule();
                return ((transitionOutputArray != null) && (transitionOutputArray.isCompletelyMissing() == false));
            }

            public String toString() {
                return "isFalse(" + falseRule + ")";
            }
        };
    }

    /**
     * Leaf rule that evaluates a named critical condition or transition rule through the decision
     * and stores the raw series for the matching getter.
     */
    private static DecisionRule createIsTrueDecisionRule(final String trueRule) {

        return new DecisionRule() {
            private TimeSeriesArray outputArray = null;
            private TimeSeriesArray transitionOutputArray = null;

            public boolean isValid(final Decision decision) {
                try {
                    // When evaluateRule throws, the assignment does not happen and outputArray
                    // keeps the series from the previous call, while isValid returns false.
                    outputArray = decision.evaluateRule(trueRule);
                } catch (WorkflowPluginException e) {
                    log.debug("DecisionRule: problem with evaluation of rule "+trueRule);
                    return false;
                }
                // Valid when the rule holds at least once in the evaluation period; a null result,
                // from an unknown rule name, counts as not valid.
                return ((outputArray != null) && (outputArray.isCompletelyMissing() == false));
            }

            @Override
            public TimeSeriesArray getTimeSeriesArrayTransitionRule() {return transitionOutputArray;}

            @Override
            public TimeSeriesArray getOutputArray() {return outputArray;}            

            // Uses evaluateTransitionRule, so for non-ONCRITICALCONDITION rules the result depends
            // on transitionTime already set by condition evaluation.
            public boolean isValidTransition(final Decision decision) {
                try {
                    transitionOutputArray = decision.evaluateTransitionRule(trueRule);
                } catch (WorkflowPluginException e) {
                    log.debug("DecisionRule: problem with evaluation of TransitionRule " + trueRule);
                    return false;
                }
                return ((transitionOutputArray != null) && (transitionOutputArray.isCompletelyMissing() == false));
            }

            public String toString() {
                return "isTrue(" + trueRule + ")";
            }


        };
    }

    /**
     * Valid only when the named rule holds at no time in the evaluation period; the getters return
     * the stored series passed through invertMissingValues.
     */
    private static DecisionRule createAlwaysFalseDecisionRule(final String alwaysFalse) {
        return new DecisionRule() {

            private TimeSeriesArray outputArray = null;
            private TimeSeriesArray transitionOutputArray = null;

            public boolean isValid(final Decision decision) {
                try {
                    outputArray = decision.evaluateRule(alwaysFalse);
                } catch (WorkflowPluginException e) {
                    log.debug("DecisionRule: problem with evaluation of rule " + alwaysFalse);
                    return false;
                }
                // A completely missing series means the criteria never held; null, from an unknown
                // rule name, is not valid.
                return ((outputArray != null) && (outputArray.isCompletelyMissing() == true));
            }

            @Override
            public TimeSeriesArray getTimeSeriesArrayTransitionRule() {
                if (transitionOutputArray == null)
                    return null;
                else {
                    return DecisionModuleUtils.invertMissingValues(transitionOutputArray);
                }
            }

            // TODO cashing should be introduced for better performance

            public TimeSeriesArray getOutputArray() {
                if (outputArray == null) {
                    return null; // nothing to change
                } else {
                    return DecisionModuleUtils.invertMissingValues(outputArray);
                }
            }

            // Same test for the transition variant: valid only when the transition series is
            // present and completely missing.
            public boolean isValidTransition(final Decision decision) {
                try {
                    transitionOutputArray = decision.evaluateTransitionRule(alwaysFalse);
                } catch (WorkflowPluginException e) {
                    log.debug("DecisionRule: problem with evaluation of TransitionRule " + alwaysFalse);
                    return false;
                }
                return ((transitionOutputArray != null) && (transitionOutputArray.isCompletelyMissing() == true));
            }

            public String toString() {
                return "alwaysFalse(" + alwaysFalse + ")";
            }
        };
    }

    /**
     * True only when the series exists, is not empty and has no missing value at any index.
     * Example: values [1, 1, NaN] give false; [1, 1, 1] give true.
     */
    private static boolean holdsAtEveryTime(TimeSeriesArray array) {
        if (array == null || array.isEmpty())
            return false;
        for (int i = 0; i < array.size(); i++) {
            if (array.isMissingValue(i))
                return false;
        }
        return true;
    }

    /**
     * Leaf rule that is valid only when the named rule holds at every evaluated time, checked by
     * holdsAtEveryTime.
     */
    private static DecisionRule createAlwaysTrueDecisionRule(final String alwaysTrue) {
        return new DecisionRule() {            

            private TimeSeriesArray outputArray = null;
            private TimeSeriesArray transitionOutputArray = null;

            // Valid only when the series holds no missing value. Unlike alwaysFalse, the
            // stored series is returned without inversion.
            public boolean isValid(final Decision decision) {
                try {
                    outputArray = decision.evaluateRule(alwaysTrue);
                } catch (WorkflowPluginException e) {
                    log.debug("DecisionRule: problem with evaluation of rule " + alwaysTrue);
                    return false;
                }
                return holdsAtEveryTime(outputArray);
            }

            @Override
            public TimeSeriesArray getTimeSeriesArrayTransitionRule() {return transitionOutputArray;}

            @Override
            public TimeSeriesArray getOutputArray() {return outputArray;}                       

            // The transition variant follows the same rule: every time of the transition series
            // must be non-missing, and the series is returned raw.
            public boolean isValidTransition(final Decision decision) {
                try {
                    transitionOutputArray = decision.evaluateTransitionRule(alwaysTrue);
                } catch (WorkflowPluginException e) {
                    log.debug("DecisionRule: problem with evaluation of TransitionRule " + alwaysTrue);
                    return false;
                }
                return holdsAtEveryTime(transitionOutputArray);
            }

            public String toString() {
                return "alwaysTrue(" + alwaysTrue + ")";
            }


        };
    }

    /**
     * One root rule per rule-constraint choice, in configuration order; the resulting array is
     * never null, so the constructor's null check always passes for parsed input.
     */
    private static DecisionRule[] createDecisionRuleFromCastor(final RuleConstraintsComplexType ruleConstraintsComplexType, final ConfigFile file) {
        DecisionRule[] rules = new DecisionRule[ruleConstraintsComplexType.getRuleConstraintChoiceCount()];
        int ruleConstraintChoiceCount = ruleConstraintsComplexType.getRuleConstraintChoiceCount();
        for (int i = 0; i < ruleConstraintChoiceCount; i++) {
            rules[i] = createDecisionRuleFromCastor(ruleConstraintsComplexType.getRuleConstraintChoice(i), file);
        }
        return rules;
    }

    /**
     * Maps one configuration choice to a rule, checking the alternatives in the order not, isTrue,
     * isFalse, alwaysTrue, alwaysFalse, allValid, anyValid; the first non-null one is used and any
     * others are ignored. not recurses on its single nested choice, and allValid and anyValid
     * recurse through the array builder, so arbitrarily deep trees are built bottom-up.
     */
    private static DecisionRule createDecisionRuleFromCastor(final RuleConstraintChoice ruleConstraintChoice, final ConfigFile file) {
        DecisionRule rule = null;

        RuleConstraintsComplexType allValidRuleConstraints = ruleConstraintChoice.getAllValid();
        RuleConstraintsComplexType anyValidRuleConstraints = ruleConstraintChoice.getAnyValid();

        RuleConstraintComplexType not = ruleConstraintChoice.getNot();
        String isTrue = ruleConstraintChoice.getIsTrue();
        String isFalse = ruleConstraintChoice.getIsFalse();
        String alwaysTrue = ruleConstraintChoice.getAlwaysTrue();
        String alwaysFalse = ruleConstraintChoice.getAlwaysFalse();

        // NOT
        if (not != null)
            rule = createNotDecisionRule(createDecisionRuleFromCastor(not.getRuleConstraintChoice(), file));
        else
        if (isTrue != null)
            rule = createIsTrueDecisionRule(isTrue);
        else
        if (isFalse != null)
            rule = createIsFalseDecisionRule(isFalse);
        else
        if (alwaysTrue != null)
            rule = createAlwaysTrueDecisionRule(alwaysTrue);
        else
        if (alwaysFalse != null)
            rule = createAlwaysFalseDecisionRule(alwaysFalse);
        else
        if (allValidRuleConstraints != null)
            rule = createAllValidDecisionRule(createDecisionRuleFromCastor(allValidRuleConstraints, file));
        else
        if (anyValidRuleConstraints != null)
            rule = createAnyValidDecisionRule(createDecisionRuleFromCastor(anyValidRuleConstraints, file));

        // Stays null when the choice sets none of the alternatives.
        return rule;
    }

}
