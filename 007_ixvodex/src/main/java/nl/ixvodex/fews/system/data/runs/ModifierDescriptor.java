/*
 * Holds the attributes of one modifier, identified by a system activity descriptor plus a modifier
 * id. A descriptor whose system activity descriptor is NONE acts as an editable template, and it
 * is the only kind the public setters accept. The identity constructor or the Builder turns a
 * template into an identified descriptor. Static helpers later change the volatile sync level,
 * visibility and replacement link on such descriptors, and filter arrays of them by those flags.
 * The two comparators order descriptors by priority and then newest creation first.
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

/**
 * Equality and the hash passed to Entry depend only on systemActivityDescriptor and modifierId, so
 * every other attribute may differ between equal descriptors.
 */
public final class ModifierDescriptor extends Entry implements Expirable, MemorySizeProvider {
	// sync levels for known synchronize states
	// ** Sync level of new, not yet committed modifiers
	public static final int UNCOMMITTED_NEW_SYNC_LEVEL = 98;
	// ** Final sync level for committed modifiers
	public static final int COMMITTED_SYNC_LEVEL = 5;

	/**
	 * Used to filter descriptor arrays in getDeletedTemporaryModifiers and getBySyncLevel, and to
	 * get the shallow size in getMemorySize.
	 */
	public static final Clasz<ModifierDescriptor> clasz = Clasz.get(ModifierDescriptor.class);

	/**
	 * Sentinel with hash 0, id -1 and sync level 0. ensureTemplate refuses it, the copy
	 * constructors reject it, getMemorySize returns 0 for it and toString prints none.
	 */
	public static final ModifierDescriptor NONE = new ModifierDescriptor();

	/**
	 * Sorts newest first: for creation times 2000 and 1000 it returns -1, which places the 2000
	 * entry before the other. Equal times fall back to ascending system activity descriptor order,
	 * then to the higher modifierId first.
	 */
	public static int newToOldComparator(ModifierDescriptor o1, ModifierDescriptor o2) {
		if(o1 == o2){
			return 0;
		}
		if(o1.creationTime < o2.creationTime){
			return 1;
		} else if(o1.creationTime > o2.creationTime){
			return -1;
		} else {
			int i = o1.systemActivityDescriptor.compareTo(o2.systemActivityDescriptor);
			if(i != 0){
				return i;
			}
			if(o1.modifierId < o2.modifierId){
				return 1;
			} else if(o1.modifierId > o2.modifierId){
				return -1;
			}
			// Reached only when two distinct objects share creation time, system activity
			// descriptor and modifier id; with assertions off they are reported as equal.
			assert false;
			return 0;
		}
	}

	/**
	 * Lower priority numbers come first, so priority 1 sorts above priority 2; equal priorities
	 * are ordered newest first by newToOldComparator.
	 */
	public static int topToBottomComparator(ModifierDescriptor e1, ModifierDescriptor e2) {
		if(e1 == e2){
			return 0;
		} else if(e1.priority < e2.priority) {
			return -1;
		} else if(e1.priority > e2.priority) {
			return 1;
		} else {
			return newToOldComparator(e1, e2);
		}
	}

	/**
	 * setName cuts longer names to this many characters.
	 */
	private static final int NAME_MAX_LENGTH = 64;

	/**
	 * isTemplate and ensureTemplate test this field for SystemActivityDescriptor.NONE, so only
	 * descriptors holding NONE accept the public setters.
	 */
	private final SystemActivityDescriptor systemActivityDescriptor;
	/**
	 * -1 for NONE and for templates made by the constructors; build refuses -1.
	 */
	private final int modifierId;
	private final String modType;
	private String name;
	private String userId;
	private Properties userDefinedDescriptions;
	private WhatIfScenarioDescriptor whatIfScenarioDescriptor;
	private boolean enabled;
	private Period enabledPeriod;
	/**
	 * Lower values sort first in topToBottomComparator.
	 */
	private int priority;
	/**
	 * Copied unchanged from the template by every copying constructor, and not checked by build.
	 */
	private long validTime = Long.MAX_VALUE;

