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

}
