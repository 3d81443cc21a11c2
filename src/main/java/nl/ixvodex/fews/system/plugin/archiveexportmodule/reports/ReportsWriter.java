/*
 * Holds the report writers built from a reports export configuration and runs each one for a given
 * task run. A shared NONE instance stands for absent configuration: write returns at once, and
 * isNone reports it.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.reports;

import java.io.File;
import java.util.ArrayList;

import nl.ixvodex.archive.util.metadata.simulation.SimulationMetaDataWriter;
import nl.ixvodex.fews.castor.ReportsExportActivityComplexType;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.None;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReportsWriter implements None {
	private static final Logger log = LogManager.getLogger();
	private ArrayList<ReportWriter> list = new ArrayList<ReportWriter>();
	/**
	 * Sentinel compared by identity in write and isNone.
	 */
	public static final ReportsWriter NONE = new ReportsWriter();

	public void addReportWriter(ReportWriter reportWriter) {
		list.add(reportWriter);
	}

	public static ReportsWriter createFromCastor(ReportsExportActivityComplexType exportActivities) {
		// A null configuration gives NONE. A configuration with no activities gives a new empty
		// writer, which still logs but writes nothing.
		if (exportActivities == null) {
			return NONE;
		}
		ReportsWriter writer = new ReportsWriter();
		for (int i = 0; i < exportActivities.getReportExportActivityCount(); i++) {
			writer.addReportWriter(ReportWriter.createFromCastor(exportActivities.getReportExportActivity(i)));
		}
		return writer;
	}

	public void write(File archiveFolderForTask, Runs runs,
					  TaskRunDescriptor taskRunDescriptor, SimulationMetaDataWriter metaData) throws Exception {
		if (this == NONE) {
			return;
		}
		log.info("Writing reports to folder {}", archiveFolderForTask.getAbsolutePath());
		int listSize = list.size();
		// Writers run in list order; the first exception stops the rest.
		for (int i = 0; i < listSize; i++) {
			ReportWriter reportWriter = list.get(i);
			reportWriter.write(archiveFolderForTask, runs, taskRunDescriptor, metaData);
		}
	}

	@Override public boolean isNone() {
		return this == NONE;
	}
}
