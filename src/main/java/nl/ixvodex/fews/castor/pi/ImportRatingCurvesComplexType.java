package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type ImportRatingCurvesComplexType.
 */
public class ImportRatingCurvesComplexType implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _importPath;

    private java.lang.String _idMapId;

    private boolean _prefixLocationIdToRatingCurveId;

    /**
     * keeps track of state for field: _prefixLocationIdToRatingCurveId
     */
    private boolean _has_prefixLocationIdToRatingCurveId;


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getImportPath() {
        return this._importPath;
    } //-- java.lang.String getImportPath() 

    public void setImportPath(final java.lang.String importPath) {
        this._importPath = importPath;
    } //-- void setImportPath(java.lang.String) 

    public java.lang.String getIdMapId() {
        return this._idMapId;
    } //-- java.lang.String getIdMapId() 

    public void setIdMapId(final java.lang.String idMapId) {
        this._idMapId = idMapId;
    } //-- void setIdMapId(java.lang.String) 

    public void deletePrefixLocationIdToRatingCurveId() {
        this._has_prefixLocationIdToRatingCurveId = false;
    } //-- void deletePrefixLocationIdToRatingCurveId() 

    public boolean getPrefixLocationIdToRatingCurveId() {
        return this._prefixLocationIdToRatingCurveId;
    } //-- boolean getPrefixLocationIdToRatingCurveId() 

    /**
     * Method hasPrefixLocationIdToRatingCurveId.
     * 
     * @return true if at least one PrefixLocationIdToRatingCurveId has been added
     */
    public boolean hasPrefixLocationIdToRatingCurveId() {
        return this._has_prefixLocationIdToRatingCurveId;
    } //-- boolean hasPrefixLocationIdToRatingCurveId() 

    public boolean isPrefixLocationIdToRatingCurveId() {
        return this._prefixLocationIdToRatingCurveId;
    } //-- boolean isPrefixLocationIdToRatingCurveId() 

    public void setPrefixLocationIdToRatingCurveId(final boolean prefixLocationIdToRatingCurveId) {
        this._prefixLocationIdToRatingCurveId = prefixLocationIdToRatingCurveId;
        this._has_prefixLocationIdToRatingCurveId = true;
    } //-- void setPrefixLocationIdToRatingCurveId(boolean) 

}
