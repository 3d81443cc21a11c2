package nl.ixvodex.fews.castor;

/**
 * Class ReportHwLwTableInstanceComplexType.
 */
public class ReportHwLwTableInstanceComplexType extends nl.ixvodex.fews.castor.ReportTableInstanceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesFilterGroup _hwLwTimeSeries;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportHwLwTableInstanceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ReportHwLwTableInstanceComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'hwLwTimeSeries'.
     * 
     * @return the value of field 'HwLwTimeSeries'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterGroup getHwLwTimeSeries(
    ) {
        return this._hwLwTimeSeries;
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
     * Sets the value of field 'hwLwTimeSeries'.
     * 
     * @param hwLwTimeSeries the value of field 'hwLwTimeSeries'.
     */
    public void setHwLwTimeSeries(
            final nl.ixvodex.fews.castor.TimeSeriesFilterGroup hwLwTimeSeries) {
        this._hwLwTimeSeries = hwLwTimeSeries;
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
