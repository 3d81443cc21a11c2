/*
 * Describes one what-if scenario: a generated id that decides equality, a user-defined id that
 * decides the hash and lookups, display metadata, expiry and visibility times, and flags for
 * saved, available and deleted. A descriptor built from storage holds only metadata and loads its
 * WhatIfScenario XML through WhatIfScenariosStorage the first time it is asked for. A descriptor
 * built from a new scenario copies that scenario's metadata and has no storage. The collection
 * class compares descriptors with isModified, merges them with updateWith, and sets the available
 * and deleted flags while it detects deletions.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.Reader;

import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings({"ObjectEquality"})
public final class WhatIfScenarioDescriptor extends Entry implements Expirable, MemorySizeProvider, Comparable<WhatIfScenarioDescriptor>
{
	// Reflective class helper, used for the shallow memory size and for building typed arrays of
	// descriptors.
	public static final Clasz<WhatIfScenarioDescriptor> clasz = Clasz.get(WhatIfScenarioDescriptor.class);

	private static final Logger log = LogManager.getLogger();

	// Sentinel meaning "no scenario". It has hash 0, null ids and no storage, and getName,
	// toString and getMemorySize each treat it as a special case.
	public static final WhatIfScenarioDescriptor NONE = new WhatIfScenarioDescriptor();

	private final String generatedId;
	private final String userDefinedId;

	private String name;
	private String description;

	private boolean visible;
	private boolean persistent;
	// Unlike visible and persistent, this flag is only copied from the source and has no setter of
	// its own.
	private boolean pendingDeletion = false;
	private final long creationTime;
	private volatile long expiryTime;
	private final WhatIfScenariosStorage storage;

	private WhatIfScenario whatIfScenario = null;
	// Set after an exception while loading, so later getWhatIfScenario calls return null at once
	// instead of reading storage again.
	private boolean loadingXmlFailed = false;
	private volatile boolean saved = false;
	private volatile boolean deleted = false;
	// Reset to false for every descriptor at the start of deletion detection. It is set back to
	// true for those that storage still reports.
	private volatile boolean available = true;

	// Long.MAX_VALUE, meaning no end, until a scenario supplies its own value.
	private volatile long visibilityEndTime = Long.MAX_VALUE;

	private WhatIfScenarioDescriptor()
	{
		super(0);
		generatedId = null;
		userDefinedId = null;
		name = "none";
		description = "";
		visible = false;
		whatIfScenario = WhatIfScenario.NONE;

		persistent = false;
		persistent = false;
		creationTime = Long.MIN_VALUE;
		expiryTime = Long.MAX_VALUE;
		storage = null;
	}

	public WhatIfScenarioDescriptor(
		final String generatedId,
		final String userDefinedId,
		final String name,
		final String description,
		final boolean visible,
		final boolean persistent,
		final boolean pendingDeletion,
		final long creationTime,
		final long expiryTime,
		final WhatIfScenariosStorage storage
	)
	{
		// Built from storage metadata. The hash comes from the user-defined id, which must
		// therefore be non-null. The scenario XML is not loaded here, and the descriptor counts as
		// saved from the start.
		super(calculateHashCode(userDefinedId, 0));

		Arguments.require.notNull(generatedId);
		this.generatedId = generatedId;
		this.userDefinedId = userDefinedId;
		this.name = name;
		this.description = description;
		this.visible = visible;
		this.persistent = persistent;
		this.pendingDeletion = pendingDeletion;
		this.creationTime = creationTime;
		this.expiryTime = expiryTime;
		this.storage = storage;
		saved = true;
	}

	// Built for a new scenario. The id check allows at most 64 characters, creationTime uses
	// virtual time, and with no storage the in-memory scenario is the only source of its XML, so
	// the descriptor starts unsaved.
	public WhatIfScenarioDescriptor(final String generatedId, final WhatIfScenario whatIfScenario, final long expiryTime)
	{
		super(calculateHashCode(whatIfScenario.getCastorObject().getId(), 0));
		Arguments.require
			.notNull(generatedId).notNull(whatIfScenario)
			.notNull(whatIfScenario.getCastorObject().getId()).max(64, whatIfScenario.getCastorObject().getId().length())
			.notNull(whatIfScenario.getCastorObject().getDescription())
		;
		this.generatedId = generatedId;
		userDefinedId = whatIfScenario.getCastorObject().getId();
		description = whatIfScenario.getCastorObject().getDescription();
		this.whatIfScenario = whatIfScenario;
		name = whatIfScenario.getCastorObject().getName();
		visibilityEndTime = whatIfScenario.getVisibilityEndTime();
		visible = whatIfScenario.isVisible();
		persistent = whatIfScenario.isPersistent();
		pendingDeletion = whatIfScenario.isPendingDeletion();
		creationTime = VirtualTime.currentTimeMillis();
		this.expiryTime = expiryTime;
		storage = null;
		saved = false;
	}

	// Replaces only the scenario object. It does not copy name or flags, unlike setWhatIfScenario,
	// and it marks the descriptor unsaved.
	public void setWhatIfXml(final WhatIfScenario whatIfScenario)
	{
		this.whatIfScenario = whatIfScenario;
		saved = false;
	}

	public void markSaved()
	{
		saved = true;
	}

	// Loads lazily. When the storage reader is null, the method logs, returns null and sets no
	// flag, so the next call tries again. An exception sets loadingXmlFailed, which stops further
	// attempts.
	public WhatIfScenario getWhatIfScenario()
	{
		if (whatIfScenario == null)
		{
			if (loadingXmlFailed)
				return null;
			try
			{
				try (Reader xml = storage.getXml(this))
				{
					if (xml == null)
					{
						log.error("Loading what-if xml failed " + userDefinedId + ", no WhatIfScenario XML Text available");
						return null;
					}

					whatIfScenario = WhatIfScenario.createFromXmlText(IOUtils.readAll(xml));
				}
			}
			catch (Exception e)
			{
				loadingXmlFailed = true;
				log.error("Loading what-if xml failed " + userDefinedId + " " + ExceptionUtils.getMessage(e), e);
			}
		}
		return whatIfScenario;
	}

	// Called on freshly scanned descriptors so that isModified can compare visibilityEndTime,
	// which only the loaded scenario knows. This may trigger an XML load.
	void initVisibilityEndTime()
	{
		if (getWhatIfScenario() == null)
			return;
		visibilityEndTime = getWhatIfScenario().getVisibilityEndTime();
	}

	// Copies all metadata that isModified compares. A storage-backed descriptor drops its cached
	// scenario so the next access reloads the new XML. One without storage takes the other
	// descriptor's scenario object.
	public void updateWith(final WhatIfScenarioDescriptor descriptor)
	{
		assert saved;
		name = descriptor.name;
		description = descriptor.description;
		visible = descriptor.visible;
		persistent = descriptor.persistent;
		pendingDeletion = descriptor.pendingDeletion;
		expiryTime = descriptor.expiryTime;
		visibilityEndTime = descriptor.visibilityEndTime;

		if (storage == null)
			whatIfScenario = descriptor.getWhatIfScenario();
		else
			whatIfScenario = null;
	}

	// Compares metadata only, not the scenario content or ids. Both descriptors are expected to
	// describe the same creation.
	public boolean isModified(final WhatIfScenarioDescriptor descriptor)
	{
		assert creationTime == descriptor.creationTime;
		if (expiryTime != descriptor.expiryTime)
			return true;

		if (persistent != descriptor.persistent)
			return true;

		if (pendingDeletion != descriptor.pendingDeletion)
			return true;

		if (visible != descriptor.visible)
			return true;

		if (description != null ? !description.equals(descriptor.description) : descriptor.description != null)
			return true;

		if (name != null ? !name.equals(descriptor.name) : descriptor.name != null)
			return true;

		if (visibilityEndTime != descriptor.visibilityEndTime)
			return true;

		return false;
	}

	public boolean isSaved()
	{
		return saved;
	}

	public String getGeneratedId()
	{
		return generatedId;
	}

	public String getUserDefinedId()
	{
		return userDefinedId;
	}

	// The name inside the scenario wins over the stored name field. This call may load the XML
	// from storage.
	public String getName()
	{
		if (this == NONE)
			return name;

		final WhatIfScenario whatIfScenario = getWhatIfScenario();
		if (whatIfScenario == null)
			return name;
		return whatIfScenario.getCastorObject().getName();
	}

	public String getDescription()
	{
		return description;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void hide()
	{
		this.visible = false;
	}

	public boolean isPersistent()
	{
		return persistent;
	}

	public boolean isPendingDeletion()
	{
		return pendingDeletion;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o)
			return true;
		if (o == null)
			return false;
		// The hash comes from the user-defined id, so two descriptors are equal only when they
		// share that hash and also have the same generated id.
		if (hashCode() != o.hashCode())
			return false;
		if (WhatIfScenarioDescriptor.class != o.getClass())
			return false;
		return equals((WhatIfScenarioDescriptor) o);
	}

	public boolean equals(final WhatIfScenarioDescriptor descriptor)
	{
		if (this == descriptor)
			return true;
		if (descriptor == null)
			return false;
		return TextUtils.equals(generatedId, descriptor.generatedId);
	}

	public long getCreationTime()
	{
		return creationTime;
	}

	public long getExpiryTime()
	{
		return expiryTime;
	}

	public void setExpiryTime(final long expiryTime)
	{
		this.expiryTime = expiryTime;
	}

	public long getVisibilityEndTime()
	{
		return visibilityEndTime;
	}

	@Override
	public String toString()
	{
		if (this == NONE)
			return "NONE";
		if (!description.isEmpty())
			return description;
		return generatedId;
	}

	// Counts the cached scenario only if it is already loaded. Nothing is loaded to measure it.
	@Override
	public long getMemorySize()
	{
		if (this == NONE)
			return 0;

		long size = clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(generatedId);
		if (generatedId != name)
			size += MemorySizeUtils.sizeOf(name);
		size += MemorySizeUtils.sizeOf(description);
		size += MemorySizeUtils.sizeOf(whatIfScenario);

		return size;
	}

	// Orders by display name and falls back to the user-defined id when the name is null or empty.
	// For example, name "" with id "Run1" sorts as "Run1". Only an already loaded scenario's name
	// is used, so sorting never reads storage.
	@Override
	public int compareTo(final WhatIfScenarioDescriptor descriptor)
	{
		final WhatIfScenarioComplexType myWhatIfScenarioCastorObject = whatIfScenario == null ? null : whatIfScenario.getCastorObject();
		final String myId = userDefinedId;
		final String myName = myWhatIfScenarioCastorObject == null ? this.name : myWhatIfScenarioCastorObject.getName();
		final String myTmpName = myName == null || myName.isEmpty() ? myId : myName;
		final WhatIfScenarioComplexType otherWhatIfScenarioCastorObject = descriptor.whatIfScenario == null ? null : descriptor.whatIfScenario.getCastorObject();
		final String otherId = descriptor.userDefinedId;
		final String otherName = otherWhatIfScenarioCastorObject == null ? descriptor.name : otherWhatIfScenarioCastorObject.getName();
		final String otherTmpName = otherName == null || otherName.isEmpty() ? otherId : otherName;
		return SortUtils.compare(myTmpName, otherTmpName);
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	// Takes the name, visibility end, visible, persistent and pending-deletion values from the
	// scenario. It leaves description and the saved flag unchanged.
	public void setWhatIfScenario(WhatIfScenario whatIfScenario)
	{
		this.whatIfScenario = whatIfScenario;
		this.name = whatIfScenario.getCastorObject().getName();
		this.visibilityEndTime = whatIfScenario.getVisibilityEndTime();
		this.visible = whatIfScenario.isVisible();
		this.persistent = whatIfScenario.isPersistent();
		this.pendingDeletion = whatIfScenario.isPendingDeletion();
	}

	// Case-insensitive hash of s from fromIndex. Ids of fewer than 10 characters hash whole.
	// Longer ids hash only the first and last five characters, so "ScenarioA_12" and
	// "SCENARIOb_12" hash from "Scena" plus "io_12" and collide. Case variants of an id always
	// share a hash.
	static public int calculateHashCode(final String s, final int fromIndex)
	{
		final int length = s.length() - fromIndex;
		if (length < 10)
			return hash(TextUtils.hash32IgnoreCase(s, fromIndex, length));

		// length >= 10: hash only the first 5 and the last 5 characters
		int hashCode = hash(TextUtils.hash32IgnoreCase(s, fromIndex, 5) + TextUtils.hash32IgnoreCase(s, s.length() - 5, 5));

		return hashCode;
	}

	boolean isAvailable()
	{
		return available;
	}

	void markAvailable()
	{
		available = true;
	}

	void markUnavailable()
	{
		available = false;
	}

	public boolean isDeleted()
	{
		return deleted;
	}

	void markDeleted()
	{
		deleted = true;
	}
}
