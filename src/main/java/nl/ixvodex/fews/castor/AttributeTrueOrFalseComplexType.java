package nl.ixvodex.fews.castor;

/**
 * Class AttributeTrueOrFalseComplexType.
 */
public class AttributeTrueOrFalseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private boolean _modifierDependent;

    /**
     * keeps track of state for field: _modifierDependent
     */
    private boolean _hasModifierDependent;


      //----------------/
     //- Constructors -/
    //----------------/

    public AttributeTrueOrFalseComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AttributeTrueOrFalseComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteModifierDependent(
    ) {
        this._hasModifierDependent= false;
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
     * Returns the value of field 'modifierDependent'.
     * 
     * @return the value of field 'ModifierDependent'.
     */
    public boolean getModifierDependent(
    ) {
        return this._modifierDependent;
    }

    /**
     * Method hasModifierDependent.
     * 
     * @return true if at least one ModifierDependent has been added
     */
    public boolean hasModifierDependent(
    ) {
        return this._hasModifierDependent;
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
     * Sets the value of field 'modifierDependent'.
     * 
     * @param modifierDependent the value of field 'modifierDependent'.
     */
    public void setModifierDependent(
            final boolean modifierDependent) {
        this._modifierDependent = modifierDependent;
        this._hasModifierDependent = true;
    }

}
