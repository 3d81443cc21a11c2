/*
 * Holds the properties of one task run and converts them to and from Castor XML. createFromXmlText
 * unmarshals the text, drops the used config files, and hands the Castor object to
 * createFromCastor. That method resolves every textual id against the given Runs: the what-if
 * scenario, system activities, the task run descriptor and the used module runs. getXmlText goes
 * the other way, rebuilding a Castor object from the fields and the descriptor's own state. NONE
 * is an empty sentinel that toString and getMemorySize recognise by identity.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.ArchiveTaskComplexType;
import nl.ixvodex.fews.castor.ExportArchiveTaskComplexType;
import nl.ixvodex.fews.castor.ExternalForecastTimeComplexType;
import nl.ixvodex.fews.castor.ImportArchiveTaskComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType;
import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.castor.TaskRunPropertiesComplexType;
import nl.ixvodex.fews.castor.UnexpectedColdStateUsedComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.states.UnexpectedColdState;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TaskRunProperties implements MemorySizeProvider {

	/**
	 * Used by getMemorySize for the shallow size of an instance.
	 */
	public static final Clasz<TaskRunProperties> clasz = Clasz.get(TaskRunProperties.class);

	private static final Logger log = LogManager.getLogger();

	/**
	 * Sentinel with empty collections and an expiry of Long.MIN_VALUE; code compares against it
	 * with ==, never equals.
	 */
	public static final TaskRunProperties NONE = new TaskRunProperties();

	private final TaskRunDescriptor taskRunDescriptor;
	private final TaskProperties taskProperties;
	private final Map<String, Long> externalForecastTimes;
	private final InputProducts inputProducts;
	private final long earliestExpiryTime;
	private final SystemActivityDescriptor[] archiveSystemActivityDescriptors;
	private final ModuleRunDescriptor[] usedActiveModuleRunDescriptors;

	/**
	 * Used only to build NONE.
	 */
	private TaskRunProperties() {
		taskProperties = TaskProperties.NONE;
		taskRunDescriptor = TaskRunDescriptor.NONE;
		externalForecastTimes = Collections.emptyMap();
		inputProducts = InputProducts.NONE;
		archiveSystemActivityDescriptors = SystemActivityDescriptor.clasz.emptyArray();
		usedActiveModuleRunDescriptors = ModuleRunDescriptor.clasz.emptyArray();
		earliestExpiryTime = Long.MIN_VALUE;
	}

	/**
	 * Stores every argument as given, with no null check or copy, so callers must not change the
	 * map or arrays afterwards.
	 */
	public TaskRunProperties(final TaskRunDescriptor taskRunDescriptor,
							 final TaskProperties taskProperties,
							 final Map<String, Long> externalForecastTimes,
							 final InputProducts inputProducts,
							 final long earliestExpiryTime,
							 final SystemActivityDescriptor[] archiveSystemActivityDescriptors,
							 final ModuleRunDescriptor[] usedActiveModuleRunDescriptors) {
		this.taskProperties = taskProperties;
		this.taskRunDescriptor = taskRunDescriptor;
		this.externalForecastTimes = externalForecastTimes;
		this.inputProducts = inputProducts;
		this.earliestExpiryTime = earliestExpiryTime;
		this.archiveSystemActivityDescriptors = archiveSystemActivityDescriptors;
		this.usedActiveModuleRunDescriptors = usedActiveModuleRunDescriptors;
	}

	public TaskRunDescriptor getTaskRunDescriptor() {
		return taskRunDescriptor;
	}

	public static TaskRunProperties createFromXmlText(Reader xmlText, Runs runs) throws DataStoreException {
		Arguments.require.notNull(xmlText).notNull(runs);
		TaskRunPropertiesComplexType taskRunPropertiesComplexType;
		try {
			// Wraps the reader so the unmarshaller always gets one that supports mark/reset.
			if (!xmlText.markSupported()) {
				xmlText = new BufferedReader(xmlText);
			}
			taskRunPropertiesComplexType = (TaskRunPropertiesComplexType) CastorUtils.unmarshallSkipValidation(xmlText, "TaskRunProperties", TaskRunPropertiesComplexType.class);
		} catch (Exception e) {
			// Any unmarshalling failure is rethrown as a DataStoreException; the message contains
			// the reader's toString, not the XML content.
			throw new DataStoreException("Exception during unmarshalling task run properties: '" + xmlText + "'", e);
		}

		// used config files are not kept
		taskRunPropertiesComplexType.setUsedConfFiles(null);
		// By this point the used config files have been cleared, so they never reach the result or
		// a later getXmlText.
		return createFromCastor(taskRunPropertiesComplexType, runs);
	}

	private static TaskRunProperties createFromCastor(TaskRunPropertiesComplexType taskRunPropertiesComplexType, Runs runs) throws DataStoreException {
		final TaskPropertiesComplexType taskPropertiesComplexType = taskRunPropertiesComplexType.getTaskProperties();
		final String wifScenarioId = taskPropertiesComplexType.getWhatIfScenarioId();
		// A missing scenario id maps to WhatIfScenarioDescriptor.NONE; otherwise the id is matched
		// against user-defined ids ignoring case.
		final WhatIfScenarioDescriptor whatIfScenarioDescriptor = wifScenarioId == null ? WhatIfScenarioDescriptor.NONE : runs.getWhatIfScenarioDescriptors().getByUserDefinedIdIgnoreCase(wifScenarioId);
		final SystemActivityDescriptors systemActivityDescriptors = runs.getSystemActivityDescriptors();
		final TaskProperties taskProperties = TaskProperties.createFromCastor(taskPropertiesComplexType, whatIfScenarioDescriptor, systemActivityDescriptors);
		final String taskRunId = taskRunPropertiesComplexType.getTaskRunId();
		final ModuleRunDescriptor[] usedActiveModuleRunDescriptors = createUsedActiveModuleRuns(runs, taskRunPropertiesComplexType);
		final ArchiveTaskComplexType archiveTaskRunComplexType = taskRunPropertiesComplexType.getArchiveTaskRun();
		SystemActivityDescriptor[] archiveSystemActivityDescriptors = SystemActivityDescriptor.clasz.emptyArray();
		// With no archive element the array stays empty. Export is checked before import, so if
		// both are present only export is used. In both branches the archive kind must match the
		// task properties' archive type, or a DataStoreException is thrown.
		if (archiveTaskRunComplexType != null) {
			final ExportArchiveTaskComplexType exportArchivesTaskRun = archiveTaskRunComplexType.getExportArchives();
			final ImportArchiveTaskComplexType importArchivesTaskRun = archiveTaskRunComplexType.getImportArchives();
			if (exportArchivesTaskRun != null) {
				if (!ArchiveTaskType.EXPORT.equals(taskProperties.getArchiveTaskType()))
					throw new DataStoreException("TaskRunProperties contains different type of Archive task that TaskProperties");
				// Each task run id in the export element is mapped through
				// systemActivityDescriptors.get into a new array.
				archiveSystemActivityDescriptors = SystemActivityDescriptor.clasz.newArrayFromMapped(exportArchivesTaskRun.getTaskRunId(), systemActivityDescriptors::get);
			} else if (importArchivesTaskRun != null) {
				if (!ArchiveTaskType.IMPORT.equals(taskProperties.getArchiveTaskType()))
					throw new DataStoreException("TaskRunProperties contains different type of Archive task that TaskProperties");
				archiveSystemActivityDescriptors = SystemActivityDescriptor.clasz.newArrayFromMapped(importArchivesTaskRun.getTaskRunId(), systemActivityDescriptors::get);
			}
		}
		// The descriptor is looked up for this id; an unknown id is rejected.
		final TaskRunDescriptor taskRunDescriptor = runs.getTaskRunDescriptors().get(taskRunId);
		if (taskRunDescriptor == null)
			throw new DataStoreException("TaskRunProperties refers to unknown task run id '" + taskRunId + "'");

		final Date expiryTime = taskRunPropertiesComplexType.getExpiryTime();
		// A missing expiry becomes Long.MAX_VALUE. getXmlText always writes it back as a Date, so
		// a run read with no expiry is written with an explicit far-future date.
		final long earliestExpiryTime = expiryTime == null ? Long.MAX_VALUE : expiryTime.getTime();

		final Map<String, Long> externalForecastTimes = getExternalForecastTimesFromCastor(taskRunPropertiesComplexType);
		final InputProducts inputProducts = InputProducts.createFromCastor(taskRunPropertiesComplexType.getInputProduct());
		return new TaskRunProperties(taskRunDescriptor,
									 taskProperties,
									 externalForecastTimes,
									 inputProducts,
									 earliestExpiryTime,
									 archiveSystemActivityDescriptors,
									 usedActiveModuleRunDescriptors);
	}

	/**
	 * Returns the shared empty map when there are no entries; otherwise it builds a HashMap keyed
	 * by id, combining each entry's date and time fields in GMT into epoch milliseconds.
	 */
	private static Map<String, Long> getExternalForecastTimesFromCastor(TaskRunPropertiesComplexType taskRunCastor) {
		final int externalForecastTimeCount = taskRunCastor.getExternalForecastTimeCount();
		if (externalForecastTimeCount == 0) {
			return Collections.emptyMap();
		}

		final Map<String, Long> externalForecastTimes = new HashMap<String, Long>(externalForecastTimeCount);
		for (int i = 0; i < externalForecastTimeCount; i++) {
			final ExternalForecastTimeComplexType externalForecastTimeComplexType = taskRunCastor.getExternalForecastTime(i);
			CollectionUtils.extend(externalForecastTimes, externalForecastTimeComplexType.getId(), CastorUtils.getDateTime(externalForecastTimeComplexType.getDate(), externalForecastTimeComplexType.getTime(), TimeZoneUtils.GMT));
		}
		return externalForecastTimes;
	}

	@Override
	public String toString() {
		// NONE prints as "NONE"; any other instance prints its task properties and descriptor on
		// separate lines.
		return this == NONE ? "NONE" : "TaskRunProperties:\n" + taskProperties + "\n" + taskRunDescriptor + "\n";
	}

	/**
	 * Builds a fresh Castor object from the fields and from the descriptor's time0, exported state
	 * times, cold-state and warm-state flags, then serialises it against the taskRunProperties
	 * schema. Optional parts are omitted when empty: exported state times equal to Long.MIN_VALUE,
	 * an unexpected cold state of NONE, and an empty used module run list.
	 */
	public String getXmlText() throws DataStoreException {
		final TaskRunPropertiesComplexType taskRunPropertiesComplexType = new TaskRunPropertiesComplexType();
		taskRunPropertiesComplexType.setTaskRunId(taskRunDescriptor.getId());
		taskRunPropertiesComplexType.setTaskProperties(taskProperties.getCastorObject());
		taskRunPropertiesComplexType.setTime0(new Date(taskRunDescriptor.getTime0()));
		addExternalForecastTimes(taskRunPropertiesComplexType);
		addInputProducts(taskRunPropertiesComplexType);
		final ModuleInstanceRunKeyComplexType[] castorUsedActiveModuleRuns = getCastorUsedActiveModuleRuns();
		if (castorUsedActiveModuleRuns != null)
			taskRunPropertiesComplexType.setUsedModuleInstanceRuns(castorUsedActiveModuleRuns);
		// getArchiveTask returns null when the task is neither import nor export, so the archive
		// element is then cleared.
		taskRunPropertiesComplexType.setArchiveTaskRun(getArchiveTask());
		taskRunPropertiesComplexType.setExpiryTime(new Date(earliestExpiryTime));
		if (taskRunDescriptor.getEarliestExportedStateTime() != Long.MIN_VALUE)
			taskRunPropertiesComplexType.setEarliestExportedStateTime(new Date(taskRunDescriptor.getEarliestExportedStateTime()));
		if (taskRunDescriptor.getLatestExportedStateTime() != Long.MIN_VALUE)
			taskRunPropertiesComplexType.setLatestExportedStateTime(new Date(taskRunDescriptor.getLatestExportedStateTime()));
		UnexpectedColdState unexpectedColdState = taskRunDescriptor.getUnexpectedColdState();
		if(unexpectedColdState != UnexpectedColdState.NONE) {
			taskRunPropertiesComplexType.addUnexpectedColdStateUsed(getCastorUnexpectedUsedColdStates(unexpectedColdState));
		}
		taskRunPropertiesComplexType.setBackupWarmStateUsed(taskRunDescriptor.isBackupWarmStateUsed());
		try {
			return CastorUtils.getXmlText(taskRunPropertiesComplexType, "taskRunProperties", "taskRunProperties.xsd");
		} catch (Exception e) {
			throw new DataStoreException("Error creating xml task run properties", e);
		}
	}


	private void addExternalForecastTimes(TaskRunPropertiesComplexType taskPropertiesComplexType) {
		for (final Map.Entry<String, Long> entries : externalForecastTimes.entrySet()) {
			final ExternalForecastTimeComplexType externalForecastTimeComplexType = new ExternalForecastTimeComplexType();
			externalForecastTimeComplexType.setId(entries.getKey());
			// The calendar uses GMT, the same zone getExternalForecastTimesFromCastor reads with,
			// so a stored time survives a write and read unchanged.
			final GregorianCalendar cal = new GregorianCalendar(TimeZoneUtils.GMT);
			cal.setTimeInMillis(entries.getValue());
			externalForecastTimeComplexType.setDate(CastorUtils.getCastorDate(cal));
			externalForecastTimeComplexType.setTime(CastorUtils.getCastorTime(cal));
			taskPropertiesComplexType.addExternalForecastTime(externalForecastTimeComplexType);
		}
	}

	private void addInputProducts(TaskRunPropertiesComplexType taskPropertiesComplexType) {
		for (int i = 0; i < inputProducts.size(); i++) {
			final InputProduct inputProduct = inputProducts.get(i);
			try {
				// A product that fails to convert is logged and skipped, so the XML is still
				// produced with the remaining products.
				taskPropertiesComplexType.addInputProduct(inputProduct.getAsComplexType());
			} catch (Exception e) {
				log.warn("Corrupt product " + e.getMessage() + " " + inputProduct.getProductId(), e);
			}
		}
	}

	/**
	 * Builds an import or export element listing the id of each archive system activity and
	 * setting the file flag to true; any other archive type gives null.
	 */
	private ArchiveTaskComplexType getArchiveTask() {
		final ArchiveTaskComplexType archiveTaskComplexType = new ArchiveTaskComplexType();
		if (ArchiveTaskType.IMPORT.equals(taskProperties.getArchiveTaskType())) {
			final ImportArchiveTaskComplexType importArchiveTask = new ImportArchiveTaskComplexType();
			for (final SystemActivityDescriptor archiveSystemActivityDescriptor : archiveSystemActivityDescriptors) {
				importArchiveTask.addTaskRunId(archiveSystemActivityDescriptor.getId());
			}
			importArchiveTask.setImportFromFile(true);
			archiveTaskComplexType.setImportArchives(importArchiveTask);
		} else if (ArchiveTaskType.EXPORT.equals(taskProperties.getArchiveTaskType())) {
			final ExportArchiveTaskComplexType exportArchiveTask = new ExportArchiveTaskComplexType();
			for (final SystemActivityDescriptor archiveSystemActivityDescriptor : archiveSystemActivityDescriptors) {
				exportArchiveTask.addTaskRunId(archiveSystemActivityDescriptor.getId());
			}
			exportArchiveTask.setExportToFile(true);
			archiveTaskComplexType.setExportArchives(exportArchiveTask);
		} else
			return null;
		return archiveTaskComplexType;
	}

	/**
	 * Groups module runs by their task run id, with one key per run. For example, module runs M1
	 * and M2 from run A and M3 from run B give two keys: A with two decorated module ids and B
	 * with one. The order of the keys follows HashMap iteration, not input order. An empty list
	 * gives null so the caller skips the element.
	 */
	private ModuleInstanceRunKeyComplexType[] getCastorUsedActiveModuleRuns() {
		if (usedActiveModuleRunDescriptors.length == 0)
			return null;
		final Map<String, ModuleInstanceRunKeyComplexType> resultsMap = new HashMap<String, ModuleInstanceRunKeyComplexType>();
		for (final ModuleRunDescriptor moduleRunDescriptor : usedActiveModuleRunDescriptors) {
			final String taskRunId = moduleRunDescriptor.getTaskRunDescriptor().getId();
			final String moduleInstanceId = moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
			final String ensembleId = moduleRunDescriptor.getEnsembleId();
			ModuleInstanceRunKeyComplexType moduleInstanceRunKeyComplexType = resultsMap.get(taskRunId);
			if (moduleInstanceRunKeyComplexType == null) {
				moduleInstanceRunKeyComplexType = new ModuleInstanceRunKeyComplexType();
				moduleInstanceRunKeyComplexType.setTaskRunId(taskRunId);
				resultsMap.put(taskRunId, moduleInstanceRunKeyComplexType);
			}
			moduleInstanceRunKeyComplexType.addModuleInstanceId(ModuleInstanceIdDecorationUtils.decorate(moduleInstanceId, ensembleId, -1, 0));
		}
		return Clasz.get(ModuleInstanceRunKeyComplexType.class).newArrayFrom(resultsMap.values());
	}

	/**
	 * Works in two passes. The first sums the module id counts of all keys to size the array as an
	 * upper bound. The second fills it, skipping keys whose task run id is unknown and ids that do
	 * not resolve. For example, keys with 3 and 2 ids give an array of 5; if the second key's run
	 * is unknown, 3 slots are filled and the array is trimmed to 3.
	 */
	private static ModuleRunDescriptor[] createUsedActiveModuleRuns(Runs runs, TaskRunPropertiesComplexType taskRunPropertiesComplexType) {
		final ModuleRunDescriptors moduleRunDescriptors = runs.getModuleRunDescriptors();
		final TaskRunDescriptors taskRunDescriptors = runs.getTaskRunDescriptors();
		int size = 0;
		for (int i = 0, count = taskRunPropertiesComplexType.getUsedModuleInstanceRunsCount(); i < count; ++i) {
			size += taskRunPropertiesComplexType.getUsedModuleInstanceRuns(i).getModuleInstanceIdCount();
		}
		final ModuleRunDescriptor[] moduleRunDescribeds = ModuleRunDescriptor.clasz.newArray(size);
		int index = 0;
		for (int i = 0, count = taskRunPropertiesComplexType.getUsedModuleInstanceRunsCount(); i < count; i++) {
			final ModuleInstanceRunKeyComplexType arKey = taskRunPropertiesComplexType.getUsedModuleInstanceRuns(i);
			final TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(arKey.getTaskRunId());
			if (taskRunDescriptor == null)
				continue;
			for (int j = 0, keyCount = arKey.getModuleInstanceIdCount(); j < keyCount; j++) {
				final String moduleInstanceIdEncoded = arKey.getModuleInstanceId(j);
				// an optional ensemble id follows the '$'
				final int index1 = moduleInstanceIdEncoded.indexOf('$');
				// Only the first '$' splits, so "M1$E$2" gives module id "M1" and ensemble id
				// "E$2"; with no '$' the ensemble id is null.
				final String moduleInstanceId = index1 == -1 ? moduleInstanceIdEncoded : moduleInstanceIdEncoded.substring(0, index1);
				final String ensembleId = index1 == -1 ? null : moduleInstanceIdEncoded.substring(index1 + 1);
				final ModuleRunDescriptor moduleRunDescriptor = moduleRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceId, ensembleId);
				if (moduleRunDescriptor != null)
					moduleRunDescribeds[index++] = moduleRunDescriptor;
			}
		}
		return ModuleRunDescriptor.clasz.resizeArray(moduleRunDescribeds, index);
	}

	/**
	 * An unknown name gives Long.MIN_VALUE instead of null.
	 */
	public long getExternalForecastTime(String exportSystemActivityName) {
		final Long forecastTime = externalForecastTimes.get(exportSystemActivityName);
		return forecastTime == null ? Long.MIN_VALUE : forecastTime;
	}

	public ModuleRunDescriptor[] getUsedActiveModuleRunDescriptors() {
		// Returns the copyOfArray result rather than the field itself.
		return ModuleRunDescriptor.clasz.copyOfArray(usedActiveModuleRunDescriptors);
	}

	/**
	 * Copies the module instance id and converts the state search relative period to its Castor
	 * form.
	 */
	private static UnexpectedColdStateUsedComplexType getCastorUnexpectedUsedColdStates(UnexpectedColdState unexpectedColdState) {
		UnexpectedColdStateUsedComplexType castor = new UnexpectedColdStateUsedComplexType();
		castor.setModuleInstanceId(unexpectedColdState.getModuleInstanceId());
		castor.setStateSearchRelativePeriod(CastorUtils.getRelativePeriodCastorObject(unexpectedColdState.getStateSearchRelativePeriod()));
		return castor;
	}

	@Override
	public long getMemorySize() {
		// NONE counts as zero bytes.
		if (this == NONE)
			return 0;
		// content is estimated at a fixed 1MB
		return clasz.getShallowMemorySize() + 1024 * 1024;
	}

	public InputProducts getInputProducts() {
		// Returns the stored object itself.
		return inputProducts;
	}
}
