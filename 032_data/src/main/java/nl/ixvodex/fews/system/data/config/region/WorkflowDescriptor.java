/*
 * Holds one workflow's settings as a value object, built mostly from a parsed workflow descriptor
 * element. createFromCastor reads each optional element and substitutes a default when it is
 * absent: Long.MAX_VALUE or Integer.MAX_VALUE for no bound, GMT for the time zone, NONE
 * placeholders for objects. It also checks a few rules, then passes everything to the private
 * constructor, which validates its arguments before storing them. A package-private Builder, a
 * deprecated short constructor and the shared NONE instance are other ways to get a descriptor.
 * Equality and ordering use only the id, and the workflow file reference is the one setting that
 * can change after construction, through refreshWorkflowFile.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.PropertiesChoice;
import nl.ixvodex.fews.castor.PropertiesComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.WorkflowDescriptorComplexType;
import nl.ixvodex.fews.castor.WorkflowDescriptorComplexTypeChoice;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ComparableEntry;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IdentityKeyProvider;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Workflow description.
 */
@Immutable
public final class WorkflowDescriptor extends ComparableEntry<WorkflowDescriptor> implements Identifiable, MemorySizeProvider, IdentityKeyProvider, None {

    /**
     * Class handle that getMemorySize uses to get the shallow memory size of an instance.
     */
    public static final Clasz<WorkflowDescriptor> clasz = Clasz.get(WorkflowDescriptor.class);

    /**
     * Logs configuration errors that are reported without stopping the load, such as a missing
     * workflow file or a forecast workflow with allowSelection set.
     */
    private static final Logger log = LogManager.getLogger();

    /**
     * Shared placeholder built by the private no-argument constructor; isNone and toString test
     * for it by reference, not by its id "none".
     */
    public static final WorkflowDescriptor NONE = new WorkflowDescriptor();
    /**
     * Each instance, NONE included, draws its own key from IdentityKey.next() when it is created,
     * so two descriptors with the same id still have different identity keys.
     */
    private final long identityKey = IdentityKey.next();

    private final String id;
    /**
     * Filled from the allowSelection element; createFromCastor forces it to false for forecast
     * workflows, and the private constructor rejects forecast combined with true.
     */
    private final boolean allowSelectionSpecificCalculation;

    private final String name;
    private final String description;
    
    /**
     * The only configuration field that is not final: refreshWorkflowFile swaps it for a reloaded
     * file, and volatile makes the new reference visible to other threads reading the descriptor.
     */
    private volatile ConfigFile workflowFile;
    /**
     * Bounds as returned by CastorUtils.createTimeSpanFromCastor; when the elements are absent
     * they default to 0 and Long.MAX_VALUE, meaning no bound.
     */
    private final long minForecastLength;
    private final long maxForecastLength;
    /**
     * Null unless the descriptor has an editable properties group; then it holds the names that
     * group lists as editable.
     */
    private final String[] editableProperties;
    /**
     * Null unless an editable properties group exists; otherwise one entry per property in that
     * group, in order, with "" where no description was found.
     */
    private final String[] propertyDescriptions;
    private final StateSelection stateSelection;
    private final boolean visible;
    private final boolean forecast;
    private final boolean waitWhenAlreadyRunning;
    private final boolean allowApprove;
    private final boolean allowEnsembleMemberSelection;
    private final boolean autoApprove;
    /**
     * True only when the autoApprove element was present (hasAutoApprove), so a configured false
     * can be told apart from the default false.
     */
    private final boolean autoApprovedIsDefined;
    @Nullable
    private final String approvalEventCode;
    private final boolean autoSetSystemTime;
    private final boolean showWarningInLogCompletion;
    private final boolean onlyCheckThresholdChangedSeries;
    @Nullable
    private String toString = null;

    /**
     * Long.MAX_VALUE marks "no timeout configured"; getTimeOutMillis turns that into four hours
     * and isTimeOutConfigured tests for it.
     */
    private final long timeOutMillis;
    private final TimeZone timeZone;
    private final TimeStep cardinalTimeStep;
    private final boolean shiftAllExportedStatesToTime0;
    private final boolean schedulingAllowed;
    /**
     * Long.MIN_VALUE marks "no expiry". A configured value is capped at 100 years and must be at
     * least one hour, or createFromCastor throws.
     */
    private final long runExpiryTimeMillis;
    private final long waterCoachDelaySpanMillis;
    private final long maxSchedulingPeriod;
    private final long defaultSchedulingPeriod;
    private final long minSchedulingInterval;
    /**
     * Integer.MAX_VALUE means unlimited when read from configuration; NONE and the deprecated
     * constructor store -1 instead, and hasSingleRun treats both MAX_VALUE and 1 as single-run.
     */
    private final int maxNumberRuns;
    /**
     * createFromCastor clamps this to at least 1.
     */
    private final int maxEnsembleParts;
    @Nullable
    private final String runPermission;
    @Nullable
    private final String viewPermission;
    @Nullable
    private final String deletePermission;
    @Nullable
    private final String approvePermission;
    private final boolean deleteByCreatorAllowed;
    private final Properties moduleConfigProperties;
    private final String[] enabledModifierGroups;
    private final String[] inputWorkflowIds;
    /**
     * The descriptor file this entry was read from, passed into error messages. Builder instances
     * hold ConfigFile.NONE, while NONE and the deprecated constructor hold null.
     */
    private final ConfigFile descriptorsConfigFile;
    @Nullable
    private final String whatIfTemplateId;

