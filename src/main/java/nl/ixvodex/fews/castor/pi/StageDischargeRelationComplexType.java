package nl.ixvodex.fews.castor.pi;

/**
 * A one-to-one relationship between a level (stage) and the corresponding
 * discharge for a geographic location object. Additionally a flag may be defined.
 */
public class StageDischargeRelationComplexType
        implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * The level (stage) of the relationship.
     */
    private float _stage;

    /**
     * keeps track of state for field: _stage
     */
    private boolean _has_stage;

    /**
     * The flow (discharge) of the relationship.
     */
    private float _discharge;

    /**
     * keeps track of state for field: _discharge
     */
    private boolean _has_discharge;

    /**
     * A code for describing the source and/or type of the relationship.
     */
    private int _flag;

    /**
     * keeps track of state for field: _flag
     */
    private boolean _has_flag;


    //----------------/
    //- Constructors -/
    //----------------/

    public StageDischargeRelationComplexType() {
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method deleteFlag
     */
    public void deleteFlag() {
        // Only the presence flag is cleared; _flag keeps its last value, so getFlag still returns
        // it and callers must check hasFlag first.
        this._has_flag = false;
    } //-- void deleteFlag() 

    /**
     * Returns the value of field 'discharge'. The field 'discharge'
     * has the following description: The flow (discharge) of the
     * relationship.
     * 
     * @return the value of field 'Discharge'.
     */
    public float getDischarge() {
        // Returns 0.0 when setDischarge was never called, the same as a real zero discharge;
        // hasDischarge tells the two apart.
        return this._discharge;
    } //-- float getDischarge() 

    /**
     * Returns the value of field 'flag'. The field 'flag' has the
     * following description: A code for describing the source
     * and/or type of the relationship.
     * 
     * @return the value of field 'Flag'.
     */
    public int getFlag() {
        return this._flag;
    } //-- int getFlag() 

    /**
     * Returns the value of field 'stage'. The field 'stage' has the
     * following description: The level (stage) of the relationship.
     * 
     * @return the value of field 'Stage'.
     */
    public float getStage() {
        return this._stage;
    } //-- float getStage() 

    /**
     * Method hasDischarge
     */
    public boolean hasDischarge() {
        return this._has_discharge;
    } //-- boolean hasDischarge() 

    /**
     * Method hasFlag
     */
    public boolean hasFlag() {
        return this._has_flag;
    } //-- boolean hasFlag() 

    /**
     * Method hasStage
     */
    public boolean hasStage() {
        return this._has_stage;
    } //-- boolean hasStage() 

    /**
     * Method isValid
     */
    public boolean isValid() {
        // Any ValidationException is turned into false and its message is dropped; call validate
        // directly to learn which rule failed.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes the fields through this type's class descriptor and may reject the object
        // with a ValidationException before or while writing.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'discharge'. The field 'discharge' has
     * the following description: The flow (discharge) of the
     * relationship.
     * 
     * @param discharge the value of field 'discharge'.
     */
    public void setDischarge(float discharge) {
        this._discharge = discharge;
        // A primitive float defaults to 0, so this flag is the only record that a discharge was
        // actually given.
        this._has_discharge = true;
    } //-- void setDischarge(float) 

    /**
     * Sets the value of field 'flag'. The field 'flag' has the
     * following description: A code for describing the source
     * and/or type of the relationship.
     * 
     * @param flag the value of field 'flag'.
     */
    public void setFlag(int flag) {
        this._flag = flag;
        // Sets the presence flag with the value; a flag of 0 then counts as given.
        this._has_flag = true;
    } //-- void setFlag(int) 

    /**
     * Sets the value of field 'stage'. The field 'stage' has the
     * following description: The level (stage) of the relationship.
     * 
     * @param stage the value of field 'stage'.
     */
    public void setStage(float stage) {
        this._stage = stage;
        // Same rule as for discharge: without this flag an unset stage and a stage of 0.0 look
        // alike.
        this._has_stage = true;
    } //-- void setStage(float) 

    /**
     * Method unmarshalStageDischargeRelationComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.pi.StageDischargeRelationComplexType unmarshalStageDischargeRelationComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Builds a new instance from the reader's XML; the cast holds because this class is passed
        // as the target type.
        return (nl.ixvodex.fews.castor.pi.StageDischargeRelationComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.pi.StageDischargeRelationComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.pi.StageDischargeRelationComplexType unmarshalStageDischargeRelationComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made per call; it applies the field rules registered for this class.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
