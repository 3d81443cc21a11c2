/*
 * Holds the properties recorded for one task run and converts them to and from XML through Castor
 * types. These properties are the task properties, external forecast times keyed by id, input
 * products, an earliest expiry time and the active module runs the run used. Reading goes from
 * createFromXmlText to createFromCastor, which resolves the what-if scenario, the task run and the
 * module runs by id against the given Runs. Writing goes through getXmlText, which combines these
 * fields with values read from the task run descriptor: time0, the exported state times, the
 * unexpected cold state and the backup warm-state flag. NONE is a shared sentinel that is detected
 * by reference.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.ExternalForecastTimeComplexType;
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
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TaskRunProperties implements MemorySizeProvider, None {
	private static final Clasz<TaskRunProperties> clasz = Clasz.get(TaskRunProperties.class);
	private static final Logger log = LogManager.getLogger();

	/**
	 * Built by the private constructor from other NONE values, an empty map, an empty array and
	 * Long.MIN_VALUE as expiry; isNone and toString test for it by identity.
	 */
	public static final TaskRunProperties NONE = new TaskRunProperties();

	private final TaskRunDescriptor taskRunDescriptor;
	private final TaskProperties taskProperties;
	private final Map<String, Long> externalForecastTimes;
	private final InputProducts inputProducts;
	/**
	 * When read from XML, a missing expiry becomes Long.MAX_VALUE. getXmlText writes this value
	 * back unconditionally.
	 */
	private final long earliestExpiryTime;
	private final ModuleRunDescriptor[] usedActiveModuleRunDescriptors;

	@NoneConstructor(ReferencesOtherNones.YES)
	private TaskRunProperties() {
		taskProperties = TaskProperties.NONE;
		taskRunDescriptor = TaskRunDescriptor.NONE;
		externalForecastTimes = Collections.emptyMap();
		inputProducts = InputProducts.NONE;
		earliestExpiryTime = Long.MIN_VALUE;
		usedActiveModuleRunDescriptors = Clasz.get(ModuleRunDescriptor.class).emptyArray();
	}

	public TaskRunProperties(final TaskRunDescriptor taskRunDescriptor, final TaskProperties taskProperties, final Map<String, Long> externalForecastTimes, final InputProducts inputProducts, final long earliestExpiryTime, final ModuleRunDescriptor[] usedActiveModuleRunDescriptors) {
		this.taskProperties = taskProperties;
		this.taskRunDescriptor = taskRunDescriptor;
		this.externalForecastTimes = ObjectUtils.unsafe(externalForecastTimes);
		this.inputProducts = inputProducts;
		this.earliestExpiryTime = earliestExpiryTime;
		this.usedActiveModuleRunDescriptors = ObjectUtils.unsafe(usedActiveModuleRunDescriptors);
	}

	public TaskRunDescriptor getTaskRunDescriptor() {
		return taskRunDescriptor;
	}

	public static TaskRunProperties createFromXmlText(Reader reader, final Runs runs) throws Exception {
		// Both arguments are checked before the reader is touched.
		Arguments.require.notNull(reader).notNull(runs);

		final TaskRunPropertiesComplexType taskRunPropertiesComplexType;
		try {
			// Readers that cannot mark are wrapped in a BufferedReader, which supports mark;
			// ignoreCloseable is applied to that wrapper only.
			if (!reader.markSupported()) {
				reader = ObjectUtils.ignoreCloseable(new BufferedReader(reader));
			}
			taskRunPropertiesComplexType = CastorUtils.unmarshallSkipValidation(reader, "TaskRunProperties", TaskRunPropertiesComplexType.class);
		} catch (final Exception e) {
			// The message formats the reader object itself, not its text, and the parse exception
			// is kept as the cause.
			throw new DataStoreException(String.format("Exception during unmarshalling task run properties: '%s'", reader), e);
		}
		// The used configuration files are dropped from the parsed object before conversion, so
		// they never become part of the result.
		taskRunPropertiesComplexType.setUsedConfFiles(null);

		return createFromCastor(taskRunPropertiesComplexType, runs);
	}

	private static TaskRunProperties createFromCastor(final TaskRunPropertiesComplexType taskRunPropertiesComplexType, final Runs runs) throws Exception {
		final TaskPropertiesComplexType taskPropertiesComplexType = taskRunPropertiesComplexType.getTaskProperties();

		final String whatIfScenarioId = taskPropertiesComplexType.getWhatIfScenarioId();
		// A missing scenario id maps to WhatIfScenarioDescriptor.NONE; otherwise the id is looked
		// up case-insensitively among user-defined ids.
		final WhatIfScenarioDescriptor whatIfScenarioDescriptor = whatIfScenarioId == null
			? WhatIfScenarioDescriptor.NONE : runs.getWhatIfScenarioDescriptors().getByUserDefinedIdIgnoreCase(whatIfScenarioId);
		final TaskProperties taskProperties = TaskProperties.createFromCastor(taskPropertiesComplexType, whatIfScenarioDescriptor);
		final String taskRunId = taskRunPropertiesComplexType.getTaskRunId();
		final ModuleRunDescriptor[] usedActiveModuleRunDescriptors = createUsedActiveModuleRuns(runs, taskRunPropertiesComplexType);
		final TaskRunDescriptor taskRunDescriptor = runs.getTaskRunDescriptors().get(taskRunId);
		final Date expiryTimeDate = taskRunPropertiesComplexType.getExpiryTime();
		// With no expiry element the run is given Long.MAX_VALUE; a date of 0 ms would give 0.
		final long expiryTime = expiryTimeDate == null ? Long.MAX_VALUE : expiryTimeDate.getTime();
		final Map<String, Long> externalForecastTimes = getExternalForecastTimesFromCastor(taskRunPropertiesComplexType);
		final InputProducts inputProducts = InputProducts.createFromCastor(taskRunPropertiesComplexType.getInputProduct());
		return new TaskRunProperties(taskRunDescriptor, taskProperties, externalForecastTimes, inputProducts, expiryTime, usedActiveModuleRunDescriptors);
	}

	private static Map<String, Long> getExternalForecastTimesFromCastor(final TaskRunPropertiesComplexType taskRunPropertiesComplexType) {
		final int externalForecastTimeCount = taskRunPropertiesComplexType.getExternalForecastTimeCount();
		// Zero entries returns the shared empty map without allocating a HashMap.
		if (externalForecastTimeCount == 0) return Collections.emptyMap();
		final Map<String, Long> externalForecastTimes = new HashMap<>(externalForecastTimeCount);
		for (int i = 0; i < externalForecastTimeCount; i++) {
			final ExternalForecastTimeComplexType externalForecastTimeComplexType = taskRunPropertiesComplexType.getExternalForecastTime(i);
			// The separate XML date and time parts are combined in GMT into epoch milliseconds,
			// which mirrors how addExternalForecastTimes splits them.
			CollectionUtils.extend(externalForecastTimes, externalForecastTimeComplexType.getId(), CastorUtils.getDateTime(externalForecastTimeComplexType.getDate(), externalForecastTimeComplexType.getTime(), TimeZoneUtils.GMT));
		}
		return externalForecastTimes;
	}

	@Override
	public String toString() {
		if (this == NONE) {
			return "NONE";
		}
		return String.format("TaskRunProperties:%n%s%n%s%n", taskProperties, taskRunDescriptor);
	}

	public String getXmlText() throws DataStoreException {
		final TaskRunPropertiesComplexType taskRunPropertiesComplexType = new TaskRunPropertiesComplexType();

		taskRunPropertiesComplexType.setTaskRunId(taskRunDescriptor.getId());
		taskRunPropertiesComplexType.setTaskProperties(taskProperties.getCastorObject());
		// time0 is not stored in this object; it comes from the descriptor at the moment of
		// writing.
		taskRunPropertiesComplexType.setTime0(new Date(taskRunDescriptor.getTime0()));

		addExternalForecastTimes(taskRunPropertiesComplexType);
		// The version passed is 10 and addInputProducts hands version - 1, that is 9, to each
		// product's getAsComplexType.
		addInputProducts(taskRunPropertiesComplexType, 10);

		final ModuleInstanceRunKeyComplexType[] usedModuleInstanceRuns = getCastorUsedActiveModuleRuns();
		// A null result means there are no used module runs, and the element is then left unset.
		if (usedModuleInstanceRuns != null) {
			taskRunPropertiesComplexType.setUsedModuleInstanceRuns(usedModuleInstanceRuns);
		}
		taskRunPropertiesComplexType.setExpiryTime(new Date(earliestExpiryTime));
		final long earliestExportStateTime = taskRunDescriptor.getEarliestExportedStateTime();
		// Long.MIN_VALUE marks an unknown exported state time, so the element is omitted rather
		// than written as a far-past date.
		if (earliestExportStateTime != Long.MIN_VALUE) {
			taskRunPropertiesComplexType.setEarliestExportedStateTime(new Date(earliestExportStateTime));
		}
		final long latestExportStateTime = taskRunDescriptor.getLatestExportedStateTime();
		if (latestExportStateTime != Long.MIN_VALUE) {
			taskRunPropertiesComplexType.setLatestExportedStateTime(new Date(latestExportStateTime));
		}
		final UnexpectedColdState unexpectedColdState = taskRunDescriptor.getUnexpectedColdState();
		// The cold-state and warm-state elements are added only when the descriptor reports them.
		if (!unexpectedColdState.isNone()) {
			taskRunPropertiesComplexType.addUnexpectedColdStateUsed(getCastorUnexpectedUsedColdStates(unexpectedColdState));
		}

		if (taskRunDescriptor.isBackupWarmStateUsed()) {
			taskRunPropertiesComplexType.setBackupWarmStateUsed(true);
		}
		try {
			return CastorUtils.getXmlText(taskRunPropertiesComplexType, "taskRunProperties", "taskRunProperties.xsd");
		} catch (final Exception e) {
			throw new DataStoreException(e.getMessage());
		}
	}

	private void addExternalForecastTimes(final TaskRunPropertiesComplexType taskRunPropertiesComplexType) {
		for (final Map.Entry<String, Long> externalForecastTimeEntry : externalForecastTimes.entrySet()) {
			final ExternalForecastTimeComplexType externalForecastTimeComplexType = new ExternalForecastTimeComplexType();
			externalForecastTimeComplexType.setId(externalForecastTimeEntry.getKey());
			// Each value goes through a GMT calendar so that the date part and the time part
			// written agree with how getExternalForecastTimesFromCastor combines them.
			final GregorianCalendar calendar = new GregorianCalendar(TimeZoneUtils.GMT);
			calendar.setTimeInMillis(externalForecastTimeEntry.getValue());
			externalForecastTimeComplexType.setDate(CastorUtils.getCastorDate(calendar));
			externalForecastTimeComplexType.setTime(CastorUtils.getCastorTime(calendar));
			taskRunPropertiesComplexType.addExternalForecastTime(externalForecastTimeComplexType);
		}
	}

    private void addInputProducts(final TaskRunPropertiesComplexType taskRunPropertiesComplexType, final int version) {
        inputProducts.forEach(input -> {
            try {
                // A product that fails to convert is logged and skipped, so one bad product does
                // not stop the rest of the XML from being produced.
                taskRunPropertiesComplexType.addInputProduct(input.getAsComplexType(version - 1));
            } catch (final Exception e) {
                log.warn("Corrupt product {} {}", e, input.getProductId());
            }
        });
    }

	/**
	 * Groups module runs by the id of their owning task run, one key element per task run. For
	 * example A:m1, A:m2, B:m3 gives A with [m1, m2] and B with [m3]. Element order follows
	 * HashMap iteration, not input order.
	 */
	private @Nullable ModuleInstanceRunKeyComplexType[] getCastorUsedActiveModuleRuns() {
		if (usedActiveModuleRunDescriptors.length == 0) return null;
		final Map<String, ModuleInstanceRunKeyComplexType> usedModuleInstanceRunsMap = new HashMap<>();
		for (final ModuleRunDescriptor moduleRunDescriptor : usedActiveModuleRunDescriptors) {
			String taskRunId = moduleRunDescriptor.getTaskRunDescriptor().getId();
			ModuleInstanceRunKeyComplexType moduleInstanceRunKeyComplexType = usedModuleInstanceRunsMap.get(taskRunId);
			if (moduleInstanceRunKeyComplexType == null) {
				moduleInstanceRunKeyComplexType = new ModuleInstanceRunKeyComplexType();
				moduleInstanceRunKeyComplexType.setTaskRunId(taskRunId);
				usedModuleInstanceRunsMap.put(taskRunId, moduleInstanceRunKeyComplexType);
			}
			moduleInstanceRunKeyComplexType.addModuleInstanceId(moduleRunDescriptor.getId().toString());
		}
		return Clasz.get(ModuleInstanceRunKeyComplexType.class).newArrayFrom(usedModuleInstanceRunsMap.values());
	}

	private static ModuleRunDescriptor[] createUsedActiveModuleRuns(final Runs runs, final TaskRunPropertiesComplexType taskRunPropertiesComplexType) {
		final ModuleRunDescriptors moduleRunDescriptors = runs.getModuleRunDescriptors();
		final TaskRunDescriptors taskRunDescriptors = runs.getTaskRunDescriptors();

		// A first pass sums every module instance id to size the array as an upper bound. The
		// second pass fills only the entries that resolve, and resizeArray trims the array to j.
		// For example, keys with 3 ids and 2 ids give 5 slots; if the first task run is unknown
		// and one of the other two ids misses, j ends at 1.
		int size = 0;
		final int usedModuleInstanceRunsCount = taskRunPropertiesComplexType.getUsedModuleInstanceRunsCount();
		for (int i = 0; i < usedModuleInstanceRunsCount; i++) {
			size += taskRunPropertiesComplexType.getUsedModuleInstanceRuns(i).getModuleInstanceIdCount();
		}

		final ModuleRunDescriptor[] result = ModuleRunDescriptor.clasz.newArray(size);
		int j = 0;

		final int usedModuleInstanceRunsCount2 = taskRunPropertiesComplexType.getUsedModuleInstanceRunsCount();
		for (int i = 0; i < usedModuleInstanceRunsCount2; i++) {
			final ModuleInstanceRunKeyComplexType moduleInstanceRunKeyComplexType = taskRunPropertiesComplexType.getUsedModuleInstanceRuns(i);
			final TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(moduleInstanceRunKeyComplexType.getTaskRunId());
			// When the task run id is unknown, all module ids under that key are skipped.
			if (taskRunDescriptor != null) {
				final int moduleInstanceIdCount = moduleInstanceRunKeyComplexType.getModuleInstanceIdCount();
				for (int k = 0; k < moduleInstanceIdCount; k++) {
					final String moduleInstanceRunIdString = moduleInstanceRunKeyComplexType.getModuleInstanceId(k);
					// An id may carry a prefixed group id after a '$'
					final int dollar = moduleInstanceRunIdString.indexOf('$');
					// For example "mi$grp" splits into the module id "mi" and the group id "grp",
					// while "mi" alone gives a null group id. Only the first '$' splits the
					// string.
					final String moduleInstanceIdString = dollar == -1 ? moduleInstanceRunIdString : moduleInstanceRunIdString.substring(0, dollar);
					final String prefixedApiGroupId = dollar == -1 ? null : moduleInstanceRunIdString.substring(dollar + 1);
					final ModuleRunDescriptor moduleRunDescriptor = moduleRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceIdString, prefixedApiGroupId);
					if (moduleRunDescriptor != null) {
						result[j++] = moduleRunDescriptor;
					}
				}
			}
		}
		return ModuleRunDescriptor.clasz.resizeArray(result, j);
	}

	public long getExternalForecastTime(final String externalForecastTimeId) {
		final Long externalForecastTime = externalForecastTimes.get(externalForecastTimeId);
		// Long.MIN_VALUE is returned as the marker for an unknown id, so callers cannot tell it
		// apart from a stored time of that value.
		if (externalForecastTime == null) return Long.MIN_VALUE;
		return externalForecastTime;
	}

	public ModuleRunDescriptor[] getUsedActiveModuleRunDescriptors() {
		return ModuleRunDescriptor.clasz.copyOfArray(usedActiveModuleRunDescriptors);
	}

	private static UnexpectedColdStateUsedComplexType getCastorUnexpectedUsedColdStates(final UnexpectedColdState unexpectedColdState) {
		final UnexpectedColdStateUsedComplexType result = new UnexpectedColdStateUsedComplexType();
		result.setModuleInstanceId(unexpectedColdState.getModuleInstanceId());
		result.setStateSearchRelativePeriod(CastorUtils.getRelativePeriodCastorObject(unexpectedColdState.getStateSearchRelativePeriod()));
		return result;
	}

	@Override
	public long getMemorySize() {
		// An instance already counted in this pass adds 0, so a shared instance is sized once.
		// Otherwise the result is the shallow size plus 1,048,576 bytes.
		if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
		long result = clasz.getShallowMemorySize();
		result += 1 << 20; // fixed estimate of 1 MB
		return result;
	}

	public InputProducts getInputProducts() {
		return inputProducts;
	}

	@Override
	public boolean isNone() {
		return this == NONE;
	}
}