    /**
     * Converts one parsed workflow descriptor into an instance. timeSteps resolves the cardinal
     * time step, workflowFiles resolves the workflow file, and descriptorsConfigFile is attached
     * to every error. A missing workflow file is only logged and replaced by ConfigFile.NONE. A
     * run expiry below one hour is thrown as a configuration error, and failures inside the
     * CastorUtils conversions propagate to the caller.
     */
    public static WorkflowDescriptor createFromCastor(WorkflowDescriptorComplexType castorWorkflow, TimeSteps timeSteps, ConfigFileSelection<Type.Workflows> workflowFiles, ConfigFile descriptorsConfigFile) throws Exception {
        // Get rid of memory duplicates
        String id = TextUtils.intern(castorWorkflow.getId());
        // Active only when assertions are enabled; the private constructor's notNull(id) check
        // rejects a null id regardless.
        assert id != null;
        String name = TextUtils.intern(castorWorkflow.getName(), id);
        String description = TextUtils.intern(castorWorkflow.getDescription(), "");
        // The file name defaults to the id: a descriptor with id Main and no workflowFileName
        // looks up the workflow file Main.
        String workflowFileName = TextUtils.defaultIfNull(castorWorkflow.getWorkflowFileName(), id);

        // A file not found in the selection becomes ConfigFile.NONE, which passes the
        // constructor's notNull check, so loading goes on; refreshWorkflowFile can later supply
        // the real file.
        ConfigFile workflowFile = ObjectUtils.defaultIfNull(workflowFiles.get(workflowFileName), ConfigFile.NONE);
        if (workflowFile.isNone())
            log.error("Config.Error: Config/Workflows/*/%s.xml does not exist.%n%s", workflowFileName, descriptorsConfigFile);
        // The time zone must be resolved first because it is passed into the cardinal time step
        // conversion below; it falls back to GMT.
        TimeZone timeZone = CastorUtils.createTimeZoneFromCastor(castorWorkflow.getTimeZone(), TimeZoneUtils.GMT, descriptorsConfigFile);

        // Stays null when no cardinalTimeStep element exists; getCardinalTimeStep is marked
        // @Nullable for this case.
        TimeStep cardinalTimeStep = null;
        if (castorWorkflow.getCardinalTimeStep() != null)
            cardinalTimeStep = DataStoreCastorUtils.createTimeStepFromCastor(castorWorkflow.getCardinalTimeStep(), timeSteps, timeZone, descriptorsConfigFile);

        TimeSpanComplexType castorTimeOut = castorWorkflow.getTimeOut();
        // An absent timeout becomes the Long.MAX_VALUE sentinel rather than a real duration, so
        // isTimeOutConfigured can tell it apart.
        long timeOutMillis = castorTimeOut == null ? Long.MAX_VALUE : CastorUtils.createTimeSpanObjectFromCastor(castorTimeOut, descriptorsConfigFile).getMillis();

        final String[] enabledModifierGroups;
        if (castorWorkflow.getEnabledModifierGroups() == null) {
            // An empty array instead of null, so getEnabledModifierGroups always has an array to
            // wrap.
            enabledModifierGroups = (String[]) Clasz.strings.emptyArray();
        } else {
            enabledModifierGroups = TextUtils.intern(castorWorkflow.getEnabledModifierGroups().getGroupId());
        }

        final String[] inputWorkflowIds;
        // The count is tested here instead of null; zero ids also yields the empty array, keeping
        // getInputWorkflowIds non-null.
        if (castorWorkflow.getInputWorkflowIdCount() == 0) {
            inputWorkflowIds = (String[]) Clasz.strings.emptyArray();
        } else {
            inputWorkflowIds = TextUtils.intern(castorWorkflow.getInputWorkflowId());
        }

        // Defaults to true; hasSchedulingAllowed separates an absent element from an explicit
        // false.
        boolean schedulingAllowed = true;
        if (castorWorkflow.hasSchedulingAllowed()) {
            schedulingAllowed = castorWorkflow.getSchedulingAllowed();
        }

        int maxNumberRuns = Integer.MAX_VALUE; // unlimited number of runs allowed
        if (castorWorkflow.hasMaxNumberRuns()) {
            maxNumberRuns = castorWorkflow.getMaxNumberRuns();
        }

        // Forces at least one ensemble part: a configured 0 or a negative value becomes 1, while 4
        // stays 4.
        int maxEnsembleParts = Math.max(1, castorWorkflow.getMaxEnsembleParts());

        long maxSchedulingPeriod = Long.MAX_VALUE; // No bounds
        if (castorWorkflow.getMaxSchedulingPeriod() != null) {
            maxSchedulingPeriod = CastorUtils.createTimeSpanFromCastor(castorWorkflow.getMaxSchedulingPeriod(), descriptorsConfigFile);
        }

        // Default and minimum scheduling values fall back to 0 when absent, unlike the maximum,
        // which is unbounded.
        long defaultSchedulingPeriod = 0L;
        if (castorWorkflow.getDefaultSchedulingPeriod() != null) {
            defaultSchedulingPeriod = CastorUtils.createTimeSpanFromCastor(castorWorkflow.getDefaultSchedulingPeriod(), descriptorsConfigFile);
        }

        long minSchedulingInterval = 0L;
        if (castorWorkflow.getMinSchedulingInterval() != null) {
            minSchedulingInterval = CastorUtils.createTimeSpanFromCastor(castorWorkflow.getMinSchedulingInterval(), descriptorsConfigFile);
        }

        // Each permission block copies the getter only when it is non-null, so an absent
        // permission stays null.
        String runPermission = null;
        if (castorWorkflow.getRunPermission() != null) {
            runPermission = castorWorkflow.getRunPermission();
        }

        String viewPermission = null;
        if (castorWorkflow.getViewPermission() != null) {
            viewPermission = castorWorkflow.getViewPermission();
        }

        String deletePermission = null;
        if (castorWorkflow.getDeletePermission() != null) {
            deletePermission = castorWorkflow.getDeletePermission();
        }
        // Deleting by the creator is off unless the element is present and true.
        boolean deleteByCreatorAllowed = false;
        if (castorWorkflow.hasDeleteByCreatorAllowed()) {
            deleteByCreatorAllowed = castorWorkflow.getDeleteByCreatorAllowed();
        }

        String approvePermission = null;
        if (castorWorkflow.getApprovePermission() != null) {
            approvePermission = castorWorkflow.getApprovePermission();
        }

        boolean showWarningInLogCompletion = false;
        if (castorWorkflow.hasShowWarningInLogCompletion()) {
            showWarningInLogCompletion = castorWorkflow.getShowWarningInLogCompletion();
        }

        // Use the editable properties group if available, else the module config properties
        final WorkflowDescriptorComplexTypeChoice castorProperties = castorWorkflow.getWorkflowDescriptorComplexTypeChoice();
        final Properties properties;
        if (castorProperties == null) {
            properties = Properties.NONE;
        } else {
            // When the choice holds an editable properties group, that group's properties are used
            // and the module config properties are ignored; otherwise the module config properties
            // are used.
            PropertiesComplexType castorPropertiesObject = ObjectUtils.defaultIfNull(castorProperties.getEditablePropertiesGroup() != null ?
                    castorProperties.getEditablePropertiesGroup().getProperties() : null,
                    castorProperties.getModuleConfigProperties());
            properties = CastorUtils.createPropertiesFromCastor(castorPropertiesObject, descriptorsConfigFile);
        }
        // Both arrays come from the same choice and are null unless an editable properties group
        // is present.
        String[] editableProperties = getEditableProperties(castorProperties);
        String[] propertyDescriptions = getPropertyDescriptions(castorProperties);
        
        // Long.MIN_VALUE is kept as the "no expiry" sentinel when the element is absent.
        long runExpiryTimeMillis = Long.MIN_VALUE; // No bounds
        if (castorWorkflow.getRunExpiryTime() != null) {
            // Calendar-based spans are converted to their maximum length in milliseconds, taken
            // from CastorUtils.getMaximumMillisCastorCalendarTimeSpan.
            long givenExpiryTimeMillis = CastorUtils.getMaximumMillisCastorCalendarTimeSpan(castorWorkflow.getRunExpiryTime(), descriptorsConfigFile);
            // The cap uses the maximum length of a year times 100, so a configured 500 years is
            // stored as 100 years.
            long expiryLimit = 100L * TimeUnit.YEAR.getMaximumMillis(); // 100 years
            runExpiryTimeMillis = Math.min(givenExpiryTimeMillis, expiryLimit);
            // The check runs after the cap, so only spans under one hour (3600000 ms) fail, for
            // example a 30-minute expiry.
            if (runExpiryTimeMillis < 3600000L)
                throw descriptorsConfigFile.error("WorkflowDescriptor %s has an expiry time smaller than one hour! Please increase expiry time.", id);
        }
        // Defaults to 0 when absent; the constructor rejects a negative value.
        long waterCoachDelaySpanMillis = castorWorkflow.getWaterCoachDelay() == null ? 0L : CastorUtils.getMaximumMillisCastorCalendarTimeSpan(castorWorkflow.getWaterCoachDelay(), descriptorsConfigFile);
        long minForecastLength = castorWorkflow.getMinForecastLength() == null ? 0L : CastorUtils.createTimeSpanFromCastor(castorWorkflow.getMinForecastLength(), descriptorsConfigFile);
        long maxForecastLength = castorWorkflow.getMaxForecastLength() == null ? Long.MAX_VALUE : CastorUtils.createTimeSpanFromCastor(castorWorkflow.getMaxForecastLength(), descriptorsConfigFile);
        // An absent stateSelection element becomes StateSelection.NONE, which satisfies the
        // constructor's notNull check.
        StateSelection stateSelection = castorWorkflow.getStateSelection() == null ? StateSelection.NONE : DataStoreCastorUtils.createStateSelectionFromCastor(castorWorkflow.getStateSelection(), descriptorsConfigFile);
        boolean allowSelection = castorWorkflow.getAllowSelection();
        // The conflict is logged and cleared rather than thrown; passing true for a forecast
        // workflow would make the constructor's not(forecast && allowSelectionSpecificCalculation)
        // check reject the whole descriptor.
        if (allowSelection && castorWorkflow.getForecast()) {
            log.error("Config.Error. It is not allowed to configure a forecast workflow with the allowSelection option set to true");
            allowSelection = false;
        }
        boolean onlyCheckThresholdsOfChangedSeries = castorWorkflow.getOnlyCheckThresholdsOfChangedSeries();
        String whatIfTemplateId = castorWorkflow.getWhatIfTemplateId();
        // Arguments are positional and must follow the private constructor's parameter order. Many
        // neighbours are booleans or longs, so a swap would still compile and silently change
        // settings.
        return new WorkflowDescriptor(id,  name,  description, workflowFile,
                minForecastLength, maxForecastLength,
                stateSelection, runExpiryTimeMillis,
                castorWorkflow.getVisible(), castorWorkflow.getForecast(),
                castorWorkflow.getWaitWhenAlreadyRunning(), castorWorkflow.getAllowApprove(),
                castorWorkflow.getAutoApprove(), castorWorkflow.hasAutoApprove(), 
                castorWorkflow.getAllowEnsembleMemberSelection(), castorWorkflow.getApprovalEventCode(),
                castorWorkflow.getAutoSetSystemTime(),
                schedulingAllowed, maxSchedulingPeriod, defaultSchedulingPeriod,
                minSchedulingInterval,
                maxNumberRuns, maxEnsembleParts,
                runPermission, viewPermission, deletePermission, approvePermission,
                cardinalTimeStep, castorWorkflow.getShiftAllExportedStatesToTime0(),
                deleteByCreatorAllowed, properties, enabledModifierGroups, inputWorkflowIds, timeZone, waterCoachDelaySpanMillis,
                timeOutMillis, descriptorsConfigFile, allowSelection, showWarningInLogCompletion, onlyCheckThresholdsOfChangedSeries, whatIfTemplateId, editableProperties, propertyDescriptions);
    }

