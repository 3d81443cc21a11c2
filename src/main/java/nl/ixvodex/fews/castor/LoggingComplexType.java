package nl.ixvodex.fews.castor;

/**
 * Class LoggingComplexType.
 */
public class LoggingComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _windowsEventLogEnabled;

    /**
     * keeps track of state for field: _windowsEventLogEnabled
     */
    private boolean _hasWindowsEventLogEnabled;

    private java.lang.String _linuxSyslogFacility;


      //----------------/
     //- Constructors -/
    //----------------/

    public LoggingComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LoggingComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteWindowsEventLogEnabled(
    ) {
        this._hasWindowsEventLogEnabled= false;
    }

    /**
     * Returns the value of field 'linuxSyslogFacility'.
     * 
     * @return the value of field 'LinuxSyslogFacility'.
     */
    public java.lang.String getLinuxSyslogFacility(
    ) {
        return this._linuxSyslogFacility;
    }

    /**
     * Returns the value of field 'windowsEventLogEnabled'.
     * 
     * @return the value of field 'WindowsEventLogEnabled'.
     */
    public boolean getWindowsEventLogEnabled(
    ) {
        return this._windowsEventLogEnabled;
    }

    /**
     * Method hasWindowsEventLogEnabled.
     * 
     * @return true if at least one WindowsEventLogEnabled has been added
     */
    public boolean hasWindowsEventLogEnabled(
    ) {
        return this._hasWindowsEventLogEnabled;
    }

    /**
     * Sets the value of field 'linuxSyslogFacility'.
     * 
     * @param linuxSyslogFacility the value of field 'linuxSyslogFacility'.
     */
    public void setLinuxSyslogFacility(
            final java.lang.String linuxSyslogFacility) {
        this._linuxSyslogFacility = linuxSyslogFacility;
    }

    /**
     * Sets the value of field 'windowsEventLogEnabled'.
     * 
     * @param windowsEventLogEnabled the value of field 'windowsEventLogEnabled'.
     */
    public void setWindowsEventLogEnabled(
            final boolean windowsEventLogEnabled) {
        this._windowsEventLogEnabled = windowsEventLogEnabled;
        this._hasWindowsEventLogEnabled = true;
    }

}
