/*
 * Binds a state variable id to a decision variable id and to the TimeSeriesSet that
 * DecisionVariableStorage holds for that variable. createFromCastor performs the lookup, and the
 * private constructor refuses any null part, so every instance holds all three.
 */
package nl.ixvodex.fews.system.plugin.decisionmodule.barrier;

import nl.ixvodex.fews.castor.StateVariable;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.decisionmodule.DecisionVariableStorage;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Barrier variable
 */
public class BarrierStateVariable {
    private static final Logger log = LogManager.getLogger();

    private final String id;
    private final String variableId;
    private final TimeSeriesSet timeSeriesSet;

    static BarrierStateVariable createFromCastor(StateVariable v, ConfigFile configFile, DecisionVariableStorage decisionVariableStorage) {
        String id = TextUtils.intern(v.getId());
        assert id != null;
        String variableId = v.getVariableId();
        TimeSeriesSet timeSeriesSet = null;
        // A WorkflowPluginException from the lookup is only logged here. timeSeriesSet stays null,
        // and the constructor then throws NullPointerException, so the caller still gets an
        // exception for an unresolvable variable.
        try {
            timeSeriesSet = decisionVariableStorage.getTimeSeriesSet(variableId);
        } catch (WorkflowPluginException e) {
            log.error("Config.Error: stateVariable variableId %s %s\n%s", variableId, e, configFile);
        }
        return new BarrierStateVariable(id, variableId, timeSeriesSet);
    }

    private BarrierStateVariable(String id, String variableId, TimeSeriesSet timeSeriesSet) {
        // Null ids raise IllegalArgumentException, while a null time series set raises
        // NullPointerException. Callers that catch Exception see both.
        if (id == null) throw new IllegalArgumentException("Parameter 'id' is null");
        if (variableId == null) throw new IllegalArgumentException("Parameter 'variableId' is null");
        if (timeSeriesSet == null) throw new NullPointerException("argument timeSeriesSet associated with variableId " + variableId + " is missing");

        this.id = id;
        this.variableId = variableId;
        this.timeSeriesSet = timeSeriesSet;
    }

    public String getId() {
        return id;
    }

    public String getVariableId() {
        return variableId;
    }

    public TimeSeriesSet getTimeSeriesSet() {
        return timeSeriesSet;
    }
}