    /**
     * Returns null when there is no properties choice or no editable group; otherwise the editable
     * property names exactly as the group returns them.
     */
    private static String[] getEditableProperties(WorkflowDescriptorComplexTypeChoice castorProperties) {
        if(castorProperties == null)
            return null;
        if(castorProperties.getEditablePropertiesGroup() == null)
            return null;
        return castorProperties.getEditablePropertiesGroup().getEditableProperty();
    }

    /**
     * Walks every property in the editable group's properties and takes the first non-null
     * description, checking string, int, float, dateTime and bool in that order. Properties with
     * no description give "". For example, three properties where only the second lacks a
     * description yield [d1, "", d3]. Returns null without an editable group.
     */
    private static String[] getPropertyDescriptions(WorkflowDescriptorComplexTypeChoice castorProperties) {
        if(castorProperties == null)
            return null;
        if(castorProperties.getEditablePropertiesGroup() == null)
            return null;
        List<String> propertyDescriptions = new ArrayList<>();
        for (int i =0 ; i < castorProperties.getEditablePropertiesGroup().getProperties().getPropertiesChoiceCount(); i++) {
            PropertiesChoice p = castorProperties.getEditablePropertiesGroup().getProperties().getPropertiesChoice(i);
            
            if (p.getString() != null && p.getString().getDescription() != null) {
                propertyDescriptions.add(p.getString().getDescription());
            } else if (p.getInt() != null && p.getInt().getDescription() != null) {
                propertyDescriptions.add(p.getInt().getDescription());
            } else if (p.getFloat() != null && p.getFloat().getDescription() != null) {
                propertyDescriptions.add(p.getFloat().getDescription());
            } else if (p.getDateTime() != null && p.getDateTime().getDescription() != null) {
                propertyDescriptions.add(p.getDateTime().getDescription());
            } else if (p.getBool() != null && p.getBool().getDescription() != null) {
                propertyDescriptions.add(p.getBool().getDescription());
            } else {
                // Adding "" instead of skipping keeps each description at the same position as its
                // property.
                propertyDescriptions.add("");
            }
        }
        return propertyDescriptions.toArray(new String[0]);
    }

