package nl.ixvodex.fews.castor;

/**
 * Class ImportStateFileGroupChoiceSequence.
 */
public class ImportStateFileGroupChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _stateFileDateTimePattern;

    private java.lang.String _relativeExportFile;

    private nl.ixvodex.fews.castor.ImportStateFileGroupChoiceSequenceItem _importStateFileGroupChoiceSequenceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public ImportStateFileGroupChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.ImportStateFileGroupChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'importStateFileGroupChoiceSequenceItem'.
     * 
     * @return the value of field 'ImportStateFileGroupChoiceSequenceItem'.
     */
    public nl.ixvodex.fews.castor.ImportStateFileGroupChoiceSequenceItem getImportStateFileGroupChoiceSequenceItem(
    ) {
        return this._importStateFileGroupChoiceSequenceItem;
    }

    /**
     * Returns the value of field 'relativeExportFile'.
     * 
     * @return the value of field 'RelativeExportFile'.
     */
    public java.lang.String getRelativeExportFile(
    ) {
        return this._relativeExportFile;
    }

    /**
     * Returns the value of field 'stateFileDateTimePattern'.
     * 
     * @return the value of field 'StateFileDateTimePattern'.
     */
    public java.lang.String getStateFileDateTimePattern(
    ) {
        return this._stateFileDateTimePattern;
    }

}
