/*
 * Holds the configuration of one workflow as read from a castor-bound XML descriptor: identity,
 * visibility and approval flags, scheduling limits, permissions, time step settings and module
 * properties. createFromCastor fills defaults for absent options, checks the run expiry time and
 * builds the descriptor through the full constructor. WorkflowDescriptors then calls
 * setConfigFiles and initCastorOptions on it, and calls initStateWorkflowDescriptor once all
 * descriptors of the file exist. Equality and hash code rest on the id alone, and the shared NONE
 * instance is recognised by identity in isNone.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.WorkflowDescriptorComplexType;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.None;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.xml.ValidationException;

public class WorkflowDescriptor implements Identifiable, None {
    public static final nl.ixvodex.util.Clasz<WorkflowDescriptor> clasz = nl.ixvodex.util.Clasz.get(WorkflowDescriptor.class);

    private final String id;
    private final String stateWorkflowId;
    private final String name;
    private final String description;
    private boolean isVisible;
    private boolean isForecast;
    private boolean allowApprove;
    private boolean autoApprove;
    /**
     * Cache for toString, built on the first call and reused afterwards.
     */
    private String toString = null;

    /**
     * Built through the short constructor, so its scheduling limits are -1, its time zone is GMT
     * and its modifier group list is empty; hashCode returns 0 for it.
     */
    public static final WorkflowDescriptor NONE = new WorkflowDescriptor("none", "none", "", true, true, true, false);

    public boolean isNone() {
        return this == NONE;
    }
    /**
     * Time zone used to build the cardinal time step; createFromCastor falls back to GMT when the
     * castor object gives none.
     */
    private TimeZone timeStepTimeZone;
    private final TimeStep cardinalTimeStep;
    private boolean shiftAllExportedStatesToTime0;

    private final boolean schedulingAllowed;
    /**
     * Long.MIN_VALUE when no expiry is configured; a value read by createFromCastor is at least
     * 3600000 (one hour).
     */
    private final long runExpiryTimeMillis;
    /**
     * Through createFromCastor an absent option becomes Long.MAX_VALUE for the maximum period and
     * 0 for the default period and minimum interval; the short constructor passes -1 for all
     * three.
     */
    private final long maxSchedulingPeriod, defaultSchedulingPeriod, minSchedulingInterval;
    /**
     * Integer.MAX_VALUE when the castor object has no maximum, -1 through the short constructor.
     */
    private final int maxNumberRuns;
    /**
     * Resolved from stateWorkflowId by WorkflowDescriptors and set at most once; stays null when
     * there is no state workflow id or it cannot be found.
     */
    private WorkflowDescriptor stateWorkflowDescriptor = null;
    /**
     * Permission required to run the workflow.
     */
    private String runPermission;
    /**
     * Permission required to view the workflow.
     */
    private String viewPermission;
    private String deletePermission;
    private String approvePermission;
    private boolean deleteByCreatorAllowed;
    /**
     * Null when the castor object has no module properties; getModuleConfigPropertyAsString checks
     * for that.
     */
    private final Map<String, Object> moduleConfigProperties;

    /**
     * Interned group ids in configured order; createFromCastor stores the immutable
     * Collections.EMPTY_LIST when no groups are configured.
     */
    private final List<String> enabledModifierGroups;
    // set by createFromCastor
    private String whatIfTemplateId = null;

    public static WorkflowDescriptor createFromCastor(WorkflowDescriptorComplexType castor, TimeSteps timeSteps) throws ValidationException {
        String id = TextUtils.intern(castor.getId());
        assert id != null;
        String name = TextUtils.intern(castor.getName(), id);
        String description = TextUtils.intern(castor.getDescription(), "");
        // Defaults for options the castor object leaves out; each is replaced below only when its
        // has-check or null check shows the option is present.
        boolean isSchedulingAllowed = true;
        long maxSchedulePeriod = Long.MAX_VALUE;
        long defaultSchedulePeriod = 0L;
        long minInterval = 0L;
        int maxRuns = Integer.MAX_VALUE;
        String runPermission = null;
        String viewPermission = null;
        String deletePermission = null;
        String approvePermission = null;
        boolean deleteByCreatorAllowed = false;
        // Read before the cardinal time step because that step is built in this time zone.
        TimeZone timeStepTimeZone = CastorUtils.createTimeZoneFromCastor(castor.getTimeZone(), DateUtils.GMT);
        TimeStep cardinalTimeStep;
        if (castor.getCardinalTimeStep() != null) cardinalTimeStep = CastorUtils.createTimeStepFromCastor(castor.getCardinalTimeStep(), timeSteps, timeStepTimeZone);
        else cardinalTimeStep = null;
        List<String> enabledModifierGroupIds;
        if (castor.getEnabledModifierGroups() == null)
            enabledModifierGroupIds = Collections.EMPTY_LIST;
        else {
            // Sized to the group count up front; String.intern lets equal ids share one instance.
            enabledModifierGroupIds = new ArrayList<String>(castor.getEnabledModifierGroups().getGroupIdCount());
            for (int i = 0, n = castor.getEnabledModifierGroups().getGroupIdCount(); i < n; i++) {
                enabledModifierGroupIds.add(castor.getEnabledModifierGroups().getGroupId(i).intern());
            }
        }
        // The has-checks tell an absent primitive option apart from a configured false or zero, so
        // the defaults above survive when the option is missing.
        if (castor.hasSchedulingAllowed()) isSchedulingAllowed = castor.getSchedulingAllowed();
        if (castor.hasMaxNumberRuns()) maxRuns = castor.getMaxNumberRuns();
        if (castor.getMaxSchedulingPeriod() != null) maxSchedulePeriod = CastorUtils.createTimeSpanFromCastor(castor.getMaxSchedulingPeriod());
        if (castor.getDefaultSchedulingPeriod() != null)
            defaultSchedulePeriod = CastorUtils.createTimeSpanFromCastor(castor.getDefaultSchedulingPeriod());
        if (castor.getMinSchedulingInterval() != null) minInterval = CastorUtils.createTimeSpanFromCastor(castor.getMinSchedulingInterval());
        if (castor.getRunPermission() != null) runPermission = castor.getRunPermission();
        if (castor.getViewPermission() != null) viewPermission = castor.getViewPermission();
        if (castor.getDeletePermission() != null) deletePermission = castor.getDeletePermission();
        if (castor.hasDeleteByCreatorAllowed()) deleteByCreatorAllowed = castor.getDeleteByCreatorAllowed();
        if (castor.getApprovePermission() != null) approvePermission = castor.getApprovePermission();
        Map<String, Object> moduleProperties;
        if (castor.getModuleConfigProperties() == null) moduleProperties = null;
        else moduleProperties = CastorUtils.createPropertiesFromCastor(castor.getModuleConfigProperties());

        // Long.MIN_VALUE marks that no expiry time is configured.
        long runExpiryMillis = Long.MIN_VALUE;
        if (castor.getRunExpiryTime() != null) {
            runExpiryMillis = CastorUtils.createTimeSpanFromCastor(castor.getRunExpiryTime());
            // expiry time must be at least one hour
            if (runExpiryMillis < 3600000L) {
                // For example a 30 minute expiry gives 1800000, below 3600000, and throws;
                // WorkflowDescriptors catches this, logs it and leaves the workflow out.
                throw new ValidationException(String.format("WorkflowDescriptor %s has an expiry time smaller than one hour! Please increase expiry time.", id));
            }
        }

        // The state workflow id is passed unresolved; the link to its descriptor is made later by
        // WorkflowDescriptors, after all descriptors are built.
        WorkflowDescriptor res = new WorkflowDescriptor(id, name, description, TextUtils.intern(castor.getStateWorkflowId()), runExpiryMillis, castor.getVisible(),
                castor.getForecast(), castor.getAllowApprove(), castor.getAutoApprove(), isSchedulingAllowed, maxSchedulePeriod, defaultSchedulePeriod,
                minInterval, maxRuns, runPermission, viewPermission, deletePermission, approvePermission, cardinalTimeStep, castor.getShiftAllExportedStatesToTime0(), deleteByCreatorAllowed,
                moduleProperties, enabledModifierGroupIds, timeStepTimeZone);
        // Set after construction because the constructor has no parameter for it.
        res.whatIfTemplateId = TextUtils.intern(castor.getWhatIfTemplateId());
        return res;
    }

    /**
     * (used by runs): the what-if template the workflow runs with, null when none is configured.
     */
    public String getWhatIfTemplateId() {
        return whatIfTemplateId;
    }

    /**
     * Rejects a null id, name, description or time zone with IllegalArgumentException; the other
     * values, including the map and list, are stored as given.
     */
    public WorkflowDescriptor(String id, String name, String description, String stateWorkflowId, long runExpiryTimeMillis, boolean isVisible, boolean isForecast, boolean allowApprove,
                              boolean autoApprove, boolean schedulingAllowed, long maxPeriod, long defaultPeriod, long minInterval, int maxRuns,
                              String runPermission, String viewPermission, String deletePermission, String approvePermission,
                              TimeStep cardinalTimeStep, boolean shiftAllExportedStatesToTime0, boolean deleteByCreatorAllowed,
                              Map<String, Object> moduleConfigProperties,
                              List<String> enabledModifierGroups,
                              TimeZone timeStepTimeZone) {
        if (id == null) throw new IllegalArgumentException("Parameter 'id' is null");
        if (name == null) throw new IllegalArgumentException("Parameter 'name' is null.");
        if (description == null) throw new IllegalArgumentException("Parameter 'description' is null");
        if (timeStepTimeZone == null) throw new IllegalArgumentException("timeStepTimeZone == null");

        this.id = id;
        this.name = name;
        this.description = description;
        this.stateWorkflowId = stateWorkflowId;
        this.isVisible = isVisible;
        this.isForecast = isForecast;
        this.allowApprove = allowApprove;
        this.autoApprove = autoApprove;
        this.cardinalTimeStep = cardinalTimeStep;
        this.shiftAllExportedStatesToTime0 = shiftAllExportedStatesToTime0;
        this.runExpiryTimeMillis = runExpiryTimeMillis;
        this.schedulingAllowed = schedulingAllowed;
        maxSchedulingPeriod = maxPeriod;
        defaultSchedulingPeriod = defaultPeriod;
        minSchedulingInterval = minInterval;
        maxNumberRuns = maxRuns;
        this.runPermission = runPermission;
        this.viewPermission = viewPermission;
        this.deletePermission = deletePermission;
        this.approvePermission = approvePermission;
        this.deleteByCreatorAllowed = deleteByCreatorAllowed;
        this.moduleConfigProperties = moduleConfigProperties;
        this.enabledModifierGroups = enabledModifierGroups;
        this.timeStepTimeZone = timeStepTimeZone;
    }

    /**
     * Short form used for NONE: no state workflow, no expiry, scheduling allowed with all limits
     * -1, no permissions or cardinal time step, and GMT as time zone.
     */
    public WorkflowDescriptor(String id, String name, String description, boolean isVisible, boolean isForecast, boolean allowApprove, boolean autoApprove) {
        this(id, name, description, null, Long.MIN_VALUE, isVisible, isForecast, allowApprove, autoApprove,
                true, -1, -1, -1, -1, null, null, null, null, null, false, false, null, new ArrayList(0), DateUtils.GMT);
    }

    /**
     * Returns the stored list itself; when created from castor without groups it is immutable.
     */
    public List<String> getEnabledModifierGroups() {
        return enabledModifierGroups;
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
        return isVisible;
    }

    public boolean isForecast() {
        return isForecast;
    }

    public boolean isAllowApprove() {
        return allowApprove;
    }

    public boolean isAutoApprove() {
        return autoApprove;
    }

    @Override
    public String toString() {
        // For example name "Import" with id "ImportRun" gives "Import (ImportRun)", while a name
        // equal to its id gives just the id.
        if (toString == null) {
            if (name.equals(id)) {
                toString = id;
            } else {
                toString = name + " (" + id + ')';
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

    public String getRunPermission() {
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

    public long getMinSchedulingInterval() {
        return minSchedulingInterval;
    }

    public int getMaxNumberRuns() {
        return maxNumberRuns;
    }

    /**
     * Package-private so WorkflowDescriptors can resolve the state workflow by this id.
     */
    String getStateWorkflowId() {
        return stateWorkflowId;
    }

    /**
     * Null until initStateWorkflowDescriptor has been called.
     */
    public WorkflowDescriptor getStateWorkflowDescriptor() {
        return stateWorkflowDescriptor;
    }

    public TimeStep getCardinalTimeStep() {
        return cardinalTimeStep;
    }

    /**
     * The workflow file and the descriptors file this workflow was read from. Both are NONE until
     * they are resolved (descriptors file when the descriptors are read, workflow file when it is
     * looked up in the active config files); a later lookup replaces the workflow file.
     */
    private volatile nl.ixvodex.fews.system.data.config.files.ConfigFile workflowFile = nl.ixvodex.fews.system.data.config.files.ConfigFile.NONE;
    private volatile nl.ixvodex.fews.system.data.config.files.ConfigFile descriptorsConfigFile = nl.ixvodex.fews.system.data.config.files.ConfigFile.NONE;

    public nl.ixvodex.fews.system.data.config.files.ConfigFile getWorkflowFile() {
        return workflowFile;
    }

    public nl.ixvodex.fews.system.data.config.files.ConfigFile getDescriptorsConfigFile() {
        return descriptorsConfigFile;
    }

    /** Long.MAX_VALUE (no time out) when the workflow configures none. */
    private long timeOutMillis = Long.MAX_VALUE;
    /** Event code of the log message when a run is made current; null for the default code. */
    private String approvalEventCode = null;
    /** Workflows whose runs this workflow takes its input from (workflow schema display). */
    private List<String> inputWorkflowIds = Collections.emptyList();

    /** Reads the time out, approval event code and input workflow ids; called by WorkflowDescriptors after createFromCastor. */
    void initCastorOptions(WorkflowDescriptorComplexType castor) {
        // The field keeps Long.MAX_VALUE when the castor object has no time out.
        if (castor.getTimeOut() != null) timeOutMillis = CastorUtils.createTimeSpanFromCastor(castor.getTimeOut());
        approvalEventCode = TextUtils.intern(castor.getApprovalEventCode());
        // With no input workflows the shared empty list is kept and no list is allocated.
        if (castor.getInputWorkflowIdCount() == 0) return;
        inputWorkflowIds = new ArrayList<String>(castor.getInputWorkflowIdCount());
        for (int i = 0, n = castor.getInputWorkflowIdCount(); i < n; i++)
            inputWorkflowIds.add(TextUtils.intern(castor.getInputWorkflowId(i)));
    }

    public List<String> getInputWorkflowIds() {
        return inputWorkflowIds;
    }

    public long getTimeOutMillis() {
        return timeOutMillis;
    }

    public String getApprovalEventCode() {
        return approvalEventCode;
    }

    /** A null argument keeps the file known so far. */
    public void setConfigFiles(nl.ixvodex.fews.system.data.config.files.ConfigFile workflowFile, nl.ixvodex.fews.system.data.config.files.ConfigFile descriptorsConfigFile) {
        // WorkflowDescriptors passes null for the workflow file, so only the descriptors file
        // changes there.
        if (workflowFile != null) this.workflowFile = workflowFile;
        if (descriptorsConfigFile != null) this.descriptorsConfigFile = descriptorsConfigFile;
    }

    void initStateWorkflowDescriptor(WorkflowDescriptor stateWorkflowDescriptor) {
        // May be set only once; a second call throws IllegalStateException even with the same
        // descriptor.
        if (stateWorkflowDescriptor == null) throw new IllegalArgumentException("stateWorkflowDescriptor == null");
        if (this.stateWorkflowDescriptor != null) throw new IllegalStateException("stateWorkflowDescriptor already set");
        this.stateWorkflowDescriptor = stateWorkflowDescriptor;
    }

    public boolean isDeleteByCreatorAllowed() {
        return deleteByCreatorAllowed;
    }

    /**
     * Returns null when there are no module properties, when the key is missing or when its value
     * is null; otherwise the stored value's toString.
     */
    public String getModuleConfigPropertyAsString(String key) {
        if (moduleConfigProperties == null) return null;
        Object res = moduleConfigProperties.get(key);
        if (res == null) return null;
        return res.toString();
    }

    public TimeZone getTimeStepTimeZone() {
        return timeStepTimeZone;
    }

    public boolean isShiftAllExportedStatesToTime0() {
        return shiftAllExportedStatesToTime0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Comparing hash codes first rejects most non-equal objects cheaply before the class check
        // and id comparison.
        if (hashCode() != o.hashCode()) return false;
        // Requires the exact class, so instances of a subclass never compare equal to this one
        // here.
        if (WorkflowDescriptor.class != o.getClass()) return false;
        return equals((WorkflowDescriptor) o);
    }

    /**
     * Compares ids only; all other settings are ignored.
     */
    public boolean equals(WorkflowDescriptor o) {
        if (this == o) return true;
        if (o == null) return false;
        return TextUtils.equals(id, o.id);
    }

    /**
     * Same test as equals(WorkflowDescriptor): identity, then null, then id.
     */
    public boolean fastEquals(WorkflowDescriptor descriptor) {
        if (this == descriptor) return true;
        if (descriptor == null) return false;
        return (TextUtils.equals(id, descriptor.id));
    }

    @Override
    public int hashCode() {
        // NONE hashes to 0; every other descriptor uses the hash of its id.
        if (this == NONE) return 0;
        return id.hashCode();
    }

}