	/** synchronize state */
	private volatile int synchLevel;
	/**
	 * Primary key of newToOldComparator. The copy constructors reset it to the current virtual
	 * time, while the identity constructor keeps the template's value.
	 */
	private long creationTime;
	/**
	 * The creation time as set by the user.
	 * The value Long.MIN_VALUE means not set.
	 */
	private long userCreationTime;
	/**
	 * Refreshed by setVisible; the copy constructors reset it to the current virtual time.
	 */
	private long userModificationTime;
	/**
	 * The user id of the user that created the modifier.
	 */
	private final String creatorUserId;
	/**
	 * Identity of the descriptor this one was derived from, taken from the committed modifier or
	 * set by createInvisibleTemplate; null and -1 otherwise.
	 */
	private final SystemActivityDescriptor previousSystemActivityDescriptor;
	private final int previousModifierId;

	/**
	 * Returned through getExpiryTime. New templates get DateUtils.YEAR3000, and only the
	 * package-private setExpiryTime changes it later, without the template check.
	 */
	private volatile long expiryTime;
	/**
	 * False once the modifier is deleted or hidden.
	 */
	private volatile boolean visible;
	/** set by markDeleted */
	private volatile boolean deleted = false;
	/**
	 * The committed modifier this modifier originates from.
	 */
	private volatile ModifierDescriptor descriptorOriginatingCommittedModifier = null;
	/** the modifier that replaced this one; a replaced modifier is not visible */
	private volatile ModifierDescriptor replacedByModifierDescriptor = null;
	/**
	 * Long.MIN_VALUE until a constructor sets it. Every constructor but the NONE one sets it, and
	 * setVisible refreshes it.
	 */
	private volatile long modificationTime = Long.MIN_VALUE;
	/**
	 * False when the modifier has been marked unavailable.
	 */
	private volatile boolean available = true;


	/**
	 * Template-use only!  Only for unit tests.
	 * This modifier will be a template.
	 */
	@Deprecated
	public static ModifierDescriptor createTemplateForUnitTest(String modType) {
		// Delegates to the private String constructor, so modType and the initial name are the
		// same string.
		return new ModifierDescriptor(modType);
	}

	/** Constructor for NONE. */
	private ModifierDescriptor() {
		// Hash 0 with every flag off (disabled, invisible, sync level 0), so NONE is neither
		// committed nor visible.
		super(0);
		this.systemActivityDescriptor = SystemActivityDescriptor.NONE;
		this.modifierId = -1;
		this.name = null;
		this.userDefinedDescriptions = Properties.NONE;
		this.whatIfScenarioDescriptor = WhatIfScenarioDescriptor.NONE;
		this.enabled = false;
		this.enabledPeriod = Period.ANY_TIME;
		this.visible = false;
		this.userId = null;
		this.synchLevel = 0;
		this.creationTime = Long.MIN_VALUE;
		this.expiryTime = Long.MIN_VALUE;
		this.validTime = Long.MAX_VALUE;
		this.priority = 1;
		this.modType = "none";
		this.userCreationTime = Long.MIN_VALUE;
		this.userModificationTime = Long.MIN_VALUE;
		this.creatorUserId = null;
		this.previousSystemActivityDescriptor = null;
		this.previousModifierId = -1;
	}

	/**
	 * Template-use only!
	 * This modifier will be a template.
	 */
	public ModifierDescriptor(ModifierType modifierType) {
		// The type's id becomes both modType and the initial name.
		this(modifierType.getId());
	}

