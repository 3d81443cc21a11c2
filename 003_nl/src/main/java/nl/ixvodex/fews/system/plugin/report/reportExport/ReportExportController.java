/*
 * Copies the zipped report contents held in the data store, together with the module dataset and
 * the report index files of the export root, to disk as current forecast exports and system status
 * exports. Each export is first built in a per-shell temp directory under the root and then moved
 * into place by rename. Replaced or stale directories are renamed with a pending deletion prefix
 * and removed by later sweeps. run must come first, because it loads the configuration into castor
 * and sets taskTypeIndicator, and both exports read them. Write totals are instance fields shared
 * by both exports, and the file name date format set by the forecast export is reused by the index
 * and cleanup steps.
 */
package nl.ixvodex.fews.system.plugin.report.reportExport;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.castor.CurrentForecastReportsComplexType;
import nl.ixvodex.fews.castor.ExportSystemStatusReportsComplexTypeChoice;
import nl.ixvodex.fews.castor.ExportSystemStatusReportsComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.GenerateImage;
import nl.ixvodex.fews.castor.ReportExportComplexType;
import nl.ixvodex.fews.castor.ReportExportTelegramPhotoComplexType;
import nl.ixvodex.fews.castor.TelegramSendPhoto;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.Report;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.report.HtmlReportConvertor;
import nl.ixvodex.fews.util.WildcardFileFilter;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.text.Translator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Export reports to create current forecasts and/or system status reports for the
 * configured region in FEWS.
 * The following settings in the report export module configuration file
 * modify the behavior:
 * <ul>
 * <li>reportExportRootDir: root directory of the exported reports</li>
 * <li>currentForecastSubDir: sub directory for the current forecasts</li>
 * <li>prefix and dateTimeFormat: name of the current forecast file or directory, the formatted date is appended to the prefix</li>
 * <li>exportTimeZone: time zone used for the date in the name, default is the system time zone</li>
 * <li>numberCurrentForecasts: optional number of current forecasts kept in the current forecast directory, older ones are removed</li>
 * <li>includeModuleInstanceId / excludeModuleInstanceId: export only the reports of the included modules,
 * or all reports except those of the excluded modules; when both are configured the excluded modules are ignored</li>
 * <li>zipReports: when true the reports are written to a zip file</li>
 * <li>incremental: when true the previous current forecast directory is copied before the new reports are added</li>
 * <li>generatePdf: when true each html report is converted to pdf (not for zipped reports)</li>
 * <li>generateImage: each html report is converted to an image (not for zipped reports)
 * <ul>
 * <li>format: <i>(optional)</i> image file format, default is <tt>jpg</tt></li>
 * <li>options: <i>(optional)</i> options for the conversion program</li>
 * </ul>
 * </li>
 * </ul>
 */
public class ReportExportController implements WorkflowPlugin {

    private final static Logger log = LogManager.getLogger();
    /**
     * Bytes per kilobyte, used for the kB total in the system status write statistics.
     */
    private static final int KB = 1024;
    /**
     * Paths of the html to pdf and html to image converters, read from the global properties. Each
     * is null when its property is not defined, and then the matching conversion is logged as a
     * configuration error and skipped.
     */
    private static final File HTML_TO_PDF_CONVERSION_PROGRAM = GlobalProperties.getFile("REPORT_HTML2PDF_PROGRAM");
    private static final File HTML_TO_IMG_CONVERSION_PROGRAM = GlobalProperties.getFile("REPORT_HTML2IMG_PROGRAM");

    /**
     * Absolute export root, set again by each export from reportExportRootDir. The temp dir, the
     * index resource files and the root index.html all live directly under it.
     */
    private File rootDir = null;
    /**
     * Set by createEmptyTempDir to temp_ plus the forecasting shell id under rootDir. Every export
     * writes here first, and applyTempFile later moves the results out by relative path.
     */
    private File tempDir = null; // for collecting new files
    /**
     * Configuration unmarshalled in run. Every other method reads its settings from it, so none of
     * them may be called before run.
     */
    private ReportExportComplexType castor = null;
    /**
     * Formats the dates shown as labels in the index option list, always in GMT.
     */
    private final FastDateFormat currentForecastHtmlDateFormat = FastDateFormat.getInstance("dd-MM-yyyy HH:mm", TimeZoneUtils.GMT, Locale.US, null);
    /**
     * Built in exportForecastReports from dateTimeFormat. getExportCurrentForecastDirOrZipNames
     * and createRootIndexTempFile use it to locate and parse the date part of existing names, so
     * they need the forecast export to have set it first.
     */
    private FastDateFormat curentForecastFileNameDateFormat = null;
    /**
     * Built from the system status dateTimeFormat, only in the prefix plus date layout.
     */
    private FastDateFormat systemReportsZipFileNameDateFormat = null;
    /**
     * Running totals of write time, bytes and files. They are never reset, so when both exports
     * run in one call the system status log line also includes the forecast export's writes.
     */
    private long totalFilesWriteMillis = 0;
    private long totalFilesWriteBytes = 0;
    private int totalFilesWritten = 0;
    /**
     * Task run passed to run. It supplies the run time with the active config files, the region
     * config and the forecasting shell id.
     */
    private TaskRunDescriptor taskRunDescriptor = null;
    /**
     * Destination directory of every current forecast, under rootDir. It may be the root itself,
     * which the cleanup at the end of exportForecastReports checks for.
     */
    private File currentForecastDir = null;
    /**
     * Prefix plus formatted date and, for zips, the task type indicator and .zip. The same
     * relative name is used inside tempDir and inside currentForecastDir.
     */
    private String newCurrentForecastDirOrZipName = null;
    private ConfigFile configFile = null;
    /**
     * Active module dataset zip of this module instance, unpacked into every export next to the
     * reports. When it is null this step is skipped.
     */
    private ConfigFile moduleDataSetFile = null;
    /**
     * Either _M or _A, set in run before either export. It is appended before .zip in zipped
     * export names and subtracted again when existing names are matched.
     */
    private String taskTypeIndicator = "";



    // --------------------------------------------------------------------
    // WorkflowPlugin interface
    // --------------------------------------------------------------------

