/*
 * Copies the stored report blobs of one task run into a report folder as zip files, optionally
 * limited to a single module instance. The target folder is resolved by ReportsUtil and created on
 * demand before any report is written.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.reports;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.archive.util.metadata.simulation.SimulationMetaDataWriter;
import nl.ixvodex.fews.castor.ReportExportActivityComplexType;
import nl.ixvodex.fews.system.data.runs.Report;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;

public class ReportWriter {
	private String subDir;
	private String moduleInstanceId;

	public ReportWriter(String subDir, String moduleInstanceId) {
		this.subDir = subDir;
		this.moduleInstanceId = moduleInstanceId;
	}

	public static ReportWriter createFromCastor(ReportExportActivityComplexType reportExportActivity) {
		return new ReportWriter(reportExportActivity.getSubFolder(), reportExportActivity.getModuleInstanceId());
	}

	public void write(File archiveFolder, Runs runs,
					  TaskRunDescriptor taskRunDescriptor, SimulationMetaDataWriter metaData)
			throws Exception {
		final File reportDirectory = ReportsUtil.createReportDirectory(subDir, archiveFolder);
		// Reuses an existing folder or creates it with its parents; if neither works, an
		// IOException is thrown before any report is written.
		boolean folderOk = reportDirectory.exists() || reportDirectory.mkdirs();
		if (!folderOk) {
			throw new IOException(String.format("Could not create subdirectory %s for archiving of reports", subDir));
		}

		for (Report report : runs.getReports()) {
			// Compared by reference, so only reports holding this same descriptor instance match.
			if (report.getTaskRunDescriptor() == taskRunDescriptor) {
				// A null moduleInstanceId accepts reports of every module instance.
				if (moduleInstanceId == null || TextUtils.equals(moduleInstanceId, report.getModuleInstanceId())) {
					// Example: module instance "M1" and report id 7 give the file "M1_7.zip".
					String fileName = report.getModuleInstanceId() + "_" + report.getId();
					File file = new File(reportDirectory, fileName + ".zip");
					// The file is registered in the metadata before its bytes are written.
					metaData.addReportsFile(file);
					FileUtils.writeBytes(file, report.getBlob());
				}
			}
		}
	}
}
