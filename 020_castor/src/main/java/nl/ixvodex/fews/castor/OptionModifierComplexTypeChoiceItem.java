package nl.ixvodex.fews.castor;

/**
 * Class OptionModifierComplexTypeChoiceItem.
 */
public class OptionModifierComplexTypeChoiceItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesFilterComplexType _booleanTimeSeries;

    private nl.ixvodex.fews.castor.TimeSeriesFilterComplexType _timeValueTimeSeries;


      //----------------/
     //- Constructors -/
    //----------------/

    public OptionModifierComplexTypeChoiceItem() {
        super();
    } //-- nl.ixvodex.fews.castor.OptionModifierComplexTypeChoiceItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'booleanTimeSeries'.
     * 
     * @return the value of field 'BooleanTimeSeries'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType getBooleanTimeSeries(
    ) {
        return this._booleanTimeSeries;
    }

    /**
     * Returns the value of field 'timeValueTimeSeries'.
     * 
     * @return the value of field 'TimeValueTimeSeries'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType getTimeValueTimeSeries(
    ) {
        return this._timeValueTimeSeries;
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
     * Sets the value of field 'booleanTimeSeries'.
     * 
     * @param booleanTimeSeries the value of field 'booleanTimeSeries'.
     */
    public void setBooleanTimeSeries(
            final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType booleanTimeSeries) {
        this._booleanTimeSeries = booleanTimeSeries;
    }

    /**
     * Sets the value of field 'timeValueTimeSeries'.
     * 
     * @param timeValueTimeSeries the value of field 'timeValueTimeSeries'.
     */
    public void setTimeValueTimeSeries(
            final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType timeValueTimeSeries) {
        this._timeValueTimeSeries = timeValueTimeSeries;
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