    @Override
    public void run(DataStore ds, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, ConfigFile configFile)
            throws Exception {
        // Each required argument fails fast with its own message. A missing configuration raises a
        // checked Exception that names the module instance.
        if (ds == null)
            throw new NullPointerException("datastore is null");
        if (taskRunDescriptor == null)
            throw new NullPointerException("taskRunDescriptor is null");
        if (moduleInstanceDescriptor == null)
            throw new NullPointerException("moduleInstanceDescriptor is null");
        if (ensemble == null)
            throw new NullPointerException("ensembleMember is null");
        if (configFile == null)
            throw new Exception("No configuration found for " + moduleInstanceDescriptor);

        this.taskRunDescriptor = taskRunDescriptor;
        try {
            this.configFile = configFile;
            // Unmarshalling depends on the task run. A DataStoreException is rethrown unchecked,
            // so run stops before any file is touched.
            castor = (ReportExportComplexType) this.configFile.unmarshal(ReportExportComplexType.class, taskRunDescriptor);
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }

        // Each export is enabled just by the presence of its configuration section. Both may run
        // in one call, the forecast export first, and they then share rootDir, tempDir and the
        // totals.
        boolean exportCurrentForecastsReport = castor.getCurrentForecastReports() != null;
        boolean exportSystemReport = castor.getExportSystemStatusReports() != null;
        boolean lastMadeCurrent;

        try {
            // Decides the task type indicator. When the newest NewCurrentRun log entry ends with
            // manually the exports get _M; otherwise, including when there is no such entry, they
            // get _A.
            lastMadeCurrent = getLastMadeCurrent(ds);
        } catch (SQLException e)  {
            throw new RuntimeException(e);
        }
        if (lastMadeCurrent) {
            taskTypeIndicator = "_M";
        }
        else {
            taskTypeIndicator = "_A";
        }
        if (exportCurrentForecastsReport)
            exportForecastReports(castor, ds, moduleInstanceDescriptor);
        if (exportSystemReport)
            exportSystemReports(castor, ds, moduleInstanceDescriptor);

        // This section is read only to report it as unsupported.
        if (castor.getExportForecastReports() != null)
            log.error("Config.Error: exportForecastReports is not supported");
    }

    /**
     * Reads the NewCurrentRun log entries newest first and inspects only the first row. It returns
     * false when there are none.
     */
    private static boolean getLastMadeCurrent(final DataStore ds) throws SQLException {
        return (Boolean)ds.getDataSource().getLocal().parse(
                "SELECT logMessage FROM LogEntries WHERE eventCode = 'DataStore.NewCurrentRun' ORDER BY [creationTime][logCreationTime] DESC",
                (ExtendedResultSet rs) -> {
                    if (!rs.next())
                        return false;
                    String string = rs.getString("logMessage");
                    return string.endsWith("manually");
                });
    }

