/*
 * Holds one model parameter as read from or written to PI XML: three strings plus a choice object
 * that carries the value. Every field has a plain getter and setter with no checks, so any field,
 * id included, stays null until a caller or Castor sets it.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * One model parameter: the attributes id (required) and name, an optional description and one
 * value from ModelParameterComplexTypeChoice, per ModelParameterComplexTypeDescriptor.
 */
public class ModelParameterComplexType implements java.io.Serializable {

    private java.lang.String _id;
    private java.lang.String _name;
    private java.lang.String _description;
    /**
     * Holds whichever single value alternative was present, and is null while none has been set.
     */
    private nl.ixvodex.fews.castor.pi.ModelParameterComplexTypeChoice _modelParameterComplexTypeChoice;

    public java.lang.String getDescription() {
        return this._description;
    }

    public java.lang.String getId() {
        return this._id;
    }

    public nl.ixvodex.fews.castor.pi.ModelParameterComplexTypeChoice getModelParameterComplexTypeChoice() {
        return this._modelParameterComplexTypeChoice;
    }

    public java.lang.String getName() {
        return this._name;
    }

    public void setDescription(final java.lang.String description) {
        this._description = description;
    }

    public void setId(final java.lang.String id) {
        this._id = id;
    }

    public void setModelParameterComplexTypeChoice(final nl.ixvodex.fews.castor.pi.ModelParameterComplexTypeChoice modelParameterComplexTypeChoice) {
        this._modelParameterComplexTypeChoice = modelParameterComplexTypeChoice;
    }

    public void setName(final java.lang.String name) {
        this._name = name;
    }

}
