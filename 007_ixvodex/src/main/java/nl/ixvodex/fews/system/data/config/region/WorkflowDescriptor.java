/*
 * Holds the settings of one configured workflow in final fields and builds them from a descriptor
 * parsed by Castor from XML. createFromCastor reads each optional element and uses a default or
 * sentinel when it is absent: GMT zone, Long.MAX_VALUE for time out and upper limits,
 * Long.MIN_VALUE for run expiry, empty lists, and NONE properties and state selection. It checks a
 * few values, then passes everything to the private constructor, which checks its arguments before
 * assigning fields. A subclass of the abstract Builder is a second route that copies its fields
 * without those checks. Equality and hashing use only the id, and the shared NONE instance is
 * special-cased by identity in toString, hashCode and getMemorySize.
 */
package nl.ixvodex.fews.system.data.config.region;

import static nl.ixvodex.fews.common.config.CastorUtils.createPropertiesFromCastor;
import static nl.ixvodex.fews.common.config.CastorUtils.createTimeSpanObjectFromCastor;
import static nl.ixvodex.fews.common.config.CastorUtils.createTimeZoneFromCastor;
import static nl.ixvodex.util.Arguments.require;
import static nl.ixvodex.util.TextUtils.intern;
import static nl.ixvodex.util.TimeZoneUtils.GMT;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.WorkflowDescriptorComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IdentityKeyProvider;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public final class WorkflowDescriptor implements Identifiable, MemorySizeProvider, IdentityKeyProvider {
    public static final Clasz<WorkflowDescriptor> clasz = Clasz.get(WorkflowDescriptor.class);

    private static final Logger log = LogManager.getLogger();

    /**
     * Shared placeholder, built through the deprecated constructor with id and name both "none",
     * visible, forecast and approvable. toString, hashCode and getMemorySize test for it with ==
     * rather than by id, so a separately built descriptor with id "none" is not treated the same
     * way.
     */
    public static final WorkflowDescriptor NONE = new WorkflowDescriptor("none", "none", "", true, true, true, false);

    /**
     * Each instance draws its own key when it is created, NONE included. The key plays no part in
     * equals or hashCode, so two descriptors with the same id are equal but keep different
     * identity keys.
     */
    private final long identityKey = IdentityKey.next();
    private final String id;

    /**
     * When read from Castor this is forced to false for forecast workflows, and the private
     * constructor refuses the combination of forecast with true.
     */
    private final boolean allowSelectionSpecificCalculation;

    private final String name;
    private final String description;

    private final long minForecastLength;
    private final long maxForecastLength;
    private final StateSelection stateSelection;

    private final boolean visible;
    private final boolean forecast;

    private final boolean waitWhenAlreadyRunning;
    private final boolean allowApprove;
    private final boolean autoApprove;
    /**
     * Records whether autoApprove was present in the configuration, so callers can tell an
     * explicit false from a missing element.
     */
    private final boolean autoApprovedIsDefined;
    private final boolean autoSetSystemTime;
    private final boolean showWarningInLogCompletion;
    private final boolean onlyCheckThresholdChangedSeries;

    /**
     * Lazily cached result of toString. It is not final because it is filled on the first call.
     */
    private String toString = null;

    /**
     * Long.MAX_VALUE marks "no time out configured". getTimeOutMillis replaces it with a default,
     * and isTimeOutConfigured tests for it.
     */
    private final long timeOutMillis;

    private final TimeZone timeZone;
    private final TimeStep cardinalTimeStep;
    private final boolean shiftAllExportedStatesToTime0;
    private final boolean schedulingAllowed;
    /**
     * Long.MIN_VALUE when no run expiry time is configured. Otherwise it lies between one hour and
     * the 100-year cap applied in createFromCastor.
     */
    private final long runExpiryTimeMillis;
    private final long waterCoachDelaySpanMillis;
    /**
     * Long.MAX_VALUE when absent from Castor, so there is no upper bound. The deprecated
     * constructor stores -1 here instead.
     */
    private final long maxSchedulingPeriod;
    private final long defaultSchedulingPeriod;
    private final long minSchedulingInterval;
    private final int maxNumberRuns;
    private final int maxEnsembleParts;
    private final String runPermission;
    private final String viewPermission;
    private final String deletePermission;
    private final String approvePermission;
    private final boolean deleteByCreatorAllowed;
    private final Properties moduleConfigProperties;
    private final List<String> enabledModifierGroups;
    private final List<String> inputWorkflowIds;
    private final ConfigFile configFile;

    /**
     * Converts one parsed descriptor into an instance, and source is the file it came from. It
     * throws ValidationException when a configured run expiry time is below one hour. Any other
     * problem surfaces from the helper conversions or from the constructor's argument checks.
     */
    public static WorkflowDescriptor createFromCastor(
            final WorkflowDescriptorComplexType workflowDescriptorComplexType,
            final TimeSteps timeSteps,
            final ConfigFile source
    ) throws ValidationException {
        String id = intern(workflowDescriptorComplexType.getId());
        // The assert only runs with assertions enabled. Otherwise a null id reaches the
        // constructor's notNull check instead.
        assert id != null;

        // The id is passed as the second argument for the name, and toString prints only the id
        // when name and id are equal.
        String name = intern(workflowDescriptorComplexType.getName(), id);
        String description = intern(workflowDescriptorComplexType.getDescription(), "");
        // The zone must be resolved before the cardinal time step, because the step is created in
        // this zone. It falls back to GMT when the element is absent.
        TimeZone timeZone = createTimeZoneFromCastor(workflowDescriptorComplexType.getTimeZone(), GMT);

        TimeStep cardinalTimeStep = null;
        if (workflowDescriptorComplexType.getCardinalTimeStep() != null)
            cardinalTimeStep = DataStoreCastorUtils.createTimeStepFromCastor(
                    workflowDescriptorComplexType.getCardinalTimeStep(),
                    timeSteps,
                    timeZone
            );

        TimeSpanComplexType timeOutCastor = workflowDescriptorComplexType.getTimeOut();
        // A missing time out becomes Long.MAX_VALUE rather than zero. The constructor allows zero,
        // but getTimeOutMillis only substitutes its default for the sentinel.
        long timeOutMillis = timeOutCastor == null ? Long.MAX_VALUE : createTimeSpanObjectFromCastor(timeOutCastor).getMillis();

        List<String> enabledModifierGroups;
        // A missing group wrapper gives the shared immutable empty list. A present wrapper gives
        // an ArrayList sized to its group count, filled in order with interned ids, so duplicates
        // are kept.
        if (workflowDescriptorComplexType.getEnabledModifierGroups() == null) {
            enabledModifierGroups = Collections.emptyList();
        } else {
            enabledModifierGroups =
                    new ArrayList<>(workflowDescriptorComplexType.getEnabledModifierGroups().getGroupIdCount());
            for (int i = 0, groupIdCount =
                 workflowDescriptorComplexType.getEnabledModifierGroups().getGroupIdCount(); i < groupIdCount; i++)
                enabledModifierGroups.add(intern(workflowDescriptorComplexType.getEnabledModifierGroups().getGroupId(i)));
        }

        List<String> inputWorkflowIds;
        // Unlike the modifier groups, these ids are repeated elements, so absence shows as a count
        // of zero rather than a null wrapper. Zero gives the shared empty list.
        if (workflowDescriptorComplexType.getInputWorkflowIdCount() == 0) {
            inputWorkflowIds = Collections.emptyList();
        } else {
            inputWorkflowIds =
                    new ArrayList<>(workflowDescriptorComplexType.getInputWorkflowIdCount());
            for (int i = 0, inputWorkflowIdCount =
                 workflowDescriptorComplexType.getInputWorkflowIdCount(); i < inputWorkflowIdCount; i++)
                inputWorkflowIds.add(intern(workflowDescriptorComplexType.getInputWorkflowId(i)));
        }

        // Scheduling is allowed unless the element is present and false. The has-check separates
        // "absent" from an explicit false.
        boolean schedulingAllowed = true;
        if (workflowDescriptorComplexType.hasSchedulingAllowed()) {
            schedulingAllowed = workflowDescriptorComplexType.getSchedulingAllowed();
        }
        // Without the element there is no practical limit on runs. Integer.MAX_VALUE stands for
        // that.
        int maxNumberRuns = Integer.MAX_VALUE;
        if (workflowDescriptorComplexType.hasMaxNumberRuns()) {
            maxNumberRuns = workflowDescriptorComplexType.getMaxNumberRuns();
        }
        // At least one part is always kept. For example, a configured 0 (or a missing value read
        // as 0) becomes 1, while 5 stays 5.
        int maxEnsembleParts = Math.max(1, workflowDescriptorComplexType.getMaxEnsembleParts());

        // An absent maximum leaves the period unbounded at Long.MAX_VALUE. An absent default
        // period and an absent minimum interval both fall back to 0 below.
        long maxSchedulingPeriod = Long.MAX_VALUE;
        if (workflowDescriptorComplexType.getMaxSchedulingPeriod() != null)
            maxSchedulingPeriod = CastorUtils.createTimeSpanFromCastor(workflowDescriptorComplexType.getMaxSchedulingPeriod());

        long defaultSchedulingPeriod = 0;
        if (workflowDescriptorComplexType.getDefaultSchedulingPeriod() != null)
            defaultSchedulingPeriod =
                    CastorUtils.createTimeSpanFromCastor(workflowDescriptorComplexType.getDefaultSchedulingPeriod());

        long minSchedulingInterval = 0;
        if (workflowDescriptorComplexType.getMinSchedulingInterval() != null)
            minSchedulingInterval =
                    CastorUtils.createTimeSpanFromCastor(workflowDescriptorComplexType.getMinSchedulingInterval());

        // Each permission stays null when not configured, so callers must treat null as "no
        // permission required or defined" in their own way. The if-blocks amount to a plain copy
        // of the getter's result.
        String runPermission = null;
        if (workflowDescriptorComplexType.getRunPermission() != null) {
            runPermission = workflowDescriptorComplexType.getRunPermission();
        }

        String viewPermission = null;
        if (workflowDescriptorComplexType.getViewPermission() != null) {
            viewPermission = workflowDescriptorComplexType.getViewPermission();
        }

        String deletePermission = null;
        if (workflowDescriptorComplexType.getDeletePermission() != null) {
            deletePermission = workflowDescriptorComplexType.getDeletePermission();
        }

        // Deleting by the run's creator is off unless the element is present and set.
        boolean deleteByCreatorAllowed = false;
        if (workflowDescriptorComplexType.hasDeleteByCreatorAllowed()) {
            deleteByCreatorAllowed = workflowDescriptorComplexType.getDeleteByCreatorAllowed();
        }

        String approvePermission = null;
        if (workflowDescriptorComplexType.getApprovePermission() != null) {
            approvePermission = workflowDescriptorComplexType.getApprovePermission();
        }

        boolean showWarningInLogCompletion = false;
        if (workflowDescriptorComplexType.hasShowWarningInLogCompletion()) {
            showWarningInLogCompletion = workflowDescriptorComplexType.getShowWarningInLogCompletion();
        }

        Properties moduleConfigProperties;
        if (workflowDescriptorComplexType.getModuleConfigProperties() == null) {
            // Properties.NONE is used instead of null, because the constructor requires non-null
            // module properties.
            moduleConfigProperties = Properties.NONE;
        } else {
            // The short URL of the source file is passed along, so source must be non-null
            // whenever module config properties are present.
            moduleConfigProperties = createPropertiesFromCastor(workflowDescriptorComplexType.getModuleConfigProperties(),
                    source.getShortUrl());
        }

        // Long.MIN_VALUE marks "no expiry configured" for callers of getRunExpiryTimeMillis.
        long runExpiryTimeMillis = Long.MIN_VALUE;
        if (workflowDescriptorComplexType.getRunExpiryTime() != null) {
            // The span is converted with its maximum length in milliseconds, then capped before
            // the lower-bound check. For example, 30 minutes gives 1,800,000 ms, which is below
            // 3,600,000 and is rejected, while 200 years is first reduced to 100 years and then
            // passes.
            runExpiryTimeMillis =
                    CastorUtils.getMaximumMillisCastorCalendarTimeSpan(workflowDescriptorComplexType.getRunExpiryTime());
            runExpiryTimeMillis = Math.min(runExpiryTimeMillis, 100L * TimeUnit.YEAR.getMaximumMillis()); // cap at 100 years
            if (runExpiryTimeMillis < 3600000L)
                throw new ValidationException(String.format(
                        "WorkflowDescriptor %s has an expiry time smaller than one hour! Please increase expiry time.",
                        id));
        }

        // Defaults to 0 when absent. The constructor's notNegative check still applies to
        // configured values.
        long waterCoachDelaySpanMillis =
                workflowDescriptorComplexType.getWaterCoachDelay() == null
                        ? 0
                        : CastorUtils.getMaximumMillisCastorCalendarTimeSpan(
                        workflowDescriptorComplexType.getWaterCoachDelay());

        // No configured minimum means 0, and no configured maximum means Long.MAX_VALUE. Together
        // they place no limit on forecast length.
        long minForecastLength =
                workflowDescriptorComplexType.getMinForecastLength() == null
                        ? 0
                        : CastorUtils.createTimeSpanFromCastor(workflowDescriptorComplexType.getMinForecastLength());

        long maxForecastLength =
                workflowDescriptorComplexType.getMaxForecastLength() == null
                        ? Long.MAX_VALUE
                        : CastorUtils.createTimeSpanFromCastor(workflowDescriptorComplexType.getMaxForecastLength());

        // StateSelection.NONE replaces a missing selection, because the constructor rejects null.
        StateSelection stateSelection = workflowDescriptorComplexType.getStateSelection() == null?
                StateSelection.NONE
                : DataStoreCastorUtils.createStateSelectionFromCastor(workflowDescriptorComplexType.getStateSelection());

        boolean allowSelectionSpecificCalculation = workflowDescriptorComplexType.getAllowSelection();
        // The conflict is logged and resolved by clearing the flag instead of failing. Without
        // this, the constructor's check on forecast && allowSelectionSpecificCalculation would
        // reject the whole descriptor.
        if((allowSelectionSpecificCalculation) && (workflowDescriptorComplexType.getForecast())){
            log.error("Config.Error. It is not allowed to configure a forecast workflow with the allowSelection option set to true");
            allowSelectionSpecificCalculation = false;
        }

        boolean onlyCheckThresholdChangedSeries = workflowDescriptorComplexType.getOnlyCheckThresholdsOfChangedSeries();

        // The argument order must match the private constructor's parameter list exactly. Many
        // neighbouring parameters share a type, so a swap would still compile.
        return new WorkflowDescriptor(
                id,
                name,
                description,
                minForecastLength,
                maxForecastLength,
                stateSelection,
                runExpiryTimeMillis,
                workflowDescriptorComplexType.getVisible(),
                workflowDescriptorComplexType.getForecast(),
                workflowDescriptorComplexType.getWaitWhenAlreadyRunning(),
                workflowDescriptorComplexType.getAllowApprove(),
                workflowDescriptorComplexType.getAutoApprove(),
                workflowDescriptorComplexType.hasAutoApprove(),
                workflowDescriptorComplexType.getAutoSetSystemTime(),
                schedulingAllowed,
                maxSchedulingPeriod,
                defaultSchedulingPeriod,
                minSchedulingInterval,
                maxNumberRuns,
                maxEnsembleParts,
                runPermission,
                viewPermission,
                deletePermission,
                approvePermission,
                cardinalTimeStep,
                workflowDescriptorComplexType.getShiftAllExportedStatesToTime0(),
                deleteByCreatorAllowed,
                moduleConfigProperties,
                enabledModifierGroups,
                inputWorkflowIds,
                timeZone,
                waterCoachDelaySpanMillis,
                timeOutMillis,
                source,
                allowSelectionSpecificCalculation,
                showWarningInLogCompletion,
                onlyCheckThresholdChangedSeries);
    }

    public boolean isSelectionSpecificCalculationAllowed() {
        return allowSelectionSpecificCalculation;
    }

    /**
     * Every route except the Builder passes through here, and the argument checks run before any
     * field is assigned. The checks cover non-null id, name, description, zone, state selection
     * and module properties, non-negative delay and time out, and no forecast workflow with
     * selection-specific calculation.
     */
    private WorkflowDescriptor(
            final String id,
            final String name,
            final String description,
            final long minForecastLength,
            final long maxForecastLength,
            final StateSelection stateSelection,
            final long runExpiryTimeMillis,
            final boolean visible,
            final boolean forecast,
            final boolean waitWhenAlreadyRunning,
            final boolean allowApprove,
            final boolean autoApprove,
            final boolean autoApprovedIsDefined,
            final boolean autoSetSystemTime,
            final boolean schedulingAllowed,
            final long maxSchedulingPeriod,
            final long defaultSchedulingPeriod,
            final long minSchedulingInterval,
            final int maxNumberRuns,
            final int maxEnsembleParts,
            final String runPermission,
            final String viewPermission,
            final String deletePermission,
            final String approvePermission,
            final TimeStep cardinalTimeStep,
            final boolean shiftAllExportedStatesToTime0,
            final boolean deleteByCreatorAllowed,
            final Properties moduleConfigProperties,
            final List<String> enabledModifierGroups,
            final List<String> inputWorkflowIds,
            final TimeZone timeZone,
            final long waterCoachDelaySpanMillis,
            final long timeOutMillis,
            final ConfigFile configFile,
            final boolean allowSelectionSpecificCalculation,
            final boolean showWarningInLogCompletion,
            final boolean onlyCheckThresholdChangedSeries) {

        require
                .notNull(id)
                .notNull(name)
                .notNull(description)
                .not(forecast && allowSelectionSpecificCalculation)
                .notNull(timeZone)
                .notNull(stateSelection)
                .notNegative(waterCoachDelaySpanMillis)
                .notNegative(timeOutMillis)
                .notNull(moduleConfigProperties);

        this.id = id;
        this.name = name;
        this.description = description;
        this.visible = visible;
        this.forecast = forecast;
        this.waitWhenAlreadyRunning = waitWhenAlreadyRunning;
        this.minForecastLength = minForecastLength;
        this.maxForecastLength = maxForecastLength;
        this.stateSelection = stateSelection;
        this.allowApprove = allowApprove;
        this.autoApprove = autoApprove;
        this.autoApprovedIsDefined = autoApprovedIsDefined;
        this.autoSetSystemTime = autoSetSystemTime;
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
        this.inputWorkflowIds = inputWorkflowIds;
        this.timeZone = timeZone;
        this.waterCoachDelaySpanMillis = waterCoachDelaySpanMillis;
        this.timeOutMillis = timeOutMillis;
        this.configFile = configFile;
        this.allowSelectionSpecificCalculation = allowSelectionSpecificCalculation;
        this.showWarningInLogCompletion = showWarningInLogCompletion;
        this.onlyCheckThresholdChangedSeries = onlyCheckThresholdChangedSeries;
    }

    /**
     * Copies every value from the builder without running the constructor's require checks, and
     * always leaves configFile null. Nulls and negative values set on the builder therefore reach
     * the fields unchanged.
     */
    public WorkflowDescriptor(Builder builder) {
        id = builder.id;
        name = builder.name;
        description = builder.description;
        visible = builder.visible;
        forecast = builder.forecast;
        waitWhenAlreadyRunning = builder.waitWhenAlreadyRunning;
        minForecastLength = builder.minForecastLength;
        maxForecastLength = builder.maxForecastLength;
        stateSelection = builder.stateSelection;
        allowApprove = builder.allowApprove;
        autoApprove = builder.autoApprove;
        autoApprovedIsDefined = builder.autoApprovedIsDefined;
        autoSetSystemTime = builder.autoSetSystemTime;
        cardinalTimeStep = builder.cardinalTimeStep;
        shiftAllExportedStatesToTime0 = builder.shiftAllExportedStatesToTime0;
        runExpiryTimeMillis = builder.runExpiryTimeMillis;
        schedulingAllowed = builder.schedulingAllowed;
        maxSchedulingPeriod = builder.maxSchedulingPeriod;
        defaultSchedulingPeriod = builder.defaultSchedulingPeriod;
        minSchedulingInterval = builder.minSchedulingInterval;
        maxNumberRuns = builder.maxNumberRuns;
        maxEnsembleParts = builder.maxEnsembleParts;
        runPermission = builder.runPermission;
        viewPermission = builder.viewPermission;
        deletePermission = builder.deletePermission;
        approvePermission = builder.approvePermission;
        deleteByCreatorAllowed = builder.deleteByCreatorAllowed;
        moduleConfigProperties = builder.moduleConfigProperties;
        enabledModifierGroups = builder.enabledModifierGroups;
        inputWorkflowIds = builder.inputWorkflowIds;
        timeZone = builder.timeZone;
        waterCoachDelaySpanMillis = builder.waterCoachDelaySpanMillis;
        timeOutMillis = builder.timeOutMillis;
        configFile = null;
        allowSelectionSpecificCalculation = builder.allowSelectionSpecificCalculation;
        showWarningInLogCompletion = builder.showWarningInLogCompletion;
        onlyCheckThresholdChangedSeries = builder.onlyCheckThresholdChangedSeries;
    }

    /**
     * Fills every unlisted setting with a fixed default: no forecast limits, NONE state selection,
     * no run expiry, scheduling allowed with period and interval and run limit set to -1, one
     * ensemble part, no permissions, GMT, no time out, no config file, and selection-specific
     * calculation off. Each call creates its own empty mutable lists.
     */
    @Deprecated
    public WorkflowDescriptor(String id, String name, String description, boolean visible, boolean forecast, boolean allowApprove, boolean autoApprove) {
        this(id, name, description,
                0, Long.MAX_VALUE, StateSelection.NONE, Long.MIN_VALUE, visible, forecast, false, allowApprove, autoApprove, false, false, true,
                -1, -1, -1, -1, 1, null, null, null, null,
                null, false, false,
                Properties.NONE, new ArrayList<String>(0), new ArrayList<String>(0), GMT, 0, Long.MAX_VALUE,
                null,
                /*NOT ALLOWED*/ false, false, false);
    }

    /**
     * Returns the stored list itself, which is either the shared immutable empty list or the
     * ArrayList filled at creation. Nothing is copied.
     */
    public List<String> getEnabledModifierGroups() {
        return enabledModifierGroups;
    }

    public List<String> getInputWorkflowIds() {
        return inputWorkflowIds;
    }

    @Override
    public long getIdentityKey() {
        return identityKey;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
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

    public boolean isAllowApprove() {
        return allowApprove;
    }

    /**
     * Meaningful together with isAutoApprovedIsDefined. When that returns false this is only the
     * parser's default.
     */
    public boolean isAutoApprove() {
        return autoApprove;
    }

    public boolean isAutoApprovedIsDefined() {
        return autoApprovedIsDefined;
    }

    public boolean isAutoSetSystemTime() {
        return autoSetSystemTime;
    }

    public boolean isShowWarningInLogCompletion() {
        return showWarningInLogCompletion;
    }

    /**
     * NONE always prints as "NONE". Other descriptors build their text once and cache it: "Rain"
     * with id "rain" gives "Rain (rain)", and a name equal to its id gives just the id.
     */
    @Override
    public String toString() {
        if (this == NONE)
            return "NONE";

        if (toString == null)
            if (name.equals(id))
                toString = id;
            else
                toString = name + " (" + id + ")";
        return toString;
    }

    /**
     * Returns Long.MIN_VALUE when no expiry was configured.
     */
    public long getRunExpiryTimeMillis() {
        return runExpiryTimeMillis;
    }

    public String getApprovePermission() {
        return approvePermission;
    }

    public String getDeletePermission() {
        return deletePermission;
    }

    public String getRunPermission() {
        return runPermission;
    }

    public String getViewPermission() {
        return viewPermission;
    }

    public boolean isSchedulingAllowed() {
        return schedulingAllowed;
    }

    /**
     * Long.MAX_VALUE from Castor when unbounded, -1 from the deprecated constructor.
     */
    public long getMaxSchedulingPeriod() {
        return maxSchedulingPeriod;
    }

    public long getDefaultSchedulingPeriod() {
        return defaultSchedulingPeriod;
    }

    public long getMinSchedulingInterval() {
        return minSchedulingInterval;
    }

    public int getMaxNumberRuns() {
        return maxNumberRuns;
    }

    /**
     * At least 1 for descriptors read from Castor or built by the deprecated constructor. A
     * Builder that never sets it yields 0.
     */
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

    public boolean isDeleteByCreatorAllowed() {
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
     * Checks identity first, then null, then compares hash codes as a cheap early exit before the
     * exact class check and the id comparison. Because NONE hashes to 0 instead of its id's hash,
     * this check usually separates it from another descriptor with id "none".
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (hashCode() != obj.hashCode()) {
            return false;
        }
        if (WorkflowDescriptor.class != obj.getClass()) {
            return false;
        }
        return equals((WorkflowDescriptor) obj);
    }

    /**
     * Compares only the ids with TextUtils.equals. No other setting, the identity key included,
     * affects the result.
     */
    public boolean equals(WorkflowDescriptor workflowDescriptor) {
        if (this == workflowDescriptor) {
            return true;
        }
        if (workflowDescriptor == null) {
            return false;
        }
        return TextUtils.equals(id, workflowDescriptor.id);
    }

    /**
     * Lets callers compare against an id string without building a descriptor.
     */
    public boolean idEquals(String workflowDescriptorId) {
        return TextUtils.equals(this.id, workflowDescriptorId);
    }

    /**
     * Hashes only the id, in line with the id-based equals. NONE returns 0 by identity instead.
     */
    @Override
    public int hashCode() {
        if (this == NONE)
            return 0;
        return id.hashCode();
    }

    public long getWaterCoachDelaySpanMillis() {
        return waterCoachDelaySpanMillis;
    }

    public long getTimeOutMillis() {
        // four hours when no time out is configured
        return timeOutMillis == Long.MAX_VALUE ? 14400000L : timeOutMillis;
    }

    /**
     * getTimeOutMillis hides the unconfigured case behind its four-hour default, so this is the
     * only way to tell whether a time out was actually configured.
     */
    public boolean isTimeOutConfigured() {
        return timeOutMillis != Long.MAX_VALUE;
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }

    public boolean isOnlyCheckThresholdChangedSeries() {
        return onlyCheckThresholdChangedSeries;
    }

    /**
     * Counts the object's shallow size plus its description only. The other referenced objects
     * (lists, properties, time step, zone) are not added, and NONE reports 0.
     */
    @Override
    public long getMemorySize() {
        if (this == NONE)
            return 0;

        return clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(description);
    }

    /**
     * Subclasses supply build, usually by passing themselves to the public
     * WorkflowDescriptor(Builder) constructor. The package-private constructor limits subclasses
     * to this package. Defaults here differ from those in createFromCastor: time out, run expiry,
     * scheduling limits, run count and ensemble parts all start at 0, and scheduling is off.
     */
    public static abstract class Builder {
        private String id = null;
        private boolean allowSelectionSpecificCalculation = false;
        private String name = null;
        private String description = null;
        /**
         * Both forecast lengths are final with no setters, so every built descriptor has minimum 0
         * and maximum Long.MAX_VALUE.
         */
        private final long minForecastLength = 0;
        private final long maxForecastLength = Long.MAX_VALUE;
        private StateSelection stateSelection = StateSelection.NONE;
        private boolean visible = true;
        private boolean forecast = false;
        private boolean waitWhenAlreadyRunning = false;
        private boolean allowApprove = false;
        private boolean autoApprove = false;
        private boolean autoApprovedIsDefined = false;
        private boolean autoSetSystemTime = false;
        private boolean showWarningInLogCompletion = false;
        private boolean onlyCheckThresholdChangedSeries = false;
        private long timeOutMillis = 0;
        /**
         * Left null unless set. The builder constructor performs no notNull check, so a built
         * descriptor can carry a null zone.
         */
        private TimeZone timeZone = null;
        private TimeStep cardinalTimeStep = null;
        private boolean shiftAllExportedStatesToTime0 = false;
        private boolean schedulingAllowed = false;
        private long runExpiryTimeMillis = 0;
        private long waterCoachDelaySpanMillis = 0;
        private long maxSchedulingPeriod = 0;
        private long defaultSchedulingPeriod = 0;
        private long minSchedulingInterval = 0;
        private int maxNumberRuns = 0;
        private int maxEnsembleParts = 0;
        private String runPermission = null;
        private String viewPermission = null;
        private String deletePermission = null;
        private String approvePermission = null;
        private boolean deleteByCreatorAllowed = false;
        private Properties moduleConfigProperties = Properties.NONE;
        private List<String> enabledModifierGroups = Collections.emptyList();
        private List<String> inputWorkflowIds = Collections.emptyList();

        Builder(){}

        /**
         * Only id, name and description are checked for null when set. Every other setter stores
         * its argument as given, null or negative values included.
         */
        public Builder setId(String id) {
            require.notNull(id);
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            require.notNull(name);
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            require.notNull(description);
            this.description = description;
            return this;
        }

        /**
         * No check against forecast is made here or in the builder constructor, so both flags may
         * be true on a built descriptor.
         */
        public Builder setAllowSelectionSpecificCalculation(boolean allowSelectionSpecificCalculation) {
            this.allowSelectionSpecificCalculation = allowSelectionSpecificCalculation;
            return this;
        }

        public Builder setStateSelection(StateSelection stateSelection) {
            this.stateSelection = stateSelection;
            return this;
        }

        public Builder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public Builder setForecast(boolean forecast) {
            this.forecast = forecast;
            return this;
        }

        public Builder setWaitWhenAlreadyRunning(boolean waitWhenAlreadyRunning) {
            this.waitWhenAlreadyRunning = waitWhenAlreadyRunning;
            return this;
        }

        public Builder setAllowApprove(boolean allowApprove) {
            this.allowApprove = allowApprove;
            return this;
        }

        public Builder setAutoApprove(boolean autoApprove) {
            this.autoApprove = autoApprove;
            return this;
        }

        public Builder setAutoApprovedIsDefined(boolean autoApprovedIsDefined) {
            this.autoApprovedIsDefined = autoApprovedIsDefined;
            return this;
        }

        public Builder setAutoSetSystemTime(boolean autoSetSystemTime) {
            this.autoSetSystemTime = autoSetSystemTime;
            return this;
        }

        public Builder setShowWarningInLogCompletion(boolean showWarningInLogCompletion) {
            this.showWarningInLogCompletion = showWarningInLogCompletion;
            return this;
        }

        public Builder setOnlyCheckThresholdChangedSeries(boolean onlyCheckThresholdChangedSeries) {
            this.onlyCheckThresholdChangedSeries = onlyCheckThresholdChangedSeries;
            return this;
        }

        /**
         * The value is copied as is. Passing Long.MAX_VALUE makes the built descriptor report an
         * unconfigured time out with the four-hour default.
         */
        public Builder setTimeOutMillis(long timeOutMillis) {
            this.timeOutMillis = timeOutMillis;
            return this;
        }

        public Builder setTimeZone(TimeZone timeZone) {
            this.timeZone = timeZone;
            return this;
        }

        public Builder setCardinalTimeStep(TimeStep cardinalTimeStep) {
            this.cardinalTimeStep = cardinalTimeStep;
            return this;
        }

        public Builder setShiftAllExportedStatesToTime0(boolean shiftAllExportedStatesToTime0) {
            this.shiftAllExportedStatesToTime0 = shiftAllExportedStatesToTime0;
            return this;
        }

        public Builder setSchedulingAllowed(boolean schedulingAllowed) {
            this.schedulingAllowed = schedulingAllowed;
            return this;
        }

        public Builder setRunExpiryTimeMillis(long runExpiryTimeMillis) {
            this.runExpiryTimeMillis = runExpiryTimeMillis;
            return this;
        }

        public Builder setWaterCoachDelaySpanMillis(long waterCoachDelaySpanMillis) {
            this.waterCoachDelaySpanMillis = waterCoachDelaySpanMillis;
            return this;
        }

        public Builder setMaxSchedulingPeriod(long maxSchedulingPeriod) {
            this.maxSchedulingPeriod = maxSchedulingPeriod;
            return this;
        }

        public Builder setDefaultSchedulingPeriod(long defaultSchedulingPeriod) {
            this.defaultSchedulingPeriod = defaultSchedulingPeriod;
            return this;
        }

        public Builder setMinSchedulingInterval(long minSchedulingInterval) {
            this.minSchedulingInterval = minSchedulingInterval;
            return this;
        }

        public Builder setMaxNumberRuns(int maxNumberRuns) {
            this.maxNumberRuns = maxNumberRuns;
            return this;
        }

        public Builder setMaxEnsembleParts(int maxEnsembleParts) {
            this.maxEnsembleParts = maxEnsembleParts;
            return this;
        }

        public Builder setRunPermission(String runPermission) {
            this.runPermission = runPermission;
            return this;
        }

        public Builder setViewPermission(String viewPermission) {
            this.viewPermission = viewPermission;
            return this;
        }

        public Builder setDeletePermission(String deletePermission) {
            this.deletePermission = deletePermission;
            return this;
        }

        public Builder setApprovePermission(String approvePermission) {
            this.approvePermission = approvePermission;
            return this;
        }

        public Builder setDeleteByCreatorAllowed(boolean deleteByCreatorAllowed) {
            this.deleteByCreatorAllowed = deleteByCreatorAllowed;
            return this;
        }

        public Builder setModuleConfigProperties(Properties moduleConfigProperties) {
            this.moduleConfigProperties = moduleConfigProperties;
            return this;
        }

        /**
         * The list is stored and later handed to the descriptor by reference, so later changes
         * through the caller's reference show up in the descriptor.
         */
        public Builder setEnabledModifierGroups(List<String> enabledModifierGroups) {
            this.enabledModifierGroups = enabledModifierGroups;
            return this;
        }

        public Builder setInputWorkflowIdss(List<String> inputWorkflowIds) {
            this.inputWorkflowIds = inputWorkflowIds;
            return this;
        }

        /**
         * Implementations decide which setters are required before building, since the builder
         * constructor of WorkflowDescriptor checks none of them.
         */
        public abstract WorkflowDescriptor build();
    }
}
