package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesExportGeneralComplexTypeChoice2Sequence.
 */
public class TimeSeriesExportGeneralComplexTypeChoice2Sequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ExportFileNameComplexType _exportFileName;

    private java.lang.CharSequence _folder;

    private boolean _validate;

    /**
     * keeps track of state for field: _validate
     */
    private boolean _has_validate;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesExportGeneralComplexTypeChoice2Sequence() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice2Sequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteValidate(
    ) {
        this._has_validate= false;
    }

    /**
     * Returns the value of field 'exportFileName'.
     * 
     * @return the value of field 'ExportFileName'.
     */
    public nl.ixvodex.fews.castor.ExportFileNameComplexType getExportFileName(
    ) {
        return this._exportFileName;
    }

    /**
     * Returns the value of field 'folder'.
     * 
     * @return the value of field 'Folder'.
     */
    public java.lang.CharSequence getFolder(
    ) {
        return this._folder;
    }

    /**
     * Returns the value of field 'validate'.
     * 
     * @return the value of field 'Validate'.
     */
    public boolean getValidate(
    ) {
        return this._validate;
    }

    /**
     * Method hasValidate.
     * 
     * @return true if at least one Validate has been added
     */
    public boolean hasValidate(
    ) {
        return this._has_validate;
    }

    /**
     * Sets the value of field 'exportFileName'.
     * 
     * @param exportFileName the value of field 'exportFileName'.
     */
    public void setExportFileName(
            final nl.ixvodex.fews.castor.ExportFileNameComplexType exportFileName) {
        this._exportFileName = exportFileName;
    }

    /**
     * Sets the value of field 'folder'.
     * 
     * @param folder the value of field 'folder'.
     */
    public void setFolder(
            final java.lang.CharSequence folder) {
        this._folder = folder;
    }

    /**
     * Sets the value of field 'validate'.
     * 
     * @param validate the value of field 'validate'.
     */
    public void setValidate(
            final boolean validate) {
        this._validate = validate;
        this._has_validate = true;
    }

}
