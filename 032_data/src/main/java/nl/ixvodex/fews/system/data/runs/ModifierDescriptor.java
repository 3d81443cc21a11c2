/*
 * Holds the description of one modifier: its identity, content, visibility, sync level and timing.
 * A descriptor whose system activity descriptor is NONE is a template. Only templates can be
 * edited through the public setters, which go through ensureTemplate first. A stored descriptor is
 * made from a template by the package-private constructor, which adds an activity descriptor, id,
 * sync level and expiry time; createInvisibleTemplate goes the other way, making a hidden template
 * from a stored one. After creation, static helpers change the volatile state of stored
 * descriptors (sync level, expiry, visibility, replacement) in bulk, and two comparators order
 * them by age and by priority.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;

/**
 * Container for modifier details
 */
@Immutable
public final class ModifierDescriptor extends Entry<ModifierDescriptor> implements Expirable, MemorySizeProvider, None {

    /**
     * Shared class handle, used to filter arrays into new ModifierDescriptor arrays and for the
     * shallow memory size.
     */
    public static final Clasz<ModifierDescriptor> clasz = Clasz.get(ModifierDescriptor.class);
    /**
     * Sentinel returned where no descriptor applies; isNone compares by reference with this
     * instance, and ensureTemplate refuses to edit it.
     */
    public static final ModifierDescriptor NONE = new ModifierDescriptor();

    /**
     * sync levels
     */
    public static final int UNCOMMITTED_NEW_SYNC_LEVEL = 98;
    public static final int COMMITTED_SYNC_LEVEL = 5;
    /**
     * Applied only by setName; constructors and the Builder store names without this limit.
     */
    private static final int NAME_MAX_LENGTH = 64;

    /**
     * NONE marks a template; any other value makes the descriptor a stored one that ensureTemplate
     * will not let callers edit.
     */
    private final SystemActivityDescriptor systemActivityDescriptor;
    /**
     * Templates created here carry -1; together with systemActivityDescriptor this is the identity
     * used by fastEquals and calculateHashCode.
     */
    private final int modifierId;
    private final String modType;
    private String name;
    private String userId;
    private Properties userDefinedDescriptions;

    private WhatIfScenarioDescriptor whatIfScenarioDescriptor;
    private boolean enabled;
    private Period enabledPeriod;
    private int priority;
    private long validTime;
    private long creationTime;
    private long userCreationTime;
    private long userModificationTime;
    /**
     * Kept from template to template, so it records who first created the content, while userId is
     * reset to the current user on each copy.
     */
    private final String creatorUserId;
    /**
     * Set from the descriptor a copy came from, or left NONE with previousModifierId -1 when there
     * is none.
     */
    private final SystemActivityDescriptor previousSystemActivityDescriptor;
    private final int previousModifierId;

    /**
     * Equal to COMMITTED_SYNC_LEVEL once committed; new templates use -1 and the Builder defaults
     * to UNCOMMITTED_NEW_SYNC_LEVEL. Changed in bulk by setSynchLevel.
     */
    private volatile int synchLevel;
    private volatile long expiryTime;
    /**
     * Once set by markDeleted it is never cleared here, and the bulk setters skip such
     * descriptors.
     */
    private volatile boolean deleted = false;
    private volatile boolean visible;
    /**
     * Stays NONE unless set by the copy constructor, the template-to-stored constructor or
     * savePreviousModifier.
     */
    private volatile ModifierDescriptor descriptorOriginatingCommittedModifier = NONE;
    /**
     * A non-NONE value hides the descriptor from isVisible whatever the visible flag says.
     */
    private volatile ModifierDescriptor replacedByModifierDescriptor = NONE;
    private volatile long modificationTime;
    /**
     * Toggled only by the package-private markAvailable and markUnavailable; starts true.
     */
    private volatile boolean available = true;

    /**
     * Sorts newest first: a larger creationTime sorts earlier. For example, creationTime 200
     * against 100 returns -1, so the 200 one comes first. Ties fall back to the activity
     * descriptor's own ascending order, then to the larger modifierId first.
     */
    public static int newToOldComparator(ModifierDescriptor x, ModifierDescriptor y) {
        if (x == y) return 0;
        // sort on creation time first
        if (x.creationTime < y.creationTime) return +1; // x is newer than y
        else if (x.creationTime > y.creationTime) return -1; // y is newer than x
        // then on the system activity descriptor
        final int comparison = x.systemActivityDescriptor.compareTo(y.systemActivityDescriptor);
        if (comparison != 0) return comparison;
        // finally fall back on the id
        if (x.modifierId < y.modifierId) return +1; // x is newer than y
        else if (x.modifierId > y.modifierId) return -1; // y is newer than x
        // With equal creation time, activity descriptor and id, the two are only expected to be
        // the same descriptor or a deleted one, so 0 is returned here.
        assert x.deleted || y.deleted; // only deleted mods would have no unique set of creationTime-SADI-Id
        return 0;
    }

