/*
 * Holds the settings of one task run (workflow, schedule, forecast priority and length, warm/cold
 * state selection, what-if scenario, archive import or export options, active module runs, and
 * location or area selection) and converts them to and from the Castor-bound task properties XML.
 * Reading goes from createFromXmlText through createFromCastor into
 * createTaskPropertiesFromCastor, which builds a bare instance and fills it mostly through the
 * setters. Writing goes from getXmlText to getCastorObject, which assembles the complex type from
 * the fields and three private helper builders. A frozen flag makes many setters throw
 * IllegalStateException; freeze sets it, and copy returns an unfrozen clone.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.ArchiveTaskComplexType;
import nl.ixvodex.fews.castor.ConfigFileComplexType;
import nl.ixvodex.fews.castor.ConfigFilesComplexType;
import nl.ixvodex.fews.castor.ExportArchiveTaskComplexType;
import nl.ixvodex.fews.castor.ImportArchiveTaskComplexType;
import nl.ixvodex.fews.castor.ModuleDataSetFilesComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType;
import nl.ixvodex.fews.castor.ModuleParameterFilesComplexType;
import nl.ixvodex.fews.castor.ScheduledTaskComplexType;
import nl.ixvodex.fews.castor.ScheduledTaskComplexTypeChoice;
import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.castor.TaskSelectionComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.types.ForecastPriorityStringType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.FileDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.timeseries.TimesOfMonthTimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;
import org.postgresql.util.Base64;

public class TaskProperties implements Cloneable, MemorySizeProvider, nl.ixvodex.fews.openapi.TaskProperties {
	/**
	 * Computed once for the class. getMemorySize returns only this value, so the arrays, sets and
	 * descriptors an instance refers to are not counted.
	 */
	public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(TaskProperties.class);

	private static final Logger log = Logger.getLogger(TaskProperties.class);

	/**
	 * Shared placeholder built by the private constructor with frozen set, so every setter that
	 * checks the flag throws on it. toString and getTime0 test for it by identity rather than by
	 * its field values.
	 */
	public static final TaskProperties NONE = new TaskProperties(true);

	/**
	 * Defaults to an empty string. The deserializer replaces it only when the XML carries a
	 * description; setDescription rejects null.
	 */
	private String description = "";
	/**
	 * Kept non-null: setUserId turns null into an empty string, and getCastorObject writes it
	 * unconditionally.
	 */
	private String userId = "";
	/**
	 * Long.MIN_VALUE means no expiry is set; getCastorObject then leaves out the run expiry
	 * element.
	 */
	private long runExpiryMillis = Long.MIN_VALUE;

	// read only
	private boolean frozen = false;
	/**
	 * Final, so each constructor must assign it; the XML reader decides the value before it
	 * constructs the instance.
	 */
	private final String workflowId;

	/**
	 * Not written by getCastorObject, so it does not survive a round trip through XML.
	 */
	private Properties properties = Properties.NONE; // map<string, string> dynamic properties

	// ids of the module instances included in the run, null means the whole workflow is run
	private Set<String> moduleInstanceIdsIncludedInRun = null;
	/**
	 * Holds descriptors, not ids; null means no module instance gets debug logging, and
	 * hasModuleInstanceDebugLogLevel then returns false.
	 */
	private Set<ModuleInstanceDescriptor> moduleInstancesWithDebugLogLevel = null;

	/**
	 * Defaults to a single task whose time0 is the moment of construction; the (descriptor, time0)
	 * constructor and setTaskType replace it.
	 */
	private TaskType taskType = new SingleTask(new Date(System.currentTimeMillis())); // immediate
	/**
	 * Stays non-null: setForecastPriority rejects null, and getCastorObject maps it by name onto
	 * the Castor enum.
	 */
	private ForecastPriority forecastPriority = ForecastPriority.NORMAL;
	/**
	 * Long.MIN_VALUE means no forecast length; setForecastLength accepts it or any non-negative
	 * value, and getCastorObject writes the element only when it differs.
	 */
	private long forecastLength = Long.MIN_VALUE;
	private boolean makeForecastCurrent = false;
	/**
	 * NONE marks a task without a scenario; the scenario-based file lookups and
	 * getCastorConfigFiles all test for it by identity.
	 */
	private WhatIfScenarioDescriptor whatIfScenarioDescriptor = WhatIfScenarioDescriptor.NONE;
	private StateSelection stateSelection = StateSelection.NONE;
	/**
	 * Defaults to "none" in every constructor and in the XML reader; setOwnerMcId rejects null. It
	 * is not part of the XML.
	 */
	private String ownerMcId;

	//options in combination with archive task
	private String[] archiveTaskRuns = null;
	/**
	 * Set only through setImportArchiveFiles, which also switches archiveTaskType to IMPORT.
	 */
	private File[] importArchiveFiles = null;
	private File exportArchiveFolder = null;
	private boolean exportToSingleFile = false;
	/**
	 * Null means the task has no archive part; getArchiveTask then returns null and no archive
	 * element is written.
	 */
	private ArchiveTaskType archiveTaskType = null;
	/**
	 * At least 1 when read from XML because of the Math.max there, but setEnsembleParts stores any
	 * value; only values above 1 are written out.
	 */
	private int ensembleParts = 1;

	/**
	 * setActiveModuleRunKeys replaces null with an empty array, so writers can iterate it without
	 * a null check.
	 */
	private TripleKey<String, String, String>[] activeModuleRunKeys = new TripleKey[0];		// triple:  <Task Run Id>,<Module Instance Id>,<Ensemble Id>

	/**
	 * Raw shape file bytes in memory; they are Base64-encoded only when written to XML and decoded
	 * when read.
	 */
	private byte[] areaSelectionBytes = null;
	/**
	 * Null when no locations were selected; the reader leaves it null when the XML has none.
	 */
	private String[] locationIds = null;

	/**
	 * Set only by setWorkflowLoopRunnerOverrulingStateSelection, and never reset; a copy carries
	 * it over because clone copies every field.
	 */
	private boolean stateSelectionOverruledByWorkflowLoopRunner = false;

	//<editor-fold desc="getters and setters">
	public TripleKey<String, String, String>[] getActiveModuleRunKeys() {
		// Returns the stored array itself, so changes made by the caller show up in this instance.
		return activeModuleRunKeys;
	}

	/**
	 * Sets only the workflow id; run expiry stays Long.MIN_VALUE and makeForecastCurrent stays
	 * false, unlike the descriptor-based constructors. The XML reader uses it and then assigns the
	 * remaining fields.
	 */
	@Deprecated
	public TaskProperties(final String workflowId) {
		if (workflowId == null)
			throw new IllegalArgumentException("argument workflowId is null.");
		this.workflowId = workflowId;
		whatIfScenarioDescriptor = WhatIfScenarioDescriptor.NONE;
		ownerMcId = "none";
	}

	/**
	 * Delegates to the descriptor constructor and then replaces the default immediate single task
	 * with one at the given time0 in epoch milliseconds.
	 */
	public TaskProperties(final WorkflowDescriptor workflowDescriptor, long time0) {
		this(workflowDescriptor);
		taskType = new SingleTask(new Date(time0));
	}

	/**
	 * Takes the run expiry and the auto-approve flag (as makeForecastCurrent) from the workflow
	 * descriptor; the task type stays the immediate single task from the field initializer.
	 */
	public TaskProperties(final WorkflowDescriptor workflowDescriptor) {
		if (workflowDescriptor == null)
			throw new IllegalArgumentException("workflowDescriptor == null");
		workflowId = workflowDescriptor.getId();
		runExpiryMillis = workflowDescriptor.getRunExpiryTimeMillis();
		makeForecastCurrent = workflowDescriptor.isAutoApprove();
		whatIfScenarioDescriptor = WhatIfScenarioDescriptor.NONE;
		ownerMcId = "none";
	}

	/**
	 * Same as the single-argument descriptor constructor, but stores the given scenario instead of
	 * NONE; both arguments must be non-null.
	 */
	public TaskProperties(final WorkflowDescriptor workflowDescriptor, final WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
		if (workflowDescriptor == null)
			throw new IllegalArgumentException("argument workflowId is null.");
		if (whatIfScenarioDescriptor == null)
			throw new IllegalArgumentException("argument whatIfScenarioDescriptor is null.");
		workflowId = workflowDescriptor.getId();
		runExpiryMillis = workflowDescriptor.getRunExpiryTimeMillis();
		makeForecastCurrent = workflowDescriptor.isAutoApprove();
		this.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
		ownerMcId = "none";
	}

	/**
	 * Used only to build NONE. Its single task at -1 ms keeps that placeholder apart from any real
	 * task time, and the flag passed in becomes the initial frozen state.
	 */
	private TaskProperties(final boolean frozen) {
		description = "none";
		workflowId = "none";
		taskType = new SingleTask(new Date(-1));
		forecastPriority = ForecastPriority.NORMAL;
		ownerMcId = "none";
		this.frozen = frozen;
	}

	/**
	 * Leaves the instance unfrozen and keeps the field defaults, including an immediate single
	 * task dated at construction.
	 */
	protected TaskProperties() {
		description = "none";
		workflowId = "none";
		forecastPriority = ForecastPriority.NORMAL;
		ownerMcId = "none";
	}

	/**
	 * Parses without schema validation. When parsing fails, the schema location in the text is
	 * inspected: a schema file other than taskProperties.xsd is reported as a corrupt tasks table,
	 * any error while finding that name is ignored, and every other failure becomes a general
	 * unmarshalling DataStoreException. Both messages include the whole XML text.
	 */
	public static TaskProperties createFromXmlText(final String xmlText, final WhatIfScenarioDescriptor whatIfScenarioDescriptor,
												   final SystemActivityDescriptors systemActivityDescriptors) throws DataStoreException {
		if (whatIfScenarioDescriptor == null)
			throw new IllegalArgumentException("whatIfScenarioDescriptor == null");
		final TaskPropertiesComplexType castor;
		try {
			castor = CastorUtils.unmarshallSkipValidation(xmlText, "TaskProperties", TaskPropertiesComplexType.class);
		} catch (Exception e) {
			try {
				final String schemaFileName = XmlUtils.getSchemaFileName(XmlUtils.getSchemaLocationString(xmlText));
				if (!TextUtils.equals(schemaFileName, "taskProperties.xsd"))
					throw new DataStoreException("Corrupt tasks table. Invalid schema " + schemaFileName +
							" used for task properties: " + xmlText, e);
			} catch (DataStoreException corrupt) {
				// Rethrown explicitly so the catch-all clause below does not swallow the
				// corrupt-table report.
				throw corrupt;
			} catch (Exception ignore) {
			}
			throw new DataStoreException("Exception during unmarshalling task properties: '" + xmlText + '\'', e);
		}
		return createFromCastor(castor, whatIfScenarioDescriptor, systemActivityDescriptors);
	}

	/**
	 * Passes a null workflow id, so the id is taken from the XML itself.
	 */
	public static TaskProperties createFromCastor(final TaskPropertiesComplexType castor,
												  final WhatIfScenarioDescriptor whatIfScenarioDescriptor, final SystemActivityDescriptors systemActivityDescriptors) throws DataStoreException {
		if (castor == null)
			throw new IllegalArgumentException("castor == null");
		if (whatIfScenarioDescriptor == null)
			throw new IllegalArgumentException("whatIfScenarioDescriptor == null");

		return createTaskPropertiesFromCastor(castor, null, whatIfScenarioDescriptor, systemActivityDescriptors);
	}

	/**
	 * A non-null workflowId overrides the one stored in the XML; a null one falls back to it, as
	 * in the other overload.
	 */
	public static TaskProperties createFromCastor(final TaskPropertiesComplexType castor, String workflowId,
												  final WhatIfScenarioDescriptor whatIfScenarioDescriptor, final SystemActivityDescriptors systemActivityDescriptors) throws DataStoreException {
		if (castor == null)
			throw new IllegalArgumentException("castor == null");
		return createTaskPropertiesFromCastor(castor, workflowId, whatIfScenarioDescriptor, systemActivityDescriptors);
	}

	private static TaskProperties createTaskPropertiesFromCastor(final TaskPropertiesComplexType castor, String workflowId,
																 final WhatIfScenarioDescriptor whatIfScenarioDescriptor, final SystemActivityDescriptors systemActivityDescriptors) throws DataStoreException {
		if (workflowId == null)
			workflowId = TextUtils.intern(castor.getWorkflowId());
		// Built through the workflow-id constructor and then filled in, so fields missing from the
		// XML keep the field defaults (for example no run expiry and no location selection).
		final TaskProperties taskProperties = new TaskProperties(workflowId);
		taskProperties.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
		taskProperties.ownerMcId = "none";

		if (castor.getRunExpiryTime() != null) {
			try {
				// The castor time span is turned into its longest possible length in milliseconds
				// and capped at 100 maximum-length years; for example, a configured 200 years is
				// stored as 100 times TimeUnit.YEAR.getMaximumMillis().
				taskProperties.runExpiryMillis = Math.min(CastorUtils.getMaximumMillisCastorCalendarTimeSpan(castor.getRunExpiryTime()), 100L * TimeUnit.YEAR.getMaximumMillis());
			} catch (ValidationException e) {
				throw new DataStoreException(e);
			}
		}


		// With no entries the instance keeps its empty key array rather than getting a new one.
		if (castor.getActiveModuleInstanceRunsCount() > 0) {
			taskProperties.setActiveModuleRunKeys(loadActiveModuleRuns(castor.getActiveModuleInstanceRuns()));
		}
		if (castor.getDescription() != null)
			taskProperties.setDescription(castor.getDescription());

		if (castor.getSelectedLocationIdCount() > 0) {
			taskProperties.locationIds = castor.getSelectedLocationId();
		}
		if (castor.getAreaSelectionShapeFileBase64() != null) {
			// Decoded back into the raw bytes that getCastorObject encoded with
			// Base64.encodeBytes.
			taskProperties.areaSelectionBytes = Base64.decode(castor.getAreaSelectionShapeFileBase64());
		}

		try {
			taskProperties.setTaskType(createTaskType(castor.getTaskSelection()));
			// The Castor enum is converted through its string form, so the names in both enums
			// must match.
			taskProperties.setForecastPriority(ForecastPriority.getForecastPriority(castor.getForecastPriority().toString()));
			// Clamped so a missing or zero value becomes 1; for example, an XML value of 0 gives
			// max(0, 1) = 1.
			taskProperties.ensembleParts = Math.max(castor.getEnsembleParts(), 1);
			// Forecast length is optional; when absent the field keeps Long.MIN_VALUE, meaning
			// unset.
			if (castor.getForecastLength() != null)
				taskProperties.setForecastLength(CastorUtils.createTimeSpanFromCastor(castor.getForecastLength()));
			taskProperties.setMakeForecastCurrent(castor.getMakeForcastCurrent());
			taskProperties.setStateSelection(CastorUtils.createStateSelectionFromCastor(castor.getStateSelection()));

			// Export is checked before import, so if both appear only the export part is used. For
			// imports, task run ids take precedence over import file paths.
			ArchiveTaskComplexType archiveTask = castor.getArchiveTask();
			if (archiveTask != null) {
				final ExportArchiveTaskComplexType exportArchives = archiveTask.getExportArchives();
				final ImportArchiveTaskComplexType importArchives = archiveTask.getImportArchives();
				if (exportArchives != null) {
					// Export run ids are interned through the system activity descriptors; the
					// import run ids below are stored as read.
					taskProperties.setArchiveTaskRunIds(systemActivityDescriptors.intern(exportArchives.getTaskRunId()), ArchiveTaskType.EXPORT);
					final String exportFolder = TextUtils.intern(exportArchives.getExportFolder());
					if (exportFolder != null)
						taskProperties.setExportArchiveFolder(new File(exportFolder));
					taskProperties.setExportToSingleFile(exportArchives.getExportToFile());
				} else if (importArchives != null) {
					if (importArchives.getTaskRunId() != null) {
						taskProperties.setArchiveTaskRunIds(importArchives.getTaskRunId(), ArchiveTaskType.IMPORT);
					} else if (importArchives.getImportFile() != null) {
						taskProperties.setImportArchiveFiles(TextUtils.intern(importArchives.getImportFile()));
					}
				}
			}

			// A null user id from the XML becomes an empty string inside setUserId.
			taskProperties.setUserId(TextUtils.intern(castor.getUserId()));
			return taskProperties;
		} catch (ValidationException e) {
			throw new DataStoreException("Exception during unmarshalling task run properties", e);
		}
	}


	/**
	 * A single task is used whenever present; otherwise the schema choice means a scheduled task
	 * is expected, which the assert checks. A missing time0 shift counts as 0. A scheduling
	 * interval produces a fixed-interval task with no time step; otherwise the task follows a
	 * times-of-month time step and gets Long.MIN_VALUE as its interval.
	 */
	private static TaskType createTaskType(final TaskSelectionComplexType taskSelection) throws ValidationException {
		if (taskSelection.getSingleTask() != null)
			return new SingleTask(taskSelection.getSingleTask().getTime0());

		assert taskSelection.getScheduledTask() != null;
		ScheduledTaskComplexType scheduledTaskComplexType = taskSelection.getScheduledTask();
		final Period schedulingPeriod = CastorUtils.createPeriodFromCastor(scheduledTaskComplexType.getSchedulingPeriod());
		ScheduledTaskComplexTypeChoice scheduledTaskComplexTypeChoice = scheduledTaskComplexType.getScheduledTaskComplexTypeChoice();
		final TimeSpanComplexType shift = scheduledTaskComplexType.getSchedulingTime0Shift();
		final long schedulingTime0Shift = shift == null ? 0 : CastorUtils.createTimeSpanFromCastor(shift);
		if (scheduledTaskComplexTypeChoice.getSchedulingInterval() != null) {
			TimeSpanComplexType timeSpanComplexType = scheduledTaskComplexTypeChoice.getSchedulingInterval();
			final long schedulingInterval = CastorUtils.createTimeSpanFromCastor(timeSpanComplexType);
			return new ScheduledTask(schedulingPeriod, schedulingInterval, null, schedulingTime0Shift,
					scheduledTaskComplexType.getSuspendAllowed(), scheduledTaskComplexType.getCancelAllowed());

		} else {
			final TimesOfMonthTimeStep timeStep = CastorUtils.createFromCastor(scheduledTaskComplexTypeChoice.getScheduling());
			return new ScheduledTask(schedulingPeriod, Long.MIN_VALUE, timeStep, schedulingTime0Shift,
					scheduledTaskComplexType.getSuspendAllowed(), scheduledTaskComplexType.getCancelAllowed());
		}
	}

	/**
	 * Flattens the XML runs into one key per module instance id. Each id is split at its first '$'
	 * into the module instance or prefixed group id and an ensemble id; for example, "ModA$e1"
	 * gives (run, "ModA", "e1"), and "ModA" with no '$' gives (run, "ModA", null).
	 */
	private static TripleKey<String, String, String>[] loadActiveModuleRuns(ModuleInstanceRunKeyComplexType[] activeModuleRuns) {
		final List<TripleKey<String, String, String>> list = new ArrayList<>();

		for (ModuleInstanceRunKeyComplexType activeModuleRun : activeModuleRuns) {
			final String taskRunId = activeModuleRun.getTaskRunId();
			final int moduleInstanceIdCount = activeModuleRun.getModuleInstanceIdCount();

			for (int j = 0; j < moduleInstanceIdCount; j++) {
				final String moduleInstanceIdOrPrefixedGroupIdWithEnsembleId = activeModuleRun.getModuleInstanceId(j);

				final int pos = moduleInstanceIdOrPrefixedGroupIdWithEnsembleId.indexOf('$');
				final String moduleInstanceIdOrPrefixedGroupId = pos == -1 ? moduleInstanceIdOrPrefixedGroupIdWithEnsembleId : moduleInstanceIdOrPrefixedGroupIdWithEnsembleId.substring(0, pos);
				final String ensembleId = pos == -1 ? null : moduleInstanceIdOrPrefixedGroupIdWithEnsembleId.substring(pos + 1);
				final TripleKey<String, String, String> moduleRunKey = new TripleKey<String, String, String>(taskRunId, moduleInstanceIdOrPrefixedGroupId, ensembleId);
				list.add(moduleRunKey);
			}
		}

		return list.toArray(new TripleKey[list.size()]);
	}

	/**
	 * Stores the caller's array as is; null is replaced by an empty array so activeModuleRunKeys
	 * never becomes null.
	 */
	public void setActiveModuleRunKeys(TripleKey<String, String, String>[] castorModuleRunKeys) {
		if (castorModuleRunKeys == null) {
			activeModuleRunKeys = new TripleKey[0];
		} else {
			activeModuleRunKeys = castorModuleRunKeys;
		}
	}

	/**
	 * Converts the collection to an array and reuses the descriptor overload.
	 */
	public void setActiveModuleRuns(ActiveModuleRuns activeModuleRuns) {
		setActiveModuleRuns(activeModuleRuns.toArray());
	}

	/**
	 * Rebuilds the key array with one triple per descriptor, in the same order, from the
	 * descriptor's task run id, module instance or prefixed group id, and ensemble id. It bypasses
	 * the frozen check, as setActiveModuleRunKeys does.
	 */
	public void setActiveModuleRuns(ModuleRunDescriptor[] moduleRunDescriptors) {
		activeModuleRunKeys = new TripleKey[moduleRunDescriptors.length];
		for (int i = 0; i < moduleRunDescriptors.length; i++) {
			ModuleRunDescriptor moduleRunDescriptor = moduleRunDescriptors[i];
			String taskRunId = moduleRunDescriptor.getTaskRunDescriptor().getId();
			String moduleInstanceIdOrPrefixedGroupId = moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
			String ensembleId = moduleRunDescriptor.getEnsembleId();
			activeModuleRunKeys[i] = new TripleKey<String, String, String>(taskRunId, moduleInstanceIdOrPrefixedGroupId, ensembleId);
		}
	}

	//</editor-fold>

	//-------------------------------------------------------------------------------

	@Override
	public String toString() {
		// The shared placeholder prints as a single word instead of its placeholder field values.
		if (this == NONE)
			return "NONE";

		StringBuilder sb = new StringBuilder(100);
		sb.append("TaskProperties:\n");
		sb.append("  description:      " + description + '\n');
		sb.append("  workflow:         " + workflowId + '\n');
		sb.append("  taskType:         " + taskType + '\n');
		sb.append("  forecastPriority: " + forecastPriority + '\n');
		sb.append("  forecastLength:   " + forecastLength + '\n');
		// The scenario line appears only for tasks that have one, matching how getCastorObject
		// writes the scenario id.
		if (whatIfScenarioDescriptor != WhatIfScenarioDescriptor.NONE)
			sb.append("  what-if scenario: " + whatIfScenarioDescriptor.getId() + '\n');
		sb.append("  stateSelection:   " + stateSelection + '\n');
		// An empty location array is treated like no selection and prints nothing.
		if (locationIds != null && locationIds.length > 0) {
			sb.append(" locationSelection: ");
			sb.append(TextUtils.join(locationIds, ' ', '\n'));
			sb.append('\n');
		}
		return sb.toString();
	}


	//-------------------------------------------------------------------------------

	public String getWorkflowId() {
		return workflowId;
	}

	public TaskType getTaskType() {
		return taskType;
	}

	/**
	 * The null argument is checked first, so a null task type throws NullPointerException even on
	 * a frozen instance.
	 */
	public void setTaskType(final TaskType taskType) {
		if (taskType == null)
			throw new NullPointerException("Argument 'taskType' missing");
		if (frozen)
			throw new IllegalStateException("The task properties owned by the data store are read only");
		this.taskType = taskType;
	}

	public ForecastPriority getForecastPriority() {
		return forecastPriority;
	}

	/**
	 * Sets the forecast priority.
	 *
	 * @param forecastPriority the forecast priority
	 * @throws NullPointerException     if the forecastPriority is null
	 * @throws IllegalStateException    if this object is read-only
	 */
	public void setForecastPriority(final ForecastPriority forecastPriority) {
		// Here the frozen check comes first, so a frozen instance throws IllegalStateException
		// even for a null priority.
		if (frozen)
			throw new IllegalStateException("The task properties owned by the data store are read only");
		if (forecastPriority == null)
			throw new NullPointerException("Argument 'forecastPriority' missing");
		this.forecastPriority = forecastPriority;
	}

	public long getForecastLength() {
		return forecastLength;
	}

	public void setForecastLength(final long forecastLength) {
		// Long.MIN_VALUE is the unset marker and passes; any other negative value is rejected
		// before the frozen check.
		if (forecastLength < 0 && forecastLength != Long.MIN_VALUE)
			throw new IllegalArgumentException("forecastLength < 0");
		if (frozen)
			throw new IllegalStateException("The task properties owned by the data store are read only");
		this.forecastLength = forecastLength;
	}

	public StateSelection getStateSelection() {
		return stateSelection;
	}

	/**
	 * Sets the warm / cold state selection.
	 *
	 * @param stateSelection the state selection
	 * @throws IllegalStateException if this object is read-only
	 * @throws NullPointerException  if the <code>stateSelection</code> is <code>null</code>
	 */
	public void setStateSelection(final StateSelection stateSelection) {
		if (frozen)
			throw new IllegalStateException("The task properties owned by the data store are read only");
		if (stateSelection == null)
			throw new NullPointerException("argument stateSelection");
		this.stateSelection = stateSelection;
	}

	/**
	 * Note that this should only be used by the workflow loop runner
	 *
	 * @param stateSelection the state selection
	 * @throws NullPointerException if the stateSelection is null
	 */
	public void setWorkflowLoopRunnerOverrulingStateSelection(final StateSelection stateSelection) {
		// Skips the frozen check that setStateSelection performs and records the override in
		// stateSelectionOverruledByWorkflowLoopRunner.
		if (stateSelection == null)
			throw new NullPointerException("argument stateSelection");
		stateSelectionOverruledByWorkflowLoopRunner = true;
		this.stateSelection = stateSelection;
	}

	public boolean isOverrulingStateSelectionSetByWorkflowLoopRunner() {
		return stateSelectionOverruledByWorkflowLoopRunner;
	}

	/**
	 * Static and constant: every task is reported as unable to run on failover, whatever its
	 * settings.
	 */
	public static boolean canRunOnFailover() {
		return false;
	}

	public void setOwnerMcId(final String ownerMcId) {
		if (ownerMcId == null)
			throw new IllegalArgumentException("ownerMcId == null");
		if (frozen)
			throw new IllegalStateException("The task properties owned by the data store are read only");
		this.ownerMcId = ownerMcId;
	}

	public String getOwnerMcId() {
		return ownerMcId;
	}

	/**
	 * Takes the first due time from the task type and converts it to epoch milliseconds.
	 */
	public long getFirstDueTime() {
		return taskType.getFirstDueTime().getTime();
	}

	public long getRepeatTime() {
		return taskType.getRepeatTime();
	}

	public Date getRepeatUntilTime() {
		return taskType.getRepeatUntilTime();
	}

	/**
	 * Returns Long.MIN_VALUE for NONE; otherwise the task type derives time0 from the scheduled
	 * dispatch time given in milliseconds.
	 */
	public long getTime0(final long scheduledDispatchTime) {
		if (this == NONE)
			return Long.MIN_VALUE;
		return taskType.computeTime0(new Date(scheduledDispatchTime)).getTime();
	}

	//-------------------------------------------------------------------------------

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		if (description == null)
			throw new IllegalArgumentException("description == null");
		if (frozen)
			throw new IllegalStateException("The task properties owned by the data store are read only");
		this.description = description;
	}

	/**
	 * Has no frozen check and no range check; Long.MIN_VALUE sets the expiry back to unset.
	 */
	public void setRunExpiryMillis(final long runExpiryMillis) {
		this.runExpiryMillis = runExpiryMillis;
	}

	//-------------------------------------------------------------------------------

	public String getXmlText() throws DataStoreException {
		// Any failure while building or marshalling the object is wrapped in a DataStoreException
		// carrying the root message.
		try {
			return CastorUtils.getXmlText(getCastorObject(), "taskProperties", "taskProperties.xsd");
		} catch (Exception e) {
			throw new DataStoreException("Error creating xml task properties " + ExceptionUtils.getMessage(e), e);
		}
	}

	/**
	 * Package-private counterpart of createFromCastor. Optional elements (ensemble parts, forecast
	 * length, run expiry, scenario id, area selection, location ids, archive task, config files)
	 * are written only when their fields hold a value, so defaults do not appear in the XML.
	 */
	TaskPropertiesComplexType getCastorObject() {
		final TaskPropertiesComplexType res = new TaskPropertiesComplexType();

		res.setDescription(description);
		res.setUserId(userId);

		// set workflow element
		res.setWorkflowId(workflowId);

		//set task type
		res.setTaskSelection(taskType.toCastor());

		// set forecast priority
		res.setForecastPriority(ForecastPriorityStringType.valueOf(forecastPriority.getName()));

		// set ensemble parts
		if (ensembleParts > 1)
			res.setEnsembleParts(ensembleParts);

		if (forecastLength != Long.MIN_VALUE)
			res.setForecastLength(CastorUtils.getTimeSpanCastorObject(forecastLength));
		res.setMakeForcastCurrent(makeForecastCurrent);
		if (runExpiryMillis != Long.MIN_VALUE)
			res.setRunExpiryTime(CastorUtils.getCalendarTimeSpanCastorObject(runExpiryMillis));
		if (whatIfScenarioDescriptor != WhatIfScenarioDescriptor.NONE)
			res.setWhatIfScenarioId(whatIfScenarioDescriptor.getId());
		res.setStateSelection(CastorUtils.getStateSelectionCastorObject(stateSelection));

		if (areaSelectionBytes != null) {
			res.setAreaSelectionShapeFileBase64(Base64.encodeBytes(areaSelectionBytes));
		}

		//fill configuration Files
		res.setConfigFiles(getCastorConfigFiles());

		//fill archive task
		res.setArchiveTask(getArchiveTask());
		res.setActiveModuleInstanceRuns(getCastorModuleRuns());

		if (locationIds != null) {
			res.setSelectedLocationId(locationIds);
		}
		return res;
	}

	/**
	 * Groups the flat keys by task run id to match the XML layout of one element per run. The
	 * HashMap and HashSets drop duplicate keys and lose the original order, so element order and
	 * id order inside each element follow hash iteration. For example, keys (T1,A,null), (T2,B,e1)
	 * and (T1,C,null) give two elements: T1 with A and C, and T2 with B decorated with e1.
	 */
	private ModuleInstanceRunKeyComplexType[] getCastorModuleRuns() {
		final Map<String, Set<TripleKey<String, String, String>>> taskRunIdMap = new HashMap<>();
		for (TripleKey<String, String, String> key : activeModuleRunKeys) {
			final String taskRunId = key.getKey0();
			Set<TripleKey<String, String, String>> keys = taskRunIdMap.get(taskRunId);
			if (keys == null) {
				keys = new HashSet<>();
				// Only reached when the id is not yet in the map, so the uniqueness check always
				// passes here.
				CollectionUtils.putUniqueKey(taskRunIdMap, taskRunId, keys);
			}
			keys.add(key);
		}

		// Used only to size the result list.
		final Set<String> taskRunIds = taskRunIdMap.keySet();
		List<ModuleInstanceRunKeyComplexType> moduleRunKeys = new ArrayList<>(taskRunIds.size());

		for (Map.Entry<String, Set<TripleKey<String, String, String>>> entry : taskRunIdMap.entrySet()) {
			ModuleInstanceRunKeyComplexType moduleRunKey = new ModuleInstanceRunKeyComplexType();

			moduleRunKey.setTaskRunId(entry.getKey());
			for (TripleKey<String, String, String> key : entry.getValue()) {
				final String moduleInstanceIdOrPrefixedGroupId = key.getKey1();
				final String ensembleId = key.getKey2();
				moduleRunKey.addModuleInstanceId(ModuleInstanceIdDecorationUtils.decorate(moduleInstanceIdOrPrefixedGroupId, ensembleId, -1, 0));
			}
			moduleRunKeys.add(moduleRunKey);
		}

		return moduleRunKeys.toArray(new ModuleInstanceRunKeyComplexType[moduleRunKeys.size()]);
	}

	/**
	 * Returns null when no archive task type is set, so getCastorObject writes no archive element.
	 * For imports, task run ids take precedence over file paths and the import-from-file flag is
	 * set in both cases; for exports, the run ids and folder are written only when present.
	 */
	private ArchiveTaskComplexType getArchiveTask() {
		final ArchiveTaskComplexType archiveTaskComplexType = new ArchiveTaskComplexType();
		if (ArchiveTaskType.IMPORT.equals(archiveTaskType)) {
			final ImportArchiveTaskComplexType importArchiveTaskComplexType = new ImportArchiveTaskComplexType();

			if (archiveTaskRuns != null) {
				importArchiveTaskComplexType.setTaskRunId(archiveTaskRuns);
			} else if (importArchiveFiles != null) {
				final String[] paths = new String[importArchiveFiles.length];
				for (int i = 0; i < paths.length; i++) {
					// Absolute paths are stored so the XML does not depend on the working
					// directory of the reader.
					paths[i] = importArchiveFiles[i].getAbsolutePath();
				}
				importArchiveTaskComplexType.setImportFile(paths);
			}
			importArchiveTaskComplexType.setImportFromFile(true);
			archiveTaskComplexType.setImportArchives(importArchiveTaskComplexType);
		} else if (ArchiveTaskType.EXPORT.equals(archiveTaskType)) {
			final ExportArchiveTaskComplexType exportArchiveTaskComplexType = new ExportArchiveTaskComplexType();
			if (archiveTaskRuns != null)
				exportArchiveTaskComplexType.setTaskRunId(archiveTaskRuns);
			if (exportArchiveFolder != null)
				exportArchiveTaskComplexType.setExportFolder(exportArchiveFolder.getAbsolutePath());
			exportArchiveTaskComplexType.setExportToFile(exportToSingleFile);
			archiveTaskComplexType.setExportArchives(exportArchiveTaskComplexType);
		} else {
			return null;
		}
		return archiveTaskComplexType;
	}

	//-------------------------------------------------------------------------------
	//methods for ensembles
	public int getEnsembleParts() {
		return ensembleParts;
	}

	/**
	 * Has no frozen check and no lower bound; the XML reader applies the minimum of 1 only when it
	 * loads values.
	 */
	public void setEnsembleParts(final int ensembleParts) {
		this.ensembleParts = ensembleParts;
	}
	//-------------------------------------------------------------------------------

	public boolean isMakeForecastCurrent() {
		return makeForecastCurrent;
	}

	public void setMakeForecastCurrent(final boolean makeForecastCurrent) {
		if (frozen)
			throw new IllegalStateException("The task properties owned by the data store are read only");
		this.makeForecastCurrent = makeForecastCurrent;
	}

	/**
	 * Returns null instead of the NONE descriptor's id, so callers can use null to mean no
	 * scenario.
	 */
	public String getWhatIfScenarioId() {
		if (whatIfScenarioDescriptor == WhatIfScenarioDescriptor.NONE)
			return null;
		return whatIfScenarioDescriptor.getId();
	}

	public WhatIfScenarioDescriptor getWhatIfScenarioDescriptor() {
		return whatIfScenarioDescriptor;
	}

	public void setWhatIfScenarioDescriptor(final WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
		if (whatIfScenarioDescriptor == null)
			throw new IllegalArgumentException("whatIfScenarioDescriptor == null");
		if (frozen)
			throw new IllegalStateException("The task properties owned by the data store are read only");
		this.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
	}

	public FileDescriptor[] getSpecificModuleParFiles() {
		// Reads the field once into a local so the NONE test and the lookup use the same
		// descriptor.
		final WhatIfScenarioDescriptor whatIfScenarioDescriptor = this.whatIfScenarioDescriptor;
		if (whatIfScenarioDescriptor == WhatIfScenarioDescriptor.NONE)
			return new FileDescriptor[0];
		else {
			final WhatIfScenario whatIfScenario = whatIfScenarioDescriptor.getWhatIfScenario();
			// A task can outlive its scenario; the error is logged and an empty list lets the task
			// carry on with the base configuration files.
			if (whatIfScenario == null) {
				log.error("WhatIf scenario for existing task removed from database " + whatIfScenarioDescriptor.getId());
				// Return an empty parfile list
				return new FileDescriptor[0];
			}
			return whatIfScenario.getSpecificModuleParFiles();
		}
	}

	/**
	 * Same lookup as getSpecificModuleParFiles, but for the scenario's module data set files.
	 */
	public FileDescriptor[] getSpecificModuleDataSetFiles() {
		final WhatIfScenarioDescriptor whatIfScenarioDescriptor = this.whatIfScenarioDescriptor;
		if (whatIfScenarioDescriptor == WhatIfScenarioDescriptor.NONE)
			return new FileDescriptor[0];
		else {
			final WhatIfScenario whatIfScenario = whatIfScenarioDescriptor.getWhatIfScenario();
			if (whatIfScenario == null) {
				log.error("What-if scenario for existing task removed from database " + whatIfScenarioDescriptor.getId());
				// Return an empty dataset file list
				return new FileDescriptor[0];
			}
			return whatIfScenario.getSpecificModuleDataSetFiles();
		}
	}

	/**
	 * Asks the config for the active files with this task's scenario-specific parameter and data
	 * set files, which are empty arrays when no scenario applies.
	 */
	public ActiveConfigFiles getActiveConfigurationFiles(final Config config) throws DataStoreException {
		return config.getActiveConfigFiles(getSpecificModuleParFiles(), getSpecificModuleDataSetFiles());
	}

	public void setUserId(String userId) {
		if (userId == null)
			userId = "";
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Returns null without a scenario so no config files element is written. With a scenario the
	 * element is always present, though each of its two lists is added only when it has entries,
	 * and each file is recorded by name and version.
	 */
	private ConfigFilesComplexType getCastorConfigFiles() {
		if (whatIfScenarioDescriptor == WhatIfScenarioDescriptor.NONE)
			return null;
		final ConfigFilesComplexType usedConfigFiles = new ConfigFilesComplexType();

		// Parameter Config
		final FileDescriptor[] moduleParFiles = getSpecificModuleParFiles();
		if (moduleParFiles.length > 0) {
			final ModuleParameterFilesComplexType castorParameterConfig = new ModuleParameterFilesComplexType();
			ConfigFileComplexType[] castorConfigFiles = new ConfigFileComplexType[moduleParFiles.length];
			for (int i = 0; i < moduleParFiles.length; i++) {
				castorConfigFiles[i] = new ConfigFileComplexType();
				castorConfigFiles[i].setName(moduleParFiles[i].getName());
				castorConfigFiles[i].setVersion(moduleParFiles[i].getVersion());
			}
			castorParameterConfig.setModuleParameterFile(castorConfigFiles);
			usedConfigFiles.setModuleParameterFiles(castorParameterConfig);
		}
		//Dataset Config
		final FileDescriptor[] moduleDataSetFiles = getSpecificModuleDataSetFiles();
		if (moduleDataSetFiles.length > 0) {
			final ModuleDataSetFilesComplexType castorDataSetConfig = new ModuleDataSetFilesComplexType();
			ConfigFileComplexType[] castorConfigFiles = new ConfigFileComplexType[moduleDataSetFiles.length];
			for (int i = 0; i < moduleDataSetFiles.length; i++) {
				castorConfigFiles[i] = new ConfigFileComplexType();
				castorConfigFiles[i].setName(moduleDataSetFiles[i].getName());
				castorConfigFiles[i].setVersion(moduleDataSetFiles[i].getVersion());
			}
			castorDataSetConfig.setModuleDataSetFile(castorConfigFiles);
			usedConfigFiles.setModuleDataSetFiles(castorDataSetConfig);
		}
		return usedConfigFiles;
	}

	/**
	 * Converts each path to a File and reuses the File overload, which performs the same checks
	 * again and sets the archive type.
	 */
	public void setImportArchiveFiles(final String[] importFiles) {
		if (frozen)
			throw new IllegalStateException("The task properties owned by the data store are read only");
		if (importFiles == null)
			throw new NullPointerException("Argument 'importFiles' missing");

		final File[] files = new File[importFiles.length];
		for (int i = 0; i < importFiles.length; i++) {
			files[i] = new File(importFiles[i]);
		}
		setImportArchiveFiles(files);
	}

	public void setImportArchiveFiles(final File[] importFiles) {
		if (frozen)
			throw new IllegalStateException("The task properties owned by the data store are read only");
		if (importFiles == null)
			throw new NullPointerException("Argument 'importFiles' missing");
		// Switches the task to an import but keeps any earlier archive run ids, which
		// getArchiveTask then writes in preference to these files.
		archiveTaskType = ArchiveTaskType.IMPORT;
		importArchiveFiles = importFiles;
	}

	public void setExportArchiveFolder(final File exportFolder) {
		if (frozen)
			throw new IllegalStateException("The task properties owned by the data store are read only");
		// Null is accepted and means no folder, and getArchiveTask then omits it; this setter does
		// not change archiveTaskType.
		exportArchiveFolder = exportFolder;
	}

	public void setExportToSingleFile(final boolean option) {
		if (frozen)
			throw new IllegalStateException("The task properties owned by the data store are read only");
		exportToSingleFile = option;
	}

	public File getExportArchiveFolder() {
		return exportArchiveFolder;
	}

	public boolean isExportToSingleFile() {
		return exportToSingleFile;
	}

	/**
	 * Stores the array without copying, and without a frozen check.
	 */
	public void setAreaSelectionBytes(byte[] areaSelectionBytes) {
		this.areaSelectionBytes = areaSelectionBytes;
	}

	public byte[] getAreaSelectionBytes() {
		return areaSelectionBytes;
	}

	/**
	 * Stores the array without copying; null or an empty array both mean no location selection in
	 * toString.
	 */
	public void setLocationSelection(String[] locationIds) {
		this.locationIds = locationIds;
	}

	public String[] getLocationSelection() {
		return locationIds;
	}

	/**
	 * Sets the archive type together with the run ids, so calling this alone is enough to make
	 * getArchiveTask produce an element.
	 */
	public void setArchiveTaskRunIds(final String[] taskRunIds, final ArchiveTaskType taskType) {
		if (frozen)
			throw new IllegalStateException("The task properties owned by the data store are read only");
		if (taskType == null)
			throw new IllegalArgumentException("taskType == null");
		if (taskRunIds == null)
			throw new IllegalArgumentException("taskRunIds == null");
		this.archiveTaskType = taskType;
		this.archiveTaskRuns = taskRunIds;
	}

	public String[] getArchiveTaskRunIds() {
		return archiveTaskRuns;
	}

	public File[] getImportArchiveFiles() {
		return importArchiveFiles;
	}

	public ArchiveTaskType getArchiveTaskType() {
		return archiveTaskType;
	}
	//-------------------------------------------------------------------------------

	public void freeze() {
		// Only frozen-checking setters honour this flag; the unchecked setters still change a
		// frozen instance.
		frozen = true;
	}

	private void unfreeze() {
		frozen = false;
	}

	/**
	 * Object.clone copies only field references, so the copy shares its arrays, sets, task type
	 * and descriptors with the original; only the frozen flag is reset. Because the class
	 * implements Cloneable, clone does not throw here, and the catch only satisfies the compiler.
	 */
	public TaskProperties copy() throws DataStoreException {
		try {
			final TaskProperties taskProperties = (TaskProperties) clone();
			taskProperties.unfreeze();
			return taskProperties;
		} catch (CloneNotSupportedException e) {
			throw new DataStoreException(e.getMessage(), e);
		}
	}
	//-------------------------------------------------------------------------------

	public boolean isColdStateSelected() {
		// A cold state is one whose warm state search period is RelativePeriod.NEVER; with no
		// state selection the task counts as not cold.
		if (stateSelection == StateSelection.NONE) {
			return false;
		} else {
			return stateSelection.getWarmStateRelativeSearchPeriod() == RelativePeriod.NEVER;
		}
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * ModuleInstanceDescriptors.NONE becomes null, which means the whole workflow runs; any other
	 * value is reduced to a set of module instance ids.
	 */
	public void setModuleInstanceIdsIncludedInRun(final ModuleInstanceDescriptors moduleInstanceIdsIncludedInRun) {
		if (moduleInstanceIdsIncludedInRun == ModuleInstanceDescriptors.NONE) {
			this.moduleInstanceIdsIncludedInRun = null;
		} else {
			this.moduleInstanceIdsIncludedInRun = new HashSet<>(moduleInstanceIdsIncludedInRun.size());
			for (int i = 0, n = moduleInstanceIdsIncludedInRun.size(); i < n; i++) {
				this.moduleInstanceIdsIncludedInRun.add(moduleInstanceIdsIncludedInRun.get(i).getId());
			}
		}
	}

	public void setModuleInstanceIdsIncludedInRun(final ModuleInstanceDescriptor[] moduleInstanceIdsIncludedInRun) {
		// A null array means the whole workflow runs, while an empty array gives an empty set, so
		// no module instance is included.
		if (moduleInstanceIdsIncludedInRun == null) {
			this.moduleInstanceIdsIncludedInRun = null;
		} else {
			this.moduleInstanceIdsIncludedInRun = new HashSet<>(moduleInstanceIdsIncludedInRun.length);
			for (ModuleInstanceDescriptor moduleInstanceDescriptor : moduleInstanceIdsIncludedInRun) {
				this.moduleInstanceIdsIncludedInRun.add(moduleInstanceDescriptor.getId());
			}
		}
	}

	public Set<String> getModuleInstanceIdsIncludedInRun() {
		return moduleInstanceIdsIncludedInRun;
	}

	public void setModuleInstancesWithDebugLogLevel(final ModuleInstanceDescriptor[] moduleInstancesWithDebugLogLevel) {
		if (moduleInstancesWithDebugLogLevel == null) {
			this.moduleInstancesWithDebugLogLevel = null;
		} else {
			// Keeps the descriptors themselves, so contains depends on how
			// ModuleInstanceDescriptor defines equals and hashCode.
			this.moduleInstancesWithDebugLogLevel = new HashSet<>(Arrays.asList(moduleInstancesWithDebugLogLevel));
		}
	}

	public boolean hasModuleInstanceDebugLogLevel(final ModuleInstanceDescriptor moduleInstanceDescriptor) {
		if (moduleInstancesWithDebugLogLevel == null)
			return false;
		return moduleInstancesWithDebugLogLevel.contains(moduleInstanceDescriptor);
	}

	public long getRunExpiryMillis() {
		return runExpiryMillis;
	}

	//-------------------------------------------------------------------------------

	@Override
	public long getMemorySize() {
		// Reports only the shallow size of this object, without the memory held by its fields.
		return SHALLOW_MEMORY_SIZE;
	}

	public void setTaskType(nl.ixvodex.fews.openapi.TaskType task) {
		// The interface argument must be this package's TaskType implementation, or the cast
		// throws ClassCastException; the delegated setter then applies the null and frozen checks.
		setTaskType((TaskType)task);
	}

	public void setStateSelection(nl.ixvodex.fews.openapi.StateSelection stateSelection) {
		// Same cast rule as the task type variant: the argument must be this package's
		// StateSelection.
		setStateSelection((StateSelection)stateSelection);
	}

	public void setWhatIfScenarioDescriptor(nl.ixvodex.fews.openapi.WhatIfScenarioDescriptor descriptor) {
		// Same cast rule: the argument must be this package's WhatIfScenarioDescriptor, after
		// which the null and frozen checks apply.
		setWhatIfScenarioDescriptor((WhatIfScenarioDescriptor)descriptor);
	}
}
