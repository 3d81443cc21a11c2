/*
 * Refreshes the explorer window's status bar, follows changes of the system time and builds
 * tooltips for map locations, parameters and qualifiers. updateStatusBar reads the shared fields
 * systemTime, archiveName, archiveCatalogueIsRunning, archiveVersion and loadingTimeSeriesInfos,
 * and fills status bar slots picked by string keys. autoAdjustSystemTime writes systemTime and
 * displayTime, marks timeSeriesInfosDirty and then calls updateUI. Location tooltips either list
 * verbose debug details or fill a template in two passes: %TAG% through getLocationVar, then @TAG@
 * through getAttributeValue. Several fields are volatile so that writes from other threads become
 * visible to the readers here.
 */
package nl.ixvodex.fews.gui.explorer;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JFrame;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.systemmonitor.PopupLogEntryUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.SetTimesDialog;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RelatedLocations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedRatingCurveTransformation;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.DownloadQueue;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FewsExplorer extends JFrame implements FewsExplorerGuiEnvironment {
	private static final Logger log = LogManager.getLogger();

	private FewsExplorerEnvironment environment;

	private String implementationVersion = FewsGuiUtil.getImplementationVersion();

	private RegionConfig activeRegionConfig = null;
	private ExplorerComplexType activeExplorerConfig = null;

	private boolean databaseTimeSeriesSnapshotUsed = false;
	private ExplorerOptions explorerOptions = new ExplorerOptions();
	/**
	 * Starts true, so the first refresh treats the time series infos as out of date. It is set
	 * again when snapshot use changes and during system time adjustment.
	 */
	private final AtomicBoolean timeSeriesInfosDirty = new AtomicBoolean(true);
	//history
	private volatile boolean locationHistoryBarVisible = false;

	BufferedMapBeanx bufferedMapBean = new BufferedMapBeanx();
	private ExplorerDebugMenu debugMenu = null;

	private final FewsStatusBar statusBar = new FewsStatusBar();
	private long lastMemoryUsage = -1;
	private double lastMemoryUsageFraction = 0;

	//occasionally used non menu guis
	private SetTimesDialog filterPeriodDialog = null;
	/**
	 * When true, getStatusBarSystemTimeBackgroundColor shows the indexing colour in the system
	 * time slot.
	 */
	private volatile boolean loadingTimeSeriesInfos = false;

	/**
	 * Time at which location attributes, relations and rating curves are looked up for tooltips.
	 * It follows systemTime except while the location history bar is visible.
	 */
	private long displayTime;
	/**
	 * Starts at Long.MIN_VALUE so that any real system time counts as a change at the first
	 * adjustment.
	 */
	private volatile long systemTime = Long.MIN_VALUE;
	/**
	 * A null value means no archive is connected. isArchiveConnected, getArchiveName and the
	 * archive colour and tooltip all test it.
	 */
	private volatile String archiveName = null;
	private volatile boolean archiveCatalogueIsRunning = false;
	/**
	 * Compared with implementationVersion to choose between the logged-on colour and the failover
	 * colour.
	 */
	private volatile String archiveVersion = "none";


	/**
	 * Each slot is addressed by key: "2" system time, "3" GMT, "4" local time, "5" last refresh,
	 * "6" system state, "8" acknowledgement icon, plus download, memory, archive and snapshot.
	 * Slots guarded by an option or a configuration check are left untouched when it is off. Each
	 * call also shows at most one pending notification popup and finally stores systemTime in
	 * explorerOptions.
	 */
	private void updateStatusBar() {
		statusBar.setText(Messages.getGlobal().getString("FewsExplorer.34") + environment.getStatusBarSystemTimeDateFormat().format(systemTime), "2");
		statusBar.setBackground(getStatusBarSystemTimeBackgroundColor(), "2");
		long now = VirtualTime.currentTimeMillis();
		statusBar.setText(environment.getStatusBarGmtDateFormat().format(now), "3");
		statusBar.setText(environment.getStatusBarLocalDateFormat().format(now), "4");
		if (explorerOptions.isTimeLastRefresh() && environment.getSynchronizer() != null) {
			long lastSuccessfulSynchronizationStartTime = environment.getSynchronizer().getLastSuccessfulSynchronizationStartTime();
			// Long.MIN_VALUE means no synchronization has succeeded yet, so a fixed message is
			// shown instead of a formatted time.
			if (lastSuccessfulSynchronizationStartTime == Long.MIN_VALUE) {
				statusBar.setText(Messages.getGlobal().getString("FewsExplorer.36"), "5");
			} else {
				statusBar.setText(Messages.getGlobal().getString("FewsExplorer.35") + environment.getStatusBarSystemTimeDateFormat().format(lastSuccessfulSynchronizationStartTime), "5");
			}
		}
		if (explorerOptions.isStatusOfSystem()) {
			FewsExplorerEnvironment.StatusBarState state = environment.determineStatusBarState();
			// A null mc id is passed on as an empty string.
			statusBar.setText(state.getText(TextUtils.defaultIfNull(environment.getSession().getMcId(), "")), "6");
			statusBar.setBackground(state.getColor(), "6");
			if (state == FewsExplorerEnvironment.StatusBarState.ROLLING_BARREL) {
				statusBar.setToolTip(Messages.getGlobal().getString("FewsExplorer.RollingBarrelToolTip"), "6");
			} else {
				statusBar.setToolTip(state.getToolTip(environment.getSession().getMcId()), "6");
			}
		}
		if (explorerOptions.isDownloadSpeed()) {
			double progress = environment.getDataStore().getRuns().getTimeSeriesBlobs().getDatabaseReadProgress();
			long startTime = environment.getDataStore().getRuns().getTimeSeriesBlobs().getDatabaseReadStartTime();
			// With no known read start time, the speed is averaged over roughly the last second.
			if (startTime == Long.MIN_VALUE) startTime = System.currentTimeMillis() - 1000;
			// Sums three byte rates, all averaged since the same start time: the data source, the
			// map download queue and the file speed monitor.
			double speed2 = environment.getDataSource().getAverageBytesPerSecondSince(startTime)
					+ DownloadQueue.getAverageBytesPerSecondSince(startTime)
					+ FileUtils.getSpeedMonitor().getAverageBytesPerSecondSince(startTime);
			// While a connection is open the rate is raised to at least 104857 bytes/s, which the
			// formatting below shows as 0.1 MB/s.
			if (environment.getDataSource().getOpenConnectionCount() > 0) speed2 = Math.max(speed2, 104857.0);
			// Bytes per second are divided by 1048576. For example, 2621440 bytes/s gives 2.5,
			// shown with one decimal and the locale's decimal separator as "2.5 MB/s".
			String text = TextUtils.format((float) speed2 / (1024f * 1024), TextUtils.getDecimalSeparator(), 1, 1, new char[8]) + " MB/s";
			// A finished read (progress 1.0) is shown as an empty bar instead of a full one.
			if (progress == 1.0) progress = 0.0;
			statusBar.setProgress(progress, PredefinedColor.STATUS_BAR_PROGRESS.getColor(), "download");
			statusBar.setText(text, "download");
		}
		statusBar.setIcon(FewsGuiUtil.getAcknowledgementIcon(environment.getUnacknLogLevel(),
				environment.getUnacknManualLogLevel(), activeExplorerConfig.getShowIconForUnacknowledgedWarnings()),
				"8");
		popupNotificationLogEntry();
		if (explorerOptions.isMemoryUsage()) {
			long memoryUsage = MemoryManager.getUsedMemoryAfterLastGC();
			// The fraction is only recomputed when the used-after-GC value changes. For example,
			// 7.2 GB used of an 8 GB heap gives 0.9, which still counts as normal; any fraction
			// above 0.9 switches to the warning colour.
			if (lastMemoryUsage != memoryUsage) {
				lastMemoryUsage = memoryUsage;
				lastMemoryUsageFraction = (double) memoryUsage / MemoryManager.HEAP_SIZE;
			}
			Color color = lastMemoryUsageFraction > .9 ? PredefinedColor.STATUS_BAR_CAPACITY_WARNING.getColor() :
					PredefinedColor.STATUS_BAR_CAPACITY.getColor();
			statusBar.setText(ByteSize.toString(memoryUsage), "memory");
			statusBar.setProgress(lastMemoryUsageFraction, color, "memory");
		}
		// The archive slot is only filled when the system configuration names an archive.
		if (environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive() != Archive.NONE) {
			statusBar.setBackground(getStatusBarArchiveBackgroundColor(), "archive");
			statusBar.setText(getArchiveName(), "archive");
			statusBar.setToolTip(getStatusBarArchiveToolTip(), "archive");
		}
		if (environment.loadSnapshotAllowed()) {
			// The snapshot slot changes colour and tooltip when a newer snapshot file is
			// available. Both tooltips show the parent folder of the configured snapshot file.
			boolean newerFdbAvailable = FewsGuiUtil.isNewerFdbAvailable(activeExplorerConfig.getLocalDataStoreSnapshotDownload().getFile());
			statusBar.setBackground(newerFdbAvailable ? PredefinedColor.STATUS_BAR_SNAPSHOT_UPDATE.getColor() : PredefinedColor.STATUS_BAR_SNAPSHOT.getColor(), "snapshot");
			String toolTipText = newerFdbAvailable ?
					MessageFormat.format(Messages.getGlobal().getString("FewsExplorer.StatusBarSnapshotUpdateToolTip"), new File(activeExplorerConfig.getLocalDataStoreSnapshotDownload().getFile()).getParent()) :
					MessageFormat.format(Messages.getGlobal().getString("FewsExplorer.StatusBarSnapshotToolTip"), new File(activeExplorerConfig.getLocalDataStoreSnapshotDownload().getFile()).getParent());
			statusBar.setToolTip(toolTipText, "snapshot");
		}

		explorerOptions.setCurrentSystemTime(systemTime);
	}

	boolean isArchiveConnected() {
		return archiveName != null;
	}

	boolean isDatabaseTimeSeriesSnapshotUsed() {
		return databaseTimeSeriesSnapshotUsed;
	}

	/**
	 * A change in snapshot use invalidates the cached time series infos.
	 */
	void setDatabaseTimeSeriesSnapshotUsed(boolean databaseTimeSeriesSnapshotUsed) {
		this.databaseTimeSeriesSnapshotUsed = databaseTimeSeriesSnapshotUsed;
		timeSeriesInfosDirty.set(true);
	}

	String getArchiveVersion() {
		return archiveVersion;
	}

	/**
	 * Returns "Archive: " followed by the archive name, or the not-connected text when no name is
	 * set.
	 */
	private String getArchiveName() {
		String s1 = Messages.getGlobal().getString("FewsExplorer.Archive");
		String s2 = Messages.getGlobal().getString("FewsExplorer.NotConnectedToArchive");
		return s1 + ": " + (archiveName != null ? archiveName : s2);
	}

	/**
	 * Logged-off when there is no archive name or the catalogue is not running. Logged-on when the
	 * archive version equals this build's version. Failover when the two versions differ.
	 */
	private Color getStatusBarArchiveBackgroundColor() {
		if (archiveName != null && archiveCatalogueIsRunning) {
			return archiveVersion.equals(implementationVersion) ? PredefinedColor.STATUS_BAR_LOGGED_ON.getColor() : PredefinedColor.STATUS_BAR_FAILOVER.getColor();
		} else {
			return PredefinedColor.STATUS_BAR_LOGGED_OFF.getColor();
		}
	}

	/**
	 * Tests the same conditions in the same order as the background colour, so the tooltip always
	 * explains the colour shown.
	 */
	private String getStatusBarArchiveToolTip() {
		if (archiveName == null) return Messages.getGlobal().getString("FewsExplorer.NotConnectedToArchiveToolTip");
		if (!archiveCatalogueIsRunning) return Messages.getGlobal().getString("FewsExplorer.NotConnectedToCatalogueToolTip");
		if (archiveVersion.equals(implementationVersion)) {
			return TextUtils.format(Messages.getGlobal().getString("FewsExplorer.ConnectedToArchiveToolTip"), archiveVersion);
		} else {
			return TextUtils.format(Messages.getGlobal().getString("FewsExplorer.ConnectedToOldArchiveToolTip"), archiveVersion, implementationVersion);
		}
	}

	/**
	 * Takes at most one entry per call, so a backlog of notifications is shown one per status bar
	 * refresh.
	 */
	private void popupNotificationLogEntry() {
		LogEntry logEntry = environment.getNotificationLogEventsQueue().poll();
		if (logEntry == null) return;
		PopupFrame.popup(PopupLogEntryUtils.formatMessage(logEntry, environment.getDateFormat()), PopupLogEntryUtils.getPopupLevel(logEntry));
	}

	/**
	 * Indexing takes priority over a paused time. Otherwise the current background is kept, which
	 * leaves the slot's colour unchanged.
	 */
	private Color getStatusBarSystemTimeBackgroundColor() {
		if (loadingTimeSeriesInfos) return PredefinedColor.STATUS_BAR_INDEXING_BACKGROUND.getColor();
		if (environment.isAllowSystemTimePausing() && environment.isSystemTimePaused())
			return PredefinedColor.STATUS_BAR_TIME_PAUSED_BACKGROUND.getColor();
		return statusBar.getBackground();
	}



	/**
	 * Returns at once unless the environment reports that an adjustment is needed. setTimeZero
	 * runs before getSystemTime so that the value read reflects the adjustment.
	 */
	private void autoAdjustSystemTime() {
		if (!environment.needsSystemTimeAdjusting()) return;
		environment.setTimeZero();

		long systemTime = environment.getSystemTime();
		if (this.systemTime != systemTime) {
			// System time has changed
			this.systemTime = systemTime;

			if (filterPeriodDialog != null) filterPeriodDialog.updateDisplayTime(systemTime);
			// While the history bar is visible, displayTime keeps the value it was given there.
			if (!locationHistoryBarVisible) {
				// Keep up with system time
				displayTime = systemTime;
			}
			if (!databaseTimeSeriesSnapshotUsed) {
				timeSeriesInfosDirty.set(true);
			}
		}
		// On each adjustment that gets this far, the infos are marked dirty when no database
		// snapshot is in use, and then the UI is refreshed.
		if (!databaseTimeSeriesSnapshotUsed) {
			timeSeriesInfosDirty.set(true);
		}
		updateUI();
	}

	/**
	 * Must run on the event dispatch thread. Coordinates are shown only when that option is on,
	 * but the map tooltip is refreshed on every move.
	 */
	private void bufferedMapBeanMouseMovedListener(MouseEvent e) {
		assert EventQueue.isDispatchThread();
		assert e != null;
		if (explorerOptions.isMouseCoordinates()) displayMouseCoordinates(e.getX(), e.getY());
		displayBufferedMapBeanToolTip(e);
	}

	private void displayBufferedMapBeanToolTip(MouseEvent e) {
		assert EventQueue.isDispatchThread();
		String text = bufferedMapBean.getDefaultToolTipText(e);
		bufferedMapBean.setToolTipText(text);
	}

	/**
	 * In verbose debug mode, returns a newline-joined list: the location or info, its defining
	 * set, the sets it belongs to, its visibility period, its config files, and its relations and
	 * attributes at displayTime. Otherwise the location must be non-null and a template is filled.
	 */
	private String getLocationToolTipText(Location location, TimeSeriesInfo info) {
		if (debugMenu.isVerboseLocationToolTipsVisible()) {
			if (location != null) {
				List<Object> items = new ArrayList<>();
				if (info == TimeSeriesInfo.NONE) items.add(location);
				else items.add(info);
				LocationSets locationSets = activeRegionConfig.getLocationSets();
				if (location.getResourceLocationSetId() != null)
					items.add("Defined by location set " + locationSets.get(location.getResourceLocationSetId()));
				LocationSet[] sets = locationSets.getLocationSetsForLocation(location);
				// The threshold is 1 when the location has a defining set and 0 otherwise. For
				// example, a defining set plus one set in total adds no list, while two sets in
				// total do.
				if (sets.length > (location.getResourceLocationSetId() == null ? 0 : 1)) {
					items.add("Member of location sets");
					CollectionUtils.addAll(items, sets);
				}
				if (location.getVisibilityPeriod() != Period.ANY_TIME)
					items.add(location.getVisibilityPeriod());
				CollectionUtils.addAll(items, location.getConfigFiles());
				RelatedLocations relatedLocations = location.getRelatedLocations(displayTime);
				if (relatedLocations != RelatedLocations.NONE) items.add("relations " + relatedLocations);
				Attributes attributes = location.getAttributes(displayTime);
				if (attributes.isAvailable()) items.add(attributes);
				return TextUtils.join(items, '\n', '\0');
			} else return info.toString();

		} else {
			String toolTipText;
			// The location's own tooltip is used only when it holds a '%' marker or the text
			// "html"; otherwise the default template is built.
			if (location.getToolTipText() != null && (location.getToolTipText().indexOf('%') != -1 || location.getToolTipText().contains("html"))) {
				toolTipText = location.getToolTipText();
			} else {
				toolTipText = getDefaultLocationToolTipTemplate(location, info);
			}
			return fillLocationTemplate(location, info, toolTipText);
		}
	}

	/**
	 * Returns null unless verbose tooltips are on. Otherwise joins the parameter's text, its
	 * config files and, when available, its attributes at displayTime.
	 */
	private String getParameterToolTipText(Parameter parameter) {
		if (!debugMenu.isVerboseLocationToolTipsVisible()) return null;
		String s = parameter.toString() + "\n" + TextUtils.join(parameter.getConfigFiles(), '\n', '\0');
		Attributes attributes = parameter.getAttributes(displayTime);
		if (attributes.isAvailable()) s += "\n" + attributes;
		return s;
	}

	/**
	 * Works the same way as getParameterToolTipText, but for a qualifier.
	 */
	private String getQualifierToolTipText(Qualifier qualifier) {
		if (!debugMenu.isVerboseLocationToolTipsVisible()) return null;
		String s = qualifier.toString() + "\n" + TextUtils.join(qualifier.getConfigFiles(), '\n', '\0');
		Attributes attributes = qualifier.getAttributes(displayTime);
		if (attributes.isAvailable()) s += "\n" + attributes;
		return s;
	}

	/**
	 * First pass replaces %TAG% with getLocationVar values. Any '@' in those values is turned into
	 * '\0' so the second pass does not read it as a marker, and it is turned back afterwards. Tags
	 * that resolve to null become empty. On any exception a warning is logged and null is
	 * returned.
	 */
	private String fillLocationTemplate(Location location, TimeSeriesInfo info, String toolTipText) {
		Arguments.require.notNull(location).notNull(toolTipText).notNull(info);
		// Text with neither marker is returned unchanged and not trimmed.
		if (toolTipText.indexOf('%') == -1 && toolTipText.indexOf('@') == -1) return toolTipText;
		try {
			String s = TextUtils.replaceTags(toolTipText, '%', '%', tag -> {
				String varValue = getLocationVar(tag, location, info);
				if (varValue == null) return "";
				else return varValue.replace('@', '\0');
			});
			// Without '@' markers the second pass is skipped. For example, "%NAME% @H@" with name
			// "A@B" and attribute H "12" becomes "A\0B @H@", then "A\0B 12", then "A@B 12".
			if (toolTipText.indexOf('@') == -1) return s.replace('\0', '@').trim();
			return TextUtils.replaceTags(s, '@', '@', tag -> {
				String varValue = getAttributeValue(location, tag);
				if (varValue == null) return "";
				else return varValue;
			}).replace('\0', '@').trim();
		} catch (Exception e) {
			log.warn("Could not translate message " + toolTipText + " " + e.getMessage(), e);
		}
		return null;
	}

	/**
	 * A tag naming an attribute def reads it from the location at displayTime. Otherwise the tag
	 * is read as "relation:attribute" and the attribute is taken from the related location. null
	 * is returned at any step that finds nothing.
	 */
	private String getAttributeValue(Location location, String s) {
		AttributeDefs attributeDefs = activeRegionConfig.getAttributeDefs();
		AttributeDef attrDef = attributeDefs.get(s);
		if (attrDef != null) {
			return location.getAttributes(displayTime).getText(TaskRunDescriptor.NONE, attrDef);
		}
		//Check for attributes of related locations
		String relationId = TextUtils.leftFrom(s, ':');
		// Without a left part there is no relation to follow.
		if (relationId == null) return null;
		LocationRelation relation = activeRegionConfig.getLocations().getRelations().get(relationId);
		if (relation == null) return null;
		Location relatedLocation = location.getRelatedLocations(displayTime).get(relation);
		if (relatedLocation == null) return null;
		attrDef = attributeDefs.get(TextUtils.rightFrom(s, ':'));
		if (attrDef == null) return null;
		return relatedLocation.getAttributes(displayTime).getText(TaskRunDescriptor.NONE, attrDef);
	}

	/**
	 * ID, NAME and DESCRIPTION come straight from the location. Value and time tags need a
	 * parameter, taken from the info or else from its first value info. RATING_CURVE_ID needs a
	 * deprecated rating curve valid at displayTime. Any other name gives null.
	 */
	private String getLocationVar(String varName, Location location, TimeSeriesInfo info) {
		switch (varName) {
			case "ID":
				return location.getId();
			case "NAME":
				return location.getName();
			case "DESCRIPTION":
				return location.getDescription();
			default:
				Parameter parameter = null;
				TimeSeriesType timeSeriesType = null;
				if (info.getParameter() != Parameter.NONE) {
					parameter = info.getParameter();
					timeSeriesType = info.getTimeSeriesType();
				} else if (info.getFirstValueInfo() != null && info.getFirstValueInfo().getParameter() != Parameter.NONE) {
					parameter = info.getFirstValueInfo().getParameter();
					timeSeriesType = info.getFirstValueInfo().getTimeSeriesType();
				}
				if (parameter != null) {
					switch (varName) {
						case "LAST_VALUE":
							return format(info.getLastValue(), parameter, true);
						case "LAST_VALUE_TIME":
							return format(info.getLastValueTime());
						case "FORECAST_START_TIME":
							// Historical series have no forecast start, so the tag resolves to
							// nothing.
							return timeSeriesType.isHistorical() ? null : format(getStartForecastTime(info));
						case "MAXIMUM_VALUE":
							return format(info.getMaxValue(), parameter, true);
						case "MAXIMUM_VALUE_TIME":
							return format(info.getMaxValueTime());
						case "MINIMUM_VALUE":
							return format(info.getMinValue(), parameter, true);
						case "MINIMUM_VALUE_TIME":
							return format(info.getMinValueTime());
					}
				}
				DeprecatedRatingCurveTransformation transformation = activeRegionConfig.getDeprecatedRatingCurves().getUsingLocationId(location.getId());
				if (transformation != null) {
					Period period = transformation.getValidPeriodForTime(displayTime);
					if (period != null) {
						switch (varName) {
							case "RATING_CURVE_ID":
								return transformation.getRatingCurveIdConfiguredForPeriod(period);
						}
					}
				}
		}

		return null;
	}

	/**
	 * Returns null when there is no last value info or no parameter. A last value recorded for a
	 * different location is formatted as NaN instead of its value.
	 */
	private static String getLastValuePostFix(ExplorerLocation explorerLocation, boolean appendUnit) {
		TimeSeriesInfo histInfo = explorerLocation.getFirstParameterTimeSeriesInfo().getLastValueInfo();
		if (histInfo == null) return null;
		Parameter parameter = histInfo.getParameter();
		if (parameter == Parameter.NONE) return null;
		if (!explorerLocation.getLocation().equals(histInfo.getLocation())) {
			return format(Float.NaN, parameter, appendUnit);
		}
		return format(histInfo.getLastValue(), parameter, appendUnit);
	}

	/**
	 * Returns Long.MIN_VALUE when there is no set, the type is not a forecast, or there is no task
	 * run. Otherwise it returns the external forecast time when the type has one, or else the task
	 * run's time zero.
	 */
	private static long getStartForecastTime(TimeSeriesInfo info) {
		TimeSeriesSet.AnyLocation timeSeriesSet = info.getTimeSeriesSet();
		if (timeSeriesSet == null) return Long.MIN_VALUE;
		TimeSeriesType timeSeriesType = timeSeriesSet.getTimeSeriesType();
		if (!timeSeriesType.isForecast()) return Long.MIN_VALUE;
		if (timeSeriesType.hasExternalForecastTime()) return info.getLastExternalForecastTime();
		TaskRunDescriptor forecastTaskRunDescriptor = info.getModuleRunDescriptor().getTaskRunDescriptor();
		if (forecastTaskRunDescriptor == TaskRunDescriptor.NONE) return Long.MIN_VALUE;
		return forecastTaskRunDescriptor.getTime0();
	}

}
