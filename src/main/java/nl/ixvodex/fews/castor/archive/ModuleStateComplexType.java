/*
 * Holds one module state's relative file path, module instance id, state time and ensemble id as
 * independent properties; fields start null and the setters store values as given, without checks.
 */
package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type ModuleStateComplexType: one exported module state file
 * of a simulation.
 */
public class ModuleStateComplexType implements java.io.Serializable {

    private String _relativeFilePath;

    private String _moduleInstanceId;

    /**
     * Held by reference, so the object passed to setStateTime and the one getStateTime returns are
     * the same instance.
     */
    private DateTimeComplexType _stateTime;

    private String _ensembleId;

    public ModuleStateComplexType() {
        super();
    }

    public String getEnsembleId() {
        return this._ensembleId;
    }

    public String getModuleInstanceId() {
        return this._moduleInstanceId;
    }

    public String getRelativeFilePath() {
        return this._relativeFilePath;
    }

    public DateTimeComplexType getStateTime() {
        return this._stateTime;
    }

    public void setEnsembleId(final String ensembleId) {
        this._ensembleId = ensembleId;
    }

    public void setModuleInstanceId(final String moduleInstanceId) {
        this._moduleInstanceId = moduleInstanceId;
    }

    public void setRelativeFilePath(final String relativeFilePath) {
        this._relativeFilePath = relativeFilePath;
    }

    public void setStateTime(final DateTimeComplexType stateTime) {
        this._stateTime = stateTime;
    }
}
