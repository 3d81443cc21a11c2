package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImportGeneralComplexTypeChoice5.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class TimeSeriesImportGeneralComplexTypeChoice5 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _logErrorsAsWarnings.
     */
    private boolean _logErrorsAsWarnings;

    /**
     * keeps track of state for field: _logErrorsAsWarnings
     */
    private boolean _has_logErrorsAsWarnings;

    /**
     * Field _logErrorsAsWarningsToFileOnly.
     */
    private boolean _logErrorsAsWarningsToFileOnly;

    /**
     * keeps track of state for field: _logErrorsAsWarningsToFileOnly
     */
    private boolean _has_logErrorsAsWarningsToFileOnly;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesImportGeneralComplexTypeChoice5() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public boolean getLogErrorsAsWarnings() {
        return this._logErrorsAsWarnings;
    }

    public boolean getLogErrorsAsWarningsToFileOnly() {
        return this._logErrorsAsWarningsToFileOnly;
    }

    public boolean hasLogErrorsAsWarnings() {
        return this._has_logErrorsAsWarnings;
    }

    public boolean hasLogErrorsAsWarningsToFileOnly() {
        return this._has_logErrorsAsWarningsToFileOnly;
    }

    public void setLogErrorsAsWarnings(final boolean logErrorsAsWarnings) {
        this._logErrorsAsWarnings = logErrorsAsWarnings;
        this._has_logErrorsAsWarnings = true;
    }

    public void setLogErrorsAsWarningsToFileOnly(final boolean logErrorsAsWarningsToFileOnly) {
        this._logErrorsAsWarningsToFileOnly = logErrorsAsWarningsToFileOnly;
        this._has_logErrorsAsWarningsToFileOnly = true;
    }

}
