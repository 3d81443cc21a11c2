/*
 * Describes one modifier, which is identified by a system activity descriptor and a modifier id,
 * and tracks its lifecycle. A descriptor whose activity is SystemActivityDescriptor.NONE is a
 * template: only templates accept the public setters, and each of those setters calls
 * ensureTemplate first. The package-private copy constructor turns a template into a stored
 * descriptor with a real identity. After that, only the volatile state changes: sync level,
 * visibility, deletion, availability, expiry and the originating committed modifier. Equality and
 * the hash passed to Entry depend only on the activity and id pair, and the two static comparators
 * give newest-first and priority orderings.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;

public final class ModifierDescriptor extends Entry implements Expirable, MemorySizeProvider {

	/**
	 * Used by getBySyncLevel to build typed result arrays and by getMemorySize for the shallow
	 * size of one instance.
	 */
	public static final Clasz<ModifierDescriptor> clasz = Clasz.get(ModifierDescriptor[]::new);
	/**
	 * Sentinel built by the private no-arg constructor: disabled, invisible, sync level 0, no
	 * name. ensureTemplate refuses to edit it, the copy constructor rejects it as a template, and
	 * toString prints "none".
	 */
	public static final ModifierDescriptor NONE = new ModifierDescriptor();

	/**
	 * Pending deletion of existing modifier
	 */
	public static final int PENDING_DELETION_SYNC_LEVEL = 97;

	/**
	 * Uncommitted New modifier
	 */
	public static final int UNCOMMITTED_NEW_SYNC_LEVEL = 98;

	/**
	 * Committed modifier
	 */
	public static final int COMMITTED_SYNC_LEVEL = 5;

	/**
	 * setName cuts longer names to this many characters.
	 */
	private static final int NAME_MAX_LENGTH = 64;

	private final SystemActivityDescriptor systemActivityDescriptor;
	private final int modifierId;
	private String name;
	private String userId;
	private Properties userDefinedDescriptions;
	private WhatIfScenarioDescriptor whatIfScenarioDescriptor;
	private boolean enabled;
	private Period enabledPeriod;
	private int priority;
	private long validTime = Long.MAX_VALUE;
	private long creationTime;
	private long userCreationTime;
	private long userModificationTime;
	private final String creatorUserId;
	private final String previousTaskRunId;
	private final int previousModifierId;
	private final String modType;
	/**
	 * The volatile fields below are changed after construction by the package-level bulk methods
	 * and mark methods, which bypass the template-only edit guard.
	 */
	private volatile int synchLevel;
	private volatile long expiryTime;
	private volatile boolean deleted = false;
	private volatile boolean visible; // invisible means being removed (marked for removal) from awp
	/**
	 * Null until savePreviousModifier stores the committed descriptor this one was derived from.
	 */
	private volatile ModifierDescriptor descriptorOriginatingCommittedModifier = null;
	/**
	 * Every constructor except the one for NONE overwrites this, so Long.MIN_VALUE remains only on
	 * the sentinel.
	 */
	private volatile long modificationTime = Long.MIN_VALUE;

	/**
	 * Starts true and is toggled by markUnavailable, markAvailable and markAvailableTill.
	 */
	private volatile boolean available = true;

	/**
	 * Orders newest first: creation time 2000 sorts before 1000 because the later time returns -1.
	 * With equal times the activity descriptors' own order decides. After that the higher id comes
	 * first, so with ids 7 and 3, id 7 sorts first.
	 */
	public static int newToOldComparator(ModifierDescriptor descriptor1, ModifierDescriptor descriptor2) {
		if (descriptor1 == descriptor2) return 0;

		// newest creation time first, then system activity descriptor, then highest modifier id
		long t1 = descriptor1.creationTime;
		long t2 = descriptor2.creationTime;
		if (t1 < t2) return 1;
		if (t1 > t2) return -1;
		int c = descriptor1.systemActivityDescriptor.compareTo(descriptor2.systemActivityDescriptor);
		if (c != 0) return c;

		final int n1 = descriptor1.modifierId;
		final int n2 = descriptor2.modifierId;
		if (n1 < n2) return 1;
		if (n1 > n2) return -1;
		// Reached only when two distinct instances share creation time, activity and id; with
		// assertions off they compare as equal.
		assert false;
		return 0;
	}

	/**
	 * A lower priority value sorts first, so priority 1 comes before 2, and ties fall back to
	 * newest first.
	 */
	public static int topToBottomComparator(ModifierDescriptor descriptor1, ModifierDescriptor descriptor2) {
		if (descriptor1 == descriptor2) return 0;
		if (descriptor1.priority < descriptor2.priority) return -1;
		if (descriptor1.priority > descriptor2.priority) return 1;
		return newToOldComparator(descriptor1, descriptor2);
	}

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
		userCreationTime = Long.MIN_VALUE;
		userModificationTime = Long.MIN_VALUE;
		creatorUserId = null;
		previousTaskRunId = null;
		previousModifierId = -1;

	}

	/**
	 * Builds a fresh template named after the modifier type's id.
	 */
	public ModifierDescriptor(ModifierType modifierType) {
		this(modifierType.getId());
	}

	/**
	 * Template constructor: the name defaults to the type, and both the user and creator are the
	 * current user's display name cut to 30 characters by TextUtils.leftUtf. The sync level is -1,
	 * expiry is DateUtils.YEAR3000, and all timestamps come from the virtual clock.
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
		userId = TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30);
		synchLevel = -1;
		creationTime = VirtualTime.currentTimeMillis();
		expiryTime = DateUtils.YEAR3000;
		validTime = Long.MAX_VALUE;
		priority = 1; // default
		modificationTime = VirtualTime.currentTimeMillis();
		userCreationTime = VirtualTime.currentTimeMillis();
		userModificationTime = VirtualTime.currentTimeMillis();
		creatorUserId = TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30);
		previousTaskRunId = null;
		previousModifierId = -1;
	}

	/**
	 * Copies the editable content and creator of an existing descriptor into a new template. The
	 * identity, user, creation and modification times are reset to the current user and virtual
	 * time, so the copy never inherits the source's activity or id.
	 */
	public ModifierDescriptor(ModifierDescriptor template) {
		super(0);
		// allows to create a new template based on existing template
		Arguments.require.notNullAndNotSame(NONE, template);
		this.name = template.name;
		this.userDefinedDescriptions = new Properties.Builder().addAll(template.userDefinedDescriptions).build();
		this.whatIfScenarioDescriptor = template.whatIfScenarioDescriptor;
		this.enabled = template.enabled;
		this.enabledPeriod = template.enabledPeriod;
		this.validTime = template.validTime;
		this.modType = template.modType;
		this.priority = template.priority;
		this.creatorUserId = template.creatorUserId;
		// Falls back to the template's creation time when no user creation time was ever set
		// (Long.MIN_VALUE).
		this.userCreationTime = template.userCreationTime != Long.MIN_VALUE ? template.userCreationTime : template.creationTime;
		this.previousTaskRunId = null;
		this.previousModifierId = -1;

		// new modifier should be a template
		systemActivityDescriptor = SystemActivityDescriptor.NONE;
		modifierId = -1;
		userId = TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30);
		this.userModificationTime = VirtualTime.currentTimeMillis();
		this.creationTime = VirtualTime.currentTimeMillis();
		this.synchLevel = -1;
		this.expiryTime = DateUtils.YEAR3000;
		this.visible = true;
		this.modificationTime = VirtualTime.currentTimeMillis();
	}

	/**
	 * Turns a template into a stored descriptor with identity. The superclass receives the hash of
	 * the activity and id pair. Unlike the public copy constructor, this one keeps the template's
	 * creation time, user and previous task run and modifier references. It refreshes only the
	 * modification time.
	 */
	ModifierDescriptor(SystemActivityDescriptor systemActivityDescriptor, int modifierId, int synchLevel, long expiryTime, ModifierDescriptor template) {
		super(calculateHashCode(systemActivityDescriptor, modifierId));
		assert template.systemActivityDescriptor == SystemActivityDescriptor.NONE;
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
		this.creatorUserId = template.creatorUserId;
		this.userCreationTime = template.userCreationTime != Long.MIN_VALUE ? template.userCreationTime : template.creationTime;
		this.userModificationTime = template.userModificationTime;
		this.previousModifierId = template.previousModifierId;
		this.previousTaskRunId = template.previousTaskRunId;
	}

	/**
	 * Produces a template with no activity and id -1. Creator and user are both set to userId, and
	 * user creation and modification times both equal creationTime.
	 */
	@Deprecated
	public ModifierDescriptor(String name, Properties userDefinedDescriptions, WhatIfScenarioDescriptor whatIfScenarioDescriptor, String userId, boolean enabled, Period enabledPeriod, boolean visible, int synchLevel, int priority, String modType, long creationTime, long expiryTime, long validTime) {
		super(0);
		Arguments.require.notNull(whatIfScenarioDescriptor).notNull(enabled).notNull(modType);
		this.systemActivityDescriptor = SystemActivityDescriptor.NONE;
		this.modifierId = -1;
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
		this.modificationTime = VirtualTime.currentTimeMillis();
		this.creatorUserId = userId;
		this.userCreationTime = creationTime;
		this.userModificationTime = creationTime;
		this.previousTaskRunId = null;
		this.previousModifierId = -1;
	}

	/**
	 * Rebuilds a fully specified stored descriptor. The activity must be non-null and not NONE, so
	 * this path never yields a template.
	 */
	public ModifierDescriptor(SystemActivityDescriptor systemActivityDescriptor, int modifierId, String name, Properties userDefinedDescriptions, WhatIfScenarioDescriptor whatIfScenarioDescriptor, String userId, boolean enabled, Period enabledPeriod, boolean visible, int synchLevel, int priority, String modType, long creationTime, long modificationTime, long expiryTime, long validTime, long userCreationTime, long userModificationTime, String creatorUserId, String previousTaskRunId, int previousModifierId) {
		super(calculateHashCode(systemActivityDescriptor, modifierId));
		Arguments.require
			.notNullAndNotSame(SystemActivityDescriptor.NONE, systemActivityDescriptor)
			.notNull(whatIfScenarioDescriptor).notNull(enabledPeriod).notNull(modType);
		this.systemActivityDescriptor = systemActivityDescriptor;
		this.modifierId = modifierId;
		this.name = name;
		// The descriptions are rebuilt through a builder instead of keeping the passed reference.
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
		this.userModificationTime= userModificationTime;
		this.creatorUserId = creatorUserId;
		this.previousTaskRunId = previousTaskRunId;
		this.previousModifierId = previousModifierId;
	}

	public ModifierDescriptor getDescriptorOriginatingCommittedModifier() {
		return descriptorOriginatingCommittedModifier;
	}

	public String getModType() {
		return modType;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * Like every public setter here, this throws IllegalStateException unless the descriptor is a
	 * template other than NONE.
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

	public void setName(String name) {
		ensureTemplate();
		// A null name becomes empty, and a 70-character name keeps only its first 64 characters.
		if (name == null) name = "";
		if (name.length() > NAME_MAX_LENGTH) name = name.substring(0, NAME_MAX_LENGTH);
		this.name = name;
	}

	public long getModificationTime() {
		return  modificationTime;
	}

	public Properties getUserDefinedDescriptions() {
		return userDefinedDescriptions;
	}

	public void setUserDefinedDescriptions(Properties userDefinedDescriptions) {
		ensureTemplate();
		// Null becomes Properties.NONE, so the getter never returns null after this call.
		if (userDefinedDescriptions == null) userDefinedDescriptions = Properties.NONE;
		this.userDefinedDescriptions = userDefinedDescriptions;
	}

	public WhatIfScenarioDescriptor getWhatIfScenarioDescriptor() {
		return whatIfScenarioDescriptor;
	}

	public void setWhatIfScenarioDescriptor(final WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
		// The null check runs before the template check, so a null argument on a stored descriptor
		// fails as an argument error first.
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

	/**
	 * Only levels 97 and 98 count as uncommitted. A fresh template's -1 and NONE's 0 both report
	 * committed.
	 */
	public boolean isCommitted(){
		return synchLevel != UNCOMMITTED_NEW_SYNC_LEVEL && synchLevel != PENDING_DELETION_SYNC_LEVEL;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Has no template guard. Once deleted, a descriptor is skipped by the bulk setSynchLevel and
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

	public Period getEnabledPeriod() {
		return enabledPeriod;
	}

	public void setEnabledPeriod(final Period enabledPeriod) {
		ensureTemplate();
		// Besides null, rejects Period.NEVER and any period whose start or end has a sub-second
		// part.
		Arguments.require.notNullAndNotSame(Period.NEVER, enabledPeriod)
			.roundedToWholeSeconds(enabledPeriod.getStartTime())
			.roundedToWholeSeconds(enabledPeriod.getEndTime())
		;
		this.enabledPeriod = enabledPeriod;
	}

	/**
	 * Compares by reference with the NONE activity. The NONE sentinel also passes, which is why
	 * ensureTemplate checks it separately.
	 */
	public boolean isTemplate() {
		return systemActivityDescriptor == SystemActivityDescriptor.NONE;
	}

	private void ensureTemplate() {
		if (this == NONE) {
			throw new IllegalStateException("this == NONE");
		}
		if (systemActivityDescriptor != SystemActivityDescriptor.NONE) {
			throw new IllegalStateException("Only a template modifier can be edited");
		}
	}

	@Override public String toString() {
		if (this == NONE) return "none";
		return systemActivityDescriptor.getId() + ' ' +
				modType + ' ' +
				modifierId + ' ' +
				name + ' ' +
				userDefinedDescriptions + ' ' +
				visible;
	}

	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * The hash comparison cheaply rejects most non-matching objects before the exact class check
	 * and the key comparison.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		if (hashCode() != o.hashCode()) return false;
		if (ModifierDescriptor.class != o.getClass()) return false;
		return equals((ModifierDescriptor) o);
	}

	/**
	 * Only the activity and id are compared, so two descriptors with the same key but different
	 * names, priorities or flags are equal.
	 */
	public boolean equals(ModifierDescriptor other) {
		if (this == other) return true;
		if (other == null) return false;
		if (modifierId != other.modifierId) return false;
		return systemActivityDescriptor.equals(other.systemActivityDescriptor);
	}


	/**
	 * Same key test as equals, but against a bare activity and id without building a descriptor.
	 */
	public boolean appliesTo (SystemActivityDescriptor systemActivityDescriptor, int modifierId) {
		return this.systemActivityDescriptor.equals(systemActivityDescriptor) && this.modifierId == modifierId;
	}

	/**
	 * Mixes the activity's hash (via ObjectUtils, which is null-tolerant) with the id in the usual
	 * 31-multiplier style, then passes the result through the inherited hash. Templates pass 0 to
	 * the superclass instead.
	 */
	public static int calculateHashCode(SystemActivityDescriptor systemActivityDescriptor, int modifierId) {
		return hash(31 * ObjectUtils.hashCode(systemActivityDescriptor) + modifierId);
	}

	public static ModifierDescriptor[] getBySyncLevel(final ModifierDescriptor[] descriptors, final int syncLevel) {
		// Returns a new array holding only the descriptors whose sync level matches; the input
		// array is left unchanged.
		return clasz.newArrayFromWhere(descriptors, d -> d.synchLevel == syncLevel);
	}

	/**
	 * Remembers the committed modifier descriptor the given descriptor originates from.
	 */
	public static void savePreviousModifier(ModifierDescriptor modifier, ModifierDescriptor templateModifier){
		// No checks are made; the value lands in a volatile field, so other threads see it without
		// locking.
		modifier.descriptorOriginatingCommittedModifier = templateModifier;
	}

	/**
	 * Applies one sync level to every non-deleted entry. The assertions expect only stored,
	 * non-template descriptors.
	 */
	static void setSynchLevel(ModifierDescriptor[] descriptors, int synchLevel) {
		for (ModifierDescriptor descriptor : descriptors) {
			if (descriptor.deleted) continue;
			assert descriptor != NONE;
			assert !descriptor.isTemplate();
			descriptor.synchLevel = synchLevel;
		}
	}

	/**
	 * Besides visibility, stamps both the modification time and the user modification time with
	 * the current virtual time for each non-deleted entry.
	 */
	static void setVisible(ModifierDescriptor[] descriptors, boolean visible) {
		for (ModifierDescriptor descriptor : descriptors) {
			if (descriptor.deleted) continue;
			assert descriptor != NONE;
			assert !descriptor.isTemplate();
			descriptor.visible = visible;
			descriptor.modificationTime = VirtualTime.currentTimeMillis();
			descriptor.userModificationTime = VirtualTime.currentTimeMillis();
		}
	}

	@Deprecated
	public void setEnabledPeriodForParameterModifiersTest(final Period enabledPeriod) {
		this.enabledPeriod = enabledPeriod;
	}

	@Deprecated
	public void setEnabledModuleParameterModifiersUnitTest(final boolean enabled) {
		// Skips the template guard, so it also works on stored descriptors.
		this.enabled = enabled;
	}

	@Deprecated
	public static ModifierDescriptor createTemplateForUnitTest(String modType) {
		return new ModifierDescriptor(modType);
	}

	@Override
	public long getMemorySize() {
		long size = clasz.getShallowMemorySize() +
				MemorySizeUtils.sizeOf(userDefinedDescriptions) +
				MemorySizeUtils.sizeOf(name) +
				MemorySizeUtils.sizeOf(userId) +
				MemorySizeUtils.sizeOf(modifierId)
		;
		if (enabledPeriod != Period.ANY_TIME) size += Period.clasz.getShallowMemorySize();
		return size;
	}

	boolean isAvailable() {
		return available;
	}

	void markUnavailable() {
		available = false;
	}

	/**
	 * The only way expiry changes after construction; it also makes the descriptor available
	 * again.
	 */
	void markAvailableTill(long expiryTime) {
		available = true;
		this.expiryTime = expiryTime;
	}

	void markAvailable() {
		available = true;
	}

	public void setUserCreationTime(long userCreationTime) {
		// Template-only, like the other setters. The copy constructors fall back to the creation
		// time when this value is still Long.MIN_VALUE.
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

	public String getPreviousTaskRunId() {
		return previousTaskRunId;
	}

	public int getPreviousModifierId() {
		return previousModifierId;
	}
}
