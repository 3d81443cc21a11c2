/*
 * Holds one explorer configuration as a Castor XML-bound bean, with one private field per setting
 * and a getter and setter for each. Castor's static Unmarshaller builds an instance from a Reader,
 * the setters adjust it, validate or isValid check it, and Marshaller writes it back to a Writer
 * or SAX ContentHandler. Object fields mean "absent" when null, while the five primitive fields
 * each pair with a _has_ flag, because a primitive cannot be null. The setters for those five
 * raise their flag and the matching delete methods lower it, so callers can tell a value that was
 * set from a language default.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.UnitSystemEnumStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Serializable bean whose state is exactly its fields, so copying it through Java serialization
 * carries every setting together with the presence flags of the primitive ones.
 */
public class ExplorerComplexType implements java.io.Serializable {

    /**
     * Starts as "1.1", and the constructor assigns "1.1" again, so changing the default means
     * editing both places.
     */
    private String _version = "1.1";

    private java.lang.String _description;

    private SystemInformationComplexType _systemInformation;

    private java.lang.String _globalDatum;

    private java.lang.String _systemUnitsLabel = "System Units";

    private java.lang.String _displayUnitsLabel = "Display Units";

    /**
     * Defaults to the "user" member of the unit-system enumeration, resolved by name each time an
     * instance is created, and assigned again by the constructor.
     */
    private UnitSystemEnumStringType _units = UnitSystemEnumStringType.valueOf("user");

    private ExplorerDateTimeSettingsComplexType _dateTime;

    private GeoMapComplexType _map;

    private FileMenuComplexType _fileMenu;

    private InteractiveExportFormatsComplexType _interactiveExportFormats;

    private StatusBarComplexType _statusBarConfig;

    private RelativePeriodComplexType _locationHistoryBarRelativePeriod;

    private ExplorerTasksComplexType _explorerTasks;

    private LogPanelConfigComplexType _logPanelConfig;

    private PanelSizesComplexType _panelSizes;

    private PanelHeadersComplexType _panelHeaderLabels;

    private ExplorerOptionsComplexType _explorerOptions;

    private DeprecatedZoomExtentsComplexType _zoomExtents;

    private DeprecatedStatusBarComplexType _statusBar;

    private DeprecatedRestSettingsComplexType _restSettings;

    private RollingBarrelOptionsComplexType _rollingBarrelOptions;

    /**
     * Initialised to false, which looks the same as an explicit false, so _has_autoLogin below is
     * the only record of whether a value was supplied.
     */
    private boolean _autoLogin = false;

    private boolean _has_autoLogin;

    /**
     * Has no initializer, so it reads 0 until set, and only _has_loginMinimumBuildNumber shows
     * whether that 0 came from a setter.
     */
    private int _loginMinimumBuildNumber;

    private boolean _has_loginMinimumBuildNumber;

    private DateTimeComplexType _loginEarliestAllowedLocalDataStoreCreationDate;

    private DeprecatedParameterListComplexType _parameterListConfig;

    private NotificationComplexType _notification;

    private ForecasterNotesNotificationComplexType _forecasterNotesNotification;

    private PortRangeComplexType _piServicePortRange;

    private PortRangeComplexType _vjdbcServicePortRange;

    private boolean _someSeriesCompletelyMissingIconVisible = false;

    private boolean _has_someSeriesCompletelyMissingIconVisible;

    private DocumentViewerComplexType _documentViewer;

    private DefaultColorSchemesComplexType _defaultColorSchemes;

    /**
     * Like the build number above, this reads 0 before any setter call, and the paired flag
     * decides whether the value counts.
     */
    private int _numberOfTimeSeriesBlobsForWarning;

    private boolean _has_numberOfTimeSeriesBlobsForWarning;

    private boolean _showIconForUnacknowledgedWarnings = false;

    private boolean _has_showIconForUnacknowledgedWarnings;

    private java.lang.String _ocConfigDirPermission;

    /**
     * Calls the setters with the same four defaults the field initializers already gave, so both
     * sets of values must stay in step. Because those setters are public and not final, an
     * override in a subclass runs here during construction.
     */
    public ExplorerComplexType() {
        super();
        setVersion("1.1");
        setSystemUnitsLabel("System Units");
        setDisplayUnitsLabel("Display Units");
        setUnits(UnitSystemEnumStringType.valueOf("user"));
    }

