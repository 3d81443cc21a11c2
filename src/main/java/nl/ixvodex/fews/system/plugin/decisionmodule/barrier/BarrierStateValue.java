/*
 * Holds one configured barrier state: an id, a value string and a map from state variable id to
 * float. createFromCastor reads each state variable value of the Castor element into a map and
 * hands it to the constructor. The constructor copies that map, and later lookups go through the
 * copy.
 */
package nl.ixvodex.fews.system.plugin.decisionmodule.barrier;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.BarrierStateValueComplexType;
import nl.ixvodex.fews.castor.StateVariableValue;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BarrierStateValue {
    private static final Logger log = LogManager.getLogger();

    private final String id;
    private final String value;
    private final Map<String, Float> stateVariableValuesMap;

    /**
     * Reads every stateVariableValue of the element in order. If one entry fails, it is logged and
     * skipped, so the others still load. The assert only runs when assertions are enabled.
     */
    static BarrierStateValue createFromCastor(BarrierStateValueComplexType o, ConfigFile configFile) {
        String id = TextUtils.intern(o.getId());
        assert id != null;
        String value = o.getValue();
        Map<String, Float> stateVariableValueMap = new HashMap<>();
        int stateVariableValueCount = o.getStateVariableValueCount();
        for (int i = 0; i < stateVariableValueCount; i++) {
            StateVariableValue stateVariableValue = o.getStateVariableValue(i);
            String stateVariableId = stateVariableValue.getStateVariableId();
            float v = stateVariableValue.getValue();
            try {
                Float previousFloat = stateVariableValueMap.put(stateVariableId, v);
                // put returns the value already stored for the id, so on a duplicate the second
                // put restores it. For entries x=1.0 then x=2.0, the map keeps x=1.0 and an error
                // is logged.
                if (previousFloat != null) {
                    log.error("Config.Error: duplicate stateVariableValue id %s%n%s", stateVariableId, configFile);
                    stateVariableValueMap.put(stateVariableId, previousFloat);
                }
            } catch (Exception e) {
                log.error("Config.Error: stateValue id %s %s%n%s", id, e, configFile);
            }
        }
        return new BarrierStateValue(id, value, stateVariableValueMap);
    }

    public BarrierStateValue(String id, String value, Map<String, Float> externalStateVariableMap) {
        this.id = id;
        this.value = value;
        stateVariableValuesMap = new HashMap<>();
        stateVariableValuesMap.putAll(externalStateVariableMap);
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the internal map itself, not a copy, so changes made through it show up in later
     * calls to getStateVariableValueByVariableId.
     */
    public Map<String, Float> getStateVariableValuesMap() {
        return stateVariableValuesMap;
    }

    /**
     * Returns null when the variable id has no value in this state.
     */
    public Float getStateVariableValueByVariableId(String variableId) {
        return stateVariableValuesMap.get(variableId);
    }
}
