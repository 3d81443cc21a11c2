/*
 * Handle to one warm state snapshot, identified by its id and task run descriptor, with the module
 * instance id, state time, creation and expiry times. A state built with bytes is unsaved: its
 * content and size come from those bytes until markSaved drops them, and from then on both are
 * read through the storage. A state built without bytes is treated as saved from the start.
 * Equality and the hash code use only the id and the task run descriptor, and the hash code is
 * computed once and cached.
 */
package nl.ixvodex.fews.system.data.states;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorProvider;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;

/**
 * Handle to a warm state snapshot
 */
public final class WarmModuleInstanceState implements Expirable, State, TaskRunDescriptorProvider {

	/** Shallow memory size of an instance of this class in bytes. */
	public static final int SHALLOW_MEMORY_SIZE = (int) MemorySizeUtils.getShallowSizeOfInstanceOf(WarmModuleInstanceState.class);

	/**
	 * Together with the task run descriptor this forms the identity used by equals and hashCode.
	 */
	private final int id;
	private final String moduleInstanceId;
	/**
	 * State time in milliseconds; toString shows it as a java.sql.Date.
	 */
	private final long time;

	/**
	 * Used for the content and size once the bytes are no longer held in memory.
	 */
	private final WarmModuleInstanceStatesStorage storage;
	private final TaskRunDescriptor taskRunDescriptor;

	private final long creationTime;
	/**
	 * The only mutable time field; it is not part of equality, so changing it does not affect hash
	 * based lookups.
	 */
	private long expiryTime;
	/**
	 * Starts at -1 and changes only through setBlobHandle; this class only stores it and returns
	 * it.
	 */
	private long blobHandle = -1;

	private final int mySynchLevel;

	/**
	 * Bytes of the state that are not yet written to the storage, null once saved.
	 */
	private byte[] unsavedBytes = null;

	/**
	 * Cached hash code, 0 when not yet computed.
	 */
	private transient int cachedHashCode = 0;

	/**
	 * Builds a handle for a state that is already stored, so there are no unsaved bytes and
	 * isSaved is true. Module instance ids that start with "GROUP_" are rejected.
	 */
	public WarmModuleInstanceState(TaskRunDescriptor taskRunDescriptor, int id, String moduleInstanceId, long time, long creationTime, long expiryTime, WarmModuleInstanceStatesStorage storage, int synchLevel) {
		if (taskRunDescriptor == null) throw new IllegalArgumentException("taskRunDescriptor == null");
		if (moduleInstanceId == null) throw new IllegalArgumentException("moduleInstanceId == null");
		if (moduleInstanceId.startsWith("GROUP_")) throw new IllegalArgumentException("moduleInstanceId.startsWith(\"GROUP_\")");
		if (storage == null) throw new NullPointerException("argument storage");
		this.taskRunDescriptor = taskRunDescriptor;
		this.id = id;
		this.moduleInstanceId = moduleInstanceId;
		this.time = time;
		this.creationTime = creationTime;
		this.expiryTime = expiryTime;
		this.storage = storage;
		this.mySynchLevel = synchLevel;
	}

	/**
	 * Builds a new, unsaved state: the creation time is taken from the current clock, rounded to
	 * whole seconds, and the bytes are kept until markSaved is called.
	 */
	WarmModuleInstanceState(TaskRunDescriptor taskRunDescriptor, int id, String moduleInstanceId, long time, long expiryTime, WarmModuleInstanceStatesStorage storage, byte[] unsavedBytes, int synchLevel) {
		if (taskRunDescriptor == null) throw new IllegalArgumentException("taskRunDescriptor == null");
		if (moduleInstanceId == null) throw new IllegalArgumentException("moduleInstanceId == null");
		if (moduleInstanceId.startsWith("GROUP_")) throw new IllegalArgumentException("moduleInstanceId.startsWith(\"GROUP_\")");
		if (storage == null) throw new NullPointerException("argument storage");
		if (unsavedBytes == null) throw new NullPointerException("argument unsavedBlob");
		this.taskRunDescriptor = taskRunDescriptor;
		this.id = id;
		this.moduleInstanceId = moduleInstanceId;
		this.time = time;
		this.creationTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
		this.expiryTime = expiryTime;
		this.storage = storage;
		this.unsavedBytes = unsavedBytes;
		this.mySynchLevel = synchLevel;
	}

