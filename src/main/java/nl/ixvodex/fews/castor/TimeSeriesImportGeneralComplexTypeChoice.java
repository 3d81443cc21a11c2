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

}
