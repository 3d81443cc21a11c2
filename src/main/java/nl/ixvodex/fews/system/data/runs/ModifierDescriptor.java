/*
 * Describes one modifier, identified by its system activity descriptor plus modifier id, and
 * carries editable properties such as name, enabled state and period, visibility, priority, expiry
 * time and valid time. Setters refuse to change the shared NONE instance, and they record edits
 * through markChanged, which stamps modificationTime and sets changed. markSaved clears changed
 * and records that the descriptor has been saved. updateFromStorage and copyPropertiesFrom copy
 * the same editable fields, but only copyPropertiesFrom counts the copy as an edit; isUpdated
 * compares those fields against another copy of the same modifier. Two comparators order
 * descriptors newest first or by priority, while equality and hashing use only the identity pair.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Comparator;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.None;
import nl.ixvodex.util.Period;

public class ModifierDescriptor implements Expirable, None {
    public static final int NAME_MAX_LENGTH = 64;
    public static final Clasz<ModifierDescriptor> clasz = Clasz.get(ModifierDescriptor.class);

    /**
     * The newest creation time comes first. On equal times, descriptors of different system
     * activities are ordered by ascending activity id, and within one activity the higher
     * modifierId comes first. Example: creation times 2000 and 1000 put the 2000 one first, and
     * equal times with modifier ids 3 and 7 in the same activity put 7 first. Reaching the end
     * means both have the same time, activity and id, which equals treats as the same modifier.
     */
    public static final Comparator<ModifierDescriptor> NEW_TO_OLD_COMPARATOR = new Comparator<ModifierDescriptor>() {
        public int compare(final ModifierDescriptor a, final ModifierDescriptor b) {
            if (a == b) return 0;
            final long aCreationTime = a.getCreationTime();
            final long bCreationTime = b.getCreationTime();
            if (aCreationTime < bCreationTime) return 1;
            if (aCreationTime > bCreationTime) return -1;
            final SystemActivityDescriptor aDescriptor = a.getSystemActivityDescriptor();
            final SystemActivityDescriptor bDescriptor = b.getSystemActivityDescriptor();
            if (!aDescriptor.equals(bDescriptor)) return aDescriptor.getId().compareTo(bDescriptor.getId());

            final int aModifierId = a.getModifierId();
            final int bModifierId = b.getModifierId();
            if (aModifierId < bModifierId) return 1;
            if (aModifierId > bModifierId) return -1;

	        assert false;
	        return 0;
        }
    };

	/**
	 * A lower priority value sorts first, so priority 1 comes before priority 2; equal priorities
	 * fall back to newest-first order.
	 */
	public static final Comparator<ModifierDescriptor> TOP_TO_BOTTOM_COMPARATOR = new Comparator<ModifierDescriptor>() {
		@Override public int compare(final ModifierDescriptor a, final ModifierDescriptor b) {
			if (a == b) return 0;
			if (a.priority < b.priority) return -1;
			if (a.priority > b.priority) return 1;
			return NEW_TO_OLD_COMPARATOR.compare(a, b);
		}
	};

    /**
     * Shared placeholder built by the private constructor; setters such as setName or setPriority
     * throw IllegalStateException when called on it.
     */
    public static final ModifierDescriptor NONE = new ModifierDescriptor();
    public final static ModifierDescriptor[] EMPTY_ARRAY = new ModifierDescriptor[0];

    private final SystemActivityDescriptor systemActivityDescriptor;
    private final int modifierId; // unique within the systemActivityDescriptor

    private int synchLevel;

    private long creationTime;
    private long expiryTime;
    private long modificationTime;
    private String name;
    private String userId;
    private String description;

    private boolean enabled;
    private Period enabledPeriod;
	private boolean enabledInEnsembleRun;
	private int priority;
	private final String modType;
	private long validTime = Long.MAX_VALUE;
	/**
	 * False for descriptors made by the package constructor and after markDeletedByRollingBarrel;
	 * markSaved sets it.
	 */
	private boolean everSaved;
    private boolean canceled = false;
	private boolean visible;

    /**
     * Set by markChanged and the package constructor, and cleared by markSaved, updateFromStorage
     * and the public full constructor.
     */
    private boolean changed;
    /**
     * 0 means not computed yet, so a hash that happens to be 0 is recomputed on every call; the
     * two fields it hashes are final, so a cached value stays valid.
     */
    private int cachedHashCode = 0;

    /**
     * NONE starts with no activity and id -1, disabled but visible, with an unbounded enabled
     * period and creation and expiry at Long.MIN_VALUE, and it counts as saved and unchanged.
     */
    private ModifierDescriptor() {
        this.systemActivityDescriptor = SystemActivityDescriptor.NONE;
        modifierId = -1;
        name = null;
        description = null;
        enabled = false;
        this.enabledPeriod = Period.ANY_TIME;
        visible = true;
        userId = null;

        synchLevel = 0;

        creationTime = Long.MIN_VALUE;
        modificationTime = System.currentTimeMillis();
        expiryTime = Long.MIN_VALUE;
	    validTime = Long.MAX_VALUE;

        changed = false;
	    enabledInEnsembleRun = false;
	    everSaved = true;
	    this.priority = 1;
	    modType = "none";
    }

	/**
	 * Creates an unsaved descriptor: changed is true and everSaved is false, and it starts enabled
	 * but invisible, with null name, description and user. creationTime must be whole seconds in
	 * milliseconds, so 5000 passes and 5500 throws.
	 */
	ModifierDescriptor(final SystemActivityDescriptor systemActivityDescriptor, final int modifierId,
			final int synchLevel, final int priority, final String modType,
			final long creationTime, final long modificationTime, final long expiryTime, final long validTime) {
		if (creationTime % 1000 != 0) throw new IllegalArgumentException("creationTime not rounded to whole seconds");

        this.systemActivityDescriptor = systemActivityDescriptor;
        this.modifierId = modifierId;
        name = null;
        description = null;
        this.enabled = true;
        this.enabledPeriod = Period.ANY_TIME;
        this.visible = false;
        this.userId = null;
        
        this.synchLevel = synchLevel;

        this.creationTime = creationTime;
        this.modificationTime = modificationTime;
        this.expiryTime = expiryTime;
	    this.validTime = validTime;

        this.changed = true;
	    this.enabledInEnsembleRun = false;
	    this.everSaved = false;
	    this.priority = priority;
	    this.modType = modType;
    }

	/**
	 * A template of the given type (no system activity, id -1) that ModifierDescriptors.add / addArchivedIfAbsent
	 * copy into a new descriptor (used by the archive modifiers import).
	 */
	public ModifierDescriptor(final nl.ixvodex.fews.system.data.config.region.ModifierType modifierType) {
		// A template gets activity NONE, id -1, synch level 0, priority 1, creation time 0,
		// modification time now, expiry Long.MIN_VALUE and valid time Long.MAX_VALUE.
		this(SystemActivityDescriptor.NONE, -1, 0, 1, modifierType.getId(), 0, System.currentTimeMillis(), Long.MIN_VALUE, Long.MAX_VALUE);
	}

	/** Creation time of a template, whole seconds. */
	public void setCreationTime(final long creationTime) {
		this.creationTime = creationTime;
	}

	/**
	 * Builds a descriptor from every property and counts it as already saved and unchanged; unlike
	 * the package constructor, it rejects a null activity, enabled period or modType.
	 */
	public ModifierDescriptor(final SystemActivityDescriptor systemActivityDescriptor, final int modifierId,
							final String name, final String description,
							final String userId, final boolean enabled, final Period enabledPeriod, final boolean visible,
							final int synchLevel, final int priority, final String modType,
							final long creationTime, final long modificationTime, final long expiryTime,
							final long validTime, final boolean enabledInEnsembleRun)
	{
		if (systemActivityDescriptor == null) throw new IllegalArgumentException("systemActivityDescriptor == null");
		if (enabledPeriod == null) throw new IllegalArgumentException("enabledPeriod == null");
		if (modType == null) throw new IllegalArgumentException("modType == null");
		if (creationTime % 1000 != 0) throw new IllegalArgumentException("creationTime not rounded to whole seconds");

		this.systemActivityDescriptor = systemActivityDescriptor;
		this.modifierId = modifierId;
		this.name = name;
		this.description = description;
		this.enabled = enabled;
		this.enabledPeriod = enabledPeriod;
		this.visible = visible;
		this.userId = userId;

		this.synchLevel = synchLevel;

		this.creationTime = creationTime;
		this.modificationTime = modificationTime;
		this.expiryTime = expiryTime;
		this.validTime = validTime;

		this.changed = false;
		this.enabledInEnsembleRun = enabledInEnsembleRun;
		this.everSaved = true;
		this.priority = priority;
		this.modType = modType;
	}

	/**
	 * (used by region, ModifierTypes): the what-if scenario the modifier
	 * belongs to, NONE when it belongs to none.
	 */
	private WhatIfScenarioDescriptor whatIfScenarioDescriptor = WhatIfScenarioDescriptor.NONE;

	public WhatIfScenarioDescriptor getWhatIfScenarioDescriptor() {
		return whatIfScenarioDescriptor;
	}

	public void setWhatIfScenarioDescriptor(final WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
		if (whatIfScenarioDescriptor == null) throw new IllegalArgumentException("whatIfScenarioDescriptor == null");
		if (this == NONE) throw new IllegalStateException("ModifierDescriptor.NONE is immutable");
		this.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(final int priority) {
		if (this == NONE) throw new IllegalStateException("ModifierDescriptor.NONE is immutable");
		this.priority = priority;
	}

	public String getModType() {
		return modType;
	}

	public long getValidTime() {
		return validTime;
	}

	public void setValidTime(final long validTime) {
		if (this == NONE) throw new IllegalStateException("ModifierDescriptor.NONE is immutable");
		this.validTime = validTime;
		markChanged();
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
     * A name longer than NAME_MAX_LENGTH is cut, so a 70-character name keeps its first 64
     * characters; null is stored as is.
     */
    public void setName(final String name) {
        if (this == NONE) throw new IllegalStateException("ModifierDescriptor.NONE is immutable");
        this.name = name != null && name.length() > NAME_MAX_LENGTH ? name.substring(0, NAME_MAX_LENGTH) : name;
        markChanged();
    }

	public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        if (this == NONE) throw new IllegalStateException("ModifierDescriptor.NONE is immutable");
        this.description = description;
        markChanged();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(final String userId) {
        if (this == NONE) throw new IllegalStateException("ModifierDescriptor.NONE is immutable");
        this.userId = userId;
        markChanged();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        if (this == NONE) throw new IllegalStateException("ModifierDescriptor.NONE is immutable");
        // The early return leaves modificationTime and changed untouched when the value is the
        // same.
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        markChanged();
    }

    public boolean isEnabledInEnsembleRun() {
        return enabledInEnsembleRun;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Hiding a descriptor also disables it, while showing it again leaves enabled as it is.
     */
    public void setVisible(final boolean visible) {
        if (this == NONE) throw new IllegalStateException("ModifierDescriptor.NONE is immutable");
        if (this.visible == visible) return;
	    this.visible = visible;
	    if (!visible) enabled = false;
	    markChanged();
    }

    /**
     * Hides the descriptor without disabling it and clears everSaved, then records the edit.
     */
    public void markDeletedByRollingBarrel() {
	    visible = false;
	    everSaved = false;
	    markChanged();
    }

	public void setSynchLevel(final int synchLevel) {
		if (this == NONE) throw new IllegalStateException("ModifierDescriptor.NONE is immutable");
        this.synchLevel = synchLevel;
        markChanged();
    }

    public int getSynchLevel() {
        return synchLevel;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(final long expiryTime) {
        if (this == NONE) throw new IllegalStateException("ModifierDescriptor.NONE is immutable");
	    if (expiryTime == this.expiryTime) return;
        this.expiryTime = expiryTime;
	    markChanged();
	}

    public Period getEnabledPeriod() {
        return enabledPeriod;
    }

    public void setEnabledPeriod(final Period enabledPeriod) {
        if (this == NONE) throw new IllegalStateException("ModifierDescriptor.NONE is immutable");
        if (enabledPeriod == null) throw new IllegalArgumentException("enabledPeriod == null");
        // Besides null, the Period.NEVER constant is refused, compared by reference.
        if (enabledPeriod == Period.NEVER) throw new IllegalArgumentException("enabledPeriod == NEVER");
        this.enabledPeriod = enabledPeriod;
        markChanged();
    }

    /**
     * Recorded edits go through here, so modificationTime holds the wall-clock milliseconds of the
     * last edit.
     */
    private void markChanged() {
        modificationTime = System.currentTimeMillis();
	    changed = true;
    }

	public void markSaved() {
        changed = false;
	    everSaved = true;
	}

    public boolean isChanged() {
        return changed;
    }

	public boolean isEverSaved() {
		return everSaved;
	}

	public String toString() {
        return systemActivityDescriptor.getId() + ' ' + modType + ' ' + modifierId + ' ' + name + ' ' + description;
    }

	/**
	 * Takes the editable fields of another copy and ends unchanged; creationTime,
	 * modificationTime, identity and the what-if scenario stay as they were.
	 */
	public void updateFromStorage(final ModifierDescriptor that) {
		if (this == NONE) throw new IllegalStateException("ModifierDescriptor.NONE is immutable");
		if (that == null) throw new IllegalArgumentException("that == null");

		copyEditableFields(that);
		changed = false;
	}

	/**
	 * Performs the same copy but records it as an edit, so modificationTime becomes now and
	 * changed is set.
	 */
	public void copyPropertiesFrom(final ModifierDescriptor that) {
		if (this == NONE) throw new IllegalStateException("ModifierDescriptor.NONE is immutable");
		if (that == null) throw new IllegalArgumentException("that == null");

		copyEditableFields(that);

		markChanged();
	}

	/**
	 * Copies only what both update paths share; creationTime, modType, identity, canceled state
	 * and saved state stay with this object.
	 */
	private void copyEditableFields(final ModifierDescriptor that) {
		enabled = that.enabled;
		enabledInEnsembleRun = that.enabledInEnsembleRun;
		expiryTime = that.expiryTime;
		priority = that.priority;
		synchLevel = that.synchLevel;
		validTime = that.validTime;
		visible = that.visible;

		description = that.description;
		enabledPeriod = that.enabledPeriod;
		name = that.name;
		userId = that.userId;
	}

	/**
	 * Reports a difference in creationTime or in any editable field, and ignores modificationTime,
	 * changed and everSaved. Both descriptors must hold the same activity instance, compared by
	 * reference, and the same modifierId, or IllegalArgumentException is thrown. Fields that may
	 * be null are compared null-safely, while enabledPeriod is non-null because the constructors
	 * and setEnabledPeriod refuse null.
	 */
	public boolean isUpdated(final ModifierDescriptor modifierDescriptor) {
		if (modifierDescriptor == null) throw new IllegalArgumentException("modifierDescriptor == null");
		if (this.systemActivityDescriptor != modifierDescriptor.systemActivityDescriptor) throw new IllegalArgumentException("systemActivityDescriptor != modifierDescriptor.systemActivityDescriptor");
		if (this.modifierId != modifierDescriptor.modifierId) throw new IllegalArgumentException("modifierId != modifierDescriptor.modifierId");

		if (creationTime != modifierDescriptor.creationTime) return true;
		if (enabled != modifierDescriptor.enabled) return true;
		if (enabledInEnsembleRun != modifierDescriptor.enabledInEnsembleRun) return true;
		if (expiryTime != modifierDescriptor.expiryTime) return true;
		if (priority != modifierDescriptor.priority) return true;
		if (synchLevel != modifierDescriptor.synchLevel) return true;
		if (validTime != modifierDescriptor.validTime) return true;
		if (visible != modifierDescriptor.visible) return true;

		if (description != null ? !description.equals(modifierDescriptor.description) : modifierDescriptor.description != null) return true; 
		if (!enabledPeriod.equals(modifierDescriptor.enabledPeriod)) return true;
		if (name != null ? !name.equals(modifierDescriptor.name) : modifierDescriptor.name != null) return true; 
		if (userId != null ? !userId.equals(modifierDescriptor.userId) : modifierDescriptor.userId != null) return true; 
		
		return false;
	}

    /**
     * Canceling also hides the descriptor; isDeleted and isCanceled both report this flag.
     */
    public void markCanceled() {
        this.canceled = true;
        this.visible = false;
    }

    public static int newToOldComparator(final ModifierDescriptor a, final ModifierDescriptor b) {
        return NEW_TO_OLD_COMPARATOR.compare(a, b);
    }

    public boolean fastEquals(final ModifierDescriptor o) {
        return equals(o);
    }

    public boolean isNone() {
        return this == NONE;
    }

    /**
     * Modifiers of this version are never templates.
     */
    public boolean isTemplate() {
        return false;
    }

    /**
     * A canceled modifier is deleted: it no longer applies and is removed on the next refresh.
     */
    public boolean isDeleted() {
        return canceled;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** must be identical to equals(ModifierDescriptor) */
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // The hash is compared first as a cheap reject, then only exact ModifierDescriptor
        // instances, not subclasses, can be equal.
        if (hashCode() != o.hashCode()) return false;
        if (ModifierDescriptor.class != o.getClass()) return false;
        return equals((ModifierDescriptor)o);
    }

    /** must be identical to equals(Object) */
    public boolean equals(final ModifierDescriptor o) {
	    if (this == o) return true;
	    if (o == null) return false;
	    // Identity is the pair of modifierId and system activity descriptor, so two copies of one
	    // modifier with different edits are equal.
	    if (modifierId != o.modifierId) return false;
	    if (!systemActivityDescriptor.equals(o.systemActivityDescriptor)) return false;
	    return true;
    }

    public int hashCode() {
        // Other descriptors combine the activity hash and the id: an activity hash of 10 and id 3
        // give 31*10+3 = 313.
        if (this == NONE) return 0;
        int h = cachedHashCode;
        if (h != 0) return h;
        h = systemActivityDescriptor.hashCode();
        h = 31 * h + modifierId;
        return cachedHashCode = h;
    }
}
