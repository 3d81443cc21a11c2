/*
 * Describes how the state variables of a barrier change when it moves from one state value to
 * another. createFromCastor finds the start and end state value objects by id and builds one
 * BarrierStateTransitionValue per configured state variable. It keeps those that succeed, keyed by
 * state variable id in configuration order. The owning state definition later asks, per state
 * variable, for parallel arrays of times in milliseconds and levels that trace the change.
 */
package nl.ixvodex.fews.system.plugin.decisionmodule.barrier;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.BarrierStateTransitionComplexType;
import nl.ixvodex.fews.castor.TransitionValue;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BarrierStateTransition {
    private static final Logger log = LogManager.getLogger();
    //Id is used to retrieve transitions from the StateDefinition, but also used in messages in the log for diagnostics
    private final String id;
    //Map used to hold the TransitionValues per stateVariableId for this transition
    private final Map<String, BarrierStateTransitionValue> map;

    /**
     * The id joins the start and end value ids with '=', as in open=closed, matching the key
     * BarrierStateDefinition looks transitions up by. If either id is missing from the given
     * values, its object stays null, so building each transition value throws, is logged, and that
     * value is left out.
     */
    static BarrierStateTransition createFromCastor(BarrierStateTransitionComplexType castor, BarrierStateValue[] stateValues, ConfigFile configFile) {
        String startStateValue = castor.getStartStateValueId();
        String endStateValue = castor.getEndStateValueId();
        String id = startStateValue+"="+endStateValue;
        BarrierStateValue startStateValueObject=null;
        BarrierStateValue endStateValueObject=null;
        for(BarrierStateValue stateValue:stateValues) {
            if(stateValue.getId().equals(startStateValue)) {
                startStateValueObject = stateValue;
            } else if (stateValue.getId().equals(endStateValue)) {
                endStateValueObject = stateValue;
            }
        }
        BarrierStateTransitionValue[] stateTransitionValues = new BarrierStateTransitionValue[castor.getTransitionValueCount()];
        Map<String, BarrierStateTransitionValue> stateTransitionsMap = new HashMap<>(stateTransitionValues.length);
        int transIx = 0;
        for (int i = 0, n = castor.getTransitionValueCount(); i < n; i++) {
            TransitionValue stateTransitionValueCastor = castor.getTransitionValue(i);
            try {
                BarrierStateTransitionValue stateTransitionValue;

                stateTransitionValue = BarrierStateTransitionValue.createFromCastor(stateTransitionValueCastor, startStateValueObject, endStateValueObject, configFile);

                // A null result means a constant speed of zero was configured; it is skipped
                // without an error.
                if(stateTransitionValue != null) {
                    BarrierStateTransitionValue prev = stateTransitionsMap.put(stateTransitionValue.getStateVariableId(), stateTransitionValue);
                    // The first value for a state variable wins; a later one is logged and not
                    // stored.
                    if (prev != null) {
                        log.error("Config.Error: duplicate stateTransitionValue with Variable id %s%n%s", stateTransitionValue.getStateVariableId(), configFile);
                        stateTransitionsMap.put(prev.getStateVariableId(), prev);
                    } else {
                        stateTransitionValues[transIx++] = stateTransitionValue;
                    }
                }
            } catch (Exception e) {
                log.error("Config.Error: stateTransitionValue with Variable id %s %s%n%s", stateTransitionValueCastor.getStateVariableId(), e, configFile);

            }
        }
        //Resize in case of invalid transitions
        return new BarrierStateTransition(id, ObjectArrayUtils.resize(stateTransitionValues, transIx));
    }

    /**
     * Requires a non-null id and values array; values are keyed by their state variable id in
     * array order.
     */
    public BarrierStateTransition( String id, BarrierStateTransitionValue[] stateTransitionValues) {
        if( id == null ) {
            throw new IllegalArgumentException("BarrierStateTransition: id is missing");
        }
        if( stateTransitionValues == null ) {
            throw new IllegalArgumentException("BarrierStateTransition: transitionValues missing");
        }
        this.id = id;
        //Preserve order
        map = new LinkedHashMap<>(stateTransitionValues.length);
        for( int i=0; i<stateTransitionValues.length;i++) {
            BarrierStateTransitionValue stateTransitionValue = stateTransitionValues[i];
            map.put(stateTransitionValue.getStateVariableId(), stateTransitionValue);
        }
    }

    public String getId() {
        return id;
    }

    /**
     * Offsets in milliseconds from the transition start, matching getValues entry by entry. A
     * constant speed of 0.5 from level 0 to 2 with no offset gives times 0 and 4000. With a
     * positive offset of 60 s it gives 0, 60000 and 64000. An uncovered variable gives an empty
     * array.
     */
    public long[] getTimes(String StateVariableId) {
        BarrierStateTransitionValue barrierStateTransitionValue = map.get(StateVariableId);

        if(barrierStateTransitionValue==null)    {
            return Clasz.longs.emptyArray();//No transitionValue defined for current variableId.
        } else {
            return barrierStateTransitionValue.getTimes();
        }
    }

    /**
     * For the constant-speed example the levels are 0 and 2, or 0, 0 and 2 with a positive offset.
     * An empty array is returned when this transition has no value for the variable.
     */
    public float[] getValues(String StateVariableId) {
        BarrierStateTransitionValue barrierStateTransitionValue = map.get(StateVariableId);

        if(barrierStateTransitionValue==null)    {
            return Clasz.floats.emptyArray();//No transitionValue defined for current variableId.
        } else {
            return barrierStateTransitionValue.getValues();
        }
    }
}
