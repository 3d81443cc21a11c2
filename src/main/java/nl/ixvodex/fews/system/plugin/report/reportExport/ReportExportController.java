package nl.ixvodex.fews.system.plugin.report.reportExport;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.castor.ExportSystemStatusReportsComplexTypeChoice;
import nl.ixvodex.fews.castor.ExportSystemStatusReportsComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.ReportExportComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.ExtendedStatement;
import nl.ixvodex.util.text.Translator;

import org.apache.log4j.Logger;

public class ReportExportController implements WorkflowPlugin
{
	private static final Logger log = Logger.getLogger(ReportExportController.class);
	private static final int KB = 1024;
	private File rootDir = null;
	private File tempDir = null;
	private ReportExportComplexType castor = null;
	private final SimpleDateFormat curentForecastHtmlDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
	private SimpleDateFormat curentForecastFileNameDateFormat = null;
	private SimpleDateFormat systemReportsZipFileNameDateFormat = null;
	private long totalFilesWriteMillis = 0;
	private long totalFilesWriteBytes = 0;
	private int totalFilesWritten = 0;
	private TaskRunDescriptor taskRunDescriptor = null;
	private File currentForecastDir = null;
	private String newCurrentForecastDirOrZipName = null;
	private ConfigFile configFile = null;
	private ConfigFile moduleDataSetFile = null;
	private String taskTypeIndicator = "";

