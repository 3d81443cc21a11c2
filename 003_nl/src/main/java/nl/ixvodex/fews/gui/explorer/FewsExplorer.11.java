/*
 * Part of the FEWS Explorer main window class that keeps the status bar and map tooltips up to
 * date from the shared environment. updateStatusBar fills the named sections "2" to "9",
 * "download", "memory", "archive" and "snapshot" from the environment, the explorer options and
 * this frame's archive and time fields. autoAdjustSystemTime advances systemTime and displayTime,
 * and marks the time series infos dirty so that another step reloads them. The tooltip methods
 * build their text from the active region config, resolving attributes and relations at
 * displayTime and geo points at systemTime. environment, activeExplorerConfig, activeRegionConfig
 * and debugMenu are dereferenced without null checks, so they must be set before these methods
 * run.
 */
package nl.ixvodex.fews.gui.explorer;
import com.sun.management.OperatingSystemMXBean;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.plugin.systemmonitor.PopupLogEntryUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.SetTimesDialog;
import nl.ixvodex.fews.system.FewsInstance;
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
import nl.ixvodex.fews.system.data.config.shapes.CachedShapesResourceFactory;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.DownloadQueue;
import nl.ixvodex.netcdf.NetcdfVariableSectionReference;
import nl.ixvodex.sql.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.CacheUtils;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.swing.JDisposableFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Main window for FEWS Explorer.
 */
public class FewsExplorer extends JDisposableFrame implements FewsExplorerGuiEnvironment {
    /**
     * Shared logger; its debug level also decides whether a running icon loader colours the system
     * time section.
     */
    private static final Logger log = LogManager.getLogger();

    /**
     * Supplies date formats, the data store, the session and the synchronizer; updateStatusBar
     * dereferences it without a null check.
     */
    private FewsExplorerEnvironment environment;


    /**
     * Compared with archiveVersion to choose between the logged-on and failover archive colour and
     * tooltip.
     */
    private String implementationVersion = FewsGuiUtil.getImplementationVersion();
    private RegionConfig activeRegionConfig = null;

    private ExplorerComplexType activeExplorerConfig = null;
    /**
     * While true, autoAdjustSystemTime leaves the dirty flag alone; the setter always raises the
     * flag so the infos reload for the new source.
     */
    private boolean databaseTimeSeriesSnapshotUsed = false;
    private boolean scheduledTaskSuspendsSoon = false;
    private ExplorerOptions explorerOptions = new ExplorerOptions();
    /**
     * Starts true so the first consumer loads the infos; atomic because it is raised from several
     * call sites.
     */
    private final AtomicBoolean timeSeriesInfosDirty = new AtomicBoolean(true);
    /**
     * While the location history bar is shown, displayTime is not moved along with the system
     * time.
     */
    private volatile boolean locationHistoryBarVisible = false;
    BufferedMapBeanx bufferedMapBean = new BufferedMapBeanx();

    private ExplorerDebugMenu debugMenu = null;

    private final FewsStatusBar statusBar = new FewsStatusBar(true);
    private SetTimesDialog filterPeriodDialog = null;

    /**
     * While true, the system time section shows the indexing background colour.
     */
    private volatile boolean loadingTimeSeriesInfos = false;
    /**
     * Time used for attribute, relation and visibility lookups in tooltips; it follows systemTime
     * only while the history bar is hidden.
     */
    private long displayTime;
    /**
     * Long.MIN_VALUE until the first change in autoAdjustSystemTime; it is formatted as-is into
     * section "2".
     */
    private volatile long systemTime = Long.MIN_VALUE;

    /**
     * Null means not connected to an archive; the archive colour, text and tooltip all test this
     * first.
     */
    private volatile String archiveName = null;
    private volatile boolean archiveCatalogueIsRunning = false;
    /**
     * Starts as "none" and is compared with implementationVersion to choose the archive colour and
     * tooltip.
     */
    private volatile String archiveVersion = "none";

    /**
     * Reacts only to double clicks, clearing the shape soft cache when present and all CacheUtils
     * caches before requesting garbage collection.
     */
    private static void garbageCollectMouseClickedListener(MouseEvent e) {
        if(e.getClickCount() != 2) return;
        CachedShapesResourceFactory cachedShapesResourceFactory = FewsInstance.getCachedShapesResourceFactory();
        if(cachedShapesResourceFactory != null)
            cachedShapesResourceFactory.clearSoftMemoryCache();
        CacheUtils.clearAll();
        System.gc();
        System.gc();
    }

