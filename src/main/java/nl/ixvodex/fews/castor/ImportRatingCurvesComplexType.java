package nl.ixvodex.fews.castor;

/**
 * Class ImportRatingCurvesComplexType.
 */
public class ImportRatingCurvesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _importFolder;


      //----------------/
     //- Constructors -/
    //----------------/

    public ImportRatingCurvesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ImportRatingCurvesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'importFolder'.
     * 
     * @return the value of field 'ImportFolder'.
     */
    public java.lang.String getImportFolder(
    ) {
        return this._importFolder;
    }

    /**
     * Sets the value of field 'importFolder'.
     * 
     * @param importFolder the value of field 'importFolder'.
     */
    public void setImportFolder(
            final java.lang.String importFolder) {
        this._importFolder = importFolder;
    }

}
