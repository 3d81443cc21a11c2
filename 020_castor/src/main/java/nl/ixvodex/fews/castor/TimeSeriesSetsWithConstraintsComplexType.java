package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesSetsWithConstraintsComplexType.
 */
public class TimeSeriesSetsWithConstraintsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ConstraintsComplexType _locationConstraints;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _timeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesSetsWithConstraintsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'locationConstraints'.
     * 
     * @return the value of field 'LocationConstraints'.
     */
    public nl.ixvodex.fews.castor.ConstraintsComplexType getLocationConstraints(
    ) {
        return this._locationConstraints;
    }

    /**
     * Returns the value of field 'timeSeriesSet'.
     * 
     * @return the value of field 'TimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesSet(
    ) {
        return this._timeSeriesSet;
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
     * Sets the value of field 'locationConstraints'.
     * 
     * @param locationConstraints the value of field 'locationConstraints'.
     */
    public void setLocationConstraints(
            final nl.ixvodex.fews.castor.ConstraintsComplexType locationConstraints) {
        this._locationConstraints = locationConstraints;
    }

    /**
     * Sets the value of field 'timeSeriesSet'.
     * 
     * @param timeSeriesSet the value of field 'timeSeriesSet'.
     */
    public void setTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType timeSeriesSet) {
        this._timeSeriesSet = timeSeriesSet;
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