    /**
     * Lowers only the presence flag and leaves the stored value in place. For example,
     * setAutoLogin(true) then deleteAutoLogin() leaves getAutoLogin() returning true while
     * hasAutoLogin() returns false, so readers must check the has method first.
     */
    public void deleteAutoLogin() {
        this._has_autoLogin= false;
    }

    /**
     * Same pattern: the stored build number survives, and only hasLoginMinimumBuildNumber() turns
     * false.
     */
    public void deleteLoginMinimumBuildNumber() {
        this._has_loginMinimumBuildNumber= false;
    }

    public void deleteNumberOfTimeSeriesBlobsForWarning() {
        this._has_numberOfTimeSeriesBlobsForWarning= false;
    }

    public void deleteShowIconForUnacknowledgedWarnings() {
        this._has_showIconForUnacknowledgedWarnings= false;
    }

    public void deleteSomeSeriesCompletelyMissingIconVisible() {
        this._has_someSeriesCompletelyMissingIconVisible= false;
    }

    /**
     * Returns the stored value whether or not it was ever set, so on a fresh instance this is
     * false even though hasAutoLogin() is false too.
     */
    public boolean getAutoLogin() {
        return this._autoLogin;
    }

    public ExplorerDateTimeSettingsComplexType getDateTime() {
        return this._dateTime;
    }

    public DefaultColorSchemesComplexType getDefaultColorSchemes() {
        return this._defaultColorSchemes;
    }

    public java.lang.String getDescription() {
        return this._description;
    }

    public java.lang.String getDisplayUnitsLabel() {
        return this._displayUnitsLabel;
    }

    public DocumentViewerComplexType getDocumentViewer() {
        return this._documentViewer;
    }

    public ExplorerOptionsComplexType getExplorerOptions() {
        return this._explorerOptions;
    }

    public ExplorerTasksComplexType getExplorerTasks() {
        return this._explorerTasks;
    }

    public FileMenuComplexType getFileMenu() {
        return this._fileMenu;
    }

    public ForecasterNotesNotificationComplexType getForecasterNotesNotification() {
        return this._forecasterNotesNotification;
    }

    public java.lang.String getGlobalDatum() {
        return this._globalDatum;
    }

    public InteractiveExportFormatsComplexType getInteractiveExportFormats() {
        return this._interactiveExportFormats;
    }

    public RelativePeriodComplexType getLocationHistoryBarRelativePeriod() {
        return this._locationHistoryBarRelativePeriod;
    }

    public LogPanelConfigComplexType getLogPanelConfig() {
        return this._logPanelConfig;
    }

    public DateTimeComplexType getLoginEarliestAllowedLocalDataStoreCreationDate() {
        return this._loginEarliestAllowedLocalDataStoreCreationDate;
    }

    /**
     * Returns 0 when the value was never set or was deleted after being set, so pair it with
     * hasLoginMinimumBuildNumber().
     */
    public int getLoginMinimumBuildNumber() {
        return this._loginMinimumBuildNumber;
    }

    public GeoMapComplexType getMap() {
        return this._map;
    }

    public NotificationComplexType getNotification() {
        return this._notification;
    }

    public int getNumberOfTimeSeriesBlobsForWarning() {
        return this._numberOfTimeSeriesBlobsForWarning;
    }

    public java.lang.String getOcConfigDirPermission() {
        return this._ocConfigDirPermission;
    }

    public PanelHeadersComplexType getPanelHeaderLabels() {
        return this._panelHeaderLabels;
    }

    public PanelSizesComplexType getPanelSizes() {
        return this._panelSizes;
    }

    public DeprecatedParameterListComplexType getParameterListConfig() {
        return this._parameterListConfig;
    }

    public PortRangeComplexType getPiServicePortRange() {
        return this._piServicePortRange;
    }

    public DeprecatedRestSettingsComplexType getRestSettings() {
        return this._restSettings;
    }

    public RollingBarrelOptionsComplexType getRollingBarrelOptions() {
        return this._rollingBarrelOptions;
    }

    public boolean getShowIconForUnacknowledgedWarnings() {
        return this._showIconForUnacknowledgedWarnings;
    }

    public boolean getSomeSeriesCompletelyMissingIconVisible() {
        return this._someSeriesCompletelyMissingIconVisible;
    }

    public DeprecatedStatusBarComplexType getStatusBar() {
        return this._statusBar;
    }

    public StatusBarComplexType getStatusBarConfig() {
        return this._statusBarConfig;
    }

