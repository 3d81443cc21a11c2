package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesExportGeneralComplexTypeChoice2.
 */
public class TimeSeriesExportGeneralComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private double _exportMissingValue;

    /**
     * keeps track of state for field: _exportMissingValue
     */
    private boolean _has_exportMissingValue;

    private java.lang.String _exportMissingValueString;

    private nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice2Sequence _timeSeriesExportGeneralComplexTypeChoice2Sequence;

    private nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice2Sequence2 _timeSeriesExportGeneralComplexTypeChoice2Sequence2;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesExportGeneralComplexTypeChoice2() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice2()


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
     * Returns the value of field 'timeSeriesExportGeneralComplexTypeChoice2Sequence'.
     * 
     * @return the value of field 'TimeSeriesExportGeneralComplexTypeChoice2Sequence'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice2Sequence getTimeSeriesExportGeneralComplexTypeChoice2Sequence(
    ) {
        return this._timeSeriesExportGeneralComplexTypeChoice2Sequence;
    }

    /**
     * Returns the value of field 'timeSeriesExportGeneralComplexTypeChoice2Sequence2'.
     * 
     * @return the value of field 'TimeSeriesExportGeneralComplexTypeChoice2Sequence2'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice2Sequence2 getTimeSeriesExportGeneralComplexTypeChoice2Sequence2(
    ) {
        return this._timeSeriesExportGeneralComplexTypeChoice2Sequence2;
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
     * Sets the value of field 'timeSeriesExportGeneralComplexTypeChoice2Sequence'.
     * 
     * @param timeSeriesExportGeneralComplexTypeChoice2Sequence the value of field 'timeSeriesExportGeneralComplexTypeChoice2Sequence'.
     */
    public void setTimeSeriesExportGeneralComplexTypeChoice2Sequence(
            final nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice2Sequence timeSeriesExportGeneralComplexTypeChoice2Sequence) {
        this._timeSeriesExportGeneralComplexTypeChoice2Sequence = timeSeriesExportGeneralComplexTypeChoice2Sequence;
    }

    /**
     * Sets the value of field 'timeSeriesExportGeneralComplexTypeChoice2Sequence2'.
     * 
     * @param timeSeriesExportGeneralComplexTypeChoice2Sequence2 the value of field 'timeSeriesExportGeneralComplexTypeChoice2Sequence2'.
     */
    public void setTimeSeriesExportGeneralComplexTypeChoice2Sequence2(
            final nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice2Sequence2 timeSeriesExportGeneralComplexTypeChoice2Sequence2) {
        this._timeSeriesExportGeneralComplexTypeChoice2Sequence2 = timeSeriesExportGeneralComplexTypeChoice2Sequence2;
    }

}
