package nl.ixvodex.fews.castor;

/**
 * Class ExportSnapShotFrequencyChoice.
 */
public class ExportSnapShotFrequencyChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _allowMultipleDailyExports;

    /**
     * keeps track of state for field: _allowMultipleDailyExports
     */
    private boolean _hasAllowMultipleDailyExports;

    private java.lang.String _singularExport;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportSnapShotFrequencyChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportSnapShotFrequencyChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteAllowMultipleDailyExports(
    ) {
        this._hasAllowMultipleDailyExports= false;
    }

    /**
     * Returns the value of field 'allowMultipleDailyExports'.
     * 
     * @return the value of field 'AllowMultipleDailyExports'.
     */
    public boolean getAllowMultipleDailyExports(
    ) {
        return this._allowMultipleDailyExports;
    }

    /**
     * Returns the value of field 'singularExport'.
     * 
     * @return the value of field 'SingularExport'.
     */
    public java.lang.String getSingularExport(
    ) {
        return this._singularExport;
    }

    /**
     * Method hasAllowMultipleDailyExports.
     * 
     * @return true if at least one AllowMultipleDailyExports has been added
     */
    public boolean hasAllowMultipleDailyExports(
    ) {
        return this._hasAllowMultipleDailyExports;
    }

    /**
     * Sets the value of field 'allowMultipleDailyExports'.
     * 
     * @param allowMultipleDailyExports the value of field 'allowMultipleDailyExports'.
     */
    public void setAllowMultipleDailyExports(
            final boolean allowMultipleDailyExports) {
        this._allowMultipleDailyExports = allowMultipleDailyExports;
        this._hasAllowMultipleDailyExports = true;
    }

    /**
     * Sets the value of field 'singularExport'.
     * 
     * @param singularExport the value of field 'singularExport'.
     */
    public void setSingularExport(
            final java.lang.String singularExport) {
        this._singularExport = singularExport;
    }

}