	/**
	 * Template-use only!
	 * This modifier will be a template.
	 */
	private ModifierDescriptor(String modType) {
		// Templates are built with hash 0, identity NONE and -1, and sync level -1, which matches
		// neither named sync level.
		super(0);
		this.modType = modType;
		this.systemActivityDescriptor = SystemActivityDescriptor.NONE;
		this.modifierId = -1;
		this.name = modType;
		this.userDefinedDescriptions = Properties.NONE;
		this.whatIfScenarioDescriptor = WhatIfScenarioDescriptor.NONE;
		this.enabled = true;
		this.enabledPeriod = Period.ANY_TIME;
		this.visible = true;
		// The current user becomes both userId and creatorUserId, each passed through
		// TextUtils.leftUtf with 30.
		this.userId = TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30);
		this.synchLevel = -1;
		this.creationTime = VirtualTime.currentTimeMillis();
		this.expiryTime = DateUtils.YEAR3000;
		this.validTime = Long.MAX_VALUE;
		this.priority = 1;
		this.modificationTime = VirtualTime.currentTimeMillis();
		this.userCreationTime = VirtualTime.currentTimeMillis();
		this.userModificationTime = VirtualTime.currentTimeMillis();
		this.creatorUserId = TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30);
		this.previousSystemActivityDescriptor = null;
		this.previousModifierId = -1;
	}

	/** Creates a new template copy of the given modifier */
	public ModifierDescriptor(ModifierDescriptor asTemplate) {
		super(0);
		// Rejects null and the NONE sentinel before any field of asTemplate is read.
		Arguments.require.notNullAndNotSame(ModifierDescriptor.NONE, asTemplate);
		this.name = asTemplate.name;
		// The descriptions are rebuilt through a fresh Properties.Builder here, whereas
		// setUserDefinedDescriptions assigns the given object directly.
		this.userDefinedDescriptions = new Properties.Builder().addAll(asTemplate.userDefinedDescriptions).build();
		this.whatIfScenarioDescriptor = asTemplate.whatIfScenarioDescriptor;
		this.enabled = asTemplate.enabled;
		this.enabledPeriod = asTemplate.enabledPeriod;
		this.validTime = asTemplate.validTime;
		this.modType = asTemplate.modType;
		this.priority = asTemplate.priority;
		this.creatorUserId = asTemplate.creatorUserId;
		this.creationTime = VirtualTime.currentTimeMillis();
		// Keeps the template's user creation time when it is set. When it is Long.MIN_VALUE, the
		// new creationTime is used instead.
		this.userCreationTime = asTemplate.userCreationTime == Long.MIN_VALUE ?
				this.creationTime : asTemplate.userCreationTime;
		this.previousSystemActivityDescriptor = null;
		this.previousModifierId = -1;
		// auto initialized:
		this.systemActivityDescriptor = SystemActivityDescriptor.NONE;
		this.modifierId = -1;
		// userId becomes the current user while creatorUserId stays the template's, so the two can
		// differ on a copy.
		this.userId = TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30);
		this.userModificationTime = VirtualTime.currentTimeMillis();
		this.synchLevel = -1;
		this.expiryTime = DateUtils.YEAR3000;
		this.visible = true;
		this.modificationTime = VirtualTime.currentTimeMillis();
	}

	/**
	 * Create a template copy of a given modifier with a new creation and modification time.<p>
	 * The new descriptor's previousSystemActivityDescriptor and previousModifierId are taken from the given
	 * <code>committedModifier</code>, which is remembered as the originating committed modifier.
	 */
	public ModifierDescriptor(ModifierDescriptor asTemplate, ModifierDescriptor committedModifier) {
		super(0);
		// Both arguments must be non-null and not NONE. committedModifier supplies the previous
		// identity and the originating link, and every editable attribute comes from asTemplate.
		Arguments.require.notNullAndNotSame(ModifierDescriptor.NONE, asTemplate)
				.notNullAndNotSame(ModifierDescriptor.NONE, committedModifier);
		this.name = asTemplate.name;
		this.userDefinedDescriptions = new Properties.Builder().addAll(asTemplate.userDefinedDescriptions).build();
		this.whatIfScenarioDescriptor = asTemplate.whatIfScenarioDescriptor;
		this.enabled = asTemplate.enabled;
		this.enabledPeriod = asTemplate.enabledPeriod;
		this.validTime = asTemplate.validTime;
		this.modType = asTemplate.modType;
		this.priority = asTemplate.priority;
		this.creatorUserId = asTemplate.creatorUserId;
		this.creationTime = VirtualTime.currentTimeMillis();
		this.userCreationTime = asTemplate.userCreationTime == Long.MIN_VALUE ?
				this.creationTime : asTemplate.userCreationTime;
		this.previousSystemActivityDescriptor = committedModifier.getSystemActivityDescriptor();
		this.previousModifierId = committedModifier.getModifierId();
		this.descriptorOriginatingCommittedModifier = committedModifier;
		// auto initialized:
		this.systemActivityDescriptor = SystemActivityDescriptor.NONE;
		this.modifierId = -1;
		this.userId = TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30);
		this.userModificationTime = VirtualTime.currentTimeMillis();
		this.synchLevel = -1;
		this.expiryTime = DateUtils.YEAR3000;
		this.visible = true;
		this.modificationTime = VirtualTime.currentTimeMillis();
	}

	/**
	 * Creates a modifier with the given identity from a template.
	 * Creation time and user id are taken from the template.
	 */
	ModifierDescriptor(SystemActivityDescriptor systemActivityDescriptor, int modifierId, int synchLevel, long expiryTime, ModifierDescriptor template) {
		// The hash is computed from the new identity, so equals and hashCode follow
		// systemActivityDescriptor and modifierId from here on.
		super(calculateHashCode(systemActivityDescriptor, modifierId));
		// The source must still be a template; passing an identified descriptor trips this
		// assertion.
		assert template.systemActivityDescriptor == SystemActivityDescriptor.NONE;
		this.systemActivityDescriptor = systemActivityDescriptor;
		this.modifierId = modifierId;
		this.name = template.name;
		this.userDefinedDescriptions = new Properties.Builder().addAll(template.userDefinedDescriptions).build();
		this.whatIfScenarioDescriptor = template.whatIfScenarioDescriptor;
		this.enabled = template.enabled;
		this.enabledPeriod = template.enabledPeriod;
		this.visible = true;
		this.validTime = template.validTime;
		this.modType = template.modType;
		this.priority = template.priority;
		// Creation time and user come from the template, but modificationTime is set to now.
		this.creationTime = template.creationTime;
		this.userId = template.userId;
		this.synchLevel = synchLevel;
		this.expiryTime = expiryTime;
		this.modificationTime = VirtualTime.currentTimeMillis();
		// creatorUserId is taken from the template's userId, not from its creatorUserId.
		this.creatorUserId = this.userId;
		// Falls back to the template's creation time: a template with creationTime 1000 and
		// userCreationTime Long.MIN_VALUE yields 1000.
		this.userCreationTime = template.userCreationTime == Long.MIN_VALUE ?
				template.creationTime : template.userCreationTime;
		this.userModificationTime = template.userModificationTime;
		this.previousModifierId = template.previousModifierId;
		this.previousSystemActivityDescriptor = template.previousSystemActivityDescriptor;
		// Carries the originating link forward, which the Builder path does not.
		this.descriptorOriginatingCommittedModifier = template.descriptorOriginatingCommittedModifier;

	}

	@Deprecated
	public ModifierDescriptor(String name,
							  Properties userDefinedDescriptions, WhatIfScenarioDescriptor whatIfScenarioDescriptor, 
							  String userId, boolean enabled, Period enabledPeriod, boolean visible,
							  int synchLevel, int priority, String modType,
							  long creationTime, long expiryTime, long validTime) {
		// Keeps the template identity NONE and -1 even though a full set of attributes is given.
		super(0);
		Arguments.require.notNull(whatIfScenarioDescriptor)
				.notNull(enabled)
				.notNull(modType);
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
		this.validTime= validTime;
		this.priority = priority;
		this.modType = modType;
		this.modificationTime = VirtualTime.currentTimeMillis();
		this.creatorUserId = this.userId;
		// Both user times start at the given creation time.
		this.userCreationTime = creationTime;
		this.userModificationTime = creationTime;
		this.previousSystemActivityDescriptor = null;
		this.previousModifierId = -1;
	}

	public ModifierDescriptor(SystemActivityDescriptor systemActivityDescriptor,
							  int modifierId,
							  String name,
							  Properties userDefinedDescriptions, WhatIfScenarioDescriptor whatIfScenarioDescriptor, 
							  String userId, boolean enabled, Period enabledPeriod, boolean visible,
							  int synchLevel, int priority, String modType,
							  long creationTime, long modificationTime, long expiryTime, long validTime, long userCreationTime, long userModificationTime,
							  String creatorUserId, SystemActivityDescriptor previousSystemActivityDescriptor, int previousModifierId) {
		// Restores a fully specified descriptor. The hash comes from the given identity, and the
		// four required references are checked before any field is set.
		super(calculateHashCode(systemActivityDescriptor, modifierId));
		Arguments.require.notNull(systemActivityDescriptor)
				.notNull(whatIfScenarioDescriptor)
				.notNull(enabledPeriod)
				.notNull(modType);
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
		this.validTime= validTime;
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
	 * Requires a template. Null becomes the empty string, and a 70-character name keeps its first
	 * 64 characters.
	 */
	public void setName(String name) {
		ensureTemplate();
		// Name cleaning
		if(name == null) {
			name = "";
		}
		if(name.length() > NAME_MAX_LENGTH) {
			name = name.substring(0, NAME_MAX_LENGTH);
		}
		this.name = name;
	}

	public long getModificationTime() {
		return modificationTime;
	}

	public Properties getUserDefinedDescriptions() {
		return userDefinedDescriptions;
	}

	public void setUserDefinedDescriptions(Properties userDefinedDescriptions) {
		ensureTemplate();
		// Null is stored as Properties.NONE, so this setter never leaves the field null.
		if(userDefinedDescriptions == null){
			userDefinedDescriptions = Properties.NONE;
		}
		this.userDefinedDescriptions = userDefinedDescriptions;
	}
	
	public WhatIfScenarioDescriptor getWhatIfScenarioDescriptor() {
		return whatIfScenarioDescriptor;
	}

	public void setWhatIfScenarioDescriptor(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
		// The null check runs before ensureTemplate, so a null argument fails first even on an
		// identified descriptor.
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

	public void setEnabled(boolean enabled){
		ensureTemplate();
		this.enabled = enabled;
	}

	/**
	 * Only sync level 5 counts, so templates at -1 and new descriptors at 98 are not committed.
	 */
	public boolean isCommitted(){
		return synchLevel==COMMITTED_SYNC_LEVEL;
	}
	
	/**
	 * A descriptor with a replacement is hidden even while its own visible flag is still true.
	 */
	public boolean isVisible() {
		return visible && replacedByModifierDescriptor == null;
	}

	/**
	 * Once deleted, the descriptor is skipped by setSynchLevel and setVisible, so the flags set
	 * here stay as they are.
	 */
	public void markDeleted(){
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
	 * Package-private and without the template check, so the expiry can also change on identified
	 * descriptors.
	 */
	void setExpiryTime(long expiryTime) {
		this.expiryTime = expiryTime;
	}

	public Period getEnabledPeriod() {
		return enabledPeriod;
	}

	public void setEnabledPeriod(Period enabledPeriod) {
		ensureTemplate();
		// Rejects null and Period.NEVER, and runs the start and end times through
		// roundedToWholeSeconds checks.
		Arguments.require.notNullAndNotSame(Period.NEVER, enabledPeriod)
			.roundedToWholeSeconds(enabledPeriod.getStartTime())
			.roundedToWholeSeconds(enabledPeriod.getEndTime());		
		this.enabledPeriod = enabledPeriod;
	}

	/**
	 * Based on identity alone, so NONE also counts as a template here; that is why ensureTemplate
	 * tests NONE separately.
	 */
	public boolean isTemplate() {
		return systemActivityDescriptor == SystemActivityDescriptor.NONE;
	}

	/**
	 * Guards every public setter: it refuses NONE first, then any descriptor that has a real
	 * system activity descriptor.
	 */
	private void ensureTemplate() {
		if (this == NONE)
			throw new IllegalStateException("this == NONE");
		if (systemActivityDescriptor != SystemActivityDescriptor.NONE)
			throw new IllegalStateException("Only a template modifier can be edited");
	}

	@Override
	public String toString() {
		if (this == NONE)
			return "none";
		return systemActivityDescriptor.getId() + " " + modType + " " + modifierId + " " + name + " " + userDefinedDescriptions + " " + visible;
	}
	
	public boolean isDeleted() {
		return deleted;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object)
			return true;
		if (object == null)
			return false;
		// Unequal hashes reject early; the exact class check then excludes other types before the
		// cast.
		if (hashCode() != object.hashCode())
			return false;
		if (ModifierDescriptor.class != object.getClass())
			return false;
		return equals((ModifierDescriptor) object);
	}

	public boolean equals(ModifierDescriptor other) {
		if (this == other)
			return true;
		if (other == null)
			return false;
		// Only identity counts: modifierId and systemActivityDescriptor, never names, times or
		// flags.
		if (modifierId != other.modifierId)
			return false;
		if (!systemActivityDescriptor.equals(other.systemActivityDescriptor))
			return false;
	    return true;
	}

	public boolean appliesTo(SystemActivityDescriptor systemActivityDescriptor, int modifierId) {
		return this.systemActivityDescriptor.equals(systemActivityDescriptor) && this.modifierId == modifierId;
	}

	/** Hash code of a modifier with the given system activity descriptor and modifier id */
	public static int calculateHashCode(SystemActivityDescriptor systemActivityDescriptor, int modifierId){
		// Takes 31 times the descriptor's hash plus modifierId and applies hash to the sum. The
		// identity constructors use the same formula, so equal identities give equal hashes.
		return hash(31 * ObjectUtils.hashCode(systemActivityDescriptor) + modifierId);
	}

	public static ModifierDescriptor[] getDeletedTemporaryModifiers(ModifierDescriptor[] a) {
		// Selects descriptors that are invisible, have no replacement and are still at the
		// uncommitted new level 98.
		return clasz.newArrayFromWhere(a, e -> !e.visible && e.replacedByModifierDescriptor == null && e.synchLevel == UNCOMMITTED_NEW_SYNC_LEVEL);
	}

	public static ModifierDescriptor[] getBySyncLevel(ModifierDescriptor[] a, final int synchLevel) {
		return clasz.newArrayFromWhere(a, e -> e.synchLevel == synchLevel);
	}

	public static void savePreviousModifier(ModifierDescriptor l, ModifierDescriptor r) {
		// Sets the originating committed link of l to r without any checks.
		l.descriptorOriginatingCommittedModifier = r;
	}

	public static void saveReplacedByModifierDescriptor(ModifierDescriptor l, ModifierDescriptor r) {
		// After this call, l.isVisible() is false whenever r is not null.
		l.replacedByModifierDescriptor = r;
	}

	/**
	 * Deleted descriptors are skipped. Every other element must be an identified descriptor, which
	 * the assertions check.
	 */
	static void setSynchLevel(final ModifierDescriptor[] a, int syncLevel) {
		for (ModifierDescriptor e : a) {
			if (!e.deleted) {
				assert e != ModifierDescriptor.NONE;
				assert !e.isTemplate();
				e.synchLevel = syncLevel;
			}
		}
	}

	static void setVisible(final ModifierDescriptor[] a, boolean visible) {
		for (ModifierDescriptor e : a) {
			if (!e.deleted) {
				assert e != ModifierDescriptor.NONE;
				assert !e.isTemplate();
				e.visible = visible;
				// Both modification times move to the current virtual time on each change.
				e.modificationTime = VirtualTime.currentTimeMillis();
				e.userModificationTime = VirtualTime.currentTimeMillis();
			}
		}
	}

	@Deprecated
	public void setEnabledPeriodForParameterModifiersTest(Period enabledPeriod) {
		this.enabledPeriod = enabledPeriod;
	}

	@Deprecated
	public void setEnabledModuleParameterModifiersUnitTest(boolean enabled) {
		this.enabled = enabled;
	}

	@Override public long getMemorySize() {
		if (this == ModifierDescriptor.NONE){
			return 0;
		}

		// Starts from the shallow size, then adds the name, user id, descriptions and a boxed
		// modifierId.
		long size = clasz.getShallowMemorySize();

		size += MemorySizeUtils.sizeOf(userDefinedDescriptions);
		size += MemorySizeUtils.sizeOf(name);
		size += MemorySizeUtils.sizeOf(userId);
		size += MemorySizeUtils.sizeOf(Integer.valueOf(modifierId));

		// Period.ANY_TIME is a shared constant, so only a different period is counted, and only by
		// its shallow size.
		if (enabledPeriod != Period.ANY_TIME)
			size += Period.clasz.getShallowMemorySize();

		return size;
	}

	boolean isAvailable() {
		return available;
	}

	/**
	 * Only flips the flag that isAvailable returns; nothing else in this class reads it.
	 */
	void markUnavailable() {
		this.available = false;
	}

	void markAvailable() {
		this.available = true;
	}

	public void setUserCreationTime(long userCreationTime) {
		ensureTemplate();
		this.userCreationTime = userCreationTime;
	}

	public long getUserCreationTime(){
		return this.userCreationTime;
	}

	public long getUserModificationTime(){
		return this.userModificationTime;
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

	/** copies attributes and resets some of them */
	public ModifierDescriptor createInvisibleTemplate() {
		// Goes through build, so this descriptor needs a modifierId other than -1, a modType other
		// than none and a non-null name. The result is a template again, records this identity as
		// its previous one and starts invisible. It also lacks the replaced, deleted and
		// originating state, which the Builder does not carry.
		return this.toBuilder()
				.setSystemActivityDescriptor(SystemActivityDescriptor.NONE)
				.setPreviousModifierId(this.modifierId)
				.setPreviousSystemActivityDescriptor(this.systemActivityDescriptor)
				.setVisible(false)
				.setUserModificationTime(VirtualTime.currentTimeMillis())
				.build();
	}

	/**
	 * The field defaults describe an uncommitted new descriptor at sync level 98; the time
	 * defaults are read when the Builder is created.
	 */
	public static final class Builder {
		private SystemActivityDescriptor systemActivityDescriptor = SystemActivityDescriptor.NONE;
		private int modifierId = -1;
		private String modType =  "none";
		private String name =  null;
		private String userId = TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30);
		private int synchLevel = ModifierDescriptor.UNCOMMITTED_NEW_SYNC_LEVEL;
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
		private SystemActivityDescriptor previousSystemActivityDescriptor = null;
		private int previousModifierId = -1;
		private volatile long expiryTime = DateUtils.YEAR3000;
		private volatile boolean visible = true;
		private volatile long modificationTime = VirtualTime.currentTimeMillis();

		/** copy all attributes including some 'private' ones */
		public Builder setAll(ModifierDescriptor descriptor) {
			// Copies references as they are, including userDefinedDescriptions. The deleted,
			// available, replaced and originating state is not part of the Builder.
			this.systemActivityDescriptor = descriptor.systemActivityDescriptor;
			this.modifierId = descriptor.modifierId;
			this.modType = descriptor.modType;
			this.name = descriptor.name;
			this.userId = descriptor.userId;
			this.synchLevel = descriptor.synchLevel;
			this.userDefinedDescriptions = descriptor.userDefinedDescriptions;
			this.whatIfScenarioDescriptor = descriptor.whatIfScenarioDescriptor;
			this.enabled = descriptor.enabled;
			this.enabledPeriod = descriptor.enabledPeriod;
			this.priority = descriptor.priority;
			this.validTime = descriptor.validTime;
			this.creationTime = descriptor.creationTime;
			this.userCreationTime = descriptor.userCreationTime;
			this.userModificationTime = descriptor.userModificationTime;
			this.creatorUserId = descriptor.creatorUserId;
			this.previousSystemActivityDescriptor = descriptor.previousSystemActivityDescriptor;
			this.previousModifierId = descriptor.previousModifierId;
			this.expiryTime = descriptor.expiryTime;
			this.visible = descriptor.visible;
			this.modificationTime = descriptor.modificationTime;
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

		public Builder setPreviousSystemActivityDescriptor(SystemActivityDescriptor previousSystemActivityDescriptor) {
			this.previousSystemActivityDescriptor = previousSystemActivityDescriptor;
			return this;
		}

		public Builder setPreviousModifierId(int previousModifierId) {
			this.previousModifierId = previousModifierId;
			return this;
		}

		public Builder setVisible(boolean visible) {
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

		public ModifierDescriptor build() {
			// modifierId must be moved off -1, modType replaced from its default and name set. The
			// five long times other than validTime are checked with notEqualsMinMax.
			Arguments.require.notNull(this.systemActivityDescriptor)
					.notEquals(-1, this.modifierId)
					.notNullAndNotSame("none", this.modType)
					.notNull(this.name)
					.notNull(this.userId)
					.notNull(this.creatorUserId)
					.notEqualsMinMax(this.creationTime)
					.notEqualsMinMax(this.userCreationTime)
					.notEqualsMinMax(this.userModificationTime)
					.notEqualsMinMax(this.modificationTime)
					.notEqualsMinMax(this.expiryTime)
			;
			return new ModifierDescriptor(this);
		}

	}

	/**
	 * build calls this after its checks; a direct call takes the Builder's values unchecked.
	 * Fields the Builder lacks keep their declared defaults: not deleted, available, no
	 * replacement and no originating link.
	 */
	public ModifierDescriptor(Builder builder) {
		super(calculateHashCode(builder.systemActivityDescriptor, builder.modifierId));
		this.systemActivityDescriptor = builder.systemActivityDescriptor;
		this.modifierId = builder.modifierId;
		this.modType = builder.modType;
		this.name = builder.name;
		this.userId = builder.userId;
		this.synchLevel = builder.synchLevel;
		this.userDefinedDescriptions = builder.userDefinedDescriptions;
		this.whatIfScenarioDescriptor = builder.whatIfScenarioDescriptor;
		this.enabled = builder.enabled;
		this.enabledPeriod = builder.enabledPeriod;
		this.priority = builder.priority;
		this.validTime = builder.validTime;
		this.creationTime = builder.creationTime;
		this.userCreationTime = builder.userCreationTime;
		this.userModificationTime = builder.userModificationTime;
		this.creatorUserId = builder.creatorUserId;
		this.previousSystemActivityDescriptor = builder.previousSystemActivityDescriptor;
		this.previousModifierId = builder.previousModifierId;
		this.expiryTime = builder.expiryTime;
		this.visible = builder.visible;
		this.modificationTime = builder.modificationTime;
	}

	public ModifierDescriptor.Builder toBuilder() {
		// setAll overwrites every default of the new Builder, including the times read when it was
		// created.
		ModifierDescriptor.Builder builder = new ModifierDescriptor.Builder();
		builder.setAll(this);
		return builder;
	}
}
