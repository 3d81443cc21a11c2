package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.TimeSeriesStatusEnumStringType;
import nl.ixvodex.fews.castor.types.UnitSystemEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Class ExplorerComplexType.
 * 
 */
@SuppressWarnings("serial")
public class ExplorerComplexType implements java.io.Serializable {

    /**
     * Field _version.
     */
    private String _version = "1.1";

    /**
     * Field _description.
     */
    private String _description;

    /**
     * Field _systemInformation.
     */
    private SystemInformationComplexType _systemInformation;

    /**
     * Field _timeSeriesStatus.
     */
    private TimeSeriesStatusEnumStringType _timeSeriesStatus;

    /**
     * Field _globalDatum.
     */
    private String _globalDatum;

    /**
     * Field _localDatum.
     */
    private String _localDatum;

    /**
     * Field _systemUnitsLabel.
     */
    private String _systemUnitsLabel;

    /**
     * Field _displayUnitsLabel.
     */
    private String _displayUnitsLabel;

    /**
     * Field _units.
     */
    private UnitSystemEnumStringType _units = UnitSystemEnumStringType.valueOf("user");

    /**
     * Field _dateTime.
     */
    private ExplorerDateTimeSettingsComplexType _dateTime;

    /**
     * Field _mapPanelName.
     */
    private String _mapPanelName;

    /**
     * Field _map.
     */
    private GeoMapComplexType _map;

    /**
     * Field _showThresholdWarningIcons.
     */
    private boolean _showThresholdWarningIcons = true;

    /**
     * keeps track of state for field: _showThresholdWarningIcons
     */
    private boolean _has_showThresholdWarningIcons;

    /**
     * Field _fileMenu.
     */
    private FileMenuComplexType _fileMenu;

    /**
     * Field _temporaryImportFormats.
     */
    private TemporaryImportFormatsComplexType _temporaryImportFormats;

    /**
     * Field _interactiveExportFormats.
     */
    private InteractiveExportFormatsComplexType _interactiveExportFormats;

    /**
     * Field _statusBarConfig.
     */
    private StatusBarComplexType _statusBarConfig;

    /**
     * Field _locationHistoryBarRelativePeriod.
     */
    private RelativePeriodComplexType _locationHistoryBarRelativePeriod;

    /**
     * Field _showLocationsOutsideVisibilityPeriod.
     */
    private boolean _showLocationsOutsideVisibilityPeriod;

    /**
     * keeps track of state for field: _showLocationsOutsideVisibilityPeriod
     */
    private boolean _has_showLocationsOutsideVisibilityPeriod;

    /**
     * Field _explorerTasks.
     */
    private ExplorerTasksComplexType _explorerTasks;

    /**
     * Field _userDashboards.
     */
    private UserDashboardsComplexType _userDashboards;

    /**
     * Field _predefinedDashboards.
     */
    private PredefinedDashboardsComplexType _predefinedDashboards;

    /**
     * Field _logPanelConfig.
     */
    private LogPanelConfigComplexType _logPanelConfig;

    /**
     * Field _panelSizes.
     */
    private PanelSizesComplexType _panelSizes;

    /**
     * Field _panelHeaderLabels.
     */
    private PanelHeadersComplexType _panelHeaderLabels;

    /**
     * Field _explorerOptions.
     */
    private ExplorerOptionsComplexType _explorerOptions;

    /**
     * Field _zoomExtents. This field is deprecated in this version!
     */
    private DeprecatedZoomExtentsComplexType _zoomExtents;

    /**
     * Field _statusBar. This field is deprecated in this version!
     */
    private DeprecatedStatusBarComplexType _statusBar;

    /**
     * Field _restSettings. This field is deprecated in this version!
     */
    private DeprecatedRestSettingsComplexType _restSettings;

    /**
     * Field _rollingBarrelOptions.
     */
    private RollingBarrelOptionsComplexType _rollingBarrelOptions;

    /**
     * Field _autoLogin.
     */
    private boolean _autoLogin = false;

    /**
     * keeps track of state for field: _autoLogin
     */
    private boolean _has_autoLogin;

    /**
     * Field _loginMinimumBuildNumber.
     */
    private int _loginMinimumBuildNumber;

    /**
     * keeps track of state for field: _loginMinimumBuildNumber
     */
    private boolean _has_loginMinimumBuildNumber;

    /**
     * Field _loginEarliestAllowedLocalDataStoreCreationDate.
     */
    private DateTimeComplexType _loginEarliestAllowedLocalDataStoreCreationDate;

    /**
     * Field _parameterListConfig.
     */
    private DeprecatedParameterListComplexType _parameterListConfig;

    /**
     * Field _notification.
     */
    private NotificationComplexType _notification;

    /**
     * Field _logEventNotification.
     */
    private LogEventNotificationComplexType _logEventNotification;

    /**
     * Field _forecasterNotesNotification.
     */
    private ForecasterNotesNotificationComplexType _forecasterNotesNotification;

    /**
     * Field _piServicePortRange.
     */
    private PortRangeComplexType _piServicePortRange;

    /**
     * Field _vjdbcServicePortRange.
     */
    private PortRangeComplexType _vjdbcServicePortRange;

    /**
     * Field _someSeriesCompletelyMissingIconVisible.
     */
    private boolean _someSeriesCompletelyMissingIconVisible = false;

