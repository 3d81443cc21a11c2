/*
 * Models a transition rule tied to a named critical condition, with an id, a time offset in
 * milliseconds and a type. The two static factories return anonymous subclasses that describe
 * themselves in toString. The relative-to-critical-condition variant also adds isValid, which
 * evaluates rules through a Decision and stores the transition result as the output array. The
 * lookup criteria and the output array are mutable and are set after construction.
 */
package nl.ixvodex.fews.system.plugin.decisionmodule.rules;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.decisionmodule.decision.Decision;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup.LookupRuleCriterias;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TransitionRule{
	private static final Logger log = LogManager.getLogger();

	public static enum Type{
		ONCRITICALCONDITION,
		RELATIVETOCRITICALCONDITION
	};

	/**
	 * Milliseconds, as TransitionRulesLookup computes them from unit times value; 0 when no offset
	 * is configured.
	 */
	private final long timeOffset;
	private final String rule;
	private final String criticalConditionRule;
	private final Type transitionType;
	/**
	 * Transition condition criteria; stays null unless the configuration defines a non-empty
	 * transition condition.
	 */
	private LookupRuleCriterias lookupRuleCriterias;
	/**
	 * Written by isValid in the relative variant, or by any caller of setOutputArray; null until
	 * then.
	 */
	private TimeSeriesArray outputTransitionArray;


	public String getCriticalConditionRule(){
		return criticalConditionRule;
	}

	public String getRule(){
		return rule;
	}

	public TransitionRule(String rule, long timeOffset, String criticalConditionRule, Type transitionType){
		super();
		this.rule = rule;
		this.timeOffset = timeOffset;
		this.criticalConditionRule = criticalConditionRule;
		this.transitionType = transitionType;
	}

	public long getTimeOffset(){
		return timeOffset;
	}

	public TimeSeriesArray getOutputArray(){
		return outputTransitionArray;
	}

	public void setOutputArray(TimeSeriesArray outputTransitionArray){
		this.outputTransitionArray = outputTransitionArray;
	}

	public Type getTransitionType(){
		return transitionType;
	}


	//static factory methods

	public static TransitionRule createRelativeToCriticalCondition(String  rule, final String criticalConditionName, long timeOffset){
		return new TransitionRule(rule, timeOffset, criticalConditionName, Type.RELATIVETOCRITICALCONDITION){

			// Evaluates the critical condition first, and only when that gives an array evaluates
			// this transition rule and stores the result as the output array. It returns true only
			// when the transition array exists and is not completely missing. An evaluation
			// exception is logged at debug level and gives false, leaving any earlier output array
			// unchanged; a null critical condition result also gives false without touching the
			// output.
			public boolean isValid(Decision decision){
				TimeSeriesArray transitionArray = null;
				try{
					TimeSeriesArray criticalConditionArray = decision.evaluateRule(criticalConditionName);
					if (criticalConditionArray != null){
						transitionArray = decision.evaluateTransitionRule(rule);
						setOutputArray(transitionArray);
					}

				}catch(WorkflowPluginException e){
					log.debug("TransitionRule: problem with evaluation of critical condition rule " + criticalConditionName);
					return false;
				}
				return transitionArray != null && !transitionArray.isCompletelyMissing();
			}

			@Override
			public String toString(){
				return "TransitionRule id " + rule + ": RelativeToCriticalCondition: " + criticalConditionName;
			}
		};
	}

	public static TransitionRule createOnCriticalCondition(String rule, String criticalConditionName, long timeOffset){
		return new TransitionRule(rule, timeOffset, criticalConditionName, Type.ONCRITICALCONDITION){
			@Override public String toString(){
				return "TransitionRule id " + rule + ": OnCriticalCondition: " + criticalConditionName;
			}
		};
	}


	/**
	 * TransitionRulesLookup calls this only when a transition condition element exists, passing
	 * null if that condition is empty.
	 */
	public void setLookupRuleCriterias(LookupRuleCriterias lookupRuleCriterias){
		this.lookupRuleCriterias = lookupRuleCriterias;
	}

	public LookupRuleCriterias getLookupRuleCriterias(){
		return lookupRuleCriterias;
	}


}