    /**
     * Always false for forecast descriptors built by createFromCastor or the private constructor,
     * because both exclude forecast combined with selection-specific calculation.
     */
    public boolean isSelectionSpecificCalculationAllowed() {
        return allowSelectionSpecificCalculation;
    }

    /**
     * Every configuration route but the Builder and NONE ends here, including the deprecated
     * constructor. The argument checks run before any field is set, so a failing check means no
     * instance is created.
     */
    private WorkflowDescriptor(
            String id,
            String name,
            String description,
            ConfigFile workflowFile,
            long minForecastLength,
            long maxForecastLength,
            StateSelection stateSelection,
            long runExpiryTimeMillis,
            boolean visible,
            boolean forecast,
            boolean waitWhenAlreadyRunning,
            boolean allowApprove,
            boolean autoApprove,
            boolean autoApprovedIsDefined,
            boolean allowEnsembleMemberSelection,
            @Nullable
            String approvalEventCode,
            boolean autoSetSystemTime,
            boolean schedulingAllowed,
            long maxSchedulingPeriod,
            long defaultSchedulingPeriod,
            long minSchedulingInterval,
            int maxNumberRuns,
            int maxEnsembleParts,
            @Nullable
            String runPermission,
            @Nullable
            String viewPermission,
            @Nullable
            String deletePermission,
            @Nullable
            String approvePermission,
            @Nullable
            TimeStep cardinalTimeStep,
            boolean shiftAllExportedStatesToTime0,
            boolean deleteByCreatorAllowed,
            Properties moduleConfigProperties,
            String[] enabledModifierGroups,
            String[] inputWorkflowIds,
            TimeZone timeZone,
            long waterCoachDelaySpanMillis,
            long timeOutMillis,
            ConfigFile descriptorsConfigFile,
            boolean allowSelectionSpecificCalculation,
            boolean showWarningInLogCompletion,
            boolean onlyCheckThresholdChangedSeries,
            @Nullable
            String whatIfTemplateId,
            String[] editableProperties,
            String[] propertyDescriptions
            ) {
        // Requires id, name, description, workflowFile, timeZone, stateSelection and
        // moduleConfigProperties to be non-null, forbids forecast together with selection-specific
        // calculation, and requires non-negative water coach delay and timeout. The superclass
        // receives hash(id), so hashing follows the id, like fastEquals.
        super(Arguments.require.notNull(id).notNull(name).notNull(description).notNull(workflowFile)
                .not(forecast && allowSelectionSpecificCalculation).nullable(moduleConfigProperties).notNull(timeZone)
                .notNull(stateSelection).notNegative(waterCoachDelaySpanMillis).notNegative(timeOutMillis).notNull(moduleConfigProperties).toSuper(hash(id)));
        this.id = id;
        this.name = name;
        this.description = description;
        // The arrays passed in are stored without copying, so the caller's later changes to them
        // would show through this descriptor.
        this.editableProperties = editableProperties;
        this.propertyDescriptions = propertyDescriptions;
        this.workflowFile = workflowFile;
        this.visible = visible;
        this.forecast = forecast;
        this.waitWhenAlreadyRunning = waitWhenAlreadyRunning;
        this.minForecastLength = minForecastLength;
        this.maxForecastLength = maxForecastLength;
        this.stateSelection = stateSelection;
        this.allowApprove = allowApprove;
        this.autoApprove = autoApprove;
        this.autoApprovedIsDefined = autoApprovedIsDefined;
        this.allowEnsembleMemberSelection = allowEnsembleMemberSelection;
        this.approvalEventCode = approvalEventCode;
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
        this.descriptorsConfigFile = descriptorsConfigFile;
        this.allowSelectionSpecificCalculation = allowSelectionSpecificCalculation;
        this.showWarningInLogCompletion = showWarningInLogCompletion;
        this.onlyCheckThresholdChangedSeries = onlyCheckThresholdChangedSeries;
        this.whatIfTemplateId = whatIfTemplateId;
    }


