package nl.ixvodex.fews.castor;

/**
 * Class TransitionValue.
 */
public class TransitionValue implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _stateVariableId;

    private nl.ixvodex.fews.castor.TimeOffset _timeOffset;

    private nl.ixvodex.fews.castor.TransitionValueChoice _transitionValueChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public TransitionValue() {
        super();
    } //-- nl.ixvodex.fews.castor.TransitionValue()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'stateVariableId'.
     * 
     * @return the value of field 'StateVariableId'.
     */
    public java.lang.String getStateVariableId(
    ) {
        return this._stateVariableId;
    }

    /**
     * Returns the value of field 'timeOffset'.
     * 
     * @return the value of field 'TimeOffset'.
     */
    public nl.ixvodex.fews.castor.TimeOffset getTimeOffset(
    ) {
        return this._timeOffset;
    }

    /**
     * Returns the value of field 'transitionValueChoice'.
     * 
     * @return the value of field 'TransitionValueChoice'.
     */
    public nl.ixvodex.fews.castor.TransitionValueChoice getTransitionValueChoice(
    ) {
        return this._transitionValueChoice;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Sets the value of field 'stateVariableId'.
     * 
     * @param stateVariableId the value of field 'stateVariableId'.
     */
    public void setStateVariableId(
            final java.lang.String stateVariableId) {
        this._stateVariableId = stateVariableId;
    }

    /**
     * Sets the value of field 'timeOffset'.
     * 
     * @param timeOffset the value of field 'timeOffset'.
     */
    public void setTimeOffset(
            final nl.ixvodex.fews.castor.TimeOffset timeOffset) {
        this._timeOffset = timeOffset;
    }

    /**
     * Sets the value of field 'transitionValueChoice'.
     * 
     * @param transitionValueChoice the value of field 'transitionValueChoice'.
     */
    public void setTransitionValueChoice(
            final nl.ixvodex.fews.castor.TransitionValueChoice transitionValueChoice) {
        this._transitionValueChoice = transitionValueChoice;
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
