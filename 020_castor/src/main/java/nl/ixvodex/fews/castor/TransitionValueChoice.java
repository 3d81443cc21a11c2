package nl.ixvodex.fews.castor;

/**
 * Class TransitionValueChoice.
 */
public class TransitionValueChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _constantValue;

    /**
     * keeps track of state for field: _constantValue
     */
    private boolean _has_constantValue;

    private nl.ixvodex.fews.castor.TransitionValueChoiceSequence _transitionValueChoiceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public TransitionValueChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.TransitionValueChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteConstantValue(
    ) {
        this._has_constantValue= false;
    }

    /**
     * Returns the value of field 'constantValue'.
     * 
     * @return the value of field 'ConstantValue'.
     */
    public float getConstantValue(
    ) {
        return this._constantValue;
    }

    /**
     * Returns the value of field 'transitionValueChoiceSequence'.
     * 
     * @return the value of field 'TransitionValueChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.TransitionValueChoiceSequence getTransitionValueChoiceSequence(
    ) {
        return this._transitionValueChoiceSequence;
    }

    /**
     * Method hasConstantValue.
     * 
     * @return true if at least one ConstantValue has been added
     */
    public boolean hasConstantValue(
    ) {
        return this._has_constantValue;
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
     * Sets the value of field 'constantValue'.
     * 
     * @param constantValue the value of field 'constantValue'.
     */
    public void setConstantValue(
            final float constantValue) {
        this._constantValue = constantValue;
        this._has_constantValue = true;
    }

    /**
     * Sets the value of field 'transitionValueChoiceSequence'.
     * 
     * @param transitionValueChoiceSequence the value of field 'transitionValueChoiceSequence'.
     */
    public void setTransitionValueChoiceSequence(
            final nl.ixvodex.fews.castor.TransitionValueChoiceSequence transitionValueChoiceSequence) {
        this._transitionValueChoiceSequence = transitionValueChoiceSequence;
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