    /**
     * Builder path: only id and workflowFile are checked for null. Every other value, including
     * builder defaults such as a null name or time zone, is taken as set on the builder.
     */
    WorkflowDescriptor(Builder builder) {
        super(Arguments.require.notNull(builder.id).notNull(builder.workflowFile).toSuper(hash(builder.id)));
        id = builder.id;
        name = builder.name;
        description = builder.description;
        workflowFile = builder.workflowFile;
        visible = builder.visible;
        forecast = builder.forecast;
        waitWhenAlreadyRunning = builder.waitWhenAlreadyRunning;
        minForecastLength = builder.minForecastLength;
        maxForecastLength = builder.maxForecastLength;
        stateSelection = builder.stateSelection;
        allowApprove = builder.allowApprove;
        autoApprove = builder.autoApprove;
        allowEnsembleMemberSelection = builder.allowEnsembleMemberSelection;
        autoApprovedIsDefined = builder.autoApprovedIsDefined;
        approvalEventCode = builder.approvalEventCode;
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
        editableProperties = builder.editableProperties;
        propertyDescriptions = builder.propertyDescriptions;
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
        // Builder instances have no descriptor file, so this is fixed to ConfigFile.NONE instead
        // of being read from the builder.
        descriptorsConfigFile = ConfigFile.NONE;
        allowSelectionSpecificCalculation = builder.allowSelectionSpecificCalculation;
        showWarningInLogCompletion = builder.showWarningInLogCompletion;
        onlyCheckThresholdChangedSeries = builder.onlyCheckThresholdChangedSeries;
        whatIfTemplateId = builder.whatIfTemplateId;
    }

    /**
     * Builds the NONE placeholder. Several fields refer to ConfigFile.NONE, StateSelection.NONE
     * and Properties.NONE, which is what the annotation value declares.
     */
    @NoneConstructor(ReferencesOtherNones.YES)
    private WorkflowDescriptor() {
        // Passes a fixed 0 to the superclass instead of hash(id), so NONE skips the Arguments
        // checks.
        super(0);
        id = "none";
        name = "none";
        description = "";
        workflowFile = ConfigFile.NONE;
        visible = true;
        forecast = true;
        waitWhenAlreadyRunning = false;
        minForecastLength = 0L;
        maxForecastLength = Long.MAX_VALUE;
        stateSelection = StateSelection.NONE;
        allowApprove = true;
        autoApprove = false;
        autoApprovedIsDefined = false;
        allowEnsembleMemberSelection = false;
        approvalEventCode = null;
        autoSetSystemTime = false;
        cardinalTimeStep = null;
        shiftAllExportedStatesToTime0 = false;
        runExpiryTimeMillis = Long.MIN_VALUE;
        schedulingAllowed = true;
        // NONE uses -1 for the scheduling limits and maxNumberRuns, unlike createFromCastor, which
        // uses 0 or MAX_VALUE when the elements are absent.
        maxSchedulingPeriod = -1L;
        defaultSchedulingPeriod = -1L;
        minSchedulingInterval = -1L;
        maxNumberRuns = -1;
        maxEnsembleParts = 1;
        editableProperties = null;
        propertyDescriptions = null;
        runPermission = null;
        viewPermission = null;
        deletePermission = null;
        approvePermission = null;
        deleteByCreatorAllowed = false;
        moduleConfigProperties = Properties.NONE;
        enabledModifierGroups = (String[]) Clasz.strings.emptyArray();
        inputWorkflowIds = (String[]) Clasz.strings.emptyArray();
        timeZone = TimeZoneUtils.GMT;
        waterCoachDelaySpanMillis = 0L;
        timeOutMillis = Long.MAX_VALUE;
        descriptorsConfigFile = null;
        allowSelectionSpecificCalculation = false;
        showWarningInLogCompletion = false;
        onlyCheckThresholdChangedSeries = false;
        whatIfTemplateId = null;
    }