    private void exportSystemReports(ReportExportComplexType castor, DataStore dataStore, ModuleInstanceDescriptor moduleInstanceDescriptor) throws Exception {
        try {
            // Flushes the cached module runs and reports so that the selection below sees the
            // current database contents.
            dataStore.getRuns().getModuleRunDescriptors().flush();
            dataStore.getRuns().getReports().flush();
            // Looked up per module instance from the active config files; a missing entry leaves
            // the field null, and the dataset is then not exported.
            moduleDataSetFile = taskRunDescriptor.getRunTime().getActiveConfigFiles().getActiveModuleDataSetFiles().get(moduleInstanceDescriptor);
            rootDir = new File(castor.getReportExportRootDir()).getAbsoluteFile();

            // Only logged; the free space does not decide anything.
            long free = rootDir.getFreeSpace();
            if (log.isDebugEnabled())
                log.debug("Free diskspace for the export dir is %d MB", free / 1048576);

            // Starts from an empty temp dir. A temp dir left by an earlier run is first renamed
            // for pending deletion and swept at the end.
            createEmptyTempDir();

            // Export System Status Report(s)
            List<Report> selectedReports = getMostRecentReports(dataStore, castor.getExportSystemStatusReports().getIncludeModuleInstanceId());
            // Relative path, either empty or ending in a slash, and the name of the export target.
            // Their concatenation is resolved once under tempDir and once under rootDir, so both
            // places get the same layout.
            String fileOrDirectoryName = null;
            String fileOrDirectoryPath = null;
            File exportFileOrDirectory = null;

            if (selectedReports != null) {
                // Check if we need to write the system report to a folder, zip file, or zip file with name constructed from a prefix + date
                ExportSystemStatusReportsComplexTypeChoice choice = castor.getExportSystemStatusReports().getExportSystemStatusReportsComplexTypeChoice();
                ExportSystemStatusReportsComplexTypeChoiceSequence sequence = choice.getExportSystemStatusReportsComplexTypeChoiceSequence();
                // Three layouts: a fixed sub dir path when neither prefix nor date format is set,
                // a prefix plus date name inside the sub dir, or, with no sequence at all, a fixed
                // zip file path.
                if (sequence != null) {
                    if (sequence.getPrefix() == null && sequence.getDateTimeFormat() == null) {
                        // Save to zip directly
                        File file = new File(sequence.getExportSystemStatusSubDir());
                        // Splits for example status/latest into path status/ and name latest. With
                        // zipReports the name becomes latest.zip; without it the name stays and
                        // the target is a directory.
                        String parent = file.getParent();
                        if (parent == null) {
                            fileOrDirectoryPath = "";
                        } else {
                            fileOrDirectoryPath = parent + "/";
                        }
                        fileOrDirectoryName = file.getName();
                        // A name that already ends in .zip keeps it even when zipReports is false,
                        // and export then writes a zip, because it chooses by extension.
                        if (!fileOrDirectoryName.endsWith(".zip") && sequence.getZipReports()) {
                            fileOrDirectoryName = fileOrDirectoryName + ".zip";
                        }
                    } else {
                        // Construct zip file name from prefix + date
                        fileOrDirectoryPath = sequence.getExportSystemStatusSubDir() + "/";
                        String prefix = choice.getExportSystemStatusReportsComplexTypeChoiceSequence().getPrefix();
                        // The date in this name is formatted in GMT, unlike the forecast export,
                        // which uses exportTimeZone.
                        systemReportsZipFileNameDateFormat = FastDateFormat.getInstance(choice.getExportSystemStatusReportsComplexTypeChoiceSequence().getDateTimeFormat(), TimeZoneUtils.GMT, Locale.US, null);
                        fileOrDirectoryName = prefix + systemReportsZipFileNameDateFormat.format(new Date(System.currentTimeMillis()));
                        if (sequence.getZipReports()) {
                            // Only zipped names get the task type indicator. An unzipped target is
                            // a directory named just prefix plus date.
                            fileOrDirectoryName = fileOrDirectoryName+ taskTypeIndicator +".zip";
                        }
                    }
                } else {
                    // Save to zip directly, and ignore zipReports checkbox
                    File file = new File(choice.getExportSystemStatusZipFile());
                    // With status/report.zip the path becomes status/ and the name report.zip. A
                    // name without the zip extension makes export write a directory instead.
                    String parent = file.getParent();
                    if (parent == null) {
                        fileOrDirectoryPath = "";
                    } else {
                        fileOrDirectoryPath = parent + "/";
                    }
                    fileOrDirectoryName = file.getName();
                }
                exportFileOrDirectory = new File(tempDir, fileOrDirectoryPath + fileOrDirectoryName);
            }
            if (log.isDebugEnabled())
                    log.debug("Start writing files to \"%s\"", tempDir.getPath());
            // Writes nothing when the selection is empty. applyTempFile then finds no temp target,
            // and the previous export in the root stays in place.
            export(selectedReports, exportFileOrDirectory);
            if (exportFileOrDirectory != null &&  exportFileOrDirectory.getName().endsWith("zip") && selectedReports != null)
                if (log.isInfoEnabled())
                    log.info("Created %s containing %d System reports", exportFileOrDirectory.getName(), selectedReports.size());

            long kByte = totalFilesWriteBytes / KB;
            long Seconds = totalFilesWriteMillis / 1000;
            // Double division, so when nothing was written the result formats as NaN or infinity
            // instead of throwing.
            String kBytesPerSecond = new DecimalFormat("0.00").format((totalFilesWriteBytes / 1024.0) / (totalFilesWriteMillis / 1000.0));
            if (log.isDebugEnabled())
                log.debug("Writing files finished, average write speed is %s kB/s, %d files, %d seconds, %d kB", kBytesPerSecond, totalFilesWritten, Seconds, kByte);

			// Moves the temp target to the same relative path under the root, replacing any
			// previous target there.
			applyTempFile(fileOrDirectoryPath + fileOrDirectoryName, rootDir);
			try {
                // tempDir is renamed rather than deleted; the renamed dir is removed by the
                // deletePendingDirs call on the root below.
                deleteFileOrRenameDirForPendingDeletion(tempDir);
            }
            catch(IOException e) {
                log.error("ReportExport.DeleteFailed:%s", e);
            }
            // Delete old systemstatus zip file
            if (selectedReports != null) {
                // A replaced directory target is renamed for pending deletion inside its own
                // parent, so that parent is swept as well as the root.
                File exportDirForSelectedReports = new File(rootDir, fileOrDirectoryPath);
                deletePendingDirs(exportDirForSelectedReports);
            }

            // Delete pending dirs in the root dir
            deletePendingDirs(rootDir);

        }
        catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void exportForecastReports(ReportExportComplexType castor, DataStore dataStore,
                                       ModuleInstanceDescriptor moduleInstanceDescriptor) {
        try {
            dataStore.getRuns().getModuleRunDescriptors().flush();
            dataStore.getRuns().getReports().flush();
            moduleDataSetFile = taskRunDescriptor.getRunTime().getActiveConfigFiles().getActiveModuleDataSetFiles().get(moduleInstanceDescriptor);
            rootDir = new File(castor.getReportExportRootDir()).getAbsoluteFile();

            CurrentForecastReportsComplexType currentForecastReports = castor.getCurrentForecastReports();
            // When the configured sub dir is empty this may resolve to rootDir itself, a case the
            // final cleanup checks.
            currentForecastDir = new File(rootDir, currentForecastReports.getCurrentForcastSubDir());

			long mb = rootDir.getFreeSpace() / (1024 * 1024);
            if (log.isInfoEnabled())
				log.info("Free diskspace for the export dir is %d MB", mb);

            // Everything up to applyTempFile works inside the temp dir, so the published forecasts
            // stay untouched until the finished export is moved in.
            createEmptyTempDir(); // first (processing) part happens in tempDir
            // Exclusive or inclusive 'File names'
            String[] excludeModuleInstanceId = currentForecastReports.getExcludeModuleInstanceId();
            String[] includeModuleInstanceId = currentForecastReports.getIncludeModuleInstanceId();
            // An include list with entries wins; the exclude list is then not used. Otherwise the
            // exclude list, possibly null, names the module instances to skip.
            boolean includeList = includeModuleInstanceId != null && includeModuleInstanceId.length > 0;
            if (includeList && excludeModuleInstanceId != null && excludeModuleInstanceId.length > 0)
                log.error("Config.Error: includeModuleInstanceIds and excludeModuleInstanceIds cannot not be configured simultaneously; excludeModuleInstanceIds will be ignored.");
            List<Report> selectedReports = getSelectedCurrentOrActiveReports(dataStore, includeList ? includeModuleInstanceId : excludeModuleInstanceId, includeList);

            // Defaults to the JVM time zone when exportTimeZone is absent.
            TimeZone timeZone = TimeZone.getDefault();
            if (currentForecastReports.getExportTimeZone() != null)
                timeZone = CastorUtils.createTimeZoneFromCastor(currentForecastReports.getExportTimeZone(), configFile);
            newCurrentForecastDirOrZipName = currentForecastReports.getPrefix();
            curentForecastFileNameDateFormat = FastDateFormat.getInstance(currentForecastReports.getDateTimeFormat(), TimeZoneUtils.GMT, Locale.US, null);
            FastGregorianCalendar cal = FastGregorianCalendar.getInstance(timeZone, Locale.US, null);
            cal.setTimeInMillis(System.currentTimeMillis());
            // The format is created for GMT but then given a calendar that carries the export time
            // zone, and the same calendar supplies the time being formatted.
            curentForecastFileNameDateFormat.setCalendar(cal);
            newCurrentForecastDirOrZipName += curentForecastFileNameDateFormat.format(cal.getTime());
            // Worked length: prefix cf_ (3), a 12-character date and _A.zip (6) give a
            // 21-character name. Unzipped exports get neither the indicator nor the extension.
            if (currentForecastReports.getZipReports())
                newCurrentForecastDirOrZipName += taskTypeIndicator + ".zip";
            // Without zipReports this is a directory path, with it a zip file path; export decides
            // which by the extension.
            File exportDirOrFileNew = new File(tempDir, newCurrentForecastDirOrZipName);

            if (log.isInfoEnabled())
                log.info("Start writing files to %s", tempDir.getPath());

            // hasIncremental guards an unset flag. When it is on, the whole currentForecastDir is
            // copied to the new temp target before the new reports are unpacked into it.
            if (currentForecastReports.hasIncremental() && currentForecastReports.getIncremental()) {
                if (log.isInfoEnabled())
                    log.info("Preserve previous forecasts, copying currentForecastDir %s to %s", currentForecastDir, new File(tempDir, newCurrentForecastDirOrZipName));
                FileUtils.copy(currentForecastDir, new File(tempDir, newCurrentForecastDirOrZipName));
            }
            // An empty selection leaves the target as it is: absent, or holding just the
            // incremental copy.
            export(selectedReports, exportDirOrFileNew);                // export all reports (new + previous)

            if (exportDirOrFileNew.getName().endsWith("zip") && log.isInfoEnabled())
                log.info("Created %s containing %dForecast reports", exportDirOrFileNew.getName(), selectedReports.size());

            long kByte = totalFilesWriteBytes / 1024;
            long Seconds = totalFilesWriteMillis / 1000;
            String kBytesPerSecond = new DecimalFormat("0.00").format((totalFilesWriteBytes / 1024.0) / (totalFilesWriteMillis / 1000.0));
            if (log.isInfoEnabled())
                log.info("Writing files finished, average write speed is %s kB/s, %d files, %d seconds, %d kB", kBytesPerSecond, totalFilesWritten, Seconds, kByte);

            // Conversions and the Telegram step need html and image files on disk, so they run
            // only for unzipped exports and before the move. Images are made first, so the
            // Telegram step can find generated images.
            if (!currentForecastReports.getZipReports()) {
                // Add file type selections to the report excluding zip archive
                if (currentForecastReports.getGenerateImage() != null)
                    convertPagesToImage(currentForecastReports.getGenerateImage(), exportDirOrFileNew); // for each html special image files are created
                if (currentForecastReports.getGeneratePdf())
                    convertPagesToPdf(exportDirOrFileNew); // for each html file a pdf file is created

                ReportExportTelegramPhotoComplexType reportExportTelegramPhoto = castor.getReportExportTelegramPhoto();
                if (reportExportTelegramPhoto != null) {
                    exportTelegramPhoto(reportExportTelegramPhoto, exportDirOrFileNew);
                }
            }

            // Moves the new forecast from tempDir into currentForecastDir, replacing any entry of
            // the same name.
            applyTempFile(newCurrentForecastDirOrZipName, currentForecastDir);

            if (!currentForecastReports.getZipReports()) {
                // Runs after the move, so the option list read from currentForecastDir includes
                // the new forecast. The index is built in tempDir and moved to the root on the
                // next line.
                createRootIndexTempFile();                          // only create the index html or template when files are written to a folder
                applyTempFile("index.html", rootDir);
                if (log.isInfoEnabled())
                    log.info("Index file is updated, current forecast reports %s and system reports are now available at %s", newCurrentForecastDirOrZipName, rootDir.getPath());
            }

            try {
                deleteFileOrRenameDirForPendingDeletion(tempDir); // because createRootIndexTempFile() relies on existing tempDir
            }
            catch(IOException e) {
                log.error("ReportExport.DeleteFailed:%s", e);
            }
            // Runs after the move, so the new forecast counts toward numberCurrentForecasts.
            pendDeleteOldestCurrentForecast(); // must delete the oldest in the destination (currentForecastDir) dir

            // Two possible old directories: rootdir with old systemstatus and currentforecastdir with old current forecast zip files
            deletePendingDirs(rootDir);
            // When currentForecastDir is the root it was just swept, so only a separate forecast
            // dir and its parent get their own sweeps.
            if (currentForecastDir != null) {
                if (!currentForecastDir.equals(rootDir)) {
                    deletePendingDirs(currentForecastDir);
                    deletePendingDirs(currentForecastDir.getParentFile());
                }
            }
        }
        catch (Exception e) {
            // Any failure, including unchecked ones from the Telegram step, ends the forecast
            // export as a RuntimeException. The temp dir is then left behind and renamed away by
            // the next createEmptyTempDir.
            throw new RuntimeException(e);
        }
    }

    private static void exportTelegramPhoto(ReportExportTelegramPhotoComplexType reportExportTelegramPhoto, File exportZipFile) throws Exception {
        String telegramBotToken = reportExportTelegramPhoto.getTelegramBotToken();
        // Configuration errors in this step are logged and the step is skipped, so the export
        // itself still completes.
        if (telegramBotToken == null || telegramBotToken.length() < 7) { // Minimum 7 characters in the bot token
            log.error("Config.Error: The provided telegram bot token is invalid (ReportExport.telegramBotToken), see also: https://core.telegram.org/bots/api#authorizing-your-bot ");
            return;
        }
        String passphrase = "encryptedTelegramBotToken";
        String decryptedBotToken = null;
        try {
            // The configured token must be the encrypted form, and it is decrypted with a fixed
            // passphrase.
            decryptedBotToken = EncryptionUtils.decrypt(telegramBotToken, passphrase);
        } catch (Exception e) {
            // When decryption fails, the configured value is treated as plain text and its
            // encrypted form is logged so that it can be put into the configuration. Nothing is
            // sent in this case.
            String encryptedBotToken = EncryptionUtils.encrypt(telegramBotToken, passphrase);
            log.error("Config.Error: The provided telegram bot token (ReportError.telegramBotToken) " +
                    "must be encrypted before it can be used, please try replacing it with this encrypted token: %s", encryptedBotToken);
            return;
        }
        // A non-numeric chat id throws NumberFormatException, which is not caught here. Zero is
        // rejected with a logged error.
        long chatId = Long.parseLong(reportExportTelegramPhoto.getTelegramChatId());
        if (chatId == 0) {
            log.error("Config.Error: The provided telegram.org chat_id is invalid (ReportExport.telegramChatId), see also: https://core.telegram.org/bots/api");
            return;
        }
        TelegramReport telegramReport = new TelegramReport(decryptedBotToken, chatId);
        for (TelegramSendPhoto photoEntry : reportExportTelegramPhoto.getTelegramSendPhoto()) {
            String filename = photoEntry.getReportTelegramFile();
            String caption = photoEntry.getReportTelegramCaption();
            // Each entry's file name is a wildcard pattern searched through the whole export
            // directory tree, and every match is sent with that entry's caption.
            File[] files = FileUtils.searchDirectoryStructure(exportZipFile, new WildcardFileFilter(filename));
            if (files.length > 0) {
                for (File file : files) {
                    telegramReport.sendPhoto(file, caption);
                }
            } else {
                log.warn("Config.Warn: The report export controller cannot find the requested image file to send to Telegram: %s", filename);
            }
        }
    }

    private static void convertPagesToImage(final GenerateImage generateImage, File exportDirOrFileNew) {
        if (generateImage == null)
            return;

        // jpg is used when no format is configured. options may be null and are passed on as
        // given.
        final String format = generateImage.getFormat() == null ? "jpg" : generateImage.getFormat();
        final String options = generateImage.getOptions();
        if (HTML_TO_IMG_CONVERSION_PROGRAM == null) {
            log.error("generateImage is configured in the report export configuration file but variable REPORT_HTML2IMG_PROGRAM is not defined in %s", GlobalProperties.getConfigFile());
            return;
        }

        try {
            HtmlReportConvertor convertor = new HtmlReportConvertor(HTML_TO_IMG_CONVERSION_PROGRAM.getAbsolutePath());
            // Matches files whose extension starts with htm, so both .htm and .html pages are
            // converted, each to a file with the same name and the new extension next to it.
            File[] htmlFiles = FileUtils.searchDirectoryStructure(exportDirOrFileNew, FileUtils.getFileExtStartWithFilter("htm"));
            for (File htmlFile : htmlFiles) {
                File destinationFile = FileUtils.getFileWithOtherExtension(htmlFile, format);
                convertor.convert(htmlFile, destinationFile, options);
            }
        } catch (Exception e) {
            // One try covers the whole loop, so the first failed conversion stops the remaining
            // ones and is only logged.
            log.error("ReportExport generateImage error : %s", ExceptionUtils.getMessage(e));
        }
    }

    /**
     * Walks the same html files as convertPagesToImage and writes a pdf next to each, with no
     * options. Failures are logged rather than thrown, even though the method declares Exception.
     */
    private static void convertPagesToPdf(File exportDirOrFileNew) throws Exception {
        if (HTML_TO_PDF_CONVERSION_PROGRAM == null) {
            log.error("generatePdf is enabled in the report export configuration file but variable REPORT_HTML2PDF_PROGRAM is not defined in %s", GlobalProperties.getConfigFile());
            return;
        }
        try {
            HtmlReportConvertor convertor = new HtmlReportConvertor(HTML_TO_PDF_CONVERSION_PROGRAM.getAbsolutePath());
            File[] htmlFiles = FileUtils.searchDirectoryStructure(exportDirOrFileNew, FileUtils.getFileExtStartWithFilter("htm"));
            for (File htmlFile : htmlFiles) {
                File destinationFile = FileUtils.getFileWithOtherExtension(htmlFile, "pdf");
                convertor.convert(htmlFile, destinationFile);
            }
        } catch (Exception e) {
            log.error("ReportExport generatePdf error : %s", ExceptionUtils.getMessage(e));
        }
    }

    /**
     * Filters all stored reports by module instance id. With includeList only listed ids pass;
     * otherwise listed ids are dropped, so a null or empty exclude list lets every id through.
     */
    private List<Report> getSelectedCurrentOrActiveReports(DataStore dataStore, String[] reportNamesSelection, boolean includeList) throws Exception {
        List<Report> selectedCurrentOrActiveReports = new ArrayList<Report>(); // return all reports selected or if not set, all reports
        Runs runs = dataStore.getRuns();
        String[] names = reportNamesSelection;
        Set<String> selectedModuleRunDescriptorIds = new HashSet<String>();
        if (names != null) {
            for (String name : names) {
                selectedModuleRunDescriptorIds.add(name);
            }
        }
        RegionModuleInstanceDescriptors moduleInstanceDescriptors = taskRunDescriptor.getRunTime().getRegionConfig().getModuleInstanceDescriptors();
        ModuleRunDescriptors moduleRunDescriptors = runs.getModuleRunDescriptors();

        for (Report report : runs.getReports()) {
            String moduleInstanceId = report.getModuleInstanceId();
            if ((includeList && !selectedModuleRunDescriptorIds.contains(moduleInstanceId)) || (!includeList && selectedModuleRunDescriptorIds.contains(moduleInstanceId)))
                continue;
            // Reports of module instances unknown to the region configuration are skipped.
            ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.get(report.getModuleInstanceId());
            if (moduleInstanceDescriptor == null)
                continue;
            // Keeps a report only when it belongs to the same task run object as the active main
            // ensemble run of its module instance. Reports of any other run of that module
            // instance are left out; the check compares references.
            ModuleRunDescriptor moduleRunDescriptor =
                    moduleRunDescriptors.getActive(taskRunDescriptor, moduleInstanceDescriptor, Ensemble.ONLY_MAIN);
            if (report.getTaskRunDescriptor() != moduleRunDescriptor.getTaskRunDescriptor())
                continue;
            selectedCurrentOrActiveReports.add(report);
        }
        return selectedCurrentOrActiveReports;
    }

    /**
     * Keeps one report per listed module instance id, the one with the latest creation time. Ids
     * outside the include list, and every id when the list is null, are dropped, which gives an
     * empty list. On equal creation times the report met later replaces the earlier one.
     */
    private static List<Report> getMostRecentReports(DataStore dataStore, String[] reportNamesSelection) {
        Runs runs = dataStore.getRuns();
        String[] names = reportNamesSelection;
        Set<String> selectedModuleRunDescriptorIds = new HashSet<String>();
        if (names != null) {
            for (String name : names) {
                selectedModuleRunDescriptorIds.add(name);
            }
        }

        Map<String, Report> moduleInstanceIdreport = new HashMap<String, Report>();
        for (Report report : runs.getReports()) {
            String moduleInstanceId = report.getModuleInstanceId();
            if (!selectedModuleRunDescriptorIds.contains(moduleInstanceId))
                continue;

            Report storedReport = moduleInstanceIdreport.get(moduleInstanceId);
            if (storedReport != null && storedReport.getCreationTime() > report.getCreationTime())
                continue; // keep the most recent report per module instance

            moduleInstanceIdreport.put(moduleInstanceId, report);
        }
        return Arrays.asList(moduleInstanceIdreport.values().toArray(new Report[moduleInstanceIdreport.size()]));
    }

    /**
     * Lists names in currentForecastDir that look like exports: a directory or zip whose name is
     * the prefix plus a parseable date of exactly the pattern's length. They come back newest
     * first, and at most maxNumberOfForecast of them.
     */
    private String[] getExportCurrentForecastDirOrZipNames(int maxNumberOfForecast) {
        File[] files = currentForecastDir.listFiles();
        // A missing or unreadable directory gives an empty array.
        if (files == null)
            return Clasz.strings.emptyArray();

        List<String> datePostfixList = new ArrayList<String>();
        int postfixStartIndex = castor.getCurrentForecastReports().getPrefix().length();
        // The date part is assumed to be exactly as long as the pattern text. With prefix "cf_"
        // (3) and pattern "yyyyMMddHHmm" (12), the postfix runs from index 3 to 15, so only names
        // of length 15, or 21 with the task type indicator and ".zip", are counted.
        int postfixIndex = postfixStartIndex + curentForecastFileNameDateFormat.toPattern().length();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            boolean isZip = "zip".equalsIgnoreCase(FileUtils.getFileExt(file));
            if (!(file.isDirectory() || isZip)) // only parse export dirs or zip files
                continue;
            //previously appended pending for deletion files must not be examined
            if (file.getName().startsWith(PENDING_DELETION_PREFIX) || file.getName().startsWith(DELETE_IN_PROGRESS_PREFIX))
                continue;
            try {
                int index = file.getName().length();
                if (isZip)
                    index -= 4 + taskTypeIndicator.length(); // without task type indicator and .zip
                // Any name with other characters after the date part has a different
                // length and is not counted as a current forecast, so it is neither listed in the
                // index nor removed as an old forecast.
                if (index != postfixIndex) {
                    continue;
                }
                String postfix = file.getName().substring(postfixStartIndex, postfixIndex);
                curentForecastFileNameDateFormat.parse(postfix); // test if postfix is a date
            } catch (ParseException e) {
                continue; // not a date
            }
            // date found and not deleted; add to result
            datePostfixList.add(file.getName());
        }
        String[] datePostfieArray = datePostfixList.toArray(new String[datePostfixList.size()]);
        // Reverse string order of the whole names, which is newest first only when the date
        // pattern sorts like time, with the year first.
        Arrays.sort(datePostfieArray, Collections.reverseOrder()); // latest pathnames come first

        // Cut to the limit, keeping the newest entries at the front.
        if (datePostfieArray.length > maxNumberOfForecast)
            datePostfieArray = Clasz.strings.resizeArray(datePostfieArray, maxNumberOfForecast);
        return datePostfieArray;
    }

