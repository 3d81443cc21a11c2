package nl.ixvodex.fews.castor;

/**
 * Class AccumulationTransformationChoiceComplexType.
 */
public class AccumulationTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.AccumulationMaxComplexType _max;

    /**
     * Each accumulation kind has its own field, and all start null because the constructor creates
     * none of them.
     */
    private nl.ixvodex.fews.castor.AccumulationMeanIntervalComplexType _meanInterval;

    private nl.ixvodex.fews.castor.AccumulationSumComplexType _sum;

    private nl.ixvodex.fews.castor.AccumulationSumIntervalComplexType _sumInterval;

    private nl.ixvodex.fews.castor.AccumulationSumIntervalWithResetConditionComplexType _sumIntervalWithResetCondition;

    private nl.ixvodex.fews.castor.AccumulationSumOriginAtTimeZeroComplexType _sumOriginAtTimeZero;


      //----------------/
     //- Constructors -/
    //----------------/

    public AccumulationTransformationChoiceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AccumulationTransformationChoiceComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'max'.
     * 
     * @return the value of field 'Max'.
     */
    public nl.ixvodex.fews.castor.AccumulationMaxComplexType getMax(
    ) {
        // Returns null until setMax is called or a max element is unmarshalled.
        return this._max;
    }

    /**
     * Returns the value of field 'meanInterval'.
     * 
     * @return the value of field 'MeanInterval'.
     */
    public nl.ixvodex.fews.castor.AccumulationMeanIntervalComplexType getMeanInterval(
    ) {
        return this._meanInterval;
    }

    /**
     * Returns the value of field 'sum'.
     * 
     * @return the value of field 'Sum'.
     */
    public nl.ixvodex.fews.castor.AccumulationSumComplexType getSum(
    ) {
        return this._sum;
    }

    /**
     * Returns the value of field 'sumInterval'.
     * 
     * @return the value of field 'SumInterval'.
     */
    public nl.ixvodex.fews.castor.AccumulationSumIntervalComplexType getSumInterval(
    ) {
        return this._sumInterval;
    }

    /**
     * Returns the value of field
     * 'sumIntervalWithResetCondition'.
     * 
     * @return the value of field 'SumIntervalWithResetCondition'.
     */
    public nl.ixvodex.fews.castor.AccumulationSumIntervalWithResetConditionComplexType getSumIntervalWithResetCondition(
    ) {
        return this._sumIntervalWithResetCondition;
    }

    /**
     * Returns the value of field 'sumOriginAtTimeZero'.
     * 
     * @return the value of field 'SumOriginAtTimeZero'.
     */
    public nl.ixvodex.fews.castor.AccumulationSumOriginAtTimeZeroComplexType getSumOriginAtTimeZero(
    ) {
        return this._sumOriginAtTimeZero;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Turns a ValidationException into false and drops its detail; call validate() directly to
        // see why an object is rejected.
        try {
            // Validation runs against the current field values on every call, and nothing is
            // cached.
            validate();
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
        // Castor's static marshaller finds this class's descriptor and writes the fields that are
        // set.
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
     * Sets the value of field 'max'.
     * 
     * @param max the value of field 'max'.
     */
    public void setMax(
            final nl.ixvodex.fews.castor.AccumulationMaxComplexType max) {
        // Setting one kind never clears the others, so several can be non-null at once; validate()
        // decides which combinations are accepted.
        this._max = max;
    }

    /**
     * Sets the value of field 'meanInterval'.
     * 
     * @param meanInterval the value of field 'meanInterval'.
     */
    public void setMeanInterval(
            final nl.ixvodex.fews.castor.AccumulationMeanIntervalComplexType meanInterval) {
        this._meanInterval = meanInterval;
    }

    /**
     * Sets the value of field 'sum'.
     * 
     * @param sum the value of field 'sum'.
     */
    public void setSum(
            final nl.ixvodex.fews.castor.AccumulationSumComplexType sum) {
        this._sum = sum;
    }

    /**
     * Sets the value of field 'sumInterval'.
     * 
     * @param sumInterval the value of field 'sumInterval'.
     */
    public void setSumInterval(
            final nl.ixvodex.fews.castor.AccumulationSumIntervalComplexType sumInterval) {
        this._sumInterval = sumInterval;
    }

    /**
     * Sets the value of field 'sumIntervalWithResetCondition'.
     * 
     * @param sumIntervalWithResetCondition the value of field
     * 'sumIntervalWithResetCondition'.
     */
    public void setSumIntervalWithResetCondition(
            final nl.ixvodex.fews.castor.AccumulationSumIntervalWithResetConditionComplexType sumIntervalWithResetCondition) {
        // Passing null clears the field, the same as for every setter in this class.
        this._sumIntervalWithResetCondition = sumIntervalWithResetCondition;
    }

    /**
     * Sets the value of field 'sumOriginAtTimeZero'.
     * 
     * @param sumOriginAtTimeZero the value of field
     * 'sumOriginAtTimeZero'.
     */
    public void setSumOriginAtTimeZero(
            final nl.ixvodex.fews.castor.AccumulationSumOriginAtTimeZeroComplexType sumOriginAtTimeZero) {
        this._sumOriginAtTimeZero = sumOriginAtTimeZero;
    }

    /**
     * Method unmarshalAccumulationTransformationChoiceComplexType.
     * 
     * @param reader
     * @return the unmarshaled AccumulationTransformationChoiceComplexType
     */
    public static nl.ixvodex.fews.castor.AccumulationTransformationChoiceComplexType unmarshalAccumulationTransformationChoiceComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the instance from the reader, and the cast holds because the class passed
        // in is this one.
        return (nl.ixvodex.fews.castor.AccumulationTransformationChoiceComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AccumulationTransformationChoiceComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created per call, so no state is shared between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
