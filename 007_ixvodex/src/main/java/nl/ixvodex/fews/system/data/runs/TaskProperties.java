/*
 * Holds the settings of one workflow task run: the workflow id, the schedule, forecast priority
 * and length, state selection, what-if scenario, archive import or export selection, active module
 * runs, and location and area selection. It converts them to and from the Castor XML binding type.
 * createFromXmlText unmarshals XML, and createTaskPropertiesFromCastor then fills a new instance
 * field by field. getXmlText and getCastorObject go the other way, leaving out values that hold
 * their "unset" marker, such as Long.MIN_VALUE. After freeze() most setters throw
 * IllegalStateException, and copy() returns an editable clone; NONE is a frozen shared placeholder
 * that several methods recognise by identity.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.ArchiveTaskComplexType;
import nl.ixvodex.fews.castor.ExportArchiveTaskComplexType;
import nl.ixvodex.fews.castor.ImportArchiveTaskComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType;
import nl.ixvodex.fews.castor.ScheduledTaskComplexType;
import nl.ixvodex.fews.castor.ScheduledTaskComplexTypeChoice;
import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.castor.TaskSelectionComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.types.ForecastPriorityStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.timeseries.TimesOfMonthDaylightSavingTimeStep;

import org.exolab.castor.xml.ValidationException;

public class TaskProperties implements Cloneable, MemorySizeProvider {
	/**
	 * Supplies the shallow memory size returned by getMemorySize.
	 */
	public static final Clasz<TaskProperties> clasz = Clasz.get(TaskProperties.class);

	/**
	 * GMT calendar passed to CastorUtils.createPropertiesComplexType when the properties are
	 * written; copy() shares this same instance with the clone because the field is copied by
	 * reference.
	 */
	private final Calendar calendar = FastGregorianCalendar.getInstance(TimeZoneUtils.GMT, Locale.US, null);

	/**
	 * Built by the private constructor with frozen set to true; toString, getTime0 and
	 * getMemorySize test for this exact instance.
	 */
	public final static TaskProperties NONE = new TaskProperties(true);

	private String description = "";
	private String userId = "";
	/**
	 * Long.MIN_VALUE means no expiry is set; getCastorObject then writes no run expiry time.
	 */
	private long runExpiryMillis = Long.MIN_VALUE;
	private boolean waitWhenAlreadyRunning = false;
	/**
	 * Set by freeze() and by the NONE constructor, cleared only by copy() on the clone; guarded
	 * setters check it after their null checks.
	 */
	private boolean frozen = false;
	private final String workflowId;

	/**
	 * Properties.NONE means no properties; getCastorObject writes a properties element only for
	 * other non-null values.
	 */
	private Properties properties = Properties.NONE;
	/**
	 * empty set: no modules included;
	 * null: all modules are included.
	 */
	private Set<String> moduleInstanceIdsIncludedInRun = null;
	/**
	 * null or empty set: no modules with debug logging.
	 */
	private Set<ModuleInstanceDescriptor> moduleInstancesWithDebugLogLevel = null;
	/**
	 * Default schedule is a single task due at the moment of construction; the constructor taking
	 * firstDueTimeMillis and the XML reader replace it.
	 */
	private TaskType taskType = new SingleTask(new Date(System.currentTimeMillis()));
	private ForecastPriority forecastPriority = ForecastPriority.NORMAL;
	/**
	 * Long.MIN_VALUE means unset; setForecastLength accepts only that marker or a non-negative
	 * value.
	 */
	private long forecastLength = Long.MIN_VALUE;
	private boolean makeForecastCurrent = false;
	private WhatIfScenarioDescriptor whatIfScenarioDescriptor = WhatIfScenarioDescriptor.NONE;
	private StateSelection stateSelection = StateSelection.NONE;
	private String ownerMcId;

	/**
	 * archiveTaskType picks what getArchiveTask writes: IMPORT writes the run ids if set and
	 * otherwise the import files, EXPORT writes run ids, folder and the single-file flag, and null
	 * writes no archive task.
	 */
	private String[] archiveTaskRuns = null;
	private File[] importArchiveFiles = null;
	private File exportArchiveFolder = null;
	private boolean exportToSingleFile = false;
	private ArchiveTaskType archiveTaskType = null;

	/**
	 * At least 1 when read from XML; getCastorObject writes it only when above 1.
	 */
	private int ensembleParts = 1;

	/**
	 * Each key is (task run id, module instance id or prefixed group id, ensemble id or null);
	 * setActiveModuleRunKeys keeps it non-null by replacing null with an empty array.
	 */
	private TripleKey<String, String, String>[] activeModuleRunKeys = TripleKey.clasz.emptyArray();

	// Area selection shape file
	private byte[] areaSelectionBytes = null;

	/**
	 * Null means no location selection; only a non-null array is written to XML.
	 */
	private String[] locationIds = null;

	/**
	 * Returns the field itself, so changing the array's elements changes this instance.
	 */
	public TripleKey<String, String, String>[] getActiveModuleRunKeys() {
		return activeModuleRunKeys;
	}
	
	/**
	 * Interns the id and leaves every other field at its default; createTaskPropertiesFromCastor
	 * builds its instances through this constructor.
	 */
	@Deprecated
	public TaskProperties(String workflowId) {
		Arguments.require.notNull(workflowId);
        this.workflowId = TextUtils.intern(workflowId);
		whatIfScenarioDescriptor = WhatIfScenarioDescriptor.NONE;
		ownerMcId = "none";
	}
	
	/**
	 * Same as the workflow constructor, but the single task is due at firstDueTimeMillis instead
	 * of at construction time.
	 */
	public TaskProperties(WorkflowDescriptor workflow, long firstDueTimeMillis) {
		this(workflow);
		this.taskType = new SingleTask(new Date(firstDueTimeMillis));
	}

	/**
	 * Takes the expiry, the wait flag and the auto-approve flag from the workflow; auto-approve
	 * becomes makeForecastCurrent.
	 */
	public TaskProperties(WorkflowDescriptor workflow) {
		Arguments.require.notNull(workflow);
		this.workflowId = workflow.getId();
		this.runExpiryMillis = workflow.getRunExpiryTimeMillis();
		this.waitWhenAlreadyRunning = workflow.isWaitWhenAlreadyRunning();
		this.makeForecastCurrent = workflow.isAutoApprove();
		this.whatIfScenarioDescriptor = WhatIfScenarioDescriptor.NONE;
		this.ownerMcId = "none";
	}

    /**
     * Sets the expiry explicitly; the forecast is not made current.
     */
    public TaskProperties(String workflowId, long runExpiryMillis) {
        Arguments.require.notNull(workflowId);
        this.workflowId = TextUtils.intern(workflowId);
		this.runExpiryMillis = runExpiryMillis;
		this.makeForecastCurrent = false;
		this.whatIfScenarioDescriptor = WhatIfScenarioDescriptor.NONE;
		this.ownerMcId = "none";
	}

	/**
	 * Copies expiry and auto-approve from the workflow but not the wait flag, which stays false;
	 * the scenario must be non-null.
	 */
	public TaskProperties(WorkflowDescriptor workflow, WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
		Arguments.require.notNull(workflow).notNull(whatIfScenarioDescriptor);
		this.workflowId = workflow.getId();
		this.runExpiryMillis = workflow.getRunExpiryTimeMillis();
		this.makeForecastCurrent = workflow.isAutoApprove();
		this.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
		this.ownerMcId = "none";
	}

	/**
	 * Used only for NONE: the due time is -1 ms, and frozen takes the argument's value.
	 */
	private TaskProperties(boolean none) {
		description = "none";
		workflowId = "none";
		taskType = new SingleTask(new Date(-1l));
		forecastPriority = ForecastPriority.NORMAL;
		ownerMcId = "none";
		this.frozen = none;
	}

	/**
	 * For subclasses: "none" placeholders, not frozen, default schedule at construction time.
	 */
	protected TaskProperties() {
		description = "none";
		workflowId = "none";
		forecastPriority = ForecastPriority.NORMAL;
		ownerMcId = "none";
	}

	/**
	 * Unmarshals without validation. If that fails, the schema location in the text is checked: a
	 * schema file other than taskProperties.xsd is reported as a corrupt tasks table. For example,
	 * text pointing at "other.xsd" gives the corrupt-table message. Otherwise a general
	 * unmarshalling error is thrown with the original cause.
	 */
	public static TaskProperties createFromXmlText(String xmlText, WhatIfScenarioDescriptor whatIfScenarioDescriptor,
			SystemActivityDescriptors systemActivityDescriptors) throws DataStoreException {
		Arguments.require.notNull(whatIfScenarioDescriptor);
		TaskPropertiesComplexType taskPropertiesComplexType;
		try {
			taskPropertiesComplexType = CastorUtils.unmarshallSkipValidation(xmlText, "TaskProperties", TaskPropertiesComplexType.class);
		} catch (Exception e) {
			String schemaFileName = null;
			try {
				schemaFileName = XmlUtils.getSchemaFileName(XmlUtils.getSchemaLocationString(xmlText));
				if (!TextUtils.equals(schemaFileName, "taskProperties.xsd")) {
					throw new DataStoreException("Corrupt tasks table. Invalid schema " + schemaFileName + " used for task properties: "
							+ xmlText, e);
				}
			} catch (DataStoreException corrupt) {
				throw corrupt;
			} catch (Exception ignored) {
			}
			throw new DataStoreException("Exception during unmarshalling task properties: '" + xmlText + "'", e);
		}
		return createFromCastor(taskPropertiesComplexType, whatIfScenarioDescriptor, systemActivityDescriptors);
	}

	/**
	 * Takes the workflow id from the XML itself.
	 */
	public static TaskProperties createFromCastor(TaskPropertiesComplexType taskPropertiesComplexType, WhatIfScenarioDescriptor whatIfScenarioDescriptor,
			SystemActivityDescriptors systemActivityDescriptors) throws DataStoreException {
		Arguments.require.notNull(taskPropertiesComplexType).notNull(whatIfScenarioDescriptor);
		return createTaskPropertiesFromCastor(taskPropertiesComplexType, null, whatIfScenarioDescriptor, systemActivityDescriptors);
	}

	/**
	 * A non-null workflowId overrides the one stored in the XML; null falls back to the XML value.
	 */
	public static TaskProperties createFromCastor(TaskPropertiesComplexType taskPropertiesComplexType, String workflowId,
			WhatIfScenarioDescriptor whatIfScenarioDescriptor, SystemActivityDescriptors systemActivityDescriptors) throws DataStoreException {
		Arguments.require.notNull(taskPropertiesComplexType);
        return createTaskPropertiesFromCastor(taskPropertiesComplexType, workflowId, whatIfScenarioDescriptor, systemActivityDescriptors);
	}

	/**
	 * The new instance is not frozen, so the guarded setters used below cannot throw
	 * IllegalStateException.
	 */
	private static TaskProperties createTaskPropertiesFromCastor(TaskPropertiesComplexType taskPropertiesComplexType, String workflowId,
			WhatIfScenarioDescriptor whatIfScenarioDescriptor, SystemActivityDescriptors systemActivityDescriptors) throws DataStoreException {
		if (workflowId == null)
			workflowId = TextUtils.intern(taskPropertiesComplexType.getWorkflowId());
        TaskProperties properties = new TaskProperties(workflowId);

		if (taskPropertiesComplexType.getProperties() != null) {
			try {
				properties.properties = CastorUtils.createPropertiesFromCastor(taskPropertiesComplexType.getProperties());
			} catch (ValidationException e) {
				throw new DataStoreException(e);
			}
		}

		// The scenario comes from the caller; the what-if id that getCastorObject writes is not
		// read back here.
		properties.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
		properties.ownerMcId = "none";

		if (taskPropertiesComplexType.getRunExpiryTime() != null) {
			try {
				// Caps the expiry at one hundred times the maximum length of a year, in
				// milliseconds.
				properties.runExpiryMillis = Math.min(CastorUtils.getMaximumMillisCastorCalendarTimeSpan(taskPropertiesComplexType
						.getRunExpiryTime()), 100 * TimeUnit.YEAR.getMaximumMillis());
			} catch (ValidationException e) {
				throw new DataStoreException(e);
			}
		}

		// With no entries the keys stay the empty array set by the field initializer.
		if (taskPropertiesComplexType.getActiveModuleInstanceRunsCount() > 0)
			properties.setActiveModuleRunKeys(loadActiveModuleRuns(taskPropertiesComplexType.getActiveModuleInstanceRuns()));

		if (taskPropertiesComplexType.getDescription() != null)
			properties.setDescription(taskPropertiesComplexType.getDescription());

		// The Castor array is stored as is, without a copy being made here.
		if (taskPropertiesComplexType.getSelectedLocationIdCount() > 0)
			properties.locationIds = taskPropertiesComplexType.getSelectedLocationId();

		// The shape file travels as Base64 text; the JDK decoder throws IllegalArgumentException
		// on malformed input, and that exception is not caught here.
		if (taskPropertiesComplexType.getAreaSelectionShapeFileBase64() != null)
			properties.areaSelectionBytes = Base64.getDecoder().decode(taskPropertiesComplexType.getAreaSelectionShapeFileBase64());

		try {
			// createTaskType dereferences the task selection, so XML without one fails here.
			properties.setTaskType(createTaskType(taskPropertiesComplexType.getTaskSelection()));
			properties
					.setForecastPriority(ForecastPriority.getForecastPriority(taskPropertiesComplexType.getForecastPriority().toString()));
			// Values of 0 or below become 1; for example, a stored 0 reads back as 1.
			properties.ensembleParts = Math.max(taskPropertiesComplexType.getEnsembleParts(), 1);

			if (taskPropertiesComplexType.getForecastLength() != null) {
				properties.setForecastLength(CastorUtils.createTimeSpanFromCastor(taskPropertiesComplexType.getForecastLength()));
			}

			properties.setMakeForecastCurrent(taskPropertiesComplexType.getMakeForcastCurrent());
			properties.setStateSelection(DataStoreCastorUtils.createStateSelectionFromCastor(taskPropertiesComplexType.getStateSelection()));

			// If both export and import elements are present, only export is used. For import, run
			// ids take priority over import files.
			final ArchiveTaskComplexType archiveTask = taskPropertiesComplexType.getArchiveTask();
			if (archiveTask != null) {
				final ExportArchiveTaskComplexType exportArchives = archiveTask.getExportArchives();
				final ImportArchiveTaskComplexType importArchives = archiveTask.getImportArchives();

				if (exportArchives != null) {

					properties.setArchiveTaskRunIds(exportArchives.getTaskRunId(), ArchiveTaskType.EXPORT);

					// A missing folder leaves exportArchiveFolder null, and getArchiveTask then
					// writes no folder.
					final String exportFolderStr = TextUtils.intern(exportArchives.getExportFolder());
					if (exportFolderStr != null) {
						properties.setExportArchiveFolder(new File(exportFolderStr));
					}
					properties.setExportToSingleFile(exportArchives.getExportToFile());
					
				} else if (importArchives != null) {
					if (importArchives.getTaskRunId() != null) {
						properties.setArchiveTaskRunIds(importArchives.getTaskRunId(), ArchiveTaskType.IMPORT);
					} else if (importArchives.getImportFile() != null){
						properties.setImportArchiveFiles(TextUtils.intern(importArchives.getImportFile()));
					}
				}
			}
			
			// setUserId turns a missing user id into "".
			properties.setUserId(TextUtils.intern(taskPropertiesComplexType.getUserId()));

			return properties;
		} catch (ValidationException e) {
			throw new DataStoreException("Exception during unmarshalling task run properties", e);
		}
	}

	/**
	 * Builds a single task when one is present and otherwise a scheduled task; the assert is
	 * checked only when assertions are enabled. A missing time0 shift becomes 0. An interval
	 * schedule passes the interval and no DST step, while a times-of-month schedule passes
	 * Long.MIN_VALUE as the interval plus the DST step.
	 */
	private static TaskType createTaskType(TaskSelectionComplexType taskSelectionComplexType) throws ValidationException {
		if (taskSelectionComplexType.getSingleTask() != null) {
			return new SingleTask(taskSelectionComplexType.getSingleTask().getTime0());
		} else {
			assert taskSelectionComplexType.getScheduledTask() != null;
			ScheduledTaskComplexType scheduledTaskComplexType = taskSelectionComplexType.getScheduledTask();
			Period schedulingPeriod = CastorUtils.createPeriodFromCastor(scheduledTaskComplexType.getSchedulingPeriod());
			ScheduledTaskComplexTypeChoice choice = scheduledTaskComplexType.getScheduledTaskComplexTypeChoice();
			TimeSpanComplexType schedulingTime0Shift = scheduledTaskComplexType.getSchedulingTime0Shift();
			long time0Shift = schedulingTime0Shift == null ? 0 : CastorUtils.createTimeSpanFromCastor(schedulingTime0Shift);
			if (choice.getSchedulingInterval() != null) {
				long schedulingInterval = CastorUtils.createTimeSpanFromCastor(choice.getSchedulingInterval());
				return new ScheduledTask(schedulingPeriod, schedulingInterval, null, time0Shift, scheduledTaskComplexType.getSuspendAllowed(),
						scheduledTaskComplexType.getCancelAllowed());
			} else {
				TimesOfMonthDaylightSavingTimeStep dstStep = CastorUtils.createFromCastor(choice.getScheduling());
				return new ScheduledTask(schedulingPeriod, Long.MIN_VALUE, dstStep, time0Shift, scheduledTaskComplexType.getSuspendAllowed(),
						scheduledTaskComplexType.getCancelAllowed());
			}
		}
	}

	/**
	 * Flattens every run's module ids into one key each and splits each id at its first '$'. For
	 * example, run "r1" with "ModA$ens1" gives ("r1", "ModA", "ens1"), and "ModA" alone gives
	 * ("r1", "ModA", null).
	 */
	private static TripleKey<String, String, String>[] loadActiveModuleRuns(ModuleInstanceRunKeyComplexType[] moduleRuns) {
		final List<TripleKey<String, String, String>> keys = new ArrayList<TripleKey<String, String, String>>();
		for (final ModuleInstanceRunKeyComplexType run : moduleRuns) {
			final String runId = run.getTaskRunId();
			final int count = run.getModuleInstanceIdCount();
			for (int i = 0; i < count; i++) {
				final String moduleId = run.getModuleInstanceId(i);
				// module instance id and ensemble id are separated by '$'
				final int idx = moduleId.indexOf('$');
				final String id = idx == -1 ? moduleId : moduleId.substring(0, idx);
				final String ensembleId = idx == -1 ? null : moduleId.substring(idx + 1);
				keys.add(new TripleKey<String, String, String>(runId, id, ensembleId));
			}

		}
		return TripleKey.clasz.newArrayFrom(keys);
	}
	
	/**
	 * Null becomes the empty array, so the field is never null.
	 */
	private void setActiveModuleRunKeys(TripleKey<String, String, String>[] moduleKeys) {
		if (moduleKeys == null)
			activeModuleRunKeys = TripleKey.clasz.emptyArray();
		else
			activeModuleRunKeys = moduleKeys;
	}

	/**
	 * Converts the runs to descriptors and delegates to the array overload.
	 */
	public void setActiveModuleRuns(ActiveModuleRuns activeModules) {
		setActiveModuleRuns(activeModules.toArray());
	}

	/**
	 * Replaces the keys with one per descriptor, in the descriptors' order, taking the task run
	 * id, the module instance id or prefixed group id, and the ensemble id.
	 */
	public void setActiveModuleRuns(ModuleRunDescriptor[] moduleRunDescriptors) {
		activeModuleRunKeys = TripleKey.clasz.newArrayFromMapped(moduleRunDescriptors, descriptor -> {
			final String id = descriptor.getTaskRunDescriptor().getId();
			final String moduleId = descriptor.getModuleInstanceIdOrPrefixedGroupId();
			final String ensembleId = descriptor.getEnsembleId();
			return new TripleKey<String, String, String>(id, moduleId, ensembleId);
		});
	}

	/**
	 * NONE prints only "NONE"; the what-if line appears only when a scenario is set, and the
	 * location line only for a non-empty selection.
	 */
	public String toString() {
		if (this == NONE)
			return "NONE";

		StringBuilder sb = new StringBuilder(100);
		sb.append("TaskProperties:\n");
		sb.append("  description:      " + description + "\n");
		sb.append("  workflow:         " + workflowId + "\n");
		sb.append("  taskType:         " + taskType + "\n");
		sb.append("  forecastPriority: " + forecastPriority + "\n");
		sb.append("  forecastLength:   " + forecastLength + "\n");
		if (whatIfScenarioDescriptor != WhatIfScenarioDescriptor.NONE)
			sb.append("  what-if scenario: " + whatIfScenarioDescriptor.getUserDefinedId() + "\n");
		sb.append("  stateSelection:   " + stateSelection + "\n");
		if (locationIds != null && locationIds.length > 0) {
			sb.append(" locationSelection: ");
			sb.append(TextUtils.join(locationIds, ' ', '\n'));
			sb.append('\n');
		}
		return sb.toString();
	}

	public String getWorkflowId() {
		return workflowId;
	}

	public TaskType getTaskType() {
		return taskType;
	}

	/**
	 * Null checks like this one run before the frozen check, so null is rejected even on a frozen
	 * instance.
	 */
	public void setTaskType(TaskType taskType) {
		Arguments.require.notNull(taskType);
		if (frozen)
			throw new IllegalStateException("The task properties owned by the data store are read only");
		this.taskType = taskType;
	}

	public ForecastPriority getForecastPriority() {
		return forecastPriority;
	}

	public void setForecastPriority(ForecastPriority forecastPriority) {
		Arguments.require.notNull(forecastPriority);
		if (frozen)
			throw new IllegalStateException("The task properties owned by the data store are read only");
		this.forecastPriority = forecastPriority;
	}

	public long getForecastLength() {
		return forecastLength;
	}

	public void setForecastLength(long forecastLength) {
		// Accepts the Long.MIN_VALUE "unset" marker or any value of 0 or more; for example, -5 is
		// rejected.
		Arguments.require.not(forecastLength < 0 && forecastLength != Long.MIN_VALUE);
		if (frozen)
			throw new IllegalStateException("The task properties owned by the data store are read only");
		this.forecastLength = forecastLength;
	}

	public StateSelection getStateSelection() {
		return stateSelection;
	}

	public void setStateSelection(StateSelection stateSelection) {
		Arguments.require.notNull(stateSelection);
		if (frozen)
			throw new IllegalStateException("The task properties owned by the data store are read only");
		this.stateSelection = stateSelection;
	}

	public void setOwnerMcId(String ownerMcId) {
		Arguments.require.notNull(ownerMcId);
		if (frozen)
			throw new IllegalStateException("The task properties owned by the data store are read only");
		this.ownerMcId = ownerMcId;
	}

	public String getOwnerMcId() {
		return ownerMcId;
	}

	/**
	 * Due time in milliseconds taken from the current task type.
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
	 * Rejects Long.MIN_VALUE and Long.MAX_VALUE as input. NONE yields Long.MIN_VALUE; any other
	 * instance asks its task type for the time0 that belongs to the given time.
	 */
	public long getTime0(long time) {
		Arguments.require.notEqualsMinMax(time);
		if (this == NONE)
			return Long.MIN_VALUE;
		else
			return taskType.computeTime0(new Date(time)).getTime();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		Arguments.require.notNull(description);
		if (frozen)
			throw new IllegalStateException("The task properties owned by the data store are read only");
		this.description = description;
	}

	public void setRunExpiryMillis(long runExpiryMillis) {
		this.runExpiryMillis = runExpiryMillis;
	}

	/**
	 * Writes the Castor object with the root name taskProperties and schema taskProperties.xsd;
	 * any failure is wrapped in DataStoreException.
	 */
	public String getXmlText() throws DataStoreException {
		try {
			return CastorUtils.getXmlText(getCastorObject(), "taskProperties", "taskProperties.xsd");
		} catch (Exception e) {
			throw new DataStoreException("Error creating xml task properties " + ExceptionUtils.getMessage(e), e);
		}
	}

	/**
	 * Description, user id, workflow id, task selection, priority, make-current flag and state
	 * selection are always written. Optional fields are written only when they differ from their
	 * "unset" value.
	 */
	TaskPropertiesComplexType getCastorObject() {
		TaskPropertiesComplexType taskPropertiesComplexType = new TaskPropertiesComplexType();
		if (properties != null && properties != Properties.NONE) {
			taskPropertiesComplexType.setProperties(CastorUtils.createPropertiesComplexType(properties, calendar));
		}
        taskPropertiesComplexType.setDescription(description);
        taskPropertiesComplexType.setUserId(userId);
        taskPropertiesComplexType.setWorkflowId(workflowId);
		taskPropertiesComplexType.setTaskSelection(taskType.toCastor());
		taskPropertiesComplexType
				.setForecastPriority(ForecastPriorityStringType.valueOf(forecastPriority
						.getName()));
		// A value of 1 is left out; the reader restores 1 through Math.max.
		if (ensembleParts > 1)
			taskPropertiesComplexType.setEnsembleParts(ensembleParts);
		if (forecastLength != Long.MIN_VALUE)
			taskPropertiesComplexType.setForecastLength(CastorUtils.getTimeSpanCastorObject(forecastLength));
		taskPropertiesComplexType.setMakeForcastCurrent(makeForecastCurrent);
		// Left out while it holds the Long.MIN_VALUE marker, so the reader keeps its default.
		if (runExpiryMillis != Long.MIN_VALUE)
			taskPropertiesComplexType.setRunExpiryTime(CastorUtils.getCalendarTimeSpanCastorObject(runExpiryMillis));
		if (whatIfScenarioDescriptor != WhatIfScenarioDescriptor.NONE)
			taskPropertiesComplexType.setWhatIfScenarioId(whatIfScenarioDescriptor.getUserDefinedId());
		taskPropertiesComplexType.setStateSelection(DataStoreCastorUtils.getStateSelectionCastorObject(stateSelection));

		if (areaSelectionBytes != null) {
			String encodeToString = Base64.getEncoder().encodeToString(areaSelectionBytes);
			taskPropertiesComplexType.setAreaSelectionShapeFileBase64(encodeToString);
		}

        // getArchiveTask returns null when no archive task type is set.
        taskPropertiesComplexType.setArchiveTask(getArchiveTask());

		// Always set, possibly to an empty array.
		taskPropertiesComplexType.setActiveModuleInstanceRuns(getCastorModuleRuns());

		if(locationIds !=null)
			taskPropertiesComplexType.setSelectedLocationId(locationIds);

		return taskPropertiesComplexType;
	}
    
    /**
     * Groups the keys by task run id so each run id becomes one Castor entry with all its
     * decorated module ids. Hash-based collections keep neither the order of entries nor of ids,
     * and equal keys collapse into one.
     */
    private ModuleInstanceRunKeyComplexType[] getCastorModuleRuns() {
		// Create map of <TaskRunId, module run keys>
		final Map<String, Set<TripleKey<String, String, String>>> moduleRunsMap = new HashMap<String, Set<TripleKey<String, String, String>>>();
		for (final TripleKey<String, String, String> key : activeModuleRunKeys) {
            String taskRunId = key.getKey0();
            Set<TripleKey<String, String, String>> moduleIds = moduleRunsMap.get(taskRunId);
			if (moduleIds == null) {
				moduleIds = new HashSet<TripleKey<String, String, String>>();
				CollectionUtils.extend(moduleRunsMap, taskRunId, moduleIds);
			}
			moduleIds.add(key);
		}

		// Get castor entries
		final Set<String> taskRunIds = moduleRunsMap.keySet();
		final List<ModuleInstanceRunKeyComplexType> entries = new ArrayList<ModuleInstanceRunKeyComplexType>(taskRunIds.size());
		for (final Map.Entry<String, Set<TripleKey<String, String, String>>> moduleRuns : moduleRunsMap.entrySet()) {
			final ModuleInstanceRunKeyComplexType entry = new ModuleInstanceRunKeyComplexType();
			entry.setTaskRunId(moduleRuns.getKey());
			final Set<TripleKey<String, String, String>> moduleIds = moduleRuns.getValue();
			for (final TripleKey<String, String, String> id : moduleIds)
				entry.addModuleInstanceId(ModuleInstanceIdDecorationUtils.decorate(id.getKey1(), id.getKey2(), -1, 0));
			entries.add(entry);
		}

		return Clasz.get(ModuleInstanceRunKeyComplexType.class).newArrayFrom(entries);
	}

	/**
	 * The type decides which element is filled; a null type returns null instead of an empty
	 * archive task.
	 */
	private ArchiveTaskComplexType getArchiveTask() {
		final ArchiveTaskComplexType returnValue = new ArchiveTaskComplexType();
		if (ArchiveTaskType.IMPORT.equals(archiveTaskType)) {
			final ImportArchiveTaskComplexType castorType = new ImportArchiveTaskComplexType();
			if (archiveTaskRuns != null) {
				castorType.setTaskRunId(archiveTaskRuns);
			}else if (importArchiveFiles != null) {
				castorType.setImportFile(Clasz.strings.newArrayFromMapped(importArchiveFiles, File::getAbsolutePath));
			}
			// Set to true whether run ids or files were written.
			castorType.setImportFromFile(true);
			returnValue.setImportArchives(castorType);
		} else if (ArchiveTaskType.EXPORT.equals(archiveTaskType)) {
			final ExportArchiveTaskComplexType castorType = new ExportArchiveTaskComplexType();
			if (archiveTaskRuns != null)
				castorType.setTaskRunId(archiveTaskRuns);
			if (exportArchiveFolder != null)
				castorType.setExportFolder(exportArchiveFolder.getAbsolutePath());
			castorType.setExportToFile(exportToSingleFile);
			returnValue.setExportArchives(castorType);
		} else {
			return null;
		}
		return returnValue;
	}

	public int getEnsembleParts() {
		return ensembleParts;
	}

	/**
	 * No lower bound is enforced here; only values above 1 reach the XML.
	 */
	public void setEnsembleParts(int ensembleParts) {
		this.ensembleParts = ensembleParts;
	}

	public boolean isMakeForecastCurrent() {
		return makeForecastCurrent;
	}

	public void setMakeForecastCurrent(boolean makeForecastCurrent) {
		if (frozen)
			throw new IllegalStateException("The task properties owned by the data store are read only");
		this.makeForecastCurrent = makeForecastCurrent;
	}

	/**
	 * Null when no scenario is set; otherwise the scenario's user-defined id.
	 */
	public String getWhatIfScenarioUserDefinedId() {
		if (whatIfScenarioDescriptor == WhatIfScenarioDescriptor.NONE)
			return null;
		else
			return whatIfScenarioDescriptor.getUserDefinedId();
	}

	public WhatIfScenarioDescriptor getWhatIfScenarioDescriptor() {
		return whatIfScenarioDescriptor;
	}

	public void setWhatIfScenarioDescriptor(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
		Arguments.require.notNull(whatIfScenarioDescriptor);
		if (frozen)
			throw new IllegalStateException("The task properties owned by the data store are read only");
		this.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
	}

	/**
	 * Null is stored as "", so getUserId never returns null.
	 */
	public void setUserId(String userId) {
		if (userId == null)
			userId = "";
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
	
	/**
	 * Turns each path string into a File and delegates to the public overload, which sets the
	 * IMPORT type.
	 */
	private void setImportArchiveFiles(String[] importArchiveFiles) {
		Arguments.require.notNull(importArchiveFiles);
		if (frozen)
			throw new IllegalStateException("The task properties owned by the data store are read only");
		setImportArchiveFiles(Clasz.files.newArrayFromMapped(importArchiveFiles, f -> new File(f)));
	}

	/**
	 * Sets the IMPORT type but leaves archiveTaskRuns as it is; getArchiveTask writes run ids
	 * instead of files whenever run ids are non-null.
	 */
	public void setImportArchiveFiles(File[] importArchiveFiles) {
		Arguments.require.notNull(importArchiveFiles);
		if (frozen)
			throw new IllegalStateException("The task properties owned by the data store are read only");
		this.archiveTaskType = ArchiveTaskType.IMPORT;
		this.importArchiveFiles = importArchiveFiles;
	}

	public void setExportArchiveFolder(File exportArchiveFolder) {
		if (frozen)
			throw new IllegalStateException("The task properties owned by the data store are read only");
		this.exportArchiveFolder = exportArchiveFolder;
	}
	
	public void setExportToSingleFile(boolean exportToFile) {
		if (frozen)
			throw new IllegalStateException("The task properties owned by the data store are read only");
		this.exportToSingleFile = exportToFile;
	}
	
	public File getExportArchiveFolder() {
		return exportArchiveFolder;
	}
	
	public boolean isExportToSingleFile() {
		return exportToSingleFile;
	}

	@SuppressWarnings("unused")
	public void setAreaSelectionBytes(byte[] areaSelectionBytes) {
		this.areaSelectionBytes = areaSelectionBytes;
	}

	public byte[] getAreaSelectionBytes() {
		return areaSelectionBytes;
	}

	public void setLocationSelection(String[] locationIds) {
		this.locationIds = locationIds;
	}

	public String[] getLocationSelection() {
		return locationIds;
	}

	/**
	 * The same run-id array serves import and export; archiveTaskType decides which one
	 * getArchiveTask writes.
	 */
	public void setArchiveTaskRunIds(String[] archiveTaskRuns, ArchiveTaskType archiveTaskType) {
		Arguments.require.notNull(archiveTaskType).notNull(archiveTaskRuns);
		if (frozen)
			throw new IllegalStateException("The task properties owned by the data store are read only");
		this.archiveTaskType = archiveTaskType;
		this.archiveTaskRuns = archiveTaskRuns;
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

	/**
	 * Only copy() clears this flag again, and only on the clone.
	 */
	public void freeze() {
		frozen = true;
	}

	private void unfreeze() {
		frozen = false;
	}

	/**
	 * Uses the inherited Object.clone, so the copy shares arrays, sets and the calendar with the
	 * original. Only the clone is unfrozen; the original stays frozen. A copy of NONE is not NONE
	 * itself, so toString prints its fields.
	 */
	public TaskProperties copy() throws DataStoreException {
		try {
			TaskProperties clone = (TaskProperties) clone();
			clone.unfreeze();
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new DataStoreException(e.getMessage(), e);
		}
	}

	/**
	 * A cold state means the warm-state search period is NEVER; without a state selection the
	 * answer is false.
	 */
	public boolean isColdStateSelected() {
		if (stateSelection == StateSelection.NONE)
			return false;
		return stateSelection.getWarmStateRelativeSearchPeriod() == RelativePeriod.NEVER;
	}

	public Properties getProperties() {
		return properties;
	}

	/**
	 * Null is accepted; getCastorObject then writes no properties.
	 */
	public void setProperties(Properties properties) {
		this.properties = properties;
	}
	
	/**
	 * Passing ModuleInstanceDescriptor.NONE stores null, meaning all modules; otherwise the ids of
	 * the given descriptors are collected, and an empty input means no modules.
	 */
	public void setModuleInstanceIdsIncludedInRun(ModuleInstanceDescriptors moduleInstanceIdsIncludedInRun) {
		if (moduleInstanceIdsIncludedInRun == ModuleInstanceDescriptor.NONE)
			this.moduleInstanceIdsIncludedInRun = null;
		else {
			this.moduleInstanceIdsIncludedInRun = new HashSet<String>(moduleInstanceIdsIncludedInRun.size());
			for (int i = 0; i < moduleInstanceIdsIncludedInRun.size(); ++i)
				this.moduleInstanceIdsIncludedInRun.add(moduleInstanceIdsIncludedInRun.get(i).getId());
		}
	}
	
	/**
	 * Null means all modules; an empty array gives an empty set, meaning no modules.
	 */
	public void setModuleInstanceIdsIncludedInRun(ModuleInstanceDescriptor[] moduleInstanceIdsIncludedInRun) {
		if (moduleInstanceIdsIncludedInRun == null)
			this.moduleInstanceIdsIncludedInRun = null;
		else {
			this.moduleInstanceIdsIncludedInRun = new HashSet<String>(moduleInstanceIdsIncludedInRun.length);
			for (final ModuleInstanceDescriptor descriptor:moduleInstanceIdsIncludedInRun)
				this.moduleInstanceIdsIncludedInRun.add(descriptor.getId());
		}
	}
	
	public Set<String> getModuleInstanceIdsIncludedInRun() {
		return moduleInstanceIdsIncludedInRun;
	}
	
	/**
	 * Null clears the set; otherwise duplicate descriptors collapse into one set entry.
	 */
	public void setModuleInstancesWithDebugLogLevel(ModuleInstanceDescriptor[] moduleInstancesWithDebugLogLevel) {
        if (moduleInstancesWithDebugLogLevel == null)
            this.moduleInstancesWithDebugLogLevel = null;
        else {
            this.moduleInstancesWithDebugLogLevel = new HashSet<ModuleInstanceDescriptor>(Arrays.asList(moduleInstancesWithDebugLogLevel));
        }
    }

    /**
     * False when no set is stored; otherwise membership relies on the descriptor's equals and
     * hashCode.
     */
    public boolean hasModuleInstanceDebugLogLevel(ModuleInstanceDescriptor moduleInstanceDescriptor) {
        if (moduleInstancesWithDebugLogLevel == null)
            return false;
        return moduleInstancesWithDebugLogLevel.contains(moduleInstanceDescriptor);
    }

    public long getRunExpiryMillis() {
		return runExpiryMillis;
	}
	
	public boolean isWaitWhenAlreadyRunning() {
		return waitWhenAlreadyRunning;
	}
	
	public void setWaitWhenAlreadyRunning(boolean waitWhenAlreadyRunning) {
		this.waitWhenAlreadyRunning = waitWhenAlreadyRunning;
	}
	
	/**
	 * NONE reports 0; any other instance reports the shallow size given by clasz.
	 */
	public long getMemorySize() {
		if (this == NONE)
			return 0;
		return clasz.getShallowMemorySize();
	}
}