    private void pendDeleteOldestCurrentForecast() {
        // Without numberCurrentForecasts nothing is removed.
        if (!castor.getCurrentForecastReports().hasNumberCurrentForecasts())
            return;
        int maxNumberOfForecast = castor.getCurrentForecastReports().getNumberCurrentForecasts();
        // Asks for one more than the limit, so at most one surplus name is seen. With a limit of 3
        // and five exports present, the list holds the four newest, and the fourth is the one
        // handed to deletion.
        String[] datePostfieArray = getExportCurrentForecastDirOrZipNames(maxNumberOfForecast + 1);
        File dirOrFile;
        int tryOnce = 0;
        while (datePostfieArray.length > maxNumberOfForecast) { // delete all redundant older dirs or files
            dirOrFile = new File(currentForecastDir, datePostfieArray[datePostfieArray.length - 1]); // take oldest
            try {
                deleteFileOrRenameDirForPendingDeletion(dirOrFile);
            } catch (IOException e) {
                log.error("ReportExport.DeleteFailed:%s", e);
            }
            // The array is not re-read inside the loop, so this counter ends it after a few
            // passes. After a successful first pass the later ones find the entry gone and return
            // at once.
            if (tryOnce++ > datePostfieArray.length)
                return;
        }
    }


    /**
     * The two prefixes mark the two stages of deletion: pending means renamed and waiting, and in
     * progress means a sweep has claimed the dir and is deleting it. The export listing ignores
     * both.
     */
    private static final String PENDING_DELETION_PREFIX = "pending for deletion ";
    private static final String DELETE_IN_PROGRESS_PREFIX = "delete in progress ";

