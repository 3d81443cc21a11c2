package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesExportGeneralComplexTypeChoice.
 */
public class TimeSeriesExportGeneralComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _exportType;

    private nl.ixvodex.fews.castor.types.ExportTypeEnumStringType _exportTypeStandard;

    private nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoiceSequence _timeSeriesExportGeneralComplexTypeChoiceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesExportGeneralComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'exportType'.
     * 
     * @return the value of field 'ExportType'.
     */
    public java.lang.String getExportType(
    ) {
        return this._exportType;
    }

    /**
     * Returns the value of field 'exportTypeStandard'.
     * 
     * @return the value of field 'ExportTypeStandard'.
     */
    public nl.ixvodex.fews.castor.types.ExportTypeEnumStringType getExportTypeStandard(
    ) {
        return this._exportTypeStandard;
    }

    /**
     * Returns the value of field 'timeSeriesExportGeneralComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'TimeSeriesExportGeneralComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoiceSequence getTimeSeriesExportGeneralComplexTypeChoiceSequence(
    ) {
        return this._timeSeriesExportGeneralComplexTypeChoiceSequence;
    }

    /**
     * Sets the value of field 'exportType'.
     * 
     * @param exportType the value of field 'exportType'.
     */
    public void setExportType(
            final java.lang.String exportType) {
        this._exportType = exportType;
    }

    /**
     * Sets the value of field 'exportTypeStandard'.
     * 
     * @param exportTypeStandard the value of field 'exportTypeStandard'.
     */
    public void setExportTypeStandard(
            final nl.ixvodex.fews.castor.types.ExportTypeEnumStringType exportTypeStandard) {
        this._exportTypeStandard = exportTypeStandard;
    }

    /**
     * Sets the value of field 'timeSeriesExportGeneralComplexTypeChoiceSequence'.
     * 
     * @param timeSeriesExportGeneralComplexTypeChoiceSequence the value of field 'timeSeriesExportGeneralComplexTypeChoiceSequence'.
     */
    public void setTimeSeriesExportGeneralComplexTypeChoiceSequence(
            final nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoiceSequence timeSeriesExportGeneralComplexTypeChoiceSequence) {
        this._timeSeriesExportGeneralComplexTypeChoiceSequence = timeSeriesExportGeneralComplexTypeChoiceSequence;
    }

}
