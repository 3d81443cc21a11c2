/*
 * Gathers version and runtime statistics about the running client into newline-separated plain
 * text. getClientInfo joins getVersionInfo and getSystemInfo, and both flush the data store first
 * so that database counts include pending writes. A failed flush is logged and the report goes on.
 * getSystemInfo reads the manifest, the data source, the time-series blob store, the warm states
 * and the config. It skips database-dependent lines while the data source is reconnecting, and
 * stops early until the initial refresh of runs has finished. Memory figures are whole MB,
 * computed by integer division plus one.
 */
package nl.ixvodex.fews.gui.explorer;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.shapes.CachedShapesResourceFactory;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.XManifest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class AboutUtils {
    private static final Logger log = LogManager.getLogger();

    private AboutUtils() {
    }

    /**
     * otherMemory is added into the config-in-memory figure. memoryDownloadedMBSince is formatted
     * as a date in epoch milliseconds and marks the start of the bytes-read period.
     */
    public static String getClientInfo(FewsEnvironment fewsEnvironment, long otherMemory, final long memoryDownloadedMBSince) {
        DataStore dataStore = fewsEnvironment.getDataStore();
        String versionInfo = getVersionInfo(dataStore);
        String systemInfo = getSystemInfo(dataStore, otherMemory, fewsEnvironment.getDateFormat(), memoryDownloadedMBSince);
        return versionInfo + '\n' + systemInfo;
    }

    public static String getVersionInfo(DataStore dataStore) {
        // flush data store to make sure that data is all in database
        try {
            dataStore.flush();
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }

        XManifest manifest = App.getManifest();
        StringBuilder sb = new StringBuilder(16);
        String versionInfo = Messages.getGlobal().getString("FewsMenuBar.ProductVersion") + " " + manifest.getImplementationVersion() + ", " + "" + Messages.getGlobal().getString("AboutDialog.BuildNumber") + " " + manifest.getSourcesVersion();

		//If jar of main package has different "sources-commit" property than manifest of another jar, means that it is patched from another jar by user
		XManifest fewsJarManifest = SystemUtils.getManifest(BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir()));
		if (SystemUtils.isPatched() && fewsJarManifest != null) {
			versionInfo += " (patched from " + fewsJarManifest.getSourcesVersion() + ")";
		}

        sb.append(versionInfo + "\n");
        sb.append(Messages.getGlobal().getString("FewsMenuBar.Copyright") + '\n');
        sb.append(Messages.getGlobal().getString("FewsMenuBar.ProductInfo") + '\n');

        if (FewsInstance.isDemoVersion())
            sb.append(Messages.getGlobal().getString("AboutDialog.DemoVersion") + '\n');
        return sb.toString();
    }

    public static String getSystemInfo(DataStore dataStore, long otherMemory, DateFormat dateFormat, long memoryDownloadedMBSince) {
        ExtendedDataSource dataSource = dataStore.getDataSource();
        ExtendedDataSource externalDataSource = dataStore.getExternalTables().getDataSource();
        // When the external tables share the main data source, the reference is cleared so the
        // connection-acquire time below is not counted twice.
        if (externalDataSource == dataSource) externalDataSource = null;
        // Groups digits in threes using the default locale. For example, 1234567 is shown as
        // 1,234,567 in an English locale.
        DecimalFormat intFormat = new DecimalFormat();
        intFormat.setGroupingSize(3);

        // flush data store to make sure that data is all in database
        try {
            dataStore.flush();
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }

        // Fallback pattern used when the environment gives no format, e.g. 05-03-2021 14:07:09.
        if (dateFormat == null)
            dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        XManifest manifest = App.getManifest();
        String buildTime = dateFormat.format(manifest.getBuildTime());
        StringBuilder sb = new StringBuilder(256);
        sb.append(Messages.getGlobal().getString("FewsMenuBar.ProgramBuildType") + " " + manifest.getBuildType() + '\n');
        sb.append(Messages.getGlobal().getString("FewsMenuBar.ProgramBuildTime") + " " + buildTime + '\n');
        sb.append(Messages.getGlobal().getString("FewsMenuBar.JavaVersion") + " " + SystemUtils.JAVA_VERSION + '\n');

        long dataStoreMemory = dataStore.getMemorySize();
        sb.append(Messages.getGlobal().getString("AboutUtils.DataStore") + ": ");
        // Only a non-embedded source is described here. For an embedded one, the label stays empty
        // until the size line further down.
        if (!dataSource.getLocal().isEmbedded()) sb.append(dataSource + "\n");

        // datastore info is only computed after the initial refresh has finished
        if (!dataStore.getRuns().isInitialRefreshFinished()) {
            // Returns early with the "after refresh" text on the data store line, so none of the
            // statistics below appear until the first refresh has finished.
            sb.append(Messages.getGlobal().getString("AboutUtils.AfterRefresh"));
            return sb.toString();
        }

        if (!dataSource.isReconnecting()) {
            try {
                // Long.MIN_VALUE marks an unknown schema time, which is shown as the "unknown"
                // message instead of a date.
                long datastoreCreateTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());
                String dataStoreCreateTimeText = datastoreCreateTime == Long.MIN_VALUE ?
                        Messages.getGlobal().getString("Global.Unknown") :
                        dateFormat.format(new Date(datastoreCreateTime));
                sb.append(Messages.getGlobal().getString("FewsMenuBar.DatastoreCreateTime") + " " + dataStoreCreateTimeText + '\n');
            } catch (SQLException e) {
                log.error(e.getMessage(), e);
            }
        }

        // The on-disk size is only shown for an embedded data store, and an SQL failure only drops
        // this one line.
        if (dataSource.getLocal().isEmbedded()) try {
            long dataStoreSize = dataSource.getLocal().getSize();
            sb.append(Messages.getGlobal().getString("AboutUtils.DataStoreSize") + ": " + ByteSize.toString(dataStoreSize) + '\n');
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
        }
        sb.append(Messages.getGlobal().getString("AboutUtils.DataStoreMemory") + ": " + ByteSize.toString(dataStoreMemory) + '\n');

        TimeSeriesBlobs blobs = dataStore.getRuns().getTimeSeriesBlobs();
        String seriesCountText = intFormat.format(blobs.getIndexedTimeSeriesCount()) + " " + Messages.getGlobal().getString("AboutUtils.Series");
        String arrayCountText = intFormat.format(blobs.getTimeSeriesArrayCount()) + " " + Messages.getGlobal().getString("AboutUtils.Segments");
        String valueCountText = Messages.getGlobal().getString("AboutUtils.Rows");
        String filesText = Messages.getGlobal().getString("AboutUtils.Files");

        // calculate values which require database access
        try {
            if (!dataSource.isReconnecting()) {
                // blobs.size() is the row count and needs the database. A DataStoreException from
                // it drops only the time-series line.
                String valueCountText2 = intFormat.format(blobs.size()) + " " + valueCountText;
                sb.append(Messages.getGlobal().getString("AboutUtils.TimeSeriesInDatabase") + ": " + seriesCountText + " / " + arrayCountText + " / " + valueCountText2 + '\n');
            }
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }
        // Counting external series needs external tables to be configured and the main source not
        // to be reconnecting.
        if (dataStore.getExternalTables() != ExternalTables.NONE && !dataSource.isReconnecting()) {
            int externalSeriesCount = dataStore.countExternalDatabaseTimeSeries();
            sb.append(Messages.getGlobal().getString("AboutUtils.TimeSeriesExternalDatabase") + ": " + externalSeriesCount + '\n');
        }
        // Shown only once at least one row has been queried, so the averages in
        // getBytesReadAndSpeedText have data behind them.
        if (dataSource.getTotalQueryRowCount() > 0)
            sb.append(Messages.getGlobal().getString("AboutUtils.DataReadFromDatabase") + ": " + getBytesReadAndSpeedText(dataSource) + '\n');

        // Nanoseconds become milliseconds through two divisions by 1000. For example,
        // 2,500,000,000 ns gives 2500 ms.
        sb.append(Messages.getGlobal().getString("AboutUtils.LockAcquireTime") + ": " + TimeSpan.formatTimeSpan(ThreadUtils.getLockAcquireNanos() / 1000 / 1000, new ArrayList<String>()) + '\n');

        long connectionGetNanos = dataSource.getConnectionAcquireNanos();
        if (externalDataSource != null)
            connectionGetNanos += externalDataSource.getConnectionAcquireNanos();

        sb.append(Messages.getGlobal().getString("AboutUtils.ConnectionAcquireTime") + ": " + TimeSpan.formatTimeSpan(connectionGetNanos / 1000 / 1000, new ArrayList<String>()) + '\n');


        // Shown only when the external tables use a separate data source that has run at least one
        // query.
        if (dataStore.getExternalTables() != ExternalTables.NONE && dataStore.getExternalTables().getDataSource() != dataSource && dataStore.getExternalTables().getDataSource().getTotalQueryCount() > 0)
            sb.append(Messages.getGlobal().getString("AboutUtils.DataReadFromExternalDatabase") + ": " + getBytesReadAndSpeedText(dataStore.getExternalTables().getDataSource()) + '\n');

        // Integer division by 1048576 plus one rounds up to whole MB, and even adds one at exact
        // multiples. For example, 0 bytes gives 1 and 3,145,728 bytes gives 4.
        String cacheMemoryText = (blobs.getCacheMemUsage() / 1048576 + 1) + " " + Messages.getGlobal().getString("AboutUtils.MBcache");
        String indexMemoryText = (blobs.getIndexMemUsage() / 1048576 + 1) + " " + Messages.getGlobal().getString("AboutUtils.MBindex");
        sb.append(Messages.getGlobal().getString("AboutUtils.TimeSeriesMemory") + ": " + cacheMemoryText + " / " + indexMemoryText + '\n');

        // The long is formatted as epoch milliseconds.
        String dateText = dateFormat.format(memoryDownloadedMBSince);
        // The wording depends on where the data came from: an embedded store is described as read,
        // a remote one as downloaded.
        String key = dataSource.getLocal().isEmbedded() ? "AboutUtils.TimeSeriesReadSince" : "AboutUtils.TimeSeriesDownloadedSince";
        sb.append(Messages.getGlobal().getString(key) + " "+ dateText + ": " + (dataStore.getRuns().getTimeSeriesBlobs().getTotalDatabaseReadBytes() / 1048576 + 1) + " MB\n");

        // The warm-state count reuses the "rows" label used for time-series values.
        sb.append(Messages.getGlobal().getString("AboutUtils.WarmStatesInDatabase") + ": " + intFormat.format(dataStore.getRuns().getWarmStates().size()) + " " + valueCountText + '\n');
        sb.append(Messages.getGlobal().getString("AboutUtils.WarmStatesInMemory") + ": " + (dataStore.getRuns().getWarmStates().getMemorySize() / 1048576 + 1) + " " + Messages.getGlobal().getString("AboutUtils.MBindex") + '\n');


        Config config = dataStore.getConfig();
        String mapLayerFileCountText = intFormat.format(config.getMapLayerResources().size()) + " " + filesText;

        long mapLayerMemory = config.getMapLayerResources().getMemorySize();
        CachedShapesResourceFactory cachedShapesResourceFactory = FewsInstance.getCachedShapesResourceFactory();
        // The shapes factory may be absent. When present, its memory is added to the map-layer
        // total.
        if (cachedShapesResourceFactory != null) {
            mapLayerMemory += cachedShapesResourceFactory.getMemorySize();
        }
        String configFileCountText = intFormat.format(config.getFileCount()) + " " + filesText;
        // Combines the caller's extra memory with the config's own memory size.
        long configMemory = otherMemory + config.getMemorySize();

        // The revision line is written only when the config has an active revision id.
        if (dataStore.getConfig().getActiveRevisionId() != null) {
            sb.append(Messages.getGlobal().getString("AboutDialog.ConfigRevision") + " " + dataStore.getConfig().getActiveRevisionId() + '\n');
        }
        // Chooses the label according to whether config is read from the database or from the
        // config directory.
        String locationKey = config.isUsedFromDatabase() ? "AboutUtils.ConfigInDatabase" : "AboutUtils.ConfigInConfigDir";
        sb.append(Messages.getGlobal().getString(locationKey) + ": " + configFileCountText + '\n');
        sb.append(Messages.getGlobal().getString("AboutUtils.ConfigInMemory") + ": " + (configMemory / 1048576 + 1) + " MB\n");
        sb.append(Messages.getGlobal().getString("AboutUtils.MapLayersInMemory") + ": " + mapLayerFileCountText + " / " + (mapLayerMemory / 1048576 + 1) + " MB\n");
        return sb.toString();
    }

    /**
     * Turns query nanoseconds into float seconds to get bytes per second, shown through ByteSize
     * with "/s". For example, 10,485,760 bytes over 2 s gives 5,242,880 per second. The average ms
     * per query uses integer division, so 2000 ms over 3 queries gives 666.
     */
    private static String getBytesReadAndSpeedText(ExtendedDataSource dataSource) {
        float totalQuerySeconds = (dataSource.getTotalQueryNanos() / 1000F / 1000F / 1000F);
        float speedMBps = (dataSource.getTotalByteReadCount() / totalQuerySeconds);
        long totalQueryMillis = (dataSource.getTotalQueryNanos() / 1000 / 1000);
        String timeSpanText = TimeSpan.formatTimeSpan(totalQueryMillis, new ArrayList<String>());
        String bytesRead = ByteSize.toString(dataSource.getTotalByteReadCount())
                + "  (" + ByteSize.toString(speedMBps) + "/s, " + dataSource.getTotalQueryCount() +
                " queries, " + dataSource.getTotalQueryRowCount() + " rows, " + timeSpanText +
                ", " + totalQueryMillis / dataSource.getTotalQueryCount() + " ms/query)";
        return bytesRead;
    }
}
