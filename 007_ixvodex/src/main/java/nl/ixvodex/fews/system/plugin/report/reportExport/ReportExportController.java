/*
 * Copies report archives from the data store into an export directory tree on disk, as plain
 * directories or zip files, for current forecasts and for system status reports. run reads the
 * configuration, sets a "_M" or "_A" suffix from the newest current-run log message, and then runs
 * the forecast export before the system-report export. Each export stages its output in a temp
 * directory under the root: it unpacks every report zip, the module data set and the root index
 * resources, then moves the result into place with applyTempFile. Replaced or pruned directories
 * are first renamed with a "pending for deletion " prefix and removed later by deletePendingDirs.
 * The instance fields hold state shared for one run, so the helper methods only work after run has
 * set them, and the write counters keep adding up across both exports.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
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
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.text.Translator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Workflow plugin entry point. The fields below are filled in during run and are read by the
 * export helpers that follow.
 */
public class ReportExportController implements WorkflowPlugin {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Divisor used to turn the byte counter into kilobytes in the system-report statistics.
	 */
	private static final int KB = 1024;

	/**
	 * Paths to the external HTML-to-PDF and HTML-to-image programs, read once from global
	 * properties. When a property is not set the path is null, and the matching conversion method
	 * only logs an error.
	 */
	private static final File HTML_TO_PDF_CONVERSION_PROGRAM = GlobalProperties.getFile("REPORT_HTML2PDF_PROGRAM");
	private static final File HTML_TO_IMG_CONVERSION_PROGRAM = GlobalProperties.getFile("REPORT_HTML2IMG_PROGRAM");

	private File rootDir = null;
	private File tempDir = null;
	private ReportExportComplexType castor = null;
	/**
	 * Formats the option text of the root index. Before use, its time zone is copied from the
	 * file-name format so that the displayed time matches the zone the name was written in.
	 */
	private final SimpleDateFormat currentForecastHtmlDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
	/**
	 * Built from the configured pattern in exportForecastReports. Directory-name recognition and
	 * the root index both depend on it, so they only work after the forecast export has set it.
	 */
	private SimpleDateFormat curentForecastFileNameDateFormat = null;
	/**
	 * Set only when the system-report sequence config supplies a date-time format; null otherwise.
	 */
	private SimpleDateFormat systemReportsZipFileNameDateFormat = null;
	/**
	 * Statistics added to by every unpack, zip write and index copy. They are only reported in log
	 * messages.
	 */
	private long totalFilesWriteMillis = 0;
	private long totalFilesWriteBytes = 0;
	private int totalFilesWritten = 0;
	private TaskRunDescriptor taskRunDescriptor = null;
	/**
	 * Target directory of current forecasts, relative to the root. Pruning and listing work on its
	 * direct children.
	 */
	private File currentForecastDir = null;
	/**
	 * Name of the new forecast output: the prefix plus the formatted time, and for zip output also
	 * the task suffix and ".zip".
	 */
	private String newCurrentForecastDirOrZipName = null;
	private ConfigFile configFile = null;
	/**
	 * Active module data set of this module instance. When it is not null, its zip content is
	 * unpacked into every export after the reports.
	 */
	private ConfigFile moduleDataSetFile = null;
	/**
	 * Holds "_M" or "_A" once run has checked the last current run. It is inserted before ".zip"
	 * in the names of generated zips.
	 */
	private String taskTypeIndicator = "";