    /**
     * Delegates to the private constructor with defaults for everything but the seven given
     * values, so the same argument checks apply; forecast may be true here because
     * selection-specific calculation is passed as false.
     */
    @Deprecated
    public WorkflowDescriptor(
            String id,
            String name,
            String description,
            boolean visible, boolean forecast,
            boolean allowApprove, boolean autoApprove) {
        // The group -1L, -1L, -1L, -1 fills maxSchedulingPeriod, defaultSchedulingPeriod,
        // minSchedulingInterval and maxNumberRuns; the 1 after it is maxEnsembleParts, and the
        // three trailing nulls are whatIfTemplateId, editableProperties and propertyDescriptions.
        this(
            id,
            name,
            description,
            ConfigFile.NONE,
            0L,
            Long.MAX_VALUE,
            StateSelection.NONE,
            Long.MIN_VALUE,
            visible,
            forecast,
            false,
            allowApprove,
            autoApprove,
                false,
            false,
            null,
            false,
            true,
            -1L, -1L, -1L, -1,
            1,
            null, null, null, null,
            null,
            false,
            false,
            Properties.NONE,
            (String[]) Clasz.strings.emptyArray(),
            (String[]) Clasz.strings.emptyArray(),
            TimeZoneUtils.GMT,
            0L,
            Long.MAX_VALUE,
            null,
            false,
            false,
            false,
                null,
                null,
                null);
    }

    /**
     * Wraps the stored array through Clasz.strings.listUnsafe; with no configured groups the array
     * is empty, giving an empty list.
     */
    public UnmodifiableList<String> getEnabledModifierGroups() {
        return Clasz.strings.listUnsafe(enabledModifierGroups);
    }

    /**
     * Same wrapping as getEnabledModifierGroups; an empty list when no input workflow ids were
     * configured.
     */
    public UnmodifiableList<String> getInputWorkflowIds() {
        return Clasz.strings.listUnsafe(inputWorkflowIds);
    }

    @Nullable
    public String getWhatIfTemplateId() {
        return whatIfTemplateId;
    }

    /**
     * Per-instance key from construction time, not derived from the id.
     */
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

