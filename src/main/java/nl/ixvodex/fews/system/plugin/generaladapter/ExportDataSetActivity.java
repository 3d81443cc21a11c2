/*
 * Writes a module's active data set to the configured export directory by unzipping its stored
 * bytes. The constructor fails early when no export dir name is configured, when a configured
 * module instance id is unknown, or when the chosen module instance has no active data set file.
 * Without a configured id it uses the adapter's own module instance. run takes the zip bytes from
 * that file and extracts them into the directory given by getExportFile.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import nl.ixvodex.fews.castor.ExportDataSetActivityComplexType;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ZipUtils;

import org.apache.log4j.Logger;

public class ExportDataSetActivity extends ExportActivity {
	private static final Logger log = Logger.getLogger(ExportDataSetActivity.class);

	private final ConfigFile moduleDataSetFile;
	private final ModuleInstanceDescriptor moduleInstanceDescriptor;

	public ExportDataSetActivity(ExportDataSetActivityComplexType activityConfig, GeneralAdapter generalAdapter) throws Exception {
		super(activityConfig.getDescription(), generalAdapter);
		// Checked here so that getExportFile and isRunEnsembleMemberLoopRequired never work with a
		// null dir name.
		if (generalAdapter.getExportDataSetDirName() == null) {
			throw new GeneralAdapterException("Module dataSet dir is not configured in general section of general adapter");
		}
		TaskRunDescriptor taskRunDescriptor = generalAdapter.getTaskRunDescriptor();
		ActiveConfigFiles activeConfigFiles = taskRunDescriptor.getTaskRunProperties().getActiveConfigFiles();

		String moduleInstanceId = activityConfig.getModuleInstanceId();
		if (moduleInstanceId != null) {
			moduleInstanceDescriptor = getGeneralAdapter().getRegionConfig().getModuleInstanceDescriptors().get(moduleInstanceId);
			if (moduleInstanceDescriptor == null) {
				throw new GeneralAdapterException("Config.Error: Configured module instance id does not exist "+moduleInstanceId);
			}
		} else {
			moduleInstanceDescriptor = getGeneralAdapter().getModuleInstanceDescriptor();
		}
		// The data set file object is chosen once, at construction, so every run exports from that
		// same file.
		moduleDataSetFile = activeConfigFiles.getActiveModuleDataSetFiles().get(moduleInstanceDescriptor);
		if (moduleDataSetFile == null)
			throw new GeneralAdapterException("No active dataSetFiles for moduleInstanceDescriptor: " + moduleInstanceDescriptor);
	}

	public void run() throws Exception {
		final File exportFile = getExportFile();
		// Only the parent directory is ensured here; unzipFiles receives the export dir itself as
		// its target.
		getGeneralAdapter().ensureDirExists(exportFile.getParentFile());
		final byte[] blob = moduleDataSetFile.getBytes();
		try {
			ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(blob));
			try {
				final File[] files = ZipUtils.unzipFiles(zipInputStream, exportFile);
				// An empty zip only produces a warning, and the activity still succeeds.
				if (files.length == 0) {
					log.warn("GA.Export.DataSet.Warning: No Entries found in data set " + moduleDataSetFile.getUrl());
				}
			} finally {
				zipInputStream.close();
			}
		} catch (IOException e) {
			// IO errors from reading or unzipping are wrapped with the export dir and the cause's
			// message. The inner finally has already closed the stream.
			throw new GeneralAdapterException("Error unzipping module data set file:"+exportFile+ ' '+ ExceptionUtils.getMessage(e),e);
		}
	}

	public boolean isRunEnsembleMemberLoopRequired() {
		GeneralAdapter ga =getGeneralAdapter();
		// Returns true only when the export dir name contains the ensemble member index tag.
		return ga.fileContainsEnsembleMemberIndexTag(ga.getExportDataSetDirName());
	}

	public File getExportFile() {
		// Resolved on every call, so the tag values current at that moment are used.
		return getGeneralAdapter().resolveRootFile(getGeneralAdapter().getExportDataSetDirName());
	}

	public FileType getExportFileType() {
		return FileType.DATA_SET;
	}

	public String toString() {
		List<Object> res = new ArrayList<Object>(4);
		res.add("ExportDataSetActivity:");
		res.add(moduleInstanceDescriptor.getId());
		res.add("version:");
		res.add(moduleDataSetFile.getVersion());
		res.add(getExportFile());
		return TextUtils.join(res.toArray(),' ');
	}
}
