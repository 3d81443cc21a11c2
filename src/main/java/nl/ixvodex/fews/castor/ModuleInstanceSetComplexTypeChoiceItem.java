/*
 * Holds one choice entry for a module instance set, with two string slots: a plain module instance
 * id and a module instance id pattern.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * Both fields start as null, and the setters change them independently of each other.
 */
public class ModuleInstanceSetComplexTypeChoiceItem implements Serializable {

    private String _moduleInstanceId;

    private String _moduleInstanceIdPattern;

    public ModuleInstanceSetComplexTypeChoiceItem() {
        super();
    }

    public String getModuleInstanceId() {
        return _moduleInstanceId;
    }

    public String getModuleInstanceIdPattern() {
        return _moduleInstanceIdPattern;
    }

    public void setModuleInstanceId(final String moduleInstanceId) {
        this._moduleInstanceId = moduleInstanceId;
    }

    public void setModuleInstanceIdPattern(final String moduleInstanceIdPattern) {
        this._moduleInstanceIdPattern = moduleInstanceIdPattern;
    }

}