    private void updateStatusBar() {
        // Section "2" shows the explorer system time; section "3" shows the virtual current time
        // in GMT and section "4" shows it in local format.
        FastDateFormat statusBarSystemTimeDateFormat = environment.getStatusBarSystemTimeDateFormat();
        statusBar.setText(Messages.get("FewsExplorer.34") + " " + statusBarSystemTimeDateFormat.format(systemTime), "2");
        statusBar.setBackground(getStatusBarSystemTimeBackgroundColor(), "2");

        long time = VirtualTime.currentTimeMillis();
        statusBar.setText(environment.getStatusBarGmtDateFormat().format(time), "3");
        statusBar.setText(environment.getStatusBarLocalDateFormat().format(time), "4");

        if (explorerOptions.isTimeLastRefresh()) {
            if (environment.getSynchronizer() != null) {
                long lastSyncTime = environment.getSynchronizer().getLastSuccessfulSynchronizationStartTime();
                // Long.MIN_VALUE means no synchronization has succeeded yet, so a fixed message
                // replaces a formatted time.
                if (lastSyncTime == Long.MIN_VALUE)
                    statusBar.setText(Messages.get("FewsExplorer.36"), "5");
                else
                    statusBar.setText(Messages.get("FewsExplorer.35") +
                            environment.getStatusBarSystemTimeDateFormat().format(lastSyncTime), "5");
            }
        }

        if (explorerOptions.isStatusOfSystem()) {
            // Update status and backgroundColor
            FewsExplorerEnvironment.StatusBarState statusBarState = environment.determineStatusBarState();
            statusBar.setText(statusBarState.getText(
                    TextUtils.defaultIfNull(environment.getSession().getMcId(), "")), "6");
            statusBar.setBackground(statusBarState.getColor(), "6");
            // The rolling barrel state uses its own tooltip; every other state builds its tooltip
            // from the session's MC id.
            if (statusBarState == FewsExplorerEnvironment.StatusBarState.ROLLING_BARREL) {
                statusBar.setToolTip(Messages.get("FewsExplorer.RollingBarrelToolTip"), "6");
            } else {
                statusBar.setToolTip(statusBarState.getToolTip(
                        environment.getSession().getMcId()), "6");
            }
        }

        if (explorerOptions.isDownloadSpeed()) {
            double progress = environment.getDataStore().getRuns().getTimeSeriesBlobs().getDatabaseReadProgress();
            // A database read progress of 1.0 means that read is finished, so the Floats progress
            // is shown instead.
            if (progress == 1.0) progress = Floats.getProgress();

            ElapsedTime elapsedTime = environment.getDataStore().getRuns().getTimeSeriesBlobs().getDatabaseReadStartElapsedTime();
            // Without a read start time, speeds are averaged over 1000 ms.
            long elapsedMs = elapsedTime == null ? 1000 : elapsedTime.toMillis();
            // Database, download queue, file and NetCDF speeds are summed into one figure.
            double averageByteSpeedReceiveDebugDialog
                    = environment.getDataSource().getAverageBytesPerSecond(elapsedMs);
            // Add file, http and netcdf speed
            averageByteSpeedReceiveDebugDialog += DownloadQueue.getAverageBytesPerSecond(elapsedMs);
            averageByteSpeedReceiveDebugDialog += FileUtils.getSpeedMonitor().getAverageBytesPerSecond(elapsedMs);
            averageByteSpeedReceiveDebugDialog += NetcdfVariableSectionReference.SPEED_MONITOR.getAverageBytesPerSecond(elapsedMs);
            // While a database connection is open, the speed shown is at least 104857.6 bytes per
            // second (100 MiB spread over 1000).
            if (environment.getDataSource().getOpenConnectionCount() > 0)
                averageByteSpeedReceiveDebugDialog = Math.max(averageByteSpeedReceiveDebugDialog, 100 * 1024 * 1024 / 1000.0);

            // A finished progress of 1.0 is shown as an empty bar.
            if (progress == 1.0) progress = 0;
            // During a read, a speed between 0 and 1024 bytes per second is raised to 102400; for
            // example 500 B/s becomes 102400 / 1048576, about 0.098 MB/s, before formatting.
            if (progress != 0 && averageByteSpeedReceiveDebugDialog > 0 &&
                    averageByteSpeedReceiveDebugDialog < 1024)
                averageByteSpeedReceiveDebugDialog = 100 * 1024;
            String msg = TextUtils.format((float) averageByteSpeedReceiveDebugDialog / (1024 * 1024),
                    TextUtils.getDecimalSeparator(), 1, 1, new char[8]) + " MB/s";
            statusBar.setProgress(progress, PredefinedColor.STATUS_BAR_PROGRESS.getColor(), "download");
            statusBar.setText(msg, "download");
        }
        // Section "8" shows the unacknowledged log icon; activeExplorerConfig must be non-null
        // here.
        statusBar.setIcon(FewsGuiUtil.getAcknowledgementIcon(
                environment.getUnacknLogLevel(),
                environment.getUnacknManualLogLevel(),
                activeExplorerConfig.getShowIconForUnacknowledgedWarnings()),
                "8");

        // Section "9" shows a warning icon only while a scheduled task is about to suspend; null
        // clears it.
        statusBar.setIcon(scheduledTaskSuspendsSoon ? FewsGuiUtil.getEndScheduledTaskWarningIcon() : null, "9");
        // At most one queued notification is shown per status bar refresh.
        popupNotificationLogEntry();

        if (explorerOptions.isMemoryUsage()) {
            // Obtain memory usage info
            MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();
            long committedVirtualMemorySize = ((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getCommittedVirtualMemorySize();
            MemoryUsage heapMemoryUsage = SystemUtils.getHeapMemoryUsage();
            // Estimates memory not yet committed by the JVM as committed virtual size minus
            // committed non-heap and heap.
            long freeMemory = committedVirtualMemorySize - memoryMXBean.getNonHeapMemoryUsage().getCommitted() - heapMemoryUsage.getCommitted();
            // On Linux an implausibly large value is replaced by a fixed estimate
            if (SystemUtils.IS_LINUX && freeMemory > 4294967296L) {
                freeMemory = environment.getDataSource() instanceof FirebirdExtendedDataSource ? 314572800L : 157286400L;
                committedVirtualMemorySize = freeMemory + memoryMXBean.getNonHeapMemoryUsage().getCommitted() +
                        heapMemoryUsage.getCommitted();
            }
            long nonHeapUsed = memoryMXBean.getNonHeapMemoryUsage().getUsed();
            long heapUsedAfterLastGc = MemoryManager.getUsedMemoryAfterLastGC();
            // Both used and maximum include non-heap usage and the free estimate; for example 1
            // GiB heap after GC, 200 MiB non-heap, 300 MiB free and a 2 GiB heap give 1.5 of 2.5
            // GiB, a factor of 0.6.
            long usedAfterLastGc = heapUsedAfterLastGc + nonHeapUsed + freeMemory;
            long maxMemory = MemoryManager.HEAP_SIZE + nonHeapUsed + freeMemory;
            double usedFactor = (double) usedAfterLastGc / maxMemory;
            // Update component
            Color backgroundColor = usedFactor > 0.9 ?
                    PredefinedColor.STATUS_BAR_CAPACITY_WARNING.getColor() :
                    PredefinedColor.STATUS_BAR_CAPACITY.getColor();
            statusBar.setText(ByteSize.toString(usedAfterLastGc), "memory");
            statusBar.setProgress(usedFactor, backgroundColor, "memory");
            // Byte counts are turned into whole megabytes by integer division by 1048576.
            statusBar.setToolTip(String.format("Used: %d MB Allocated: %d MB Max: %d MB Heap: %d MB", usedAfterLastGc / 1048576L,
                    committedVirtualMemorySize / 1048576L, maxMemory / 1048576L, heapUsedAfterLastGc / 1048576L), "memory");
        }

        // Archive connection state is displayed when an archive is configured
        if (environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive() != Archive.NONE) {
            // The archive section is set only when an archive is configured.
            statusBar.setBackground(getStatusBarArchiveBackgroundColor(), "archive");
            statusBar.setText(getArchiveName(), "archive");
            statusBar.setToolTip(getStatusBarArchiveToolTip(), "archive");
        }

        // The snapshot section turns to the update colour when a newer snapshot file is available;
        // the tooltip names the folder of the configured download file.
        if (environment.loadSnapshotAllowed()) {
            boolean updateAvailable = FewsGuiUtil.isNewerFdbAvailable(
                    activeExplorerConfig.getLocalDataStoreSnapshotDownload().getFile());
            statusBar.setBackground(updateAvailable ? PredefinedColor.STATUS_BAR_SNAPSHOT_UPDATE.getColor()
                    : PredefinedColor.STATUS_BAR_SNAPSHOT.getColor(), "snapshot");
            String msg = updateAvailable ?
                    MessageFormat.format(Messages.get("FewsExplorer.StatusBarSnapshotUpdateToolTip"),
                            new File(activeExplorerConfig.getLocalDataStoreSnapshotDownload().getFile()).getParent()) :
                    MessageFormat.format(Messages.get("FewsExplorer.StatusBarSnapshotToolTip"),
                            new File(activeExplorerConfig.getLocalDataStoreSnapshotDownload().getFile()).getParent());
            statusBar.setToolTip(msg, "snapshot");
        }

        // Passes the system time on to the options after every refresh.
        explorerOptions.setCurrentSystemTime(systemTime);
    }

    boolean isArchiveConnected() {
        // Connection is judged only by a non-null archive name.
        return archiveName != null;
    }

    boolean isDatabaseTimeSeriesSnapshotUsed() {
        return databaseTimeSeriesSnapshotUsed;
    }

    void setDatabaseTimeSeriesSnapshotUsed(boolean flag) {
        databaseTimeSeriesSnapshotUsed = flag;
        // Marks the infos dirty so they reload from the newly chosen source.
        timeSeriesInfosDirty.set(true);
    }

    String getArchiveVersion() {
        return archiveVersion;
    }

    private String getArchiveName() {
        String prefix = Messages.get("FewsExplorer.Archive");
        String archiveNotConnected = Messages.get("FewsExplorer.NotConnectedToArchive");
        // Returns the prefix and either the archive name or the not-connected text, joined by ":
        // ".
        String name = archiveName != null ? archiveName : archiveNotConnected;
        return prefix + ": " + name;
    }

    private Color getStatusBarArchiveBackgroundColor() {
        // An active NetCDF read takes priority and shows the synchronising colour.
        if (NetcdfVariableSectionReference.isReading()) return FewsExplorerEnvironment.StatusBarState.SYNCHRONISING.getColor();
        // Without an archive name or a running catalogue, the logged-off colour is used; a
        // matching version gives logged on and any other version gives failover.
        if (archiveName == null || !archiveCatalogueIsRunning)
            return PredefinedColor.STATUS_BAR_LOGGED_OFF_FROM_ARCHIVE.getColor();
        return archiveVersion.equals(implementationVersion) ? PredefinedColor.STATUS_BAR_LOGGED_ON.getColor() :
                PredefinedColor.STATUS_BAR_FAILOVER.getColor();
    }

    private String getStatusBarArchiveToolTip() {
        // Checks run in the same order as the colour method but without the NetCDF check: not
        // connected, no catalogue, matching version, then an older archive with both versions
        // named.
        if (archiveName == null)
            return Messages.get("FewsExplorer.NotConnectedToArchiveToolTip");
        if (!archiveCatalogueIsRunning)
            return Messages.get("FewsExplorer.NotConnectedToCatalogueToolTip");
        if (archiveVersion.equals(implementationVersion))
            return TextUtils.format(Messages.get("FewsExplorer.ConnectedToArchiveToolTip"), new Object[]{archiveVersion});
        return TextUtils.format(Messages.get("FewsExplorer.ConnectedToOldArchiveToolTip"), new Object[]{archiveVersion, implementationVersion});
    }

    private void popupNotificationLogEntry() {
        // poll returns null on an empty queue, which ends the method.
        LogEntry logEntry = (LogEntry)environment.getNotificationLogEventsQueue().poll();
        if (logEntry == null) return;
        PopupFrame.popup(PopupLogEntryUtils.formatMessage(logEntry, environment.getDateFormat()),
                PopupLogEntryUtils.getPopupLevel(logEntry));
    }


    private Color getStatusBarSystemTimeBackgroundColor() {
        // Priority order: indexing, then the icon loader (only with debug logging), then a paused
        // system time (only when pausing is allowed), else the bar's current background.
        if (loadingTimeSeriesInfos)
            return PredefinedColor.STATUS_BAR_INDEXING_BACKGROUND.getColor();
        if (environment.isIfdIconLoaderRunning() && log.isDebugEnabled()) {
            return PredefinedColor.ALERT_YELLOW.getColor();
        }
        return (environment.isAllowSystemTimePausing() &&
                environment.isSystemTimePaused()) ?
                PredefinedColor.STATUS_BAR_TIME_PAUSED_BACKGROUND.getColor() :
                statusBar.getBackground();

    }

    private void autoAdjustSystemTime() {
        // Does nothing unless the environment reports that an adjustment is needed; time zero is
        // set first so that getSystemTime returns the adjusted value.
        if (!environment.needsSystemTimeAdjusting()) return;

        // Update time zero
        environment.setTimeZero();

        long newSystemTime = environment.getSystemTime();
        // Only a changed time updates the filter period dialog and, while the history bar is
        // hidden, displayTime.
        if (systemTime != newSystemTime) {
            systemTime = newSystemTime;
            if (filterPeriodDialog != null)
                filterPeriodDialog.updateDisplayTime(newSystemTime);

            if (!locationHistoryBarVisible) {
                displayTime = newSystemTime;
            }

            if (!databaseTimeSeriesSnapshotUsed) timeSeriesInfosDirty.set(true);
        }

        // Every adjustment marks the infos dirty unless the database snapshot is used, and then
        // refreshes the UI.
        if (!databaseTimeSeriesSnapshotUsed) timeSeriesInfosDirty.set(true);
        updateUI();
    }

    private void bufferedMapBeanMouseMovedListener(MouseEvent e) {
        // Runs only on the event dispatch thread; coordinates are shown only when that option is
        // on, and the tooltip is always refreshed.
        assert EventQueue.isDispatchThread();
        assert e != null;
        if (explorerOptions.isMouseCoordinates())
            displayMouseCoordinates(e.getX(), e.getY());
        displayBufferedMapBeanToolTip(e);
    }

    private void displayBufferedMapBeanToolTip(MouseEvent e) {
        assert EventQueue.isDispatchThread();
        // The map bean works out the text for the mouse position itself.
        String text = bufferedMapBean.getDefaultToolTipText(e);
        bufferedMapBean.setToolTipText(text);
    }
    private String getLocationToolTipText(Location location, TimeSeriesInfo info) {
        // Verbose mode, set in the debug menu, lists newline-joined details; otherwise the
        // location's own tooltip serves as a template only when it contains '%' or "html", and the
        // default template is used in all other cases.
        if (debugMenu.isVerboseLocationToolTipsVisible()) {
            if (location != null) {
                List<Object> objects = new ArrayList<>();
                // Without a time series, the location and its coordinates at systemTime are
                // listed; a datum other than WGS 1984 also lists its native X and Y.
                if (info == TimeSeriesInfo.NONE) {
                    objects.add(location);
                    GeoPoint geoPoint = location.getGeoPoint(systemTime);
                    GeoDatum geoDatum = geoPoint.getGeoDatum();
                    if (geoDatum != GeoDatum.WGS_1984) {
                        objects.add(geoDatum);
                        objects.add(String.format("X=%s, Y=%s", geoPoint.getX(), geoPoint.getY()));
                    }
                    objects.add(String.format("Lat=%s, Lon=%s", geoPoint.getLatitude(), geoPoint.getLongitude()));
                } else {
                    objects.add(info);
                }
                LocationSets locationSets = activeRegionConfig.getLocationSets();
                if (location.getResourceLocationSetId() != null)
                    objects.add("Defined by location set " +
                            locationSets.get(location.getResourceLocationSetId()));
                LocationSet[] locationSets1 = locationSets.getLocationSetsForLocation(location);
                // When a defining location set exists, the membership list appears only for two or
                // more sets; otherwise one set is enough.
                if (locationSets1.length > (location.getResourceLocationSetId() == null ? 0 : 1)) {
                    objects.add("Member of location sets");
                    CollectionUtils.addAll(objects, locationSets1);
                }
                // Only a restricted visibility period is listed.
                if (location.getVisibilityPeriod() != Period.ANY_TIME)
                    objects.add(location.getVisibilityPeriod());
                CollectionUtils.addAll(objects, location.getConfigFiles());

                // Relations and attributes are read at displayTime, whereas the geo point uses
                // systemTime.
                RelatedLocations relatedLocations = location.getRelatedLocations(displayTime);
                if (relatedLocations != RelatedLocations.NONE)
                    objects.add("relations " + relatedLocations);

                Attributes attributes = location.getAttributes(displayTime);
                if (attributes.isAvailable()) objects.add(attributes);
                return TextUtils.join(objects, '\n', (char) 0);
            } else return info.toString();
        } else {
            String tagsText;
            if (location.getToolTipText() != null &&
                    (location.getToolTipText().indexOf('%') != -1 ||
                            location.getToolTipText().contains("html"))) {
                tagsText = location.getToolTipText();
            } else {
                tagsText = getDefaultLocationToolTipTemplate(location, info);
            }
            return fillLocationTemplate(location, info, tagsText);
        }
    }

    private String getParameterToolTipText(Parameter parameter) {
        // Returns null outside verbose mode; otherwise the parameter, its config files and any
        // available attributes at displayTime, one per line.
        if (!debugMenu.isVerboseLocationToolTipsVisible())
            return null;
        String text = parameter.toString() + "\n" +
                TextUtils.join(parameter.getConfigFiles(), '\n', (char) 0);
        Attributes attributes = parameter.getAttributes(displayTime);
        if (attributes.isAvailable())
            return text + "\n" + attributes;
        else
            return text;
    }

    private String getQualifierToolTipText(Qualifier qualifier) {
        // Same layout as the parameter tooltip, applied to the qualifier.
        if (!debugMenu.isVerboseLocationToolTipsVisible())
            return null;
        String text = qualifier.toString() + "\n" + TextUtils.join(qualifier.getConfigFiles(), '\n', (char) 0);
        Attributes attributes = qualifier.getAttributes(displayTime);
        if (attributes.isAvailable())
            return text + "\n" + attributes;
        else
            return text;
    }

    /**
     * Fills '%' tags through getLocationVar, then '@' tags with attribute values; a missing value
     * becomes an empty string, and any exception is logged and yields null.
     */
    private String fillLocationTemplate(final Location location, final TimeSeriesInfo info, final String template) {
        Arguments.require.notNull(location).notNull(template).notNull(info);
        // A template without tags is returned as-is, untrimmed.
        if (template.indexOf('%') == -1 && template.indexOf('@') == -1) return template;
        try {
            // '@' in substituted values is masked so it is not taken for an attribute tag
            String r = TextUtils.replaceTags(template, '%', '%',
                    tag -> {
                        String var = getLocationVar(tag, location, info);
                        if (var == null) return "";
                        // Char 0 stands in for '@' until the attribute pass is done, so a name
                        // like "A@B" does not open a tag; it is turned back into '@' afterwards.
                        return var.replace('@', (char) 0);
                    });
            // Without '@' tags, the masking is undone and the result trimmed straight away.
            if (template.indexOf('@') == -1) return r.replace((char) 0, '@').trim();
            return TextUtils.replaceTags(r, '@', '@',
                    tag -> {
                        String attributeValue = getAttributeValue(location, tag);
                        if (attributeValue == null) return "";
                        else return attributeValue;
                    }
            ).replace((char) 0, '@').trim();
        } catch (Exception e) {
            log.warn("Could not translate message {} {}", template, e);
            return null;
        }
    }

    /**
     * A tag is either an attribute id, read directly from the location, or "relation:attributeId",
     * for example "downstream:area", read from the related location at displayTime.
     */
    private String getAttributeValue(Location location, String tag) {
        AttributeDefs attributeDefs = activeRegionConfig.getAttributeDefs();
        AttributeDef attributeDef = attributeDefs.get(tag);
        if(attributeDef != null)
            return location.getAttributes(displayTime).getText(TaskRunDescriptor.NONE, attributeDef);
        String relation = TextUtils.leftFrom(tag, ':');
        // When the tag yields no relation part, the lookup ends with null.
        if(relation == null) return null;
        LocationRelation locationRelation = activeRegionConfig.getLocations().getRelations().get(relation);
        if(locationRelation == null) return null;
        // One-to-many relations give no single location, so they yield null, as do an unknown
        // relation, a missing related location or an unknown attribute.
        if(locationRelation.isOneToMany()) return null;
        RelatedLocations relatedLocations = location.getRelatedLocations(displayTime);
        Location relatedLocation = relatedLocations.get(locationRelation);
        if(relatedLocation == null) return null;
        AttributeDef relationAttributeDef = attributeDefs.get(TextUtils.rightFrom(tag, ':'));
        if(relationAttributeDef == null) return null;
        return relatedLocation.getAttributes(displayTime).getText(TaskRunDescriptor.NONE, relationAttributeDef);
    }
}
