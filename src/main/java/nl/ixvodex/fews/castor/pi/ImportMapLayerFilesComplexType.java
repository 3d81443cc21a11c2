package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type ImportMapLayerFilesComplexType.
 */
public class ImportMapLayerFilesComplexType implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _importPath;


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getImportPath() {
        return this._importPath;
    } //-- java.lang.String getImportPath() 

    public void setImportPath(final java.lang.String importPath) {
        this._importPath = importPath;
    } //-- void setImportPath(java.lang.String) 

}