    /**
     * Orders by ascending priority value, so priority 1 sorts above priority 2; equal priorities
     * use newToOldComparator.
     */
    static int topToBottomComparator(ModifierDescriptor x, ModifierDescriptor y) {
        if (x == y) return 0;
        if (x.priority < y.priority) return -1; // x is at the top
        else if (x.priority > y.priority) return 1; // y is at the top
        return newToOldComparator(x, y);
    }

    /**
     * Builds the sentinel: invisible, disabled, sync level 0, modType "none", and Long.MIN_VALUE
     * creation, expiry and modification times.
     */
    @NoneConstructor(ReferencesOtherNones.YES)
    private ModifierDescriptor() {
        super(0);
        systemActivityDescriptor = SystemActivityDescriptor.NONE;
        modifierId = -1;
        name = null;
        userDefinedDescriptions = Properties.NONE;
        whatIfScenarioDescriptor = WhatIfScenarioDescriptor.NONE;
        enabled = false;
        enabledPeriod = Period.ANY_TIME;
        visible = false;
        userId = null;
        synchLevel = 0;
        creationTime = Long.MIN_VALUE;
        expiryTime = Long.MIN_VALUE;
        validTime = Long.MAX_VALUE;
        priority = 1;
        modType = "none";
        modificationTime = Long.MIN_VALUE;
        userCreationTime = Long.MIN_VALUE;
        userModificationTime = Long.MIN_VALUE;
        creatorUserId = null;
        previousSystemActivityDescriptor = SystemActivityDescriptor.NONE;
        previousModifierId = -1;
    }

    /**
     * Starts a fresh template whose modType and name are both the type's id.
     */
    public ModifierDescriptor(ModifierType modifierType) {
        this(modifierType.getId());
    }