    /**
     * Sweeps only direct child directories that carry the pending prefix; files and in-progress
     * dirs are left alone. A missing directory is ignored.
     */
    private static void deletePendingDirs(File rootDir) {
        File[] dirs = rootDir.listFiles();
        if (dirs == null)
            return;
        for (int i = 0; i < dirs.length; i++) {
            File dir = dirs[i];
            if (dir == null)
                continue;
            if (!dir.isDirectory())
                continue;
            if (!dir.getName().startsWith(PENDING_DELETION_PREFIX))
                continue;
            deletePendingDir(dir);
        }
    }

    private static void deletePendingDir(File pendingDir) {
        assert (pendingDir.getName().startsWith(PENDING_DELETION_PREFIX));
        ElapsedTime time;

        // Renames pending X to in progress X before deleting, so a directory that is being deleted
        // no longer matches the pending prefix and no other sweep starts on it.
        String dirName = pendingDir.getName().substring(PENDING_DELETION_PREFIX.length());
        File inProgressDir = new File(pendingDir.getParent(), DELETE_IN_PROGRESS_PREFIX + dirName);
        if (pendingDir.renameTo(inProgressDir) && log.isDebugEnabled())
            log.debug("Renamed %s to \"%s%s\"", pendingDir.getPath(), DELETE_IN_PROGRESS_PREFIX, dirName);
        // the rename failed when the pending dir still exists
        if (pendingDir.exists()) {
            log.warn(MessageFormat.format("ReportExport.DeleteFailed: deleting file or dir failed \"{0}\"", pendingDir.getPath()));
            return;
        }
        time = ElapsedTime.start();
        // The tree is listed only to count its files for the debug message.
        File[] files = FileUtils.searchDirectoryStructure(inProgressDir);
        try {
            FileUtils.delete(inProgressDir);
        } catch (IOException e) {
            // A failed delete leaves the in-progress dir behind. Later sweeps do not pick it up,
            // since they look only for the pending prefix.
            log.warn(e);
            return;
        }
        log.debug("Deleting dir containing %d files finished in %s \"%s\"", files.length, time, inProgressDir);
    }

