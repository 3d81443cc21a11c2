package nl.ixvodex.fews.castor;

/**
 * Class LogFileComplexType.
 */
public class LogFileComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _file;

    private nl.ixvodex.fews.castor.LogLinePatternSequenceGroup _logLinePatternSequenceGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public LogFileComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LogFileComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'file'.
     * 
     * @return the value of field 'File'.
     */
    public java.lang.String getFile(
    ) {
        return this._file;
    }

    /**
     * Returns the value of field 'logLinePatternSequenceGroup'.
     * 
     * @return the value of field 'LogLinePatternSequenceGroup'.
     */
    public nl.ixvodex.fews.castor.LogLinePatternSequenceGroup getLogLinePatternSequenceGroup(
    ) {
        return this._logLinePatternSequenceGroup;
    }

    /**
     * Sets the value of field 'file'.
     * 
     * @param file the value of field 'file'.
     */
    public void setFile(
            final java.lang.String file) {
        this._file = file;
    }

    /**
     * Sets the value of field 'logLinePatternSequenceGroup'.
     * 
     * @param logLinePatternSequenceGroup the value of field 'logLinePatternSequenceGroup'.
     */
    public void setLogLinePatternSequenceGroup(
            final nl.ixvodex.fews.castor.LogLinePatternSequenceGroup logLinePatternSequenceGroup) {
        this._logLinePatternSequenceGroup = logLinePatternSequenceGroup;
    }

}