    /**
     * Makes an enabled, visible template stamped with the current virtual time and current user,
     * with sync level -1 and expiry at DateUtils.YEAR3000.
     */
    private ModifierDescriptor(String modType) {
        super(0);
        this.modType = modType;
        systemActivityDescriptor = SystemActivityDescriptor.NONE;
        modifierId = -1;
        name = modType;
        userDefinedDescriptions = Properties.NONE;
        whatIfScenarioDescriptor = WhatIfScenarioDescriptor.NONE;
        enabled = true;
        enabledPeriod = Period.ANY_TIME;
        visible = true;
        // The user display name goes through TextUtils.leftUtf with 30, here and wherever the
        // current user is recorded.
        userId = TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30);
        synchLevel = -1;
        creationTime = VirtualTime.currentTimeMillis();
        expiryTime = DateUtils.YEAR3000;
        validTime = Long.MAX_VALUE;
        priority = 1;
        modificationTime = VirtualTime.currentTimeMillis();
        userCreationTime = VirtualTime.currentTimeMillis();
        userModificationTime = VirtualTime.currentTimeMillis();
        creatorUserId = TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30);
        previousSystemActivityDescriptor = SystemActivityDescriptor.NONE;
        previousModifierId = -1;
    }

    /**
     * Makes a new editable template from another descriptor, which can be a stored one. The
     * content fields are copied, but identity, user and times are reset, so the result is always a
     * template with no previous modifier.
     */
    public ModifierDescriptor(ModifierDescriptor template) {
        // Arguments must be checked inside the super call because it has to be the first
        // statement; a null or NONE template is rejected before any field is read.
        super(Arguments.require.notNullAndNotNone(template).toSuper(0));
        name = template.name;
        // Builds a new Properties from the template's entries instead of sharing the template's
        // instance, so later edits to this template's descriptions do not reach the source.
        userDefinedDescriptions = new Properties.Builder().addAll(template.userDefinedDescriptions).build();
        whatIfScenarioDescriptor = template.whatIfScenarioDescriptor;

        enabled = template.enabled;
        enabledPeriod = template.enabledPeriod;
        validTime = template.validTime;
        modType = template.modType;
        priority = template.priority;
        creatorUserId = template.creatorUserId;
        // Keeps the source's first user creation time; only the Long.MIN_VALUE marker makes it
        // fall back to now.
        userCreationTime = template.userCreationTime != Long.MIN_VALUE ? template.userCreationTime : VirtualTime.currentTimeMillis();
        previousSystemActivityDescriptor = SystemActivityDescriptor.NONE;
        previousModifierId = -1;

        systemActivityDescriptor = SystemActivityDescriptor.NONE;
        modifierId = -1;
        userId = TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30);
        userModificationTime = VirtualTime.currentTimeMillis();
        creationTime = VirtualTime.currentTimeMillis();
        synchLevel = -1;
        expiryTime = DateUtils.YEAR3000;
        visible = true;
        modificationTime = VirtualTime.currentTimeMillis();
    }

    /**
     * Like the copy constructor, but also links the new template to the committed descriptor it
     * was derived from. That descriptor's activity descriptor and id become
     * previousSystemActivityDescriptor and previousModifierId.
     */
    public ModifierDescriptor(ModifierDescriptor modifier, ModifierDescriptor descriptorOriginatingCommittedModifier) {
        super(Arguments.require.notNullAndNotNone(modifier).notNullAndNotNone(descriptorOriginatingCommittedModifier).toSuper(0));
        name = modifier.name;
        userDefinedDescriptions = new Properties.Builder().addAll(modifier.userDefinedDescriptions).build();
        whatIfScenarioDescriptor = modifier.whatIfScenarioDescriptor;
        enabled = modifier.enabled;
        enabledPeriod = modifier.enabledPeriod;
        validTime = modifier.validTime;
        modType = modifier.modType;
        priority = modifier.priority;
        creatorUserId = modifier.creatorUserId;
        userCreationTime = modifier.userCreationTime != Long.MIN_VALUE ? modifier.userCreationTime : VirtualTime.currentTimeMillis();
        previousSystemActivityDescriptor = descriptorOriginatingCommittedModifier.systemActivityDescriptor;
        previousModifierId = descriptorOriginatingCommittedModifier.modifierId;
        this.descriptorOriginatingCommittedModifier = descriptorOriginatingCommittedModifier;

        systemActivityDescriptor = SystemActivityDescriptor.NONE;
        modifierId = -1;
        userId = TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30);
        userModificationTime = VirtualTime.currentTimeMillis();
        creationTime = VirtualTime.currentTimeMillis();
        synchLevel = -1;
        expiryTime = DateUtils.YEAR3000;
        visible = true;
        modificationTime = VirtualTime.currentTimeMillis();
    }

    /**
     * Turns a template into a stored descriptor under the given activity descriptor and id. Unlike
     * the public copies, it keeps the template's creationTime and userId instead of stamping the
     * current time and user.
     */
    ModifierDescriptor(SystemActivityDescriptor systemActivityDescriptor, int modifierId,
                       int synchLevel, long expiryTime, ModifierDescriptor template) {
        // The hash passed up is derived from the new identity, matching what fastEquals compares;
        // templates pass 0 instead.
        super(calculateHashCode(systemActivityDescriptor, modifierId));
        assert template.systemActivityDescriptor.isNone();
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.modifierId = modifierId;
        name = template.name;
        userDefinedDescriptions = new Properties.Builder().addAll(template.userDefinedDescriptions).build();
        whatIfScenarioDescriptor = template.whatIfScenarioDescriptor;
        enabled = template.enabled;
        enabledPeriod = template.enabledPeriod;
        visible = true;
        validTime = template.validTime;
        modType = template.modType;
        priority = template.priority;
        creationTime = template.creationTime;
        userId = template.userId;
        this.synchLevel = synchLevel;
        this.expiryTime = expiryTime;
        modificationTime = VirtualTime.currentTimeMillis();
        creatorUserId = template.creatorUserId;
        // When the template has no user creation time (Long.MIN_VALUE), the template's
        // creationTime is used, not the current time.
        userCreationTime = template.userCreationTime != Long.MIN_VALUE ? template.userCreationTime : template.creationTime;
        userModificationTime = template.userModificationTime;
        previousModifierId = template.previousModifierId;
        previousSystemActivityDescriptor = template.previousSystemActivityDescriptor;
        descriptorOriginatingCommittedModifier = template.descriptorOriginatingCommittedModifier;
    }


    /**
     * Always yields a template (NONE activity descriptor, id -1). The given userId also becomes
     * creatorUserId, and creationTime also fills both user times.
     */
    @Deprecated
    public ModifierDescriptor(String name, Properties properties, WhatIfScenarioDescriptor whatIfScenarioDescriptor,
                              String userId, boolean enabled, Period enabledPeriod, boolean visible, int synchLevel,
                              int priority, String modType, long creationTime, long expiryTime, long validTime) {
        super(Arguments.require.notNull(whatIfScenarioDescriptor)
                .notNull(enabled).notNull(modType).toSuper(0));
        this.systemActivityDescriptor = SystemActivityDescriptor.NONE;
        this.modifierId = -1;
        this.name = name;
        this.userDefinedDescriptions = new Properties.Builder().addAll(properties).build();
        this.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
        this.enabled = enabled;
        this.enabledPeriod = enabledPeriod;
        this.visible = visible;
        this.userId = userId;
        this.synchLevel = synchLevel;

        this.creationTime = creationTime;
        this.expiryTime = expiryTime;
        this.validTime = validTime;
        this.priority = priority;
        this.modType = modType;
        modificationTime = VirtualTime.currentTimeMillis();
        creatorUserId = userId;
        userCreationTime = creationTime;
        userModificationTime = creationTime;
        previousSystemActivityDescriptor = SystemActivityDescriptor.NONE;
        previousModifierId = -1;

    }

    /**
     * Sets every persisted field as given, so it can rebuild either a template or a stored
     * descriptor. The link fields descriptorOriginatingCommittedModifier and
     * replacedByModifierDescriptor keep their NONE defaults.
     */
    public ModifierDescriptor(SystemActivityDescriptor systemActivityDescriptor, int modifierId, String name, Properties userDefinedDescriptions,
                              WhatIfScenarioDescriptor whatIfScenarioDescriptor, String userId, boolean enabled, Period enabledPeriod, boolean visible,
                              int synchLevel, int priority, String modType, long creationTime, long modificationTime, long expiryTime, long validTime,
                              long userCreationTime, long userModificationTime, String creatorUserId, SystemActivityDescriptor previousSystemActivityDescriptor,
                              int previousModifierId) {

        super(Arguments.require.notNull(systemActivityDescriptor).notNull(whatIfScenarioDescriptor)
                .notNull(enabledPeriod).notNull(modType).toSuper(calculateHashCode(systemActivityDescriptor, modifierId)));
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.modifierId = modifierId;
        this.name = name;
        this.userDefinedDescriptions = new Properties.Builder().addAll(userDefinedDescriptions).build();
        this.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
        this.enabled = enabled;
        this.enabledPeriod = enabledPeriod;
        this.visible = visible;
        this.userId = userId;
        this.synchLevel = synchLevel;
        this.creationTime = creationTime;
        this.expiryTime = expiryTime;
        this.validTime = validTime;
        this.priority = priority;
        this.modType = modType;
        this.modificationTime = modificationTime;
        this.userCreationTime = userCreationTime;
        this.userModificationTime = userModificationTime;
        this.creatorUserId = creatorUserId;
        this.previousSystemActivityDescriptor = previousSystemActivityDescriptor;
        this.previousModifierId = previousModifierId;
    }

    public ModifierDescriptor getDescriptorOriginatingCommittedModifier() {
        return descriptorOriginatingCommittedModifier;
    }

    public ModifierDescriptor getReplacedByModifierDescriptor() {
        return replacedByModifierDescriptor;
    }

    public String getModType() {
        return modType;
    }

    public int getPriority() {
        return priority;
    }


    /**
     * Like every public setter that calls ensureTemplate, this throws IllegalStateException on
     * NONE or on a stored descriptor.
     */
    public void setPriority(int priority) {
        ensureTemplate();
        this.priority = priority;
    }

    public long getValidTime() {
        return validTime;
    }

    public void setValidTime(long validTime) {
        ensureTemplate();
        this.validTime = validTime;
    }

    public SystemActivityDescriptor getSystemActivityDescriptor() {
        return systemActivityDescriptor;
    }

    public int getModifierId() {
        return modifierId;
    }

    public String getName() {
        return name;
    }

    /**
     * Set the template's name.
     * Names longer than NAME_MAX_LENGTH will be truncated
     *
     * @param name the name
     */
    public void setName(@Nullable String name) {
        // ensureTemplate runs before the null and length handling, so a stored descriptor is
        // refused even for a null name.
        ensureTemplate();
        // A null name is stored as an empty string; longer names are cut to the first 64
        // characters, so a 70-character name keeps characters 0 to 63.
        if (name == null) name = "";
        if (name.length() > NAME_MAX_LENGTH) name = name.substring(0, NAME_MAX_LENGTH);
        this.name = name;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    public Properties getUserDefinedDescriptions() {
        return userDefinedDescriptions;
    }

    public void setUserDefinedDescriptions(Properties userDefinedDescriptions) {
        // Null is checked before ensureTemplate, so a null argument fails on the argument check
        // even for a stored descriptor.
        Arguments.require.notNull(userDefinedDescriptions);
        ensureTemplate();
        this.userDefinedDescriptions = userDefinedDescriptions;
    }

    public WhatIfScenarioDescriptor getWhatIfScenarioDescriptor() {
        return whatIfScenarioDescriptor;
    }

    public void setWhatIfScenarioDescriptor(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
        Arguments.require.notNull(whatIfScenarioDescriptor);
        ensureTemplate();
        this.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        ensureTemplate();
        this.userId = userId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        ensureTemplate();
        this.enabled = enabled;
    }

    public boolean isCommitted() {
        // Only an exact match counts: sync levels -1, 0 and UNCOMMITTED_NEW_SYNC_LEVEL are all
        // uncommitted.
        return synchLevel == COMMITTED_SYNC_LEVEL;
    }

    public boolean isUncommitted() {
        return synchLevel != COMMITTED_SYNC_LEVEL;
    }

    /**
     * Requires the visible flag and no replacing descriptor. When VirtualTime's water coach time
     * is set, the creationTime must also not be after the current virtual time, so a descriptor
     * created at 1000 is hidden while virtual time is 900.
     */
    public boolean isVisible() {
        boolean visibleAndNotReplaced = visible && replacedByModifierDescriptor.isNone();

        if (!VirtualTime.isWaterCoachTimeSet()) {
            return visibleAndNotReplaced;
        }
        return creationTime <= VirtualTime.currentTimeMillis() && visibleAndNotReplaced;
    }

    /**
     * Hides the descriptor and excludes it from the bulk setExpiryTime, setSynchLevel and
     * setVisible updates.
     */
    public void markDeleted() {
        visible = false;
        deleted = true;
    }

    public int getSynchLevel() {
        return synchLevel;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        ensureTemplate();
        this.creationTime = creationTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    /**
     * Package-private and without ensureTemplate, so it can change a stored descriptor's expiry.
     */
    void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public Period getEnabledPeriod() {
        return enabledPeriod;
    }

    /**
     * ensureTemplate runs first; then the period must not be null or Period.NEVER, and its start
     * and end times must pass roundedToWholeSeconds.
     */
    public void setEnabledPeriod(Period enabledPeriod) {
        ensureTemplate();
        Arguments.require.notNullAndNotSame(Period.NEVER, enabledPeriod)
                .roundedToWholeSeconds(enabledPeriod.getStartTime())
                .roundedToWholeSeconds(enabledPeriod.getEndTime());
        this.enabledPeriod = enabledPeriod;
    }


    public boolean isTemplate() {
        return systemActivityDescriptor.isNone();
    }

    /**
     * The guard behind every public setter: NONE is refused first, then any descriptor that has a
     * real system activity descriptor.
     */
    private void ensureTemplate() {
        ExceptionUtils.illegalStateWhen(this == NONE, "this == NONE");
        ExceptionUtils.illegalStateWhen(!systemActivityDescriptor.isNone(), "Only a template modifier can be edited");
    }

    @Override
    public String toString() {
        if (this == NONE) return "none";
        // Fields are printed as activity id, modType, modifier id, name, descriptions and the raw
        // visible flag.
        return String.format("%s %s %d %s %s %s", systemActivityDescriptor.getId(), modType, modifierId, name, userDefinedDescriptions, visible);
    }

    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public boolean fastEquals(@Nullable ModifierDescriptor other) {
        if (this == other) return true;
        if (other == null) return false;
        if (modifierId != other.modifierId) return false;
        if (!systemActivityDescriptor.fastEquals(other.systemActivityDescriptor)) return false;
        return true;
    }

    /**
     * Combines as 31 times the activity descriptor's hash plus the id, then passes it through
     * Entry's hash; with a descriptor hash of 10 and id 3, hash receives 313.
     */
    public static int calculateHashCode(SystemActivityDescriptor systemActivityDescriptor, int modifierId) {
        return hash(31 * ObjectUtils.hashCode(systemActivityDescriptor) + modifierId);
    }

    /**
     * Selects descriptors that are hidden but not replaced by another and that still have
     * UNCOMMITTED_NEW_SYNC_LEVEL, i.e. never-committed ones made invisible directly.
     */
    public static ModifierDescriptor[] getDeletedTemporaryModifiers(final ModifierDescriptor[] modifierDescriptors) {
        return clasz.newArrayFromWhere(modifierDescriptors, modifier ->
                modifier.visible == false
                        && modifier.replacedByModifierDescriptor.isNone()
                        && modifier.synchLevel == ModifierDescriptor.UNCOMMITTED_NEW_SYNC_LEVEL);
    }

    /**
     * Returns a new array holding only the descriptors whose sync level equals syncLevel exactly.
     */
    public static ModifierDescriptor[] getBySyncLevel(final ModifierDescriptor[] modifierDescriptors, final int syncLevel) {
        return clasz.newArrayFromWhere(modifierDescriptors, modifier -> modifier.synchLevel == syncLevel);
    }

    /**
     * Writes the link directly without ensureTemplate, so it works on stored descriptors too.
     */
    public static void savePreviousModifier(ModifierDescriptor descriptorOfModifierToReplace, ModifierDescriptor savedDescriptor) {
        Arguments.require.notNull(savedDescriptor).notNull(descriptorOfModifierToReplace);
        descriptorOfModifierToReplace.descriptorOriginatingCommittedModifier = savedDescriptor;
    }

    /**
     * Visibility follows the link: passing a real descriptor hides the target, and passing NONE
     * clears the replacement and makes the target visible again.
     */
    public static void saveReplacedByModifierDescriptor(ModifierDescriptor descriptorOfModifierToReplace, ModifierDescriptor savedDescriptor) {
        Arguments.require.notNull(descriptorOfModifierToReplace).notNull(savedDescriptor);
        descriptorOfModifierToReplace.replacedByModifierDescriptor = savedDescriptor;
        descriptorOfModifierToReplace.visible = savedDescriptor.isNone();
    }

    /**
     * Deleted entries are skipped; every other entry must be a stored descriptor, which the
     * assertions check when assertions are enabled.
     */
    static void setExpiryTime(ModifierDescriptor[] modifierDescriptors, long expiryTime) {
        Arguments.require.notNull(modifierDescriptors);
        for (final ModifierDescriptor modifierDescriptor : modifierDescriptors) {
            if (!modifierDescriptor.deleted) {
                assert (modifierDescriptor != NONE);
                assert !modifierDescriptor.isTemplate();
                modifierDescriptor.expiryTime = expiryTime;
            }
        }
    }

    static void setSynchLevel(ModifierDescriptor[] modifierDescriptors, int synchLevel) {
        // A committed level can be applied to any array, but any other level is refused unless
        // every entry is currently uncommitted. For example, setting UNCOMMITTED_NEW_SYNC_LEVEL on
        // an array holding one committed descriptor throws. The check also looks at deleted
        // entries, although the loop skips them.
        Arguments.require.notNull(modifierDescriptors).
                isTrue(synchLevel == COMMITTED_SYNC_LEVEL ||
                        ObjectArrayUtils.allMatch(modifierDescriptors, ModifierDescriptor::isUncommitted));
        for (final ModifierDescriptor modifierDescriptor : modifierDescriptors) {
            if (!modifierDescriptor.deleted) {
                assert (modifierDescriptor != NONE);
                assert !modifierDescriptor.isTemplate();
                modifierDescriptor.synchLevel = synchLevel;
            }
        }
    }

    /**
     * Besides the flag, each non-deleted entry gets both its modification time and its user
     * modification time set to the current virtual time.
     */
    static void setVisible(ModifierDescriptor[] modifierDescriptors, boolean visible) {
        for (final ModifierDescriptor modifierDescriptor : modifierDescriptors) {
            if (!modifierDescriptor.deleted) {
                assert (modifierDescriptor != NONE);
                assert !modifierDescriptor.isTemplate();
                modifierDescriptor.visible = visible;
                modifierDescriptor.modificationTime = VirtualTime.currentTimeMillis();
                modifierDescriptor.userModificationTime = VirtualTime.currentTimeMillis();
            }
        }
    }

    /**
     * Writes the period directly, bypassing ensureTemplate and the NEVER and whole-second checks.
     */
    @Deprecated // TEST USE ONLY
    public void setEnabledPeriodForParameterModifiersTest(Period enabledPeriod) {
        this.enabledPeriod = enabledPeriod;
    }

    /**
     * Writes the flag directly, bypassing ensureTemplate.
     */
    @Deprecated // TEST USE ONLY
    public void setEnabledModuleParameterModifiersUnitTest(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Gives tests access to the private template constructor using a raw modType string.
     */
    @Deprecated // TEST USE ONLY
    public static ModifierDescriptor createTemplateForUnitTest(String modType) {
        return new ModifierDescriptor(modType);
    }


    @Override
    public long getMemorySize() {
        // A descriptor already counted in the current measurement adds nothing, so shared
        // references are not counted twice.
        if (MemorySizeUtils.isAlreadyCounted(this))
            return 0;

        long size = clasz.getShallowMemorySize()
                + MemorySizeUtils.sizeOf(userDefinedDescriptions)
                + MemorySizeUtils.sizeOf(name)
                + MemorySizeUtils.sizeOf(userId)
                + MemorySizeUtils.sizeOf(modifierId);

        // The ANY_TIME instance, compared by reference, is not charged; any other period adds only
        // its shallow size.
        if (enabledPeriod != Period.ANY_TIME)
            size += Period.clasz.getShallowMemorySize();

        return size;
    }

    /**
     * Package-private availability flag, separate from visibility and deletion; this class does
     * not read it elsewhere.
     */
    boolean isAvailable() {
        return available;
    }

    void markUnavailable() {
        available = false;
    }

    void markAvailable() {
        available = true;
    }

    public void setUserCreationTime(long userCreationTime) {
        ensureTemplate();
        this.userCreationTime = userCreationTime;
    }

    public long getUserCreationTime() {
        return userCreationTime;
    }

    public long getUserModificationTime() {
        return userModificationTime;
    }

    public String getCreatorUserId() {
        return creatorUserId;
    }

    public SystemActivityDescriptor getPreviousSystemActivityDescriptor() {
        return previousSystemActivityDescriptor;
    }

    public int getPreviousModifierId() {
        return previousModifierId;
    }


    /**
     * Creates an invisible modifier descriptor template from this descriptor
     */
    public ModifierDescriptor createInvisibleTemplate() {
        return this.toBuilder()
                .setSystemActivityDescriptor(SystemActivityDescriptor.NONE) //make template
                .setPreviousModifierId(modifierId)
                .setPreviousSystemActivityDescriptor(systemActivityDescriptor)
                .setUserId(TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30))
                .setCreatorUserId(TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30))
                .setVisible(false) //make new modifier invisible
                .setUserModificationTime(VirtualTime.currentTimeMillis())
                .build();
    }

    /**
     * Copies the Builder's fields as they are, with no checks of its own; build validates before
     * calling this. The link fields, deleted and available start from their field defaults.
     */
    public ModifierDescriptor(Builder builder) {
        super(calculateHashCode(builder.systemActivityDescriptor, builder.modifierId));

        systemActivityDescriptor = builder.systemActivityDescriptor;
        modifierId = builder.modifierId;
        modType = builder.modType;
        name = builder.name;
        userId = builder.userId;
        synchLevel = builder.synchLevel;
        userDefinedDescriptions = builder.userDefinedDescriptions;
        whatIfScenarioDescriptor = builder.whatIfScenarioDescriptor;
        enabled = builder.enabled;
        enabledPeriod = builder.enabledPeriod;
        priority = builder.priority;
        validTime = builder.validTime;

        creationTime = builder.creationTime;
        userCreationTime = builder.userCreationTime;
        userModificationTime = builder.userModificationTime;
        creatorUserId = builder.creatorUserId;
        previousSystemActivityDescriptor = builder.previousSystemActivityDescriptor;
        previousModifierId = builder.previousModifierId;

        expiryTime = builder.expiryTime;
        visible = builder.visible;
        modificationTime = builder.modificationTime;
    }

    /**
     * setAll copies all the Builder's fields from this descriptor; the link fields, deleted and
     * available are not part of the Builder.
     */
    private Builder toBuilder() {
        final Builder builder = new Builder();
        builder.setAll(this);
        return builder;
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }


    /**
     * Builds stored descriptors with all fields given at once. The defaults are evaluated when the
     * Builder is created, so its times are the virtual time of creation, not of build.
     */
    public static final class Builder {
        private SystemActivityDescriptor systemActivityDescriptor = SystemActivityDescriptor.NONE;
        private int modifierId = -1;
        /**
         * The default modType "none" and modifierId -1 must be replaced, or build rejects them.
         */
        private String modType = "none";
        /**
         * The default name is null, which build rejects, so a name must be set.
         */
        private String name = null;
        private String userId = TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30);
        private int synchLevel = UNCOMMITTED_NEW_SYNC_LEVEL;
        private Properties userDefinedDescriptions = Properties.NONE;
        private WhatIfScenarioDescriptor whatIfScenarioDescriptor = WhatIfScenarioDescriptor.NONE;
        private boolean enabled = true;
        private Period enabledPeriod = Period.ANY_TIME;
        private int priority = 1;
        private long validTime = Long.MAX_VALUE;

        private long creationTime = VirtualTime.currentTimeMillis();
        private long userCreationTime = VirtualTime.currentTimeMillis();
        private long userModificationTime = VirtualTime.currentTimeMillis();
        private String creatorUserId = TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30);
        private SystemActivityDescriptor previousSystemActivityDescriptor = SystemActivityDescriptor.NONE;
        private int previousModifierId = -1;

        private volatile long expiryTime = DateUtils.YEAR3000;
        private volatile boolean visible = true;
        private volatile long modificationTime = VirtualTime.currentTimeMillis();

        /**
         * Private: filled only through toBuilder, so callers outside the class start from the
         * defaults.
         */
        private Builder setAll(ModifierDescriptor src) {

            systemActivityDescriptor = src.systemActivityDescriptor;
            modifierId = src.modifierId;
            modType = src.modType;
            name = src.name;
            userId = src.userId;
            synchLevel = src.synchLevel;
            userDefinedDescriptions = src.userDefinedDescriptions;
            whatIfScenarioDescriptor = src.whatIfScenarioDescriptor;
            enabled = src.enabled;
            enabledPeriod = src.enabledPeriod;
            priority = src.priority;
            validTime = src.validTime;

            creationTime = src.creationTime;
            userCreationTime = src.userCreationTime;
            userModificationTime = src.userModificationTime;
            creatorUserId = src.creatorUserId;
            previousSystemActivityDescriptor = src.previousSystemActivityDescriptor;
            previousModifierId = src.previousModifierId;

            expiryTime = src.expiryTime;
            visible = src.visible;
            modificationTime = src.modificationTime;

            return this;
        }

        public Builder setSystemActivityDescriptor(SystemActivityDescriptor systemActivityDescriptor) {
            this.systemActivityDescriptor = systemActivityDescriptor;
            return this;
        }

        public Builder setModifierId(int modifierId) {
            this.modifierId = modifierId;
            return this;
        }

        public Builder setModType(String modType) {
            this.modType = modType;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUserId(String userId) {
            // The computed display name is discarded; the stored value is exactly the userId
            // argument.
            TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30);
            this.userId = userId;
            return this;
        }

        public Builder setSynchLevel(int synchLevel) {
            this.synchLevel = synchLevel;
            return this;
        }

        public Builder setUserDefinedDescriptions(Properties userDefinedDescriptions) {
            this.userDefinedDescriptions = userDefinedDescriptions;
            return this;
        }

        public Builder setWhatIfScenarioDescriptor(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
            this.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setEnabledPeriod(Period enabledPeriod) {
            this.enabledPeriod = enabledPeriod;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setCreatorUserId(String creatorUserId) {
            this.creatorUserId = creatorUserId;
            return this;
        }

        /**
         * Private like setPreviousModifierId and setVisible, so only createInvisibleTemplate can
         * set these through the Builder.
         */
        private Builder setPreviousSystemActivityDescriptor(SystemActivityDescriptor previousSystemActivityDescriptor) {
            this.previousSystemActivityDescriptor = previousSystemActivityDescriptor;
            return this;
        }

        private Builder setPreviousModifierId(int previousModifierId) {
            this.previousModifierId = previousModifierId;
            return this;
        }

        private Builder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public Builder setValidTime(long validTime) {
            this.validTime = validTime;
            return this;
        }

        public Builder setCreationTime(long creationTime) {
            this.creationTime = creationTime;
            return this;
        }

        public Builder setUserCreationTime(long userCreationTime) {
            this.userCreationTime = userCreationTime;
            return this;
        }

        public Builder setUserModificationTime(long userModificationTime) {
            this.userModificationTime = userModificationTime;
            return this;
        }

        public Builder setExpiryTime(long expiryTime) {
            this.expiryTime = expiryTime;
            return this;
        }

        public Builder setModificationTime(long modificationTime) {
            this.modificationTime = modificationTime;
            return this;
        }

        /**
         * Rejects a null activity descriptor, modifierId -1, and a modType that is null or the
         * same instance as the literal "none". It also rejects a null name, userId or
         * creatorUserId, and checks all five time fields with notEqualsMinMax. An empty name
         * passes, since only null is checked.
         */
        public ModifierDescriptor build() {
            Arguments.require.notNull(systemActivityDescriptor)
                    .notEquals(-1, modifierId)
                    .notNullAndNotSame("none", modType)
                    .notNull(name)
                    .notNull(userId)
                    .notNull(creatorUserId)
                    .notEqualsMinMax(creationTime)
                    .notEqualsMinMax(userCreationTime)
                    .notEqualsMinMax(userModificationTime)
                    .notEqualsMinMax(modificationTime)
                    .notEqualsMinMax(expiryTime);
            return new ModifierDescriptor(this);
        }
    }
}
