/*
 * Static helpers for report generation: render schematic status display panels as animated GIFs,
 * AVIs and PNG or SVG snapshots, write a flood scenario XML, write one report copy per table
 * period, and fetch log entries. Each generate method takes the same arguments and follows one
 * pattern: when createExportDir is true it writes straight into exportDir, otherwise it renders
 * into a temporary file and copies that into the zip stream under zipDir. The GIF, AVI and
 * snapshot methods then record the chosen file name in ReportSettings under the element's id. A
 * render that throws IOException is logged and the loop goes on with the next element.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.castor.RelativeTimeComplexType;
import nl.ixvodex.fews.castor.ReportComplexType;
import nl.ixvodex.fews.castor.ReportsDeclarationsComplexType;
import nl.ixvodex.fews.castor.ScadaDisplayComplexType;
import nl.ixvodex.fews.castor.ScadaPanelComplexType;
import nl.ixvodex.fews.castor.SchematicStatusDisplayPanelAnimationComplexType;
import nl.ixvodex.fews.castor.SchematicStatusDisplayPanelSnapshotComplexType;
import nl.ixvodex.fews.castor.SchematicStatusDisplayPanelSnapshotsComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.logging.LogEntriesTableSql;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.common.logging.LogEntryColumn;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.report.floodscenarios.FloodScenarioReport;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ZipUtils;

import org.apache.log4j.Logger;

public class ReportGenerationUtils {
	private static final Logger log = Logger.getLogger(ReportGenerationUtils.class);
	/**
	 * The prefixes below start default file names, which append the report number nr, the element
	 * index i and, for snapshots, the snapshot index j.
	 */
	private static final String SSD_ANIMATED_GIF_PREFIX = "ssd_gif_png";
	private static final String SSD_AVI_PREFIX = "ssd_avi";

	private static final String SSD_PNG_PREFIX = "ssd_png";
	private static final String SSD_SVG_PREFIX = "ssd_svg";
	
	private ReportGenerationUtils() {
	}

	/**
	 * Substitutes locationId for the %LOCATIONID% placeholder when the name contains it, otherwise
	 * inserts it before the extension: ("report.html", "H1") gives "report_H1.html" and
	 * ("r_%LOCATIONID%.html", "H1") gives "r_H1.html". createTablesPerTime also passes a formatted
	 * time in place of a location id.
	 */
	public static String getReportCopyFilename(String filename, String locationId) {
		if (filename.contains("%LOCATIONID%")) {
			return TextUtils.replace(filename, "%LOCATIONID%", locationId, 1);
		} else {
			String ext = FileUtils.getFileExt(filename);
			String nameWithoutExt = FileUtils.getNameWithoutExt(filename);
			return nameWithoutExt + '_' + locationId + '.' + ext;
		}
	}

	/**
	 * Renders every animated GIF element of the report definition, using the report's time0, and
	 * records each file name by the element id in reportSettings.
	 */
	static void generateSsdAnimatedGifs(final DataStore dataStore, final TaskRunDescriptor taskDescriptor, TimeZone timeZone, ReportsDeclarationsComplexType reportsDeclarations, boolean createExportDir,
										int nr, ReportComplexType reportComplexType, File exportDir, ReportSettings reportSettings, ZipOutputStream zos, String zipDir,
										ConfigFile triggerFile) throws Exception {
		final int n = reportComplexType.getSchematicStatusDisplayPanelAnimatedGifCount();
		for (int i = 0; i < n; ++i) {
			final SchematicStatusDisplayPanelAnimationComplexType animatedGif = reportComplexType.getSchematicStatusDisplayPanelAnimatedGif(i);
			final ScadaDisplayComplexType ssd = SchematicStatusDisplayReportUtils.createScadaDisplayComplexType(animatedGif.getId(), animatedGif, reportsDeclarations.getDateFormat(), reportsDeclarations.getNumberFormat(), dataStore.getConfig());
			// Only the panel of the first display choice is rendered, so the created display must
			// hold at least one choice.
			final ScadaPanelComplexType scadaPanel = ssd.getScadaDisplayComplexTypeChoice(0).getScadaDisplayComplexTypeChoiceItem().getScadaPanel();

			String filename = animatedGif.getFileName();
			if (filename == null) {
				// Default name when none is configured, e.g. nr 3 and index 0 give
				// ssd_gif_png3_0.gif.
				filename = SSD_ANIMATED_GIF_PREFIX + Integer.toString(nr) + '_' + Integer.toString(i) + ".gif";
			}

			final int gifWidth = animatedGif.getWidth();
			final int gifHeight = animatedGif.getHeight();
			if (createExportDir) {
				final File gifFile = new File(exportDir, filename);
				try {
					SchematicStatusDisplayReportUtils.createAnimatedGif(ssd, scadaPanel, dataStore, taskDescriptor.getRunTime().getRegionConfig(), taskDescriptor,
							reportSettings.getTime0(), timeZone, gifFile, gifWidth, gifHeight, triggerFile);
				} catch (IOException e) {
					log.error("Can not create " + gifFile, e);
				}
			} else {
				// The forecasting shell id serves as the temp file prefix, and File.createTempFile
				// rejects a prefix shorter than three characters with IllegalArgumentException.
				final File tmpFile = File.createTempFile(taskDescriptor.getRunTime().getForecastingShellId(), ".gif");
				try {
				// The inner try only catches render errors; the outer try-finally deletes the temp
				// file even when the zip copy throws.
				try {
					SchematicStatusDisplayReportUtils.createAnimatedGif(ssd, scadaPanel, dataStore, taskDescriptor.getRunTime().getRegionConfig(), taskDescriptor,
							reportSettings.getTime0(), timeZone, tmpFile, gifWidth, gifHeight, triggerFile);
				} catch (IOException e) {
					log.error("Can not create " + tmpFile, e);
				}
				ZipUtils.copy(tmpFile, zipDir + '/' + filename, zos, new byte[1024]);
				} finally {
					tmpFile.delete();
				}
			}

			// The name is recorded even if rendering failed, so later lookups by this id still
			// find a file name.
			reportSettings.putSsdAnimatedGifFilename(animatedGif.getId(), filename);
		}
	}

	/**
	 * Renders every AVI element in the same way as the animated GIFs; the variable named
	 * animatedGif holds the AVI element here.
	 */
	static void generateSsdAvis(final DataStore dataStore, final TaskRunDescriptor taskDescriptor, TimeZone timeZone, ReportsDeclarationsComplexType reportsDeclarations, boolean createExportDir,
								int nr, ReportComplexType reportComplexType, File exportDir, ReportSettings reportSettings, ZipOutputStream zos, String zipDir,
								ConfigFile triggerFile) throws Exception {
		final int n = reportComplexType.getSchematicStatusDisplayPanelAviCount();
		for (int i = 0; i < n; ++i) {
			final SchematicStatusDisplayPanelAnimationComplexType animatedGif = reportComplexType.getSchematicStatusDisplayPanelAvi(i);
			final ScadaDisplayComplexType ssd = SchematicStatusDisplayReportUtils.createScadaDisplayComplexType(animatedGif.getId(), animatedGif, reportsDeclarations.getDateFormat(), reportsDeclarations.getNumberFormat(), dataStore.getConfig());
			final ScadaPanelComplexType scadaPanel = ssd.getScadaDisplayComplexTypeChoice(0).getScadaDisplayComplexTypeChoiceItem().getScadaPanel();

			String filename = animatedGif.getFileName();
			if (filename == null) {
				// Default name when none is configured, e.g. nr 1 and index 2 give ssd_avi1_2.avi.
				filename = SSD_AVI_PREFIX + Integer.toString(nr) + '_' + Integer.toString(i) + ".avi";
			}

			final int aviWidth = animatedGif.getWidth();
			final int aviHeight = animatedGif.getHeight();
			if (createExportDir) {
				final File aviFile = new File(exportDir, filename);
				try {
					SchematicStatusDisplayReportUtils.createAvi(ssd, scadaPanel, dataStore, taskDescriptor.getRunTime().getRegionConfig(), taskDescriptor,
							reportSettings.getTime0(), timeZone, aviFile, aviWidth, aviHeight, triggerFile);
				} catch (IOException e) {
					log.error("Can not create " + aviFile, e);
				}
			} else {
				final File tmpFile = File.createTempFile(taskDescriptor.getRunTime().getForecastingShellId(), ".avi");
				try {
					SchematicStatusDisplayReportUtils.createAvi(ssd, scadaPanel, dataStore, taskDescriptor.getRunTime().getRegionConfig(), taskDescriptor,
							reportSettings.getTime0(), timeZone, tmpFile, aviWidth, aviHeight, triggerFile);
				} catch (IOException e) {
					log.error("Can not create " + tmpFile, e);
				}
				ZipUtils.copy(tmpFile, zipDir + '/' + filename, zos, new byte[1024]);
				// Deletion follows the copy directly, so a copy that throws leaves the temp file
				// on disk.
				tmpFile.delete();
			}

			reportSettings.putSsdAviFilename(animatedGif.getId(), filename);
		}
	}

	/**
	 * Renders every snapshot of every PNG snapshot group; the outer loop builds one display per
	 * group and the inner loop renders each snapshot of it at its own time.
	 */
	static void generateSsdSnapshotsPngs(final DataStore dataStore, final TaskRunDescriptor taskDescriptor, TimeZone timeZone, ReportsDeclarationsComplexType reportsDeclarations, boolean createExportDir,
										 int nr, ReportComplexType reportComplexType, File exportDir, ReportSettings reportSettings, ZipOutputStream zos, String zipDir,
										 ConfigFile triggerFile) throws Exception {
		final int n = reportComplexType.getSchematicStatusDisplayPanelSnapshotsPngCount();
		for (int i = 0; i < n; ++i) {
			final SchematicStatusDisplayPanelSnapshotsComplexType panelSnapshots = reportComplexType.getSchematicStatusDisplayPanelSnapshotsPng(i);
			// The display id is a 1-based label of the group, so the first group is called nr.1.
			final ScadaDisplayComplexType ssd = SchematicStatusDisplayReportUtils.createScadaDisplayComplexType("schematicStatusDisplayPanelSnapshotsPng nr."+(i + 1), panelSnapshots, reportsDeclarations.getDateFormat(), reportsDeclarations.getNumberFormat(), dataStore.getConfig());
			final ScadaPanelComplexType scadaPanel = ssd.getScadaDisplayComplexTypeChoice(0).getScadaDisplayComplexTypeChoiceItem().getScadaPanel();

			final int snapshotCount = panelSnapshots.getSnapshotCount();
			for (int j = 0; j < snapshotCount; ++j) {
				final SchematicStatusDisplayPanelSnapshotComplexType snapshot = panelSnapshots.getSnapshot(j);
				final RelativeTimeComplexType relativeTimeComplexType = snapshot.getRelativeTime();
				// Each snapshot starts again from the report's time0 and adds its own optional
				// relative time, so offsets do not accumulate across snapshots.
				long time0 = reportSettings.getTime0();
				if (relativeTimeComplexType != null) {
					time0 += CastorUtils.getRelativeTimeFromCastor(relativeTimeComplexType);
				}
				String filename = snapshot.getFileName();
				if (filename == null) {
					// Default name includes the snapshot index as well, e.g. nr 2, group 0,
					// snapshot 3 gives ssd_png2_0_3.png.
					filename = SSD_PNG_PREFIX + Integer.toString(nr) + '_' + Integer.toString(i) + '_' + Integer.toString(j) + ".png";
				}

				// Width and height come from the group, so all snapshots in one group share the
				// same size.
				final int gifWidth = panelSnapshots.getWidth();
				final int gifHeight = panelSnapshots.getHeight();
				if (createExportDir) {
					final File pngFile = new File(exportDir, filename);
					try {
						SchematicStatusDisplayReportUtils.createSnapshotPng(ssd, scadaPanel, dataStore, taskDescriptor.getRunTime().getRegionConfig(), taskDescriptor,
								time0, timeZone, pngFile, gifWidth, gifHeight, triggerFile);
					} catch (IOException e) {
						log.error("Can not create " + pngFile, e);
					}
				} else {
					final File tmpFile = File.createTempFile(taskDescriptor.getRunTime().getForecastingShellId(), ".png");
					try {
						SchematicStatusDisplayReportUtils.createSnapshotPng(ssd, scadaPanel, dataStore, taskDescriptor.getRunTime().getRegionConfig(), taskDescriptor,
								time0, timeZone, tmpFile, gifWidth, gifHeight, triggerFile);
					} catch (IOException e) {
						log.error("Can not create " + tmpFile, e);
					}
					ZipUtils.copy(tmpFile, zipDir + '/' + filename, zos, new byte[1024]);
					tmpFile.delete();
				}

				reportSettings.putSsdSnapshotPngFilename(snapshot.getId(), filename);
			}
		}
	}

	/**
	 * Same flow as the PNG snapshots, but each snapshot is written as SVG and its name is recorded
	 * with putSsdSnapshotSvgFilename.
	 */
	static void generateSsdSnapshotsSvgs(final DataStore dataStore, final TaskRunDescriptor taskDescriptor, TimeZone timeZone, ReportsDeclarationsComplexType reportsDeclarations,
										 boolean createExportDir, int nr, ReportComplexType reportComplexType, File exportDir, ReportSettings reportSettings, ZipOutputStream zos,
										 String zipDir, ConfigFile triggerFile) throws Exception {
		final int n = reportComplexType.getSchematicStatusDisplayPanelSnapshotsSvgCount();
		for (int i = 0; i < n; ++i) {
			final SchematicStatusDisplayPanelSnapshotsComplexType panelSnapshots = reportComplexType.getSchematicStatusDisplayPanelSnapshotsSvg(i);
			final ScadaDisplayComplexType ssd = SchematicStatusDisplayReportUtils.createScadaDisplayComplexType("schematicStatusDisplayPanelSnapshotsSvg nr."+(i + 1), panelSnapshots, reportsDeclarations.getDateFormat(), reportsDeclarations.getNumberFormat(), dataStore.getConfig());
			final ScadaPanelComplexType scadaPanel = ssd.getScadaDisplayComplexTypeChoice(0).getScadaDisplayComplexTypeChoiceItem().getScadaPanel();

			final int snapshotCount = panelSnapshots.getSnapshotCount();
			for (int j = 0; j < snapshotCount; ++j) {
				final SchematicStatusDisplayPanelSnapshotComplexType snapshot = panelSnapshots.getSnapshot(j);
				String filename = snapshot.getFileName();
				if (filename == null) {
					filename = SSD_SVG_PREFIX + Integer.toString(nr) + '_' + Integer.toString(i) + '_' + Integer.toString(j) + ".svg";
				}

				long time0 = reportSettings.getTime0();
				RelativeTimeComplexType relativeTimeComplexType = snapshot.getRelativeTime();
				
				if (relativeTimeComplexType != null) {
					time0 += CastorUtils.getRelativeTimeFromCastor(relativeTimeComplexType);
				}

				final int gifWidth = panelSnapshots.getWidth();
				final int gifHeight = panelSnapshots.getHeight();
				if (createExportDir) {
					final File svgFile = new File(exportDir, filename);
					try {
						SchematicStatusDisplayReportUtils.createSnapshotSvg(ssd, scadaPanel, dataStore, taskDescriptor.getRunTime().getRegionConfig(), taskDescriptor,
								time0, timeZone, svgFile, gifWidth, gifHeight, triggerFile);
					} catch (IOException e) {
						log.error("Can not create " + svgFile, e);
					}
				} else {
					final File tmpFile = File.createTempFile(taskDescriptor.getRunTime().getForecastingShellId(), ".svg");
					try {
						SchematicStatusDisplayReportUtils.createSnapshotSvg(ssd, scadaPanel, dataStore, taskDescriptor.getRunTime().getRegionConfig(), taskDescriptor,
								time0, timeZone, tmpFile, gifWidth, gifHeight, triggerFile);
					} catch (IOException e) {
						log.error("Can not create " + tmpFile, e);
					}
					ZipUtils.copy(tmpFile, zipDir + '/' + filename, zos, new byte[1024]);
					tmpFile.delete();
				}

				reportSettings.putSsdSnapshotSvgFilename(snapshot.getId(), filename);
			}
		}
	}


	/**
	 * Writes one report copy per entry of the table contents per time. Each key pairs a Period
	 * with a location id. For each entry it sets the filter period and that location's table
	 * contents on the shared reportSettings and then parses the template with those settings. The
	 * copy's name is the period start in yyyyMMddHHmm passed through getReportCopyFilename, so
	 * "table.html" becomes "table_" plus the twelve-digit stamp plus ".html". When pdf is true,
	 * each copy is also converted to a file with the same name and a pdf extension.
	 */
	public static void createTablesPerTime(ReportSettings reportSettings, String template, File exportDir, String filename, String reportId, boolean pdf, HtmlReportConvertor htmlReportConvertor) throws Exception {
		// SimpleDateFormat is created without a time zone, so the stamp uses the JVM default zone.
		final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmm");

		final Map<CompoundKey, String> tableContentsPerTime = reportSettings.getTableContentsPerTime();
		for (CompoundKey period_locationId : (Set<CompoundKey>) tableContentsPerTime.keySet()) {
			// reportSettings is changed before each parse, so each copy sees only the period and
			// contents of its own key.
			reportSettings.setDataFilterPeriod((Period) period_locationId.getKey0());
			reportSettings.putTableContents((String) period_locationId.getKey1(), tableContentsPerTime.get(period_locationId));
			final long time = ((Period) period_locationId.getKey0()).getStartTime();
			final String date = timeFormat.format(new Date(time));
			final String filenamePerTime = getReportCopyFilename(filename, date);

			final File reportCopy = new File(exportDir, filenamePerTime);
			final Template template2Report = new Template(template, reportCopy, reportId, reportSettings, '$');
			template2Report.parse();
			if (pdf) {
				htmlReportConvertor.convert(reportCopy, FileUtils.getFileWithOtherExtension(reportCopy, "pdf"));
			}
		}
	}

	/**
	 * Does nothing when the report has no flood scenario element. Otherwise it requires the named
	 * template among the active report template files and writes the XML under the fixed name
	 * FloodScenario.xml, either into exportDir or into the zip. No file name is recorded in
	 * reportSettings.
	 */
	static void generateFloodScenarioXml(final DataStore dataStore, final TaskRunDescriptor taskDescriptor, TimeZone timeZone, ReportsDeclarationsComplexType reportsDeclarations, boolean createExportDir,
										 int nr, ReportComplexType reportComplexType, File exportDir, ReportSettings reportSettings, ZipOutputStream zos, String zipDir,
										 ConfigFile triggerFile) throws Exception {
		if (reportComplexType.getGenerateFloodScenarioXml() == null) {
			return;
		}
		final String templateId = reportComplexType.getGenerateFloodScenarioXml().getTemplate();
		ConfigFile configFileTemplate = taskDescriptor.getRunTime().getActiveConfigFiles().getActiveReportTemplateFiles().get(templateId);
		if (configFileTemplate == null) {
			// A missing template id stops the report with WorkflowPluginException instead of being
			// logged and skipped like render errors.
			throw new WorkflowPluginException("Flood Scenario XML template file missing: " + templateId);
		}
		final String template = configFileTemplate.getText();
		String filename = "FloodScenario.xml";
		System.out.println(template);
		if (createExportDir) {
			final File xmlFile = new File(exportDir, filename);
			try {
				FloodScenarioReport.createFloodScenarioReportXml(dataStore, taskDescriptor.getRunTime().getRegionConfig(), taskDescriptor, timeZone,
						xmlFile, triggerFile);
			} catch (IOException e) {
				log.error("Can not create " + xmlFile, e);
			}
		} else {
			final File tmpFile = File.createTempFile(taskDescriptor.getRunTime().getForecastingShellId(), ".xml");
			try {
				FloodScenarioReport.createFloodScenarioReportXml(dataStore, taskDescriptor.getRunTime().getRegionConfig(), taskDescriptor, timeZone,
						tmpFile, triggerFile);
			} catch (IOException e) {
				log.error("Can not create " + tmpFile, e);
			}
			ZipUtils.copy(tmpFile, zipDir + '/' + filename, zos, new byte[1024]);
			tmpFile.delete();
		}
	}

	/**
	 * Queries the log table for entries of log type 5 whose event code contains eventCode and
	 * sorts them by event time. A null timespan or Period.ANY_TIME returns every match; any other
	 * period keeps only matches whose event time lies in it. Any query failure is logged and
	 * yields an empty array, never null.
	 */
	public static LogEntry[] getLogEntries(String eventCode, Period timespan){
		LogEntry[] logEntries;
		try{
			LogEntriesTableSql sql = new LogEntriesTableSql.Builder()
					.logType(5)
					.eventCodeContains(eventCode)
					.build();

			logEntries = LogEntriesTableLogAppender.getLogTable().getLogEntries(sql);
		}catch (Exception e){
			log.error(e.getMessage(), e);
			return LogEntry.clasz.emptyArray();
		}
		if(logEntries.length < 1){
			if(log.isDebugEnabled()) log.debug("No message found in LogEntries for eventCode "+eventCode);
		} else {
			LogEntry.sort(logEntries, true, LogEntryColumn.EVENT_TIME);
			// ANY_TIME is compared by identity, so an equal but different Period instance still
			// goes through the filter.
			if(timespan != null && timespan != Period.ANY_TIME){
				logEntries = getLastMessageWithEventTimeInPeriod(logEntries, timespan);
			}
		}
		return logEntries;
	}

	/**
	 * Keeps every entry whose event time the period contains, in the sorted input order, not just
	 * the last one; an empty result is an empty array.
	 */
	private static LogEntry[] getLastMessageWithEventTimeInPeriod(LogEntry[] logEntries, Period timespan) {
		List<LogEntry> filteredEntries = new ArrayList<>(logEntries.length);

		for(LogEntry logEntry : logEntries){
			if(timespan.contains(logEntry.getEventTime()))
				filteredEntries.add(logEntry);
		}

		return filteredEntries.toArray(new LogEntry[filteredEntries.size()]);
	}
}
