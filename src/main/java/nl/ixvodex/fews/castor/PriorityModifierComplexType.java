package nl.ixvodex.fews.castor;

/**
 * Class PriorityModifierComplexType.
 */
public class PriorityModifierComplexType extends nl.ixvodex.fews.castor.ModifierBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.EmptyElement _defaultValidTime;

    private java.lang.String _id;

    private java.lang.String _moduleParameterId;

    private java.lang.String _name;

    private boolean _overwriteParameterValues;

    /**
     * keeps track of state for field: _overwriteParameterValues
     */
    private boolean _has_overwriteParameterValues;


      //----------------/
     //- Constructors -/
    //----------------/

    public PriorityModifierComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.PriorityModifierComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteOverwriteParameterValues(
    ) {
        this._has_overwriteParameterValues= false;
    }

    /**
     * Returns the value of field 'defaultValidTime'.
     * 
     * @return the value of field 'DefaultValidTime'.
     */
    public nl.ixvodex.fews.castor.EmptyElement getDefaultValidTime(
    ) {
        return this._defaultValidTime;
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
     * Returns the value of field 'moduleParameterId'.
     * 
     * @return the value of field 'ModuleParameterId'.
     */
    public java.lang.String getModuleParameterId(
    ) {
        return this._moduleParameterId;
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
     * Returns the value of field 'overwriteParameterValues'.
     * 
     * @return the value of field 'OverwriteParameterValues'.
     */
    public boolean getOverwriteParameterValues(
    ) {
        return this._overwriteParameterValues;
    }

    /**
     * Method hasOverwriteParameterValues.
     * 
     * @return true if at least one OverwriteParameterValues has been added
     */
    public boolean hasOverwriteParameterValues(
    ) {
        return this._has_overwriteParameterValues;
    }

    /**
     * Sets the value of field 'defaultValidTime'.
     * 
     * @param defaultValidTime the value of field 'defaultValidTime'.
     */
    public void setDefaultValidTime(
            final nl.ixvodex.fews.castor.EmptyElement defaultValidTime) {
        this._defaultValidTime = defaultValidTime;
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
     * Sets the value of field 'moduleParameterId'.
     * 
     * @param moduleParameterId the value of field 'moduleParameterId'.
     */
    public void setModuleParameterId(
            final java.lang.String moduleParameterId) {
        this._moduleParameterId = moduleParameterId;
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
     * Sets the value of field 'overwriteParameterValues'.
     * 
     * @param overwriteParameterValues the value of field 'overwriteParameterValues'.
     */
    public void setOverwriteParameterValues(
            final boolean overwriteParameterValues) {
        this._overwriteParameterValues = overwriteParameterValues;
        this._has_overwriteParameterValues = true;
    }

}