	/**
	 * Checks the arguments, unmarshals the configuration, picks the task suffix, and then runs
	 * each configured export in turn. Each export sets rootDir and tempDir again for itself.
	 */
	@Override
	public void run(DataStore dataStore
			, TaskRunDescriptor taskRunDescriptor
			, ModuleInstanceDescriptor moduleInstanceDescriptor
			, Ensemble ensemble
			, ConfigFile configFile)
			throws Exception {
		if (dataStore == null) {
			throw new NullPointerException("datastore is null");
		}
		if (taskRunDescriptor == null) {
			throw new NullPointerException("taskRunDescriptor is null");
		}
		if (moduleInstanceDescriptor == null) {
			throw new NullPointerException("moduleInstanceDescriptor is null");
		}
		if (ensemble == null) {
			throw new NullPointerException("ensembleMember is null");
		}
		if (configFile == null) {
			throw new Exception("No configuration found for " + moduleInstanceDescriptor);
		}

		//** read configurations

		this.taskRunDescriptor = taskRunDescriptor;
		try {
			this.configFile = configFile;
			// The task run descriptor is passed along with the unmarshal call. A
			// DataStoreException here is rethrown unchecked.
			this.castor = this.configFile.unmarshal(ReportExportComplexType.class, taskRunDescriptor);
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		}

		boolean containsCurrent = false;
		if (this.castor.getCurrentForecastReports() != null) containsCurrent = true;

		boolean containsSystemReports = false;
		if (this.castor.getExportSystemStatusReports() != null) containsSystemReports = true;

		// The initial true is always replaced, because a failed query rethrows instead of falling
		// back to this value.
		boolean manualRun = true;
		try {
			manualRun = getLastMadeCurrent(dataStore);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		if (manualRun) {
			this.taskTypeIndicator = "_M";
		} else {
			this.taskTypeIndicator = "_A";
		}

		// The forecast export runs first, so when both exports are configured the write counters
		// include its files in the system-report statistics as well.
		if (containsCurrent) {
			exportForecastReports(this.castor,dataStore,moduleInstanceDescriptor);
		}

		if (containsSystemReports) {
			exportSystemReports(this.castor,dataStore,moduleInstanceDescriptor);
		}

		// This element is only reported as a configuration error; nothing is exported for it.
		if (this.castor.getExportForecastReports() != null) {
			log.error("Config.Error exportForecastReports is not supported");
		}
	}

	/**
	 * Returns true when the message of the most recent 'DataStore.NewCurrentRun' log entry ends
	 * with "manually", for example "... made current manually" gives the "_M" suffix. Only the
	 * first row is read. When there is no entry, the result is false and the suffix is "_A".
	 */
	private static boolean getLastMadeCurrent(final DataStore dataStore) throws SQLException {
		return dataStore.getDataSource().getLocal().parse("SELECT logMessage FROM LogEntries WHERE eventCode = 'DataStore.NewCurrentRun' ORDER BY [creationTime][logCreationTime] DESC", resultSet -> {
			if(!resultSet.next()) return false;
			return resultSet.getString("logMessage").endsWith("manually");
		});		
	}
	
	/**
	 * Exports the newest report of each included module instance. The output name comes from one
	 * of three configuration shapes: a relative path, a directory with a prefix and/or time
	 * format, or a zip file path. The output is staged in the temp directory and then moved under
	 * the root.
	 */
	private void exportSystemReports(ReportExportComplexType confDoc,DataStore dataStore, ModuleInstanceDescriptor moduleInstanceDescriptor) throws Exception {
		try {
			//** start processing export
			dataStore.getRuns().getModuleRunDescriptors().flush();
			dataStore.getRuns().getReports().flush();

			this.moduleDataSetFile = taskRunDescriptor.getRunTime().getActiveConfigFiles().getActiveModuleDataSetFiles().get(moduleInstanceDescriptor);
			this.rootDir = new File(confDoc.getReportExportRootDir()).getAbsoluteFile();
			// Used only for the debug message. File.getFreeSpace returns 0 when the root path does
			// not name an existing partition.
			long freeSpace = rootDir.getFreeSpace();

			if (log.isDebugEnabled()) {
				log.debug("Free diskspace for the export dir is " + freeSpace / (1024 * 1024) + " MB");
			}

			createEmptyTempDir();
			List<Report> systemReports = getMostRecentReports(dataStore, confDoc.getExportSystemStatusReports().getIncludeModuleInstanceId());
			String systemStatusZipFileName = null;
			String targetSubDir = null;
			File exportFile = null;
			if (systemReports != null) {
				ExportSystemStatusReportsComplexTypeChoice exportSytemStatusReportsChoice = confDoc.getExportSystemStatusReports().getExportSystemStatusReportsComplexTypeChoice();
				ExportSystemStatusReportsComplexTypeChoiceSequence exportSystemStatusReportsComplexTypeChoiceSequence = exportSytemStatusReportsChoice.getExportSystemStatusReportsComplexTypeChoiceSequence();
				// The sequence form configures a subdirectory and optional naming. Otherwise the
				// choice holds a single zip file path.
				if (exportSystemStatusReportsComplexTypeChoiceSequence != null){
					// Without a prefix or a format, the subdir value is read as the relative path
					// of the output itself. For example, "status/system" gives targetSubDir
					// "status/" and the name "system", which becomes "system.zip" when zipReports
					// is set. This branch adds no task suffix.
					if(exportSystemStatusReportsComplexTypeChoiceSequence.getPrefix() == null && exportSystemStatusReportsComplexTypeChoiceSequence.getDateTimeFormat() == null){
						File relSystemZipFile = new File(exportSystemStatusReportsComplexTypeChoiceSequence.getExportSystemStatusSubDir());
						String filePath = relSystemZipFile.getParent();
						targetSubDir = (filePath == null) ? "" : (filePath + "/");
						systemStatusZipFileName = relSystemZipFile.getName();

						//*** add the zip extension if zipReports is true
						if (!systemStatusZipFileName.endsWith(".zip")) {
							if (exportSystemStatusReportsComplexTypeChoiceSequence.getZipReports()) {
								systemStatusZipFileName += ".zip";
							}
						}
					}else{
						// Here the whole configured value is the target directory, and the file
						// name is generated inside it.
						targetSubDir = exportSystemStatusReportsComplexTypeChoiceSequence.getExportSystemStatusSubDir() + "/";
						//generate report sub directory/file name based on new configs
						String prefix = (exportSystemStatusReportsComplexTypeChoiceSequence.getPrefix() == null) ? "" : exportSytemStatusReportsChoice.getExportSystemStatusReportsComplexTypeChoiceSequence().getPrefix().toString();
						String dateTimeFormat = exportSytemStatusReportsChoice.getExportSystemStatusReportsComplexTypeChoiceSequence().getDateTimeFormat();
						systemReportsZipFileNameDateFormat = (dateTimeFormat == null) ? null : new SimpleDateFormat(dateTimeFormat);
						// The name is prefix + the current time in the JVM default zone, when a
						// date format is set. The "_M"/"_A" suffix is only added to zip names.
						systemStatusZipFileName = prefix + ((systemReportsZipFileNameDateFormat == null) ? "" : systemReportsZipFileNameDateFormat.format(new Date(System.currentTimeMillis())));
						if(exportSystemStatusReportsComplexTypeChoiceSequence.getZipReports()) systemStatusZipFileName += this.taskTypeIndicator + ".zip";
					}
				}else{
					// Example: "status/system.zip" gives targetSubDir "status/" and the name
					// "system.zip". No extension is added here, and export later picks zip or
					// directory output from the extension.
					File relSystemZipFile = new File(exportSytemStatusReportsChoice.getExportSystemStatusZipFile());
					String filePath = relSystemZipFile.getParent();
					targetSubDir = (filePath == null) ? "" : (filePath + "/");
					systemStatusZipFileName = relSystemZipFile.getName();
				}	
				// The output is built inside tempDir, so the live export tree is only changed when
				// applyTempFile moves it.
				exportFile = new File(tempDir, targetSubDir + systemStatusZipFileName);
			}
			if (log.isDebugEnabled()) {
				log.debug("Start writing files to \"" + tempDir.getPath() + "\"");
			}

			//** export to either a zip file or a directory
			export(systemReports, exportFile);
			if (exportFile != null) {
				if ((exportFile.getName().endsWith("zip")) && (systemReports != null)) {
					if (log.isInfoEnabled()) {
						log.info("Created " + exportFile.getName() + " containing " + systemReports.size() + " System reports");
					}
				}
			}
			// calculate transfer stats
			long totalKbytes = totalFilesWriteBytes / KB;
			long totalSeconds = totalFilesWriteMillis / 1000;
			// When no write time was recorded, the divisor is zero, so the formatted speed is not
			// a finite number.
			String bytesPerSecondDivisor = new DecimalFormat("0.00").format(totalFilesWriteBytes / 1024.0 / (totalFilesWriteMillis / 1000.0));

			if (log.isDebugEnabled()) {
				log.debug("Writing files finished, average write speed is " + bytesPerSecondDivisor + " kB/s, " + totalFilesWritten
						+ " files, " + totalSeconds + " seconds, " + totalKbytes + " kB");
			}

			// Moves tempDir/targetSubDir/name to the same relative path under rootDir. Any
			// existing output at that path is first deleted if it is a file, or renamed for
			// pending deletion if it is a directory.
			applyTempFile(targetSubDir + systemStatusZipFileName, this.rootDir);
			try {
				// The temp directory is renamed for later deletion rather than deleted now, and a
				// failure is only logged.
				deleteFileOrRenameDirForPendingDeletion(this.tempDir);
			} catch (IOException e) {
				log.error("ReportExport.DeleteFailed:" + ExceptionUtils.getMessage(e), e);
			}
			//** delete pending for deletion dirs in the sub dir
			if (systemReports != null) {
				// A replaced directory output was renamed inside the target subdirectory, so that
				// directory is cleaned up as well as the root.
				deletePendingDirs(new File(this.rootDir, targetSubDir));
			}

			//** delete pending directories after finished copying
			deletePendingDirs(this.rootDir);
		} catch (DataStoreException|IOException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Selects the reports of the active runs and names the output from the prefix and the current
	 * time in the export time zone. It can optionally start from the previous forecast content,
	 * then exports. For directory output only, it generates images, PDFs and Telegram photos, and
	 * rebuilds the root index. Last, it prunes the oldest forecasts. Any exception is rethrown
	 * unchecked.
	 */
	private void exportForecastReports(ReportExportComplexType confDoc,DataStore dataStore, ModuleInstanceDescriptor moduleInstanceDescriptor) {
		try {

			//** start processing export
			dataStore.getRuns().getModuleRunDescriptors().flush();
			dataStore.getRuns().getReports().flush();

			this.moduleDataSetFile = this.taskRunDescriptor.getRunTime().getActiveConfigFiles().getActiveModuleDataSetFiles().get(moduleInstanceDescriptor);
			this.rootDir = new File(confDoc.getReportExportRootDir()).getAbsoluteFile();
			CurrentForecastReportsComplexType currentForecastReportsExport = confDoc.getCurrentForecastReports();
			// currentForecastDir is resolved against the root, so the configured subdir is
			// relative.
			this.currentForecastDir = new File(this.rootDir, currentForecastReportsExport.getCurrentForcastSubDir());

			long freeDiskSpaceMb = this.rootDir.getFreeSpace() / 1024 / 1024;
			if (log.isInfoEnabled()) {
				log.info("Free diskspace for the export dir is " + freeDiskSpaceMb + " MB");
			}

			createEmptyTempDir();

			//** get selected forecast reports

			String[] excludeModuleInstanceIds = currentForecastReportsExport.getExcludeModuleInstanceId();
			String[] includeModuleInstanceIds = currentForecastReportsExport.getIncludeModuleInstanceId();
			// A non-empty include list takes priority. Otherwise the exclude list is used, and a
			// null or empty exclude list keeps every module instance.
			boolean include = (includeModuleInstanceIds != null) && (includeModuleInstanceIds.length > 0);

			if (include && (excludeModuleInstanceIds != null) && (excludeModuleInstanceIds.length > 0)) {
				log.error("Config.Error includeModuleInstanceIds and excludeModuleInstanceIds cannot not be configured simultaneously; excludeModuleInstanceIds will be ignored.");
			}

			List<Report> selectedCurrentForecastReports = getSelectedCurrentOrActiveReports(dataStore, include ? includeModuleInstanceIds : excludeModuleInstanceIds, include);

			//** determine name of the latest current forecast

			TimeZone exportTimeZone = TimeZone.getDefault();
			if (currentForecastReportsExport.getExportTimeZone() != null) {
				exportTimeZone = CastorUtils.createTimeZoneFromCastor(currentForecastReportsExport.getExportTimeZone());
			}

			newCurrentForecastDirOrZipName = currentForecastReportsExport.getPrefix();
			// Names are recognized later by comparing their length with the pattern length. So
			// only patterns whose output is exactly as long as the pattern, such as fixed-width
			// numeric fields, are found again for pruning and the index.
			curentForecastFileNameDateFormat = new SimpleDateFormat(currentForecastReportsExport.getDateTimeFormat());
			Calendar exportCalendar = Calendar.getInstance(exportTimeZone);
			exportCalendar.setTimeInMillis(System.currentTimeMillis());
			// Setting the calendar makes the format produce the time in the export time zone. For
			// example, prefix "fc_" with pattern "HHmm" at 06:30 in that zone gives "fc_0630", and
			// "fc_0630_A.zip" for zip output.
			curentForecastFileNameDateFormat.setCalendar(exportCalendar);
			newCurrentForecastDirOrZipName += curentForecastFileNameDateFormat.format(exportCalendar.getTime());
			if(currentForecastReportsExport.getZipReports()) newCurrentForecastDirOrZipName = newCurrentForecastDirOrZipName + this.taskTypeIndicator + ".zip";

			File exportFile = new File(tempDir, newCurrentForecastDirOrZipName);
			Object[] messageArg = {tempDir.getPath()};
			if (log.isInfoEnabled()) {
				log.info("Start writing files to " + tempDir.getPath());
			}

			//*** preserve previous forecasts
			if (currentForecastReportsExport.hasIncremental() && currentForecastReportsExport.getIncremental()) {
				if (log.isInfoEnabled()) {
					log.info("Preserve previous forecasts, copying currentForecastDir " + currentForecastDir + " to " + new File(tempDir, newCurrentForecastDirOrZipName));
				}
				FileUtils.copy(currentForecastDir, new File(tempDir, newCurrentForecastDirOrZipName));
			}

			//** export to either a zip file or a directory
			export(selectedCurrentForecastReports, exportFile);

			if ((exportFile.getName().endsWith("zip"))) {
				if (log.isInfoEnabled()) {
					log.info("Created " + exportFile.getName() + " containing " + selectedCurrentForecastReports.size() + "Forecast reports");
				}
			}

			// calculate transfer stats
			long totalKbytes = totalFilesWriteBytes / 1024;
			long totalSeconds = totalFilesWriteMillis / 1000;
			String bytesPerSecondDivisor = new DecimalFormat("0.00").format(totalFilesWriteBytes / 1024.0 / (totalFilesWriteMillis / 1000.0));

			if (log.isInfoEnabled()) {
				log.info("Writing files finished, average write speed is " + bytesPerSecondDivisor + " kB/s, " + totalFilesWritten
					+ " files, " + totalSeconds + " seconds, " + totalKbytes + " kB");
			}

			// The conversions search files under exportFile, so they only run when the output is a
			// directory, not a zip.
			if (!currentForecastReportsExport.getZipReports()){
				if (currentForecastReportsExport.getGenerateImage()!= null) {
					// Images are made before the Telegram step, because that step searches the
					// export directory for files matching its patterns and can then send the
					// images just created.
					convertPagesToImage(currentForecastReportsExport.getGenerateImage(),exportFile);
				}
				if (currentForecastReportsExport.getGeneratePdf()) {
					convertPagesToPdf(exportFile);
				}
				if (confDoc.getReportExportTelegramPhoto() != null) {
					exportTelegramPhoto(confDoc.getReportExportTelegramPhoto(),exportFile);
				}
			}
			// Moves the staged output into currentForecastDir. A directory with the same name is
			// renamed for pending deletion first; a file with that name is deleted.
			applyTempFile(newCurrentForecastDirOrZipName, currentForecastDir);

			if (!currentForecastReportsExport.getZipReports()){
				// create root index.html

				createRootIndexTempFile();
				applyTempFile("index.html", rootDir);

				if (log.isInfoEnabled()) {
					log.info("Index file is updated, current forecast reports " + newCurrentForecastDirOrZipName
							+ " and system reports are now available at " + rootDir.getPath());
				}
			}

			try {
				deleteFileOrRenameDirForPendingDeletion(tempDir);
			} catch (IOException e) {
				log.error("ReportExport.DeleteFailed:" + ExceptionUtils.getMessage(e), e);
			}

			//** remove oldest current forecast

			pendDeleteOldestCurrentForecast();

			//*** delete pending for deletion dirs
			deletePendingDirs(rootDir);

			// Pruning and applyTempFile leave renamed directories in currentForecastDir, and its
			// parent is cleaned as well. When that parent is the root, it is simply scanned a
			// second time.
			if ((currentForecastDir != null) && !currentForecastDir.equals(rootDir)) {
				deletePendingDirs(currentForecastDir);
				deletePendingDirs(currentForecastDir.getParentFile());
			}
		}catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sends image files from the export directory to a Telegram chat. The configured bot token
	 * must be stored encrypted. If decryption fails, the encrypted form of the configured value is
	 * logged so it can be pasted into the configuration, and nothing is sent. A missing token or
	 * one shorter than 7 characters also stops the method.
	 */
	private static void exportTelegramPhoto(ReportExportTelegramPhotoComplexType telegramPhoto,File rootDir) throws Exception {
	 	String telegramBotTokenEncrypted = telegramPhoto.getTelegramBotToken();
	 	if (telegramBotTokenEncrypted == null || telegramBotTokenEncrypted.length() < 7) {
			 log.error("Config.Error: The provided telegram bot token is invalid (ReportExport.telegramBotToken), see also: https://core.telegram.org/bots/api#authorizing-your-bot ");
			 return;
		}

		String logMessage = null;
		String encodeKey = "encryptedTelegramBotToken";
		String telegramBotTokenDecrypted = null;
	 	try {
	 		telegramBotTokenDecrypted = EncryptionUtils.decrypt(telegramBotTokenEncrypted, encodeKey);
	 	} catch (Exception ex) {
	 		telegramBotTokenEncrypted = EncryptionUtils.encrypt(telegramBotTokenEncrypted,encodeKey);
			logMessage = "Config.Error: The provided telegram bot token (ReportError.telegramBotToken) must be encrypted before it can be used, please try replacing it with this encrypted token: " + telegramBotTokenEncrypted;
			log.error(logMessage);
			return;
	 	}

	 	// Long.valueOf throws NumberFormatException for a chat id that is not a number.
	 	long chatId = Long.valueOf(telegramPhoto.getTelegramChatId());
	 	if (chatId == 0) {
			logMessage = "Config.Error: The provided telegram.org chat_id is invalid (ReportExport.telegramChatId), see also: https://core.telegram.org/bots/api" ;
			log.error(logMessage);
		}

		TelegramReport telegramReport = new TelegramReport(telegramBotTokenDecrypted,chatId);
	 	// Each sendPhoto entry is a wildcard pattern searched through the whole tree under the
	 	// export directory. Every match is sent with that entry's caption, and a pattern without
	 	// matches only logs a warning.
	 	for (TelegramSendPhoto sendPhoto : telegramPhoto.getTelegramSendPhoto()) {
			String searchPattern = sendPhoto.getReportTelegramFile();
			String reportTelegramCaption = sendPhoto.getReportTelegramCaption();
			 //A description of the image. A caption can be provided for every Photo.
			FileFilter filter = new WildcardFileFilter(searchPattern);
			File[] files = FileUtils.searchDirectoryStructure(rootDir, filter);
			if (files.length > 0) {
				for (File imageFile : files) {
					telegramReport.sendPhoto(imageFile, reportTelegramCaption);
				}
			} else {
				logMessage = "config.warn: The report export controller cannot find the requested image file to send to Telegram: " + searchPattern;
				log.warn(logMessage);
			}
		}
	}

	/**
	 * Converts every file whose extension starts with "htm" (both .htm and .html) into a sibling
	 * file with the image extension, "jpg" by default, passing the configured options. Any failure
	 * is logged and ends the remaining conversions, because the try block wraps the whole loop.
	 */
	private static void convertPagesToImage(final GenerateImage generateImage,final File rootDir) {
		if (generateImage != null) {
			String imageConversionFormat = generateImage.getFormat() != null ? generateImage.getFormat() : "jpg";
			String imageConversionOptions = generateImage.getOptions();
			if (HTML_TO_IMG_CONVERSION_PROGRAM == null) {
				log.error("generateImage is configured in the report export configuration file but variable REPORT_HTML2IMAGE_PROGRAM is not defined in the properties file (global.properties)");
			} else {
				try {
					HtmlReportConvertor reportConvertor = new HtmlReportConvertor(HTML_TO_IMG_CONVERSION_PROGRAM.getAbsolutePath());
					FileFilter htmFileFilter = FileUtils.getFileExtStartWithFilter("htm");
					File[] htmFiles = FileUtils.searchDirectoryStructure(rootDir, htmFileFilter);

					for (File htmFile : htmFiles) {
						reportConvertor.convert(htmFile, FileUtils.getFileWithOtherExtension(htmFile, imageConversionFormat), imageConversionOptions);
					}

				} catch (Exception e) {
					log.error("ReportExport generateImage error :" + ExceptionUtils.getMessage(e));
				}
			}
		}
	}

	/**
	 * Same walk as the image conversion, but each page gets a sibling ".pdf". Errors are logged,
	 * not thrown, despite the throws clause.
	 */
	private static void convertPagesToPdf(final File rootDir) throws Exception{
		if (HTML_TO_PDF_CONVERSION_PROGRAM == null) {
			log.error("generatePdf is enabled in the report export configuration file but variable REPORT_HTML2PDF_PROGRAM is not defined in the properties file (global.properties)");
		} else {
			try {
				HtmlReportConvertor reportConvertor = new HtmlReportConvertor(HTML_TO_PDF_CONVERSION_PROGRAM.getAbsolutePath());
				FileFilter htmFileFilter = FileUtils.getFileExtStartWithFilter("htm");
				File[] htmFiles = FileUtils.searchDirectoryStructure(rootDir, htmFileFilter);

				for (File htmFile : htmFiles) {
					reportConvertor.convert(htmFile, FileUtils.getFileWithOtherExtension(htmFile, "pdf"));
				}

			} catch (Exception e) {
				log.error("ReportExport generatePdf error :" + ExceptionUtils.getMessage(e));
			}
		}
	}



	/**
	 * Keeps a report only if three checks pass: its module instance passes the include or exclude
	 * set, the instance exists in the region config, and the report belongs to the same task run
	 * as that instance's active main-ensemble module run. For example, a report left from an older
	 * run of an instance whose active run is newer is skipped.
	 */
	private List<Report> getSelectedCurrentOrActiveReports(final DataStore datastore, final String[] selectedModules, final boolean include) throws Exception {


		List<Report> selectedReports = new ArrayList<Report>();
		Runs runs = datastore.getRuns();

		Set<String> selectedModulesSet = new HashSet<String>();
		if (selectedModules != null) {
			for (String id : selectedModules) {
				selectedModulesSet.add(id);
			}
		}

		RegionModuleInstanceDescriptors moduleInstanceDescriptors = taskRunDescriptor.getRunTime().getRegionConfig().getModuleInstanceDescriptors();
		ModuleRunDescriptors moduleRunDescriptors = runs.getModuleRunDescriptors();
		for (Object object : runs.getReports()) {
			Report report = (Report) object;

			String modId = report.getModuleInstanceId();
			// && binds tighter than ||, so this reads as (include and not listed) or (exclude mode
			// and listed).
			if (include && !selectedModulesSet.contains(modId) || !include && selectedModulesSet.contains(modId)) continue;
			ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.get(report.getModuleInstanceId());
			if (moduleInstanceDescriptor == null) continue;
			ModuleRunDescriptor moduleRunDescriptor = moduleRunDescriptors.getActive(taskRunDescriptor, moduleInstanceDescriptor, Ensemble.ONLY_MAIN);
			// The task run descriptors are compared by reference, not with equals.
			if (report.getTaskRunDescriptor() != moduleRunDescriptor.getTaskRunDescriptor()) continue;
			selectedReports.add(report);
		}
		return selectedReports;
	}

	/**
	 * Returns the newest report of each listed module instance. With a null or empty list the
	 * result is empty. When two reports have equal creation times, the one seen later replaces the
	 * earlier. The order of the result follows the HashMap and is unspecified, and Arrays.asList
	 * gives a fixed-size list.
	 */
	private static List<Report> getMostRecentReports(DataStore dataStore, String selectedModules[]) {
		Runs runs = dataStore.getRuns();
		Set<String> selectedModulesSet = new HashSet<String>();
		if (selectedModules != null) {
			for (String id : selectedModules) {
				selectedModulesSet.add(id);
			}
		}
		Map<String, Report> reportsMap = new HashMap<String, Report>();
		for (Object object : runs.getReports()) {
			Report report = (Report) object;
			String modId = report.getModuleInstanceId();
			if (!selectedModulesSet.contains(modId)) continue;
			Report r = reportsMap.get(modId);
			if (r != null) {
				if (r.getCreationTime() > report.getCreationTime()) continue;
			}
			reportsMap.put(modId, report);
		}
		Report[] value = new Report[reportsMap.size()];
		Report[] reports = reportsMap.values().toArray(value);
		return Arrays.asList(reports);
	}

	/**
	 * Get dir/zip file names in export dir sorted from latest to oldest.
	 *
	 * @param lastDirs only return the last n entries
	 * @return dir/zip file names in export dir sorted from latest to oldest
	 */
	private String[] getExportCurrentForecastDirOrZipNames(int lastDirs) {
		// A missing or unreadable directory gives a null listing and so an empty result.
		File[] dirs = currentForecastDir.listFiles();
		if (dirs == null) {
			return Clasz.strings.emptyArray();
		}

		List<String> allForecastDirOrZipNames = new ArrayList<String>();
		int dirNamePrefixLength = castor.getCurrentForecastReports().getPrefix().length();
		// Example: prefix "fc_" with pattern "HHmm" gives an expected length of 7, which matches
		// "fc_0630" and "fc_0630.zip".
		int shouldHaveDirNameLength = dirNamePrefixLength + curentForecastFileNameDateFormat.toPattern().length();

		for (int i = 0; i < dirs.length; i++) {
			File dir = dirs[i];
			String ext = FileUtils.getFileExt(dir);
			boolean sortable = "zip".equalsIgnoreCase(ext);
			if (!dir.isDirectory() && !sortable) {
				continue;
			}

			if (dir.getName().startsWith("pending for deletion ") || dir.getName().startsWith("delete in progress ")) {
				continue;
			}
			try {
				// The four characters removed for zip entries are ".zip".
				int dirNameLength = dir.getName().length() - (sortable ? 4 : 0);
				if (dirNameLength != shouldHaveDirNameLength) {
					continue;
				}
				// Only the length of the prefix is used; its characters are not compared with the
				// configured prefix.
				String forecastDateString = dir.getName().substring(dirNamePrefixLength, shouldHaveDirNameLength);
				// SimpleDateFormat.parse only needs to read a leading part of the text and is
				// lenient by default, so this check is loose.
				curentForecastFileNameDateFormat.parse(forecastDateString);
			} catch (ParseException e) {
				continue; // ignore folders/files that don't have format <current forecast prefix><date>
			}
			allForecastDirOrZipNames.add(dir.getName());
		}
		String[] forecasts = allForecastDirOrZipNames.toArray(new String[allForecastDirOrZipNames.size()]);

		// Reverse string order is newest first only when the date pattern sorts chronologically,
		// for example year before month before day.
		Arrays.sort(forecasts, Collections.reverseOrder());
		if (forecasts.length > lastDirs) {
			forecasts = Clasz.strings.resizeArray(forecasts, lastDirs);
		}
		return forecasts;
	}

	/**
	 * Deletes the oldest current forecasts until no more than the configured number remain.
	 * Without that setting, nothing is pruned.
	 */
	private void pendDeleteOldestCurrentForecast() {
		if (!castor.getCurrentForecastReports().hasNumberCurrentForecasts()) {
			// nothing to delete
			return;
		}

		int numberCurrentForecasts = castor.getCurrentForecastReports().getNumberCurrentForecasts();
		// All names are listed, newest first. The last name in that list is the oldest and is the
		// one removed, and the listing is refreshed after each removal.
		String[] currentForecastDirsOrZip = getExportCurrentForecastDirOrZipNames(Integer.MAX_VALUE);
		int maxTries = currentForecastDirsOrZip.length;
		int tries = 0;

		while (currentForecastDirsOrZip.length > numberCurrentForecasts) {
			// remove oldest forecast

			File oldestDir = new File(currentForecastDir, currentForecastDirsOrZip[currentForecastDirsOrZip.length - 1]);
			try {
				// A directory is renamed with the pending prefix, which drops it from the next
				// listing; a zip file is deleted at once. Failures are only logged.
				deleteFileOrRenameDirForPendingDeletion(oldestDir);
			} catch (IOException e) {
				log.error("ReportExport.DeleteFailed:" + ExceptionUtils.getMessage(e), e);
			}

			// The counter bounds the loop to at most the initial length + 2 deletion attempts, so
			// a listing that stays longer than the limit cannot loop forever.
			if (tries++ > maxTries) {
				break;
			}
			currentForecastDirsOrZip = getExportCurrentForecastDirOrZipNames(Integer.MAX_VALUE);
		}
	}

	/**
	 * Looks only at direct children and only at directories, not files. A missing directory is
	 * skipped.
	 */
	private static void deletePendingDirs(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}

		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file != null && file.isDirectory() && file.getName().startsWith("pending for deletion ")) {
				deletePendingDir(file);
			}
		}
	}

	/**
	 * Renames the directory to "delete in progress " plus its original name, so an interrupted
	 * delete is not picked up again by deletePendingDirs. Then it deletes the tree. A numbered
	 * name such as "pending for deletion 3 x" becomes "delete in progress 3 x".
	 */
	private static void deletePendingDir(File dir) {
		assert dir.getName().startsWith("pending for deletion ");

		String originalDirName = dir.getName().substring("pending for deletion ".length());
		File deletingDir = new File(dir.getParent(), "delete in progress " + originalDirName);
		if (dir.renameTo(deletingDir) && log.isDebugEnabled()) {
			log.debug("Renamed " + dir.getPath() + " to \"delete in progress " + originalDirName + "\"");
		}

		// After a successful rename the old path no longer exists, so an existing path means the
		// rename failed and the directory is left for a later run.
		if (dir.exists()) {
			Object[] messageArg = {dir.getPath()};
			log.warn(MessageFormat.format("ReportExport.DeleteFailed: deleting file or dir failed \"{0}\"", messageArg));
		} else {
			long start = System.currentTimeMillis();
			// The file list is taken before deleting, only for the count in the debug message.
			File[] filesToDelete = FileUtils.searchDirectoryStructure(deletingDir);
			try {
				FileUtils.delete(deletingDir);
			} catch (IOException e) {
				log.warn(e.getMessage(), e);
				return;
			}

			if (log.isDebugEnabled()) {
				long duration = System.currentTimeMillis() - start;
				log.debug("Deleting dir containing " + filesToDelete.length + " files finished in " + duration / 1000 + " seconds \"" + deletingDir.getPath() + "\"");
			}
		}
	}

	/**
	 * Renames within the same parent directory and returns whether File.renameTo succeeded.
	 */
	private static boolean renameFileWithPrefix(File file, String prefix) {
		String newName = prefix + file.getName();
		boolean renamed = file.renameTo(new File(file.getParent(), newName));
		if (renamed && log.isDebugEnabled()) {
			log.debug("Renamed " + file.getPath() + " to \"" + newName + "\"");
		}
		return renamed;
	}

	/**
	 * A missing path counts as done. A directory is renamed instead of deleted: first with the
	 * plain prefix, then with the numbered prefixes 0 to 9. If all 11 attempts leave it in place,
	 * an IOException is thrown. A file is deleted directly.
	 */
	private static void deleteFileOrRenameDirForPendingDeletion(File file) throws IOException {
		if (!file.exists()) {
			// we've set out to delete it, mission accomplished.
			return;
		}
		if (file.isDirectory()) {

			// rename dir and hope for the best

			renameFileWithPrefix(file, "pending for deletion ");
			// The rename result is not used; the existence check alone decides whether the
			// directory has moved.
			if (!file.exists()) {
				return;
			}

			// retry with a numbered prefix in case the first name is already taken or the rename failed

			for (int i = 0; i < 10; i++) {
				renameFileWithPrefix(file, "pending for deletion " + i + " ");
				if (!file.exists()) {
					return;
				}
			}
			throw new IOException("rename dir for pending deletion failed: " + file);
		} else {
			file.delete();
			if (!file.exists()) {
				return;
			}
			throw new IOException("delete file failed: " + file);
		}

	}

	/**
	 * Moves tempDir/name to rootDir/name, with the same relative name on both sides, such as
	 * "status/system.zip". Clearing the target is tried up to 10 times 100 ms apart with errors
	 * swallowed. It is then tried once more without catching, and the rename is tried 10 times
	 * before failing.
	 */
	private void applyTempFile(String zipFileOrDirName, File rootDir) throws IOException {
		final File newCurrentForecastTempFile = new File(tempDir, zipFileOrDirName);
		final File newCurrentForecastZipOrDir = new File(rootDir, zipFileOrDirName);
		if (!newCurrentForecastTempFile.exists()) {
			return; // nothing to move
		}

		for (int i = 0; i < 10; i++) {
			try {
				deleteFileOrRenameDirForPendingDeletion(newCurrentForecastZipOrDir);
				break;
			} catch (IOException e) {
				ThreadUtils.sleep(100);
			}
		}

		// This repeated call lets a target that still cannot be cleared fail with its IOException
		// instead of reaching the rename.
		if (rootDir.exists()) {
			deleteFileOrRenameDirForPendingDeletion(newCurrentForecastZipOrDir);
		}
		FileUtils.ensureDirExists(newCurrentForecastZipOrDir.getParentFile());

		if (!newCurrentForecastZipOrDir.getParentFile().exists()) {
			throw new IOException("Can not create directory " + newCurrentForecastZipOrDir.getParentFile());

		}
		for (int i = 0; i < 10; i++) {
			if (newCurrentForecastTempFile.renameTo(newCurrentForecastZipOrDir)) {
				if (log.isDebugEnabled()) {
					log.debug("Moved " + newCurrentForecastTempFile.getPath() + " to " + newCurrentForecastZipOrDir.getPath());
				}
				return;
			}
			ThreadUtils.sleep(100);
		}
		throw new IOException("Can not rename  " + newCurrentForecastTempFile + " to " + newCurrentForecastZipOrDir);
	}

	/**
	 * An empty list writes nothing. A case-insensitive "zip" extension selects one zip file; any
	 * other name is treated as a directory.
	 */
	private void export(List<Report> reports, File exportFile) throws Exception {
		if (reports.size() == 0) {
			return;
		}

		String ext = FileUtils.getFileExt(exportFile);
		if ("zip".equalsIgnoreCase(ext)) {
			exportToZipFile(reports, exportFile);
		} else {
			exportToDir(reports, exportFile);
		}
	}

	/**
	 * Unpacks each report's stored zip into exportDir, logging any report that fails and going on
	 * with the rest. A null stream means the content is gone: this is debug-level when the report
	 * has expired and an error otherwise. The module data set is unpacked after the reports, then
	 * the root index resources are copied in.
	 */
	private void exportToDir(List<Report> reports, File exportDir) throws IOException {
		for (int i = 0; i < reports.size(); i++) {
			final Report report = reports.get(i);
			try {
				report.consume((InputStream in) -> {
					if (in == null) {
						// in case the internal are deleted because of 'expire items'
						if (report.getExpiryTime() < System.currentTimeMillis()) {
							if (log.isDebugEnabled()) {
								log.debug("Expired report no longer exist in data store " + report);
							}
						} else {
							log.error("Non-expired report no longer exist in data store " + report);
						}
					} else {
						unpackZipFileToDir(in, exportDir);
					}
				});
			} catch (Exception e) {
				log.error("Error exporting " + report.getId() + " of " + report.getTaskRunDescriptor().getTaskRunDescriptor().getId() + " " + ExceptionUtils.getMessage(e), e);
			}
		}

		if (this.moduleDataSetFile != null) {
			try {
				this.moduleDataSetFile.consumeRaw((InputStream in) -> unpackZipFileToDir(in, exportDir));
			} catch (Exception e) {
				log.error("Error exporting module dataset " + this.moduleDataSetFile.getUrl() + " " + ExceptionUtils.getMessage(e), e);
			}
		}
		copyReportIndexResource(rootDir, exportDir);
	}

	/**
	 * Merges all report zips, the module data set and the root index resources into one zip,
	 * written through a transaction. Commit is only reached after every entry is written. Entry
	 * names are kept unique without regard to case, so the first source to supply a name wins. The
	 * finished zip counts as one file in the statistics.
	 */
	private void exportToZipFile(final List<Report> reports, final File exportFile) throws Exception {
		long start = System.currentTimeMillis();
		FileUtils.ensureDirExists(exportFile.getParentFile());
		if (reports.size() == 0) {
			return;
		}

		try (Transaction transaction = new Transaction(); ZipOutputStream out = new ZipOutputStream(FileUtils.newBufferedOutputStream(exportFile, transaction))) {
			// This set is shared by all sources written into this one zip file.
			final Set<String> zipEntryNamesLowerCase = new HashSet<String>(); // lower case names of the entries written so far, used to skip duplicates

			for (int i = 0; i < reports.size(); i++) {
				final Report report = reports.get(i);
				try {
					report.consume((InputStream in) -> {
						if (in == null) {
							log.error("Report no longer exists in the database " + report);
						} else {
							unpackZipFileToZip(in, out, zipEntryNamesLowerCase);
						}
					});
				} catch (Exception e) {
					log.error("Error exporting " + report + " " + ExceptionUtils.getMessage(e), e);
				}
			}
			if (this.moduleDataSetFile != null) {
				try {
					this.moduleDataSetFile.consumeRaw((InputStream in) -> unpackZipFileToZip(in, out, zipEntryNamesLowerCase));
				} catch (Exception e) {
					log.error("Error exporting module dataset " + this.moduleDataSetFile.getUrl() + " " + ExceptionUtils.getMessage(e), e);
				}
			}
			copyReportIndexResource(rootDir, out, zipEntryNamesLowerCase);
			transaction.commit();
		}

		totalFilesWriteMillis += System.currentTimeMillis() - start;
		totalFilesWritten++;
		totalFilesWriteBytes += exportFile.length();
		// Permissions are set after the try block has closed the stream, so they apply to the
		// finished zip file.
		FileUtils.setDefaultPermissions(exportFile);
	}

	/**
	 * Adds the unpack time and the count of extracted entries to the statistics. Directories are
	 * counted as files but add no bytes.
	 */
	private void unpackZipFileToDir(InputStream inputStream, File targetDir) throws IOException {
		long start = System.currentTimeMillis();

		try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
			File[] newFiles = ZipUtils.unzipFiles(zipInputStream, targetDir);
			totalFilesWriteMillis += System.currentTimeMillis() - start;
			totalFilesWritten += newFiles.length;

			for (File file : newFiles) {
				if (!file.isDirectory()) {
					totalFilesWriteBytes += file.length();
				}
			}
		}
	}

