/*
 * Holds one what-if scenario's identity and metadata: id, name, description, visibility,
 * persistence and deletion flags, and creation, expiry and visibility-end times. It also holds the
 * scenario content, which is fetched from storage on the first getWhatIfScenario call when it is
 * not already present. One constructor builds a descriptor read from storage: it is marked saved
 * and its content is still absent. The other builds a new descriptor from a scenario: its content
 * is present, it has no storage and it starts unsaved. Equality and the hash both come from the
 * id, and the hash ignores case, so lookups by id can find a match whatever its case. Sorting is
 * by scenario name, falling back to id.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.Reader;

import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

public final class WhatIfScenarioDescriptor extends Entry implements Expirable, MemorySizeProvider, Comparable<WhatIfScenarioDescriptor>, nl.ixvodex.fews.openapi.WhatIfScenarioDescriptor {
	
	private static final Logger log = Logger.getLogger(WhatIfScenarioDescriptor.class);

	/**
	 * Shared sentinel with a null id and no storage; its content is WhatIfScenario.NONE, so
	 * getWhatIfScenario never reaches storage for it.
	 */
	public static final WhatIfScenarioDescriptor NONE = new WhatIfScenarioDescriptor();
	public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(WhatIfScenarioDescriptor.class);

	private final String id;
	private String name;
	private String description;
	private boolean visible;
	private boolean persistent;
	private boolean pendingDeletion = false;
	private final long creationTime;
	private long expiryTime;
	private final WhatIfScenariosStorage storage;

	/**
	 * Null means not loaded yet; getWhatIfScenario fills it from storage, and updateWith may reset
	 * it to null to force a reload.
	 */
	private WhatIfScenario whatIfScenario = null; // load on demand
	/**
	 * Once true, getWhatIfScenario stops retrying the load and keeps returning null.
	 */
	private boolean loadingXmlFailed = false;
	private boolean saved = false; // false if modified since last save
	/**
	 * Volatile so that a clear made on one thread is seen by readers on other threads.
	 */
	private volatile boolean isNew = true; // true until cleared before the expiry times are read from storage
	/**
	 * Long.MAX_VALUE means no end; only the scenario-based constructor, setWhatIfScenario and
	 * updateWith change it.
	 */
	private long visibilityEndTime = Long.MAX_VALUE;

	/**
	 * Used only for NONE; passes 0 to super as its hash because there is no id to hash.
	 */
	private WhatIfScenarioDescriptor() {
		super(0);
		id = null;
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

	/**
	 * Builds a descriptor that mirrors storage, so it starts saved and loads its content lazily.
	 * The creation time must be a multiple of 1000 ms: 1700000000000 passes, 1700000000500 throws.
	 */
	public WhatIfScenarioDescriptor(String id, String name, String description, boolean visible, boolean persistent, boolean pendingDeletion, long creationTime, long expiryTime, WhatIfScenariosStorage storage) {
		super(calculateHashCode(id));
		if (id == null)
			throw new IllegalArgumentException("id == null");
		if (creationTime % 1000 != 0)
			throw new IllegalArgumentException("creationTime not rounded to whole seconds");
		this.id = id;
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

	/**
	 * Builds a new, unsaved descriptor whose name and flags are copied from the scenario. The
	 * creation time is rounded to whole seconds, so it meets the check in the storage constructor.
	 */
	public WhatIfScenarioDescriptor(String id, String description, WhatIfScenario whatIfScenario, long expiryTime) {
		super(calculateHashCode(id));
		if (id == null)
			throw new IllegalArgumentException("argument id may not be null. ");
		if (description == null)
			throw new IllegalArgumentException("argument description may not be null.");
		if (whatIfScenario == null)
			throw new IllegalArgumentException("argument taskProperties may not be null. ");

		this.id = id;
		this.description = description;
		this.whatIfScenario = whatIfScenario;

		name = whatIfScenario.getCastorObject().getName();
		visibilityEndTime = whatIfScenario.getVisibilityEndTime();
		visible = whatIfScenario.isVisible();
		persistent = whatIfScenario.isPersistent();
		pendingDeletion = whatIfScenario.isPendingDeletion();
		creationTime = DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis());
		this.expiryTime = expiryTime;
		storage = null;
		saved = false;
	}

	public void setWhatIfXml(WhatIfScenario whatIfXml) {
		this.whatIfScenario = whatIfXml;
		saved = false;
	}

	public void markSaved() {
		saved = true;
	}

	/**
	 * An exception marks the load as failed for good. A null reader only logs, so the next call
	 * tries again.
	 */
	public WhatIfScenario getWhatIfScenario() {
		if (whatIfScenario == null && !loadingXmlFailed) {
			try (Reader xmlText = storage.getXml(this)){
				if (xmlText == null)
					log.error("Loading what-if xml failed " + id + ", no WhatIfScenario XML Text available");
				else
					whatIfScenario = WhatIfScenario.createFromXmlText(IOUtils.readAll(xmlText));
			} catch (Exception e) {
				loadingXmlFailed = true;
				log.error("Loading what-if xml failed " + id + ' ' + ExceptionUtils.getMessage(e), e);
			}
		}
		return whatIfScenario;
	}

	/**
	 * Merges a freshly scanned copy into this instance. The assert guards against overwriting
	 * unsaved local edits. With storage, the content is dropped so that the next getWhatIfScenario
	 * reloads it.
	 */
	public void updateWith(WhatIfScenarioDescriptor descriptor) {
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

	/**
	 * id is assumed to be not changed
	 */
	public boolean isModified(final WhatIfScenarioDescriptor descriptor) {
		// Compares every persisted field except the id, with null-safe string checks; it returns
		// true on the first difference found.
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

	public boolean isSaved() {
		return saved;
	}

	public String getId() {
		return id;
	}

	/**
	 * May trigger the lazy load. The cached name is used only when no content could be loaded.
	 */
	public String getName() {
		WhatIfScenario whatIfScenario = getWhatIfScenario();
		if (whatIfScenario == null)
			return name;
		return whatIfScenario.getCastorObject().getName();
	}

	public String getDescription() {
		return description;
	}

	public boolean isVisible() {
		return visible;
	}

	public void hide() {
		visible = false;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public boolean isPendingDeletion() {
		return pendingDeletion;
	}

	@Override
	public boolean equals(final Object o) {
		// The hash check is a cheap rejection before the class test; the exact-class test excludes
		// subclasses and other implementations of the interface.
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (hashCode() != o.hashCode())
			return false;
		if (WhatIfScenarioDescriptor.class != o.getClass())
			return false;
		return equals((WhatIfScenarioDescriptor) o);
	}

	public boolean equals(final WhatIfScenarioDescriptor o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		return TextUtils.equals(id, o.id);
	}

	public long getCreationTime() {
		return creationTime;
	}

	public long getExpiryTime() {
		return expiryTime;
	}

	public void setExpiryTime(long expiryTime) {
		this.expiryTime = expiryTime;
	}

	public long getVisibilityEndTime() {
		return visibilityEndTime;
	}

	@Override
	public String toString() {
		if (this == NONE)
			return "NONE";
		if (description != null && !description.isEmpty())
			return description;
		return id;
	}

	@Override
	public long getMemorySize() {
		long res = SHALLOW_MEMORY_SIZE;
		res += MemorySizeUtils.sizeOf(id);
		// This is an identity check: when name is the same String instance as id, its size is
		// counted only once.
		if (id != name)
			res += MemorySizeUtils.sizeOf(name);
		res += MemorySizeUtils.sizeOf(description);
		res += MemorySizeUtils.sizeOf(whatIfScenario);
		return res;
	}

	@Override
	public int compareTo(WhatIfScenarioDescriptor descriptor) {
		// Uses the content's id and name only if they are already loaded, so sorting never
		// triggers storage reads. An empty or null name falls back to the id: name "" with id
		// "a:3" compares as "a:3".
		WhatIfScenarioComplexType whatIfScenarioComplexType1 = whatIfScenario == null ? null : whatIfScenario.getCastorObject();
		String id1 = whatIfScenarioComplexType1 == null ? this.id : whatIfScenarioComplexType1.getId();
		String whatIfScenarioName1 = whatIfScenarioComplexType1 == null ? this.name : whatIfScenarioComplexType1.getName();
		String comparable1 = whatIfScenarioName1 == null || whatIfScenarioName1.isEmpty()? id1: whatIfScenarioName1;

		WhatIfScenarioComplexType whatIfScenarioComplexType2 = descriptor.whatIfScenario == null? null : descriptor.whatIfScenario.getCastorObject();
		String id2 = whatIfScenarioComplexType2 == null ? descriptor.id : whatIfScenarioComplexType2.getId();
		String whatIfScenarioName2 = whatIfScenarioComplexType2 == null ? descriptor.name : whatIfScenarioComplexType2.getName();
		String comparable2 = whatIfScenarioName2 == null || whatIfScenarioName2.isEmpty()? id2: whatIfScenarioName2;

		return SortUtils.compare(comparable1, comparable2);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Copies the cached metadata from the scenario. Unlike setWhatIfXml, this does not clear the
	 * saved flag.
	 */
	public void setWhatIfScenario(WhatIfScenario whatIfScenario) {
		this.whatIfScenario = whatIfScenario;
		this.name = whatIfScenario.getCastorObject().getName();
		this.visibilityEndTime = whatIfScenario.getVisibilityEndTime();
		this.visible = whatIfScenario.isVisible();
		this.persistent = whatIfScenario.isPersistent();
		this.pendingDeletion = whatIfScenario.isPendingDeletion();
	}

	/**
	 * Case-insensitive hash of the id
	 */
	public static int calculateHashCode(String id) {
		// Because the hash ignores case, ids that differ only in case land in the same bucket;
		// WhatIfScenarioDescriptors.getIgnoreCase relies on this.
		return hash(TextUtils.hash32IgnoreCase(id));
	}

	public boolean isNew() {
		return isNew;
	}

	public void clearNewMark() {
		isNew = false;
	}
}
