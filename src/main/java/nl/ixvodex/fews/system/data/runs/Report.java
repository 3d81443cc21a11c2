/*
 * Holds one report blob written by a module instance during a task run, together with the run it
 * describes, its creation time and its expiry time. A report is built in one of two ways. The
 * public constructor rebuilds a report read from storage, using the blob handle. The package
 * constructor creates a new report whose bytes stay in memory until Reports flushes them and calls
 * markSaved. After that, getBlob reads the bytes through ReportsStorage. Equality and the cached
 * hash use only id, task run and module instance id.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.TextUtils;

/**
 * Report blob created by a module instance within a task run.
 * Identified by the combination of task run, moduleInstanceId and id values.
 */
public final class Report implements Expirable, TaskRunDescriptorProvider
{
	private final TaskRunDescriptor taskRunDescriptor;
	private final String moduleInstanceId;
	private final String id;
	private final TaskRunDescriptor subjectTaskRunDescriptor;
	private final long creationTime;
	/**
	 * Not final: Reports.removeExpired lowers or raises it through setExpiryTime after
	 * construction.
	 */
	private long expiryTime;
	/**
	 * Non-null only for reports made by the package constructor, until markSaved; while set,
	 * getBlob returns these bytes without touching storage.
	 */
	private byte[] unsavedBlob = null;
	private final ReportsStorage storage;
	/**
	 * Is -1 for a newly created report; a report read from storage keeps the handle it was given.
	 */
	private long blobHandle;
	/**
	 * Zero means the hash has not been computed yet; hashCode never stores zero, so the value is
	 * computed once.
	 */
	private transient int cachedHashCode = 0;

	/**
	 * Rebuilds a stored report. The creation time must be whole seconds, so 12000 passes and 12500
	 * is rejected. The expiry may not be later than the task run's expiry. A module instance id
	 * that is blank or starts with "GROUP_" is refused.
	 */
	public Report(final TaskRunDescriptor taskRunDescriptor, final String moduleInstanceId, final String id,
				  final TaskRunDescriptor subjectTaskRunDescriptor, final long creationTime, final long expiryTime,
				  final ReportsStorage storage, final long blobHandle)
	{
		if (taskRunDescriptor == null) throw new IllegalArgumentException("taskRunDescriptor == null");
		if (taskRunDescriptor == TaskRunDescriptor.NONE) throw new IllegalArgumentException("taskRunDescriptor == TaskRunDescriptor.NONE");
		if (moduleInstanceId == null) throw new IllegalArgumentException("moduleInstanceDescriptor == null");
		if (moduleInstanceId.trim().length() == 0) throw new IllegalArgumentException("moduleInstanceId is empty");
		if (moduleInstanceId.startsWith("GROUP_")) throw new IllegalArgumentException("moduleInstanceId.startsWith(\"GROUP_\")");
		if (id == null) throw new NullPointerException("argument id");
		if (id.trim().length() == 0) throw new IllegalArgumentException("id is empty");
		if (subjectTaskRunDescriptor == null) throw new IllegalArgumentException("subjectTaskRunDescriptor == null");
		if (storage == null) throw new NullPointerException("argument storage");
		if (expiryTime > taskRunDescriptor.getExpiryTime()) throw new IllegalArgumentException("expiryTime > taskRunDescriptor.getExpiryTime()");
		if (creationTime % 1000L != 0) throw new IllegalArgumentException("creationTime not rounded to whole seconds");

		this.taskRunDescriptor = taskRunDescriptor;
		this.moduleInstanceId = moduleInstanceId;
		this.id = id;
		this.subjectTaskRunDescriptor = subjectTaskRunDescriptor;
		this.creationTime = creationTime;
		this.expiryTime = expiryTime;
		this.blobHandle = blobHandle;
		this.storage = storage;
	}