    public ConfigFile getWorkflowFile() {
        return workflowFile;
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
    
    public boolean isAutoApprovedIsDefined() {
        return autoApprovedIsDefined;
    }
    
    @Nullable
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
     * Returns "NONE" for the placeholder, the bare id when the name equals the id, and otherwise
     * "name (id)": name Forecast with id FC gives "Forecast (FC)". The result is cached in
     * toString after the first call.
     */
    @Override
    public String toString() {
        if (this == NONE)
            return "NONE";
        if (toString == null) {
            if (TextUtils.equals(name, id)) toString = id;
            else toString = String.format("%s (%s)", name, id);
        }
        return toString;
    }

    public long getRunExpiryTimeMillis() {
        return runExpiryTimeMillis;
    }

    @Nullable
    public String getApprovePermission() {
        return approvePermission;
    }

    @Nullable
    public String getDeletePermission() {
        return deletePermission;
    }

    @Nullable
    public String getRunPermission() {
        return runPermission;
    }

    @Nullable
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

    public long getMinSchedulingInterval() {
        return minSchedulingInterval;
    }

    /**
     * Counts both unlimited (Integer.MAX_VALUE) and exactly 1 as single-run: 1 or MAX_VALUE gives
     * true, while 3, 0 or -1 give false.
     */
    public boolean hasSingleRun() {
        return maxNumberRuns == Integer.MAX_VALUE || maxNumberRuns == 1;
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

    @Nullable
    public TimeStep getCardinalTimeStep() {
        return cardinalTimeStep;
    }

    public boolean isDeleteByCreatorAllowed() {
        return deleteByCreatorAllowed;
    }

    /**
     * Returns the stored array itself, or null when no editable properties group was configured.
     */
    public String[] getEditableProperties() {
        return editableProperties;
    }

    /**
     * Returns the stored array itself, or null when no editable properties group was configured;
     * entries follow the group's property order.
     */
    public String[] getPropertyDescriptions() {
        return propertyDescriptions;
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
     * Compares by id only, so two descriptors with the same id but different settings count as
     * equal here.
     */
    @Override
    public boolean fastEquals(@Nullable WorkflowDescriptor workflowDescriptor) {
        if (this == workflowDescriptor) return true;
        if (workflowDescriptor == null) return false;
        return TextUtils.equals(id, workflowDescriptor.id);
    }

    /**
     * Compares this descriptor's id with a bare id string using the same TextUtils.equals rule as
     * fastEquals.
     */
    public boolean idEquals(@Nullable String otherWorkflowId) {
        return TextUtils.equals(id, otherWorkflowId);
    }

    public long getWaterCoachDelaySpanMillis() {
        return waterCoachDelaySpanMillis;
    }

    /**
     * Callers that must know whether a timeout was actually configured use isTimeOutConfigured,
     * since this method never returns the sentinel.
     */
    public long getTimeOutMillis() {
        // Four hours when no time out is configured
        return timeOutMillis == Long.MAX_VALUE ? 14400000L : timeOutMillis;
    }

    /**
     * Builder instances hold 0 unless setTimeOutMillis is called, so this returns true for them.
     */
    public boolean isTimeOutConfigured() {
        return timeOutMillis != Long.MAX_VALUE;
    }

    public ConfigFile getDescriptorsConfigFile() {
        return descriptorsConfigFile;
    }

    public boolean isOnlyCheckThresholdChangedSeries() {
        return onlyCheckThresholdChangedSeries;
    }

    /**
     * Orders by id with String.compareTo, which compares UTF-16 code units: "Zeta" sorts before
     * "alpha".
     */
    @Override
    public int compareToEntry(WorkflowDescriptor o) {
        if (o == this) return 0;
        return id.compareTo(o.id);
    }

    /**
     * Returns 0 when MemorySizeUtils has already counted this object, so shared descriptors are
     * counted once. Otherwise it adds only the description's size to the shallow size; other
     * referenced objects are not added.
     */
    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0L;
        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(description);
    }

    /**
     * Looks up the current file's bare name in the new selection. A hit replaces the volatile
     * field; a miss is logged and the old file reference is kept.
     */
    public void refreshWorkflowFile(ConfigFileSelection<Type.Workflows> workflowFiles) {
        ConfigFile newWorkflowFile = workflowFiles.get(workflowFile.getBareName());
        if (newWorkflowFile != null)
            workflowFile = newWorkflowFile;
        else
            log.error("Config.Error: Config/Workflows/*/%s.xml does not exist.%n%s", workflowFile.getBareName(), descriptorsConfigFile);
    }


    /**
     * Abstract, chained setter holder whose fields are read directly by the package-private
     * WorkflowDescriptor(Builder) constructor; subclasses supply build(). Its defaults differ from
     * createFromCastor: forecast, allowApprove and schedulingAllowed start false, and the timeout,
     * run limits and ensemble parts start at 0.
     */
    public abstract static class Builder {
        private String id = null;
        private boolean allowSelectionSpecificCalculation = false;
        private String name = null;
        private String[] editableProperties = null;
        private String[] propertyDescriptions = null;
        private String description = null;
        private ConfigFile workflowFile = ConfigFile.NONE;
        private long minForecastLength = 0L;
        private long maxForecastLength = Long.MAX_VALUE;
        private StateSelection stateSelection = StateSelection.NONE;
        private boolean visible = true;
        private boolean forecast = false;
        private boolean waitWhenAlreadyRunning = false;
        private boolean allowApprove = false;
        private boolean allowEnsembleMemberSelection = false;
        private boolean autoApprove = false;
        private boolean autoApprovedIsDefined = false;
        private String approvalEventCode = null;
        private boolean autoSetSystemTime = false;
        private boolean showWarningInLogCompletion = false;
        private boolean onlyCheckThresholdChangedSeries = false;
        private String whatIfTemplateId = null;
        /**
         * 0 here, not the Long.MAX_VALUE sentinel, so an unset builder timeout yields
         * getTimeOutMillis() == 0 rather than four hours.
         */
        private long timeOutMillis = 0L;
        private TimeZone timeZone = null;
        private TimeStep cardinalTimeStep = null;
        private boolean shiftAllExportedStatesToTime0 = false;
        private boolean schedulingAllowed = false;
        private long runExpiryTimeMillis = 0L;
        private long waterCoachDelaySpanMillis = 0L;
        private long maxSchedulingPeriod = 0L;
        private long defaultSchedulingPeriod = 0L;
        private long minSchedulingInterval = 0L;
        private int maxNumberRuns = 0;
        private int maxEnsembleParts = 0;
        private String runPermission = null;
        private String viewPermission = null;
        private String deletePermission = null;
        private String approvePermission = null;
        private boolean deleteByCreatorAllowed = false;
        private Properties moduleConfigProperties = Properties.NONE;
        private String[] enabledModifierGroups = (String[]) Clasz.strings.emptyArray();
        private String[] inputWorkflowIds = (String[]) Clasz.strings.emptyArray();

        /**
         * Package-private, so only classes in this package can subclass the builder.
         */
        Builder() {
        }

        /**
         * setId, setName, setEditableProperties, setDescription and setWorkflowFile reject null at
         * once; the other setters store whatever they are given.
         */
        public final Builder setId(String id) {
            Arguments.require.notNull(id);
            this.id = id;
            return this;
        }

        public final Builder setName(String name) {
            Arguments.require.notNull(name);
            this.name = name;
            return this;
        }

        public final Builder setEditableProperties(String[] editableProperties) {
            Arguments.require.notNull(editableProperties);
            this.editableProperties = editableProperties;
            return this;
        }

        public final Builder setDescription(String description) {
            Arguments.require.notNull(description);
            this.description = description;
            return this;
        }

        public final Builder setWorkflowFile(ConfigFile workflowFile) {
            Arguments.require.notNull(workflowFile);
            this.workflowFile = workflowFile;
            return this;
        }

        public final Builder setMinForecastLength(long minForecastLength) {
            this.minForecastLength = minForecastLength;
            return this;
        }

        public final Builder setMaxForecastLength(long maxForecastLength) {
            this.maxForecastLength = maxForecastLength;
            return this;
        }

        public final Builder setAllowSelectionSpecificCalculation(boolean allowSelectionSpecificCalculation) {
            this.allowSelectionSpecificCalculation = allowSelectionSpecificCalculation;
            return this;
        }

        public final Builder setStateSelection(StateSelection stateSelection) {
            this.stateSelection = stateSelection;
            return this;
        }
        
        public final Builder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public final Builder setForecast(boolean forecast) {
            this.forecast = forecast;
            return this;
        }

        public final Builder setWaitWhenAlreadyRunning(boolean waitWhenAlreadyRunning) {
            this.waitWhenAlreadyRunning = waitWhenAlreadyRunning;
            return this;
        }

        public final Builder setAllowApprove(boolean allowApprove) {
            this.allowApprove = allowApprove;
            return this;
        }

        public final Builder setAutoApprove(boolean autoApprove) {
            this.autoApprove = autoApprove;
            return this;
        }

        public final Builder setAutoApprovedIsDefined(boolean autoApprovedIsDefined) {
            this.autoApprovedIsDefined = autoApprovedIsDefined;
            return this;
        }

        public final Builder setApprovalEventCode(String approvalEventCode) {
            this.approvalEventCode = approvalEventCode;
            return this;
        }

        public final Builder setAutoSetSystemTime(boolean autoSetSystemTime) {
            this.autoSetSystemTime = autoSetSystemTime;
            return this;
        }

        public final Builder setShowWarningInLogCompletion(boolean showWarningInLogCompletion) {
            this.showWarningInLogCompletion = showWarningInLogCompletion;
            return this;
        }

        public final Builder setWhatIfTemplateId(String whatIfTemplateId) {
            this.whatIfTemplateId = whatIfTemplateId;
            return this;
        }

        public final Builder setOnlyCheckThresholdChangedSeries(boolean onlyCheckThresholdChangedSeries) {
            this.onlyCheckThresholdChangedSeries = onlyCheckThresholdChangedSeries;
            return this;
        }

        public final Builder setTimeOutMillis(long timeOutMillis) {
            this.timeOutMillis = timeOutMillis;
            return this;
        }

        public final Builder setTimeZone(TimeZone timeZone) {
            this.timeZone = timeZone;
            return this;
        }

        public final Builder setCardinalTimeStep(TimeStep cardinalTimeStep) {
            this.cardinalTimeStep = cardinalTimeStep;
            return this;
        }

        public final Builder setShiftAllExportedStatesToTime0(boolean shiftAllExportedStatesToTime0) {
            this.shiftAllExportedStatesToTime0 = shiftAllExportedStatesToTime0;
            return this;
        }

        public final Builder setSchedulingAllowed(boolean schedulingAllowed) {
            this.schedulingAllowed = schedulingAllowed;
            return this;
        }

        public final Builder setRunExpiryTimeMillis(long runExpiryTimeMillis) {
            this.runExpiryTimeMillis = runExpiryTimeMillis;
            return this;
        }

        public final Builder setWaterCoachDelaySpanMillis(long waterCoachDelaySpanMillis) {
            this.waterCoachDelaySpanMillis = waterCoachDelaySpanMillis;
            return this;
        }

        public final Builder setMaxSchedulingPeriod(long maxSchedulingPeriod) {
            this.maxSchedulingPeriod = maxSchedulingPeriod;
            return this;
        }

        public final Builder setDefaultSchedulingPeriod(long defaultSchedulingPeriod) {
            this.defaultSchedulingPeriod = defaultSchedulingPeriod;
            return this;
        }

        public final Builder setMinSchedulingInterval(long minSchedulingInterval) {
            this.minSchedulingInterval = minSchedulingInterval;
            return this;
        }

        public final Builder setMaxNumberRuns(int maxNumberRuns) {
            this.maxNumberRuns = maxNumberRuns;
            return this;
        }

        public final Builder setMaxEnsembleParts(int maxEnsembleParts) {
            this.maxEnsembleParts = maxEnsembleParts;
            return this;
        }

        public final Builder setRunPermission(String runPermission) {
            this.runPermission = runPermission;
            return this;
        }

        public final Builder setViewPermission(String viewPermission) {
            this.viewPermission = viewPermission;
            return this;
        }

        public final Builder setDeletePermission(String deletePermission) {
            this.deletePermission = deletePermission;
            return this;
        }

        public final Builder setApprovePermission(String approvePermission) {
            this.approvePermission = approvePermission;
            return this;
        }

        public final Builder setDeleteByCreatorAllowed(boolean deleteByCreatorAllowed) {
            this.deleteByCreatorAllowed = deleteByCreatorAllowed;
            return this;
        }

        public final Builder setModuleConfigProperties(Properties moduleConfigProperties) {
            this.moduleConfigProperties = moduleConfigProperties;
            return this;
        }

        /**
         * Varargs are passed through ObjectUtils.unsafe before being stored; calling with no
         * arguments gives an empty array.
         */
        public final Builder setEnabledModifierGroups(String... groupIds) {
            this.enabledModifierGroups = ObjectUtils.unsafe(groupIds);
            return this;
        }
        
        /**
         * Stores the given ids the same way as setEnabledModifierGroups, replacing any earlier
         * value.
         */
        public final Builder setInputWorkflowIdss(String... workflowIds) {
            this.inputWorkflowIds = ObjectUtils.unsafe(workflowIds);
            return this;
        }


        /** Intended to be overwritten by subclass */
        public abstract WorkflowDescriptor build();

    }

    /**
     * A reference test: a different instance whose id is "none" is not treated as NONE.
     */
    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
