/*
 * Downloads archived data described by metadata records into a local folder, either from the
 * archive file server or from external netCDF storage, and offers calendar helpers for stepping
 * through download periods. downloadMetaDataRecord picks a branch by record subtype. Simulated
 * records fetch metadata, run info, extra files and netCDF files, then look up matching files in
 * netCDF storage using the run's task run id. When onlyExternalReferences is set, gridded files
 * are replaced by empty placeholder files. Relative paths go through resolveInside so they cannot
 * leave the target folder, and most failures are logged rather than rethrown.
 */
package nl.ixvodex.fews.system.data.externaldatasource.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import nl.ixvodex.archive.config.NetcdfStorageServerConfig;
import nl.ixvodex.archive.harvest.util.OpenArchiveMetaDataWrapper;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.MetaDataRecord;
import nl.ixvodex.archive.util.metadata.NetcdfStorageMetaDataRecord;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaData;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaDataReader;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaDataRecord;
import nl.ixvodex.archive.util.metadata.externalstorage.NetcdfStorageSimulatedForecastMetaDataRecord;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContent;
import nl.ixvodex.archive.util.metadata.observed.ObservedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.simulation.SimulationMetaData;
import nl.ixvodex.archive.util.metadata.simulation.SimulationMetaDataReader;
import nl.ixvodex.archive.util.runinfo.ArchiveRunInfo;
import nl.ixvodex.archive.util.runinfo.ArchiveRunInfoReader;
import nl.ixvodex.fews.castor.archive.types.ValueType;
import nl.ixvodex.fews.common.http.HttpHeadersProvider;
import nl.ixvodex.fews.system.ArchiveServer;
import nl.ixvodex.fews.system.data.config.system.Archives;
import nl.ixvodex.fews.system.data.config.system.ExternalCFCompliantNetCdfStorage;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DownloadModuleUtil {
    private static final Logger log = LogManager.getLogger();

    /**
     * Only static members exist, so the private constructor blocks instantiation.
     */
    private DownloadModuleUtil() {}

    /**
     * The metadata and run info files are fetched first because everything after depends on them:
     * the metadata is parsed just below, and downloadSimulatedFromNetcdfStorage reads a
     * runInfo.xml beside the metadata file. Any exception is logged and skips all remaining
     * downloads for this record.
     */
    public static void downloadSimulatedData(File localFolder, boolean onlyExternalReferences, String fileServerUrl, SimulatedMetaDataRecord metaDataRecord, Archives archives, ArchiveServer archiveServer) {
        try {
            ArchiveUtil.download(metaDataRecord.getRelativePathMetaDataFile(), fileServerUrl, localFolder, archiveServer.getHttpHeadersProvider());
            ArchiveUtil.download(metaDataRecord.getRelativePathRunInfoFile(), fileServerUrl, localFolder, archiveServer.getHttpHeadersProvider());

            File metaDataFile = new File(localFolder, metaDataRecord.getRelativePathMetaDataFile());
            SimulationMetaData simulationMetaData = SimulationMetaDataReader.readMetaData(metaDataFile);
            // An unreadable metadata file stops the method before modifiers, reports, states or
            // netCDF files are fetched; the metadata and run info files already downloaded stay in
            // place.
            if (simulationMetaData == null) {
                log.error("It was not possible to read the metadata file" + metaDataFile);
                return;
            }
            // Modifier, report and state paths are downloaded as given, relative to fileServerUrl,
            // without the resolveInside check used for netCDF paths.
            downloadAdditionalFiles(metaDataRecord.getModifiers(), fileServerUrl, localFolder, archiveServer);
            downloadAdditionalFiles(metaDataRecord.getReports(), fileServerUrl, localFolder, archiveServer);
            downloadAdditionalFiles(metaDataRecord.getStates(), fileServerUrl, localFolder, archiveServer);

            // The storage lookup runs last and parses the same local metadata file a second time.
            downloadNetcdfFiles(localFolder, onlyExternalReferences, fileServerUrl, metaDataRecord, archiveServer, simulationMetaData);
            downloadSimulatedFromNetcdfStorage(metaDataFile, archives, archiveServer, archiveServer.getHttpHeadersProvider());
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Paths are downloaded one by one in list order; an empty list does nothing.
     */
    private static void downloadAdditionalFiles(List<String> paths, final String fileServerUrl, final File localFolder, ArchiveServer archiveServer) {
        for (int i = 0; i < paths.size(); i++) {
            ArchiveUtil.download(paths.get(i), fileServerUrl, localFolder, archiveServer.getHttpHeadersProvider());
        }
    }

    private static void downloadNetcdfFiles(File localFolder, boolean onlyExternalReferences, String fileServerUrl, SimulatedMetaDataRecord metaDataRecord, ArchiveServer archiveServer, SimulationMetaData simulationMetaData) throws IOException {
        // Records that report no netCDF files skip the whole loop, even if the metadata lists
        // some.
        if (!metaDataRecord.hasNetcdfFiles()) return;
        for (int i = 0; i < simulationMetaData.netcdfFileCount(); i++) {
            NetcdfContent netcdfContent = simulationMetaData.getNetcdf(i);
            // netCDF URLs in the metadata are relative to the metadata file's folder, e.g.
            // metadata "runs/a/meta.xml" with url "grid.nc" gives "runs/a/grid.nc".
            final File netcdfFile = new File(new File(metaDataRecord.getRelativePathMetaDataFile()).getParentFile(), netcdfContent.getUrl());
            if (netcdfContent.getValueType() == ValueType.GRID && onlyExternalReferences) {
                createEmptyReferenceFile(localFolder, netcdfFile.toString());
            } else {
                // The return value is discarded; the call is made only so that a path escaping
                // localFolder throws IOException before anything is downloaded.
                resolveInside(localFolder, netcdfFile.toString());
                ArchiveUtil.download(netcdfFile.toString(), fileServerUrl, localFolder, archiveServer.getHttpHeadersProvider());
            }
        }
    }


    /**
     * This method will download the data from the open archive to the specified folder.
     *
     * @param metaDataRecord     The meta data record for which to download documents and files
     * @param onlyExternalReferences        if true the gridded netcdf files will not be downloaded, but empty reference files will be written instead
     * @param localFolder        The folder to download the files to
     * @param archiveServer      The archive server to download files from
     */
    public static void downloadMetaDataRecord(MetaDataRecord metaDataRecord,
                                              boolean onlyExternalReferences,
                                              final File localFolder,
                                              ArchiveServer archiveServer,
                                              Archives archives,
                                              HttpHeadersProvider httpHeadersProvider) {
        try {
            // The archive's file server URL is used by the simulated, observed and external
            // forecast branches only; the storage and default branches take their URLs elsewhere.
            String fileServerUrl = archives.getArchive().getFileServerURL();
            if (metaDataRecord instanceof SimulatedMetaDataRecord) {
                // The simulated branch uses the archive server's own header provider rather than
                // the httpHeadersProvider argument.
                DownloadModuleUtil.downloadSimulatedData(localFolder, onlyExternalReferences, fileServerUrl, (SimulatedMetaDataRecord) metaDataRecord, archives, archiveServer);
            } else if (metaDataRecord instanceof ObservedMetaDataRecord) {
                ObservedMetaDataRecord observedMetaDataRecord = (ObservedMetaDataRecord) metaDataRecord;
                ArchiveUtil.download(observedMetaDataRecord.getRelativePathMetaDataFile(), fileServerUrl, localFolder, httpHeadersProvider);
                // value type 1 denotes gridded time series
                if (!onlyExternalReferences || (observedMetaDataRecord.getTimeSeriesValueType() != 1)) {
                    ArchiveUtil.download(observedMetaDataRecord.getRelativePathNetcdfFile(), fileServerUrl, localFolder, httpHeadersProvider);
                } else {
                    createEmptyReferenceFile(localFolder, observedMetaDataRecord.getRelativePathNetcdfFile());
                }
            } else if (metaDataRecord instanceof ExternalForecastMetaDataRecord) {
                ExternalForecastMetaDataRecord externalForecastMetaDataRecord = ((ExternalForecastMetaDataRecord) metaDataRecord);
                ArchiveUtil.download(externalForecastMetaDataRecord.getRelativePathMetaDataFile(), fileServerUrl, localFolder, httpHeadersProvider);

                // The metadata is read from the local copy just downloaded, so this step depends
                // on that download having written the file.
                ExternalForecastMetaData exMetaData = ExternalForecastMetaDataReader.readMetaData(new File(localFolder, externalForecastMetaDataRecord.getRelativePathMetaDataFile()));
                for (int i = 0; i < exMetaData.netcdfFileCount(); i++) {
                    NetcdfContent netcdfContent = exMetaData.getNetcdf(i);
                    String url = netcdfContent.getUrl();
                    final File netcdfFile = new File(new File(externalForecastMetaDataRecord.getRelativePathMetaDataFile()).getParentFile(), url);
                    if (onlyExternalReferences && netcdfContent.getValueType() == ValueType.GRID) {
                        createEmptyReferenceFile(localFolder, netcdfFile.toString());
                    } else {
                        resolveInside(localFolder, netcdfFile.toString());
                        ArchiveUtil.download(netcdfFile.toString(), fileServerUrl, localFolder, httpHeadersProvider);
                    }
                }
            } else if (metaDataRecord instanceof NetcdfStorageMetaDataRecord) {
                NetcdfStorageMetaDataRecord netcdfStorageMetaDataRecord = (NetcdfStorageMetaDataRecord) metaDataRecord;
                // Storage files go to localFolder/netcdfstorage/<storage id>, the same layout
                // getDownloadFolder builds.
                File localNetcdfStorageFolder = new File(localFolder, "netcdfstorage" + File.separator + netcdfStorageMetaDataRecord.getExternalStorageId());
                NetcdfStorageServerConfig netcdfStorageServerConfig = archiveServer.getArchiveConfig().getNetcdfStorageServerConfig(netcdfStorageMetaDataRecord.getExternalStorageId());
                // The storage config is looked up even when onlyExternalReferences is false; a
                // placeholder is written only when references are requested and that storage
                // defines a grid id attribute.
                if (onlyExternalReferences && netcdfStorageServerConfig.getAttributeForGridId() != null) {
                    createEmptyReferenceFile(localNetcdfStorageFolder, netcdfStorageMetaDataRecord.getRelativePathNetcdfFile());
                } else {
                    downloadDataFromExternalStorage(localNetcdfStorageFolder, netcdfStorageMetaDataRecord, archives, httpHeadersProvider);
                }
            } else {
                // Any other record type is fetched through its relative URLs; a RuntimeException
                // thrown there is caught and logged below.
                downloadFromOpenArchive(localFolder, metaDataRecord, archiveServer, httpHeadersProvider);

            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Writes an empty text file at the relative path inside the folder, after the same containment
     * check as downloads. The exists check comes first because mkdirs returns false for a folder
     * that already exists; a real mkdirs failure is logged and no file is written.
     */
    private static void createEmptyReferenceFile(File localNetcdfStorageFolder, String relativePathNetcdfFile) throws IOException {
        File emptyFile = resolveInside(localNetcdfStorageFolder, relativePathNetcdfFile);
        if (!emptyFile.getParentFile().exists()) {
            if (!emptyFile.getParentFile().mkdirs()) {
                log.error("it was not possible to create folder " + emptyFile);
                return;
            }
        }
        FileUtils.writeText(emptyFile, "");
    }

    /**
     * Both paths are made canonical, so ".." segments and symbolic links are resolved before
     * comparison. Path.startsWith compares whole name elements, so "/data/out2/x" is rejected for
     * folder "/data/out" and "../x" is rejected too. The returned file is the uncanonicalised
     * folder plus relativePath.
     */
    private static File resolveInside(File folder, String relativePath) throws IOException {
        File file = new File(folder, relativePath);
        if (!file.getCanonicalFile().toPath().startsWith(new File(folder, "").getCanonicalFile().toPath())) {
            throw new IOException("Path " + relativePath + " is outside folder " + folder);
        }
        return file;
    }

    /**
     * Because downloadMetaDataRecord catches and logs its own exceptions, a failing record does
     * not stop the remaining records.
     */
    public static void downloadObservedData(List<MetaDataRecord> observedRecords,
                                            ArchiveServer archiveServer,
                                            Archives archives,
                                            boolean onlyExternalReferences, final File localFolder, HttpHeadersProvider httpHeadersProvider) {
        for (MetaDataRecord metaDataRecord : observedRecords) {
            downloadMetaDataRecord(metaDataRecord, onlyExternalReferences, localFolder, archiveServer, archives, httpHeadersProvider);
        }
    }

    /**
     * Each URL is the file server base, a slash and the relative path, with spaces turned into %20
     * and backslashes into slashes, e.g. "obs\my file.nc" becomes ".../obs/my%20file.nc". The
     * local target keeps the original relative path. The first failure is wrapped in a
     * RuntimeException and ends the loop.
     */
    public static void downloadFromOpenArchive(final File localFolder, final MetaDataRecord metaDataRecord, final ArchiveServer archiveServer, final HttpHeadersProvider httpHeadersProvider) {
        for (String relativePath : metaDataRecord.getRelativeUrls()) {
            try {
                final URL url = new URL(archiveServer.getBaseURLFileServer() + "/" + relativePath);
                final URL urlNonSpacesOrWindowsSeparators = new URL(url.toString().replace(" ", "%20").replace("\\", "/"));
                ArchiveUtil.downloadFile(urlNonSpacesOrWindowsSeparators, resolveInside(localFolder, relativePath), httpHeadersProvider);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void downloadDataFromExternalStorage(final File localFolder, final NetcdfStorageMetaDataRecord metaDataRecord, final Archives archives, final HttpHeadersProvider httpHeadersProvider) {
        String externalStorageId = metaDataRecord.getExternalStorageId();
        final ExternalCFCompliantNetCdfStorage externalCFCompliantNetCdfStorage = archives.getExternalCFCompliantNetCdfStorage(externalStorageId);
        // A storage id missing from the config is not an error here; the file is skipped with an
        // info message.
        if (externalCFCompliantNetCdfStorage == null) {
            log.info("External netcdf storage " + externalStorageId + " not found in the config, skipping download of " + metaDataRecord.getRelativePathNetcdfFile());
        } else {
            // The storage config builds the full URL for the record's relative path, and the
            // storage's root URL is passed alongside it to the download.
            final String openDapUrl = externalCFCompliantNetCdfStorage.getFileServerUrl(metaDataRecord.getRelativePathNetcdfFile());
            try {
                ArchiveUtil.download(new URL(openDapUrl), externalCFCompliantNetCdfStorage.getFileServerUrl(), localFolder, httpHeadersProvider);
            } catch (MalformedURLException e) {
                log.error(e);
            }
        }
    }

    /**
     * Maps a metadata type to its local storage folder: external forecasts under forecastFolder,
     * observed data under observedFolder, both in netcdfstorage/<storage id>. Every other type
     * throws.
     */
    public static File getDownloadFolder(OpenArchiveMetaDataWrapper.MetaDataType metadataType, String externalStorageId, File forecastFolder, final File observedFolder) {
        if (metadataType == OpenArchiveMetaDataWrapper.MetaDataType.externalForecast) {
            return new File(forecastFolder, "netcdfstorage" + File.separator + externalStorageId);
        } else if (metadataType == OpenArchiveMetaDataWrapper.MetaDataType.observed) {
            return new File(observedFolder, "netcdfstorage" + File.separator + externalStorageId);
        } else {
            throw new RuntimeException("not supported");
        }
    }

    public static void downloadDataFromUrls(final URL[] urls, final File localFolder, final ArchiveServer archiveServer) {
        // An empty array returns before the start message is logged.
        if (urls.length == 0) {
            return;
        }
        log.info("Starting download of " + urls.length + " files from the open archive to folder " + localFolder.getAbsolutePath());

        for (URL url : urls) {
            try {
                // URLs get the same space and backslash rewriting as downloadFromOpenArchive; a
                // malformed result throws and skips the remaining URLs.
                final URL urlNonSpacesOrWindowsSeparators = new URL(url.toString().replace(" ", "%20").replace("\\", "/"));
                archiveServer.downloadData(urlNonSpacesOrWindowsSeparators, localFolder, archiveServer.getHttpHeadersProvider());
            } catch (MalformedURLException e) {
                throw new RuntimeException(e);
            }
        }
        log.info("Finished downloading of " + urls.length + " files to folder " + localFolder.getAbsolutePath());
    }

    /**
     * Finds, for each netCDF file in a simulated run's metadata, the matching files in netCDF
     * storage and downloads them next to the metadata. A null metadata result ends the method
     * quietly.
     */
    public static void downloadSimulatedFromNetcdfStorage(File metaDataFile, Archives archives, ArchiveServer archiveServer, HttpHeadersProvider httpHeadersProvider) throws Exception {
        SimulationMetaData simulationMetaData = SimulationMetaDataReader.readMetaData(metaDataFile);
        if (simulationMetaData == null) {
            return;
        } else {

            ArchiveRunInfo runInfo;
            // The run info is read from runInfo.xml in the metadata file's folder;
            // try-with-resources closes the reader even if reading fails.
            try (ArchiveRunInfoReader runInfoReader = new ArchiveRunInfoReader(new File(metaDataFile.getParentFile(), "runInfo.xml"))) {
                runInfo = runInfoReader.getRunInfo();
            }
            for (int i = 0; i < simulationMetaData.netcdfFileCount(); i++) {
                final NetcdfContent netcdf = simulationMetaData.getNetcdf(i);
                final Set<Box<String, String>> matchingAttributes = netcdf.getMatchingAttributes();
                // Only netCDF entries carrying matching attributes are looked up in storage;
                // entries with none are skipped.
                if (matchingAttributes.isEmpty()) {
                    continue; //not stored in the netcdf storage
                }
                // The attribute pairs become a key-to-value map for the query; Collectors.toMap
                // throws IllegalStateException if two pairs share a key.
                Map<String, String> keyValuePairs = matchingAttributes.stream().collect(Collectors.toMap(b -> b.getObject0(), b -> b.getObject1()));
                // The archive server is queried with this run's task run id plus the attributes,
                // so only storage files from the same run match.
                List<NetcdfStorageSimulatedForecastMetaDataRecord> metaDataRecords = archiveServer.getNetcdfStorageSimulatedForecastRecords(runInfo.getTaskRunId(), keyValuePairs);
                if (metaDataRecords.isEmpty()) {
                    // No matching record only logs a warning; the inner loop then runs zero times.
                    log.warn("It was not possible to find a file in the netcdf storage for file {}", netcdf.getUrl());
                }

                for (NetcdfStorageSimulatedForecastMetaDataRecord metaDataRecord : metaDataRecords) {
                    String externalStorageId = metaDataRecord.getExternalStorageId();
                    final ExternalCFCompliantNetCdfStorage externalCFCompliantNetCdfStorage = archives.getExternalCFCompliantNetCdfStorage(externalStorageId);
                    if (externalCFCompliantNetCdfStorage == null) {
                        log.info("Config.Error:External netcdf storage " + externalStorageId + " not found in the config, skipping download of " + metaDataFile);
                    } else {
                        // Files land in a netcdfStorage folder beside the metadata file, under the
                        // netCDF entry's own URL, so every matching record for one entry targets
                        // the same local file.
                        File localFile = resolveInside(new File(metaDataFile.getParentFile(), "netcdfStorage"), netcdf.getUrl());
                        downloadSimulatedFromExternalNetcdfStorage(metaDataRecord.getRelativePathNetcdfFile(), externalCFCompliantNetCdfStorage.getFileServerUrl(), localFile, httpHeadersProvider);
                    }
                }
            }
        }
    }

    private static void downloadSimulatedFromExternalNetcdfStorage(String relativePathNetcdfFile, String fileServerUrl, File localFile, HttpHeadersProvider httpHeadersProvider) throws Exception {
        String endSlash = fileServerUrl.endsWith("/") ? fileServerUrl : fileServerUrl + "/";
        // The parent folder is created before the download so the target file can be written.
        localFile.getParentFile().mkdirs();
        String url = endSlash + relativePathNetcdfFile.replace(" ", "%20").replace("\\", "/");
        ArchiveUtil.downloadFile(new URL(url), localFile, httpHeadersProvider);
    }

    /**
     * Gets the start time of the current period
     *
     * @return the start time
     */
    public static Calendar getStartCurrentPeriod(Period period) {
        // Truncates the period's start to midnight in the default time zone, e.g. a start at 14:35
        // becomes 00:00 the same day.
        Calendar startOfPeriod = Calendar.getInstance();
        startOfPeriod.setTime(period.getStartDate());
        startOfPeriod.set(Calendar.HOUR_OF_DAY, 0);
        startOfPeriod.set(Calendar.MINUTE, 0);
        startOfPeriod.set(Calendar.SECOND, 0);
        startOfPeriod.set(Calendar.MILLISECOND, 0);
        return startOfPeriod;
    }

    /**
     * Returns a new Calendar 24 hours after the given date; the argument is not changed.
     */
    public static Calendar getEndCurrentPeriod(Date index) {
        Calendar endOfPeriod = Calendar.getInstance();
        endOfPeriod.setTime(index);
        endOfPeriod.add(Calendar.HOUR, 24);
        return endOfPeriod;
    }

    /**
     * Mutates both calendars in place by the same amount on the given Calendar field, so the
     * window keeps its length; e.g. Calendar.DAY_OF_MONTH with 7 moves it one week forward.
     */
    public static void shiftToNextDownloadPeriod(Calendar startOfPeriod, Calendar endOfPeriod, int number, int maxRange) {
        startOfPeriod.add(number, maxRange);
        endOfPeriod.add(number, maxRange);
    }


}
