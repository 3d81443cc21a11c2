/*
 * Builds the main explorer window's status-bar state and the tooltips for map locations,
 * parameters and qualifiers. A background thread loads time series infos; volatile flags such as
 * loadingTimeSeriesInfos, archiveName and systemTime are shared between that thread and the event
 * dispatch thread. autoAdjustSystemTime refreshes systemTime and displayTime and marks all cached
 * series dirty. The tooltip code reads those times. Tooltips are either a verbose debug dump or a
 * template whose %TAG% and @ATTR@ placeholders are filled from the location, its TimeSeriesInfo,
 * its attributes and any rating curve that uses it.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import nl.ixvodex.fews.common.colors.FewsPredefinedColor;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.plugin.systemmonitor.PopupLogEntryUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.SetTimesDialog;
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
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.DirtyTimeSeriesCollector;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.netcdf.NetcdfVariableSectionReference;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.SwingPredefinedColor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FewsExplorer extends JDisposableFrame implements FewsExplorerGuiEnvironment {

	private static final Logger log = LogManager.getLogger();

	/**
	 * Supplies the notification queue, the date format, time-zero handling and the system-time
	 * pause state; every method that reads it assumes it has been set.
	 */
	private FewsExplorerEnvironment environment;

	/**
	 * Compared with archiveVersion to tell a matching archive from an older one, in both the
	 * status-bar colour and the tooltip.
	 */
	private String implementationVersion = FewsGuiUtil.getImplementationVersion();

	private RegionConfig activeRegionConfig = null;
	private boolean databaseTimeSeriesSnapshotUsed = false;
	private ExplorerOptions explorerOptions = new ExplorerOptions();
	private DirtyTimeSeriesCollector dirtyTimeSeriesCollector = null;
	/**
	 * Volatile because it is read off the event thread; while the history bar is visible,
	 * displayTime is no longer overwritten by a new system time.
	 */
	private volatile boolean locationHistoryBarVisible = false;

	final BufferedMapBeanx bufferedMapBean = disposables.add(new BufferedMapBeanx());

	private ExplorerDebugMenu debugMenu = null;

	private final FewsStatusBar statusBar = new FewsStatusBar(true);
	private SetTimesDialog filterPeriodDialog = null;

	/**
	 * True while the loader thread works; the system-time status-bar field then shows the indexing
	 * colour ahead of every other state.
	 */
	private volatile boolean loadingTimeSeriesInfos = false;
	/**
	 * Time at which location attributes, relations and rating-curve validity are evaluated for
	 * tooltips; it follows systemTime unless the history bar is shown.
	 */
	private long displayTime;
	/**
	 * Starts at Long.MIN_VALUE so that the first system time fetched by autoAdjustSystemTime
	 * counts as a change.
	 */
	private volatile long systemTime = Long.MIN_VALUE;
	private volatile String archiveName = null;
	private volatile boolean archiveCatalogueIsRunning = false;
	/**
	 * Starts as "none", so it differs from the implementation version until a real archive version
	 * is stored.
	 */
	private volatile String archiveVersion = "none";

	private final ExtendedThread loadTimeSeriesInfosThread = disposables.add(ThreadUtils.newThread(this::loadTimeSeriesInfosRunnable, "_FewsExplorer Load Time Series Info Thread"));

	/**
	 * The dirty mark is set before the loader thread is interrupted, so whatever that thread does
	 * next already sees every series as dirty.
	 */
	void setDatabaseTimeSeriesSnapshotUsed(final boolean databaseTimeSeriesSnapshotUsed) {
		this.databaseTimeSeriesSnapshotUsed = databaseTimeSeriesSnapshotUsed;
		dirtyTimeSeriesCollector.markAllDirty();
		ThreadUtils.interrupt(loadTimeSeriesInfosThread);
	}

	String getArchiveVersion() {
		return archiveVersion;
	}

	/**
	 * Returns the localized archive label, ": " and either the archive name or the not-connected
	 * text when no archive name is set.
	 */
	String getArchiveName() {
		final String label = Messages.get("FewsExplorer.Archive");
		final String notConnected = Messages.get("FewsExplorer.NotConnectedToArchive");
		return	label + ": " +
				(archiveName != null ? archiveName : notConnected);
	}

	/**
	 * Checks in priority order: an active NetCDF read shows the synchronising colour; an archive
	 * with a running catalogue shows logged-on if the versions match and failover if not; anything
	 * else shows logged-off.
	 */
	private Color getStatusBarArchiveBackgroundColor() {
		if (NetcdfVariableSectionReference.isReading()) {
			return FewsExplorerEnvironment.StatusBarState.SYNCHRONISING.getColor();
		} else if (archiveName != null && archiveCatalogueIsRunning) {
			return archiveVersion.equals(implementationVersion)
					? FewsPredefinedColor.STATUS_BAR_LOGGED_ON.getColor()
					: FewsPredefinedColor.STATUS_BAR_FAILOVER.getColor();
		} else {
			return FewsPredefinedColor.STATUS_BAR_LOGGED_OFF_FROM_ARCHIVE.getColor();
		}
	}

	/**
	 * Follows the same order as the background colour so that tooltip and colour agree; the
	 * old-archive message receives both the archive version and the application version.
	 */
	private String getStatusBarArchiveToolTip() {
		if (archiveName == null) {
			return Messages.get("FewsExplorer.NotConnectedToArchiveToolTip");
		} else if (!archiveCatalogueIsRunning) {
			return Messages.get("FewsExplorer.NotConnectedToCatalogueToolTip");
		} else if (archiveVersion.equals(implementationVersion)) {
			return TextUtils.format(Messages.get("FewsExplorer.ConnectedToArchiveToolTip"), archiveVersion);
		} else {
			return TextUtils.format(Messages.get("FewsExplorer.ConnectedToOldArchiveToolTip"), archiveVersion, implementationVersion);
		}
	}

	/**
	 * Shows at most one queued notification per call; an empty queue returns without showing
	 * anything.
	 */
	private void popupNotificationLogEntry() {
		final LogEntry entry = environment.getNotificationLogEventsQueue().poll();
		if (entry == null) return;
		PopupFrame.popup(PopupLogEntryUtils.formatMessage(entry, environment.getDateFormat()), PopupLogEntryUtils.getPopupLevel(entry));
	}

	/**
	 * Checks in priority order: indexing, then the icon loader (only with debug logging on), then
	 * paused system time (only when pausing is allowed), and otherwise the status bar's own
	 * background.
	 */
	private Color getStatusBarSystemTimeBackgroundColor() {
		if (loadingTimeSeriesInfos) return FewsPredefinedColor.STATUS_BAR_INDEXING_BACKGROUND.getColor();
		if (environment.isIfdIconLoaderRunning() && log.isDebugEnabled()) return SwingPredefinedColor.ALERT_YELLOW.getColor();
		if (environment.isAllowSystemTimePausing()
				&& environment.isSystemTimePaused()) return FewsPredefinedColor.STATUS_BAR_TIME_PAUSED_BACKGROUND.getColor();
		else return statusBar.getBackground();
	}

	private void autoAdjustSystemTime() {

		// Only auto-adjust system time when the environment asks for it.
		if (!environment.needsSystemTimeAdjusting()) return;

		// Get system time from FEWS using the current timeZero setting.
		environment.setTimeZero();
		final long systemTime = environment.getSystemTime();

		// Only a real change updates the period dialog and displayTime; displayTime keeps its
		// value while the history bar is visible.
		if (this.systemTime != systemTime) {
			this.systemTime = systemTime;
			if (filterPeriodDialog != null) filterPeriodDialog.updateDisplayTime(systemTime);
			if (!locationHistoryBarVisible) this.displayTime = systemTime;
			if (!databaseTimeSeriesSnapshotUsed) dirtyTimeSeriesCollector.markAllDirty();
		}
		if (!databaseTimeSeriesSnapshotUsed) dirtyTimeSeriesCollector.markAllDirty();
		updateUI();
	}

	/**
	 * The tooltip location is cleared before the new text is set, so the tooltip is placed at its
	 * default position for this mouse position.
	 */
	private void bufferedMapBeanMouseMovedListener(final MouseEvent event) {
		bufferedMapBean.setToolTipLocation(null);

		assert ThreadUtils.isEventDispatchThread();
		assert event != null;

		if (explorerOptions.isMouseCoordinates()) {
			displayMouseCoordinates(event.getX(), event.getY());
		}
		displayBufferedMapBeanToolTip(event);
	}


	private void displayBufferedMapBeanToolTip(final MouseEvent event) {
		assert ThreadUtils.isEventDispatchThread();

		final String defaultToolTipText = bufferedMapBean.getDefaultToolTipText(event);
		bufferedMapBean.setToolTipText(defaultToolTipText);
	}

	/**
	 * In verbose mode a null location falls back to the info's text. Otherwise lines are joined
	 * with newlines, and the joiner skips missing values such as a null geodatum or an empty
	 * config-file list.
	 */
	private String getLocationToolTipText(final Location location, final TimeSeriesInfo info) {
		if (debugMenu.isVerboseLocationToolTipsVisible()) {
			if (location != null) {
				final StringJoiner joiner = StringJoiner.newSkipMissing("\n");
				// With no time series info the location is described by its geometry: native X/Y
				// only when the datum is not WGS 1984, and latitude/longitude always.
				if (info == TimeSeriesInfo.NONE) {
					joiner.add(location);
					final GeoPoint geoPoint = location.getGeoPoint(systemTime);
					final GeoDatum geoDatum = geoPoint.getGeoDatum();
					if (geoDatum != GeoDatum.WGS_1984) {
						joiner.add(geoDatum);
						joiner.format("X=%s, Y=%s", geoPoint.getX(), geoPoint.getY());
					}
					joiner.format("Lat=%s, Lon=%s", geoPoint.getLatitude(), geoPoint.getLongitude());
				} else joiner.add(info);
				final LocationSets locationSets = activeRegionConfig.getLocationSets();
				if (location.getResourceLocationSetId() != null)
					joiner.add("Defined by location set " + locationSets.get(location.getResourceLocationSetId()));
				final LocationSet[] locationSetsForLocation = locationSets.getLocationSetsForLocation(location);
				// A defining location set is already listed on its own line, so the threshold
				// rises from 0 to 1. A location defined by one set and in two sets overall
				// therefore still shows the membership list.
				if (locationSetsForLocation.length > (location.getResourceLocationSetId() == null ? 0 : 1)) {
					joiner.add("Member of location sets");
					joiner.add(locationSetsForLocation);
				}
				if (location.getVisibilityPeriod() != Period.ANY_TIME)
					joiner.add(location.getVisibilityPeriod());
				joiner.add(activeRegionConfig.getTabularConfigFileInfos().getConfigFiles(location));
				final RelatedLocations relatedLocations = location.getRelatedLocations(displayTime);
				if (!relatedLocations.isNone())
					joiner.add("relations " + relatedLocations);
				final Attributes attributes = location.getAttributes(displayTime);
				if (attributes.isAvailable())
					joiner.add(attributes);
				return joiner.toString();
			} else
				return info.toString();
		} else {
			final String toolTipText;
			// The location's own tooltip is used as the whole template only if it has a % tag or
			// the text "html"; otherwise the default template is built and includes it as one
			// line.
			if (location.getToolTipText() != null && (location.getToolTipText().indexOf('%') != -1 || location.getToolTipText().contains("html")))
				toolTipText = location.getToolTipText();
			else
				toolTipText = getDefaultLocationToolTipTemplate(location, info);
			return fillLocationTemplate(location, info, toolTipText);
		}
	}

	/**
	 * Returns null when verbose tooltips are off; otherwise gives the parameter, its config files
	 * one per line, and its attributes at displayTime if any are available.
	 */
	private String getParameterToolTipText(final Parameter parameter) {
		if (!debugMenu.isVerboseLocationToolTipsVisible()) return null;
		final String text = parameter.toString()  +
				"\n" + TextUtils.join(activeRegionConfig.getTabularConfigFileInfos().getConfigFiles(parameter), '\n', '\0');
		final Attributes attributes = parameter.getAttributes(displayTime);
		if (attributes.isAvailable())
			return  text + "\n" + attributes;
		else
			return text;
	}

	private String getQualifierToolTipText(final Qualifier qualifier) {
		if (!debugMenu.isVerboseLocationToolTipsVisible()) return null;
		final String text = qualifier.toString()  +
				"\n" + TextUtils.join(activeRegionConfig.getTabularConfigFileInfos().getConfigFiles(qualifier), '\n', '\0');
		final Attributes attributes = qualifier.getAttributes(displayTime);
		if (attributes.isAvailable())
			return  text + "\n" + attributes;
		else
			return text;
	}

	/**
	 * Text with no '%' and no '@' is returned unchanged. Any exception is logged and the method
	 * returns null instead of partly filled text.
	 */
	private String fillLocationTemplate(final Location location, final TimeSeriesInfo info, final String template) {
		Arguments.require.notNull(location).notNull(template).notNull(info);

		if (template.indexOf('%') == -1 && template.indexOf('@') == -1) return template;
		try {
			// Each '@' inside a filled % value becomes '\0', so the @ pass cannot read it as an
			// attribute tag; every '\0' is turned back into '@' at the end. Unknown tags become
			// empty strings.
			final String afterPercent = TextUtils.replaceTags(template, '%', '%', tag -> {
				final String locationVar = getLocationVar(tag, location, info);
				if (locationVar == null) return "";
				else return locationVar.replace('@', '\0');
			});
			if (template.indexOf('@') == -1) return (afterPercent.replace('\0', '@').trim());
			else return TextUtils.replaceTags(afterPercent, '@', '@', tag -> {
				final String attributeValue = getAttributeValue(location, tag);
				if (attributeValue == null) return "";
				else return attributeValue;
			}).replace('\0', '@').trim();
		} catch (final Exception e) {
			log.warn("Could not translate message {} {}", template, e);
		}
		return null;
	}

	/**
	 * The spec is first looked up as an attribute definition id. Failing that, it is treated as
	 * relation:attribute, which reads the attribute from the single location linked by that
	 * relation. One-to-many relations, unknown ids and missing related locations all give null.
	 */
	private String getAttributeValue(final Location location, final String spec) {
		final AttributeDefs attributeDefs = activeRegionConfig.getAttributeDefs();
		final AttributeDef def = attributeDefs.get(spec);
		if (def != null)
			return location.getAttributes(displayTime).getText(TaskRunDescriptor.NONE, def);
		final String relationName = TextUtils.leftFrom(spec, ':');
		if (relationName == null)
			return null;
		final LocationRelation relation = activeRegionConfig.getLocations().getRelations().get(relationName);
		if (relation == null)
			return null;
		if (relation.isOneToMany())
			return null;
		final Location relatedLocation = location.getRelatedLocations(displayTime).get(relation);
		if (relatedLocation == null)
			return null;
		final AttributeDef relatedDef = attributeDefs.get(TextUtils.rightFrom(spec, ':'));
		if (relatedDef == null)
			return null;
		return relatedLocation.getAttributes(displayTime).getText(TaskRunDescriptor.NONE, relatedDef);
	}

	/**
	 * ID, NAME and DESCRIPTION come straight from the location. Value tags need a parameter, taken
	 * from the info or else from its first value info; RATING_CURVE_ID needs a rating curve valid
	 * at displayTime. Any other tag returns null.
	 */
	private String getLocationVar(final String name, final Location location, final TimeSeriesInfo info) {
		switch (name) {
			case "ID":
				return location.getId();
			case "NAME":
				return location.getName();
			case "DESCRIPTION":
				return location.getDescription();
			default:
				Parameter parameter = null;
				TimeSeriesType type = null;
				if (!info.getParameter().isNone()) {
					parameter = info.getParameter();
					type = info.getTimeSeriesType();
				} else if (info.getFirstValueInfo() != null && info.getFirstValueInfo().getParameter() != Parameter.NONE) {
					parameter = info.getFirstValueInfo().getParameter();
					type = info.getFirstValueInfo().getTimeSeriesType();
				}
				if (parameter != null) {
					switch (name) {
						case "LAST_VALUE":
							return format(info.getLastValue(), parameter, true);
						case "LAST_VALUE_TIME":
							return format(info.getLastValueTime());
						case "FORECAST_START_TIME":
							// Historical series get null here, and the template filler turns that
							// into an empty string.
							return type.isHistorical() ? null : format(getStartForecastTime(info));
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

				final DeprecatedRatingCurveTransformation usingLocationId = activeRegionConfig.getDeprecatedRatingCurves().getUsingLocationId(location.getId());
				if (usingLocationId != null) {
					final Period validPeriodForTime = usingLocationId.getValidPeriodForTime(displayTime);
					if (validPeriodForTime != null) {
						switch (name) {
							case "RATING_CURVE_ID":
								return usingLocationId.getRatingCurveIdConfiguredForPeriod(validPeriodForTime);
						}
					}
				}
				return null;
		}
	}

	/**
	 * When the last value comes from another location, NaN is formatted, which shows as " - " with
	 * the unit.
	 */
	private static String getLastValuePostFix(final ExplorerLocation location, final boolean withUnit) {

		final TimeSeriesInfo lastValueInfo = location.getFirstParameterTimeSeriesInfo().getLastValueInfo();
		if (lastValueInfo == null) return null;
		final Parameter parameter = lastValueInfo.getParameter();
		if (parameter == Parameter.NONE) return null;
		if (!location.getLocation().equals(lastValueInfo.getLocation())) // The last value is not from the location selected one.
			return format(Float.NaN, parameter, withUnit);
		else return format(lastValueInfo.getLastValue(), parameter, withUnit);
	}

	/**
	 * Long.MIN_VALUE means no forecast time: no series set, a non-forecast type, or no task run.
	 * format(long) shows that case as "-".
	 */
	private static long getStartForecastTime(final TimeSeriesInfo info) {
		final TimeSeriesSet.AnyLocation timeSeriesSet = info.getTimeSeriesSet();
		if (timeSeriesSet == null) return Long.MIN_VALUE;
		final TimeSeriesType timeSeriesType = timeSeriesSet.getTimeSeriesType();
		if (!timeSeriesType.isForecast()) return Long.MIN_VALUE;
		if (timeSeriesType.hasExternalForecastTime()) return info.getLastExternalForecastTime();
		else {
			final TaskRunDescriptor taskRunDescriptor = info.getModuleRunDescriptor().getTaskRunDescriptor();
			if (taskRunDescriptor == TaskRunDescriptor.NONE) return Long.MIN_VALUE;
			return taskRunDescriptor.getTime0();
		}
	}

	/**
	 * Builds the default template, one line per entry, using the same % tags that getLocationVar
	 * resolves. Value lines appear only when there is time series info, and the rating-curve line
	 * only when a curve is valid at displayTime.
	 */
	private String getDefaultLocationToolTipTemplate(final Location location, final TimeSeriesInfo info) {
		final ArrayBuilder builder = Clasz.strings.newArrayBuilder();
		builder.add("ID: %ID%");
		builder.add(Messages.get("FewsExplorer.41") + "%NAME%");
		if (location.getDescription() != null && !location.getDescription().isEmpty())
			builder.add("Desc: %DESCRIPTION%");
		if (location.getToolTipText() != null)
			builder.add(location.getToolTipText());

		if (!info.isNone()) {
			if (info.getTimeSeriesSet().getTimeSeriesType().isHistorical()) {
				builder.add("Last value [%LAST_VALUE%] Time [%LAST_VALUE_TIME%]");
			} else {
				builder.add("Forecast Start Time [%FORECAST_START_TIME%]");
			}
			builder.add("Maximum [%MAXIMUM_VALUE%] Time [%MAXIMUM_VALUE_TIME%]");
		}

		final DeprecatedRatingCurveTransformation usingLocationId = activeRegionConfig.getDeprecatedRatingCurves().getUsingLocationId(location.getId());
		if (usingLocationId != null && usingLocationId.getValidPeriodForTime(displayTime) != null)
			builder.add("Rating Curve ID: %RATING_CURVE_ID%");
		return TextUtils.join(builder.build(), '\n', '\0');
	}

	/**
	 * NaN becomes " - ". Otherwise the default-locale DecimalFormat is used, so in an English
	 * locale 1.5 for a parameter with unit m and withUnit true gives "1.5 (m)".
	 */
	private static String format(final float value, final Parameter parameter, final boolean withUnit) {
		final DecimalFormat format = new DecimalFormat();
		return	(Float.isNaN(value) ? " - " : format.format(value))
				+ (parameter != null && withUnit ? " (" + parameter.getGroup().getDisplayUnit() + ")" : "");
	}

	/**
	 * Long.MIN_VALUE is the shared "no time" value and shows as "-"; other times use the
	 * environment's date format.
	 */
	private String format(final long time) {
		if (time == Long.MIN_VALUE) return "-";
		return environment.getDateFormat().format(time);
	}

}
