package nl.ixvodex.fews.castor;

/**
 * Class MidlandsVariablesComplexType.
 * 
 */
public class MidlandsVariablesComplexType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _name
     */
    private java.lang.String _name;

    /**
     * Field _reservoir
     */
    private boolean _reservoir;

    /**
     * keeps track of state for field: _reservoir
     */
    private boolean _has_reservoir;

    /**
     * Field _reservoirId
     */
    private java.lang.String _reservoirId;

    /**
     * Field _area
     */
    private float _area;

    /**
     * keeps track of state for field: _area
     */
    private boolean _has_area;

    /**
     * Field _useError
     */
    private boolean _useError;

    /**
     * keeps track of state for field: _useError
     */
    private boolean _has_useError;


    // ----------------/
    // - Constructors -/
    // ----------------/

    public MidlandsVariablesComplexType() {
        // The three primitive fields each carry a has-flag, because their defaults of 0 and false
        // cannot otherwise be told apart from values set on purpose.
        super();
    }


    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Method deleteArea.
     */
    public void deleteArea(
    ) {
        // Clears only the flag; the stored number stays. After setArea(12.5f) and then
        // deleteArea(), hasArea is false but getArea still returns 12.5.
        this._has_area= false;
    }

    /**
     * Returns the value of field 'area'.
     * 
     * @return float
     * @return the value of field 'Area'.
     */
    public float getArea(
    ) {
        // Returns whatever was last stored, even after deleteArea, so check hasArea first.
        return this._area;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return String
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'reservoir'.
     * 
     * @return boolean
     * @return the value of field 'Reservoir'.
     */
    public boolean getReservoir(
    ) {
        // Returns false both when unset and when set to false; hasReservoir tells the two apart.
        return this._reservoir;
    }

    /**
     * Returns the value of field 'reservoirId'.
     * 
     * @return String
     * @return the value of field 'ReservoirId'.
     */
    public java.lang.String getReservoirId(
    ) {
        return this._reservoirId;
    }

    /**
     * Returns the value of field 'useError'.
     * 
     * @return boolean
     * @return the value of field 'UseError'.
     */
    public boolean getUseError(
    ) {
        return this._useError;
    }

    /**
     * Method hasArea.
     * 
     * @return boolean
     */
    public boolean hasArea(
    ) {
        return this._has_area;
    }

    /**
     * Method hasReservoir.
     * 
     * @return boolean
     */
    public boolean hasReservoir(
    ) {
        // Unlike area, reservoir and useError have no delete method, so once set their flags stay
        // true.
        return this._has_reservoir;
    }

    /**
     * Method hasUseError.
     * 
     * @return boolean
     */
    public boolean hasUseError(
    ) {
        return this._has_useError;
    }

    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid(
    ) {
        try {
            // Any ValidationException becomes false; call validate directly to see the reason.
            this.validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'area'.
     * 
     * @param area the value of field 'area'.
     */
    public void setArea(
            final float area) {
        this._area = area;
        this._has_area = true;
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
     * Sets the value of field 'reservoir'.
     * 
     * @param reservoir the value of field 'reservoir'.
     */
    public void setReservoir(
            final boolean reservoir) {
        this._reservoir = reservoir;
        this._has_reservoir = true;
    }

    /**
     * Sets the value of field 'reservoirId'.
     * 
     * @param reservoirId the value of field 'reservoirId'.
     */
    public void setReservoirId(
            final java.lang.String reservoirId) {
        this._reservoirId = reservoirId;
    }

    /**
     * Sets the value of field 'useError'.
     * 
     * @param useError the value of field 'useError'.
     */
    public void setUseError(
            final boolean useError) {
        this._useError = useError;
        this._has_useError = true;
    }

    /**
     * Method unmarshalMidlandsVariablesComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.MidlandsVariablesComplexType
     */
    public static nl.ixvodex.fews.castor.MidlandsVariablesComplexType unmarshalMidlandsVariablesComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.MidlandsVariablesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MidlandsVariablesComplexType.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
