/*
 * A serializable bean holding two independent strings, _stateFileDateTimePattern and
 * _relativeExportFile, both of which start as null. Each setter stores its argument as given and
 * each getter returns it, with no checks. Null and empty strings therefore pass through unchanged,
 * and setting one field never touches the other.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ImportStateFileGroupChoiceSequenceItem.
 * 
 * Bound through ImportStateFileGroupChoiceSequenceItemDescriptor; fields and XML names follow the descriptor.
 */
public class ImportStateFileGroupChoiceSequenceItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _stateFileDateTimePattern.
     */
    private java.lang.String _stateFileDateTimePattern;

    /**
     * Field _relativeExportFile.
     */
    private java.lang.String _relativeExportFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public ImportStateFileGroupChoiceSequenceItem() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getRelativeExportFile() {
        return this._relativeExportFile;
    }

    public java.lang.String getStateFileDateTimePattern() {
        return this._stateFileDateTimePattern;
    }

    /**
     * No copy or validation is made: the reference passed in is exactly what getRelativeExportFile
     * later returns.
     */
    public void setRelativeExportFile(final java.lang.String relativeExportFile) {
        this._relativeExportFile = relativeExportFile;
    }

    public void setStateFileDateTimePattern(final java.lang.String stateFileDateTimePattern) {
        this._stateFileDateTimePattern = stateFileDateTimePattern;
    }

}
