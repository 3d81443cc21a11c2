/*
 * Holds the settings of one configured workflow as a read-only value, mostly built by
 * createFromCastor from a parsed complex type plus the time steps and config file used to resolve
 * time spans, time zones and error messages. Parsing fills a default for each absent element,
 * rejects run expiry times under one hour and clears allowSelection on forecast workflows before
 * passing about forty values to a private constructor that checks nulls and negatives through
 * Arguments. A package-level constructor copies fields from a Builder, and a deprecated public one
 * supplies fixed defaults and also creates the NONE sentinel. Equality, ordering and the
 * superclass hash depend on the id alone, while the identity key is a separate per-instance
 * counter value.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.WorkflowDescriptorComplexType;
import nl.ixvodex.fews.castor.WorkflowDescriptorComplexTypeChoice;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.ComparableEntry;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IdentityKeyProvider;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class WorkflowDescriptor 
	extends ComparableEntry<WorkflowDescriptor>
	implements Identifiable, MemorySizeProvider, IdentityKeyProvider, None
{
	/**
	 * Class metadata whose shallow memory size getMemorySize adds to the size of the description.
	 */
	public static final Clasz<WorkflowDescriptor> clasz = Clasz.get(WorkflowDescriptor.class);
	
	private static final Logger log = LogManager.getLogger();

	/**
	 * Shared sentinel built through the deprecated constructor; toString, getMemorySize and isNone
	 * recognise it by reference identity, not by its id.
	 */
	public static final WorkflowDescriptor NONE = new WorkflowDescriptor("none", "none", "", true, true, true, false);

	/**
	 * Drawn from IdentityKey.next() for each new instance, so two descriptors with the same id
	 * still get different keys; fastEquals and compareToEntry do not use it.
	 */
	private final long identityKey = IdentityKey.next();
	private final String id;
	private final boolean allowSelectionSpecificCalculation;
	private final String name;
	private final String description;
	private final String workflowFileName;
	/**
	 * Milliseconds; createFromCastor stores 0 here and Long.MAX_VALUE in maxForecastLength when
	 * the elements are absent.
	 */
	private final long minForecastLength;
	private final long maxForecastLength;
	private final StateSelection stateSelection;
	private final boolean visible;
	private final boolean forecast;
	private final boolean waitWhenAlreadyRunning;
	private final boolean allowApprove;
	private final boolean allowEnsembleMemberSelection;
	private final boolean autoApprove;
	/**
	 * Set from castor.hasAutoApprove(), so callers can tell a configured autoApprove from the
	 * value getAutoApprove returns when the element is absent.
	 */
	private final boolean autoApprovedIsDefined;
	private final String approvalEventCode;
	private final boolean autoSetSystemTime;
	private final boolean showWarningInLogCompletion;
	private final boolean onlyCheckThresholdChangedSeries;
	/**
	 * Lazily filled cache for toString, which is why this one field is not final.
	 */
	private String toString = null;
	/**
	 * Long.MAX_VALUE means no timeout was configured; getTimeOutMillis maps it to four hours and
	 * isTimeOutConfigured tests for it.
	 */
	private final long timeOutMillis;


	private final TimeZone timeZone;

    /**
     * Null when the configuration gives no cardinal time step.
     */
    private final TimeStep cardinalTimeStep;
	private final boolean shiftAllExportedStatesToTime0;

    private final boolean schedulingAllowed;
	/**
	 * Long.MIN_VALUE when no expiry is configured; a configured value lies between one hour and
	 * 100 years.
	 */
	private final long runExpiryTimeMillis;
	private final long waterCoachDelaySpanMillis;
	/**
	 * Long.MAX_VALUE from createFromCastor when absent; defaultSchedulingPeriod and
	 * minSchedulingInterval default to 0, and the deprecated constructor passes -1 for all three.
	 */
	private final long maxSchedulingPeriod;
	private final long defaultSchedulingPeriod;
	private final long minSchedulingInterval;
	/**
	 * Integer.MAX_VALUE from createFromCastor when the element is absent.
	 */
	private final int maxNumberRuns;
	private final int maxEnsembleParts;
    /**
     * The four permission strings stay null when not configured.
     */
    private final String runPermission;
	private final String viewPermission;
	private final String deletePermission;
    private final String approvePermission;
	private final boolean deleteByCreatorAllowed;
    private final Properties moduleConfigProperties;

    /**
     * Stored as passed in; the getters hand out unmodifiable views over this list.
     */
    private final List<String> enabledModifierGroups;

	private final List<String> inputWorkflowIds;

	/**
	 * The file this descriptor was read from; descriptors built from a Builder hold
	 * ConfigFile.NONE.
	 */
	private final ConfigFile descriptorsConfigFile;


	/**
	 * Converts one parsed descriptor into an instance, resolving time spans, the time zone and the
	 * cardinal time step against configFile; conversion failures and the expiry check surface as
	 * thrown exceptions.
	 */
	public static WorkflowDescriptor createFromCastor(WorkflowDescriptorComplexType castor, TimeSteps timeSteps, ConfigFile configFile) throws Exception
	{
		// Strings are interned; the assert only runs when assertions are enabled, and the
		// constructor's notNull check rejects a null id anyway.
		String id = TextUtils.intern(castor.getId());
		assert id != null;
		// Name and workflow file name fall back to the id, description to an empty string.
		String name = TextUtils.intern(castor.getName(), id);
		String description = TextUtils.intern(castor.getDescription(), "");
        String workflowFileName = TextUtils.intern(castor.getWorkflowFileName(), id);
		// Resolved before the cardinal time step because that step is built in this time zone; GMT
		// is used when none is configured.
		TimeZone timeZone = CastorUtils.createTimeZoneFromCastor(castor.getTimeZone(), TimeZoneUtils.GMT, configFile);
        TimeStep cardinalTimeStep = castor.getCardinalTimeStep() != null
            ? DataStoreCastorUtils.createTimeStepFromCastor(castor.getCardinalTimeStep(), timeSteps, timeZone, configFile)
            : null;
		final TimeSpanComplexType timeOut = castor.getTimeOut();
		// An absent timeout is stored as the Long.MAX_VALUE sentinel rather than a real duration.
		long timeOutMillis = timeOut == null ? Long.MAX_VALUE : CastorUtils.createTimeSpanObjectFromCastor(timeOut, configFile).getMillis();

		// An absent element yields the shared immutable empty list.
		List<String> enabledModifierGroups = castor.getEnabledModifierGroups() == null
			? Collections.<String> emptyList()
			: new ArrayList<String>(castor.getEnabledModifierGroups().getGroupIdCount());
		// The bound is 0 when the element is absent, so nothing is ever added to the immutable
		// empty list, which would throw on add.
		for (int i = 0, lo = castor.getEnabledModifierGroups() == null ? 0 : castor.getEnabledModifierGroups().getGroupIdCount(); i < lo; i++)
        	enabledModifierGroups.add(TextUtils.intern(castor.getEnabledModifierGroups().getGroupId(i)));

		// Same pattern for input workflow ids: a count of 0 gives the immutable empty list and the
		// loop then runs zero times.
		List<String> inputWorkflowIds = castor.getInputWorkflowIdCount() == 0
			? Collections.<String> emptyList()
			: new ArrayList<String>(castor.getInputWorkflowIdCount());
		for (int i = 0, lo = castor.getInputWorkflowIdCount(); i < lo; i++)
			inputWorkflowIds.add(TextUtils.intern(castor.getInputWorkflowId(i)));
					
		// Scheduling is allowed unless the configuration explicitly says otherwise.
		boolean schedulingAllowed = true;
		if (castor.hasSchedulingAllowed())
			schedulingAllowed = castor.getSchedulingAllowed();

		int maxNumberRuns = Integer.MAX_VALUE;
		if (castor.hasMaxNumberRuns())
			maxNumberRuns = castor.getMaxNumberRuns();

		// For example a configured 0 becomes 1 and 5 stays 5.
		int maxEnsembleParts = Math.max(1, castor.getMaxEnsembleParts()); // min value is 1
		
		// An absent maximum scheduling period means no limit.
		long maxSchedulingPeriod = Long.MAX_VALUE;
		if (castor.getMaxSchedulingPeriod() != null)
			maxSchedulingPeriod = CastorUtils.createTimeSpanFromCastor(castor.getMaxSchedulingPeriod(), configFile);

		long defaultSchedulingPeriod = 0;
		if (castor.getDefaultSchedulingPeriod() != null)
			defaultSchedulingPeriod = CastorUtils.createTimeSpanFromCastor(castor.getDefaultSchedulingPeriod(), configFile);

		long minSchedulingInterval = 0;
		if (castor.getMinSchedulingInterval() != null)
			minSchedulingInterval = CastorUtils.createTimeSpanFromCastor(castor.getMinSchedulingInterval(), configFile);

		// Each permission keeps null when its element is absent, which callers see as not
		// configured.
		String runPermission = null;
		if (castor.getRunPermission() != null)
			runPermission = castor.getRunPermission();

		String viewPermission = null;
		if (castor.getViewPermission() != null)
			viewPermission = castor.getViewPermission();

		String deletePermission = null;
		if (castor.getDeletePermission() != null)
			deletePermission = castor.getDeletePermission();

		boolean deleteByCreatorAllowed = false;
		if (castor.hasDeleteByCreatorAllowed())
			deleteByCreatorAllowed = castor.getDeleteByCreatorAllowed();

		String approvePermission = null;
		if (castor.getApprovePermission() != null)
			approvePermission = castor.getApprovePermission();
		// Defaults to false when the element is absent.
		boolean showWarningInLogCompletion= false;
		if(castor.hasShowWarningInLogCompletion()){
			showWarningInLogCompletion = castor.getShowWarningInLogCompletion();
		}
		// Properties.NONE when the choice is absent; otherwise the properties element is used and
		// moduleConfigProperties only when properties is null.
		final WorkflowDescriptorComplexTypeChoice properties = castor.getWorkflowDescriptorComplexTypeChoice();
		Properties moduleConfigProperties;
		if (properties == null)
			moduleConfigProperties = Properties.NONE;
		else
		    moduleConfigProperties = CastorUtils.createPropertiesFromCastor(ObjectUtils.defaultIfNull(properties.getProperties(), properties.getModuleConfigProperties()), configFile);

        // Long.MIN_VALUE stays when no expiry is configured, so the one-hour check only applies to
        // configured values.
        long runExpiryTimeMillis = Long.MIN_VALUE;
		if (castor.getRunExpiryTime() != null)
		{
			// Capped at 100 years; a configured 30 minutes gives 1,800,000 ms, which is below
			// 3,600,000 and makes the method throw.
			runExpiryTimeMillis = Math.min(CastorUtils.getMaximumMillisCastorCalendarTimeSpan(castor.getRunExpiryTime(), configFile),
										   100 * TimeUnit.YEAR.getMaximumMillis());
			// one hour
			if (runExpiryTimeMillis < 3600000L)
			{
				throw configFile.error("WorkflowDescriptor %s has an expiry time smaller than one hour! Please increase expiry time.", id);
			}
		}

		// 0 when absent; the constructor rejects negative values.
		long waterCoachDelaySpanMillis = castor.getWaterCoachDelay() == null ? 0 :
			CastorUtils.getMaximumMillisCastorCalendarTimeSpan(castor.getWaterCoachDelay(), configFile);

		long minForecastLength = castor.getMinForecastLength() == null ? 0 :
				CastorUtils.createTimeSpanFromCastor(castor.getMinForecastLength(), configFile);

		long maxForecastLength = castor.getMaxForecastLength() == null ? Long.MAX_VALUE :
				CastorUtils.createTimeSpanFromCastor(castor.getMaxForecastLength(), configFile);

		// StateSelection.NONE stands in for an absent element because the constructor requires a
		// non-null state selection.
		StateSelection stateSelection = castor.getStateSelection() == null ? StateSelection.NONE :
				DataStoreCastorUtils.createStateSelectionFromCastor(castor.getStateSelection(), configFile);

		// A forecast workflow with allowSelection is logged and downgraded instead of failing,
		// because the constructor's not(forecast && allowSelectionSpecificCalculation) check would
		// otherwise reject it.
		boolean allowSelection = castor.getAllowSelection();
		if (allowSelection && castor.getForecast())
		{
			log.error("Config.Error. It is not allowed to configure a forecast workflow with the allowSelection option set to true");
			allowSelection = false;
		}
		// Stored in the field onlyCheckThresholdChangedSeries, whose name differs slightly.
		boolean onlyCheckThresholdsOfChangedSeries = castor.getOnlyCheckThresholdsOfChangedSeries();
		// Arguments are matched to the private constructor purely by position; many booleans sit
		// next to each other, so a swapped pair still compiles, for example autoApprove,
		// hasAutoApprove and allowEnsembleMemberSelection.
		return new WorkflowDescriptor(id, name, description, workflowFileName, minForecastLength, maxForecastLength, stateSelection,
			runExpiryTimeMillis, castor.getVisible(), castor.getForecast(),
			castor.getWaitWhenAlreadyRunning(), castor.getAllowApprove(),
			castor.getAutoApprove(), castor.hasAutoApprove(), castor.getAllowEnsembleMemberSelection(),
			castor.getApprovalEventCode(), castor.getAutoSetSystemTime(),
			schedulingAllowed, maxSchedulingPeriod, defaultSchedulingPeriod, minSchedulingInterval,
			maxNumberRuns, maxEnsembleParts,
			runPermission, viewPermission, deletePermission, approvePermission,
			cardinalTimeStep, castor.getShiftAllExportedStatesToTime0(), deleteByCreatorAllowed, moduleConfigProperties,
			enabledModifierGroups, inputWorkflowIds,
            timeZone, waterCoachDelaySpanMillis, timeOutMillis, configFile, allowSelection,showWarningInLogCompletion, onlyCheckThresholdsOfChangedSeries);
	}
	
	/**
	 * Always false for forecast workflows created by createFromCastor.
	 */
	public boolean isSelectionSpecificCalculationAllowed()
	{
		return allowSelectionSpecificCalculation;
	}

	private WorkflowDescriptor(final String id, final String name, final String description, final String workflowFileName,
							   final long minForecastLength, final long maxForecastLength, StateSelection stateSelection, final long runExpiryTimeMillis,
							   final boolean visible, final boolean forecast,
							   final boolean waitWhenAlreadyRunning, final boolean allowApprove,
							   final boolean autoApprove, final boolean autoApprovedIsDefined,final boolean allowEnsembleMemberSelection,
							   final String approvalEventCode, final boolean autoSetSystemTime,
							   final boolean schedulingAllowed, final long maxSchedulingPeriod, final long defaultSchedulingPeriod,
							   final long minSchedulingInterval, final int maxNumberRuns, final int maxEnsembleParts,
							   final String runPermission, final String viewPermission,
							   final String deletePermission, String approvePermission,
							   final TimeStep cardinalTimeStep, final boolean shiftAllExportedStatesToTime0,
							   final boolean deleteByCreatorAllowed, final Properties moduleConfigProperties,
								final List<String> enabledModifierGroups,	final List<String> inputWorkflowIds, final TimeZone timeZone,
	                            final long waterCoachDelaySpanMillis,final long timeOutMillis, final ConfigFile descriptorsConfigFile,
								final boolean allowSelectionSpecificCalculation,final boolean showWarningInLogCompletion,
								final boolean onlyCheckThresholdChangedSeries)
	{
        // The chain checks the required non-null values, non-negative water coach delay and
        // timeout, and the forecast-versus-selection rule before the id hash reaches the
        // superclass.
        super(Arguments.require.notNull(id)
                     .notNull(name)
                     .notNull(description)
                     .notNull(workflowFileName)
                     .not(forecast && allowSelectionSpecificCalculation)
                     .nullable(moduleConfigProperties)
                     .notNull(timeZone)
                     .notNull(stateSelection)
                     .notNegative(waterCoachDelaySpanMillis)
					 .notNegative(timeOutMillis)
                     .notNull(moduleConfigProperties)
                     .toSuper(hash(id)));

		// Lists and other references are stored as given, without copying.
		this.id = id;
		this.name = name;
		this.description = description;
		this.workflowFileName = workflowFileName;
		this.visible = visible;
		this.forecast = forecast;
		this.waitWhenAlreadyRunning = waitWhenAlreadyRunning;
		this.minForecastLength = minForecastLength;
		this.maxForecastLength = maxForecastLength;
		this.stateSelection = stateSelection;
		this.allowApprove = allowApprove;
		this.autoApprove = autoApprove;
		this.autoApprovedIsDefined =autoApprovedIsDefined;
		this.allowEnsembleMemberSelection = allowEnsembleMemberSelection;
		this.approvalEventCode=approvalEventCode;
		this.autoSetSystemTime=autoSetSystemTime;
		this.cardinalTimeStep = cardinalTimeStep;
		this.shiftAllExportedStatesToTime0 = shiftAllExportedStatesToTime0;
		this.runExpiryTimeMillis = runExpiryTimeMillis;

		this.schedulingAllowed = schedulingAllowed;
		this.maxSchedulingPeriod = maxSchedulingPeriod;
		this.defaultSchedulingPeriod = defaultSchedulingPeriod;
		this.minSchedulingInterval = minSchedulingInterval;
		this.maxNumberRuns = maxNumberRuns;
		this.maxEnsembleParts = maxEnsembleParts;
		this.runPermission = runPermission;
		this.viewPermission = viewPermission;
		this.deletePermission = deletePermission;
        this.approvePermission = approvePermission;
		this.deleteByCreatorAllowed = deleteByCreatorAllowed;
		this.moduleConfigProperties = moduleConfigProperties;
		this.enabledModifierGroups = enabledModifierGroups;
		this.inputWorkflowIds= inputWorkflowIds;
		this.timeZone = timeZone;
		this.waterCoachDelaySpanMillis = waterCoachDelaySpanMillis;
		this.timeOutMillis = timeOutMillis;
		this.descriptorsConfigFile = descriptorsConfigFile;
		this.allowSelectionSpecificCalculation = allowSelectionSpecificCalculation;
		this.showWarningInLogCompletion = showWarningInLogCompletion;
		this.onlyCheckThresholdChangedSeries = onlyCheckThresholdChangedSeries;
	}

	/**
	 * Only the id is checked here; every other value is taken from the builder as it stands,
	 * except that a null workflow file name falls back to the id.
	 */
	WorkflowDescriptor(Builder builder) {
		super(Arguments.require.notNull(builder.id)
				.toSuper(hash(builder.id)));
		this.id = builder.id;
		this.name = builder.name;
		this.description = builder.description;
		this.workflowFileName = TextUtils.defaultIfNull(builder.workflowFileName, builder.id);
		this.visible = builder.visible;
		this.forecast = builder.forecast;
		this.waitWhenAlreadyRunning = builder.waitWhenAlreadyRunning;
		this.minForecastLength = builder.minForecastLength;
		this.maxForecastLength = builder.maxForecastLength;
		this.stateSelection = builder.stateSelection;
		this.allowApprove = builder.allowApprove;
		this.autoApprove = builder.autoApprove;
		this.allowEnsembleMemberSelection = builder.allowEnsembleMemberSelection;
		this.autoApprovedIsDefined = builder.autoApprovedIsDefined;
		this.approvalEventCode = builder.approvalEventCode;
		this.autoSetSystemTime = builder.autoSetSystemTime;
		this.cardinalTimeStep = builder.cardinalTimeStep;
		this.shiftAllExportedStatesToTime0 = builder.shiftAllExportedStatesToTime0;
		this.runExpiryTimeMillis = builder.runExpiryTimeMillis;

		this.schedulingAllowed = builder.schedulingAllowed;
		this.maxSchedulingPeriod = builder.maxSchedulingPeriod;
		this.defaultSchedulingPeriod = builder.defaultSchedulingPeriod;
		this.minSchedulingInterval = builder.minSchedulingInterval;
		this.maxNumberRuns = builder.maxNumberRuns;
		this.maxEnsembleParts = builder.maxEnsembleParts;
		this.runPermission = builder.runPermission;
		this.viewPermission = builder.viewPermission;
		this.deletePermission = builder.deletePermission;
		this.approvePermission = builder.approvePermission;
		this.deleteByCreatorAllowed = builder.deleteByCreatorAllowed;
		this.moduleConfigProperties = builder.moduleConfigProperties;
		this.enabledModifierGroups = builder.enabledModifierGroups;
		this.inputWorkflowIds = builder.inputWorkflowIds;
		this.timeZone = builder.timeZone;
		this.waterCoachDelaySpanMillis = builder.waterCoachDelaySpanMillis;
		this.timeOutMillis = builder.timeOutMillis;
		this.descriptorsConfigFile = ConfigFile.NONE;
		this.allowSelectionSpecificCalculation = builder.allowSelectionSpecificCalculation;
		this.showWarningInLogCompletion = builder.showWarningInLogCompletion;
		this.onlyCheckThresholdChangedSeries = builder.onlyCheckThresholdChangedSeries;
	}

	/**
	 * Fills fixed defaults: the workflow file name is the id, scheduling periods are -1,
	 * maxEnsembleParts is 1, the timeout is the Long.MAX_VALUE sentinel, the time zone is GMT and
	 * the lists are fresh empty ArrayLists.
	 */
	@Deprecated
	public WorkflowDescriptor(final String id, final String name, final String description, final boolean visible, final boolean forecast, 
	                final boolean allowApprove, final boolean autoApprove) {
		this(id, name, description, id, 0, Long.MAX_VALUE, StateSelection.NONE, Long.MIN_VALUE, visible, forecast, false,  allowApprove, autoApprove, false, false, null, false, true, -1L, -1L, -1L, -1, 1, null, null, null, null, null, false, false, Properties.NONE, new ArrayList<String>(0), new ArrayList<String>(0), TimeZoneUtils.GMT, 0, Long.MAX_VALUE, null, false, false, false);
	}

	/**
	 * An unmodifiable view, so it reflects the stored list but cannot change it.
	 */
	public List<String> getEnabledModifierGroups()
	{
		return Collections.unmodifiableList(enabledModifierGroups);
	}

	public List<String> getInputWorkflowIds()
	{
		return Collections.unmodifiableList(inputWorkflowIds);
	}
	@Override
	public long getIdentityKey() {
		return identityKey;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}

	public String getWorkflowFileName() {
		return workflowFileName;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public boolean isForecast() {
		return forecast;
	}

	public boolean isWaitWhenAlreadyRunning() {
		return waitWhenAlreadyRunning;
	}
	
	public boolean isAllowEnsembleMemberSelection() {
		return allowEnsembleMemberSelection;
	}

	public boolean isAllowApprove() {
		return allowApprove;
	}

	public boolean isAutoApprove() {
		return autoApprove;
	}

	/**
	 * True only when the configuration set autoApprove explicitly.
	 */
	public boolean isAutoApprovedIsDefined() {
		return autoApprovedIsDefined;
	}
	
	public String getApprovalEventCode() {
		return approvalEventCode;
	}

	public boolean isAutoSetSystemTime() {
		return autoSetSystemTime;
	}
	
	public boolean isShowWarningInLogCompletion() {
		return showWarningInLogCompletion;
	}


	/**
	 * Returns "NONE" for the sentinel, the bare id when name equals id, and otherwise name then
	 * id, e.g. name "Rainfall" with id "rain" gives "Rainfall (rain)"; the result is cached after
	 * the first call.
	 */
	@Override
	public String toString() {
		if (this == NONE) return "NONE";
		if (toString == null) {
			if (name.equals(id)) {
				toString = id;
			} else {
				toString = String.format("%s (%s)", name, id);
			}
		}
		return toString;
	}

	public long getRunExpiryTimeMillis() {
		return runExpiryTimeMillis;
	}
	
	public String getApprovePermission() {
		return approvePermission;
	}

	public String getDeletePermission() {
		return deletePermission;
	}

    public String getRunPermission()
    {
        return runPermission;
    }

	public String getViewPermission() {
		return viewPermission;
	}

    public boolean isSchedulingAllowed() {
        return schedulingAllowed;
    }
	
    public long getMaxSchedulingPeriod() {
        return maxSchedulingPeriod;
    }

    public long getDefaultSchedulingPeriod() {
	    return defaultSchedulingPeriod;
    }

	public long getMinSchedulingInterval()
	{
		return minSchedulingInterval;
	}

	public int getMaxNumberRuns() {
        return maxNumberRuns;
    }

    public int getMaxEnsembleParts() {
        return maxEnsembleParts;
    }

	public long getMinForecastLength() {
		return minForecastLength;
	}

	public long getMaxForecastLength() {
		return maxForecastLength;
	}

	public StateSelection getStateSelection() {
		return stateSelection;
	}

	public TimeStep getCardinalTimeStep() {
        return cardinalTimeStep;
    }

    public boolean isDeleteByCreatorAllowed()
    {
        return deleteByCreatorAllowed;
    }

	public Properties getModuleConfigProperties() {
		return moduleConfigProperties;
	}

    public TimeZone getTimeZone() {
        return timeZone;
    }

	public boolean isShiftAllExportedStatesToTime0() {
		return shiftAllExportedStatesToTime0;
	}

	/**
	 * Two descriptors count as equal when their ids match; every other field is ignored.
	 */
	@Override public boolean fastEquals(WorkflowDescriptor descriptor) {
		if (this == descriptor) return true;
		if (descriptor == null) return false;
		return (TextUtils.equals(id, descriptor.id));
	}

	public boolean idEquals(String id) {
		return TextUtils.equals(this.id, id);
	}

	public long getWaterCoachDelaySpanMillis() {
		return waterCoachDelaySpanMillis;
	}

	/**
	 * Maps the unconfigured sentinel to 14,400,000 ms, that is 4 × 3,600,000, so callers always
	 * get a finite timeout.
	 */
	public long getTimeOutMillis() {
		if (timeOutMillis == Long.MAX_VALUE) {
			// default of four hours
			return 14400000L;
		} else {
			return timeOutMillis;
		}
	}

	/**
	 * Distinguishes a configured timeout from the four-hour value getTimeOutMillis reports by
	 * default.
	 */
	public boolean isTimeOutConfigured() {
		return timeOutMillis != Long.MAX_VALUE;
	}

	public ConfigFile getDescriptorsConfigFile() {
		return descriptorsConfigFile;
	}

	public boolean isOnlyCheckThresholdChangedSeries()
	{
		return onlyCheckThresholdChangedSeries;
	}

	/**
	 * Orders by id with String.compareTo, in line with fastEquals, which also looks only at the
	 * id.
	 */
	@Override public int compareToEntry(WorkflowDescriptor descriptor) {
		if (descriptor == this) return 0;
		return id.compareTo(descriptor.id);
	}

	/**
	 * Counts the shallow object size plus the description string only; the sentinel reports 0.
	 */
	@Override
	public long getMemorySize() {
		if (this == NONE) return 0;
		return clasz.getShallowMemorySize() +
		       MemorySizeUtils.sizeOf(description);
	}
	/**
	 * True only for the shared NONE instance, tested by reference.
	 */
	@Override
	public boolean isNone() {
		return this == NONE;
	}
}