	/**
	 * Creates a new, unsaved report. The creation time is now, rounded to whole seconds, and the
	 * blob handle starts at -1 until storage has the bytes.
	 */
	Report(final TaskRunDescriptor taskRunDescriptor, final ModuleInstanceDescriptor moduleInstanceDescriptor, final String id,
		   final TaskRunDescriptor subjectTaskRunDescriptor, final long expiryTime, final ReportsStorage storage, final byte[] unsavedBlob)
	{
		if (taskRunDescriptor == null) throw new IllegalArgumentException("taskRunDescriptor == null");
		if (taskRunDescriptor == TaskRunDescriptor.NONE) throw new IllegalArgumentException("taskRunDescriptor == TaskRunDescriptor.NONE");
		if (moduleInstanceDescriptor == null) throw new IllegalArgumentException("moduleInstanceDescriptor == null");
		if (moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE) throw new IllegalArgumentException("moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE");
		if (id == null) throw new NullPointerException("argument id");
		if (id.trim().length() == 0) throw new IllegalArgumentException("id is empty");
		if (storage == null) throw new IllegalArgumentException("storage == null");
		if (unsavedBlob == null) throw new IllegalArgumentException("unsavedBlob == null");
		if (expiryTime > taskRunDescriptor.getExpiryTime()) throw new IllegalArgumentException("expiryTime > moduleInstanceRunDescriptor.getExpiryTime()");

		this.taskRunDescriptor = taskRunDescriptor;
		this.moduleInstanceId = moduleInstanceDescriptor.getId();
		this.id = id;
		this.subjectTaskRunDescriptor = subjectTaskRunDescriptor;
		this.creationTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
		this.expiryTime = expiryTime;
		this.storage = storage;
		this.unsavedBlob = unsavedBlob;
		this.blobHandle = -1;
	}

	@Override
	public String toString()
	{
		// The form is systemActivityId:moduleInstanceId:id, for example "A:M:3".
		return taskRunDescriptor.getSystemActivityDescriptor().getId() + ':' + moduleInstanceId + ':' + id;
	}

	public String getId()
	{
		return id;
	}

	public TaskRunDescriptor getSubjectTaskRunDescriptor()
	{
		return subjectTaskRunDescriptor;
	}

	/**
	 * Serves the in-memory bytes until markSaved has run; after that each call asks storage, which
	 * can throw.
	 */
	public byte[] getBlob() throws DataStoreException
	{
		if (this.unsavedBlob != null)
			return this.unsavedBlob;
		return storage.getBlob(this);
	}

	public long getCreationTime()
	{
		return creationTime;
	}

	@Override
	public TaskRunDescriptor getTaskRunDescriptor()
	{
		return taskRunDescriptor;
	}

	public String getModuleInstanceId()
	{
		return moduleInstanceId;
	}

	/**
	 * Matches on the module instance id alone, through the descriptor's own idEquals.
	 */
	public boolean appliesTo(final ModuleInstanceDescriptor moduleInstanceDescriptor)
	{
		return moduleInstanceDescriptor.idEquals(moduleInstanceId);
	}

	public long getBlobHandle()
	{
		return blobHandle;
	}

	public long getExpiryTime()
	{
		return expiryTime;
	}

	public void setExpiryTime(final long expiryTime)
	{
		this.expiryTime = expiryTime;
	}

	/**
	 * Throws when called a second time or on a report read from storage. Afterwards getBlob goes
	 * to storage.
	 */
	public void markSaved()
	{
		if (this.unsavedBlob == null)
			throw new IllegalStateException("unsavedBlob == null");
		this.unsavedBlob = null;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o) return true;
		if (o == null) return false;
		// Different hashes mean not equal, so the field comparison runs only when the hashes
		// match.
		if (hashCode() != o.hashCode()) return false;
		if (Report.class != o.getClass())
			return false;
		return equals((Report)o);
	}

	public boolean equals(final Report o)
	{
		if (this == o) return true;
		if (o == null) return false;
		if (hashCode() != o.hashCode()) return false;

		// The subject task run, the times and the blob play no part in equality.
		if (!TextUtils.equals(id, o.id)) return false;
		if (!taskRunDescriptor.equals(o.taskRunDescriptor)) return false;
		if (!TextUtils.equals(moduleInstanceId, o.moduleInstanceId)) return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		int h = cachedHashCode;
		if (h == 0)
		{
			h = id.hashCode();
			h *= 31;
			h += taskRunDescriptor.hashCode();
			h *= 31;
			h += moduleInstanceId.hashCode();
			// A computed value of 0 is stored as 1, so the zero check above does not trigger a
			// recomputation on every call.
			cachedHashCode = h = h == 0 ? 1 : h;
		}
		return h;
	}
}
