package nl.ixvodex.fews.castor;

/**
 * Class LogLinePatternSequenceGroupChoice.
 */
public class LogLinePatternSequenceGroupChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.LogLinePatternSequenceGroupChoiceItem _logLinePatternSequenceGroupChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public LogLinePatternSequenceGroupChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.LogLinePatternSequenceGroupChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'logLinePatternSequenceGroupChoiceItem'.
     * 
     * @return the value of field 'LogLinePatternSequenceGroupChoiceItem'.
     */
    public nl.ixvodex.fews.castor.LogLinePatternSequenceGroupChoiceItem getLogLinePatternSequenceGroupChoiceItem(
    ) {
        return this._logLinePatternSequenceGroupChoiceItem;
    }

    /**
     * Sets the value of field 'logLinePatternSequenceGroupChoiceItem'.
     * 
     * @param logLinePatternSequenceGroupChoiceItem the value of
     * field 'logLinePatternSequenceGroupChoiceItem'.
     */
    public void setLogLinePatternSequenceGroupChoiceItem(
            final nl.ixvodex.fews.castor.LogLinePatternSequenceGroupChoiceItem logLinePatternSequenceGroupChoiceItem) {
        this._logLinePatternSequenceGroupChoiceItem = logLinePatternSequenceGroupChoiceItem;
    }

}
