/*
 * Holds one barrier's configured state definitions and writes barrier decisions into the shared
 * decision variable storage. createFromCastor turns the parsed configuration into
 * BarrierStateDefinition objects, logging and dropping any that fail or repeat an id. The
 * constructor indexes the remaining definitions by id in configuration order. At run time
 * writeOutputArray finds the definition named by a Decision, lets it write the arrays for its
 * state variables, and then writes the decision's own output state array, all through the storage
 * given at creation.
 */
package nl.ixvodex.fews.system.plugin.decisionmodule.barrier;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.BarrierComplexType;
import nl.ixvodex.fews.castor.BarrierStateDefinitionComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.decisionmodule.DecisionVariableStorage;
import nl.ixvodex.fews.system.plugin.decisionmodule.decision.Decision;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Barrier implements Identifiable {
    public static final Clasz<Barrier> clasz = Clasz.get(Barrier.class);
    private static final Logger log = LogManager.getLogger();
    //General
    private final String id;
    private final String name;
    private final Map<String, BarrierStateDefinition> stateDefinitionsMap;
    private final DecisionVariableStorage variableStorage;

    /**
     * A state definition that throws while being built is logged and left out rather than failing
     * the whole barrier, so the barrier can hold fewer definitions than configured, or none. This
     * includes a definition whose time series set cannot be resolved, which its constructor
     * rejects.
     */
    static Barrier createFromCastor(BarrierComplexType castor, ConfigFile configFile, DecisionVariableStorage decisionVariableStorage) {
        String id = TextUtils.intern(castor.getId());
        assert id != null;
        String name = TextUtils.intern(castor.getName(), id);
        //get stateDefinitions
        BarrierStateDefinition[] stateDefinitions = new BarrierStateDefinition[castor.getStateDefinitionCount()];
        // Used here only to spot repeated ids; the barrier's own ordered map is rebuilt by the
        // constructor.
        Map<String, BarrierStateDefinition> stateDefinitionsMap = new HashMap(stateDefinitions.length);
        int stateDefIx = 0;
        for (int i = 0, n = castor.getStateDefinitionCount(); i < n; i++) {
            BarrierStateDefinitionComplexType stateDefinitionComplexType = castor.getStateDefinition(i);
            try {
                BarrierStateDefinition stateDefinition = BarrierStateDefinition.createFromCastor(stateDefinitionComplexType, configFile, decisionVariableStorage);
                BarrierStateDefinition prev = stateDefinitionsMap.put(stateDefinition.getId(), stateDefinition);
                // The first definition with an id wins: put has already replaced it, so the
                // earlier one is put back and the later one never enters the array.
                if (prev != null) {
                    log.error("Config.Error: duplicate stateDefinition id %s%n%s", stateDefinition.getId(), configFile);
                    stateDefinitionsMap.put(prev.getId(), prev);
                } else {
                    stateDefinitions[stateDefIx++] = stateDefinition;
                }
            } catch (Exception e) {
                log.error("Config.Error: stateDefinition id %s %s%n%s", stateDefinitionComplexType.getId(), e, configFile);
            }
        }
        // Skipped and duplicate entries leave empty slots at the end, so the array is cut to the
        // accepted count; three configured with one duplicate gives length two.
        if (stateDefinitions.length != stateDefIx) {
            stateDefinitions = ObjectArrayUtils.resize(stateDefinitions, stateDefIx);
        }
        return new Barrier(stateDefinitions, id, name, decisionVariableStorage);
    }

    /**
     * Missing definitions or storage raise NullPointerException, while a missing id or name raises
     * IllegalArgumentException.
     */
    public Barrier(BarrierStateDefinition[] barrierStateDefinitions, String id, String name, DecisionVariableStorage variableStorage) {
        if (barrierStateDefinitions == null) {
            throw new NullPointerException("Barrier: argument barrierStateDefinitions missing");
        }
        if (variableStorage == null) {
            throw new NullPointerException("Barrier: argument variableStorage missing");
        }
        if (id == null) {
            throw new IllegalArgumentException("Barrier: Parameter 'id' is null");
        }
        if (name == null) {
            throw new IllegalArgumentException("Barrier: Parameter 'name' is null");
        }
        //Preserve order
        stateDefinitionsMap = new LinkedHashMap(barrierStateDefinitions.length);
        // Each definition is keyed by its own id; a repeated id keeps its first position but takes
        // the later object.
        for (int i = 0; i < barrierStateDefinitions.length; i++) {
            BarrierStateDefinition defaultState = barrierStateDefinitions[i];
            stateDefinitionsMap.put(defaultState.getId(), defaultState);
        }
        this.id = id;
        this.name = name;
        this.variableStorage = variableStorage;
    }

    /**
     * Returns null when no definition has this id.
     */
    public BarrierStateDefinition getStateDefinition(String stateDefinitionId) {
        return stateDefinitionsMap.get(stateDefinitionId);
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    /**
     * A null set is rejected before the storage is asked for its single array.
     */
    public TimeSeriesArray getTimeSeriesArray(TimeSeriesSet timeSeriesSet) throws DataStoreException, IllegalArgumentException {
        if (timeSeriesSet == null) {
            throw new IllegalArgumentException("Barrier.getTimeSeriesArray: timeSeriesSet is null");
        }
        TimeSeriesArray timeSeriesArray = variableStorage.getOneTimeSeriesArray(timeSeriesSet);
        return timeSeriesArray;
    }

    /**
     * The decision's state definition id must name one of this barrier's definitions, as the
     * looked-up definition is used directly. The per-variable arrays of the target state are
     * written first, then the decision's output state array.
     */
    public void writeOutputArray(Decision decision) throws WorkflowPluginException {
        BarrierStateDefinition prevDefinition = getStateDefinition(decision.getStateDefinitionId());
        prevDefinition.writeOutputStateToVariableStorage(decision);
        variableStorage.write(decision.getOutputStateArray());
    }
}
