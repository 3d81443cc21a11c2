/*
 * Builds the newline-separated text report of product version and runtime state for a client, with
 * every label taken from Messages. getClientInfo joins the output of getVersionInfo and
 * getSystemInfo, and both of these flush the data store before reading from it, logging a flush
 * failure instead of throwing it. getSystemInfo gathers figures from the data store, its main and
 * external data sources, the time series blobs, the warm states and the config. It stops early for
 * a config manager instance or before the initial run refresh, and it leaves out database queries
 * while the connection is reconnecting.
 */
package nl.ixvodex.fews.gui.explorer;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.shapes.CachedShapesResourceFactory;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.FastDateFormat;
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
     * The environment's date format is passed on as a duplicate, and version and system text are
     * separated by a single newline.
     */
    public static String getClientInfo(FewsEnvironment env, long metaDbMem, long connectionTime) {
        DataStore ds = env.getDataStore();
        String version = getVersionInfo(ds);
        String sysInfo = getSystemInfo(ds, metaDbMem, env.getDateFormat().duplicate(), connectionTime);
        return version + '\n' + sysInfo;
    }

    public static String getVersionInfo(DataStore ds) {
        try {
            // A failed flush is only logged, so the version text is still produced.
            ds.flush();
        } catch (DataStoreException e) {
            log.error(e);
        }
        XManifest manifest = App.getManifest();
        StringBuilder sb = new StringBuilder(16);
        // The first line holds the implementation version and the sources (build) version. The
        // patched suffix is added only when the program reports itself patched and the bin
        // directory's jar manifest could be read.
        String influence = Messages.get("FewsMenuBar.ProductVersion") + ' ' +
                           manifest.getImplementationVersion() + ", " +
                           Messages.get("AboutDialog.BuildNumber") + ' ' +
                           manifest.getSourcesVersion();
        XManifest fewsJar = SystemUtils.getManifest(BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir()));
        if (SystemUtils.isPatched() && fewsJar != null)
            influence += " (patched from " + fewsJar.getSourcesVersion() + ')';
        sb.append(influence).append('\n');
        sb.append(Messages.get("FewsMenuBar.Copyright")).append('\n');
        sb.append(Messages.get("FewsMenuBar.ProductInfo")).append('\n');
        if (FewsInstance.isDemoVersion())
            sb.append(Messages.get("AboutDialog.DemoVersion")).append('\n');
        return sb.toString();
    }

    public static String getSystemInfo(DataStore ds, long metaDbMem, FastDateFormat formatter, long connectionTime) {
        // When the external tables use the same data source as the main store, ext_ds is set to
        // null, so that source's connection acquire time is not added twice further down.
        ExtendedDataSource ds_con = ds.getDataSource();
        ExtendedDataSource ext_ds = ds.getExternalTables().getDataSource();
        if (ext_ds == ds_con) ext_ds = null; //no difference

        // Counts are formatted with thousands grouping using locale separators, e.g. 1234567
        // becomes "1,234,567".
        DecimalFormat mbFormat = new DecimalFormat();
        mbFormat.setGroupingSize(3);

        try {
            ds.flush();
        } catch (DataStoreException e) {
            log.error(e);
        }
        // Without a caller formatter, timestamps use day-month-year with 24-hour time in the
        // default zone and locale.
        if (formatter == null) formatter = FastDateFormat.getInstance("dd-MM-yyyy HH:mm:ss", TimeZone.getDefault(), Locale.getDefault(), null);
        XManifest mf = App.getManifest();
        String buildtime =formatter.format(mf.getBuildTime());

        StringBuilder sb = new StringBuilder(256);
        sb.append(Messages.get("FewsMenuBar.ProgramBuildType")).append(' ').append(mf.getBuildTypeOrSubtype()).append('\n');
        sb.append(Messages.get("FewsMenuBar.ProgramBuildTime")).append(' ').append(buildtime).append('\n');
        sb.append(Messages.get("FewsMenuBar.JavaVersion")).append(' ').append(SystemUtils.JAVA_VERSION).append('\n');

        long metaMem = ds.getMemorySize();

        sb.append(Messages.get("AboutUtils.DataStore")).append(": ");
        // The database type, version and description appear only for a non-embedded store. If the
        // description contains "database.url", it is left out.
        if (!ds_con.getLocal().isEmbedded()) {
            String url = ds_con.toString();
            if (url.contains("database.url")) url = "";
            sb.append(ds_con.getDatabaseTypeName() + ' ' +
                      ds_con.getDatabaseProductVersion() + ' ' + url
            ).append('\n');
        }
        // A config manager instance gets only the build, Java and data store lines.
        if (FewsInstance.isConfigMan())
            return sb.toString();

        // Until the runs' initial refresh has finished, the report ends with a notice and no
        // counts.
        if (!ds.getRuns().isInitialRefreshFinished()) {
            sb.append(Messages.get("AboutUtils.AfterRefresh"));
            return sb.toString();
        }
        if (!ds_con.isReconnecting()) {
            try {
                // A schema time of Long.MIN_VALUE is shown as the localized "unknown" text instead
                // of a date.
                long creationTime = FewsSqlUtils.getSchemaModificationTime(ds_con.getLocal());
                String userReadableCreate = creationTime == Long.MIN_VALUE ? Messages.get("Global.Unknown") : formatter.format(creationTime);
                sb.append(Messages.get("FewsMenuBar.DatastoreCreateTime")).append(' ').append(userReadableCreate).append('\n');
            } catch (SQLException e) {
                log.error(e);
            }
        }

        // On-disk size is shown only for an embedded database.
        if (ds_con.getLocal().isEmbedded()) {
            try {
                long size = ds_con.getLocal().getSize();
                sb.append(Messages.get("AboutUtils.DataStoreSize")).append(": ").append(ByteSize.toString(size)).append('\n');
            } catch (SQLException e) {
                log.error(e);
            }
        }

        sb.append(Messages.get("AboutUtils.DataStoreMemory")).append(": ").append(ByteSize.toString(metaMem)).append('\n');

        TimeSeriesBlobs blobs = ds.getRuns().getTimeSeriesBlobs();
        String seriesCount = mbFormat.format(blobs.getIndexedTimeSeriesCount()) + ' ' + Messages.get("AboutUtils.Series");
        String segmentCount = mbFormat.format(blobs.getTimeSeriesArrayCount()) + ' ' + Messages.get("AboutUtils.Segments");
        String rowLabel = Messages.get("AboutUtils.Rows");
        String fileLabel = Messages.get("AboutUtils.Files");

        try {
            // blobs.size() may throw a DataStoreException, which is logged, and the whole
            // series/segments/rows line is then omitted.
            if (!ds_con.isReconnecting()) {
                String tsNumber = mbFormat.format(blobs.size()) + ' ' + rowLabel;
                sb.append(Messages.get("AboutUtils.TimeSeriesInDatabase")).append(": ").append(seriesCount).append(" / ").append(segmentCount).append(" / ").append(tsNumber).append('\n');
            }
        } catch (DataStoreException e) {
            log.error(e);
        }

        // The external series count needs external tables configured and a connection that is not
        // reconnecting.
        if (ds.getExternalTables() != ExternalTables.NONE && !ds_con.isReconnecting()) {
            int total = ds.countExternalDatabaseTimeSeries();
            sb.append(Messages.get("AboutUtils.TimeSeriesExternalDatabase")).append(": ").append(total).append('\n');
        }

        // The read statistics line appears only once at least one row has been returned by a
        // query.
        if (ds_con.getTotalQueryRowCount() > 0) {
            sb.append(Messages.get("AboutUtils.DataReadFromDatabase")).append(": ").append(getBytesReadAndSpeedText(ds_con)).append('\n');
        }

        // Nanoseconds are divided by 1000 twice to get milliseconds, e.g. 3,500,000,000 ns becomes
        // 3500 ms.
        sb.append(Messages.get("AboutUtils.LockAcquireTime")).append(": ").append(TimeSpan.formatTimeSpan( ThreadUtils.getLockAcquireNanos()/1000/1000)).append('\n');

        long connectionAcquireNanos = ds_con.getConnectionAcquireNanos();
        if (ext_ds != null)
            connectionAcquireNanos += ext_ds.getConnectionAcquireNanos();
        sb.append(Messages.get("AboutUtils.ConnectionAcquireTime")).append(": ").append(TimeSpan.formatTimeSpan(connectionAcquireNanos / 1000 / 1000)).append('\n');

        // External read statistics are listed separately only when the external tables have their
        // own data source.
        if (ds.getExternalTables() != ExternalTables.NONE && ds.getExternalTables().getDataSource() != ds_con)
            sb.append(Messages.get("AboutUtils.DataReadFromExternalDatabase")).append(": ").append(getBytesReadAndSpeedText(ds.getExternalTables().getDataSource())).append('\n');

        // Integer division by 1 MiB and then adding one means the shown value is never 0. For
        // example, 0 bytes shows 1 and 5,242,880 bytes shows 6.
        String cacheMem = blobs.getCacheMemUsage() / (1024 * 1024) + 1 + " " + Messages.get("AboutUtils.MBcache");
        String indexMem = blobs.getIndexMemUsage() / (1024 * 1024) + 1 + " " + Messages.get("AboutUtils.MBindex");
        sb.append(Messages.get("AboutUtils.TimeSeriesMemory")).append(": ").append(cacheMem).append(" / ").append(indexMem).append('\n');

        String since = formatter.format(connectionTime);
        // An embedded store reports series "read since", while a remote one reports series
        // "downloaded since" the connection time.
        String mess2 = Messages.get(ds_con.getLocal().isEmbedded() ? "AboutUtils.TimeSeriesReadSince" :
                                    "AboutUtils.TimeSeriesDownloadedSince");
        String memDbRead = (blobs.getTotalDatabaseReadBytes() / (1024 * 1024) + 1) + " MB";
        sb.append(mess2).append(' ').append(since).append(": ").append(memDbRead).append('\n');

        sb.append(Messages.get("AboutUtils.WarmStatesInDatabase")).append(": ");
        String warmStatesCount = mbFormat.format(ds.getRuns().getWarmStates().size());
        sb.append(warmStatesCount).append(' ').append(rowLabel).append('\n');
        sb.append(Messages.get("AboutUtils.WarmStatesInMemory")).append(": ");
        String warmstatesMem = ds.getRuns().getWarmStates().getMemorySize() / (1024 * 1024) + 1 + " " + Messages.get("AboutUtils.MBindex");
        sb.append(warmstatesMem).append('\n');

        Config config = ds.getConfig();
        String mapCount = mbFormat.format(config.getMapLayerResources().size()) + ' ' + fileLabel;
        long memMapLayer = config.getMapLayerResources().getMemorySize();
        CachedShapesResourceFactory csrf = FewsInstance.getCachedShapesResourceFactory();
        if (csrf != null)
            memMapLayer += csrf.getMemorySize();
        String fileCount = mbFormat.format(config.getFileCount()) + ' ' + fileLabel;
        // The caller's metadata memory figure is increased by the config's own memory before it is
        // printed in MB.
        metaDbMem += config.getMemorySize();

        // The revision line appears only when an active revision id exists, with the latest
        // revision time as its date.
        if (ds .getConfig().getActiveRevisionId() != null) {
            String revisionDate = formatter.format(ds.getConfig().getLatestConfigRevisionTime());;
            sb.append(Messages.get("AboutDialog.ConfigRevision")).append(" ").append(ds .getConfig().getActiveRevisionId()).append(" (").append(revisionDate).append(")").append('\n');
        }

        String configMemString = config.isUsedFromDatabase() ? Messages.get("AboutUtils.ConfigInDatabase") : Messages.get("AboutUtils.ConfigInConfigDir");
        sb.append(configMemString).append(": ").append(fileCount).append('\n');
        sb.append(Messages.get("AboutUtils.ConfigInMemory")).append(": ").append(metaDbMem / (1024 * 1024) + 1).append(" MB").append('\n');
        sb.append(Messages.get("AboutUtils.MapLayersInMemory")).append(": ").append(mapCount).append(" / ").append(memMapLayer / (1024 * 1024) + 1).append(" MB").append('\n');

        return sb.toString();
    }

    /**
     * Total time is query time plus blob-handle read time, and speed is bytes divided by that time
     * in seconds. The per-query average uses only query time and is 0 when there were no queries.
     * For example, 10 MB read in 2,000,000,000 ns gives 2000 ms at 5 MB/s, and 300 ms of query
     * time over 3 queries gives 100 ms/query.
     */
    private static String getBytesReadAndSpeedText(ExtendedDataSource eds) {
        long nanos = eds.getTotalQueryNanos() + eds.getTotalReadFromBlobHandleNanos();
        long mils = nanos / 1000 / 1000;
        float sec = ((float) nanos) / 1000 / 1000 / 1000;
        long querymils = eds.getTotalQueryNanos() / 1000 / 1000;

        long bytes = eds.getTotalByteReadCount();
        return String.format("%s  (%s, %s/s, %d queries, %d rows, %d ms/query)",
                ByteSize.toString(bytes), TimeSpan.formatTimeSpan(mils), ByteSize.toString(bytes / sec),
                eds.getTotalQueryCount(), eds.getTotalQueryRowCount(),
                eds.getTotalQueryCount() == 0 ? 0L : querymils / eds.getTotalQueryCount());
    }
}