    /**
     * Renames within the same parent, for example cf_x to pending for deletion cf_x, and returns
     * whether the rename succeeded.
     */
    private static boolean renameFileWithPrefix(File fileOrDir, String prefix) {
        boolean result;
        String toName = prefix + fileOrDir.getName();
        result = fileOrDir.renameTo(new File(fileOrDir.getParent(), toName));
        if (result && log.isDebugEnabled())
            log.debug("Renamed %s to \"%s\"", fileOrDir.getPath(), toName);
        return result;
    }

    /**
     * Deletes an existing file, or renames an existing directory with the pending deletion prefix
     * so it can be deleted later. Upon return the file or directory no longer exists.
     *
     * @throws IOException when the file can not be deleted or the directory can not be renamed
     */
    private static void deleteFileOrRenameDirForPendingDeletion(File fileOrDir) throws IOException {
        if (!fileOrDir.exists()) {
            return;
        }
        // A directory is renamed rather than deleted, so its name is free at once while the slow
        // recursive delete happens later in a sweep.
        if (fileOrDir.isDirectory()) {
            // rename and verify whether the directory is gone, retry with a numbered prefix
            renameFileWithPrefix(fileOrDir, PENDING_DELETION_PREFIX);
            if (!fileOrDir.exists())
                return;
            // When a pending dir of that name already exists the rename fails, so numbered
            // prefixes pending for deletion 0 up to 9 are tried. If all eleven attempts fail, an
            // IOException is thrown.
            for (int i = 0; i < 10; i++) {
                renameFileWithPrefix(fileOrDir, PENDING_DELETION_PREFIX + i + " ");
                if (!fileOrDir.exists())
                    return;
            }
            throw new IOException("rename dir for pending deletion failed: " + fileOrDir);
        }
        // now is a file, try to delete it
        if (!fileOrDir.delete())
            throw new IOException("delete file failed: " + fileOrDir);
    }

