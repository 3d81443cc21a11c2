/*
 * Holds one what-if scenario in memory: its ids, name, description, visibility and persistence
 * flags, times, and its content as either a WhatIf or a WhatIfScenario. One constructor rebuilds
 * it from stored metadata and loads the content lazily from storage. The other two wrap content
 * that has not been saved yet. Every content getter first calls tryToLoadWhatIfFromXml, which
 * reads the stored XML at most once per reset. It also tracks the latest task run for each
 * workflow that ran on the scenario, using double-checked locking.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.Reader;

import nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The hash passed to the superclass comes from the user-defined id, while fastEquals compares only
 * the generated id, so two descriptors can share a hash and still differ.
 */
public final class WhatIfScenarioDescriptor extends ComparableEntry<WhatIfScenarioDescriptor>
	implements Expirable, MemorySizeProvider, None
{
	public static final Clasz<WhatIfScenarioDescriptor> clasz = Clasz.get(WhatIfScenarioDescriptor.class);
	private static final Logger log = LogManager.getLogger();
	/**
	 * Shared sentinel with name "none", NONE content, no storage and an expiry of Long.MAX_VALUE.
	 * isNone, toString, getMemorySize and updateLastTaskRunDescriptorWhenNewer test for it by
	 * identity.
	 */
	public static final WhatIfScenarioDescriptor NONE = new WhatIfScenarioDescriptor();
	private final String generatedId;
	private final String userDefinedId;
	private String parentWhatIfId;
	private String name;
	private String description;
	private boolean visible;
	private boolean persistent;
	private boolean pendingDeletion = false;
	private final long creationTime;
	private volatile long expiryTime;
	private volatile long modificationTime;
	private final WhatIfScenariosStorage storage;
	private volatile WhatIfScenario whatIfScenario = null;
	private volatile WhatIf whatIf = null;
	/**
	 * Set after the first load attempt, whether it succeeds or fails, so a failing load is not
	 * retried on every getter call; updateWith clears it to force a reload.
	 */
	private volatile boolean triedToLoadXmlFromBlob = false;
	private volatile boolean saved = false;
	private volatile boolean deleted = false;
	private volatile boolean available = true;

	/**
	 * Latest run of the first workflow seen; runs of other workflows go into
	 * otherWorkflowsLastTaskRunDescriptors, one entry per workflow.
	 */
	private volatile TaskRunDescriptor lastTaskRunDescriptor = TaskRunDescriptor.NONE;
	/**
	 * Entries are overwritten in place, and the array is only replaced by a one-longer copy when a
	 * new workflow is appended.
	 */
	private TaskRunDescriptor[] otherWorkflowsLastTaskRunDescriptors = TaskRunDescriptor.clasz.emptyArray();

	private WhatIfScenarioDescriptor()
	{
		super(0);
		generatedId = null;
		userDefinedId = null;
		parentWhatIfId = null;
		name = "none";
		description = "";
		visible = false;
		whatIfScenario = WhatIfScenario.NONE;
		whatIf = WhatIf.NONE;
		persistent = false;
		persistent = false;
		creationTime = Long.MIN_VALUE;
		expiryTime = Long.MAX_VALUE;
		storage = null;
	}

	public WhatIfScenarioDescriptor(String generatedId, String userDefinedId, String parentWhatIfId, String name, String description, boolean visible, boolean persistent, boolean pendingDeletion, long creationTime, long modificationTime, long expiryTime, WhatIfScenariosStorage storage)
	{
		// userDefinedId must be non-null because calculateHashCode reads its length.
		super(Arguments.require.notNull(generatedId).toSuper(calculateHashCode(userDefinedId, 0)));
		this.generatedId = generatedId;
		this.userDefinedId = userDefinedId;
		this.parentWhatIfId = parentWhatIfId;
		this.name = name;
		this.description = description;
		this.visible = visible;
		this.persistent = persistent;
		this.pendingDeletion = pendingDeletion;
		this.creationTime = creationTime;
		this.modificationTime = modificationTime;
		this.expiryTime = expiryTime;
		this.storage = storage;

		// The metadata came from storage, so it counts as saved; both content fields stay null, so
		// the first content getter reads the XML through storage.
		saved = true;
	}

	public WhatIfScenarioDescriptor(String generatedId, String parentWhatIfId, WhatIf whatIf, long expiryTime)
	{
		// Requires a non-null id and description on the WhatIf and checks the id length against 64
		// before hashing the id.
		super(Arguments.require.notNull(generatedId).notNull(whatIf).notNull(whatIf.getId()).max(64, whatIf.getId().length()).notNull(whatIf.getDescription())
			.toSuper(calculateHashCode(whatIf.getId(), 0)));

		this.generatedId = generatedId;
		this.userDefinedId = whatIf.getId();
		this.parentWhatIfId = parentWhatIfId;

		this.description = whatIf.getDescription();
		this.whatIfScenario = null;
		this.whatIf = whatIf;

		this.name = whatIf.getName();
		this.visible = true;

		this.persistent = false;
		this.pendingDeletion = false;

		// The creation time follows VirtualTime, while the modification time uses the wall clock.
		this.creationTime = VirtualTime.currentTimeMillis();
		this.modificationTime = System.currentTimeMillis();
		this.expiryTime = expiryTime;

		storage = null;
		saved = false;
	}

	public WhatIfScenarioDescriptor(String generatedId, WhatIfScenario whatIfScenario, long expiryTime)
	{
		super(Arguments.require
			.notNull(generatedId)
			.notNull(whatIfScenario)
			.notNull(whatIfScenario.getCastorObject().getId())
			.max(64, whatIfScenario.getCastorObject().getId().length())
			.notNull(whatIfScenario.getCastorObject().getWhatIfScenarioGroup().getDescription())
			.toSuper(calculateHashCode(whatIfScenario.getCastorObject().getId(), 0)));

		this.generatedId = generatedId;
		this.userDefinedId = whatIfScenario.getCastorObject().getId();

		this.description = whatIfScenario.getCastorObject().getWhatIfScenarioGroup().getDescription();
		this.whatIfScenario = whatIfScenario;
		this.whatIf = null;

		this.name = whatIfScenario.getCastorObject().getName();
		this.visible = whatIfScenario.isVisible();
		this.persistent = whatIfScenario.isPersistent();
		this.pendingDeletion = whatIfScenario.isPendingDeletion();

		this.creationTime = VirtualTime.currentTimeMillis();
		this.modificationTime = System.currentTimeMillis();
		this.expiryTime = expiryTime;

		storage = null;
		saved = false;
	}

	/**
	 * Unlike setWhatIfScenario, this copies no flags from the scenario and marks the descriptor
	 * unsaved again.
	 */
	public void setWhatIfXml(WhatIfScenario whatIfScenario)
	{
		this.whatIfScenario = whatIfScenario;
		this.saved = false;
	}

	public void markSaved()
	{
		this.saved = true;
	}

	public boolean hasWhatIf()
	{
		return whatIf != null;
	}

	/**
	 * A WhatIf takes precedence over a WhatIfScenario; Properties.NONE is returned when neither
	 * exists, even after a load attempt.
	 */
	public Properties getProperties() throws Exception
	{
		tryToLoadWhatIfFromXml();
		if(whatIf != null) return whatIf.getProperties();
		if(whatIfScenario != null) return whatIfScenario.getProperties();
		return Properties.NONE;
	}

	public String getXml() throws Exception
	{
		tryToLoadWhatIfFromXml();
		if(whatIf != null) return whatIf.getXmlText();
		if(whatIfScenario != null) return whatIfScenario.getXmlText();
		return null;
	}

	/**
	 * Returns at once if an attempt was already made or content is present. The Reader is closed
	 * by try-with-resources. Failures are logged and not rethrown, so callers just see null
	 * content.
	 */
	private void tryToLoadWhatIfFromXml()
	{
		if (triedToLoadXmlFromBlob || whatIf != null || whatIfScenario != null) return;
		try (Reader xml = storage.getXml(this))
		{
			if(xml == null)
			{
				log.error("Loading what-if xml failed {}, no XML Text available", userDefinedId != null ? userDefinedId : generatedId);
				return;
			}
			String s = IOUtils.readAll(xml);
			// A case-insensitive search for the schema name anywhere in the text selects the
			// parser, so a text containing "whatif.xsd" becomes a WhatIf and any other text
			// becomes a WhatIfScenario.
			if (TextUtils.containsIgnoreCase(s, "WhatIf.xsd"))
				whatIf = WhatIf.createFromXmlText(s);
			else
				whatIfScenario = WhatIfScenario.createFromXmlText(s);
		}
		catch (Exception ex)
		{
			log.error("Loading what-if xml failed {} {}", userDefinedId != null ? userDefinedId : generatedId, ex);
		}
		finally
		{
			triedToLoadXmlFromBlob = true;
		}
	}

	/**
	 * Loads the XML text from storage once, when neither a what-if nor a what-if scenario is present yet.
	 */
	public void loadXml()
	{
		tryToLoadWhatIfFromXml();
	}

	public WhatIfScenario getWhatIfScenario()
	{
		tryToLoadWhatIfFromXml();
		return whatIfScenario;
	}

	/**
	 * A template is returned without touching storage.
	 */
	public WhatIf getWhatIf()
	{
		// Templates are returned without trying to load from storage
		if(whatIf != null && whatIf.isTemplate()) return whatIf;

		tryToLoadWhatIfFromXml();
		return whatIf;
	}

	/**
	 * The assert only runs with assertions enabled. With storage, the scenario is dropped and the
	 * load flag is cleared, so the next getter rereads it. Without storage, the other descriptor's
	 * scenario is taken, which may load it. The whatIf field is left unchanged.
	 */
	public void updateWith(WhatIfScenarioDescriptor other)
	{
		assert saved;
		name = other.name;
		description = other.description;
		// The AND keeps a hidden descriptor hidden: true and false gives false, and false and true
		// also gives false.
		visible &= other.visible;
		persistent = other.persistent;
		pendingDeletion = other.pendingDeletion;
		this.expiryTime = other.expiryTime;
		modificationTime = other.modificationTime;
		if(storage == null) this.whatIfScenario = other.getWhatIfScenario();
		else
		{
			this.whatIfScenario = null;
			triedToLoadXmlFromBlob = false;
		}
	}

	public void setToPersistent()
	{
		this.persistent = true;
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

	/**
	 * Loaded content overrides the stored name field. No load is triggered here, so unloaded
	 * content falls back to the field.
	 */
	public String getName()
	{
		if(whatIf != null) return whatIf.getName();
		if(whatIfScenario != null) return getWhatIfScenarioName();
		return name;
	}

	private String getWhatIfScenarioName()
	{
		WhatIfScenarioDefinitionComplexType castorObject = whatIfScenario.getCastorObject();

		String name = castorObject.getName();
		// An empty or null scenario name falls back to the scenario id.
		if(name == null || name.equalsIgnoreCase("")) name = castorObject.getId();

		return name;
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
	public boolean fastEquals(WhatIfScenarioDescriptor other)
	{
		if(this == other) return true;
		if(other == null) return false;
		return TextUtils.equals(generatedId, other.generatedId);
	}

	public long getCreationTime()
	{
		return creationTime;
	}

	public long getModificationTime()
	{
		return modificationTime;
	}

	public void setModificationTime(long modificationTime)
	{
		this.modificationTime = modificationTime;
	}

	public long getExpiryTime()
	{
		return expiryTime;
	}

	public void setExpiryTime(long expiryTime)
	{
		this.expiryTime = expiryTime;
	}

	/**
	 * Returns Long.MAX_VALUE when there is no scenario, including when loading failed or the
	 * content is a WhatIf.
	 */
	public long getVisibilityEndTime()
	{
		WhatIfScenario whatIfScenario = getWhatIfScenario();
		if (whatIfScenario == null)
			return Long.MAX_VALUE;
		else
			return whatIfScenario.getVisibilityEndTime();
	}

	/**
	 * Returns the description, or the generatedId when the description is empty
	 */
	@Override
	public String toString()
	{
		if (this == NONE) return "NONE";
		if (!description.isEmpty()) return description;
		return generatedId;
	}

	@Override
	public long getMemorySize()
	{
		if (this == NONE) return 0;
		long size = clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(generatedId);
		// The name is counted separately only when it is a different object from generatedId.
		if(!ObjectUtils.same(generatedId,name)) size += MemorySizeUtils.sizeOf(name);
		size += MemorySizeUtils.sizeOf(description);
		size += MemorySizeUtils.sizeOf(whatIfScenario);
		return size;
	}

	/**
	 * Sort what-if scenarios on their name, falling back to the id when the name is empty
	 */
	@Override
	public int compareToEntry(WhatIfScenarioDescriptor o)
	{
		// The key comes from the scenario's castor object when one is loaded, and otherwise from
		// the fields. The whatIf is not consulted and nothing is loaded. For example, an empty
		// name with id "abc" gives the key "abc".
		WhatIfScenarioDefinitionComplexType castorObject = whatIfScenario == null ? null : whatIfScenario.getCastorObject();
		String id = castorObject == null ? generatedId : castorObject.getId();
		String name = castorObject == null ? this.name : castorObject.getName();
		String compareKey = name != null && !name.isEmpty() ? name : id;
		WhatIfScenarioDefinitionComplexType oCastorObject = o.whatIfScenario == null ? null : o.whatIfScenario.getCastorObject();
		String oId = oCastorObject == null ? o.generatedId : oCastorObject.getId();
		String oName = oCastorObject == null ? o.name : oCastorObject.getName();
		String oCompareKey = oName != null && !oName.isEmpty() ? oName : oId;
		return SortUtils.compare(compareKey, oCompareKey);
	}

	/**
	 * Newer first: creation times 200 and 100 give -1, so the one at 200 sorts before the one at
	 * 100.
	 */
	public static int newToOldComparator(WhatIfScenarioDescriptor one, WhatIfScenarioDescriptor two)
	{
		// Sort descending on creation time
		if(one.creationTime == two.creationTime) return 0;
		return one.creationTime < two.creationTime ? 1 : -1;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Copies the name and flags from the scenario but leaves the description and saved state
	 * unchanged; the scenario must be non-null.
	 */
	public void setWhatIfScenario(WhatIfScenario whatIfScenario)
	{
		this.whatIfScenario = whatIfScenario;
		this.name = whatIfScenario.getCastorObject().getName();
		this.visible = whatIfScenario.isVisible();
		this.persistent = whatIfScenario.isPersistent();
		this.pendingDeletion = whatIfScenario.isPendingDeletion();
	}

	public void setWhatIf(WhatIf whatIf)
	{
		this.whatIf = whatIf;
		this.name = whatIf.getName();
		this.description = whatIf.getDescription();
	}

	/*
	 * Short ids are hashed entirely, longer ids only on their first and last five characters
	 */
	public static int calculateHashCode(String id, int offset)
	{
		// For id "abc" with offset 0, length 3 is below 10, so all three characters are hashed.
		// For a 20-character id, the hashes of the first five characters from the offset and the
		// last five of the string are summed. Hashing ignores case.
		int length = id.length() - offset;
		if (length < 10)
			return hash(TextUtils.hash32IgnoreCase(id, offset, length));
		else
			return hash(TextUtils.hash32IgnoreCase(id, offset, 5) + TextUtils.hash32IgnoreCase(id, id.length() - 5, 5));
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

	public String getParentWhatIfId()
	{
		return parentWhatIfId;
	}

	public void markPendingDeletion()
	{
		this.pendingDeletion = true;
	}

	/**
	 * Ignored on NONE. The first candidate always becomes the primary entry, set under the lock
	 * after rechecking. A later candidate from the primary's workflow replaces it without
	 * comparing times. For other workflows, a candidate is kept only if it is not older than the
	 * stored entry, so equal completion times replace.
	 */
	void updateLastTaskRunDescriptorWhenNewer(TaskRunDescriptor candidate)
	{
		if (this == NONE) return;

		TaskRunDescriptor running = lastTaskRunDescriptor;
		if (running.isNone())
		{
			synchronized(this)
			{
				if (lastTaskRunDescriptor.isNone())
				{
					lastTaskRunDescriptor = candidate;
					return;
				}
				running = lastTaskRunDescriptor;
			}
		}

		if (running.getTaskDescriptor().workflowIdEquals(candidate.getTaskDescriptor()))
		{
			synchronized(this)
			{
				lastTaskRunDescriptor = candidate;
			}
			return;
		}

		// Candidate belongs to another workflow than the current last task run descriptor
		TaskRunDescriptor[] current = otherWorkflowsLastTaskRunDescriptors;
		// This scan runs on a snapshot without the lock. Entries are only overwritten or appended,
		// so index i still holds the same workflow in the current array.
		for (int i = 0; i < current.length; i++)
		{
			if (current[i].getTaskDescriptor().workflowIdEquals(candidate.getTaskDescriptor()))
			{
				if (candidate.getCompletionTime() < current[i].getCompletionTime()) return;

				// Re-check under the lock that the candidate has not become stale
				synchronized(this)
				{
					if (candidate.getCompletionTime() < otherWorkflowsLastTaskRunDescriptors[i].getCompletionTime()) return;

					otherWorkflowsLastTaskRunDescriptors[i] = candidate;
				}
				return;
			}
		}

		// If we got here, we have to add an entry to otherWorkflowsLastTaskRunDescriptors for candidate
		synchronized(this)
		{
			// Another thread may have appended this workflow between the scan and taking the lock,
			// so the array is searched again before growing it.
			TaskRunDescriptor[] latest = otherWorkflowsLastTaskRunDescriptors;

			// First check whether another thread registered this workflow in the meantime
			for (int i = 0; i < latest.length; i++)
			{
				if (latest[i].getTaskDescriptor().workflowIdEquals(candidate.getTaskDescriptor()))
				{
					if (candidate.getCompletionTime() < latest[i].getCompletionTime()) return;

					latest[i] = candidate;
					return;
				}
			}

			// The workflow of the candidate is not registered yet, so append it
			TaskRunDescriptor[] newWhatIfTaskRunDescriptors = TaskRunDescriptor.clasz.resizeArray(latest, latest.length + 1);
			newWhatIfTaskRunDescriptors[newWhatIfTaskRunDescriptors.length - 1] = candidate;
			otherWorkflowsLastTaskRunDescriptors = newWhatIfTaskRunDescriptors;
		}
	}

	/**
	 * Returns NONE when there is no primary entry, which also means the other-workflow array is
	 * still empty. The array is read under the lock after the primary is checked.
	 */
	public TaskRunDescriptor getLastTaskRunDescriptor(WorkflowDescriptor workflowDescriptor)
	{
		TaskRunDescriptor current = lastTaskRunDescriptor;
		if (current.isNone()) return TaskRunDescriptor.NONE;
		if (workflowDescriptor.idEquals(current.getTaskDescriptor().getWorkflowId())) return current;

		synchronized(this)
		{
			for (TaskRunDescriptor otherCandidate : this.otherWorkflowsLastTaskRunDescriptors)
			{
				if (workflowDescriptor.idEquals(otherCandidate.getTaskDescriptor().getWorkflowId())) return otherCandidate;
			}
		}
		return TaskRunDescriptor.NONE;
	}

	@Override
	public boolean isNone()
	{
		return this == NONE;
	}

}
