/*
 * Turns a time series export config file into workflow navigator module processes. parse
 * unmarshals the file using the task run descriptor, then builds one ModuleProcess for each export
 * entry that has a time series set choice. createProcess names each process through getExportType
 * and attaches the id map, the unit conversion and the converted TimeSeriesSets as input. The
 * valid flag starts true and is cleared by a failed unmarshal, a failed set conversion or
 * invalidate. The id map, unit conversion and time series set getters always return new empty
 * lists.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.io.IOException;
import java.util.ArrayList;

import nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexType;
import nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.TimeSeriesExportRun;
import nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType;
import nl.ixvodex.fews.castor.TimeSeriesExportRunComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.types.ExportTypeEnumStringType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Parses Castor TimeSeriesExport xml files. */
public class TimeSeriesExportConfigFileParser implements ConfigFileParser {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Required and non-null; supplies time0 for every process, plus the region config and workflow
	 * time zone used for set conversion.
	 */
	private final TaskRunDescriptor taskRunDescriptor;
	/**
	 * Once false, nothing in this class sets it back to true.
	 */
	private boolean valid = true;
	/**
	 * Null until parse runs; it is stored before unmarshalling so the error paths and set
	 * conversion can name the file.
	 */
	private ConfigFile configFile = null;
	/**
	 * Gains one entry per accepted export and is never cleared, so a second parse call appends to
	 * it; getModuleProcesses hands out this same list.
	 */
	private ArrayList<ModuleProcess> moduleProcesses = new ArrayList<ModuleProcess>();

	/**
	 * Constructs a parser for Castor TimeSeriesExport config files.
	 * 
	 * @param taskRunDescriptor
	 *            the task run descriptor.
	 */
	public TimeSeriesExportConfigFileParser(TaskRunDescriptor taskRunDescriptor) {
		if (taskRunDescriptor == null)
			throw new IllegalArgumentException("taskRunDescriptor == null");
		this.taskRunDescriptor = taskRunDescriptor;
	}

	/** Unmarshal TimeSeriesExport xml file */
	public void parse(final ConfigFile configFile) throws IOException {
		if (configFile == null)
			throw new IllegalArgumentException("configFile == null");
		this.configFile = configFile;

		TimeSeriesExportRun timeSeriesExportRun;
		try {
			timeSeriesExportRun = (TimeSeriesExportRun) configFile.unmarshal(
					TimeSeriesExportRun.class, taskRunDescriptor);
		}
		catch (DataStoreException e) {
			// Marked invalid before throwing, so a caller that catches the IOException still sees
			// isValid return false.
			valid = false;
			// Logging happens only when the message is null or does not already mention the file;
			// both branches wrap the exception in an IOException that keeps its message and cause.
			if (e.getMessage() == null
					|| !e.getMessage().contains(configFile.toString())) {
				log.error("Cannot parse %s. Message was: %s",
						this.configFile.getOriginalFileName(), e);
				throw new IOException(e.getMessage(), e);
			}
			throw new IOException(e.getMessage(), e);
		}

		// Exports without a choice yield no process; for example, three exports of which one lacks
		// a choice give two processes.
		for (TimeSeriesExportRunComplexType timeSeriesExport : timeSeriesExportRun
				.getExport()) {
			TimeSeriesExportRunComplexTypeChoice timeSeriesExportRunComplexTypeChoice = timeSeriesExport
					.getTimeSeriesExportRunComplexTypeChoice();
			if (timeSeriesExportRunComplexTypeChoice != null) {
				ModuleProcess moduleProcess = createProcess(
						timeSeriesExport.getGeneral(),
						timeSeriesExportRunComplexTypeChoice
								.getTimeSeriesSet());
				moduleProcesses.add(moduleProcess);
			}
		}
	}

