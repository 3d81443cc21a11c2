package nl.ixvodex.fews.castor;

/**
 * Holds the adjust transformation alternatives. Each is a separate field that stays null until its
 * setter is called.
 */
public class AdjustTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.AdjustQComplexType _adjustQ;

    private nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeComplexType _adjustQUsingMeanDailyDischarge;

    private nl.ixvodex.fews.castor.AdjustQUsingObservedInstantaneousDischargeComplexType _adjustQUsingObservedInstantaneousDischarge;

    private nl.ixvodex.fews.castor.AdjustStageComplexType _adjustStage;

    private nl.ixvodex.fews.castor.AdjustTideComplexType _adjustTide;


      //----------------/
     //- Constructors -/
    //----------------/

    public AdjustTransformationChoiceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AdjustTransformationChoiceComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'adjustQ'.
     * 
     * @return the value of field 'AdjustQ'.
     */
    public nl.ixvodex.fews.castor.AdjustQComplexType getAdjustQ(
    ) {
        return this._adjustQ;
    } //-- nl.ixvodex.fews.castor.AdjustQComplexType getAdjustQ() 

    /**
     * Returns the value of field
     * 'adjustQUsingMeanDailyDischarge'.
     * 
     * @return the value of field 'AdjustQUsingMeanDailyDischarge'.
     */
    public nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeComplexType getAdjustQUsingMeanDailyDischarge(
    ) {
        return this._adjustQUsingMeanDailyDischarge;
    } //-- nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeComplexType getAdjustQUsingMeanDailyDischarge() 

    /**
     * Returns the value of field
     * 'adjustQUsingObservedInstantaneousDischarge'.
     * 
     * @return the value of field
     * 'AdjustQUsingObservedInstantaneousDischarge'.
     */
    public nl.ixvodex.fews.castor.AdjustQUsingObservedInstantaneousDischargeComplexType getAdjustQUsingObservedInstantaneousDischarge(
    ) {
        return this._adjustQUsingObservedInstantaneousDischarge;
    } //-- nl.ixvodex.fews.castor.AdjustQUsingObservedInstantaneousDischargeComplexType getAdjustQUsingObservedInstantaneousDischarge() 

    /**
     * Returns the value of field 'adjustStage'.
     * 
     * @return the value of field 'AdjustStage'.
     */
    public nl.ixvodex.fews.castor.AdjustStageComplexType getAdjustStage(
    ) {
        return this._adjustStage;
    } //-- nl.ixvodex.fews.castor.AdjustStageComplexType getAdjustStage() 

    /**
     * Returns the value of field 'adjustTide'.
     * 
     * @return the value of field 'AdjustTide'.
     */
    public nl.ixvodex.fews.castor.AdjustTideComplexType getAdjustTide(
    ) {
        return this._adjustTide;
    } //-- nl.ixvodex.fews.castor.AdjustTideComplexType getAdjustTide() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // validate() serves as the test. The ValidationException and its message are discarded, so
        // call validate() directly to learn what failed.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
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
        // Marshals through the static Castor Marshaller; failures surface as MarshalException or
        // ValidationException.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'adjustQ'.
     * 
     * @param adjustQ the value of field 'adjustQ'.
     */
    public void setAdjustQ(
            final nl.ixvodex.fews.castor.AdjustQComplexType adjustQ) {
        // Setters are independent: setting one alternative does not clear the others, so several
        // can be non-null at once. This class checks no exclusivity itself.
        this._adjustQ = adjustQ;
    } //-- void setAdjustQ(nl.ixvodex.fews.castor.AdjustQComplexType) 

    /**
     * Sets the value of field 'adjustQUsingMeanDailyDischarge'.
     * 
     * @param adjustQUsingMeanDailyDischarge the value of field
     * 'adjustQUsingMeanDailyDischarge'.
     */
    public void setAdjustQUsingMeanDailyDischarge(
            final nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeComplexType adjustQUsingMeanDailyDischarge) {
        this._adjustQUsingMeanDailyDischarge = adjustQUsingMeanDailyDischarge;
    } //-- void setAdjustQUsingMeanDailyDischarge(nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeComplexType) 

    /**
     * Sets the value of field
     * 'adjustQUsingObservedInstantaneousDischarge'.
     * 
     * @param adjustQUsingObservedInstantaneousDischarge the value
     * of field 'adjustQUsingObservedInstantaneousDischarge'.
     */
    public void setAdjustQUsingObservedInstantaneousDischarge(
            final nl.ixvodex.fews.castor.AdjustQUsingObservedInstantaneousDischargeComplexType adjustQUsingObservedInstantaneousDischarge) {
        this._adjustQUsingObservedInstantaneousDischarge = adjustQUsingObservedInstantaneousDischarge;
    } //-- void setAdjustQUsingObservedInstantaneousDischarge(nl.ixvodex.fews.castor.AdjustQUsingObservedInstantaneousDischargeComplexType) 

    /**
     * Sets the value of field 'adjustStage'.
     * 
     * @param adjustStage the value of field 'adjustStage'.
     */
    public void setAdjustStage(
            final nl.ixvodex.fews.castor.AdjustStageComplexType adjustStage) {
        this._adjustStage = adjustStage;
    } //-- void setAdjustStage(nl.ixvodex.fews.castor.AdjustStageComplexType) 

    /**
     * Sets the value of field 'adjustTide'.
     * 
     * @param adjustTide the value of field 'adjustTide'.
     */
    public void setAdjustTide(
            final nl.ixvodex.fews.castor.AdjustTideComplexType adjustTide) {
        this._adjustTide = adjustTide;
    } //-- void setAdjustTide(nl.ixvodex.fews.castor.AdjustTideComplexType) 

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.AdjustTransformationChoiceComplexType
     */
    public static nl.ixvodex.fews.castor.AdjustTransformationChoiceComplexType unmarshalAdjustTransformationChoiceComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Unmarshaller.unmarshal returns Object, so the cast relies on the class argument naming
        // this same type.
        return (nl.ixvodex.fews.castor.AdjustTransformationChoiceComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AdjustTransformationChoiceComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.AdjustTransformationChoiceComplexType unmarshalAdjustTransformationChoiceComplexType(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created per call. It checks this object against the rules held in its
        // class descriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
