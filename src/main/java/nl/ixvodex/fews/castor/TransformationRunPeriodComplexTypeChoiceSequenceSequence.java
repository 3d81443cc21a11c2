package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class
 * TransformationRunPeriodComplexTypeChoiceSequenceSequence.
 */
public class TransformationRunPeriodComplexTypeChoiceSequenceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The cardinal time step with which the transformation is run. The
     * time step should always be smaller or equal to the time step of the
     * output time series.
     */
    private nl.ixvodex.fews.castor.TimeStepComplexType _cardinalTimeStep;

    /**
     * Field _extendStart.
     */
    private boolean _extendStart;

    /**
     * keeps track of state for field: _extendStart
     */
    private boolean _has_extendStart;

    /**
     * Field _extendEnd.
     */
    private boolean _extendEnd;

    /**
     * keeps track of state for field: _extendEnd
     */
    private boolean _has_extendEnd;


      //----------------/
     //- Constructors -/
    //----------------/

    public TransformationRunPeriodComplexTypeChoiceSequenceSequence() 
     {
        // Everything starts unset: cardinalTimeStep is null, and both booleans are false with
        // their presence flags false.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteExtendEnd.
     */
    public void deleteExtendEnd(
    ) {
        // Only the presence flag is cleared; getExtendEnd still returns the last value set.
        this._has_extendEnd= false;
    } //-- void deleteExtendEnd() 

    /**
     * Method deleteExtendStart.
     */
    public void deleteExtendStart(
    ) {
        // Only the presence flag is cleared; getExtendStart still returns the last value set.
        this._has_extendStart= false;
    } //-- void deleteExtendStart() 

    /**
     * Returns the value of field 'cardinalTimeStep'. The field
     * 'cardinalTimeStep' has the following description: The
     * cardinal time step with which the transformation is run.
     * The time step should always be smaller or equal to the time
     * step of the output time series.
     * 
     * @return the value of field 'CardinalTimeStep'.
     */
    public nl.ixvodex.fews.castor.TimeStepComplexType getCardinalTimeStep(
    ) {
        // Null when the optional cardinal time step is absent.
        return this._cardinalTimeStep;
    } //-- nl.ixvodex.fews.castor.TimeStepComplexType getCardinalTimeStep() 

    /**
     * Returns the value of field 'extendEnd'.
     * 
     * @return the value of field 'ExtendEnd'.
     */
    public boolean getExtendEnd(
    ) {
        // Returns false both when set to false and when never set; hasExtendEnd distinguishes the
        // two.
        return this._extendEnd;
    } //-- boolean getExtendEnd() 

    /**
     * Returns the value of field 'extendStart'.
     * 
     * @return the value of field 'ExtendStart'.
     */
    public boolean getExtendStart(
    ) {
        // Returns false both when set to false and when never set; hasExtendStart distinguishes
        // the two.
        return this._extendStart;
    } //-- boolean getExtendStart() 

    /**
     * Method hasExtendEnd.
     * 
     * @return true if ExtendEnd has been set
     */
    public boolean hasExtendEnd(
    ) {
        return this._has_extendEnd;
    } //-- boolean hasExtendEnd() 

    /**
     * Method hasExtendStart.
     * 
     * @return true if ExtendStart has been set
     */
    public boolean hasExtendStart(
    ) {
        return this._has_extendStart;
    } //-- boolean hasExtendStart() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'cardinalTimeStep'. The field
     * 'cardinalTimeStep' has the following description: The
     * cardinal time step with which the transformation is run.
     * The time step should always be smaller or equal to the time
     * step of the output time series.
     * 
     * @param cardinalTimeStep the value of field 'cardinalTimeStep'
     */
    public void setCardinalTimeStep(
            final nl.ixvodex.fews.castor.TimeStepComplexType cardinalTimeStep) {
        // Optional in the descriptor. Null leaves the cardinalTimeStep element out.
        this._cardinalTimeStep = cardinalTimeStep;
    } //-- void setCardinalTimeStep(nl.ixvodex.fews.castor.TimeStepComplexType) 

    /**
     * Sets the value of field 'extendEnd'.
     * 
     * @param extendEnd the value of field 'extendEnd'.
     */
    public void setExtendEnd(
            final boolean extendEnd) {
        this._extendEnd = extendEnd;
        // The presence flag is what makes an explicit false distinguishable from an absent
        // extendEnd.
        this._has_extendEnd = true;
    } //-- void setExtendEnd(boolean) 

    /**
     * Sets the value of field 'extendStart'.
     * 
     * @param extendStart the value of field 'extendStart'.
     */
    public void setExtendStart(
            final boolean extendStart) {
        this._extendStart = extendStart;
        // The presence flag is what makes an explicit false distinguishable from an absent
        // extendStart.
        this._has_extendStart = true;
    } //-- void setExtendStart(boolean) 

    /**
     * Method
     * unmarshalTransformationRunPeriodComplexTypeChoiceSequenceSequence.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequenceSequence
     */
    public static nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequenceSequence unmarshalTransformationRunPeriodComplexTypeChoiceSequenceSequence(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class passed to Castor.
        return (nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequenceSequence) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequenceSequence.class, reader);
    } //-- nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequenceSequence unmarshalTransformationRunPeriodComplexTypeChoiceSequenceSequence(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // Runs the boolean validators on extendStart and extendEnd and checks cardinalTimeStep
        // against its own descriptor.
        final Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