	/** Create module process based on castor fields */
	private ModuleProcess createProcess(
			TimeSeriesExportGeneralComplexType general,
			TimeSeriesSetComplexType[] timeSeriesSets) {
		String processType = getExportType(general
				.getTimeSeriesExportGeneralComplexTypeChoice());
		String idMapId = general.getIdMapId();
		String unitConversionsId = general.getUnitConversionsId();

		ModuleProcess process = new ModuleProcess(processType,
				taskRunDescriptor.getTime0());
		if (idMapId != null)
			process.setIdMap(idMapId);
		if (unitConversionsId != null)
			process.setUnitConversion(unitConversionsId);

		// Create TimeSeriesSets from the Castor time series sets.
		TimeSeriesSets timeSeriesSetsBean = createTimeSeriesSetsFromCastor(timeSeriesSets);
		// Null means conversion failed; the process is still returned without input, and valid is
		// already false.
		if (timeSeriesSetsBean != null)
			process.addInput(timeSeriesSetsBean);

		return process;
	}

	/**
	 * Construct time series sets from castor.
	 * 
	 * @param timeSeriesSets
	 *            the element.
	 */
	private TimeSeriesSets createTimeSeriesSetsFromCastor(
			TimeSeriesSetComplexType[] timeSeriesSets) {
		TimeSeriesSets timeSeriesSetsBean;
		try {
			// Any exception is caught here, not only data store errors, so one bad set conversion
			// does not stop parse from handling the remaining exports.
			timeSeriesSetsBean = TimeSeriesSets.createFromCastor(
					timeSeriesSets, taskRunDescriptor.getRunTime()
							.getRegionConfig(), taskRunDescriptor
							.getRunTime().getWorkflowDescriptor()
							.getTimeZone(), configFile);
		}
		catch (Exception e) {
			valid = false;
			timeSeriesSetsBean = null;
			if (e.getMessage() == null
					|| !e.getMessage().contains(configFile.toString()))
				log.error("Cannot parse %s. Message was: %s",
						configFile.getOriginalFileName(), e);
			else
				log.error(e);
		}
		return timeSeriesSetsBean;
	}

	/** Extracts type from xml container */
	private String getExportType(TimeSeriesExportGeneralComplexTypeChoice choice) {
		// Precedence is the free export type string, then the standard enum's toString, then the
		// serializer class name, else "UNKNOWN"; a choice holding both a free type and a standard
		// type yields the free type.
		String exportTypeString = choice.getExportType();
		if (exportTypeString != null)
			return exportTypeString;
		ExportTypeEnumStringType exportType = choice.getExportTypeStandard();
		if (exportType != null)
			return exportType.toString();
		TimeSeriesExportGeneralComplexTypeChoiceSequence sequence = choice
				.getTimeSeriesExportGeneralComplexTypeChoiceSequence();
		if (sequence != null)
			return sequence.getSerializerClassName();
		return "UNKNOWN";
	}

	public void invalidate() {
		valid = false;
	}

	public ConfigFile getConfigFile() {
		return configFile;
	}

	/**
	 * Each call builds a fresh empty list, so changes a caller makes to it have no effect here.
	 */
	public ArrayList<String> getImportIdMaps() {
		return new ArrayList<String>(0);
	}

	public ArrayList<String> getExportIdMaps() {
		return new ArrayList<String>(0);
	}

	public ArrayList<String> getImportUnitConversions() {
		return new ArrayList<String>(0);
	}

	public ArrayList<String> getExportUnitConversions() {
		return new ArrayList<String>(0);
	}

	public ArrayList<ModuleProcess> getModuleProcesses() {
		return moduleProcesses;
	}

	public ArrayList<NavigatorTimeSeriesSet> getTimeSeriesSets() {
		return new ArrayList<NavigatorTimeSeriesSet>(0);
	}

	public NavigatorObjectType getType() {
		return NavigatorObjectType.TIME_SERIES_EXPORT;
	}

	public boolean isValid() {
		return valid;
	}
}
