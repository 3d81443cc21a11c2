package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence.
 */
public class TimeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice _timeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice;

    private java.lang.String _user;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'timeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice'.
     * 
     * @return the value of field 'TimeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice getTimeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice(
    ) {
        return this._timeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice;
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
     * Sets the value of field 'timeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice'.
     * 
     * @param timeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice the value of field 'timeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice'.
     */
    public void setTimeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice(
            final nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice timeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice) {
        this._timeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice = timeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceChoice;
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
