/*
 * Sets up the explorer environment from the active explorer configuration, user settings and
 * system properties. reinit drives the sequence: it replaces the segment selection, loads the
 * explorer config (falling back to a bundled default), clamps display scaling, builds the
 * permissions provider, resets and reapplies colours, and sets title and help. It then picks the
 * deprecated or current config layout, depending on whether the map element is present, to set up
 * date-time, status bar, document viewer and system-time behaviour. Finally it merges notification
 * event codes. Later steps read fields set by earlier ones, such as activeExplorerConfig,
 * firstUserGroupName, dateFormat and t0set, so the call order matters.
 */
package nl.ixvodex.fews.gui.explorer;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import nl.ixvodex.fews.castor.DefaultColorSchemeForGroupComplexType;
import nl.ixvodex.fews.castor.DefaultColorSchemesComplexType;
import nl.ixvodex.fews.castor.DeprecatedRestSettingsComplexType;
import nl.ixvodex.fews.castor.DeprecatedStatusBarComplexType;
import nl.ixvodex.fews.castor.DocumentViewerComplexType;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.ExplorerDateTimeSettingsComplexType;
import nl.ixvodex.fews.castor.ForecasterNotesNotificationComplexType;
import nl.ixvodex.fews.castor.LogEventNotificationComplexType;
import nl.ixvodex.fews.castor.ProxySettingsComplexType;
import nl.ixvodex.fews.castor.StatusBarComplexType;
import nl.ixvodex.fews.castor.SystemInformationComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.UserGroupId;
import nl.ixvodex.fews.castor.types.UnitSystemEnumStringType;
import nl.ixvodex.fews.common.colors.CustomColors;
import nl.ixvodex.fews.common.colors.FewsPredefinedColor;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.gui.FewsColorScheme;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.WaterCoachUtils;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.system.ColorScheme;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.permissions.SystemConfigPermissionsProvider;
import nl.ixvodex.fews.util.FewsLookAndFeel;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.geomap.GeoMapPredefinedColor;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.io.AsynchronousInputStream;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.swing.SwingPredefinedColor;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FewsExplorerEnvironment implements FewsEnvironment {

	private static final Logger log = LogManager.getLogger();

	private String globalDatumName;
	private String localDatumName;
	private String systemUnitsLabel;
	private String displayUnitsLabel;
	private boolean displayUnitsUsed;

	private final ClientType clientType;
	private boolean waterCoachMode = false;

	/**
	 * Document viewer credentials keyed by host name, filled by getDocumentViewerSettings; a host
	 * listed twice keeps its last entry.
	 */
	private final Map<String, UserPassword> hostCredentialsMap = new HashMap<>();
	private String documentViewerProxyHost = null;
	private String documentViewerProxyPort = null;

	private SystemConfigPermissionsProvider systemConfigPermissionsProvider;

	/**
	 * Long.MAX_VALUE stays in place unless the status bar config has a scheduled task end warning.
	 */
	private long showWarningWhenTaskSuspendsWithinMillis = Long.MAX_VALUE;

	private boolean notificationAllManualEvents = false;
	/**
	 * Log event codes combined with "Manual."-prefixed forecaster note codes by
	 * mergeLogEventCodes.
	 */
	private String[] notificationEventCodes = null;
	private boolean acknowledgeManualMessages = false;

	private SegmentSelection segmentSelection = SegmentSelection.NONE;

	private final DataStore dataStore;

	private ConfigFile explorerConfigFile = null;
	private ExplorerComplexType activeExplorerConfig = null;
	/**
	 * True when the explorer config has no map element, which selects the deprecated
	 * initialisation path.
	 */
	private boolean explorerConfigDeprecated;
	private String firstUserGroupName;
	/**
	 * Default log message search period, replaced only when the status bar config gives its own
	 * period.
	 */
	private long logMessageSearchPeriod = 172800000L;

	private FastDateFormat dateFormat = null;
	/**
	 * Set by determineSystemTime once an initial system time has been applied; it then switches
	 * off automatic system time adjusting.
	 */
	private boolean t0set = false;

	private boolean adjustSystemTimeAutomatically = false;

	// if true then system time can be paused by the user
	private boolean allowSystemTimePausing = false;

	// marks that system time pauses
	private volatile boolean systemTimePaused = false;

	/**
	 * The old segment selection is disposed before a new one replaces it. initExplorerConfig must
	 * run first because nearly every later step reads activeExplorerConfig.
	 */
	private void reinit() throws Exception {
		segmentSelection.dispose();
		segmentSelection = new SegmentSelection(this, node -> _lambda$reinit$30(node));

		initExplorerConfig();

		Config config = dataStore.getConfig();

		// init scaling
		int displayScalePercentageDefault = SwingUtils.getDisplayScalingPercentage();
		// The stored percentage is clamped to 100..300 before it is applied, so 80 becomes 100 and
		// 350 becomes 300; look and feel is set up after the scaling is known.
		int displayScalePercentage = UserSettings.getInt("Explorer", "DisplayScalePercentage", displayScalePercentageDefault);
		if (displayScalePercentage < 100) displayScalePercentage = 100;
		if (displayScalePercentage > 300) displayScalePercentage = 300;
		SwingUtils.setDisplayScalingPercentage(displayScalePercentage);
		FewsLookAndFeel.init();

		systemConfigPermissionsProvider = new SystemConfigPermissionsProvider(dataStore, clientType.isStandAlone());

		String userName = SystemUtils.getUserName();
		// The first user group of the current user is kept for getDefaultColorScheme, so the
		// permissions provider must exist before colours are applied.
		this.firstUserGroupName = systemConfigPermissionsProvider.getFirstUserGroupName(userName);

		// Colour state from any earlier run is cleared first, then the system config defaults are
		// applied and the active scheme is applied on top of them.
		CustomColors.clearColors();
		SwingPredefinedColor.clearColorScheme();
		FewsPredefinedColor.clearColorScheme();
		GeoMapPredefinedColor.clearColorScheme();

		dataStore.getConfig().getSystemConfig().applyDefaultCustomColors();
		applyColorScheme();

		initTitle();
		initHelpFile();

		// Missing datum and unit labels become empty strings, so these fields are never null after
		// reinit.
		globalDatumName = activeExplorerConfig.getGlobalDatum() != null ? activeExplorerConfig.getGlobalDatum() : "";
		localDatumName = activeExplorerConfig.getLocalDatum() != null ? activeExplorerConfig.getLocalDatum() : "";

		systemUnitsLabel = activeExplorerConfig.getSystemUnitsLabel() != null ? activeExplorerConfig.getSystemUnitsLabel() : "";
		displayUnitsLabel = activeExplorerConfig.getDisplayUnitsLabel() != null ? activeExplorerConfig.getDisplayUnitsLabel() : "";
		displayUnitsUsed = activeExplorerConfig.getUnits() == UnitSystemEnumStringType.USER;

		explorerConfigDeprecated = activeExplorerConfig.getMap() == null;
		if (explorerConfigDeprecated) {
			initializeUsingDeprecatedExplorerData();
		} else {
			initializeUsingExplorerData();
		}
		initExplorerLogAppenderDateFormat();

		// Log event codes and manual event codes are merged into one array; a "*" manual result
		// sets notificationAllManualEvents instead of being added.
		notificationEventCodes = mergeLogEventCodes(getNotificationLogEventCodes(activeExplorerConfig.getLogEventNotification())
			, getNotificationManualEventCodes(activeExplorerConfig.getForecasterNotesNotification()));

		acknowledgeManualMessages = FewsGuiUtil.bulletinBoardPlusConfigured(config);

		Permissions.getInstance().applyUserSettings();

		segmentSelection.setSelectedSegment(SegmentNode.NONE, false);
	}

	/**
	 * A null codes2 means forecaster note notification is off, so only codes1 is returned. A
	 * single "*" means all manual events, e.g. codes1 {"A"} with codes2 {"*"} returns {"A"} and
	 * sets the flag; otherwise both arrays are combined with Clasz.strings.join.
	 */
	private String[] mergeLogEventCodes(String[] codes1, String[] codes2) {
		if (codes2 == null) return codes1;
		if (codes2.length == 1 && codes2[0].equals("*")) {
			notificationAllManualEvents = true;
			return codes1;
		} else return Clasz.strings.join(codes1, codes2);
	}

	/**
	 * The caption optionally gets the manifest implementation and sources versions; the
	 * titlePostFix system property is appended with no separator, so caption "X" and postfix "
	 * test" give "X test".
	 */
	private void initTitle() {
		String title = activeExplorerConfig.getSystemInformation().getSystemCaption();
		if (activeExplorerConfig.getSystemInformation().getAppendVersionInformationToSystemCaption()) {
			// Append build label to title
			XManifest manifest = App.getManifest();
			title += " - Delft-FEWS " +  manifest.getImplementationVersion() + '-' + manifest.getSourcesVersion();
		}
		if (System.getProperty("titlePostFix") != null)
			title += System.getProperty("titlePostFix");
		App.setProduct(title);
	}

	/**
	 * With no choice element the default help file is used. A configured file must be non-blank,
	 * must not end in .chm and must exist; otherwise a URL is used. Every rejected value is only
	 * logged, and no help is set for it.
	 */
	private void initHelpFile() {
		SystemInformationComplexTypeChoice systemInformationComplexTypeChoice = activeExplorerConfig.getSystemInformation().getSystemInformationComplexTypeChoice();
		if (systemInformationComplexTypeChoice == null) {
			FewsGuiUtil.initHelpFile();
			return;
		} 
		
		String systemHelpFile = systemInformationComplexTypeChoice.getSystemHelpFile();
		if (systemHelpFile != null) {
			if (systemHelpFile.trim().isEmpty()) {
				log.error("Config.Error: Help file specified in explorer config is empty");
			} else if (TextUtils.endsWithIgnoreCase(systemHelpFile, ".chm")) {
				log.error("Config.Error: Chm Help file specified in explorer config is no longer " +
						  "supported since 2016.01. Use pdf help file instead\n" +
						  systemHelpFile);
			} else {
				File helpFile = new File(systemHelpFile);
				if (helpFile.exists()) {
					FewsGuiUtil.setHelpFile(helpFile);
				} else {
					log.error("Config.Error: Can not find help file specified in explorer config " + helpFile);
				}
			}
		} else {
			String uri = systemInformationComplexTypeChoice.getSystemHelpUrl();
			if (uri.trim().isEmpty()) {
				log.error("Config.Error: Help URL specified in explorer config is empty");
			} else {
				try {
					// The URL text is parsed and converted to a URI; a malformed URL (an
					// IOException subtype) or an invalid URI syntax is logged rather than thrown.
					FewsGuiUtil.setHelpUri(new URL(uri).toURI());
				} catch (URISyntaxException | IOException e) {
					log.error("Config.Error: Invalid URL: " + uri);
				}
			}
		}

	}

	private void applyColorScheme() {
		FewsColorScheme.applyColorScheme(getActiveColorScheme(dataStore.getConfig().getSystemConfig()));
	}

	/**
	 * A ColorScheme user setting takes precedence. If it names a scheme the system config does not
	 * know, null is returned straight away and no default is tried; without the setting the
	 * default scheme logic decides.
	 */
	private ColorScheme getActiveColorScheme(SystemConfig systemConfig) {
		ColorScheme activeColorScheme = null;
		// Check if the user wants to use a specific color scheme
		boolean colorSchemeSpecified = UserSettings.variableExistsAndNotEmpty("Explorer", "ColorScheme");
		if (colorSchemeSpecified) {
			activeColorScheme = systemConfig.getColorScheme(
					UserSettings.getString("Explorer", "ColorScheme"));
			if (activeColorScheme == null) return null;
		}
		return activeColorScheme != null
				? activeColorScheme
				: getDefaultColorScheme(systemConfig, activeExplorerConfig.getDefaultColorSchemes());
	}

	/**
	 * Resolution order: the scheme mapped to the user's first group, then the configured default
	 * id, then the scheme at index 0. The id "no color scheme" returns null, and an unknown id is
	 * logged and also falls back to index 0.
	 */
	private ColorScheme getDefaultColorScheme(SystemConfig systemConfig, DefaultColorSchemesComplexType defaultColorSchemesCt) {
		if (defaultColorSchemesCt == null) return systemConfig.getColorScheme(0);

		String defaultColorSchemeId = getUserGroupColorSchemeMap(defaultColorSchemesCt).get(firstUserGroupName);
		if (defaultColorSchemeId == null) defaultColorSchemeId = defaultColorSchemesCt.getDefaultColorSchemeId();

		if (defaultColorSchemeId == null) return systemConfig.getColorScheme(0);
		if (defaultColorSchemeId.equals("no color scheme")) return null;
		ColorScheme colorScheme = systemConfig.getColorScheme(defaultColorSchemeId);
		if (colorScheme == null) {
			log.error("Config.Error: defaultColorScheme " + defaultColorSchemeId + " not defined in colorSchemes");
			return systemConfig.getColorScheme(0);
		}
		return colorScheme;
	}

	/**
	 * Flattens the per-group entries into a group id to scheme id map; if a group appears under
	 * two schemes, the later entry overwrites the earlier one in the HashMap.
	 */
	private static Map<String, String> getUserGroupColorSchemeMap(DefaultColorSchemesComplexType defaultColorSchemesCt) {
		Map<String, String> schemeMap = new HashMap<>();
		for (DefaultColorSchemeForGroupComplexType colorSchemeForGroupCt : defaultColorSchemesCt.getDefaultColorSchemeForGroup()) {
			final String scheme = colorSchemeForGroupCt.getColorSchemeId();
			final UserGroupId[] userGroup = colorSchemeForGroupCt.getUserGroup();

			for (UserGroupId userGroupId : userGroup) {
				schemeMap.put(userGroupId.getId(), scheme);
			}
		}
		return schemeMap;
	}

	private void initExplorerConfig() {
		// The explorer config is the default file of type EXPLORER in the system config files.
		explorerConfigFile = dataStore.getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.EXPLORER);
		if (explorerConfigFile == null) {
			log.error("Config.Error: Can not find active/current explorer.xml in system config");
			explorerConfigFile = ConfigFile.NONE;
		} else {
			try {
				activeExplorerConfig = (ExplorerComplexType) explorerConfigFile.unmarshal(ExplorerComplexType.class);
			} catch (Exception e) {
				log.error(e);
			}
		}
		// Unmarshalling failed or explorerConfigFile was null
		if (activeExplorerConfig != null)
			return;

		try {
			// Fallback: the bundled DefaultExplorer.xml resource is unmarshalled without
			// validation, and explorerConfigFile is set to NONE because no system config file
			// backs it.
			try (LineReader reader = new LineReader(new AsynchronousInputStream(getClass().getResource("DefaultExplorer.xml")))) {
				activeExplorerConfig = (ExplorerComplexType) CastorUtils.unmarshallSkipValidation(reader, "DefaultExplorer.xml", ExplorerComplexType.class);
				explorerConfigFile = ConfigFile.NONE;
			}
		} catch (Exception e) {
			// Failing to read even the bundled default is fatal, since reinit cannot continue
			// without a config.
			throw new RuntimeException(e);
		}
	}

	/**
	 * The deprecated layout must not contain the newer statusBarConfig or dateTime elements;
	 * requireNull rejects them with a message about the config file.
	 */
	private void initializeUsingDeprecatedExplorerData() throws Exception {
		ObjectUtils.requireNull(activeExplorerConfig.getStatusBarConfig(), explorerConfigFile.message(
			"Use statusBar instead of statusBarConfig in the explorer config when you use the openmap.properties"));
		ObjectUtils.requireNull(activeExplorerConfig.getDateTime(), explorerConfigFile.message(
			"Use restSettings instead of dateTime in the explorer config when you use the openmap.properties"));

		DeprecatedRestSettingsComplexType restSettings = activeExplorerConfig.getRestSettings();
		if (restSettings == null) {
			// Without restSettings the defaults are GMT, pattern yyyy-MM-dd HH:mm:ss and an hourly
			// time step.
			initDateTime(TimeZoneUtils.GMT, "yyyy-MM-dd HH:mm:ss", SimpleEquidistantTimeStep.HOUR);
		} else {
			initDateTime(restSettings);
		}

		DeprecatedStatusBarComplexType statusBar = activeExplorerConfig.getStatusBar();
		if (statusBar == null) {
			// Without a status bar element the status bar time format defaults to HH:mm:ss.
			initStatusBarDateTimeFormats("HH:mm:ss");
		} else {
			initStatusBarDateTimeFormats(statusBar.getDateTimeFormat());
			TimeSpanComplexType surf = statusBar.getLogMessageSearchPeriod();

			if (surf != null)
				logMessageSearchPeriod = CastorUtils.createTimeSpanFromCastor(surf, explorerConfigFile);
		}
	}

	/**
	 * The current layout rejects the deprecated explorerOptions, statusBar and restSettings
	 * elements.
	 */
	private void initializeUsingExplorerData() throws Exception {
		ObjectUtils.requireNull(activeExplorerConfig.getExplorerOptions(), explorerConfigFile.message(
			"Do not use the explorerOptions in the explorer config when you don't use the openmap.properties"));
		ObjectUtils.requireNull(activeExplorerConfig.getStatusBar(), explorerConfigFile.message(
			"Use statusBarConfig instead of statusBar in the explorer config when you don't use the openmap.properties"));
		ObjectUtils.requireNull(activeExplorerConfig.getRestSettings(), explorerConfigFile.message(
			"Use dateTime instead of restSettings in the explorer config when you don't use the openmap.properties"));

		ExplorerDateTimeSettingsComplexType dateTimeSettings = activeExplorerConfig.getDateTime();
		if (dateTimeSettings == null) {
			initDateTime(TimeZoneUtils.GMT, "yyyy-MM-dd HH:mm:ss", SimpleEquidistantTimeStep.HOUR);
			// defer init of  systemTimeTrigger until after t0 user settings option has been possibly set
		} else {
			initDateTime(dateTimeSettings);
		}
		// This runs after initDateTime because determineSystemTime parses T0 values with
		// dateFormat.
		initAutomaticSystemTimeAdjusting(dateTimeSettings);
		initSystemTimeTriggering(dateTimeSettings == null ? null : dateTimeSettings.getSystemTimeTrigger());

		DocumentViewerComplexType documentViewerTypeConfig = activeExplorerConfig.getDocumentViewer();
		if (documentViewerTypeConfig != null) {
			getDocumentViewerSettings(documentViewerTypeConfig);
		}
		StatusBarComplexType statusBarComplexType = activeExplorerConfig.getStatusBarConfig();
		// Pausing flags are reset even when no status bar config exists.
		initSystemTimePausing(statusBarComplexType);
		if (statusBarComplexType == null) {
			if (dateTimeSettings == null) initDateTime(TimeZoneUtils.GMT, "yyyy-MM-dd HH:mm:ss", SimpleEquidistantTimeStep.HOUR);
			initStatusBarDateTimeFormats("HH:mm:ss");
		} else {
			initStatusBarDateTimeFormats(statusBarComplexType.getDateTimeFormat());
			TimeSpanComplexType surf = statusBarComplexType.getLogMessageSearchPeriod();

			if (surf != null)
				logMessageSearchPeriod = CastorUtils.createTimeSpanFromCastor(surf, explorerConfigFile);

			// An optional scheduled task end warning sets the span within which a suspending task
			// triggers a warning.
			if (statusBarComplexType.getScheduledTaskEndWarning() != null)
				showWarningWhenTaskSuspendsWithinMillis = CastorUtils.createTimeSpanFromCastor(statusBarComplexType.getScheduledTaskEndWarning().getTime(), explorerConfigFile);
		}
	}

	/**
	 * Each host credential's user and password are resolved through CastorUtils against the config
	 * file and stored by host name. Proxy host and port are only overwritten when proxy settings
	 * are present.
	 */
	private void getDocumentViewerSettings(DocumentViewerComplexType settings) throws Exception {
		for (int i = 0; i < settings.getHostCredentialsCount(); i++) {
			String hostName = settings.getHostCredentials()[i].getHostName();
			UserPassword up = CastorUtils.getUserPassword(settings.getHostCredentials()[i].getUserAndPassword(), explorerConfigFile);
			hostCredentialsMap.put(hostName, UserPassword.create(up.getUser(), up.getPassword()));
		}

		ProxySettingsComplexType proxySettings = settings.getProxySettings();
		if (proxySettings != null) {
			documentViewerProxyHost = proxySettings.getHostName();
			documentViewerProxyPort = proxySettings.getPort();
		}
	}

	/**
	 * Returns null when forecaster notes notification is absent or disabled. eventCode elements
	 * take precedence over eventCodeId values, each getting a "Manual." prefix, e.g. id "Flood"
	 * becomes "Manual.Flood". With neither listed, {"*"} is returned to mean every manual event.
	 */
	private static String[] getNotificationManualEventCodes(ForecasterNotesNotificationComplexType notificationType) {
		if (notificationType == null)
			return null;
		if (!notificationType.getEnabled())
			return null;
		if (notificationType.getEventCodeCount() > 0) {
			String[] codes = new String[notificationType.getEventCodeCount()];
			for (int i = 0; i < notificationType.getEventCodeCount(); i++) {
				codes[i] = "Manual." + notificationType.getEventCode(i).getId();
			}
			return codes;
		} else if (notificationType.getEventCodeIdCount() > 0) {
			String[] codes = new String[notificationType.getEventCodeIdCount()];
			for (int i = 0; i < notificationType.getEventCodeIdCount(); i++) {
				codes[i] = "Manual." + notificationType.getEventCodeId(i);
			}
			return codes;
		} else
			return new String[]{"*"};
	}

	/**
	 * Returns an empty array, not null, when log event notification is absent. A LinkedHashSet
	 * keeps config order, and a code listed twice is logged as a config error while the loop
	 * carries on.
	 */
	private String[] getNotificationLogEventCodes(LogEventNotificationComplexType notificationType) {
		if (notificationType == null)
			return Clasz.strings.emptyArray();

		LinkedHashSet<String> eventCodesIds = new LinkedHashSet<>(notificationType.getEventCodeIdCount());
		for (int i = 0, n = notificationType.getEventCodeIdCount(); i < n; i++) {
			try {
				CollectionUtils.extend(eventCodesIds, notificationType.getEventCodeId(i));
			} catch (DuplicateException e) {
				log.error("Config.Error: " + notificationType.getEventCodeId(i) + " is listed twice in notification event codes\n" + explorerConfigFile);
			}
		}
		return (String[]) Clasz.strings.newArrayFrom(eventCodesIds);
	}

	/**
	 * Figures out if toggle of auto system time adjusting is possible and what the default mode is
	 */
	private void initAutomaticSystemTimeAdjusting(ExplorerDateTimeSettingsComplexType dateTimeSettings) {
		// userInterfaceConfigured is true only when the flag is explicitly present in the config;
		// adjustSystemTimeSpecified is its value, treated as false when absent.
		boolean userInterfaceConfigured = dateTimeSettings != null && dateTimeSettings.hasAdjustSystemTimeAutomatically();
		boolean adjustSystemTimeSpecified = userInterfaceConfigured && dateTimeSettings.getAdjustSystemTimeAutomatically();
		// An initial system time is only determined for stand-alone clients that have not already
		// set T0, and this happens before the adjusting decision because it can set t0set.
		if (clientType.isStandAlone() && !t0set) {
			determineSystemTime(adjustSystemTimeSpecified);
		}

		// In water coach mode adjustSystemTimeAutomatically keeps its current value.
		if (waterCoachMode) // do not use  adjustSystemTimeAutomatically watercoach
			return;

		// Precedence: the autoSystemTime=false system property, then an already set T0, then the
		// configured flag; without any of these, adjusting is on for non-stand-alone clients and
		// off for stand-alone ones.
		if ("false".equals(System.getProperty("autoSystemTime"))) {
			log.warn("AUTO SYSTEM TIME SWITCHED OFF with -DautoSystemTime=false VM parameter debug option");
			adjustSystemTimeAutomatically = false;
		} else if (t0set) {
			if (adjustSystemTimeSpecified)
				log.warn("AUTO SYSTEM TIME SWITCHED OFF due to T0 global properties option");
			adjustSystemTimeAutomatically = false;
		} else if (userInterfaceConfigured) {
			adjustSystemTimeAutomatically = dateTimeSettings.getAdjustSystemTimeAutomatically();
		} else {
			adjustSystemTimeAutomatically = !clientType.isStandAlone();
		}
	}

	/**
	 * Determines the initial system time of FEWS
	 * Order of precedence is:
	 * 1. WC data setup
	 * 2. T0 global property in global.properties
	 * 3. T0 Preference user config or right click T0 set
	 */
	private void determineSystemTime(boolean adjustSystemTimeSpecified) {

		long waterCoachSystemTimeBasedOnSystemProperties = WaterCoachUtils.getWaterCoachDataStartFromSystemProperties();
		// Long.MIN_VALUE is the "no value" result for both the water coach start and the user
		// setting lookup.
		if (waterCoachSystemTimeBasedOnSystemProperties != Long.MIN_VALUE) {
			setSystemTime(waterCoachSystemTimeBasedOnSystemProperties);
			t0set = true;
			return;
		}
		String globalPropertyT0 = GlobalProperties.get("T0", "");
		// The stored user T0 is only used when no global T0 is set and automatic adjusting was not
		// requested, so a global T0 always wins over the user setting.
		if (globalPropertyT0.isEmpty() && !adjustSystemTimeSpecified) {
			long time = UserSettings.getTime("FewsExplorer", "T0", Long.MIN_VALUE, dateFormat);
			if (time != Long.MIN_VALUE) {
				setSystemTime(time);
				t0set = true;
				return;
			}
		}
		if (globalPropertyT0.isEmpty())
			return;
		try {
			// t0set is only set when parsing succeeds; a parse error is logged and leaves the
			// system time unchanged.
			Date T0Date = dateFormat.parse(globalPropertyT0);
			t0set = true;
			setSystemTime(T0Date.getTime());
		} catch (ParseException e) {
			log.error("global property or user settings T0  {} cannot be parsed as time with pattern {}",
					globalPropertyT0, dateFormat.toPattern());
		}
	}

	private void initSystemTimePausing(StatusBarComplexType statusBarConfig) {
		allowSystemTimePausing = false;
		systemTimePaused = false;
		if (statusBarConfig == null)
			return;
		if (statusBarConfig.getSystemTimePauseButton() == null)
			return;
		// Pausing is allowed only when the visible flag is present and true; the paused flag is
		// read only when pausing is allowed, and an absent flag counts as false.
		allowSystemTimePausing = statusBarConfig.getSystemTimePauseButton().hasVisible() && statusBarConfig.getSystemTimePauseButton().getVisible();
		if (!allowSystemTimePausing)
			return;
		systemTimePaused = statusBarConfig.getSystemTimePauseButton().hasPaused() && statusBarConfig.getSystemTimePauseButton().getPaused();
	}

}
