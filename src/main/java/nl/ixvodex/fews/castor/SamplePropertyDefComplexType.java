package nl.ixvodex.fews.castor;

/**
 * Class SamplePropertyDefComplexType.
 */
public class SamplePropertyDefComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    private java.lang.String _id;

    private java.lang.String _name;

    private nl.ixvodex.fews.castor.types.PropertyScopeEnumStringType _scope;

    private java.lang.String _valueTypeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public SamplePropertyDefComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SamplePropertyDefComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'scope'.
     * 
     * @return the value of field 'Scope'.
     */
    public nl.ixvodex.fews.castor.types.PropertyScopeEnumStringType getScope(
    ) {
        return this._scope;
    }

    /**
     * Returns the value of field 'valueTypeId'.
     * 
     * @return the value of field 'ValueTypeId'.
     */
    public java.lang.String getValueTypeId(
    ) {
        return this._valueTypeId;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'scope'.
     * 
     * @param scope the value of field 'scope'.
     */
    public void setScope(
            final nl.ixvodex.fews.castor.types.PropertyScopeEnumStringType scope) {
        this._scope = scope;
    }

    /**
     * Sets the value of field 'valueTypeId'.
     * 
     * @param valueTypeId the value of field 'valueTypeId'.
     */
    public void setValueTypeId(
            final java.lang.String valueTypeId) {
        this._valueTypeId = valueTypeId;
    }

}