	/**
	 * Method called to run this plugin from within a workflow
	 * @param dataStore the datastore
	 * @param taskRunDescriptor information on the current task run
	 * @param moduleInstanceDescriptor information on the module in the configuration that is executing this plugin
	 * @param ensemble the ensemble of this run
	 */
	@Override
	public void run(final DataStore dataStore, final TaskRunDescriptor taskRunDescriptor,
		final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble)
		throws WorkflowPluginException {
		if (dataStore == null)
			throw new NullPointerException("datastore is null");
		if (taskRunDescriptor == null)
			throw new NullPointerException("taskRunDescriptor is null");
		if (moduleInstanceDescriptor == null)
			throw new NullPointerException("moduleInstanceDescriptor is null");
		if (ensemble == null)
			throw new NullPointerException("ensembleMember is null");

		this.taskRunDescriptor = taskRunDescriptor;
		// get the configuration and parameters from the castor based xml config file
		try {
			configFile = getConfigFile(taskRunDescriptor, moduleInstanceDescriptor);
			castor = configFile.unmarshal(ReportExportComplexType.class, taskRunDescriptor);
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		}

		boolean exportForecastReports = false;
		if (castor.getCurrentForecastReports() != null)
			// expected also forecast reports
			exportForecastReports = true;

		boolean exportSystemReports = false;
		if (castor.getExportSystemStatusReports() != null)
			// system reports are expected
			exportSystemReports = true;

		boolean manual;
		try {
			manual = getLastMadeCurrent(dataStore);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		// The indicator is only added to zip file names, just before ".zip", so it must be set
		// before either export builds its names.
		if (manual)
			taskTypeIndicator = "_M";
		else
			taskTypeIndicator = "_A";

		// Forecast and system exports share tempDir, rootDir and the write statistics. The
		// statistics are never reset, so totals logged after the system export include the
		// forecast export of the same run.
		if (exportForecastReports) {
			exportForecastReports(castor,dataStore,moduleInstanceDescriptor);
		}
		if (exportSystemReports) {
			exportSystemReports(castor,dataStore,moduleInstanceDescriptor);
		}
	}

	/**
	 * Only the newest "Datastore.NewCurrentRun" log entry counts. Its message ending in "manually"
	 * means a manual current run. With no such entries the run is treated as automatic.
	 */
	private boolean getLastMadeCurrent(DataStore dataStore) throws SQLException {

		StringBuffer sql=new StringBuffer();
		sql.append("SELECT * FROM ");
		sql.append("LogEntries");
		sql.append(" WHERE ");
		sql.append("eventCode");
		sql.append(" = ");
		sql.append("'");
		sql.append("Datastore.NewCurrentRun");
		sql.append("'");
		sql.append(" ORDER BY ");
		sql.append("logCreationTime");
		sql.append(" DESC");

		ExtendedConnection connection = dataStore.getDataSource().getConnection();
		try {
		ExtendedStatement statement = connection.createStatement();
			try {
				ExtendedResultSet resultSet = statement.executeQuery(sql.toString());
				try {
					// expect most recent log entry first
					boolean hasRow=resultSet.next();
					if (!hasRow) {
						// no 'Datastore.NewCurrentRun' log entries, expect this must be
						// the first current so indicate automatic
						return false;
					}
					String logMessageText = resultSet.getString("logMessage");
					// a manually made current run is indicated by the message ending with 'manually'
					return logMessageText.endsWith("manually");
				} finally {
					resultSet.close();
				}
			} finally {
				statement.close();
			}
		} finally {
			connection.close();
		}
	}

	/**
	 * process included modules to the system status task.
	 */
	private void exportSystemReports(ReportExportComplexType castor, DataStore dataStore, ModuleInstanceDescriptor moduleInstanceDescriptor) {
		try {
		dataStore.getRuns().getModuleInstanceRunDescriptors().flush();
		dataStore.getRuns().getReports().flush();

		configFile = getConfigFile(taskRunDescriptor, moduleInstanceDescriptor);
		moduleDataSetFile = taskRunDescriptor.getTaskRunProperties().getActiveConfigFiles().getActiveModuleDataSetFiles().get(moduleInstanceDescriptor);

		// the root of where to put export files
		this.rootDir = new File(castor.getReportExportRootDir()).getAbsoluteFile();

		// check available diskspace
		long freeDiskSpace = rootDir.getFreeSpace();
		// Free space is in bytes, divided by 1024 * 1024 to log megabytes.
		log.info(TextUtils.format("free diskspace for the export dir is {0} MB",new Object[]{Long.toString(freeDiskSpace/(KB * KB ))}));

		// make sure the temp directory is empty
		createEmptyTempDir();

		ReportExtract reportExtract = new ReportExtract(dataStore.getDataSource());

		// query datastore for the reports to export
		// system status reports have a fixed setup, only there reportIds to include
		String[] systemStatusModuleInstanceIds = castor.getExportSystemStatusReports().getIncludeModuleInstanceId();
		ArrayList systemReportDataItems = reportExtract.extractReportsIncluding(systemStatusModuleInstanceIds);

		String systemStatusDirOrZipName=null;
		String systemStatusRootDir=null; // path relative to the export root dir
		File systemStatusTempDirOrZip=null;
		// check if system reports should be zipped, get the name of the zipfile
		if(systemReportDataItems!=null) {
			ExportSystemStatusReportsComplexTypeChoice choice = castor.getExportSystemStatusReports().getExportSystemStatusReportsComplexTypeChoice();
			ExportSystemStatusReportsComplexTypeChoiceSequence sequence = choice.getExportSystemStatusReportsComplexTypeChoiceSequence();
			// With a sequence either subdir alone gives the target path, or prefix and date format
			// build a timestamped name inside the subdir.
			if(sequence!=null) {
				// atleast one of the subdir, prefix or datetimeformat optional attribute is specified
				// so expect the full sequence2 option
				if(sequence.getPrefix()== null && sequence.getDateTimeFormat()==null) {
					// none of the optional prefix and date preset, expect subdir should be used
					File file = new File(sequence.getExportSystemStatusSubDir());
					// Splits the configured path into a relative dir and a last name.
					// "status/today" gives "status/" and "today", and a bare "today" gives "" and
					// "today".
					systemStatusRootDir = file.getParent(); // null or path
					if (systemStatusRootDir == null)
						systemStatusRootDir="";
					else
						systemStatusRootDir=systemStatusRootDir + '/';
					systemStatusDirOrZipName =file.getName();
				}  else {
					systemStatusRootDir=sequence.getExportSystemStatusSubDir() + '/';
					String zipSystemPrefix = (sequence.getPrefix() == null) ? "" : sequence.getPrefix().toString();
					systemReportsZipFileNameDateFormat = (sequence.getDateTimeFormat() == null) ? null : new SimpleDateFormat(sequence.getDateTimeFormat());
					// The name becomes prefix plus the formatted current time when a date format is
					// set, and "_A.zip" or "_M.zip" is appended only when zipping is configured.
					systemStatusDirOrZipName = zipSystemPrefix + ((systemReportsZipFileNameDateFormat == null) ? "" : systemReportsZipFileNameDateFormat.format(new Date(System.currentTimeMillis())));
					// check if system reports should be zipped
					if (sequence.getZipReports())
						systemStatusDirOrZipName = systemStatusDirOrZipName + this.taskTypeIndicator + ".zip";
				}
			} else {
				// nor prefix, date or subdir has been set,
				// expect sequence1 with a fixed zipfile name
				File file = new File(choice.getExportSystemStatusZipFile());
				systemStatusRootDir = file.getParent();
				if (systemStatusRootDir == null )
					systemStatusRootDir="";
				else
					systemStatusRootDir = systemStatusRootDir + '/';
				systemStatusDirOrZipName   = file.getName();
			}
			systemStatusTempDirOrZip = new File(tempDir,systemStatusRootDir + systemStatusDirOrZipName );
		}
		String[] arg={tempDir.getPath()};

		// some logging after possibly slow datastore access reading the reports
		log.info(MessageFormat.format("Start writing files to \"{0}\"", arg));

		// write the reports to the temp dir or zip
		export(systemReportDataItems, systemStatusTempDirOrZip);

		if (systemStatusTempDirOrZip.getName().endsWith("zip")) {
			String[] args2 = {systemStatusTempDirOrZip.getName(),
				String.valueOf(systemReportDataItems.size()), "System"};
			log.info(MessageFormat.format("{0} created and contains {1} {2} reports", args2));
		}
		// log because zipping and writing takes time some statistics
		long kBytes=this.totalFilesWriteBytes/KB;
		long seconds=this.totalFilesWriteMillis/1000L;
		DecimalFormat decimalFormat=new DecimalFormat("0.00");
		// With zero write millis the division gives Infinity, or NaN when no bytes were written,
		// and DecimalFormat prints its infinity or NaN symbol.
		String speed = decimalFormat.format(totalFilesWriteBytes/1024.0/(totalFilesWriteMillis/1000.0));
		String[] args2 = {speed,Integer.toString(totalFilesWritten),Long.toString(seconds),Long.toString(kBytes)};
		log.info(MessageFormat.format("writing files finished, average write speed is {0} kB/s, {1} files, {2} seconds, {3} kB", args2));

		// make the report available.
		applyTempFile(systemStatusRootDir + systemStatusDirOrZipName, rootDir);

		// remove the prepaired export dir tree
		try {
			deleteFileOrRenameDirForPendingDeletion(tempDir);
		} catch (IOException e) {
			log.error("ReportExport.DeleteFailed:"+ExceptionUtils.getMessage(e),e);
		}
		// cleanup dirs possibly pending for deletion
		if (systemReportDataItems!=null)
			deletePendingDirs(new File(rootDir,systemStatusRootDir));

		deletePendingDirs(rootDir);
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		} catch (WorkflowPluginException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void exportForecastReports(ReportExportComplexType castor, DataStore dataStore, ModuleInstanceDescriptor moduleInstanceDescriptor) {
		try {
			dataStore.getRuns().getModuleInstanceRunDescriptors().flush();
			dataStore.getRuns().getReports().flush();

			configFile = getConfigFile(taskRunDescriptor, moduleInstanceDescriptor);
			moduleDataSetFile = taskRunDescriptor.getTaskRunProperties().getActiveConfigFiles().getActiveModuleDataSetFiles().get(moduleInstanceDescriptor);

			// the root of where to put export files
			this.rootDir = new File(castor.getReportExportRootDir()).getAbsoluteFile();
			this.currentForecastDir = new File(rootDir,castor.getCurrentForecastReports().getCurrentForcastSubDir());

			// check available diskspace
			long freeDiskSpace = rootDir.getFreeSpace() / (KB * KB);
			log.info("ReportExport.FreeDiskSpace: free diskspace for the export dir is "+freeDiskSpace+" MB");

			// make sure the temp directory is empty
			createEmptyTempDir();

			ReportExtract reportExtract = new ReportExtract(dataStore.getDataSource());
			// query datastore for the reports to export, specified by an exclude/include moduleInstanceId combination
			String[] currentsExcludeModuleInstanceIds = castor.getCurrentForecastReports().getExcludeModuleInstanceId();
			String[] currentsIncludeModuleInstanceIds = castor.getCurrentForecastReports().getIncludeModuleInstanceId();

			ArrayList currentReportExportDataItems = reportExtract.extractReports(currentsIncludeModuleInstanceIds, currentsExcludeModuleInstanceIds);

			// the current forecast dir or zip name is the prefix followed by a timestamp
			newCurrentForecastDirOrZipName = castor.getCurrentForecastReports().getPrefix();
			// format the currentDir name and include the current time
			this.curentForecastFileNameDateFormat = new SimpleDateFormat(castor.getCurrentForecastReports().getDateTimeFormat());
			newCurrentForecastDirOrZipName = newCurrentForecastDirOrZipName +
				curentForecastFileNameDateFormat.format(new Date(System.currentTimeMillis()));

			// check if current forecast output should be zipped
			if ( castor.getCurrentForecastReports().getZipReports() )
				newCurrentForecastDirOrZipName = newCurrentForecastDirOrZipName + this.taskTypeIndicator + ".zip";

			File newCurrentForecastTempDirOrZip = new File(tempDir, newCurrentForecastDirOrZipName);
			String[] arg = {tempDir.getPath()};

			// some logging after possibly slow datastore access reading the reports
			log.info(MessageFormat.format("ReportExport.WritingFilesStarted: start writing files to \"{0}\"", arg));

			// write the reports to the temp dir or zip
			export(currentReportExportDataItems, newCurrentForecastTempDirOrZip);

			if (newCurrentForecastTempDirOrZip.getName().endsWith("zip")) {
				String[] args2 = {newCurrentForecastTempDirOrZip.getName(),
					String.valueOf(currentReportExportDataItems.size()), "Forecast"};
				log.info(MessageFormat.format("ReportExport.ZipFile: {0} created and contains {1} {2} reports", args2));
			}
			// log because zipping and writing takes time some statistics
			long kBytes=this.totalFilesWriteBytes/KB;
			long seconds=this.totalFilesWriteMillis/1000L;
			DecimalFormat decimalFormat=new DecimalFormat("0.00");
			String speed = decimalFormat.format(totalFilesWriteBytes/1024.0/(totalFilesWriteMillis/1000.0));
			String[] args2 = {speed,Integer.toString(this.totalFilesWritten),Long.toString(seconds),Long.toString(kBytes)};
			log.info(MessageFormat.format("ReportExport.WritingFilesFinished: writing files finished, average write speed is {0} kB/s, {1} files, {2} seconds, {3} kB", args2));

			// The new forecast export is moved into place before the index is built, so the index
			// listing already includes it.
			applyTempFile(newCurrentForecastDirOrZipName, this.currentForecastDir);

			// An index is only built for directory exports. Zipped forecasts leave index.html
			// unchanged.
			if (!castor.getCurrentForecastReports().getZipReports()) {
				createRootIndexTempFile();

				// make the report available by copying the index file
				applyTempFile("index.html",rootDir);

				args2 = new String[]{newCurrentForecastDirOrZipName, rootDir.getPath()};
				log.info(MessageFormat.format("ReportExport.IndexFileUpdated: index file is updated, current forecast reports {0} and system reports are now available at \"{1}\"", args2));
			}
			// remove the prepaired export dir tree
			try {
				deleteFileOrRenameDirForPendingDeletion(tempDir);
			} catch (IOException e) {
				log.error("ReportExport.DeleteFailed:" + ExceptionUtils.getMessage(e), e);
			}
			// clean up older current forecast exports, leaving the configured number existing
			pendDeleteOldestCurrentForecast();
			deletePendingDirs(rootDir);
			if(currentForecastDir!=null)
				deletePendingDirs(currentForecastDir);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void exportReports() {
	}

	private String[] getExportCurrentForecastDirOrZipNames(int maxCount) {
		// listFiles gives null when the forecast dir does not exist yet, which yields no names.
		File[] subdirs = currentForecastDir.listFiles();
		if (subdirs == null)
			return StringArrayUtils.EMPTY_ARRAY;

		ArrayList timeStampIds = new ArrayList();
		int prefixLength = castor.getCurrentForecastReports().getPrefix().length();
		int nameLength = prefixLength + curentForecastFileNameDateFormat.toPattern().length();
		int i;
		for(i=0;i<subdirs.length;i++)
		{
			File file = subdirs[i];
			// skip non dirs except ending with extension .zip; accept also zip files;
			boolean zipped = "zip".equalsIgnoreCase(FileUtils.getFileExt(file));
			if (!(file.isDirectory() || zipped))
				continue;

			// pending for delettion names start with "pending for deletion "
			if (file.getName().startsWith("pending for deletion ")) {
				continue;
			}
			if (file.getName().startsWith("delete in progress ")) {
				continue;
			}
			// skip dirs and zipfiles not matching the expected
			// prefix and timesampNames
			try
			{
				// Only names of exactly prefix length plus pattern length are kept. With prefix
				// "fc_" and pattern "yyyyMMddHHmm" that is 3 + 12 = 15 characters, and a zipped
				// name is measured without its task type indicator and 4 character ".zip".
				int currentNameLength=file.getName().length();
				// determine the nameLength depending on zipped or not
				if (zipped) currentNameLength=currentNameLength-this.taskTypeIndicator.length()-4;
				if (currentNameLength!=nameLength)
					// wrong nameLength
					continue;
				String dateTimeText=file.getName().substring(prefixLength,nameLength);
				// Parsing is used only as a check, so entries whose middle part is not a date in
				// the configured format are skipped.
				curentForecastFileNameDateFormat.parse(dateTimeText);
			}
			catch(ParseException e)
			{
				// wrong timestamp part
				continue;
			}
			timeStampIds.add(file.getName());
		}
		// selection of subdirnames matching this prefix
		String[] res = (String[]) timeStampIds.toArray(new String[timeStampIds.size()]);

		// sort the timestamp names descending
		// and keep only the top maxCount names
		Arrays.sort(res, java.util.Collections.reverseOrder());
		if (res.length>maxCount)
			res = ObjectArrayUtils.resize(res, maxCount);
		return res;
	}

	private void pendDeleteOldestCurrentForecast() {
		// rename the oldest current forecast export for pending deletion
		if (!castor.getCurrentForecastReports().hasNumberCurrentForecasts())
			return;

		final int numberCurrentForecasts = castor.getCurrentForecastReports().getNumberCurrentForecasts();
		// All names are listed, and the listing is read again after each removal, so every export
		// beyond the configured count is removed, oldest first.
		String[] timeStampIds = getExportCurrentForecastDirOrZipNames(Integer.MAX_VALUE);
		final int maxTries = timeStampIds.length;
		int i=0;
		while ( timeStampIds.length > numberCurrentForecasts ) {
			final File oldestDirOrZip = new File(this.currentForecastDir,timeStampIds[timeStampIds.length-1]);
			try
			{
				deleteFileOrRenameDirForPendingDeletion(oldestDirOrZip);
			}
			catch (IOException e)
			{
				log.error("ReportExport.DeleteFailed:"+ExceptionUtils.getMessage(e),e);
			}
			if (i++ > maxTries)
				// a few retries should be enough
				break;
			timeStampIds = getExportCurrentForecastDirOrZipNames(Integer.MAX_VALUE);
		}
	}

	private void deletePendingDirs(File dir)
	{
		File[] files=dir.listFiles();
		if (files==null)
			return; // null or not a directory
		for (int i = 0; i < files.length; i++)
		{
			File file = files[i];
			if (file == null || !file.isDirectory())
				continue;
			// pending for deletion names start with "pending for deletion "
			if (file.getName().startsWith("pending for deletion ")) {
				deletePendingDir(file);
			}
		}
	}

	private void deletePendingDir(File dir) {
		assert dir.getName().startsWith("pending for deletion ");

		// The directory is first renamed to "delete in progress ..." so listings that skip that
		// prefix ignore it while it is removed.
		String origName = dir.getName().substring("pending for deletion ".length());
		File deleteNowFile = new File(dir.getParent(), "delete in progress " + origName);
		boolean successful=dir.renameTo(deleteNowFile);
		if (successful)
		{
			String[] args1 = {dir.getPath(), "delete in progress " + origName};
			log.info(MessageFormat.format("ReportExport.Renamed: \"{0}\" renamed to \"{1}\"", args1));
		}
		// If the rename did not happen the directory is left as it is for a later run to try
		// again.
		if (dir.exists())
		{
			String[] args2={dir.getPath()};
			log.warn(MessageFormat.format("ReportExport.DeleteFailed: deleting file or dir failed \"{0}\"", args2));
			return;
		}
		// log because deleting may take time
		long start=System.currentTimeMillis();
		String[] args3={deleteNowFile.getPath()};
		// inform which tree takes some time to remove
		File[] files = FileUtils.searchDirectoryStructure(deleteNowFile);
		try {
			FileUtils.delete(deleteNowFile);
			successful = !deleteNowFile.exists();
		} catch (IOException e) {
			log.warn(e.getMessage(), e);
			successful = false;
		}
		if (!successful) {
			log.warn(MessageFormat.format("ReportExport.DeleteFailed: deleting file or dir failed \"{0}\"", args3));
			return;
		}
		long duration = System.currentTimeMillis() - start;
		String[] args4={files.length+"",duration/1000L+"",deleteNowFile.getPath()};
		log.info(MessageFormat.format("ReportExport.Deleted: deleting dir containing {0} files finished in {1} seconds \"{2}\"",args4));
	}

	private boolean renameFileWithPrefix(File file, String prefix) {
		String newName = prefix + file.getName();
		String[] args1 = {file.getPath(), newName};
		boolean res = file.renameTo(new File(file.getParent(), newName));
		if (res) {
			log.info(MessageFormat.format(
				"ReportExport.Renamed: \"{0}\" renamed to \"{1}\"", args1));
		}
		return res;
	}

	private void deleteFileOrRenameDirForPendingDeletion(File file) throws IOException {
		if (!file.exists())
			return;
		// dirs are renamed to pending for deletion and deleted later
		if (file.isDirectory()) {
			// try without and with an index in the prefix
			renameFileWithPrefix(file, "pending for deletion ");
			if (!file.exists())
				return;
			// When a "pending for deletion " dir of the same name already exists, indexes 0 to 9
			// are tried. After these eleven attempts an IOException is raised.
			for (int i = 0; i < 10; i++) {
				renameFileWithPrefix(file, "pending for deletion " + i + " ");
				if (!file.exists())
					return;
			}
			throw new IOException("rename dir for pending deletion failed: " + file);
		} else {
			// expect a single File export, delete it
			file.delete();
			if (!file.exists())
				return;
			throw new IOException("delete file failed: " + file);
		}
	}

	/**
	 * Moves fileName, which may contain a relative subpath, from the temp dir to the same relative
	 * place under dstDir. If nothing was written to the temp dir the destination is left
	 * untouched.
	 */
	private void applyTempFile(String fileName, File dstDir) throws IOException {
		final File temp = new File(tempDir, fileName);
		File dest = new File(dstDir, fileName);
		if (!temp.exists())
			return;
		// does sometimes not succeed by any reason then retry a few times
		for (int i = 0; i < 10; i++) {
			try {
				deleteFileOrRenameDirForPendingDeletion(dest);
				break;
			} catch (IOException e) {
				// the rename may have failed temporarily, wait and retry
				try {
					Thread.sleep(100);
				} catch (InterruptedException ignore) {
				}
				continue;
			}
		}
		// One last attempt without catching, so a destination that still cannot be removed stops
		// the export with an IOException.
		if (dstDir.exists()) {
			// if dir does still exist and new can not be created, raise error
			deleteFileOrRenameDirForPendingDeletion(dest);
		}
		dest.getParentFile().mkdirs();
		if (!dest.getParentFile().exists()) {
			throw new IOException("Can not create directory " + dest.getParentFile());
		}
		// may need a few retries
		for (int i = 0; i < 10; i++) {
			boolean successful = temp.renameTo(dest);
			String[] args1 = {temp.getPath(), dest.getPath()};
			if (successful) {
				log.info(MessageFormat.format("ReportExport.Moved: \"{0}\" moved to \"{1}\"", args1));
				return;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException ignore) {
			}
		}
		throw new IOException("Can not rename  " + temp + " to " + dest);
	}


	/**
	 * This method creates a "index.html" file in the temporary directory, based on the
	 * "index_template.html" file in the root directory.
	 * @throws WorkflowPluginException 
	 */
	private void createRootIndexTempFile() throws WorkflowPluginException {
		File indexTemplateFile = new File(rootDir, "index_template.html");
		if (!indexTemplateFile.exists()) {
			// no template, so no index to update
			return;
		}

		// The index lists at most numberCurrentForecasts exports, so that count is required once a
		// template exists.
		if (!castor.getCurrentForecastReports().hasNumberCurrentForecasts())
			throw new WorkflowPluginException("Number of current forecasts should be specified when index_template.html exists\n"+configFile);

		String[] forecastDirOrZipNames = getExportCurrentForecastDirOrZipNames(castor.getCurrentForecastReports().getNumberCurrentForecasts());
		int prefixLength = castor.getCurrentForecastReports().getPrefix().length();
		int nameLength = prefixLength + curentForecastFileNameDateFormat.toPattern().length();
		String optionOpen ="<option value = \"";
		String optionValueClose ="\">";
		String optionClose ="</option >\n";
		// The list is newest first, so only the first option gets "selected".
		final StringBuffer outBuffer=new StringBuffer("<option selected value = \"");
		for(int i=0;i<forecastDirOrZipNames.length;i++)
		{
			if (i>0) outBuffer.append(optionOpen);
			// parse time for the displayed date time
			String forecastDirOrZipName = forecastDirOrZipNames[i];
			String dateTimeText = forecastDirOrZipName.substring(prefixLength, nameLength);
			final Date date;
			try
			{
				date = curentForecastFileNameDateFormat.parse(dateTimeText);
			}
			catch (ParseException e){
				throw new WorkflowPluginException(e.getMessage(), e);
			}
			outBuffer.append(forecastDirOrZipName)
			.append(optionValueClose)
			.append(curentForecastHtmlDateFormat.format(date))
			.append(optionClose);
		}

		File indexTempFile = new File(tempDir, "index.html");

		final String outtext = outBuffer.toString();
		Translator translator = new Translator()
		{
			@Override
			public String translate(String text)
			{
				// Tags in the template are delimited by '$'. Any tag other than these two is
				// returned unchanged.
				if (text.equals("CURRENTFORECASTLIST"))
					// composite last current directory entry
					return outtext.toString();
				else if (text.equals("CURRENTFORECASTDIR"))
					// last current directory
					return forecastDirOrZipNames.length==0?"":forecastDirOrZipNames[0];
		 		return text;
			}
		};
		try {
			String text = FileUtils.readText(indexTemplateFile);
			text = TextUtils.replaceTags(text, '$','$', translator);
			FileUtils.writeText(indexTempFile, text);
		} catch (IOException e ) { throw new WorkflowPluginException(e.getMessage(), e); }
		catch (ParseException e ) {	throw new WorkflowPluginException(e.getMessage(), e); }
	}

	private void export(ArrayList reportList, File dirOrZipFile) throws IOException, DataStoreException {
		// An empty report list writes nothing, so the temp target is never created and
		// applyTempFile leaves the published copy as it is.
		if(reportList.size()==0)
			return; // zipFile or dir does not yet exist
		// check for a zip extension
		if ("zip".equalsIgnoreCase(FileUtils.getFileExt(dirOrZipFile)))
			exportToZipFile(reportList, dirOrZipFile);
		else
			exportToDir(reportList, dirOrZipFile);
	}

	/**
	 * Each report is itself a zip unpacked into the same dir. A failing report is logged and
	 * skipped. The module dataset is unpacked after all reports, and the root's xml, html, css and
	 * js files are copied last.
	 */
	private void exportToDir(ArrayList reportList, File dir) throws IOException, DataStoreException {
		for (int i=0;i<reportList.size();i++) {
			ReportExportDataItem dataItem = (ReportExportDataItem)reportList.get(i);
			try
			{
				unpackZipFileToDir(dataItem.getBytes(), dir);
			}
			catch (Exception e) {
				// write an error in the log, continue with the rest of reports
				log.error("Error exporting "+dataItem.getReportId() + " of "+dataItem.getSubjectTaskRunId() + " " +
					ExceptionUtils.getMessage(e),e);
			}
		}
		if(moduleDataSetFile!=null) {
			try {
				unpackZipFileToDir(moduleDataSetFile.getBytes(), dir);
			} catch (Exception e) {
				// write an error in the log, continue with the rest of reports
				log.error("Error exporting module dataset "+moduleDataSetFile.getUrl() + " " +
					ExceptionUtils.getMessage(e),e);
			}
		}
		copyReportIndexResource(rootDir, dir);
	}

	private void exportToZipFile(ArrayList reportList, File zipFile) throws IOException, DataStoreException {
		long startTime = System.currentTimeMillis();

		// The parent must exist before FileOutputStream can create the zip.
		zipFile.getParentFile().mkdirs();
		if (reportList.size() == 0) return;

		ZipOutputStream zipOutputStream =
			new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
		try {
			// Entry names are compared in lower case, and the first entry with a name wins.
			// Earlier reports therefore take precedence over later ones, over the module dataset
			// and over the root resources.
			Set addedLowerCaseEntryNames=new HashSet();
			for (int i=0;i<reportList.size();i++) {
				ReportExportDataItem dataItem = (ReportExportDataItem)reportList.get(i);
				try
				{
					unpackZipFileToZip(dataItem.getBytes(), zipOutputStream, addedLowerCaseEntryNames);
				}
				catch (Exception e) {
					// write an error in the log, continue with the rest of reports
					log.error("Error exporting "+dataItem.getReportId() + " of "+dataItem.getSubjectTaskRunId() + " " +
						ExceptionUtils.getMessage(e),e);
				}
			}
			if(moduleDataSetFile!=null) {
				try {
					unpackZipFileToZip(moduleDataSetFile.getBytes(), zipOutputStream, addedLowerCaseEntryNames);
				} catch (Exception e) {
					// write an error in the log, continue with the rest of reports
					log.error("Error exporting module dataset "+moduleDataSetFile.getUrl() + " " +
						ExceptionUtils.getMessage(e),e);
				}
			}
			copyReportIndexResource(rootDir, zipOutputStream, addedLowerCaseEntryNames);
		} finally {
			zipOutputStream.close();
		}
		// collect some statistics
		this.totalFilesWriteMillis+=System.currentTimeMillis()-startTime;
		this.totalFilesWritten += 1;
		this.totalFilesWriteBytes += zipFile.length();
	}

	private void unpackZipFileToDir(byte[] zipFileBytes, File destinationDir)
		throws IOException {
		long startTime=System.currentTimeMillis();
		ZipInputStream zipInputStream =
			new ZipInputStream(new ByteArrayInputStream(zipFileBytes));
		try {
			File[] files = ZipUtils.unzipFiles(zipInputStream, destinationDir);
			this.totalFilesWriteMillis+=System.currentTimeMillis()-startTime;
			this.totalFilesWritten+=files.length;
			for (int i=0;i<files.length;i++){
				File file=files[i];
				if (file.isDirectory()) continue;
				this.totalFilesWriteBytes+=file.length();
			}
		} finally {
			zipInputStream.close();
		}
	}

	private void unpackZipFileToZip(byte[] zipFileBytes,
		ZipOutputStream destZipOutputStream, Set addedLowerCaseEntryNames)
		throws IOException {
		ZipInputStream inputStream =  new ZipInputStream(new ByteArrayInputStream(zipFileBytes));
		try {
			unzipFiles(inputStream, destZipOutputStream,addedLowerCaseEntryNames);
		} finally {
			inputStream.close();
		}
	}

	private static void unzipFiles(ZipInputStream zipInputStream, ZipOutputStream zipOutputStream,
		Set addedLowerCaseEntryNames) throws IOException
	{
		ZipEntry srcEntry;
		byte[] buffer = new byte[2048];
		while ((srcEntry = zipInputStream.getNextEntry()) != null)
		{
			// Double slashes are collapsed so names differing only by them count as duplicates.
			String name = TextUtils.replaceAll(srcEntry.getName(), "//", "/");
			ZipEntry destEntry = new ZipEntry(name); //we don't want to modify srcEntry
			destEntry.setTime(srcEntry.getTime()); //copy zip entry attributes if any
			boolean successful=addedLowerCaseEntryNames.add(destEntry.getName().toLowerCase());
			if (!successful) {
				// entry with the same name already added, skip it
				continue;
			}
			// A directory entry has no data. The next putNextEntry closes it.
			zipOutputStream.putNextEntry(destEntry);
			if (srcEntry.isDirectory())
				continue;
			IOUtils.copy(zipInputStream, zipOutputStream, buffer);
			zipOutputStream.closeEntry();
		}
	}

	private static File[] getReportIndexFiles(File theDirectory)
	{
		return theDirectory.listFiles(new java.io.FileFilter()
		{
			@Override
			public boolean accept(File pathname)
			{
				// The extension test ignores case, so ".HTML" is accepted too.
				String filename = pathname.getName().toLowerCase();
				boolean checkXml=filename.endsWith(".xml");
				boolean checkHtml=filename.endsWith(".html");
				boolean checkCss=filename.endsWith(".css");
				boolean checkJs=filename.endsWith(".js");
				if (checkXml || checkHtml || checkCss || checkJs)
					return true;
 				return false;
			}
		});
	}

	private void copyReportIndexResource(File srcDir, File dstDir) throws IOException {
		File[] sourceFiles=getReportIndexFiles(srcDir);
		long startTime=System.currentTimeMillis();
		for (int i=0;i<sourceFiles.length;i++){
			String fileName = sourceFiles[i].getName();
			File dstFile = new File(dstDir, fileName);
			FileUtils.copy(sourceFiles[i], dstFile);
		}
		// collect some statistics on directory structure output
		this.totalFilesWriteBytes+=FileUtils.size(sourceFiles);
		this.totalFilesWriteMillis+=System.currentTimeMillis()-startTime;
		this.totalFilesWritten+=sourceFiles.length;
	}

	private void copyReportIndexResource(File srcDir, ZipOutputStream zipOutputStream, Set addedLowerCaseEntryNames) throws IOException
	{
		File[] sourceFiles=getReportIndexFiles(srcDir);
		byte[] buffer = new byte[1024];
		for (int i=0;i<sourceFiles.length;i++)
		{
			File sourceFile = sourceFiles[i];
			// Names already taken by report content are not overwritten by root resources.
			if(addedLowerCaseEntryNames.contains(sourceFile.getName().toLowerCase()))
				continue;
			try
			{
				ZipUtils.copy(sourceFile, sourceFile.getName(), zipOutputStream, buffer);
			}
			catch (ZipException e)
			{
				// ignore non unique name basicly
			}
		}
	}

	private ConfigFile getConfigFile(final TaskRunDescriptor taskRunDescriptor,
		final ModuleInstanceDescriptor moduleInstanceDescriptor) throws WorkflowPluginException {
		// retrieve the configuration from the active module configfiles specifyed in the taskRunDescriptor properties
		final ConfigFileSelection<ModuleInstanceDescriptor> activeModuleConfigFiles =
			taskRunDescriptor.getTaskRunProperties().getActiveConfigFiles().getActiveModuleConfigFiles();

		// The module's config file must be active in this task run, or the run fails with a
		// WorkflowPluginException.
		ConfigFile configFile = activeModuleConfigFiles.get(moduleInstanceDescriptor);

		if (configFile == null)
			throw new WorkflowPluginException(
				"no config file found for " + moduleInstanceDescriptor.getId());
		return configFile;
	}

	/**
	 * The temp dir name carries the forecasting shell id so shells writing to the same root dir do
	 * not share a temp dir. A leftover temp dir from an earlier run is renamed away first, and
	 * mkdirs fails if that did not work.
	 */
	private void createEmptyTempDir() throws IOException {
		// create a per forecasting shell ID unique tempDir
		tempDir = new File(rootDir, "temp_" + taskRunDescriptor.getForecastingShellId());
		deleteFileOrRenameDirForPendingDeletion(tempDir);
		boolean successful = tempDir.mkdirs();
		if (!successful) {
			throw new IOException("Creating directory " + tempDir + " failed");
		}
	}
}
