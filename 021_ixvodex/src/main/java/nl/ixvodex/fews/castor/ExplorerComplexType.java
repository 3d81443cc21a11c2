package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Castor-bound bean for the explorer configuration. The Marshaller and Unmarshaller read and write
 * it through this class's descriptors, and validate() checks it against the same descriptors.
 * Object-typed properties stay null until set. The two primitive ones, autoLogin and
 * loginMinimumBuildNumber, each carry a separate _has_ flag. A boolean or int cannot be null, so
 * that flag is the only way to tell "absent" from false or 0.
 */
public class ExplorerComplexType implements Serializable {

    /**
     * Field _version
     */
    private String _version = "1.1";

    /**
     * Field _description
     */
    private String _description;

    /**
     * Field _systemInformation
     */
    private SystemInformationComplexType _systemInformation;

    /**
     * Field _globalDatum
     */
    private java.lang.String _globalDatum;

    /**
     * Field _dateTime
     */
    private ExplorerDateTimeSettingsComplexType _dateTime;

    /**
     * Field _map
     */
    private GeoMapComplexType _map;

    /**
     * Field _fileMenu
     */
    private FileMenuComplexType _fileMenu;

    /**
     * Field _interactiveExportFormats
     */
    private InteractiveExportFormatsComplexType _interactiveExportFormats;

    /**
     * Field _statusBarConfig
     */
    private StatusBarComplexType _statusBarConfig;

    /**
     * Field _explorerTasks
     */
    private ExplorerTasksComplexType _explorerTasks;

    /**
     * Field _logPanelConfig
     */
    private LogPanelConfigComplexType _logPanelConfig;

    /**
     * Field _panelSizes
     */
    private PanelSizesComplexType _panelSizes;

    /**
     * Field _panelHeaderLabels
     */
    private PanelHeadersComplexType _panelHeaderLabels;

    /**
     * Field _explorerOptions
     */
    private ExplorerOptionsComplexType _explorerOptions;

    /**
     * Field _zoomExtents
     */
    private DeprecatedZoomExtentsComplexType _zoomExtents;

    /**
     * Field _statusBar
     */
    private DeprecatedStatusBarComplexType _statusBar;

    /**
     * Field _restSettings
     */
    private DeprecatedRestSettingsComplexType _restSettings;

    /**
     * Field _rollingBarrelOptions
     */
    private RollingBarrelOptionsComplexType _rollingBarrelOptions;

    /**
     * Field _autoLogin
     */
    private boolean _autoLogin = false;

    /**
     * keeps track of state for field: _autoLogin
     */
    private boolean _has_autoLogin;

    /**
     * Field _loginMinimumBuildNumber
     */
    private int _loginMinimumBuildNumber;

    /**
     * keeps track of state for field: _loginMinimumBuildNumber
     */
    private boolean _has_loginMinimumBuildNumber;

    /**
     * Field _loginEarliestAllowedLocalDataStoreCreationDate
     */
    private DateTimeComplexType _loginEarliestAllowedLocalDataStoreCreationDate;

    /**
     * Field _parameterListConfig
     */
    private ParameterListComplexType _parameterListConfig;

    /**
     * Field _notification
     */
    private NotificationComplexType _notification;

