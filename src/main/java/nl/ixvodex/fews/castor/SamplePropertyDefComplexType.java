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

    private java.util.List<java.lang.Object> _valueTypeIdList;


      //----------------/
     //- Constructors -/
    //----------------/

    public SamplePropertyDefComplexType() {
        super();
        this._valueTypeIdList = new java.util.ArrayList<java.lang.Object>();
    } //-- nl.ixvodex.fews.castor.SamplePropertyDefComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addValueTypeId.
     * 
     * @param vValueTypeId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addValueTypeId(
            final java.lang.Object vValueTypeId)
    throws java.lang.IndexOutOfBoundsException {
        this._valueTypeIdList.add(vValueTypeId);
    }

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
     * Method getValueTypeId.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.Object[] getValueTypeId(
    ) {
        java.lang.Object[] array = new java.lang.Object[0];
        return (java.lang.Object[]) this._valueTypeIdList.toArray(array);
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

}
