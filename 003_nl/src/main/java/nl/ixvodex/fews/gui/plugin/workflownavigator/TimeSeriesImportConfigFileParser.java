/*
 * Reads a time series import config file and turns each import entry with at least one time series
 * set into a ModuleProcess. parse unmarshals the file with the task run descriptor and passes each
 * entry's general section and sets to createProcess. That method names the process by its import
 * type, appends any data source in parentheses and adds the sets as input, optionally filtered to
 * location sets the region config knows. valid is cleared by a failed unmarshal, a failed set
 * conversion or invalidate. moduleProcesses grows across parse calls.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexType;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence2;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.TimeSeriesImportRun;
import nl.ixvodex.fews.castor.TimeSeriesImportRunComplexType;
import nl.ixvodex.fews.castor.TimeSeriesImportRunComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice2;
import nl.ixvodex.fews.castor.types.ImportTypeEnumStringType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesImportConfigFileParser implements ConfigFileParser {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Required and non-null; supplies time0, the region config with its location sets, and the
	 * workflow time zone.
	 */
	private final TaskRunDescriptor taskRunDescriptor;
	private boolean valid = true;
	/**
	 * Null until parse runs; it is set before unmarshalling so error messages and set conversion
	 * can refer to the file.
	 */
	private ConfigFile configFile = null;
	/**
	 * Never cleared, so a repeated parse appends; it is returned as is, without a copy.
	 */
	private ArrayList<ModuleProcess> moduleProcesses = new ArrayList<>();

	/**
	 * Constructs a parser for Castor TimeSeriesImport config files.
	 * 
	 * @param taskRunDescriptor
	 *            the task run descriptor.
	 */
	public TimeSeriesImportConfigFileParser(TaskRunDescriptor taskRunDescriptor) {
		if (taskRunDescriptor == null)
			throw new IllegalArgumentException("taskRunDescriptor == null");
		this.taskRunDescriptor = taskRunDescriptor;
	}

	public void parse(ConfigFile configFile) throws IOException {
		if (configFile == null)
			throw new IllegalArgumentException("configFile == null");
		this.configFile = configFile;

		TimeSeriesImportRun timeSeriesImportRun;
		try {
			timeSeriesImportRun = (TimeSeriesImportRun) this.configFile
					.unmarshal(TimeSeriesImportRun.class, taskRunDescriptor);
		}
		catch (DataStoreException e) {
			// Invalid is recorded before the throw, so isValid stays false even if the caller
			// recovers from the IOException.
			valid = false;
			if (e.getMessage() == null
					|| !e.getMessage().contains(configFile.toString())) {
				log.error("Cannot parse %s. Message was: %s",
						this.configFile.getOriginalFileName(), e);
				throw new IOException(e.getMessage(), e);
			}
			throw new IOException(e.getMessage(), e);
		}

		for (TimeSeriesImportRunComplexType timeSeriesImport : timeSeriesImportRun
				.get_import()) {
			TimeSeriesImportRunComplexTypeChoice timeSeriesImportRunComplexTypeChoice = timeSeriesImport
					.getTimeSeriesImportRunComplexTypeChoice();
			// Entries whose choice holds zero sets are skipped as well, so createProcess only
			// receives a non-empty array from here.
			if (timeSeriesImportRunComplexTypeChoice != null
					&& timeSeriesImportRunComplexTypeChoice
							.getTimeSeriesSetCount() != 0) {
				ModuleProcess moduleProcess = createProcess(
						timeSeriesImport.getGeneral(),
						timeSeriesImportRunComplexTypeChoice
								.getTimeSeriesSet());
				moduleProcesses.add(moduleProcess);
			}
		}
	}

	public void invalidate() {
		valid = false;
	}

	private ModuleProcess createProcess(TimeSeriesImportGeneralComplexType general,
			TimeSeriesSetComplexType[] timeSeriesSets) {
		String processType = getImportType(general
				.getTimeSeriesImportGeneralComplexTypeChoice());
		String idMapId = general.getIdMapId();
		String unitConversionsId = general.getUnitConversionsId();
		// For example, an import type "X" whose folder is "data/incoming" becomes the process name
		// "X (incoming)".
		String dataSource = getDataSource(general);
		if (dataSource != null)
			processType = processType + " (" + dataSource + ")";

		ModuleProcess process = new ModuleProcess(processType, taskRunDescriptor.getTime0());
		if (idMapId != null)
			process.setIdMap(idMapId);
		if (unitConversionsId != null)
			process.setUnitConversion(unitConversionsId);

		// Create TimeSeriesSets from the Castor time series sets.
		TimeSeriesSets timeSeriesSetsBean = getTimeSeriesSets(general,timeSeriesSets);
		if (timeSeriesSetsBean != null)
			process.addInput(timeSeriesSetsBean);

		return process;
	}

	/** Create TimeSeriesSets from castor */
	private TimeSeriesSets getTimeSeriesSets(TimeSeriesImportGeneralComplexType general, TimeSeriesSetComplexType[] timeSeriesSets) {
		ArrayBuilder<TimeSeriesSetComplexType> builder = Clasz.get(
				TimeSeriesSetComplexType.class).newArrayBuilder();
		//skip sets for non-existing location sets
		if (general.getIgnoreNonExistingLocationSets()) {
			for (TimeSeriesSetComplexType castor : timeSeriesSets) {
				TimeSeriesSetComplexTypeChoice2 choice = castor
						.getTimeSeriesSetComplexTypeChoice2();
				String locationSetId = choice.getLocationSetId();
				if(locationSetId == null) {
					builder.add(castor);
				} else if (taskRunDescriptor.getRunTime().getRegionConfig()
						.getLocationSets().get(locationSetId) != null) {
					builder.add(castor);
				}
			}
		}
		// The original array is used only when the flag is off.
		TimeSeriesSetComplexType[] timeSeriesSetComplexTypes = general.getIgnoreNonExistingLocationSets() ? builder.build()
				: timeSeriesSets;
		return createTimeSeriesSetsFromCastor(timeSeriesSetComplexTypes);
	}
	
	/** Extract data source from timeSeriesImport. */
	private static String getDataSource(
			TimeSeriesImportGeneralComplexType general) {
		// Precedence is the server URL, then the folder's last path element, then the JDBC
		// connection string, else null. choice2 is dereferenced directly, so it is expected to be
		// present.
		TimeSeriesImportGeneralComplexTypeChoice2 choice2 = general
				.getTimeSeriesImportGeneralComplexTypeChoice2();
		if (choice2
				.getTimeSeriesImportGeneralComplexTypeChoice2Sequence3() != null) {
			String displayName = choice2
					.getTimeSeriesImportGeneralComplexTypeChoice2Sequence3()
					.getServerUrl();
			return displayName;
		}
		TimeSeriesImportGeneralComplexTypeChoice2Sequence sequence = choice2
				.getTimeSeriesImportGeneralComplexTypeChoice2Sequence();
		if (sequence != null) {
			// File.getName keeps only the last name element, so "data/import/rain" yields "rain".
			return new File(sequence.getFolder()).getName();
		}
		TimeSeriesImportGeneralComplexTypeChoice2Sequence2 sequence2 = general
				.getTimeSeriesImportGeneralComplexTypeChoice2()
				.getTimeSeriesImportGeneralComplexTypeChoice2Sequence2();
		if (sequence2.getJdbcConnectionString() != null) {
			String jdbcConnectionString = sequence2.getJdbcConnectionString();
			// A table name is added only for exactly one table: "jdbc:x" with a single table "T"
			// gives "jdbc:x T", and with two tables only "jdbc:x" is returned.
			if (general.getTableCount() == 1
					&& general.getTable(0).getName() != null)
				jdbcConnectionString += " "
						+ general.getTable(0).getName();
			return jdbcConnectionString;
		}
		return null;
	}

	/** Extracts type from xml container */
	private String getImportType(TimeSeriesImportGeneralComplexTypeChoice choice) {
		// Same precedence as for exports, but the fallback is the parser class name; "UNKNOWN" is
		// returned when all three are absent.
		String importTypeString = choice.getImportType();
		if (importTypeString != null)
			return importTypeString;
		ImportTypeEnumStringType importType = choice.getImportTypeStandard();
		if (importType != null)
			return importType.toString();
		TimeSeriesImportGeneralComplexTypeChoiceSequence sequence = choice
				.getTimeSeriesImportGeneralComplexTypeChoiceSequence();
		if (sequence != null)
			return sequence.getParserClassName();
		return "UNKNOWN";
	}

	private TimeSeriesSets createTimeSeriesSetsFromCastor(
			TimeSeriesSetComplexType[] timeSeriesSets) {
		TimeSeriesSets timeSeriesSetBeans;
		try {
			// Uses the import variant of the factory, which takes the config file before the time
			// zone.
			timeSeriesSetBeans = TimeSeriesSets.createForImportFromCastor(
					timeSeriesSets, taskRunDescriptor.getRunTime()
							.getRegionConfig(), configFile, taskRunDescriptor
							.getRunTime().getWorkflowDescriptor()
							.getTimeZone());
		}
		catch (Exception e) {
			// Failure leaves valid false and returns null, so the caller adds no input but still
			// keeps the process.
			if (e.getMessage() == null
					|| !e.getMessage().contains(configFile.toString()))
				log.error("Cannot parse %s. Message was: %s",
						configFile.getOriginalFileName(), e);
			else
				log.error(e);
			valid = false;
			timeSeriesSetBeans = null;
		}
		return timeSeriesSetBeans;
	}

	public ConfigFile getConfigFile() {
		return configFile;
	}

	/**
	 * Import config contributes no id maps, unit conversions or navigator sets through these
	 * getters; each call returns a new empty list.
	 */
	public ArrayList<String> getImportIdMaps() {
		return new ArrayList<String>(0);
	}

	public ArrayList<String> getImportUnitConversions() {
		return new ArrayList<String>(0);
	}

	public ArrayList<String> getExportIdMaps() {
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
		return NavigatorObjectType.TIME_SERIES_IMPORT;
	}

	public boolean isValid() {
		return valid;
	}

}