    public SystemInformationComplexType getSystemInformation() {
        return this._systemInformation;
    }

    public java.lang.String getSystemUnitsLabel() {
        return this._systemUnitsLabel;
    }

    public UnitSystemEnumStringType getUnits() {
        return this._units;
    }

    public java.lang.String getVersion() {
        return this._version;
    }

    public PortRangeComplexType getVjdbcServicePortRange() {
        return this._vjdbcServicePortRange;
    }

    public DeprecatedZoomExtentsComplexType getZoomExtents() {
        return this._zoomExtents;
    }

    /**
     * True only between a call to setAutoLogin and the next deleteAutoLogin, or for the whole life
     * of the object if no delete follows.
     */
    public boolean hasAutoLogin() {
        return this._has_autoLogin;
    }

    public boolean hasLoginMinimumBuildNumber() {
        return this._has_loginMinimumBuildNumber;
    }

    public boolean hasNumberOfTimeSeriesBlobsForWarning() {
        return this._has_numberOfTimeSeriesBlobsForWarning;
    }

    public boolean hasShowIconForUnacknowledgedWarnings() {
        return this._has_showIconForUnacknowledgedWarnings;
    }

    public boolean hasSomeSeriesCompletelyMissingIconVisible() {
        return this._has_someSeriesCompletelyMissingIconVisible;
    }

