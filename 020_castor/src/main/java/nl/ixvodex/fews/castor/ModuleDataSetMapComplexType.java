package nl.ixvodex.fews.castor;

/**
 * Class ModuleDataSetMapComplexType.
 */
public class ModuleDataSetMapComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _moduleDataSetName;

    private int _timeSeriesValue;

    /**
     * keeps track of state for field: _timeSeriesValue
     */
    private boolean _has_timeSeriesValue;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModuleDataSetMapComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ModuleDataSetMapComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteTimeSeriesValue(
    ) {
        this._has_timeSeriesValue= false;
    }

    /**
     * Returns the value of field 'moduleDataSetName'.
     * 
     * @return the value of field 'ModuleDataSetName'.
     */
    public java.lang.String getModuleDataSetName(
    ) {
        return this._moduleDataSetName;
    }

    /**
     * Returns the value of field 'timeSeriesValue'.
     * 
     * @return the value of field 'TimeSeriesValue'.
     */
    public int getTimeSeriesValue(
    ) {
        return this._timeSeriesValue;
    }

    /**
     * Method hasTimeSeriesValue.
     * 
     * @return true if at least one TimeSeriesValue has been added
     */
    public boolean hasTimeSeriesValue(
    ) {
        return this._has_timeSeriesValue;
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
     * Sets the value of field 'moduleDataSetName'.
     * 
     * @param moduleDataSetName the value of field 'moduleDataSetName'.
     */
    public void setModuleDataSetName(
            final java.lang.String moduleDataSetName) {
        this._moduleDataSetName = moduleDataSetName;
    }

    /**
     * Sets the value of field 'timeSeriesValue'.
     * 
     * @param timeSeriesValue the value of field 'timeSeriesValue'.
     */
    public void setTimeSeriesValue(
            final int timeSeriesValue) {
        this._timeSeriesValue = timeSeriesValue;
        this._has_timeSeriesValue = true;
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
