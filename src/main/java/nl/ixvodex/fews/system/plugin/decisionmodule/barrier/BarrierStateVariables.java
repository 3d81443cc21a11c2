/*
 * Collects the state variables of one StateVariables element into a lookup by id that keeps
 * configuration order. createFromCastor builds each BarrierStateVariable and uses a HashMap only
 * to detect duplicate ids. It gathers the accepted variables into an array, resizes it, and passes
 * it to the private constructor, which fills a LinkedHashMap for get and size.
 */
package nl.ixvodex.fews.system.plugin.decisionmodule.barrier;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.StateVariable;
import nl.ixvodex.fews.castor.StateVariables;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.plugin.decisionmodule.DecisionVariableStorage;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Barrier state variables
 */
public class BarrierStateVariables {
    private static final Logger log = LogManager.getLogger();

    public static BarrierStateVariables createFromCastor(StateVariables s,
                                                         ConfigFile configFile,
                                                         DecisionVariableStorage decisionVariableStorage) {
        // Sized for every configured entry. n counts the accepted ones, so the slots past n stay
        // null until the array is resized.
        BarrierStateVariable[] barrierStateVariables = new BarrierStateVariable[s.getStateVariableCount()];
        Map<String, BarrierStateVariable> map = new HashMap<String, BarrierStateVariable>(barrierStateVariables.length);

        int n = 0;
        int stateVariableCount = s.getStateVariableCount();
        for (int i = 0; i < stateVariableCount; i++) {
            StateVariable stateVariable = s.getStateVariable(i);
            try {
                BarrierStateVariable ruleFilterVariable
                        = BarrierStateVariable.createFromCastor(stateVariable, configFile, decisionVariableStorage);
                BarrierStateVariable previousRuleFilterVariable = map.put(ruleFilterVariable.getId(), ruleFilterVariable);
                // On a duplicate id the first entry wins: put replaced it, so it is put back, and
                // the newcomer is never added to the array. For ids a, b, a the result holds a and
                // b with n = 2.
                if (previousRuleFilterVariable != null) {
                    log.error("Config.Error: duplicate stateVariable id %s\n%s", ruleFilterVariable.getId(), configFile);
                    map.put(previousRuleFilterVariable.getId(), previousRuleFilterVariable);
                } else {
                    barrierStateVariables[n++] = ruleFilterVariable;
                }
            } catch (Exception e) {
                // Any failure drops just this entry after logging, including an unresolvable
                // variableId, which reaches here as a NullPointerException. Loading continues with
                // the next entry.
                log.error("Config.Error: stateVariable id %s %s%n%s", stateVariable.getId(), e, configFile);
            }
        }
        // Resized to n so that no null slot reaches the constructor, which reads each element's
        // id.
        return new BarrierStateVariables(ObjectArrayUtils.resize(barrierStateVariables, n));
    }

    private final Map<String, BarrierStateVariable> map;

    private BarrierStateVariables(BarrierStateVariable[] barrierStateVariables) {
        if (barrierStateVariables == null) throw new NullPointerException("argument barrierStateVariables missing");

        map = new LinkedHashMap<String, BarrierStateVariable>(barrierStateVariables.length);
        for (int i = 0; i < barrierStateVariables.length; i++) {
            BarrierStateVariable barrierStateVariable = barrierStateVariables[i];
            map.put(barrierStateVariable.getId(), barrierStateVariable);
        }
    }

    public BarrierStateVariable get(String id) {
        return map.get(id);
    }

    public int size() {
        return map.size();
    }
}
