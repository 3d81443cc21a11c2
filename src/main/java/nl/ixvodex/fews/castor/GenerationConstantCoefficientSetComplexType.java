package nl.ixvodex.fews.castor;

/**
 * Constant coefficient set for generating time series values.
 */
@SuppressWarnings("all")
public class GenerationConstantCoefficientSetComplexType extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexType
implements java.io.Serializable
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _duration.
     */
    private nl.ixvodex.fews.castor.TimeSpanComplexType _duration;

    /**
     * Field _totalSum.
     */
    private double _totalSum;

    /**
     * keeps track of state for field: _totalSum
     */
    private boolean _has_totalSum;

    /**
     * Field _delay.
     */
    private nl.ixvodex.fews.castor.TimeSpanComplexType _delay;

    /**
     * Field _offset.
     */
    private nl.ixvodex.fews.castor.RelativeTimeComplexType _offset;


      //----------------/
     //- Constructors -/
    //----------------/

    public GenerationConstantCoefficientSetComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getDelay.
     * 
     * @return the value of field 'Delay'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getDelay(
    ) {
        // null means no delay was given; delay, duration and offset are objects, so absence shows
        // as null.
        return this._delay;
    }

    /**
     * Method getDuration.
     * 
     * @return the value of field 'Duration'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getDuration(
    ) {
        return this._duration;
    }

    /**
     * Method getOffset.
     * 
     * @return the value of field 'Offset'.
     */
    public nl.ixvodex.fews.castor.RelativeTimeComplexType getOffset(
    ) {
        return this._offset;
    }

    /**
     * Method getTotalSum.
     * 
     * @return the value of field 'TotalSum'.
     */
    public double getTotalSum(
    ) {
        // Returns 0.0 when no value was ever set. Check hasTotalSum to tell that apart from an
        // explicit 0.0.
        return this._totalSum;
    }

    /**
     * Method hasTotalSum.
     * 
     * @return true if field 'TotalSum' has been set
     */
    public boolean hasTotalSum(
    ) {
        // A double cannot be null, so this flag is the only record of whether totalSum was given.
        return this._has_totalSum;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    @Override
    public boolean isValid(
    ) {
        try {
            // A schema violation becomes false, and the exception and its message are discarded.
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
    @Override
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
    @Override
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method setDelay.
     * 
     * @param delay the value of field 'delay'.
     */
    public void setDelay(
            final nl.ixvodex.fews.castor.TimeSpanComplexType delay) {
        // Stored as given; null is accepted and clears the delay.
        this._delay = delay;
    }

    /**
     * Method setDuration.
     * 
     * @param duration the value of field 'duration'.
     */
    public void setDuration(
            final nl.ixvodex.fews.castor.TimeSpanComplexType duration) {
        this._duration = duration;
    }

    /**
     * Method setOffset.
     * 
     * @param offset the value of field 'offset'.
     */
    public void setOffset(
            final nl.ixvodex.fews.castor.RelativeTimeComplexType offset) {
        this._offset = offset;
    }

    /**
     * Method setTotalSum.
     * 
     * @param totalSum the value of field 'totalSum'.
     */
    public void setTotalSum(
            final double totalSum) {
        this._totalSum = totalSum;
        // Setting the flag is what marks totalSum as present. Nothing in this class resets it to
        // false, so after any call, even with 0.0, hasTotalSum stays true.
        this._has_totalSum = true;
    }

    /**
     * Method unmarshalGenerationConstantCoefficientSetComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.GenerationConstantCoefficientSetComplexType
     */
    public static nl.ixvodex.fews.castor.GenerationConstantCoefficientSetComplexType unmarshalGenerationConstantCoefficientSetComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.GenerationConstantCoefficientSetComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GenerationConstantCoefficientSetComplexType.class, reader);
    }

    /**
     * Method validate.
     */
    @Override
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is created on each call, so no state is shared between validations.
        validator.validate(this);
    }

}