	public String toString() {
		return moduleInstanceId + ':' + id + ':' + new Date(time);
	}

	public int getId() {
		return id;
	}

	public InputStream createInputStream() throws DataStoreException {
		// Bytes that are held in memory take precedence, because the storage has no copy of them
		// before they are saved.
		if (unsavedBytes != null) return new ByteArrayInputStream(unsavedBytes);
		return storage.getInputStream(this);
	}

	/** May be preferred to create an InputStream instead */
	public byte[] getUnsavedBytes() {
		// Returns the held array itself, and null once the state is saved.
		return unsavedBytes;
	}

	public long size() throws DataStoreException {
		// While unsaved, the size is the byte count; for example, a 5000 byte array gives 5000
		// without any storage access.
		if (unsavedBytes != null) return unsavedBytes.length;
		return storage.getSize(this);
	}

	public long getTime() {
    	return time;
    }

	public String getModuleInstanceId() {
		return moduleInstanceId;
	}

	public boolean isCold() {
		return false;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public TaskRunDescriptor getTaskRunDescriptor() {
		return taskRunDescriptor;
	}

	public String getColdStateGroupId() {
		// Warm states belong to no cold state group, so this call always throws.
		throw new UnsupportedOperationException("Not supported for warm state");
	}

	public boolean appliesTo(ModuleInstanceDescriptor moduleInstanceDescriptor) {
		// Matches on the module instance id only, not on the task run.
		return TextUtils.equals(moduleInstanceId, moduleInstanceDescriptor.getId());
	}

	public long getExpiryTime() {
		return expiryTime;
	}

	public void setExpiryTime(long expiryTime) {
    	this.expiryTime = expiryTime;
    }

	public int getSynchLevel() {
	    return mySynchLevel;
    }

	public long getBlobHandle() {
    	return blobHandle;
    }

	public void setBlobHandle(long blobHandle) {
		this.blobHandle = blobHandle;
    }

	public void markSaved() {
    	// May be called only once, after the bytes have been written; a second call throws because
    	// the bytes are already gone.
    	if (unsavedBytes == null) throw new IllegalStateException("unsavedBlob == null");
    	unsavedBytes = null;
    }

	public boolean isSaved() {
		return unsavedBytes == null;
    }

	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		// Different hash codes rule out equality cheaply, since the hash is cached after the first
		// call.
		if (hashCode() != o.hashCode()) return false; // If hashCode equal then do detailed check.
		// Requires the exact class, so an object of any other class is never equal even when its
		// hash code matches.
		if (WarmModuleInstanceState.class != o.getClass()) return false;
		return equals((WarmModuleInstanceState) o);
	}

	public boolean equals(WarmModuleInstanceState o) {
		if (this == o) return true;
		if (o == null) return false;
		if (hashCode() != o.hashCode()) return false; // If hashCode equal then do detailed check.
		// The cheap id comparison runs before the task run descriptor comparison.
		if (id != o.id) return false;
		if (!taskRunDescriptor.equals(o.taskRunDescriptor)) return false; // most expensive at last
		return true;
	}

	public int hashCode() {
		int h = cachedHashCode;
		if (h != 0) return h;

		// Example: id 3 and a task run hash of 10 give 3 * 31 + 10 = 103. A result of exactly 0 is
		// replaced by 1, so that 0 can keep meaning "not computed yet".
		h = id;
	 	h = h * 31 + taskRunDescriptor.hashCode();

		// 0 marks a hash code that is not computed yet
		if (h == 0) h = 1;
		cachedHashCode = h;

		return cachedHashCode;
	}

}
