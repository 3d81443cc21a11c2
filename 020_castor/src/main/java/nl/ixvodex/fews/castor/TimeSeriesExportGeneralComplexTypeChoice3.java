package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesExportGeneralComplexTypeChoice3.
 */
public class TimeSeriesExportGeneralComplexTypeChoice3 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private double _exportMissingValue;

    /**
     * keeps track of state for field: _exportMissingValue
     */
    private boolean _has_exportMissingValue;

    private java.lang.String _exportMissingValueString;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesExportGeneralComplexTypeChoice3() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice3()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteExportMissingValue(
    ) {
        this._has_exportMissingValue= false;
    }

    /**
     * Returns the value of field 'exportMissingValue'.
     * 
     * @return the value of field 'ExportMissingValue'.
     */
    public double getExportMissingValue(
    ) {
        return this._exportMissingValue;
    }

    /**
     * Returns the value of field 'exportMissingValueString'.
     * 
     * @return the value of field 'ExportMissingValueString'.
     */
    public java.lang.String getExportMissingValueString(
    ) {
        return this._exportMissingValueString;
    }

    /**
     * Method hasExportMissingValue.
     * 
     * @return true if at least one ExportMissingValue has been added
     */
    public boolean hasExportMissingValue(
    ) {
        return this._has_exportMissingValue;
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
     * Sets the value of field 'exportMissingValue'.
     * 
     * @param exportMissingValue the value of field 'exportMissingValue'.
     */
    public void setExportMissingValue(
            final double exportMissingValue) {
        this._exportMissingValue = exportMissingValue;
        this._has_exportMissingValue = true;
    }

    /**
     * Sets the value of field 'exportMissingValueString'.
     * 
     * @param exportMissingValueString the value of field 'exportMissingValueString'.
     */
    public void setExportMissingValueString(
            final java.lang.String exportMissingValueString) {
        this._exportMissingValueString = exportMissingValueString;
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
