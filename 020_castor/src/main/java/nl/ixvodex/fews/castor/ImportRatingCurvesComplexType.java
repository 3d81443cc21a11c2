package nl.ixvodex.fews.castor;

/**
 * Class ImportRatingCurvesComplexType.
 */
public class ImportRatingCurvesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _importPath;

    private java.lang.String _idMapId;

    private java.lang.String _prefixLocationIdToRatingCurveId;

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
     * Returns the value of field 'idMapId'.
     * 
     * @return the value of field 'IdMapId'.
     */
    public java.lang.String getIdMapId(
    ) {
        return this._idMapId;
    }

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
     * Returns the value of field 'importPath'.
     * 
     * @return the value of field 'ImportPath'.
     */
    public java.lang.String getImportPath(
    ) {
        return this._importPath;
    }

    /**
     * Returns the value of field 'prefixLocationIdToRatingCurveId'.
     * 
     * @return the value of field 'PrefixLocationIdToRatingCurveId'.
     */
    public java.lang.String getPrefixLocationIdToRatingCurveId(
    ) {
        return this._prefixLocationIdToRatingCurveId;
    }

}
