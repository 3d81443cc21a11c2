/*
 * Models one state definition of a barrier: named state values that each give a level per state
 * variable, plus the transitions configured between pairs of those values. createFromCastor
 * resolves the definition's time series set through the decision variable storage and builds the
 * values, the state variable declarations and the transitions, logging and skipping entries that
 * fail or repeat an id. When a decision is written, the target state value and the transition from
 * the input value are looked up. One array is then made per state variable of the target value,
 * and the non-empty result is written to the storage. Transitions are found by the key start=end,
 * the same form BarrierStateTransition uses as its id.
 */
package nl.ixvodex.fews.system.plugin.decisionmodule.barrier;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.BarrierStateDefinitionComplexType;
import nl.ixvodex.fews.castor.BarrierStateTransitionComplexType;
import nl.ixvodex.fews.castor.BarrierStateValueComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.decisionmodule.DecisionVariableStorage;
import nl.ixvodex.fews.system.plugin.decisionmodule.decision.Decision;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BarrierStateDefinition implements Identifiable {
    private static final Logger log = LogManager.getLogger();

    private final String id;
    private final TimeSeriesSet timeSeriesSet;
    private final Map<String, BarrierStateValue> stateValueMap;
    private final BarrierStateValue[] stateValues;
    private final BarrierStateVariables stateVariables;
    private final  Map<String, BarrierStateTransition> stateTransitionMap;
    private final DecisionVariableStorage variableStorage;

    /**
     * A time series set that cannot be resolved is logged here and left null, which the
     * constructor then rejects, so the whole definition fails. A bad single value or transition
     * only drops that entry.
     */
    public static BarrierStateDefinition createFromCastor(BarrierStateDefinitionComplexType castor, ConfigFile configFile, DecisionVariableStorage decisionVariableStorage) {
        String id = TextUtils.intern(castor.getId());
        assert id != null;
        //the state variableId lets us retrieve the TimeSeries lineId for timeSeriesSet
        String variableId = castor.getVariableId();
        //Get the timeSeriesSet associated with the stateDefinition from decisionVariableStorage
        TimeSeriesSet timeSeriesSet = null;
        try {
            timeSeriesSet = decisionVariableStorage.getTimeSeriesSet(variableId);
        } catch (WorkflowPluginException e) {
            log.error("Config.Error: stateDefinition variableId %s %s\n%s", variableId, e, configFile);
        }
            //Get the List of StateValues associated with the StateDefinition
        BarrierStateValue[] stateValues = new BarrierStateValue[castor.getStateValueCount()];
        Map<String, BarrierStateValue> stateValueMap = new HashMap<>(stateValues.length);
        int valueIx = 0;
        for (int i = 0, n = castor.getStateValueCount(); i < n; i++) {
            BarrierStateValueComplexType stateValueCastor = castor.getStateValue(i);
            try {
                BarrierStateValue stateValue = BarrierStateValue.createFromCastor(stateValueCastor, configFile);
                BarrierStateValue prev = stateValueMap.put(stateValue.getId(), stateValue);
                // The first value with an id wins; the later duplicate is logged, the earlier one
                // restored in the map and the later one kept out of the array.
                if (prev != null) {
                    log.error("Config.Error: duplicate stateValue id " + stateValue.getId() + "\n" + configFile);
                    stateValueMap.put(prev.getId(), prev);
                } else {
                    stateValues[valueIx++] = stateValue;
                }
            } catch (Exception e) {
                log.error("Config.Error: stateValue id %s %s\n%s", stateValueCastor.getId(), e, configFile);
            }
        }
        //Get StateVariables
        BarrierStateVariables stateVariables = BarrierStateVariables.createFromCastor(castor.getStateVariables(), configFile, decisionVariableStorage);
        BarrierStateTransition[] transitions = new BarrierStateTransition[castor.getTransitions().getStateTransitionCount()];
        Map<String, BarrierStateTransition> stateTransitionsMap = new HashMap(transitions.length);
        int transIx = 0;
        for (int i = 0, n = castor.getTransitions().getStateTransitionCount(); i < n; i++) {
            BarrierStateTransitionComplexType stateTransitionCastor = castor.getTransitions().getStateTransition(i);
            try {
                // Transitions look up their start and end objects in the state values read above,
                // so their ids must name values of this same definition.
                BarrierStateTransition stateTransition = BarrierStateTransition.createFromCastor(stateTransitionCastor, stateValues, configFile);
                BarrierStateTransition prev = stateTransitionsMap.put(stateTransition.getId(), stateTransition);
                // Transition ids have the form start=end, so two transitions between the same pair
                // of values count as duplicates and only the first is kept.
                if (prev != null) {
                    log.error("Config.Error: duplicate stateTransition id " + stateTransition.getId() + "\n" + configFile);
                    stateTransitionsMap.put(prev.getId(), prev);
                } else {
                    transitions[transIx++] = stateTransition;
                }
            } catch (Exception e) {
                log.error("Config.Error: stateTransition id %s to %s %s\n%s", stateTransitionCastor.getStartStateValueId(), stateTransitionCastor.getEndStateValueId(), e, configFile);
            }
        }

        // Both arrays are cut to their accepted counts, so unused trailing slots do not reach the
        // constructor.
        return new BarrierStateDefinition(ObjectArrayUtils.resize(stateValues, valueIx), id, timeSeriesSet, stateVariables, ObjectArrayUtils.resize(transitions, transIx), decisionVariableStorage);
    }

    /**
     * Requires non-null values, id and time series set. Values and transitions are indexed by id
     * in the given order, so iteration follows the configuration.
     */
    public BarrierStateDefinition(BarrierStateValue[] barrierStateValues, String id, TimeSeriesSet timeSeriesSet, BarrierStateVariables barrierStateVariables, BarrierStateTransition[] barrierStateTransitions, DecisionVariableStorage variableStorage) {
        if (barrierStateValues == null) {
            throw new NullPointerException("argument barrierStateValues missing");
        }
        if (id == null) {
            throw new IllegalArgumentException("Parameter 'id' is null");
        }
        if (timeSeriesSet == null) {
            throw new NullPointerException("argument timeSeriesSet associated with stateDefinition " + id + " is missing");
        }
        //Preserve order
        stateValueMap = new LinkedHashMap(barrierStateValues.length);
        for (int i = 0; i < barrierStateValues.length; i++) {
            BarrierStateValue stateValue = barrierStateValues[i];
            stateValueMap.put(stateValue.getId(), stateValue);
        }
        this.id = id;
        this.timeSeriesSet = timeSeriesSet;
        this.stateVariables = barrierStateVariables;
        this.stateValues = barrierStateValues;
        this.variableStorage = variableStorage;
        //Preserve order;
        stateTransitionMap = new LinkedHashMap( barrierStateTransitions.length);
        for(int i=0; i < barrierStateTransitions.length; i++) {
            BarrierStateTransition transition = barrierStateTransitions[i];
            stateTransitionMap.put( transition.getId(), transition );
        }
    }


    public String getId() {
        return id;
    }
    public TimeSeriesSet getTimeSeriesSet() {
        return timeSeriesSet;
    }
    public BarrierStateValue getStateValue(String stateValueId) {
        return stateValueMap.get(stateValueId);
    }
    public BarrierStateTransition getStateTransition(String transitionId) {
        return stateTransitionMap.get(transitionId);
    }
    /**
     * Nothing is written when the decision's output state value is not defined here. Otherwise the
     * period of the decision's output state array becomes the period of every array written for
     * the state variables.
     */
    void writeOutputStateToVariableStorage(Decision writeblock) throws WorkflowPluginException {
        String outputStateValueId = writeblock.getOutputStateValue();
        Period period = writeblock.getOutputStateArray().getPeriod();
        BarrierStateValue stateValue = getStateValue(outputStateValueId);
        if(stateValue != null) {
            String inputStateValueId = writeblock.getInputStateValue();
            writeThisPeriodToVariableStorage(stateValue, inputStateValueId, outputStateValueId, period);
        }
    }

    /**
     * Builds the key in the same form BarrierStateTransition gives its id; input open and output
     * closed look up open=closed. Returns null when no such transition is configured.
     */
    private BarrierStateTransition getStateTransition(String startStateDefinitionId, String endStateDefinitionId) {
        return getStateTransition(startStateDefinitionId+"="+endStateDefinitionId);
    }

    /**
     * Makes one array per state variable of the target value. Without a configured transition,
     * each array holds the target level constant over the period; for example, a value with level
     * 2.0 gives 2.0 throughout. With a transition, its times and levels for that variable go to
     * the storage instead. A variable the transition does not cover gets empty times and levels.
     */
    private void writeThisPeriodToVariableStorage(BarrierStateValue barrierStateValue, String inputStateValueid, String outputStateValueId, Period period) throws WorkflowPluginException {
        BarrierStateTransition barrierStateTransition = getStateTransition(inputStateValueid, outputStateValueId);

        Map<String, Float> barrierStateValueValueMap = barrierStateValue.getStateVariableValuesMap();
        TimeSeriesArray[] timeSeriesArrays = new TimeSeriesArray[barrierStateValueValueMap.size()];
        int tsaIx = 0;

        for (Map.Entry<String, Float> entry : barrierStateValueValueMap.entrySet()) {
            String stateVariableId = entry.getKey();
            float value = (float) entry.getValue();
            String variableId = getVariableIdFromStateVariables(stateVariableId);
            TimeSeriesArray timeSeriesArray;
            if (barrierStateTransition == null) {
                timeSeriesArray = variableStorage.makeArrayWithConstantValue(variableId, value, period);
            } else {
                long[] times = barrierStateTransition.getTimes(stateVariableId);
                float[] values = barrierStateTransition.getValues(stateVariableId);
                timeSeriesArray = variableStorage.makeArrayWithNonConstantValue(variableId, times, values, period);
            }
            // Arrays the storage does not make are left out, and the array is cut to those that
            // were made.
            if (timeSeriesArray != null) {
                timeSeriesArrays[tsaIx++] = timeSeriesArray;
            }
        }
        TimeSeriesArrays finalarray = new TimeSeriesArrays(ObjectArrayUtils.resize(timeSeriesArrays, tsaIx));
        try {
            // Nothing is written when no array was made, for example for a state value with no
            // state variables.
            if(!finalarray.isEmpty()) {
                variableStorage.write(finalarray);
            }
        } catch (WorkflowPluginException e) {
            // A failed write is rethrown with this context, keeping the original as its cause.
            throw new WorkflowPluginException("Error writing Timeseriesarrays to variableStorage", e);
        }
    }

    /**
     * Every state variable used by a state value must be declared in this definition's state
     * variables, since the lookup result is used at once.
     */
    private String getVariableIdFromStateVariables(String stateVariableId) {
        BarrierStateVariable barrierStateVariable = stateVariables.get(stateVariableId);
        return barrierStateVariable.getVariableId();
    }

    /**
     * Returns the array held by this definition itself.
     */
    public BarrierStateValue[] getStateValues() {
        return stateValues;
    }
    public BarrierStateVariables getStateVariables() {
        return stateVariables;
    }
}