	private static void unpackZipFileToZip(InputStream inputStream, ZipOutputStream targetZipOutputStream, Set<String> zipEntryNamesLowerCase) throws IOException {
		try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
			unzipFiles(zipInputStream, targetZipOutputStream, zipEntryNamesLowerCase);
		}
	}

	/**
	 * Copies entries into the target zip. Double slashes are collapsed first. For example,
	 * "a//B.html" followed by "a/b.html" keeps only the first, and getNextEntry skips the unread
	 * data of the second. Directory entries are written without data; the next putNextEntry closes
	 * them. The 2048-byte buffer is reused for every entry.
	 */
	private static void unzipFiles(ZipInputStream zipInputStream, ZipOutputStream targetZipOutputStream, Set<String> zipEntryNamesLowerCase) throws IOException {
		byte[] buffer = new byte[2048];
		ZipEntry entry;
		while ((entry = zipInputStream.getNextEntry()) != null) {
			String fileOrDirName = TextUtils.replaceAll(entry.getName(), "//", "/");
			ZipEntry newEntry = new ZipEntry(fileOrDirName);
			newEntry.setTime(entry.getTime());
			if (!zipEntryNamesLowerCase.add(newEntry.getName().toLowerCase())) {
				// do not create duplicate entries
				continue;
			}

			targetZipOutputStream.putNextEntry(newEntry);
			if (entry.isDirectory()) {
				continue;
			}

			IOUtils.copy(zipInputStream, targetZipOutputStream, buffer);
			targetZipOutputStream.closeEntry();
		}
	}

	/**
	 * Selects root-level .xml, .html, .css and .js files, compared without regard to case, which
	 * are copied into every export.
	 */
	private static File[] getReportIndexFiles(File reportDir) {
		return reportDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				String fileName = pathname.getName().toLowerCase();
				boolean xml = fileName.endsWith(".xml");
				boolean html = fileName.endsWith(".html");
				boolean css = fileName.endsWith(".css");
				boolean js = fileName.endsWith(".js");
				return xml || html || css || js;
			}
		});
	}

	/**
	 * Copies the resources to the top level of the export directory and adds their count, size and
	 * time to the statistics.
	 */
	private void copyReportIndexResource(File rootDir, File exportDir) throws IOException {
		File[] reportIndexFiles = getReportIndexFiles(rootDir);

		long start = System.currentTimeMillis();
		for (int i = 0; i < reportIndexFiles.length; i++) {
			String name = reportIndexFiles[i].getName();
			File target = new File(exportDir, name);
			FileUtils.copy(reportIndexFiles[i], target);
		}
		totalFilesWriteBytes += FileUtils.size(reportIndexFiles);
		totalFilesWriteMillis += System.currentTimeMillis() - start;
		totalFilesWritten += reportIndexFiles.length;
	}

	/**
	 * Adds the resources at the root of the zip unless a report already supplied the same name,
	 * compared without regard to case. Their names are not added to the set. A ZipException is
	 * ignored, and these files are not counted in the statistics.
	 */
	private static void copyReportIndexResource(File rootDir, ZipOutputStream target, Set<String> zipEntryNamesLowerCase) throws IOException {
		File[] reportIndexFiles = getReportIndexFiles(rootDir);
		byte[] buf = new byte[1024];
		for (int i = 0; i < reportIndexFiles.length; i++) {
			File reportIndexFile = reportIndexFiles[i];
			if (!zipEntryNamesLowerCase.contains(reportIndexFile.getName().toLowerCase())) {
				try {
					ZipUtils.copy(reportIndexFile, reportIndexFile.getName(), target, buf);
				} catch (ZipException e) {
					// skip entries that cannot be added
				}
			}
		}
	}

	/**
	 * The name depends on the forecasting shell id, so each shell stages in its own directory
	 * under the root. Any leftover with that name is renamed for pending deletion before a fresh
	 * one is created. rootDir must already be set.
	 */
	private void createEmptyTempDir() throws IOException {
		tempDir = new File(rootDir, "temp_" + taskRunDescriptor.getRunTime().getForecastingShellId());
		deleteFileOrRenameDirForPendingDeletion(tempDir);
		FileUtils.ensureDirExists(tempDir);
	}

	/**
	 * Builds index.html in tempDir from rootDir/index_template.html, only when that template
	 * exists. The template then requires numberCurrentForecasts. $CURRENTFORECASTLIST$ is replaced
	 * by option elements, newest first, and $CURRENTFORECASTDIR$ by the newest name, or "" when
	 * there is none.
	 */
	private void createRootIndexTempFile() throws WorkflowPluginException {
		String indexFileName = "index_template.html";
		File templateFile = new File(rootDir, indexFileName);
		if (!templateFile.exists()) {
			return;
		}

		if (!castor.getCurrentForecastReports().hasNumberCurrentForecasts()) {
			throw new WorkflowPluginException("Number of current forecasts should be specified when " + indexFileName + " exists\n" + configFile);
		}

		// The list is limited to the configured number of forecasts, so the index never shows more
		// entries than pruning keeps.
		final String[] forecastDirOrZipNames = getExportCurrentForecastDirOrZipNames(castor.getCurrentForecastReports().getNumberCurrentForecasts());
		currentForecastHtmlDateFormat.setTimeZone(curentForecastFileNameDateFormat.getTimeZone());
		int dirNamePrefixLength = castor.getCurrentForecastReports().getPrefix().length();
		int shouldHaveDirNameLength = dirNamePrefixLength + curentForecastFileNameDateFormat.toPattern().length();

		String optionValueStart = "<option value = \"";
		String optionValueTextSeparator = "\">";
		String optionValueEnd = "</option >\n";

		// Only the first option opens with "selected", so the newest forecast is preselected. With
		// no names, the body is only this opening fragment.
		StringBuffer indexBody = new StringBuffer("<option selected value = \"");
		for (int i = 0; i < forecastDirOrZipNames.length; i++) {
			if (i > 0) indexBody.append(optionValueStart);
			String forecastDirName = forecastDirOrZipNames[i];
			// The names already passed the length check, so this substring is the date part, also
			// for zip names where ".zip" follows it.
			String forecastDate = forecastDirName.substring(dirNamePrefixLength, shouldHaveDirNameLength);
			Date parsedDate = null;
			try {
				parsedDate = curentForecastFileNameDateFormat.parse(forecastDate);
			} catch (ParseException e) {
				throw new WorkflowPluginException(e.getMessage(), e);
			}
			indexBody.append(forecastDirName);
			indexBody.append(optionValueTextSeparator);
			// Each option's value is the directory or zip name, and its text is the parsed time in
			// dd-MM-yyyy HH:mm form.
			indexBody.append(currentForecastHtmlDateFormat.format(parsedDate));
			indexBody.append(optionValueEnd);
		}

		File target = new File(tempDir, "index.html");
		final String outtext = indexBody.toString();
		// Maps the two known tags to their content; any other tag text is returned unchanged.
		Translator translator = new Translator() {
			@Override
			public String translate(String s) {
				if (s.equals("CURRENTFORECASTLIST")) return outtext.toString();
				else if (s.equals("CURRENTFORECASTDIR")) return (forecastDirOrZipNames.length == 0) ? "" : forecastDirOrZipNames[0];
				else return s;
			}
		};
		try {
			// Reads the template, replaces the '$'-delimited tags, and writes the result. The
			// caller then moves the file to the root.
			FileUtils.writeText(target, TextUtils.replaceTags(FileUtils.readText(templateFile), '$', '$', translator));
		} catch (IOException e) {
			throw new WorkflowPluginException(e.getMessage(), e);
		} catch (ParseException e) {
			throw new WorkflowPluginException(e.getMessage(), e);
		}

	}
}