    /**
     * Field _piServicePortRange
     */
    private PiServicePortRangeComplexType _piServicePortRange;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExplorerComplexType() {
        super();
        // The field initializer already holds "1.1", and this call sets it again. So every
        // instance built through this no-arg constructor starts at "1.1", including one created
        // before a document is read into it. A document without a version therefore still reads
        // back as "1.1".
        setVersion("1.1");
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteAutoLogin()
    {
        // Clears only the presence flag. _autoLogin keeps its last value, so getAutoLogin() still
        // returns it afterwards. Check hasAutoLogin() before trusting the getter.
        this._has_autoLogin= false;
    } //-- void deleteAutoLogin()

    public void deleteLoginMinimumBuildNumber()
    {
        // As with deleteAutoLogin, only the flag is cleared. getLoginMinimumBuildNumber() keeps
        // returning the last stored int until a new set call.
        this._has_loginMinimumBuildNumber= false;
    } //-- void deleteLoginMinimumBuildNumber()

    /**
     * Returns the value of field 'autoLogin'.
     * 
     * @return boolean
     * @return the value of field 'autoLogin'.
     */
    public boolean getAutoLogin()
    {
        // Returns false both when autoLogin was never set and when it was set to false.
        // hasAutoLogin() tells the two apart.
        return this._autoLogin;
    } //-- boolean getAutoLogin()

    /**
     * Returns the value of field 'dateTime'.
     * 
     * @return ExplorerDateTimeSettingsComplexType
     * @return the value of field 'dateTime'.
     */
    public ExplorerDateTimeSettingsComplexType getDateTime()
    {
        return this._dateTime;
    } //-- ExplorerDateTimeSettingsComplexType getDateTime()

    /**
     * Returns the value of field 'description'.
     * 
     * @return String
     * @return the value of field 'description'.
     */
    public String getDescription()
    {
        return this._description;
    } //-- java.lang.String getDescription()

    /**
     * Returns the value of field 'explorerOptions'.
     * 
     * @return ExplorerOptionsComplexType
     * @return the value of field 'explorerOptions'.
     */
    public ExplorerOptionsComplexType getExplorerOptions()
    {
        return this._explorerOptions;
    } //-- ExplorerOptionsComplexType getExplorerOptions()

    /**
     * Returns the value of field 'explorerTasks'.
     * 
     * @return ExplorerTasksComplexType
     * @return the value of field 'explorerTasks'.
     */
    public ExplorerTasksComplexType getExplorerTasks()
    {
        return this._explorerTasks;
    } //-- ExplorerTasksComplexType getExplorerTasks()

    /**
     * Returns the value of field 'fileMenu'.
     * 
     * @return FileMenuComplexType
     * @return the value of field 'fileMenu'.
     */
    public FileMenuComplexType getFileMenu()
    {
        return this._fileMenu;
    } //-- FileMenuComplexType getFileMenu()

    /**
     * Returns the value of field 'globalDatum'.
     * 
     * @return String
     * @return the value of field 'globalDatum'.
     */
    public java.lang.String getGlobalDatum()
    {
        return this._globalDatum;
    } //-- java.lang.String getGlobalDatum()

    /**
     * Returns the value of field 'interactiveExportFormats'.
     * 
     * @return InteractiveExportFormatsComplexType
     * @return the value of field 'interactiveExportFormats'.
     */
    public InteractiveExportFormatsComplexType getInteractiveExportFormats()
    {
        return this._interactiveExportFormats;
    } //-- InteractiveExportFormatsComplexType getInteractiveExportFormats()

    /**
     * Returns the value of field 'logPanelConfig'.
     * 
     * @return LogPanelConfigComplexType
     * @return the value of field 'logPanelConfig'.
     */
    public LogPanelConfigComplexType getLogPanelConfig()
    {
        return this._logPanelConfig;
    } //-- LogPanelConfigComplexType getLogPanelConfig()

    /**
     * Returns the value of field
     * 'loginEarliestAllowedLocalDataStoreCreationDate'.
     * 
     * @return DateTimeComplexType
     * @return the value of field
     * 'loginEarliestAllowedLocalDataStoreCreationDate'.
     */
    public DateTimeComplexType getLoginEarliestAllowedLocalDataStoreCreationDate()
    {
        return this._loginEarliestAllowedLocalDataStoreCreationDate;
    } //-- DateTimeComplexType getLoginEarliestAllowedLocalDataStoreCreationDate()

    /**
     * Returns the value of field 'loginMinimumBuildNumber'.
     * 
     * @return int
     * @return the value of field 'loginMinimumBuildNumber'.
     */
    public int getLoginMinimumBuildNumber()
    {
        // Returns 0 on a fresh instance, because an int field defaults to 0. A stored 0 looks the
        // same, so use hasLoginMinimumBuildNumber() to tell them apart.
        return this._loginMinimumBuildNumber;
    } //-- int getLoginMinimumBuildNumber()

    /**
     * Returns the value of field 'map'.
     * 
     * @return GeoMapComplexType
     * @return the value of field 'map'.
     */
    public GeoMapComplexType getMap()
    {
        return this._map;
    } //-- GeoMapComplexType getMap()

    /**
     * Returns the value of field 'notification'.
     * 
     * @return NotificationComplexType
     * @return the value of field 'notification'.
     */
    public NotificationComplexType getNotification()
    {
        return this._notification;
    } //-- NotificationComplexType getNotification()

    /**
     * Returns the value of field 'panelHeaderLabels'.
     * 
     * @return PanelHeadersComplexType
     * @return the value of field 'panelHeaderLabels'.
     */
    public PanelHeadersComplexType getPanelHeaderLabels()
    {
        return this._panelHeaderLabels;
    } //-- PanelHeadersComplexType getPanelHeaderLabels()

    /**
     * Returns the value of field 'panelSizes'.
     * 
     * @return PanelSizesComplexType
     * @return the value of field 'panelSizes'.
     */
    public PanelSizesComplexType getPanelSizes()
    {
        return this._panelSizes;
    } //-- PanelSizesComplexType getPanelSizes()

    /**
     * Returns the value of field 'parameterListConfig'.
     * 
     * @return ParameterListComplexType
     * @return the value of field 'parameterListConfig'.
     */
    public ParameterListComplexType getParameterListConfig()
    {
        return this._parameterListConfig;
    } //-- ParameterListComplexType getParameterListConfig()

    /**
     * Returns the value of field 'piServicePortRange'.
     * 
     * @return PiServicePortRangeComplexType
     * @return the value of field 'piServicePortRange'.
     */
    public PiServicePortRangeComplexType getPiServicePortRange()
    {
        return this._piServicePortRange;
    } //-- PiServicePortRangeComplexType getPiServicePortRange()

    /**
     * Returns the value of field 'restSettings'.
     * 
     * @return DeprecatedRestSettingsComplexType
     * @return the value of field 'restSettings'.
     */
    public DeprecatedRestSettingsComplexType getRestSettings()
    {
        return this._restSettings;
    } //-- DeprecatedRestSettingsComplexType getRestSettings()

    /**
     * Returns the value of field 'rollingBarrelOptions'.
     * 
     * @return RollingBarrelOptionsComplexType
     * @return the value of field 'rollingBarrelOptions'.
     */
    public RollingBarrelOptionsComplexType getRollingBarrelOptions()
    {
        return this._rollingBarrelOptions;
    } //-- RollingBarrelOptionsComplexType getRollingBarrelOptions()

    /**
     * Returns the value of field 'statusBar'.
     * 
     * @return DeprecatedStatusBarComplexType
     * @return the value of field 'statusBar'.
     */
    public DeprecatedStatusBarComplexType getStatusBar()
    {
        return this._statusBar;
    } //-- DeprecatedStatusBarComplexType getStatusBar()

    /**
     * Returns the value of field 'statusBarConfig'.
     * 
     * @return StatusBarComplexType
     * @return the value of field 'statusBarConfig'.
     */
    public StatusBarComplexType getStatusBarConfig()
    {
        return this._statusBarConfig;
    } //-- StatusBarComplexType getStatusBarConfig()

    /**
     * Returns the value of field 'systemInformation'.
     * 
     * @return SystemInformationComplexType
     * @return the value of field 'systemInformation'.
     */
    public SystemInformationComplexType getSystemInformation()
    {
        return this._systemInformation;
    } //-- SystemInformationComplexType getSystemInformation()

    /**
     * Returns the value of field 'version'.
     * 
     * @return String
     * @return the value of field 'version'.
     */
    public String getVersion()
    {
        return this._version;
    } //-- java.lang.String getVersion()

    /**
     * Returns the value of field 'zoomExtents'.
     * 
     * @return DeprecatedZoomExtentsComplexType
     * @return the value of field 'zoomExtents'.
     */
    public DeprecatedZoomExtentsComplexType getZoomExtents()
    {
        return this._zoomExtents;
    } //-- DeprecatedZoomExtentsComplexType getZoomExtents()

    /**
     * Method hasAutoLogin
     * 
     * 
     * 
     * @return boolean
     */
    public boolean hasAutoLogin()
    {
        // False on a fresh instance, even though _autoLogin is initialised to false. It becomes
        // true only through setAutoLogin and goes back to false only through deleteAutoLogin.
        return this._has_autoLogin;
    } //-- boolean hasAutoLogin()

    /**
     * Method hasLoginMinimumBuildNumber
     * 
     * 
     * 
     * @return boolean
     */
    public boolean hasLoginMinimumBuildNumber()
    {
        // True only between a setLoginMinimumBuildNumber call and the next
        // deleteLoginMinimumBuildNumber call.
        return this._has_loginMinimumBuildNumber;
    } //-- boolean hasLoginMinimumBuildNumber()

    /**
     * Method isValid
     * 
     * 
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        // Turns validate() into a yes/no answer. Any ValidationException is caught and reported as
        // false, so the reason for the failure is lost; call validate() directly to see it. Only
        // ValidationException is caught, so other exceptions still propagate.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid()

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Marshaller.marshal is static and finds the descriptor for this class itself. The
        // declared ValidationException means writing can fail on content that does not pass
        // validation. Output already sent to out before a failure is not undone here.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer)

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Same as the Writer form, but the document goes out as SAX events to handler. IOException
        // is declared here as well.
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler)

    /**
     * Sets the value of field 'autoLogin'.
     * 
     * @param autoLogin the value of field 'autoLogin'.
     */
    public void setAutoLogin(boolean autoLogin)
    {
        this._autoLogin = autoLogin;
        // The flag is set for false as well as true, so an explicit false is kept apart from
        // "never set".
        this._has_autoLogin = true;
    } //-- void setAutoLogin(boolean)

    /**
     * Sets the value of field 'dateTime'.
     * 
     * @param dateTime the value of field 'dateTime'.
     */
    public void setDateTime(ExplorerDateTimeSettingsComplexType dateTime)
    {
        this._dateTime = dateTime;
    } //-- void setDateTime(ExplorerDateTimeSettingsComplexType)

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(String description)
    {
        this._description = description;
    } //-- void setDescription(java.lang.String)

    /**
     * Sets the value of field 'explorerOptions'.
     * 
     * @param explorerOptions the value of field 'explorerOptions'.
     */
    public void setExplorerOptions(ExplorerOptionsComplexType explorerOptions)
    {
        this._explorerOptions = explorerOptions;
    } //-- void setExplorerOptions(ExplorerOptionsComplexType)

    /**
     * Sets the value of field 'explorerTasks'.
     * 
     * @param explorerTasks the value of field 'explorerTasks'.
     */
    public void setExplorerTasks(ExplorerTasksComplexType explorerTasks)
    {
        this._explorerTasks = explorerTasks;
    } //-- void setExplorerTasks(ExplorerTasksComplexType)

    /**
     * Sets the value of field 'fileMenu'.
     * 
     * @param fileMenu the value of field 'fileMenu'.
     */
    public void setFileMenu(FileMenuComplexType fileMenu)
    {
        this._fileMenu = fileMenu;
    } //-- void setFileMenu(FileMenuComplexType)

    /**
     * Sets the value of field 'globalDatum'.
     * 
     * @param globalDatum the value of field 'globalDatum'.
     */
    public void setGlobalDatum(java.lang.String globalDatum)
    {
        this._globalDatum = globalDatum;
    } //-- void setGlobalDatum(java.lang.String)

    /**
     * Sets the value of field 'interactiveExportFormats'.
     * 
     * @param interactiveExportFormats the value of field
     * 'interactiveExportFormats'.
     */
    public void setInteractiveExportFormats(InteractiveExportFormatsComplexType interactiveExportFormats)
    {
        this._interactiveExportFormats = interactiveExportFormats;
    } //-- void setInteractiveExportFormats(InteractiveExportFormatsComplexType)

    /**
     * Sets the value of field 'logPanelConfig'.
     * 
     * @param logPanelConfig the value of field 'logPanelConfig'.
     */
    public void setLogPanelConfig(LogPanelConfigComplexType logPanelConfig)
    {
        this._logPanelConfig = logPanelConfig;
    } //-- void setLogPanelConfig(LogPanelConfigComplexType)

    /**
     * Sets the value of field
     * 'loginEarliestAllowedLocalDataStoreCreationDate'.
     * 
     * @param loginEarliestAllowedLocalDataStoreCreationDate the
     * value of field 'loginEarliestAllowedLocalDataStoreCreationDate'.
     */
    public void setLoginEarliestAllowedLocalDataStoreCreationDate(DateTimeComplexType loginEarliestAllowedLocalDataStoreCreationDate)
    {
        this._loginEarliestAllowedLocalDataStoreCreationDate = loginEarliestAllowedLocalDataStoreCreationDate;
    } //-- void setLoginEarliestAllowedLocalDataStoreCreationDate(DateTimeComplexType)

    /**
     * Sets the value of field 'loginMinimumBuildNumber'.
     * 
     * @param loginMinimumBuildNumber the value of field
     * 'loginMinimumBuildNumber'.
     */
    public void setLoginMinimumBuildNumber(int loginMinimumBuildNumber)
    {
        this._loginMinimumBuildNumber = loginMinimumBuildNumber;
        // This setter does no range check. 0 and negative values are stored just the same, and the
        // presence flag is set for them too.
        this._has_loginMinimumBuildNumber = true;
    } //-- void setLoginMinimumBuildNumber(int)

    /**
     * Sets the value of field 'map'.
     * 
     * @param map the value of field 'map'.
     */
    public void setMap(GeoMapComplexType map)
    {
        this._map = map;
    } //-- void setMap(GeoMapComplexType)

    /**
     * Sets the value of field 'notification'.
     * 
     * @param notification the value of field 'notification'.
     */
    public void setNotification(NotificationComplexType notification)
    {
        this._notification = notification;
    } //-- void setNotification(NotificationComplexType)

    /**
     * Sets the value of field 'panelHeaderLabels'.
     * 
     * @param panelHeaderLabels the value of field
     * 'panelHeaderLabels'.
     */
    public void setPanelHeaderLabels(PanelHeadersComplexType panelHeaderLabels)
    {
        this._panelHeaderLabels = panelHeaderLabels;
    } //-- void setPanelHeaderLabels(PanelHeadersComplexType)

    /**
     * Sets the value of field 'panelSizes'.
     * 
     * @param panelSizes the value of field 'panelSizes'.
     */
    public void setPanelSizes(PanelSizesComplexType panelSizes)
    {
        this._panelSizes = panelSizes;
    } //-- void setPanelSizes(PanelSizesComplexType)

    /**
     * Sets the value of field 'parameterListConfig'.
     * 
     * @param parameterListConfig the value of field
     * 'parameterListConfig'.
     */
    public void setParameterListConfig(ParameterListComplexType parameterListConfig)
    {
        this._parameterListConfig = parameterListConfig;
    } //-- void setParameterListConfig(ParameterListComplexType)

    /**
     * Sets the value of field 'piServicePortRange'.
     * 
     * @param piServicePortRange the value of field
     * 'piServicePortRange'.
     */
    public void setPiServicePortRange(PiServicePortRangeComplexType piServicePortRange)
    {
        this._piServicePortRange = piServicePortRange;
    } //-- void setPiServicePortRange(PiServicePortRangeComplexType)

    /**
     * Sets the value of field 'restSettings'.
     * 
     * @param restSettings the value of field 'restSettings'.
     */
    public void setRestSettings(DeprecatedRestSettingsComplexType restSettings)
    {
        this._restSettings = restSettings;
    } //-- void setRestSettings(DeprecatedRestSettingsComplexType)

    /**
     * Sets the value of field 'rollingBarrelOptions'.
     * 
     * @param rollingBarrelOptions the value of field
     * 'rollingBarrelOptions'.
     */
    public void setRollingBarrelOptions(RollingBarrelOptionsComplexType rollingBarrelOptions)
    {
        this._rollingBarrelOptions = rollingBarrelOptions;
    } //-- void setRollingBarrelOptions(RollingBarrelOptionsComplexType)

    /**
     * Sets the value of field 'statusBar'.
     * 
     * @param statusBar the value of field 'statusBar'.
     */
    public void setStatusBar(DeprecatedStatusBarComplexType statusBar)
    {
        this._statusBar = statusBar;
    } //-- void setStatusBar(DeprecatedStatusBarComplexType)

    /**
     * Sets the value of field 'statusBarConfig'.
     * 
     * @param statusBarConfig the value of field 'statusBarConfig'.
     */
    public void setStatusBarConfig(StatusBarComplexType statusBarConfig)
    {
        this._statusBarConfig = statusBarConfig;
    } //-- void setStatusBarConfig(StatusBarComplexType)

    /**
     * Sets the value of field 'systemInformation'.
     * 
     * @param systemInformation the value of field
     * 'systemInformation'.
     */
    public void setSystemInformation(SystemInformationComplexType systemInformation)
    {
        this._systemInformation = systemInformation;
    } //-- void setSystemInformation(SystemInformationComplexType)

    /**
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(String version)
    {
        // Stores whatever is passed, including null. Nothing here restores the "1.1" set by the
        // constructor once it has been overwritten.
        this._version = version;
    } //-- void setVersion(java.lang.String)

    /**
     * Sets the value of field 'zoomExtents'.
     * 
     * @param zoomExtents the value of field 'zoomExtents'.
     */
    public void setZoomExtents(DeprecatedZoomExtentsComplexType zoomExtents)
    {
        this._zoomExtents = zoomExtents;
    } //-- void setZoomExtents(DeprecatedZoomExtentsComplexType)

    /**
     * Method unmarshalExplorerComplexType
     * 
     * @param reader
     * @return ExplorerComplexType
     */
    public static ExplorerComplexType unmarshalExplorerComplexType(
            java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Reads one whole document from reader into a new instance built by the Unmarshaller. A
        // malformed or non-matching document surfaces as MarshalException or ValidationException,
        // not as null. The reader is not closed here.
        return (ExplorerComplexType) Unmarshaller.unmarshal(ExplorerComplexType.class, reader);
    } //-- ExplorerComplexType unmarshalExplorerComplexType(java.io.Reader)

    /**
     * Method validate
     * 
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is made on each call, so validate() keeps no state between calls. A
        // failure is reported only by the thrown ValidationException.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate()

}
