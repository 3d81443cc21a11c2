package nl.ixvodex.fews.castor;

/**
 * Class ExportProductActivityComplexTypeChoice.
 */
public class ExportProductActivityComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SourceFilesGroup _sourceFilesGroup;

      //----------------/
     //- Constructors -/
    //----------------/

    public ExportProductActivityComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportProductActivityComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'sourceFilesGroup'.
     * 
     * @return the value of field 'SourceFilesGroup'.
     */
    public nl.ixvodex.fews.castor.SourceFilesGroup getSourceFilesGroup(
    ) {
        return this._sourceFilesGroup;
    }

    /**
     * Sets the value of field 'sourceFilesGroup'.
     * 
     * @param sourceFilesGroup the value of field 'sourceFilesGroup'.
     */
    public void setSourceFilesGroup(
            final nl.ixvodex.fews.castor.SourceFilesGroup sourceFilesGroup) {
        this._sourceFilesGroup = sourceFilesGroup;
    }

}