    /**
     * Moves tempDir/fileOrDir to parentDir/fileOrDir, where fileOrDir is a relative path such as
     * status/latest.zip. When the temp entry is missing it returns without touching the
     * destination.
     */
    private void applyTempFile(String fileOrDir, File parentDir) throws IOException {
        File tempFileOrDir = new File(tempDir, fileOrDir);
        File destinationFileOrDir = new File(parentDir, fileOrDir);

        if (!tempFileOrDir.exists())
            return; // nothing to move

        // remove an existing destination, retry in case it is locked
        for (int i = 0; i < 10; i++)
        try {
            // Up to ten tries, 100 ms apart, to clear the destination. A failure on the last try
            // is swallowed here.
            deleteFileOrRenameDirForPendingDeletion(destinationFileOrDir);
            break; // success
        }
        catch (IOException e) {
            ThreadUtils.sleep(100); // in case another process locked the file, give it a little chance
            continue;
        }

        // One more attempt without a catch, so a destination that still cannot be cleared makes
        // this method throw. When parentDir does not exist there is nothing to clear.
        if (parentDir.exists())
            deleteFileOrRenameDirForPendingDeletion(destinationFileOrDir);
        // Creates the destination's parent, such as status under the root, and the next line
        // checks that it now exists.
        FileUtils.ensureDirExists(destinationFileOrDir.getParentFile());
        if (!destinationFileOrDir.getParentFile().exists())
            throw new IOException("Can not create directory " + destinationFileOrDir.getParentFile());
        
        // move the temp file or dir to the destination, retry in case it is locked
        for (int i = 0; i < 10; i++)
            if (tempFileOrDir.renameTo(destinationFileOrDir)) {
                if (log.isDebugEnabled())
                    log.debug("Moved %s to %s", tempFileOrDir.getPath(), destinationFileOrDir.getPath());
                return;
            }
            else
                ThreadUtils.sleep(100); // in case another process locked the file

        throw new IOException("Can not rename  " + tempFileOrDir + " to " + destinationFileOrDir);
    }

    /**
     * Exports the reports together with the module dataset and the report index files,
     * to a zip file when the destination has the zip extension, otherwise to a directory.
     */
    private void export(List<Report> reports, File exportDirOrFile) throws Exception {
        // An empty list writes nothing at all, not even the module dataset or the index files.
        if (reports.size() == 0)
            return;

        // Chosen only by the extension of the target, case insensitively.
        if ("zip".equalsIgnoreCase(FileUtils.getFileExt(exportDirOrFile)))
            exportToZipFile(reports, exportDirOrFile);
        else
            exportToDir(reports, exportDirOrFile);
    }

    /**
     * Unpacks each report's zip content into the target directory, then the module dataset zip,
     * and finally copies the index files from rootDir into it.
     */
    private void exportToDir(final List<Report> reports, final File destinationZipFileName) throws IOException {
        for (int i = 0; i < reports.size(); i++) {
            final Report report = reports.get(i);

            try {
                report.consume((InputStream is) -> {
                    // A null stream means the content is gone. After the report's expiry time that
                    // is expected and only logged at debug level; before it, it is logged as an
                    // error.
                    if (is == null) {
                        if (report.getExpiryTime() < System.currentTimeMillis()) {
                            if (log.isDebugEnabled())
                                log.debug("Expired report no longer exist in data store %s", report);
                        }
                        else {
                            log.error("Non-expired report no longer exist in data store %s", report);
                        }
                        return;
                    }
                    unpackZipFileToDir(is, destinationZipFileName);
                });
            } catch (Exception e) {
                // A failing report is logged and the remaining reports are still exported.
                log.error("Error exporting %d of %s %s", report.getId(), report.getTaskRunDescriptor().getTaskRunDescriptor().getId(), e);
            }
        }
        if (moduleDataSetFile != null) {
            try {
                moduleDataSetFile.consumeRaw(
                        (InputStream is) -> unpackZipFileToDir(is, destinationZipFileName));
            } catch (Exception e) {
                log.error("Error exporting module dataset %s %s", moduleDataSetFile.getUrl(), e);
            }
        }
        copyReportIndexResource(rootDir, destinationZipFileName);
    }

    private void exportToZipFile(final List<Report> reports, File destinationZipFileName) throws Exception {
        long start = System.currentTimeMillis();
        FileUtils.ensureDirExists(destinationZipFileName.getParentFile());
        if (reports.size() == 0)
            return;
        // The output stream is tied to a transaction that is committed only after all entries are
        // written. Resources close in reverse order, so the zip stream is finished before the
        // transaction closes.
        try (Transaction transaction = new Transaction(); ZipOutputStream destinationStream = new ZipOutputStream(FileUtils.newBufferedOutputStream(destinationZipFileName, transaction))) {
            // Lower-cased names of entries already written. The first source to write a name wins,
            // so reports in list order come before the module dataset, which comes before the
            // index files; for example, Index.html from a report shadows index.html from the root.
            final Set<String> usedEntryNames = new HashSet<>();
            for (int i = 0; i < reports.size(); i++) {
                final Report report = reports.get(i);

                try {
                    report.consume((InputStream is) -> {
                        if (is == null) {
                            log.error("Report no longer exists in the database %s", report);
                            return;
                        }
                        unpackZipFileToZip(is, destinationStream, usedEntryNames);
                    });
                } catch (Exception e) {
                    log.error("Error exporting %s %s", report, e);
                }
            }
            if (moduleDataSetFile != null) {
                try {
                    moduleDataSetFile.consumeRaw(
                            (InputStream is) -> unpackZipFileToZip(is, destinationStream, usedEntryNames));
                } catch (Exception e) {
                    log.error("Error exporting module dataset %s %s", moduleDataSetFile.getUrl(), e);
                }
            }
            copyReportIndexResource(rootDir, destinationStream, usedEntryNames);
            transaction.commit();
        }
        // The whole zip counts as one file of its final size.
        totalFilesWriteMillis += System.currentTimeMillis() - start;
        totalFilesWritten++;
        totalFilesWriteBytes += destinationZipFileName.length();
        FileUtils.setDefaultPermissions(destinationZipFileName);
    }

    private void unpackZipFileToDir(InputStream filePart, File destinationPath) throws IOException {
        long start = System.currentTimeMillis();
        try (ZipInputStream sourceZipFile = new ZipInputStream(filePart)) {
            // Every unzipped file counts toward the totals; directory entries add to the file
            // count but not to the bytes.
            File[] files = ZipUtils.unzipFiles(sourceZipFile, destinationPath);
            totalFilesWriteMillis += System.currentTimeMillis() - start;
            totalFilesWritten += files.length;
            for (File file : files)
                if (!file.isDirectory())
                    totalFilesWriteBytes += file.length();
        }
    }

