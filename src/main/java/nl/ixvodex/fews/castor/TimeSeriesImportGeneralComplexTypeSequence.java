package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImportGeneralComplexTypeSequence.
 */
public class TimeSeriesImportGeneralComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _columnSeparator;

    private java.lang.String _decimalSeparator;

    private nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeSequenceChoice _timeSeriesImportGeneralComplexTypeSequenceChoice;

    private java.lang.String _user;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesImportGeneralComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'columnSeparator'.
     * 
     * @return the value of field 'ColumnSeparator'.
     */
    public java.lang.String getColumnSeparator(
    ) {
        return this._columnSeparator;
    }

    /**
     * Returns the value of field 'decimalSeparator'.
     * 
     * @return the value of field 'DecimalSeparator'.
     */
    public java.lang.String getDecimalSeparator(
    ) {
        return this._decimalSeparator;
    }

    /**
     * Returns the value of field 'timeSeriesImportGeneralComplexTypeSequenceChoice'.
     * 
     * @return the value of field 'TimeSeriesImportGeneralComplexTypeSequenceChoice'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeSequenceChoice getTimeSeriesImportGeneralComplexTypeSequenceChoice(
    ) {
        return this._timeSeriesImportGeneralComplexTypeSequenceChoice;
    }

    /**
     * Returns the value of field 'user'.
     * 
     * @return the value of field 'User'.
     */
    public java.lang.String getUser(
    ) {
        return this._user;
    }

    /**
     * Sets the value of field 'columnSeparator'.
     * 
     * @param columnSeparator the value of field 'columnSeparator'.
     */
    public void setColumnSeparator(
            final java.lang.String columnSeparator) {
        this._columnSeparator = columnSeparator;
    }

    /**
     * Sets the value of field 'decimalSeparator'.
     * 
     * @param decimalSeparator the value of field 'decimalSeparator'.
     */
    public void setDecimalSeparator(
            final java.lang.String decimalSeparator) {
        this._decimalSeparator = decimalSeparator;
    }

    /**
     * Sets the value of field 'timeSeriesImportGeneralComplexTypeSequenceChoice'.
     * 
     * @param timeSeriesImportGeneralComplexTypeSequenceChoice the value of field 'timeSeriesImportGeneralComplexTypeSequenceChoice'.
     */
    public void setTimeSeriesImportGeneralComplexTypeSequenceChoice(
            final nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeSequenceChoice timeSeriesImportGeneralComplexTypeSequenceChoice) {
        this._timeSeriesImportGeneralComplexTypeSequenceChoice = timeSeriesImportGeneralComplexTypeSequenceChoice;
    }

    /**
     * Sets the value of field 'user'.
     * 
     * @param user the value of field 'user'.
     */
    public void setUser(
            final java.lang.String user) {
        this._user = user;
    }

}