    /**
     * keeps track of state for field: _someSeriesCompletelyMissingIconVisible
     */
    private boolean _has_someSeriesCompletelyMissingIconVisible;

    /**
     * Field _documentViewer.
     */
    private DocumentViewerComplexType _documentViewer;

    /**
     * Field _defaultColorSchemes.
     */
    private DefaultColorSchemesComplexType _defaultColorSchemes;

    /**
     * Field _numberOfTimeSeriesBlobsForWarning.
     */
    private int _numberOfTimeSeriesBlobsForWarning;

    /**
     * keeps track of state for field: _numberOfTimeSeriesBlobsForWarning
     */
    private boolean _has_numberOfTimeSeriesBlobsForWarning;

    /**
     * Field _showIconForUnacknowledgedWarnings.
     */
    private boolean _showIconForUnacknowledgedWarnings = false;

    /**
     * keeps track of state for field: _showIconForUnacknowledgedWarnings
     */
    private boolean _has_showIconForUnacknowledgedWarnings;

    /**
     * Field _ocConfigDirPermission.
     */
    private String _ocConfigDirPermission;

    /**
     * Field _debugMenuPermission.
     */
    private String _debugMenuPermission;

    /**
     * Field _localDataStoreSnapshotDownload.
     */
    private LocalDataStoreSnapshotDownloadComplexType _localDataStoreSnapshotDownload;

    // ----------/
    // - Methods -/
    // ----------/

    public ExplorerComplexType() {
	// Optional primitive fields here each pair a value with a _has_ flag: the setter raises the
	// flag, and the delete method lowers only the flag. Object fields carry no flag; for them,
	// null means unset.
	super();
	// The field initializer already holds "1.1". This call runs after it, so if the two defaults
	// ever differ, a new instance starts with the constructor's value.
	setVersion("1.1");
	// This repeats the "user" default from the field initializer and, running later, wins if the
	// two are edited apart.
	setUnits(UnitSystemEnumStringType.valueOf("user"));
    }

    /**
     * Method deleteAutoLogin.
     */
    public void deleteAutoLogin() {
	// Clears only the presence flag; _autoLogin keeps its last value. After setAutoLogin(true)
	// then deleteAutoLogin(), getAutoLogin() still returns true while hasAutoLogin() returns
	// false.
	this._has_autoLogin = false;
    }

    /**
     * Method deleteLoginMinimumBuildNumber.
     */
    public void deleteLoginMinimumBuildNumber() {
	// The stored number is left as it was. After setLoginMinimumBuildNumber(5) and this call,
	// getLoginMinimumBuildNumber() still returns 5, so read hasLoginMinimumBuildNumber() first.
	this._has_loginMinimumBuildNumber = false;
    }

    /**
     * Method deleteNumberOfTimeSeriesBlobsForWarning.
     */
    public void deleteNumberOfTimeSeriesBlobsForWarning() {
	// The stored count is not reset to 0; only hasNumberOfTimeSeriesBlobsForWarning() changes, to
	// false.
	this._has_numberOfTimeSeriesBlobsForWarning = false;
    }

    /**
     * Method deleteShowIconForUnacknowledgedWarnings.
     */
    public void deleteShowIconForUnacknowledgedWarnings() {
	// Only the flag is lowered; the getter keeps returning whatever was last set.
	this._has_showIconForUnacknowledgedWarnings = false;
    }

    /**
     * Method deleteShowLocationsOutsideVisibilityPeriod.
     */
    public void deleteShowLocationsOutsideVisibilityPeriod() {
	// Only the flag is lowered; getShowLocationsOutsideVisibilityPeriod() keeps its last value.
	this._has_showLocationsOutsideVisibilityPeriod = false;
    }

    /**
     * Method deleteShowThresholdWarningIcons.
     */
    public void deleteShowThresholdWarningIcons() {
	// The value is not restored to its initial true. After setShowThresholdWarningIcons(false) and
	// this call, the getter still returns false while the has method returns false too.
	this._has_showThresholdWarningIcons = false;
    }

    /**
     * Method deleteSomeSeriesCompletelyMissingIconVisible.
     */
    public void deleteSomeSeriesCompletelyMissingIconVisible() {
	// Only the flag is lowered; the stored value stays as last set.
	this._has_someSeriesCompletelyMissingIconVisible = false;
    }

    /**
     * Returns the value of field 'autoLogin'.
     * 
     * @return the value of field 'AutoLogin'.
     */
    public boolean getAutoLogin() {
	// Returns false both when never set and when set to false; only hasAutoLogin() tells the two
	// apart.
	return this._autoLogin;
    }

    /**
     * Returns the value of field 'dateTime'.
     * 
     * @return the value of field 'DateTime'.
     */
    public ExplorerDateTimeSettingsComplexType getDateTime() {
	// Null unless set; no default object is created here.
	return this._dateTime;
    }

    /**
     * Returns the value of field 'debugMenuPermission'.
     * 
     * @return the value of field 'DebugMenuPermission'.
     */
    public String getDebugMenuPermission() {
	return this._debugMenuPermission;
    }

