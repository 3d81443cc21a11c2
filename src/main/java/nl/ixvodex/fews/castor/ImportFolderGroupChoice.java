package nl.ixvodex.fews.castor;

/**
 * Class ImportFolderGroupChoice.
 */
public class ImportFolderGroupChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _fileNameProductDateTimePattern;

    private java.lang.String _productFileNamePostFixDateTimePattern;


      //----------------/
     //- Constructors -/
    //----------------/

    public ImportFolderGroupChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ImportFolderGroupChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'fileNameProductDateTimePattern'.
     * 
     * @return the value of field 'FileNameProductDateTimePattern'.
     */
    public java.lang.String getFileNameProductDateTimePattern(
    ) {
        return this._fileNameProductDateTimePattern;
    }

    /**
     * Returns the value of field 'productFileNamePostFixDateTimePattern'.
     * 
     * @return the value of field 'ProductFileNamePostFixDateTimePattern'.
     */
    public java.lang.String getProductFileNamePostFixDateTimePattern(
    ) {
        return this._productFileNamePostFixDateTimePattern;
    }

    public void setFileNameProductDateTimePattern(final java.lang.String fileNameProductDateTimePattern) {
        this._fileNameProductDateTimePattern = fileNameProductDateTimePattern;
    }

    public void setProductFileNamePostFixDateTimePattern(final java.lang.String productFileNamePostFixDateTimePattern) {
        this._productFileNamePostFixDateTimePattern = productFileNamePostFixDateTimePattern;
    }

}
