/*
 * Writes the PI run file that tells an external model what to run: its version, log level, time
 * zone, start, end and time0, work directory, diagnostic file, properties and the files it reads
 * and writes. The constructor reads the configured properties once, and run() resolves tags in a
 * copy of them each time it writes. The run period comes from the start and end times in the
 * module run info where they are set, and otherwise from the run period kept by the
 * GeneralAdapter. Files of every export activity are listed as model inputs and files of every
 * import activity as model outputs.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.ExportRunFileActivityComplexType;
import nl.ixvodex.fews.pi.PiLogLevel;
import nl.ixvodex.fews.pi.PiRunFileWriter;
import nl.ixvodex.fews.system.data.runs.ModuleRunInfo;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Export activity whose product is the run file itself, so getExportFileType reports RUN_FILE.
 */
public class ExportRunFileActivity extends ExportActivity {
	private static final Logger log = Logger.getLogger(ExportRunFileActivity.class);

	private final String exportFileName;
	private final Map<String, Object> properties;

	public ExportRunFileActivity(ExportRunFileActivityComplexType activityConfig, GeneralAdapter generalAdapter) throws Exception {
		super(activityConfig.getDescription(), generalAdapter);
		exportFileName = activityConfig.getExportFile();
		// Configured properties, kept unresolved; run() resolves tags in a copy so repeated runs,
		// such as ensemble loops, start from the configured values.
		properties = CastorUtils.createPropertiesFromCastor(activityConfig.getProperties());
		applyOHDDebugHack();
	}

	public void run() throws Exception {
		GeneralAdapter ga = getGeneralAdapter();
		File exportFile = getExportFile();
		ga.ensureDirExists(exportFile.getParentFile());

		PiRunFileWriter writer = new PiRunFileWriter(exportFile);
        // The writer keeps its own version unless the adapter's PI version is the same or later by
        // enum order, so the file is never written in a version older than the writer's.
        if (ga.getPiVersion().ordinal() >= writer.getVersion().ordinal()) {
            writer.setVersion(ga.getPiVersion());
        }

		// A logger with no level of its own falls back to its parent's level, and the log4j level
		// name is then mapped by name onto a PI log level.
		Level logLevel = log.getLevel() != null ? log.getLevel() : log.getParent().getLevel();
		writer.setLogLevel(PiLogLevel.valueOf(logLevel.toString()));

		writer.setTimeZone(ga.getTimeZone());

		ModuleRunInfo moduleRunInfo = ga.getTaskRunDescriptor().getModuleRunInfo(ga.getModuleInstanceDescriptor());
		// Long.MIN_VALUE and Long.MAX_VALUE mark start and end times that were never set; only
		// when both are set can the run period be built without the exported time series.
		boolean startStateAvailable = moduleRunInfo.getDefaultStartTime() != Long.MIN_VALUE;
		boolean endStateAvailable = moduleRunInfo.getDefaultEndTime() != Long.MAX_VALUE;
		boolean loopTimeStepConfigured = startStateAvailable && endStateAvailable;

		Period runPeriod = ga.getRunPeriod();
		if (!loopTimeStepConfigured && runPeriod == null)
			throw new GeneralAdapterException("No export time series activities to calculate the run period");
		if (runPeriod == Period.NEVER)
			throw new GeneralAdapterException("Only empty time series exported, can not calculate the run period");

		long time0 = ga.getTaskRunDescriptor().getTime0();
		// Each side falls back independently to the run period of the exported time series.
		long startTime = startStateAvailable ? moduleRunInfo.getDefaultStartTime() : runPeriod.getStartTime();
		// time0 is clamped into the run period: with start 10:00 and end 20:00, a time0 of 08:00
		// becomes 10:00 and one of 22:00 becomes 20:00.
		if (startTime > time0) time0 = startTime;
		writer.setStartDateTime(new Date(startTime));
		long endTime = endStateAvailable ? moduleRunInfo.getDefaultEndTime() : runPeriod.getEndTime();
		if (endTime < time0) time0 = endTime;
		writer.setEndDateTime(new Date(endTime));
		writer.setTime0(new Date(time0));

		writer.setWorkDir(ga.getWorkDir());
		writer.setOutputDiagnosticFile(getGeneralAdapter().getDiagnosticFile());

		// A copy is edited, leaving the configured map unchanged; setValue on the copy's entries
		// writes the resolved string back in place, and values that are not strings pass through
		// untouched.
		Map resolvedProperties = new HashMap(properties);
		Set<Map.Entry<String, Object>> entries = resolvedProperties.entrySet();
		for (Map.Entry<String, Object> entry : entries) {
			if (!(entry.getValue() instanceof String)) continue;
			entry.setValue(ga.resolveTags((String) entry.getValue()));
		}
		// The run file writer takes the properties as an immutable Properties in the same key order.
		nl.ixvodex.util.Properties.Builder propertiesBuilder = new nl.ixvodex.util.Properties.Builder();
		// Booleans get their own builder call; every other value must be Comparable or the cast
		// fails.
		for (Map.Entry<String, Object> entry : entries) {
			if (entry.getValue() instanceof Boolean) propertiesBuilder.addBoolean(entry.getKey(), (Boolean) entry.getValue());
			else propertiesBuilder.addObject(entry.getKey(), (Comparable) entry.getValue());
		}
		writer.setProperties(propertiesBuilder.build());

		addExportFiles(writer);
		addImportFiles(writer);

		long lastObservationTime = getGeneralAdapter().getTaskRunDescriptor().getLastObservationTime();
		// The last observation time is written only when set, and never later than the end time:
		// an observation at 21:00 with end 20:00 is written as 20:00.
		if (lastObservationTime != Long.MIN_VALUE) writer.setLastObservationDateTime(new Date(Math.min(lastObservationTime, endTime)));

		writer.close();
	}

