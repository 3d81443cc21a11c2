package nl.ixvodex.webservice.common.utils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

import nl.ixvodex.util.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The export folders of the PI REST process data request: the root folder from the web service
 * properties, the folder one task run wrote its output to.
 */
public final class WebserviceProcessDataUtils {
	private static final Logger log = LogManager.getLogger();

	/** Web service property naming the root folder under which each process data run gets its export folder. */
	public static final String EXPORT_FOLDER_PROCESS_DATA = "EXPORT_FOLDER_PROCESS_DATA";

	private WebserviceProcessDataUtils() {
	}

	/**
	 * The root export folder of process data runs (property EXPORT_FOLDER_PROCESS_DATA); not
	 * configured: IOException.
	 */
	public static String getExportFolderFromProperties(Properties properties) throws IOException {
		String value = properties.getProperty(EXPORT_FOLDER_PROCESS_DATA);
		if (value == null || value.trim().isEmpty()) throw new IOException("Property " + EXPORT_FOLDER_PROCESS_DATA + " is not configured for the web service; it names the export folder of process data");
		return value.trim();
	}

	/**
	 * The files the task run wrote into its export folder, sorted by name. A run that failed, or
	 * that wrote no file: IOException.
	 */
	public static File[] checkOutputTransformation(File outputFolderTaskRun, String taskId, boolean success) throws IOException {
		if (!success) throw new IOException("Task " + taskId + " did not run successfully, no output in " + outputFolderTaskRun);
		File[] files = outputFolderTaskRun.listFiles(File::isFile);
		if (files == null || files.length == 0) throw new IOException("Task " + taskId + " wrote no output to " + outputFolderTaskRun);
		Arrays.sort(files);
		return files;
	}

	/**
	 * Deletes the export folder of a task run with its content; a folder that can not be deleted
	 * is logged.
	 */
	public static void deleteOutputFolder(File outputFolderTaskRun) {
		try {
			FileUtils.delete(outputFolderTaskRun);
		} catch (IOException e) {
			log.warn("Export folder " + outputFolderTaskRun + " could not be deleted: " + e.getMessage());
		}
	}
}
