package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImportGeneralComplexTypeChoice.
 */
public class TimeSeriesImportGeneralComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _importType;

    private nl.ixvodex.fews.castor.types.ImportTypeEnumStringType _importTypeStandard;

    private nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoiceSequence _timeSeriesImportGeneralComplexTypeChoiceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesImportGeneralComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'importType'.
     * 
     * @return the value of field 'ImportType'.
     */
    public java.lang.String getImportType(
    ) {
        return this._importType;
    }

    /**
     * Returns the value of field 'importTypeStandard'.
     * 
     * @return the value of field 'ImportTypeStandard'.
     */
    public nl.ixvodex.fews.castor.types.ImportTypeEnumStringType getImportTypeStandard(
    ) {
        return this._importTypeStandard;
    }

    /**
     * Returns the value of field 'timeSeriesImportGeneralComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'TimeSeriesImportGeneralComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoiceSequence getTimeSeriesImportGeneralComplexTypeChoiceSequence(
    ) {
        return this._timeSeriesImportGeneralComplexTypeChoiceSequence;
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
     * Sets the value of field 'importType'.
     * 
     * @param importType the value of field 'importType'.
     */
    public void setImportType(
            final java.lang.String importType) {
        this._importType = importType;
    }

    /**
     * Sets the value of field 'importTypeStandard'.
     * 
     * @param importTypeStandard the value of field 'importTypeStandard'.
     */
    public void setImportTypeStandard(
            final nl.ixvodex.fews.castor.types.ImportTypeEnumStringType importTypeStandard) {
        this._importTypeStandard = importTypeStandard;
    }

    /**
     * Sets the value of field 'timeSeriesImportGeneralComplexTypeChoiceSequence'.
     * 
     * @param timeSeriesImportGeneralComplexTypeChoiceSequence the value of field 'timeSeriesImportGeneralComplexTypeChoiceSequence'.
     */
    public void setTimeSeriesImportGeneralComplexTypeChoiceSequence(
            final nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoiceSequence timeSeriesImportGeneralComplexTypeChoiceSequence) {
        this._timeSeriesImportGeneralComplexTypeChoiceSequence = timeSeriesImportGeneralComplexTypeChoiceSequence;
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