    private static void unpackZipFileToZip(InputStream inputStream, ZipOutputStream destinationStream, Set<String> usedEntryNames) throws IOException {
        try (ZipInputStream reportZipInputStream = new ZipInputStream(inputStream)) {
            unzipFiles(reportZipInputStream, destinationStream, usedEntryNames);
        }
    }

    /**
     * Copies entries one by one from a report zip into the shared output. Double slashes in names
     * are collapsed, for example a//b.html to a/b.html, timestamps are kept, and a name already
     * written, compared case insensitively, is skipped together with its data.
     */
    private static void unzipFiles(ZipInputStream zipInputStream, ZipOutputStream zipOutputStream, Set<String> usedEntryNames) throws IOException {
        byte[] buffer = new byte[2048];
        ZipEntry zipEntry;

        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            String zipEntryName = zipEntry.getName();
            zipEntryName = TextUtils.replaceAll(zipEntryName, "//", "/"); // normalize double slashes
            ZipEntry entry = new ZipEntry(zipEntryName);
            entry.setTime(zipEntry.getTime());
            if (!usedEntryNames.add(entry.getName().toLowerCase())) {
                // duplicate entry
                continue;
            }
            zipOutputStream.putNextEntry(entry);
            // Directory entries carry no data; the next putNextEntry closes them.
            if (zipEntry.isDirectory())
                continue;
            IOUtils.copy(zipInputStream, zipOutputStream, buffer);
            zipOutputStream.closeEntry();
        }
    }

    /**
     * Selects direct children of the directory with an xml, html, css or js extension, compared
     * case insensitively, without recursion.
     */
    private static File[] getReportIndexFiles(File indexFilesDir) {
        return indexFilesDir.listFiles(new FileFilter() {
            public boolean accept(File file) {
                String name = file.getName().toLowerCase();
                boolean xmlFile = name.endsWith(".xml");
                boolean htmlFile = name.endsWith(".html");
                boolean cssFile = name.endsWith(".css");
                boolean jsFile = name.endsWith(".js");
                return xmlFile || htmlFile || cssFile || jsFile;
            }
        });
    }

    /**
     * Copies the index files flat into the destination directory and adds their sizes and count to
     * the totals.
     */
    private void copyReportIndexResource(File source, File destination) throws IOException {
        File[] reportIndexFiles = getReportIndexFiles(source);
        long start = System.currentTimeMillis();
        for (int i = 0; i < reportIndexFiles.length; i++) {
            File indexFile = reportIndexFiles[i];
            String indexFileName = indexFile.getName();
            File indexDstFile = new File(destination, indexFileName);
            FileUtils.copy(indexFile, indexDstFile);
        }
        totalFilesWriteBytes += FileUtils.size(reportIndexFiles);
        totalFilesWriteMillis += System.currentTimeMillis() - start;
        totalFilesWritten += reportIndexFiles.length;
    }

    /**
     * Adds index files whose names are not already in the zip; a ZipException from a duplicate
     * entry is ignored. These files are not counted in the totals.
     */
    private static void copyReportIndexResource(File source, ZipOutputStream destinationStream, Set<String> usedEntryNames) throws IOException {
        File[] reportIndexFiles = getReportIndexFiles(source);
        byte[] buffer = new byte[1024];
        for (int i = 0; i < reportIndexFiles.length; i++) {
            File indexFile = reportIndexFiles[i];
            if (!usedEntryNames.contains(indexFile.getName().toLowerCase())) {
                try {
                    ZipUtils.copy(indexFile, indexFile.getName(), destinationStream, buffer);
                } catch (ZipException e) {
                    //duplicate zip entry for indexFile
                }
            }
        }
    }

    private void createEmptyTempDir() throws IOException {
        // Named per forecasting shell, so shells writing to the same root get separate temp dirs.
        tempDir = new File(rootDir, "temp_" + taskRunDescriptor.getRunTime().getForecastingShellId());
        deleteFileOrRenameDirForPendingDeletion(tempDir);
        FileUtils.ensureDirExists(tempDir);
    }

    /**
     * Builds tempDir/index.html from rootDir/index_template.html. Without the template nothing is
     * written, and applyTempFile then skips the index.
     */
    private void createRootIndexTempFile() throws WorkflowPluginException {
        File indexTemplateFile = new File(rootDir, "index_template.html");
        if (!indexTemplateFile.exists())
            return;

        // The template needs a bounded list, so a missing numberCurrentForecasts fails the export.
        if (!castor.getCurrentForecastReports().hasNumberCurrentForecasts())
            throw new WorkflowPluginException("Number of current forecasts should be specified when index_template.html exists\n" + configFile);

        // Lists at most numberCurrentForecasts existing exports from currentForecastDir, newest
        // first.
        String[] exportDirs = getExportCurrentForecastDirOrZipNames(castor.getCurrentForecastReports().getNumberCurrentForecasts());
        int postfixStartIndex = castor.getCurrentForecastReports().getPrefix().length();
        int postfixIndex = postfixStartIndex + curentForecastFileNameDateFormat.toPattern().length();
        // generate html option list of found dirs or files
        String select = "<option value = \"";
        String between = "\">";
        String postfix = "</option >\n";
        // Only the first, newest option is marked selected. Each value is the full directory or
        // zip name, and each label is its date as dd-MM-yyyy HH:mm in GMT.
        StringBuffer buff = new StringBuffer("<option selected value = \"");
        for (int i = 0; i < exportDirs.length; i++) {
            if (i > 0)
                buff.append(select);
            String exportDir = exportDirs[i];
            String datePart = exportDir.substring(postfixStartIndex, postfixIndex);
            Date date;
            try {
                // The listing has already parsed these date parts, so a failure here ends the
                // index step with a WorkflowPluginException.
                date = curentForecastFileNameDateFormat.parse(datePart);
            } catch (ParseException e) {
                throw new WorkflowPluginException(e.getMessage(), e);
            }
            buff.append(exportDir);       // value
            buff.append(between);
            buff.append(currentForecastHtmlDateFormat.format(date));    // display
            buff.append(postfix);
        }
        final File indexTempFile = new File(tempDir, "index.html");
        final String outtext = buff.toString();

        // Supplies $CURRENTFORECASTLIST$ with the option list and $CURRENTFORECASTDIR$ with the
        // newest export name, or an empty string when there is none. Any other tag name is handed
        // back as it is.
        Translator translator = new Translator() {
            public String translate(String name) {
                if (name.equals("CURRENTFORECASTLIST"))
                    return outtext;
                if (name.equals("CURRENTFORECASTDIR"))
                    return exportDirs.length == 0 ? "" : exportDirs[0]; // should be most recent
                return name;
            }
        };
        try {
            FileUtils.writeText(indexTempFile, TextUtils.replaceTags(FileUtils.readText(indexTemplateFile), '$', '$', translator));
        } catch (IOException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        } catch (ParseException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }
}
