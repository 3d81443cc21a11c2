package nl.ixvodex.fews.castor;

/**
 * Class MidlandsVariablesComplexType.
 */
public class MidlandsVariablesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Currently used input parameter identifier.
     */
    private java.lang.String _name;

    /**
     * Indicates whether this project variable is a reservoir
     * variable (true) or not (false).
     */
    private boolean _reservoir;

    /**
     * keeps track of state for field: _reservoir
     */
    private boolean _has_reservoir;

    /**
     * Used to indicate, at a parameter level, which reservoir the
     * parameter is to flow into.
     */
    private java.lang.String _reservoirId;

    /**
     * The catchment area influencing the variable.
     */
    private float _area;

    /**
     * keeps track of state for field: _area
     */
    private boolean _has_area;

    /**
     * Set to true or false accordingly, to indicate whether or not
     * standard error bounds should be applied during statistics
     * implementation.
     */
    private boolean _useError;

    /**
     * keeps track of state for field: _useError
     */
    private boolean _has_useError;

    /**
     * The output time step.
     */
    private nl.ixvodex.fews.castor.TimeStepComplexType _outputTimeStep;


      //----------------/
     //- Constructors -/
    //----------------/

    public MidlandsVariablesComplexType() {
        // The constructor leaves every field at its Java default: null for the strings and the
        // time step, 0.0 for the area and false for both booleans and all three has-flags. Only
        // the has-flags tell a default apart from a value that was really set.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteArea
     * 
     */
    public void deleteArea()
    {
        // Only the flag is cleared; _area keeps its last value, so getArea still returns it
        // afterwards. Callers must check hasArea before trusting the area.
        this._has_area= false;
    } //-- void deleteArea() 

    /**
     * Returns the value of field 'area'. The field 'area' has the
     * following description: The catchment area influencing the
     * variable.
     * 
     * @return the value of field 'Area'.
     */
    public float getArea()
    {
        // Returns 0.0 when the area was never set; hasArea tells that apart from an explicit zero
        // area.
        return this._area;
    } //-- float getArea() 

    /**
     * Returns the value of field 'name'. The field 'name' has the
     * following description: Currently used input parameter
     * identifier.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName()
    {
        // String and object fields carry no has-flag, so null is the only marker of an absent
        // name, reservoir id or time step.
        return this._name;
    } //-- java.lang.String getName() 

    /**
     * Returns the value of field 'outputTimeStep'. The field
     * 'outputTimeStep' has the following description: The output
     * time step.
     * 
     * @return the value of field 'OutputTimeStep'.
     */
    public nl.ixvodex.fews.castor.TimeStepComplexType getOutputTimeStep()
    {
        return this._outputTimeStep;
    } //-- nl.ixvodex.fews.castor.TimeStepComplexType getOutputTimeStep() 

    /**
     * Returns the value of field 'reservoir'. The field 'reservoir'
     * has the following description: Indicates whether this project
     * variable is a reservoir variable (true) or not (false).
     * 
     * @return the value of field 'Reservoir'.
     */
    public boolean getReservoir()
    {
        // Returns false both when reservoir was set to false and when it was never set;
        // hasReservoir separates the two cases.
        return this._reservoir;
    } //-- boolean getReservoir() 

    /**
     * Returns the value of field 'reservoirId'. The field
     * 'reservoirId' has the following description: Used to indicate,
     * at a parameter level, which reservoir the parameter is to
     * flow into.
     * 
     * @return the value of field 'ReservoirId'.
     */
    public java.lang.String getReservoirId()
    {
        return this._reservoirId;
    } //-- java.lang.String getReservoirId() 

    /**
     * Returns the value of field 'useError'. The field 'useError'
     * has the following description: Set to true or false
     * accordingly, to indicate whether or not standard error bounds
     * should be applied during statistics implementation.
     * 
     * @return the value of field 'UseError'.
     */
    public boolean getUseError()
    {
        // As with reservoir, false may mean the value was never set, so consult hasUseError.
        return this._useError;
    } //-- boolean getUseError() 

    /**
     * Method hasArea
     * 
     */
    public boolean hasArea()
    {
        return this._has_area;
    } //-- boolean hasArea() 

    /**
     * Method hasReservoir
     * 
     */
    public boolean hasReservoir()
    {
        // There is no delete method for reservoir, so once setReservoir has run this stays true
        // for the life of the object.
        return this._has_reservoir;
    } //-- boolean hasReservoir() 

    /**
     * Method hasUseError
     * 
     */
    public boolean hasUseError()
    {
        // Likewise there is no delete method for useError, so this flag is never reset once
        // setUseError has been called.
        return this._has_useError;
    } //-- boolean hasUseError() 

    /**
     * Method isValid
     * 
     */
    public boolean isValid()
    {
        try {
            // Only a ValidationException is turned into false; any other runtime exception raised
            // while validating still reaches the caller.
            this.validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
     */
    public void marshal(java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'area'. The field 'area' has the
     * following description: The catchment area influencing the
     * variable.
     * 
     * @param area the value of field 'area'.
     */
    public void setArea(float area)
    {
        this._area = area;
        // The value and the flag are set together so that hasArea stays in step with getArea.
        // Without the flag an explicit 0.0 area would look the same as an unset one.
        this._has_area = true;
    } //-- void setArea(float) 

    /**
     * Sets the value of field 'name'. The field 'name' has the
     * following description: Currently used input parameter
     * identifier.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(java.lang.String name)
    {
        this._name = name;
    } //-- void setName(java.lang.String) 

    /**
     * Sets the value of field 'outputTimeStep'. The field
     * 'outputTimeStep' has the following description: The output
     * time step.
     * 
     * @param outputTimeStep the value of field 'outputTimeStep'.
     */
    public void setOutputTimeStep(nl.ixvodex.fews.castor.TimeStepComplexType outputTimeStep)
    {
        this._outputTimeStep = outputTimeStep;
    } //-- void setOutputTimeStep(nl.ixvodex.fews.castor.TimeStepComplexType) 

    /**
     * Sets the value of field 'reservoir'. The field 'reservoir'
     * has the following description: Indicates whether this project
     * variable is a reservoir variable (true) or not (false).
     * 
     * @param reservoir the value of field 'reservoir'.
     */
    public void setReservoir(boolean reservoir)
    {
        this._reservoir = reservoir;
        // Setting the flag here is what makes an explicit false distinguishable from the default
        // false.
        this._has_reservoir = true;
    } //-- void setReservoir(boolean) 

    /**
     * Sets the value of field 'reservoirId'. The field
     * 'reservoirId' has the following description: Used to indicate,
     * at a parameter level, which reservoir the parameter is to
     * flow into.
     * 
     * @param reservoirId the value of field 'reservoirId'.
     */
    public void setReservoirId(java.lang.String reservoirId)
    {
        this._reservoirId = reservoirId;
    } //-- void setReservoirId(java.lang.String) 

    /**
     * Sets the value of field 'useError'. The field 'useError' has
     * the following description: Set to true or false accordingly,
     * to indicate whether or not standard error bounds should be
     * applied during statistics implementation.
     * 
     * @param useError the value of field 'useError'.
     */
    public void setUseError(boolean useError)
    {
        this._useError = useError;
        // Same pairing as setReservoir: the flag records that false, if given, was chosen rather
        // than defaulted.
        this._has_useError = true;
    } //-- void setUseError(boolean) 

    /**
     * Method unmarshal
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.MidlandsVariablesComplexType
     */
    public static nl.ixvodex.fews.castor.MidlandsVariablesComplexType unmarshalMidlandsVariablesComplexType(java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast cannot fail, because the class handed to unmarshal is this same type.
        return (nl.ixvodex.fews.castor.MidlandsVariablesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MidlandsVariablesComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.MidlandsVariablesComplexType unmarshalMidlandsVariablesComplexType(java.io.Reader) 

    /**
     * Method validate
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is made on every call, so each call checks the object as it stands at
        // that moment.
        validator.validate(this);
    } //-- void validate() 

}
