/*
 * Describes a modifier in one of two states: an editable template, with activity descriptor NONE
 * and id -1, or a stored modifier bound to a system activity and a modifier id. Every setter calls
 * ensureTemplate, so changes happen on a template, and the package-private constructor then copies
 * it into a bound instance together with a sync level and expiry time. Equality and the hash use
 * only the activity descriptor and the modifier id. The sync level records commit state, and
 * static helpers filter or update arrays of descriptors. Two comparators give newest-first and
 * priority-first orderings.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;

public final class ModifierDescriptor extends Entry implements Expirable, MemorySizeProvider
{
	/**
	 * Base size that getMemorySize adds the variable-size fields to.
	 */
	public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(ModifierDescriptor.class);

	/**
	 * isCommitted treats every sync level except 97 and 98 as committed, so a fresh template at -1
	 * also reports committed.
	 */
	public static final int PENDING_DELETION_SYNC_LEVEL = 97;
	public static final int UNCOMMITTED_NEW_SYNC_LEVEL = 98;
	public static final int COMMITTED_SYNC_LEVEL = 5;
	/**
	 * Only setName enforces this limit; the constructors store names as given.
	 */
	public static final int NAME_MAX_LENGTH = 64;
	/**
	 * Sorts by creation time descending, then by activity id ascending, then by modifier id
	 * descending. Example: times 2000 and 1000 give -1, so the 2000 descriptor comes first. Two
	 * distinct instances with equal time, activity and id reach the assert and return 0.
	 */
	public static final Comparator<ModifierDescriptor> NEW_TO_OLD_COMPARATOR = (a, b) ->
	{
		//Newest comes first
		if(a == b) return 0;
		long aCreationTime = a.creationTime;
		long bCreationTime = b.creationTime;
		if(aCreationTime < bCreationTime) return 1;
		if(aCreationTime > bCreationTime) return -1;

		SystemActivityDescriptor aDescriptor = a.systemActivityDescriptor;
		SystemActivityDescriptor bDescriptor = b.systemActivityDescriptor;
		if(!aDescriptor.equals(bDescriptor)) return aDescriptor.getId().compareTo(bDescriptor.getId());

		int aModifierId = a.modifierId;
		int bModifierId = b.modifierId;
		if(aModifierId < bModifierId) return 1;
		if(aModifierId > bModifierId) return -1;
		assert false;
		return 0;
	};


	/**
	 * Sorts by priority descending, then by creation time descending, then by modifier id
	 * descending. Example: priorities 3 and 1 give -Integer.compare(3, 1) = -1, so priority 3
	 * sorts first. NONE must not be passed in.
	 */
	public static final Comparator<ModifierDescriptor> TOP_TO_BOTTOM_COMPARATOR = new Comparator<ModifierDescriptor>()
	{
		public int compare(ModifierDescriptor o1, ModifierDescriptor o2)
		{
			if(o1 == o2) return 0;
			assert o1 != NONE && o2 != NONE;
			int res = -Integer.compare(o1.priority, o2.priority); //Higher Priority comes first
			if(res != 0) return res;

			long time1 = o1.creationTime;
			long time2 = o2.creationTime;
			// With equal times the higher modifier id comes first, which keeps the order total for
			// bound descriptors.
			if(time1 == time2) return -Integer.compare(o1.modifierId, o2.modifierId);

			return time1 > time2 ? -1 : 1; //Newer comes first
		}
	};

	/**
	 * Sentinel used for "no modifier"; ensureTemplate refuses to edit it and toString prints
	 * "none".
	 */
	public static final ModifierDescriptor NONE = new ModifierDescriptor();
	public static final ModifierDescriptor[] EMPTY_ARRAY = new ModifierDescriptor[0];

	/**
	 * NONE here marks a template (see isTemplate); bound instances get a real descriptor from
	 * their constructor.
	 */
	private final SystemActivityDescriptor systemActivityDescriptor;
	private final int modifierId;
	private final String modType;

	private String name;
	private String userId;
	private Properties userDefinedDescriptions;
	private WhatIfScenarioDescriptor whatIfScenarioDescriptor;

	private boolean enabled;
	private Period enabledPeriod;
	private int priority;
	private long validTime = Long.MAX_VALUE;
	private long creationTime;
	private long modificationTime = Long.MIN_VALUE;
	/**
	 * Commit state of a bound descriptor; templates start at -1, and setSynchLevel updates it for
	 * whole arrays.
	 */
	private int synchLevel;
	private long expiryTime;
	private boolean deleted = false;
	private boolean visible;
	/**
	 * Volatile so that clearNewMark on one thread is seen by isNew on another.
	 */
	private volatile boolean isNew = true;

	/**
	 * Set only through savePreviousModifier; null until then.
	 */
	private ModifierDescriptor descriptorOriginatingCommittedModifier = null;

	/**
	 * Builds NONE: hash 0, disabled, invisible, and creation and expiry at Long.MIN_VALUE.
	 */
	private ModifierDescriptor()
	{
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
	}

	public ModifierDescriptor(ModifierType type)
	{
		this(type.getId());
	}

	/**
	 * Fresh template: the name defaults to modType, the user name is cut to 30 characters, sync
	 * level is -1, expiry is YEAR3000, and both times are virtual time rounded to whole seconds.
	 */
	private ModifierDescriptor(String modType)
	{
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
		creationTime = DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis());
		expiryTime = DateUtils.YEAR3000;
		validTime = Long.MAX_VALUE;
		priority = 1;

		modificationTime = DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis());
	}

	/**
	 * Copies the editable settings of a template or bound descriptor into a new template. The
	 * activity, id, user and times are not copied but start fresh, and the descriptions go into a
	 * new Properties instance built from the template's entries.
	 */
	public ModifierDescriptor(ModifierDescriptor template)
	{
		super(0);
		Arguments.require.notNullAndNotSame(NONE, template);

		name = template.name;
		userDefinedDescriptions = new Properties.Builder().addAll(template.userDefinedDescriptions).build();
		whatIfScenarioDescriptor = template.whatIfScenarioDescriptor;
		enabled = template.enabled;
		enabledPeriod = template.enabledPeriod;
		validTime = template.validTime;
		modType = template.modType;
		priority = template.priority;


		systemActivityDescriptor = SystemActivityDescriptor.NONE;
		modifierId = -1;
		userId = TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30);
		creationTime = DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis());
		synchLevel = -1;
		expiryTime = DateUtils.YEAR3000;
		visible = true;
		modificationTime = DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis());
	}

	/**
	 * Binds a template to an activity and modifier id. It keeps the template's creation time and
	 * user, takes the given sync level and expiry, and stamps the modification time now.
	 */
	ModifierDescriptor(SystemActivityDescriptor systemActivityDescriptor, int modifierId, int synchLevel,
		long expiryTime, ModifierDescriptor template)
	{
		// The hash is fixed here from the same two fields that equals compares.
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
		creationTime = template.creationTime;
		this.synchLevel = synchLevel;
		this.expiryTime = expiryTime;
		modificationTime = DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis());
	}

	@Deprecated
	public ModifierDescriptor(String name, Properties userDefinedDescriptions, WhatIfScenarioDescriptor whatIfScenarioDescriptor, String userId,
		boolean enabled, Period enabledPeriod, boolean visible, int synchLevel, int priority, String modType, long creationTime, long expiryTime,
		long validTime)
	{
		super(0);
		Arguments.require.notNull(whatIfScenarioDescriptor).notNull(enabled).notNull(modType).roundedToWholeSeconds(creationTime);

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
		this.modificationTime = System.currentTimeMillis();
	}

	/**
	 * Restores a stored descriptor: the activity must be real, not NONE, and the creation and
	 * expiry times must be whole seconds.
	 */
	public ModifierDescriptor(SystemActivityDescriptor systemActivityDescriptor, int modifierId, String name,
		Properties userDefinedDescriptions, WhatIfScenarioDescriptor whatIfScenarioDescriptor, String userId,
		boolean enabled, Period enabledPeriod, boolean visible, int synchLevel, int priority, String modType,
		long creationTime, long modificationTime, long expiryTime, long validTime)
	{
		super(calculateHashCode(systemActivityDescriptor, modifierId));
		Arguments.require.notNullAndNotSame(SystemActivityDescriptor.NONE, systemActivityDescriptor)
			.notNull(whatIfScenarioDescriptor).notNull(enabledPeriod).notNull(modType)
			.roundedToWholeSeconds(creationTime).roundedToWholeSeconds(expiryTime);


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
	}

	public ModifierDescriptor getDescriptorOriginatingCommittedModifier()
	{
		return descriptorOriginatingCommittedModifier;
	}

	public String getModType()
	{
		return modType;
	}

	public int getPriority()
	{
		return priority;
	}

	/**
	 * Like all setters, throws IllegalStateException on NONE or on a bound descriptor.
	 */
	public void setPriority(int priority)
	{
		ensureTemplate();
		this.priority = priority;
	}

	public long getValidTime()
	{
		return validTime;
	}

	public void setValidTime(long validTime)
	{
		ensureTemplate();
		this.validTime = validTime;
	}

	public SystemActivityDescriptor getSystemActivityDescriptor()
	{
		return systemActivityDescriptor;
	}

	public int getModifierId()
	{
		return modifierId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		ensureTemplate();
		// Null becomes the empty string, so getName returns null only where a constructor stored
		// null.
		if(name == null) name = "";
		// Longer names are cut to NAME_MAX_LENGTH characters, so a 70 character name keeps 64.
		if(name.length() > NAME_MAX_LENGTH) name = name.substring(0, NAME_MAX_LENGTH);
		this.name = name;
	}

	public long getModificationTime()
	{
		return modificationTime;
	}

	public Properties getUserDefinedDescriptions()
	{
		return userDefinedDescriptions;
	}

	public void setUserDefinedDescriptions(Properties userDefinedDescriptions)
	{
		ensureTemplate();
		// Null becomes Properties.NONE, which keeps later reads free of null.
		if(userDefinedDescriptions == null) userDefinedDescriptions = Properties.NONE;
		this.userDefinedDescriptions = userDefinedDescriptions;
	}

	public WhatIfScenarioDescriptor getWhatIfScenarioDescriptor()
	{
		return whatIfScenarioDescriptor;
	}

	public void setWhatIfScenarioDescriptor(WhatIfScenarioDescriptor whatIfScenarioDescriptor)
	{
		// The null check comes before ensureTemplate, so a null argument fails even on a bound
		// descriptor.
		Arguments.require.notNull(whatIfScenarioDescriptor);
		ensureTemplate();
		this.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		ensureTemplate();
		this.userId = userId;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		ensureTemplate();
		this.enabled = enabled;
	}

	public boolean isCommitted()
	{
		// Example: a level of 98 (new but uncommitted) or 97 (pending deletion) gives false; 5
		// gives true.
		return synchLevel != UNCOMMITTED_NEW_SYNC_LEVEL && synchLevel != PENDING_DELETION_SYNC_LEVEL;
	}

	public boolean isVisible()
	{
		return visible;
	}

	/**
	 * Deleted descriptors are skipped by setSynchLevel and setVisible, so they stay invisible
	 * afterwards.
	 */
	public void markDeleted()
	{
		visible = false;
		deleted = true;
	}

	public int getSynchLevel()
	{
		return synchLevel;
	}

	public long getCreationTime()
	{
		return creationTime;
	}

	public void setCreationTime(long creationTime)
	{
		ensureTemplate();
		this.creationTime = creationTime;
	}

	public long getExpiryTime()
	{
		return expiryTime;
	}

	/**
	 * Package-private route that skips ensureTemplate, so storage can update the expiry of a bound
	 * descriptor.
	 */
	void setExpiryTimeFromStorage(long expiryTime)
	{
		assert this != NONE;
		this.expiryTime = expiryTime;
	}

	public Period getEnabledPeriod()
	{
		return enabledPeriod;
	}

	public void setEnabledPeriod(Period enabledPeriod)
	{
		ensureTemplate();
		// Rejects null and Period.NEVER, and requires the start and end to be whole seconds.
		Arguments.require.notNullAndNotSame(Period.NEVER, enabledPeriod)
			.roundedToWholeSeconds(enabledPeriod.getStartTime()).roundedToWholeSeconds(enabledPeriod.getEndTime());
		this.enabledPeriod = enabledPeriod;
	}

	public boolean isTemplate()
	{
		return systemActivityDescriptor == SystemActivityDescriptor.NONE;
	}

	/**
	 * Guards every public mutator; bound descriptors are changed only through the package-private
	 * helpers.
	 */
	private void ensureTemplate()
	{
		if(this == NONE) throw new IllegalStateException("this == NONE");
		if(systemActivityDescriptor != SystemActivityDescriptor.NONE)
			throw new IllegalStateException("Only a template modifier can be edited");
	}

	@Override
	public String toString()
	{
		if(this == NONE) return "none";
		return systemActivityDescriptor.getId() + ' ' + modType + ' ' + modifierId + ' ' + name + ' ' + userDefinedDescriptions;
	}

	public boolean isDeleted()
	{
		return deleted;
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o) return true;
		if(o == null) return false;
		// A cheap hash comparison runs before the class check and the field comparison.
		if(hashCode() != o.hashCode()) return false;
		if(ModifierDescriptor.class != o.getClass()) return false;
		return equals((ModifierDescriptor) o);
	}

	/**
	 * Compares identity fields only. Since every template has id -1 and activity NONE, any two
	 * templates compare equal.
	 */
	public boolean equals(ModifierDescriptor o)
	{
		if(this == o) return true;
		if(o == null) return false;
		if(modifierId != o.modifierId) return false;
		return systemActivityDescriptor.equals(o.systemActivityDescriptor);
	}

	public boolean appliesTo(SystemActivityDescriptor systemActivityDescriptor, int modifierId)
	{
		return this.systemActivityDescriptor.equals(systemActivityDescriptor) && this.modifierId == modifierId;
	}

	/**
	 * Example: activity hash h and id 7 give hash(31 * h + 7); the constructors of bound
	 * descriptors pass this value to Entry.
	 */
	public static int calculateHashCode(SystemActivityDescriptor systemActivityDescriptor, int modifierId)
	{
		return hash(31 * ObjectUtils.hashCode(systemActivityDescriptor) + modifierId);
	}

	/**
	 * Returns a new array in input order; an empty input or no matching level gives an empty
	 * array.
	 */
	public static ModifierDescriptor[] getBySyncLevel(ModifierDescriptor[] modifierDescriptors, int syncLevel)
	{
		List<ModifierDescriptor> res = new ArrayList<ModifierDescriptor>();
		for(ModifierDescriptor modifierDescriptor : modifierDescriptors)
			if(modifierDescriptor.synchLevel == syncLevel) res.add(modifierDescriptor);
		return res.toArray(new ModifierDescriptor[res.size()]);
	}

	public static void savePreviousModifier(ModifierDescriptor newModifierDescriptor, ModifierDescriptor oldModifierDescriptor)
	{
		newModifierDescriptor.descriptorOriginatingCommittedModifier = oldModifierDescriptor;
	}

	/**
	 * Matches by reference, not equals, so an equal but distinct instance stays in the result.
	 */
	public static ModifierDescriptor[] remove(ModifierDescriptor[] modifierDescriptors, ModifierDescriptor[] remove)
	{
		List<ModifierDescriptor> res = new ArrayList<ModifierDescriptor>();
		for(ModifierDescriptor modifierDescriptor : modifierDescriptors)
			if(!ObjectArrayUtils.containsReference(remove, modifierDescriptor)) res.add(modifierDescriptor);
		return res.toArray(new ModifierDescriptor[res.size()]);
	}

	/**
	 * Deleted entries keep their old level; the rest must be bound descriptors.
	 */
	static void setSynchLevel(ModifierDescriptor[] modifierDescriptors, int syncLevel)
	{
		for(ModifierDescriptor modifierDescriptor : modifierDescriptors)
			if(!modifierDescriptor.deleted)
			{
				assert modifierDescriptor != NONE;
				assert !modifierDescriptor.isTemplate();
				modifierDescriptor.synchLevel = syncLevel;
			}
	}

	/**
	 * Besides visibility, stamps the modification time with the wall clock for each descriptor
	 * that is not deleted.
	 */
	static void setVisible(ModifierDescriptor[] modifierDescriptors, boolean visible)
	{
		for(ModifierDescriptor modifierDescriptor : modifierDescriptors)
			if(!modifierDescriptor.deleted)
			{
				assert modifierDescriptor != NONE;
				assert !modifierDescriptor.isTemplate();
				modifierDescriptor.visible = visible;
				modifierDescriptor.modificationTime = System.currentTimeMillis();
			}
	}

	/**
	 * Writes the field directly, skipping ensureTemplate and the whole-second check.
	 */
	@Deprecated
	public void setEnabledPeriodForParameterModifiersTest(Period enabledPeriod) // Used for parameter modifier test
	{
		this.enabledPeriod = enabledPeriod;
	}

	/**
	 * Writes the field directly, skipping ensureTemplate.
	 */
	@Deprecated
	public void setEnabledModuleParameterModifiersUnitTest(boolean enabled) // Used for parameter modifier test
	{
		this.enabled = enabled;
	}

	/**
	 * Exposes the private template constructor without needing a ModifierType.
	 */
	@Deprecated
	public static ModifierDescriptor createTemplateForUnitTest(String modType)
	{
		return new ModifierDescriptor(modType);
	}

	@Override
	public long getMemorySize()
	{
		// Estimates the size as the shallow size plus the descriptions, name, user id and boxed
		// id. Period.ANY_TIME is a shared constant, so its size is added only for another period.
		long res = SHALLOW_MEMORY_SIZE;
		res += MemorySizeUtils.sizeOf(userDefinedDescriptions);
		res += MemorySizeUtils.sizeOf(name);
		res += MemorySizeUtils.sizeOf(userId);
		res += MemorySizeUtils.sizeOf(Integer.valueOf(modifierId));
		if(enabledPeriod != Period.ANY_TIME) res += Period.SHALLOW_SIZE;
		return res;
	}

	/**
	 * True from construction until clearNewMark is called.
	 */
	public boolean isNew()
	{
		return isNew;
	}

	public void clearNewMark()
	{
		isNew = false;
	}
}