	/**
	 * Import activities read what the model writes, so their files become the run file's output
	 * files; a later STATE import replaces an earlier one because only one output state file is
	 * kept.
	 */
	private void addImportFiles(PiRunFileWriter writer) {
		List importActivities = getGeneralAdapter().getImportActivities();
		writer.setOutputDiagnosticFile(getGeneralAdapter().getDiagnosticFile());
		for (int i = 0, n = importActivities.size(); i < n; i++) {
			ImportActivity importActivity = (ImportActivity) importActivities.get(i);
			File file = importActivity.getImportFile();
			switch (importActivity.getImportFileType()) {
				case TIME_SERIES:
					writer.getOutputTimeSeriesFiles().add(file);
					break;
				case LONGITUDINAL_PROFILE:
					writer.getOutputLongitudinalProfilesFiles().add(file);
					break;
				case MAP_STACK:
					writer.getOutputMapStackFiles().add(file);
					break;
				case NETCDF:
					writer.getOutputNetcdfFiles().add(file);
					break;
				case STATE:
					writer.setOutputStateDescriptionFile(file);
					break;
			}
		}
	}

	/**
	 * Export activities write what the model reads, so their files become input files; file types
	 * without a case here, such as the run file itself, are not listed.
	 */
	private void addExportFiles(PiRunFileWriter writer) {
		List exportActivities = getGeneralAdapter().getExportActivities();
		for (int i = 0, n = exportActivities.size(); i < n; i++) {
			ExportActivity exportActivity = (ExportActivity) exportActivities.get(i);
			File file = exportActivity.getExportFile();
			switch (exportActivity.getExportFileType()) {
				case TIME_SERIES:
					writer.getInputTimeSeriesFiles().add(file);
					break;
				case LONGITUDINAL_PROFILE:
					writer.getInputLongitudinalProfilesFiles().add(file);
					break;
				case MAP_STACK:
					writer.getInputMapStackFiles().add(file);
					break;
				case NETCDF:
					writer.getInputNetcdfFiles().add(file);
					break;
				case STATE:
					writer.getInputStateDescriptionFiles().add(file);
					break;
				case PARAMETER:
					writer.getInputParameterFiles().add(file);
					break;
			}
		}
	}

	public boolean isRunEnsembleMemberLoopRequired() {
		return getGeneralAdapter().exportFileContainsEnsembleMemberIndexTag(exportFileName);
	}

	public File getExportFile() {
		return getGeneralAdapter().resolveExportFile(exportFileName);
	}

	public FileType getExportFileType() {
		return FileType.RUN_FILE;
	}

	public String toString() {
		List<Object> res = new ArrayList<Object>(4);
		res.add("ExportRunFileActivity:");
		res.add(getExportFile());
		res.add(super.toString());
		return TextUtils.join(res.toArray(), ' ');
	}

	/**
	 * Only while debug logging is on, a print_debug_info property holding the Integer 0 is changed
	 * to 1; other values and other keys stay as configured.
	 */
	private void applyOHDDebugHack() {
		if (!log.isDebugEnabled()) return;
		Integer zero = new Integer(0);
		for (Map.Entry<String, Object> entry : properties.entrySet())
			if (entry.getKey().equals("print_debug_info") && zero.equals(entry.getValue()))
				entry.setValue(1);
	}
}
