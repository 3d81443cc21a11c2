package nl.ixvodex.fews.castor;

/**
 * Complex class for TimeseriesFilter
 */
public class TimeSeriesFilterComplexType implements java.io.Serializable {
    
    
      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/
    
    /**
     * Timeseries Filter properties
     */
    private nl.ixvodex.fews.castor.TimeSeriesFilterGroup _timeSeriesFilterGroup;
    
    
      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesFilterComplexType() {
        // The filter group starts as null, which fails validation until it is set.
        super();
    }
    
    
      //-----------/
     //- Methods -/
    //-----------/
    
    /**
     * Returns the value of field 'timeSeriesFilterGroup'. The
     * field 'timeSeriesFilterGroup' has the following description:
     * Timeseries Filter properties
     * 
     * 
     * @return the value of field 'TimeSeriesFilterGroup'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterGroup getTimeSeriesFilterGroup(
    ) {
        // Returns the stored group itself, not a copy.
        return this._timeSeriesFilterGroup;
    }
    
    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Exception detail is dropped; a missing filter group shows up only as false.
        try {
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
     * Sets the value of field 'timeSeriesFilterGroup'. The field
     * 'timeSeriesFilterGroup' has the following description:
     * Timeseries Filter properties
     * 
     * 
     * @param timeSeriesFilterGroup the value of field
     * 'timeSeriesFilterGroup'.
     */
    public void setTimeSeriesFilterGroup(
            final nl.ixvodex.fews.castor.TimeSeriesFilterGroup timeSeriesFilterGroup) {
        // Required by TimeSeriesFilterComplexTypeDescriptor; the group's properties are written
        // directly inside this element, with no wrapper element.
        this._timeSeriesFilterGroup = timeSeriesFilterGroup;
    }
    
    /**
     * Method unmarshalTimeSeriesFilterComplexType.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.TimeSeriesFilterComplexType
     */
    public static nl.ixvodex.fews.castor.TimeSeriesFilterComplexType unmarshalTimeSeriesFilterComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class passed to the unmarshaller.
        return (nl.ixvodex.fews.castor.TimeSeriesFilterComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesFilterComplexType.class, reader);
    }
    
    /**
     * Method validate.
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator each call checks this object against
        // TimeSeriesFilterComplexTypeDescriptor.
        validator.validate(this);
    }
    
}