    /**
     * Returns the value of field 'defaultColorSchemes'.
     * 
     * @return the value of field 'DefaultColorSchemes'.
     */
    public DefaultColorSchemesComplexType getDefaultColorSchemes() {
	return this._defaultColorSchemes;
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public String getDescription() {
	return this._description;
    }

    /**
     * Returns the value of field 'displayUnitsLabel'.
     * 
     * @return the value of field 'DisplayUnitsLabel'.
     */
    public String getDisplayUnitsLabel() {
	return this._displayUnitsLabel;
    }

    /**
     * Returns the value of field 'documentViewer'.
     * 
     * @return the value of field 'DocumentViewer'.
     */
    public DocumentViewerComplexType getDocumentViewer() {
	return this._documentViewer;
    }

    /**
     * Returns the value of field 'explorerOptions'.
     * 
     * @return the value of field 'ExplorerOptions'.
     */
    public ExplorerOptionsComplexType getExplorerOptions() {
	return this._explorerOptions;
    }

    /**
     * Returns the value of field 'explorerTasks'.
     * 
     * @return the value of field 'ExplorerTasks'.
     */
    public ExplorerTasksComplexType getExplorerTasks() {
	return this._explorerTasks;
    }

    /**
     * Returns the value of field 'fileMenu'.
     * 
     * @return the value of field 'FileMenu'.
     */
    public FileMenuComplexType getFileMenu() {
	return this._fileMenu;
    }

    /**
     * Returns the value of field 'forecasterNotesNotification'.
     * 
     * @return the value of field 'ForecasterNotesNotification'.
     */
    public ForecasterNotesNotificationComplexType getForecasterNotesNotification() {
	return this._forecasterNotesNotification;
    }

    /**
     * Returns the value of field 'globalDatum'.
     * 
     * @return the value of field 'GlobalDatum'.
     */
    public String getGlobalDatum() {
	return this._globalDatum;
    }

    /**
     * Returns the value of field 'interactiveExportFormats'.
     * 
     * @return the value of field 'InteractiveExportFormats'.
     */
    public InteractiveExportFormatsComplexType getInteractiveExportFormats() {
	return this._interactiveExportFormats;
    }

    /**
     * Returns the value of field 'localDataStoreSnapshotDownload
     * '.
     * 
     * @return the value of field 'LocalDataStoreSnapshotDownload'.
     */
    public LocalDataStoreSnapshotDownloadComplexType getLocalDataStoreSnapshotDownload() {
	return this._localDataStoreSnapshotDownload;
    }

    /**
     * Returns the value of field 'localDatum'.
     * 
     * @return the value of field 'LocalDatum'.
     */
    public String getLocalDatum() {
	return this._localDatum;
    }

    /**
     * Returns the value of field
     * 'locationHistoryBarRelativePeriod'.
     * 
     * @return the value of field 'LocationHistoryBarRelativePeriod'
     *         .
     */
    public RelativePeriodComplexType getLocationHistoryBarRelativePeriod() {
	return this._locationHistoryBarRelativePeriod;
    }

    /**
     * Returns the value of field 'logEventNotification'.
     * 
     * @return the value of field 'LogEventNotification'.
     */
    public LogEventNotificationComplexType getLogEventNotification() {
	return this._logEventNotification;
    }

    /**
     * Returns the value of field 'logPanelConfig'.
     * 
     * @return the value of field 'LogPanelConfig'.
     */
    public LogPanelConfigComplexType getLogPanelConfig() {
	return this._logPanelConfig;
    }

    /**
     * Returns the value of field
     * 'loginEarliestAllowedLocalDataStoreCreationDate'.
     * 
     * @return the value of field 'LoginEarliestAllowedLocalDataStoreCreationDate'
     *         .
     */
    public DateTimeComplexType getLoginEarliestAllowedLocalDataStoreCreationDate() {
	return this._loginEarliestAllowedLocalDataStoreCreationDate;
    }

    /**
     * Returns the value of field 'loginMinimumBuildNumber'.
     * 
     * @return the value of field 'LoginMinimumBuildNumber'.
     */
    public int getLoginMinimumBuildNumber() {
	// Returns 0 both when never set and when set to 0; hasLoginMinimumBuildNumber() separates the
	// cases.
	return this._loginMinimumBuildNumber;
    }

    /**
     * Returns the value of field 'map'.
     * 
     * @return the value of field 'Map'.
     */
    public GeoMapComplexType getMap() {
	// Null unless set; no default map object is created.
	return this._map;
    }

    /**
     * Returns the value of field 'mapPanelName'.
     * 
     * @return the value of field 'MapPanelName'.
     */
    public String getMapPanelName() {
	return this._mapPanelName;
    }

    /**
     * Returns the value of field 'notification'.
     * 
     * @return the value of field 'Notification'.
     */
    public NotificationComplexType getNotification() {
	return this._notification;
    }

    /**
     * Returns the value of field 'numberOfTimeSeriesBlobsForWarning'
     * .
     * 
     * @return the value of field 'NumberOfTimeSeriesBlobsForWarning'
     *         .
     */
    public int getNumberOfTimeSeriesBlobsForWarning() {
	// Returns 0 when never set as well as when set to 0; check
	// hasNumberOfTimeSeriesBlobsForWarning().
	return this._numberOfTimeSeriesBlobsForWarning;
    }

    /**
     * Returns the value of field 'ocConfigDirPermission'.
     * 
     * @return the value of field 'OcConfigDirPermission'.
     */
    public String getOcConfigDirPermission() {
	return this._ocConfigDirPermission;
    }

    /**
     * Returns the value of field 'panelHeaderLabels'.
     * 
     * @return the value of field 'PanelHeaderLabels'.
     */
    public PanelHeadersComplexType getPanelHeaderLabels() {
	return this._panelHeaderLabels;
    }

    /**
     * Returns the value of field 'panelSizes'.
     * 
     * @return the value of field 'PanelSizes'.
     */
    public PanelSizesComplexType getPanelSizes() {
	return this._panelSizes;
    }

    /**
     * Returns the value of field 'parameterListConfig'.
     * 
     * @return the value of field 'ParameterListConfig'.
     */
    public DeprecatedParameterListComplexType getParameterListConfig() {
	return this._parameterListConfig;
    }

    /**
     * Returns the value of field 'piServicePortRange'.
     * 
     * @return the value of field 'PiServicePortRange'.
     */
    public PortRangeComplexType getPiServicePortRange() {
	return this._piServicePortRange;
    }

    /**
     * Returns the value of field 'predefinedDashboards'.
     * 
     * @return the value of field 'PredefinedDashboards'.
     */
    public PredefinedDashboardsComplexType getPredefinedDashboards() {
	return this._predefinedDashboards;
    }

    /**
     * Returns the value of field 'restSettings'. The field
     * 'restSettings' has the following description: This field is
     * deprecated in this version!
     * 
     * @return the value of field 'RestSettings'.
     */
    public DeprecatedRestSettingsComplexType getRestSettings() {
	return this._restSettings;
    }

    /**
     * Returns the value of field 'rollingBarrelOptions'.
     * 
     * @return the value of field 'RollingBarrelOptions'.
     */
    public RollingBarrelOptionsComplexType getRollingBarrelOptions() {
	return this._rollingBarrelOptions;
    }

    /**
     * Returns the value of field 'showIconForUnacknowledgedWarnings
     * '.
     * 
     * @return the value of field 'ShowIconForUnacknowledgedWarnings'
     *         .
     */
    public boolean getShowIconForUnacknowledgedWarnings() {
	// Returns false before any set call, because of the field initializer; the has method is also
	// false then.
	return this._showIconForUnacknowledgedWarnings;
    }

    /**
     * Returns the value of field 'showLocationsOutsideVisibilityPeriod
     * '.
     * 
     * @return the value of field 'ShowLocationsOutsideVisibilityPeriod'
     *         .
     */
    public boolean getShowLocationsOutsideVisibilityPeriod() {
	// With no initializer, this is false until set, the Java default for boolean.
	return this._showLocationsOutsideVisibilityPeriod;
    }

    /**
     * Returns the value of field 'showThresholdWarningIcons'.
     * 
     * @return the value of field 'ShowThresholdWarningIcons'.
     */
    public boolean getShowThresholdWarningIcons() {
	// Returns true on a new instance even though hasShowThresholdWarningIcons() is still false,
	// because the field starts at true.
	return this._showThresholdWarningIcons;
    }

    /**
     * Returns the value of field
     * 'someSeriesCompletelyMissingIconVisible'.
     * 
     * @return the value of field 'SomeSeriesCompletelyMissingIconVisible'
     *         .
     */
    public boolean getSomeSeriesCompletelyMissingIconVisible() {
	// Returns false before any set call; the has method tells an explicit false apart.
	return this._someSeriesCompletelyMissingIconVisible;
    }

    /**
     * Returns the value of field 'statusBar'. The field 'statusBar'
     * has the following description: This field is deprecated in
     * this version!
     * 
     * @return the value of field 'StatusBar'.
     */
    public DeprecatedStatusBarComplexType getStatusBar() {
	return this._statusBar;
    }

    /**
     * Returns the value of field 'statusBarConfig'.
     * 
     * @return the value of field 'StatusBarConfig'.
     */
    public StatusBarComplexType getStatusBarConfig() {
	return this._statusBarConfig;
    }

    /**
     * Returns the value of field 'systemInformation'.
     * 
     * @return the value of field 'SystemInformation'.
     */
    public SystemInformationComplexType getSystemInformation() {
	return this._systemInformation;
    }

    /**
     * Returns the value of field 'systemUnitsLabel'.
     * 
     * @return the value of field 'SystemUnitsLabel'.
     */
    public String getSystemUnitsLabel() {
	return this._systemUnitsLabel;
    }

    /**
     * Returns the value of field 'temporaryImportFormats'.
     * 
     * @return the value of field 'TemporaryImportFormats'.
     */
    public TemporaryImportFormatsComplexType getTemporaryImportFormats() {
	return this._temporaryImportFormats;
    }

    /**
     * Returns the value of field 'timeSeriesStatus'.
     * 
     * @return the value of field 'TimeSeriesStatus'.
     */
    public TimeSeriesStatusEnumStringType getTimeSeriesStatus() {
	return this._timeSeriesStatus;
    }

    /**
     * Returns the value of field 'units'.
     * 
     * @return the value of field 'Units'.
     */
    public UnitSystemEnumStringType getUnits() {
	// Starts as the "user" value from the constructor, but returns null after setUnits(null).
	return this._units;
    }

    /**
     * Returns the value of field 'userDashboards'.
     * 
     * @return the value of field 'UserDashboards'.
     */
    public UserDashboardsComplexType getUserDashboards() {
	return this._userDashboards;
    }

    /**
     * Returns the value of field 'version'.
     * 
     * @return the value of field 'Version'.
     */
    public String getVersion() {
	// Starts as "1.1"; setVersion accepts any string, including null, without checking it.
	return this._version;
    }

    /**
     * Returns the value of field 'vjdbcServicePortRange'.
     * 
     * @return the value of field 'VjdbcServicePortRange'.
     */
    public PortRangeComplexType getVjdbcServicePortRange() {
	return this._vjdbcServicePortRange;
    }

    /**
     * Returns the value of field 'zoomExtents'. The field
     * 'zoomExtents' has the following description: This field is
     * deprecated in this version!
     * 
     * @return the value of field 'ZoomExtents'.
     */
    public DeprecatedZoomExtentsComplexType getZoomExtents() {
	return this._zoomExtents;
    }

    /**
     * Method hasAutoLogin.
     * 
     * @return true if AutoLogin has been set
     */
    public boolean hasAutoLogin() {
	// True only after a setAutoLogin call since construction or since the last deleteAutoLogin.
	// The field initializer does not raise the flag.
	return this._has_autoLogin;
    }

    /**
     * Method hasLoginMinimumBuildNumber.
     * 
     * @return true if LoginMinimumBuildNumber has been set
     */
    public boolean hasLoginMinimumBuildNumber() {
	return this._has_loginMinimumBuildNumber;
    }

    /**
     * Method hasNumberOfTimeSeriesBlobsForWarning.
     * 
     * @return true if NumberOfTimeSeriesBlobsForWarning has been set
     */
    public boolean hasNumberOfTimeSeriesBlobsForWarning() {
	return this._has_numberOfTimeSeriesBlobsForWarning;
    }

    /**
     * Method hasShowIconForUnacknowledgedWarnings.
     * 
     * @return true if ShowIconForUnacknowledgedWarnings has been set
     */
    public boolean hasShowIconForUnacknowledgedWarnings() {
	return this._has_showIconForUnacknowledgedWarnings;
    }

    /**
     * Method hasShowLocationsOutsideVisibilityPeriod.
     * 
     * @return true if ShowLocationsOutsideVisibilityPeriod has been
     *         set
     */
    public boolean hasShowLocationsOutsideVisibilityPeriod() {
	return this._has_showLocationsOutsideVisibilityPeriod;
    }

    /**
     * Method hasShowThresholdWarningIcons.
     * 
     * @return true if ShowThresholdWarningIcons has been set
     */
    public boolean hasShowThresholdWarningIcons() {
	// False on a new instance even though getShowThresholdWarningIcons() already reads true.
	return this._has_showThresholdWarningIcons;
    }

    /**
     * Method hasSomeSeriesCompletelyMissingIconVisible.
     * 
     * @return true if SomeSeriesCompletelyMissingIconVisible has been
     *         set
     */
    public boolean hasSomeSeriesCompletelyMissingIconVisible() {
	return this._has_someSeriesCompletelyMissingIconVisible;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
	// Only ValidationException becomes false; any other exception thrown while validating reaches
	// the caller.
	try {
	    validate();
	} catch (ValidationException vex) {
	    return false;
	}
	// Reached only when validate() returned without throwing.
	return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     *             null or if any SAXException is thrown during
     *             marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     *             object is an invalid instance according to the
     *             schema
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
	    org.exolab.castor.xml.ValidationException {
	// Goes through Castor's static Marshaller.marshal, so each call uses a fresh marshaller with
	// default settings rather than a configured instance.
	Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     *             marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     *             object is an invalid instance according to the
     *             schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     *             null or if any SAXException is thrown during
     *             marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
	    org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
	// Events go to the given SAX handler instead of a character stream; the declared exceptions
	// are the same as for the Writer form.
	Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'autoLogin'.
     * 
     * @param autoLogin the value of field 'autoLogin'.
     */
    public void setAutoLogin(final boolean autoLogin) {
	// The value and its flag are set together, so hasAutoLogin() always reflects a value that was
	// really stored.
	this._autoLogin = autoLogin;
	// Marks the field present even when the value equals the default false, so an explicit false
	// differs from unset.
	this._has_autoLogin = true;
    }

    /**
     * Sets the value of field 'dateTime'.
     * 
     * @param dateTime the value of field 'dateTime'.
     */
    public void setDateTime(final ExplorerDateTimeSettingsComplexType dateTime) {
	// Stores the reference as given, null included; the object is shared with the caller, not
	// copied.
	this._dateTime = dateTime;
    }

    /**
     * Sets the value of field 'debugMenuPermission'.
     * 
     * @param debugMenuPermission the value of field
     *            'debugMenuPermission'.
     */
    public void setDebugMenuPermission(final String debugMenuPermission) {
	this._debugMenuPermission = debugMenuPermission;
    }

    /**
     * Sets the value of field 'defaultColorSchemes'.
     * 
     * @param defaultColorSchemes the value of field
     *            'defaultColorSchemes'.
     */
    public void setDefaultColorSchemes(final DefaultColorSchemesComplexType defaultColorSchemes) {
	this._defaultColorSchemes = defaultColorSchemes;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(final String description) {
	this._description = description;
    }

    /**
     * Sets the value of field 'displayUnitsLabel'.
     * 
     * @param displayUnitsLabel the value of field 'displayUnitsLabel'.
     */
    public void setDisplayUnitsLabel(final String displayUnitsLabel) {
	this._displayUnitsLabel = displayUnitsLabel;
    }

    /**
     * Sets the value of field 'documentViewer'.
     * 
     * @param documentViewer the value of field 'documentViewer'.
     */
    public void setDocumentViewer(final DocumentViewerComplexType documentViewer) {
	this._documentViewer = documentViewer;
    }

    /**
     * Sets the value of field 'explorerOptions'.
     * 
     * @param explorerOptions the value of field 'explorerOptions'.
     */
    public void setExplorerOptions(final ExplorerOptionsComplexType explorerOptions) {
	this._explorerOptions = explorerOptions;
    }

    /**
     * Sets the value of field 'explorerTasks'.
     * 
     * @param explorerTasks the value of field 'explorerTasks'.
     */
    public void setExplorerTasks(final ExplorerTasksComplexType explorerTasks) {
	this._explorerTasks = explorerTasks;
    }

    /**
     * Sets the value of field 'fileMenu'.
     * 
     * @param fileMenu the value of field 'fileMenu'.
     */
    public void setFileMenu(final FileMenuComplexType fileMenu) {
	this._fileMenu = fileMenu;
    }

    /**
     * Sets the value of field 'forecasterNotesNotification'.
     * 
     * @param forecasterNotesNotification the value of field
     *            'forecasterNotesNotification'.
     */
    public void setForecasterNotesNotification(
	    final ForecasterNotesNotificationComplexType forecasterNotesNotification) {
	this._forecasterNotesNotification = forecasterNotesNotification;
    }

    /**
     * Sets the value of field 'globalDatum'.
     * 
     * @param globalDatum the value of field 'globalDatum'.
     */
    public void setGlobalDatum(final String globalDatum) {
	this._globalDatum = globalDatum;
    }

    /**
     * Sets the value of field 'interactiveExportFormats'.
     * 
     * @param interactiveExportFormats the value of field
     *            'interactiveExportFormats'.
     */
    public void setInteractiveExportFormats(final InteractiveExportFormatsComplexType interactiveExportFormats) {
	this._interactiveExportFormats = interactiveExportFormats;
    }

    /**
     * Sets the value of field 'localDataStoreSnapshotDownload'.
     * 
     * @param localDataStoreSnapshotDownload the value of field
     *            'localDataStoreSnapshotDownload'.
     */
    public void setLocalDataStoreSnapshotDownload(
	    final LocalDataStoreSnapshotDownloadComplexType localDataStoreSnapshotDownload) {
	this._localDataStoreSnapshotDownload = localDataStoreSnapshotDownload;
    }

    /**
     * Sets the value of field 'localDatum'.
     * 
     * @param localDatum the value of field 'localDatum'.
     */
    public void setLocalDatum(final String localDatum) {
	this._localDatum = localDatum;
    }

    /**
     * Sets the value of field 'locationHistoryBarRelativePeriod'.
     * 
     * @param locationHistoryBarRelativePeriod the value of field
     *            'locationHistoryBarRelativePeriod'.
     */
    public void setLocationHistoryBarRelativePeriod(
	    final RelativePeriodComplexType locationHistoryBarRelativePeriod) {
	this._locationHistoryBarRelativePeriod = locationHistoryBarRelativePeriod;
    }

    /**
     * Sets the value of field 'logEventNotification'.
     * 
     * @param logEventNotification the value of field
     *            'logEventNotification'.
     */
    public void setLogEventNotification(final LogEventNotificationComplexType logEventNotification) {
	this._logEventNotification = logEventNotification;
    }

    /**
     * Sets the value of field 'logPanelConfig'.
     * 
     * @param logPanelConfig the value of field 'logPanelConfig'.
     */
    public void setLogPanelConfig(final LogPanelConfigComplexType logPanelConfig) {
	this._logPanelConfig = logPanelConfig;
    }

    /**
     * Sets the value of field
     * 'loginEarliestAllowedLocalDataStoreCreationDate'.
     * 
     * @param loginEarliestAllowedLocalDataStoreCreationDate the
     *            value of field
     *            'loginEarliestAllowedLocalDataStoreCreationDate'.
     */
    public void setLoginEarliestAllowedLocalDataStoreCreationDate(
	    final DateTimeComplexType loginEarliestAllowedLocalDataStoreCreationDate) {
	// Stores the reference as given; passing null returns the field to unset.
	this._loginEarliestAllowedLocalDataStoreCreationDate = loginEarliestAllowedLocalDataStoreCreationDate;
    }

    /**
     * Sets the value of field 'loginMinimumBuildNumber'.
     * 
     * @param loginMinimumBuildNumber the value of field
     *            'loginMinimumBuildNumber'.
     */
    public void setLoginMinimumBuildNumber(final int loginMinimumBuildNumber) {
	// Any int is accepted, negatives and 0 included; there is no range check here.
	this._loginMinimumBuildNumber = loginMinimumBuildNumber;
	// Raised even for 0, so hasLoginMinimumBuildNumber() separates an explicit 0 from unset.
	this._has_loginMinimumBuildNumber = true;
    }

    /**
     * Sets the value of field 'map'.
     * 
     * @param map the value of field 'map'.
     */
    public void setMap(final GeoMapComplexType map) {
	this._map = map;
    }

    /**
     * Sets the value of field 'mapPanelName'.
     * 
     * @param mapPanelName the value of field 'mapPanelName'.
     */
    public void setMapPanelName(final String mapPanelName) {
	this._mapPanelName = mapPanelName;
    }

    /**
     * Sets the value of field 'notification'.
     * 
     * @param notification the value of field 'notification'.
     */
    public void setNotification(final NotificationComplexType notification) {
	this._notification = notification;
    }

    /**
     * Sets the value of field 'numberOfTimeSeriesBlobsForWarning'.
     * 
     * @param numberOfTimeSeriesBlobsForWarning the value of field
     *            'numberOfTimeSeriesBlobsForWarning'.
     */
    public void setNumberOfTimeSeriesBlobsForWarning(final int numberOfTimeSeriesBlobsForWarning) {
	// Any int is accepted here; no lower or upper bound is checked.
	this._numberOfTimeSeriesBlobsForWarning = numberOfTimeSeriesBlobsForWarning;
	// Raised even for 0, which the getter would also return when unset.
	this._has_numberOfTimeSeriesBlobsForWarning = true;
    }

    /**
     * Sets the value of field 'ocConfigDirPermission'.
     * 
     * @param ocConfigDirPermission the value of field
     *            'ocConfigDirPermission'.
     */
    public void setOcConfigDirPermission(final String ocConfigDirPermission) {
	this._ocConfigDirPermission = ocConfigDirPermission;
    }

    /**
     * Sets the value of field 'panelHeaderLabels'.
     * 
     * @param panelHeaderLabels the value of field 'panelHeaderLabels'
     *            .
     */
    public void setPanelHeaderLabels(final PanelHeadersComplexType panelHeaderLabels) {
	this._panelHeaderLabels = panelHeaderLabels;
    }

    /**
     * Sets the value of field 'panelSizes'.
     * 
     * @param panelSizes the value of field 'panelSizes'.
     */
    public void setPanelSizes(final PanelSizesComplexType panelSizes) {
	this._panelSizes = panelSizes;
    }

    /**
     * Sets the value of field 'parameterListConfig'.
     * 
     * @param parameterListConfig the value of field
     *            'parameterListConfig'.
     */
    public void setParameterListConfig(final DeprecatedParameterListComplexType parameterListConfig) {
	this._parameterListConfig = parameterListConfig;
    }

    /**
     * Sets the value of field 'piServicePortRange'.
     * 
     * @param piServicePortRange the value of field
     *            'piServicePortRange'.
     */
    public void setPiServicePortRange(final PortRangeComplexType piServicePortRange) {
	this._piServicePortRange = piServicePortRange;
    }

    /**
     * Sets the value of field 'predefinedDashboards'.
     * 
     * @param predefinedDashboards the value of field
     *            'predefinedDashboards'.
     */
    public void setPredefinedDashboards(final PredefinedDashboardsComplexType predefinedDashboards) {
	this._predefinedDashboards = predefinedDashboards;
    }

    /**
     * Sets the value of field 'restSettings'. The field
     * 'restSettings' has the following description: This field is
     * deprecated in this version!
     * 
     * @param restSettings the value of field 'restSettings'.
     */
    public void setRestSettings(final DeprecatedRestSettingsComplexType restSettings) {
	this._restSettings = restSettings;
    }

    /**
     * Sets the value of field 'rollingBarrelOptions'.
     * 
     * @param rollingBarrelOptions the value of field
     *            'rollingBarrelOptions'.
     */
    public void setRollingBarrelOptions(final RollingBarrelOptionsComplexType rollingBarrelOptions) {
	this._rollingBarrelOptions = rollingBarrelOptions;
    }

    /**
     * Sets the value of field 'showIconForUnacknowledgedWarnings'.
     * 
     * @param showIconForUnacknowledgedWarnings the value of field
     *            'showIconForUnacknowledgedWarnings'.
     */
    public void setShowIconForUnacknowledgedWarnings(final boolean showIconForUnacknowledgedWarnings) {
	// The value and the flag change together; delete lowers only the flag afterwards.
	this._showIconForUnacknowledgedWarnings = showIconForUnacknowledgedWarnings;
	// Marks an explicit false as present, which the getter alone cannot show.
	this._has_showIconForUnacknowledgedWarnings = true;
    }

    /**
     * Sets the value of field
     * 'showLocationsOutsideVisibilityPeriod'.
     * 
     * @param showLocationsOutsideVisibilityPeriod the value of field
     *            'showLocationsOutsideVisibilityPeriod'.
     */
    public void setShowLocationsOutsideVisibilityPeriod(final boolean showLocationsOutsideVisibilityPeriod) {
	// The value and the flag change together, as in the other boolean setters.
	this._showLocationsOutsideVisibilityPeriod = showLocationsOutsideVisibilityPeriod;
	// After this, hasShowLocationsOutsideVisibilityPeriod() stays true until the delete method is
	// called.
	this._has_showLocationsOutsideVisibilityPeriod = true;
    }

    /**
     * Sets the value of field 'showThresholdWarningIcons'.
     * 
     * @param showThresholdWarningIcons the value of field
     *            'showThresholdWarningIcons'.
     */
    public void setShowThresholdWarningIcons(final boolean showThresholdWarningIcons) {
	// Setting true gives the same getter result as a new instance; only the flag below changes.
	this._showThresholdWarningIcons = showThresholdWarningIcons;
	// This is the only way the flag becomes true; the true initializer alone does not raise it.
	this._has_showThresholdWarningIcons = true;
    }

    /**
     * Sets the value of field
     * 'someSeriesCompletelyMissingIconVisible'.
     * 
     * @param someSeriesCompletelyMissingIconVisible the value of
     *            field 'someSeriesCompletelyMissingIconVisible'.
     */
    public void setSomeSeriesCompletelyMissingIconVisible(final boolean someSeriesCompletelyMissingIconVisible) {
	// The value and the flag change together.
	this._someSeriesCompletelyMissingIconVisible = someSeriesCompletelyMissingIconVisible;
	// Marks an explicit false as present, distinct from the unset default.
	this._has_someSeriesCompletelyMissingIconVisible = true;
    }

    /**
     * Sets the value of field 'statusBar'. The field 'statusBar' has
     * the following description: This field is deprecated in this
     * version!
     * 
     * @param statusBar the value of field 'statusBar'.
     */
    public void setStatusBar(final DeprecatedStatusBarComplexType statusBar) {
	this._statusBar = statusBar;
    }

    /**
     * Sets the value of field 'statusBarConfig'.
     * 
     * @param statusBarConfig the value of field 'statusBarConfig'.
     */
    public void setStatusBarConfig(final StatusBarComplexType statusBarConfig) {
	this._statusBarConfig = statusBarConfig;
    }

    /**
     * Sets the value of field 'systemInformation'.
     * 
     * @param systemInformation the value of field
     *            'systemInformation'.
     */
    public void setSystemInformation(final SystemInformationComplexType systemInformation) {
	this._systemInformation = systemInformation;
    }

    /**
     * Sets the value of field 'systemUnitsLabel'.
     * 
     * @param systemUnitsLabel the value of field 'systemUnitsLabel'.
     */
    public void setSystemUnitsLabel(final String systemUnitsLabel) {
	this._systemUnitsLabel = systemUnitsLabel;
    }

    /**
     * Sets the value of field 'temporaryImportFormats'.
     * 
     * @param temporaryImportFormats the value of field
     *            'temporaryImportFormats'.
     */
    public void setTemporaryImportFormats(final TemporaryImportFormatsComplexType temporaryImportFormats) {
	this._temporaryImportFormats = temporaryImportFormats;
    }

    /**
     * Sets the value of field 'timeSeriesStatus'.
     * 
     * @param timeSeriesStatus the value of field 'timeSeriesStatus'.
     */
    public void setTimeSeriesStatus(final TimeSeriesStatusEnumStringType timeSeriesStatus) {
	this._timeSeriesStatus = timeSeriesStatus;
    }

    /**
     * Sets the value of field 'units'.
     * 
     * @param units the value of field 'units'.
     */
    public void setUnits(final UnitSystemEnumStringType units) {
	// No null check: setUnits(null) replaces the "user" default, and getUnits() then returns null.
	this._units = units;
    }

    /**
     * Sets the value of field 'userDashboards'.
     * 
     * @param userDashboards the value of field 'userDashboards'.
     */
    public void setUserDashboards(final UserDashboardsComplexType userDashboards) {
	this._userDashboards = userDashboards;
    }

    /**
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(final String version) {
	// No check against "1.1"; whatever is passed, null included, replaces the constructor's value.
	this._version = version;
    }

    /**
     * Sets the value of field 'vjdbcServicePortRange'.
     * 
     * @param vjdbcServicePortRange the value of field
     *            'vjdbcServicePortRange'.
     */
    public void setVjdbcServicePortRange(final PortRangeComplexType vjdbcServicePortRange) {
	this._vjdbcServicePortRange = vjdbcServicePortRange;
    }

    /**
     * Sets the value of field 'zoomExtents'. The field 'zoomExtents'
     * has the following description: This field is deprecated in
     * this version!
     * 
     * @param zoomExtents the value of field 'zoomExtents'.
     */
    public void setZoomExtents(final DeprecatedZoomExtentsComplexType zoomExtents) {
	this._zoomExtents = zoomExtents;
    }

    /**
     * Method unmarshalExplorerComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     *         nl.ixvodex.fews.castor.ExplorerComplexType
     * @throws org.exolab.castor.xml.MarshalException if object is
     *             null or if any SAXException is thrown during
     *             marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     *             object is an invalid instance according to the
     *             schema
     */
    public static nl.ixvodex.fews.castor.ExplorerComplexType unmarshalExplorerComplexType(final java.io.Reader reader)
	    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
	// Unmarshaller.unmarshal returns Object; the cast holds because this class is the requested
	// target type.
	return (nl.ixvodex.fews.castor.ExplorerComplexType) Unmarshaller.unmarshal(
		nl.ixvodex.fews.castor.ExplorerComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     *             object is an invalid instance according to the
     *             schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
	// A new Validator on each call, so validation keeps no state between calls.
	Validator validator = new Validator();
	validator.validate(this);
    }
}