    /**
     * Turns a ValidationException from validate into false, so the reason for the failure is lost.
     * Any other exception thrown during validation is not caught and still reaches the caller.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Passes this object to Castor's static Marshaller, which writes it as XML to the writer. The
     * declared ValidationException means an invalid state can surface here rather than only from
     * validate.
     */
    public void marshal(final java.io.Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Does the same as the Writer variant but sends SAX events to the handler, which is also why
     * it can throw IOException.
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value and raises the presence flag together, so even passing the default false
     * counts as supplied.
     */
    public void setAutoLogin(final boolean autoLogin) {
        this._autoLogin = autoLogin;
        this._has_autoLogin = true;
    }

    /**
     * Like every object-valued setter here, it keeps no flag, so passing null is how an element is
     * cleared.
     */
    public void setDateTime(final ExplorerDateTimeSettingsComplexType dateTime) {
        this._dateTime = dateTime;
    }

    public void setDefaultColorSchemes(final DefaultColorSchemesComplexType defaultColorSchemes) {
        this._defaultColorSchemes = defaultColorSchemes;
    }

    public void setDescription(final java.lang.String description) {
        this._description = description;
    }

    public void setDisplayUnitsLabel(final java.lang.String displayUnitsLabel) {
        this._displayUnitsLabel = displayUnitsLabel;
    }

    public void setDocumentViewer(final DocumentViewerComplexType documentViewer) {
        this._documentViewer = documentViewer;
    }

    public void setExplorerOptions(final ExplorerOptionsComplexType explorerOptions) {
        this._explorerOptions = explorerOptions;
    }

    public void setExplorerTasks(final ExplorerTasksComplexType explorerTasks) {
        this._explorerTasks = explorerTasks;
    }

    public void setFileMenu(final FileMenuComplexType fileMenu) {
        this._fileMenu = fileMenu;
    }

    public void setForecasterNotesNotification(final ForecasterNotesNotificationComplexType forecasterNotesNotification) {
        this._forecasterNotesNotification = forecasterNotesNotification;
    }

    public void setGlobalDatum(final java.lang.String globalDatum) {
        this._globalDatum = globalDatum;
    }

    public void setInteractiveExportFormats(final InteractiveExportFormatsComplexType interactiveExportFormats) {
        this._interactiveExportFormats = interactiveExportFormats;
    }

    public void setLocationHistoryBarRelativePeriod(final RelativePeriodComplexType locationHistoryBarRelativePeriod) {
        this._locationHistoryBarRelativePeriod = locationHistoryBarRelativePeriod;
    }

    public void setLogPanelConfig(final LogPanelConfigComplexType logPanelConfig) {
        this._logPanelConfig = logPanelConfig;
    }

    public void setLoginEarliestAllowedLocalDataStoreCreationDate(final DateTimeComplexType loginEarliestAllowedLocalDataStoreCreationDate) {
        this._loginEarliestAllowedLocalDataStoreCreationDate = loginEarliestAllowedLocalDataStoreCreationDate;
    }

    /**
     * Any int is accepted, including 0 and negative numbers, and the flag marks it as present.
     */
    public void setLoginMinimumBuildNumber(final int loginMinimumBuildNumber) {
        this._loginMinimumBuildNumber = loginMinimumBuildNumber;
        this._has_loginMinimumBuildNumber = true;
    }

    public void setMap(final GeoMapComplexType map) {
        this._map = map;
    }

    public void setNotification(final NotificationComplexType notification) {
        this._notification = notification;
    }

    /**
     * Stores the count and marks it present. Passing 0 still sets the flag, so 0 stays
     * distinguishable from absent.
     */
    public void setNumberOfTimeSeriesBlobsForWarning(final int numberOfTimeSeriesBlobsForWarning) {
        this._numberOfTimeSeriesBlobsForWarning = numberOfTimeSeriesBlobsForWarning;
        this._has_numberOfTimeSeriesBlobsForWarning = true;
    }

    public void setOcConfigDirPermission(final java.lang.String ocConfigDirPermission) {
        this._ocConfigDirPermission = ocConfigDirPermission;
    }

    public void setPanelHeaderLabels(final PanelHeadersComplexType panelHeaderLabels) {
        this._panelHeaderLabels = panelHeaderLabels;
    }

    public void setPanelSizes(final PanelSizesComplexType panelSizes) {
        this._panelSizes = panelSizes;
    }

    public void setParameterListConfig(final DeprecatedParameterListComplexType parameterListConfig) {
        this._parameterListConfig = parameterListConfig;
    }

    public void setPiServicePortRange(final PortRangeComplexType piServicePortRange) {
        this._piServicePortRange = piServicePortRange;
    }

    public void setRestSettings(final DeprecatedRestSettingsComplexType restSettings) {
        this._restSettings = restSettings;
    }

    public void setRollingBarrelOptions(final RollingBarrelOptionsComplexType rollingBarrelOptions) {
        this._rollingBarrelOptions = rollingBarrelOptions;
    }

    /**
     * Records the value and raises its flag, so false is kept as an explicit choice rather than
     * the initial default.
     */
    public void setShowIconForUnacknowledgedWarnings(final boolean showIconForUnacknowledgedWarnings) {
        this._showIconForUnacknowledgedWarnings = showIconForUnacknowledgedWarnings;
        this._has_showIconForUnacknowledgedWarnings = true;
    }

    /**
     * Same pairing as the other primitive setters: value first, then the presence flag.
     */
    public void setSomeSeriesCompletelyMissingIconVisible(final boolean someSeriesCompletelyMissingIconVisible) {
        this._someSeriesCompletelyMissingIconVisible = someSeriesCompletelyMissingIconVisible;
        this._has_someSeriesCompletelyMissingIconVisible = true;
    }

    public void setStatusBar(final DeprecatedStatusBarComplexType statusBar) {
        this._statusBar = statusBar;
    }

    public void setStatusBarConfig(final StatusBarComplexType statusBarConfig) {
        this._statusBarConfig = statusBarConfig;
    }

    public void setSystemInformation(final SystemInformationComplexType systemInformation) {
        this._systemInformation = systemInformation;
    }

    public void setSystemUnitsLabel(final java.lang.String systemUnitsLabel) {
        this._systemUnitsLabel = systemUnitsLabel;
    }

    /**
     * Accepts null, which replaces the "user" default the constructor installed.
     */
    public void setUnits(final UnitSystemEnumStringType units) {
        this._units = units;
    }

    /**
     * Overwrites the "1.1" default with no check on its format.
     */
    public void setVersion(final java.lang.String version) {
        this._version = version;
    }

    public void setVjdbcServicePortRange(final PortRangeComplexType vjdbcServicePortRange) {
        this._vjdbcServicePortRange = vjdbcServicePortRange;
    }

    public void setZoomExtents(final DeprecatedZoomExtentsComplexType zoomExtents) {
        this._zoomExtents = zoomExtents;
    }

    /**
     * Castor's Unmarshaller.unmarshal(Class, Reader) returns Object, so the cast relies on that
     * class argument. Malformed input surfaces as MarshalException and rule violations as
     * ValidationException.
     */
    public static ExplorerComplexType unmarshalExplorerComplexType(final java.io.Reader reader) throws MarshalException, ValidationException {
        return (ExplorerComplexType) Unmarshaller.unmarshal(ExplorerComplexType.class, reader);
    }

    /**
     * Creates a new Castor Validator on every call and keeps no state between calls. A failure is
     * thrown as a ValidationException, which isValid turns into false.
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
