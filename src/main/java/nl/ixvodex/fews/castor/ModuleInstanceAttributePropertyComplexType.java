/*
 * Carries three unrelated strings, a key, a module instance id and an attribute id, through plain
 * getters and setters. Each starts as null and changes only through its own setter. Nothing links
 * the three values or requires an order of calls.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ModuleInstanceAttributePropertyComplexType.
 * 
 * Bound through ModuleInstanceAttributePropertyComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class ModuleInstanceAttributePropertyComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _key.
     */
    private java.lang.String _key;

    /**
     * Field _moduleInstanceId.
     */
    private java.lang.String _moduleInstanceId;

    /**
     * Field _attributeId.
     */
    private java.lang.String _attributeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModuleInstanceAttributePropertyComplexType() {
        // No field is set here, so every getter returns null until its matching setter runs.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getAttributeId() {
        return this._attributeId;
    }

    public java.lang.String getKey() {
        return this._key;
    }

    public java.lang.String getModuleInstanceId() {
        return this._moduleInstanceId;
    }

    /**
     * Stores the value as passed, with no trimming or check, so an empty string is kept and stays
     * distinct from null.
     */
    public void setAttributeId(final java.lang.String attributeId) {
        this._attributeId = attributeId;
    }

    public void setKey(final java.lang.String key) {
        this._key = key;
    }

    public void setModuleInstanceId(final java.lang.String moduleInstanceId) {
        this._moduleInstanceId = moduleInstanceId;
    }

}
