/*
 * Holds one report made by a module instance within a task run, identified by the task run, the
 * module instance id and an int id. Its bytes are held either in memory as an unsaved blob or in
 * ReportsStorage behind a blob handle. consume reads whichever is present, and markSaved drops the
 * in-memory copy once it has been stored. The hash is fixed at construction from the three
 * identifying values, so hashed lookups and fastEquals rely on those values.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastByteArrayInputStream;

public final class Report extends Entry<Report> implements Expirable, TaskRunDescriptorProvider, MemorySizeProvider {
    public static final Clasz<Report> clasz = Clasz.get(Report.class);
    private final TaskRunDescriptor taskRunDescriptor;
    private final String moduleInstanceId;
    private final int id;
    private final long creationTime;
    private final long expiryTime;
    /**
     * Starts true. markUnavailable and markDeleted are package-private while markAvailable is
     * public. Both flags are volatile, so changes are seen by other threads without locking.
     */
    private volatile boolean available = true;
    private volatile boolean deleted = false;
    private final ReportsStorage storage;
    private final long blobHandle;

    /**
     * Non-null while the bytes are held only in memory. markSaved clears it and setUnsavedBytes
     * sets it again.
     */
    @Nullable
    private volatile byte[] unsavedBlob = null;

    /**
     * Builds a report whose bytes are already in storage under blobHandle, so isSaved is true from
     * the start. The argument chain rejects a none task run, an empty module instance id and any
     * id beginning with "GROUP_", then hands the precomputed hash to Entry.
     */
    public Report(final TaskRunDescriptor taskRunDescriptor,
                  final String moduleInstanceId,
                  final int id, final long creationTime, final long expiryTime, final ReportsStorage storage, long blobHandle) {
        super(Arguments.require.notNullAndNotNone(taskRunDescriptor).notNullAndNotEmpty(moduleInstanceId).not(String::startsWith, "GROUP_", moduleInstanceId).notNull(storage).toSuper(calculateHashCode(taskRunDescriptor, id, moduleInstanceId)));
        this.taskRunDescriptor = taskRunDescriptor;
        this.moduleInstanceId = moduleInstanceId;
        this.id = id;
        this.creationTime = creationTime;
        this.expiryTime = expiryTime;
        this.blobHandle = blobHandle;
        this.storage = storage;
    }

    /**
     * Builds a new report whose bytes stay in memory until markSaved. The creation time comes from
     * VirtualTime and the blob handle is -1. Besides the null and none checks, expiryTime is
     * checked against the task run's own expiry time. The hash uses the descriptor's persistent
     * id, the same string stored as moduleInstanceId, so it equals the hash the public constructor
     * computes for that id.
     */
    Report(final TaskRunDescriptor taskRunDescriptor,
                  final ModuleInstanceDescriptor moduleInstanceDescriptor,
                  final int id, final long expiryTime, final ReportsStorage storage, final byte[] value) {
        super(Arguments.require.notNullAndNotNone(taskRunDescriptor).notNullAndNotNone(moduleInstanceDescriptor).notNull(storage)
                .max(taskRunDescriptor.getExpiryTime(), expiryTime).toSuper(calculateHashCode(taskRunDescriptor, id, moduleInstanceDescriptor)));
        this.taskRunDescriptor = taskRunDescriptor;
        this.moduleInstanceId = moduleInstanceDescriptor.getPersistentId();
        this.id = id;
        this.creationTime = VirtualTime.currentTimeMillis();
        this.expiryTime = expiryTime;
        this.storage = storage;
        this.unsavedBlob = ObjectUtils.unsafe(value);
        this.blobHandle = -1;
    }

    @Override
    public String toString() {
        return String.format("%s:%s:%d", taskRunDescriptor.getId(), moduleInstanceId, id);
    }

    public int getId() {
        return id;
    }

    /**
     * Streams the in-memory bytes when present, otherwise lets storage stream them. Any Exception
     * on the storage path is converted to DataStoreException.
     */
    public <E extends Throwable> void consume(final Consumer<FastBufferedInputStream, E> consume) throws E, DataStoreException {
        // Reads the volatile field once, so a concurrent markSaved between the null check and the
        // use cannot leave a null array to read.
        final byte[] blob = this.unsavedBlob;
        if (blob != null) {
            consume.accept(new FastByteArrayInputStream(blob));
        } else {
            try {
                this.storage.consume(this, consume);
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
        }
    }

    public byte[] getUnsavedBlob() {
        return ObjectUtils.unsafe(unsavedBlob);
    }


    public long getCreationTime() {
        return creationTime;
    }

    @Override
    public TaskRunDescriptor getTaskRunDescriptor() {
        return taskRunDescriptor;
    }

    public String getModuleInstanceId() {
        return moduleInstanceId;
    }

    public long getBlobHandle() {
        return blobHandle;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    /**
     * Fails through ExceptionUtils.illegalStateWhen when nothing is unsaved. Marking a report
     * saved twice, or marking one built from storage, is therefore rejected.
     */
    public void markSaved() {
        ExceptionUtils.illegalStateWhen(unsavedBlob == null);
        unsavedBlob = null;
    }

    public boolean isSaved() {
        return unsavedBlob == null;
    }

    public boolean isTemporary() {
        return expiryTime == Long.MIN_VALUE;
    }

    @Override
    public boolean fastEquals(final @Nullable Report other) {
        if (this == other)
            return true;
        else if (other == null)
            return false;
        else if (hashCode != other.hashCode)
            return false;
        else if (id != other.id)
            return false;
        else if (!taskRunDescriptor.fastEquals(other.taskRunDescriptor))
            return false;
        else
            return TextUtils.equals(moduleInstanceId, other.moduleInstanceId);
    }

    public static int calculateHashCode(final TaskRunDescriptor taskRunDescriptor, final int id, final @Nullable ModuleInstanceDescriptor moduleInstanceDescriptor) {
        return calculateHashCode(taskRunDescriptor, id, moduleInstanceDescriptor == null ? null : moduleInstanceDescriptor.getPersistentId());
    }

    /**
     * Mixes the id, the task run id hash and the module id hash with factor 31 before Entry.hash.
     * For example, id 2 with task run hash 5 and module hash 7 gives 31*(31*2+5)+7 = 31*67+7 =
     * 2084, which is then passed to hash.
     */
    public static int calculateHashCode(final TaskRunDescriptor taskRunDescriptor, final int id, final String moduleInstanceId) {
        return hash(31*(31 * id + TextUtils.hash(taskRunDescriptor.getId())) + TextUtils.hash(moduleInstanceId));
    }

    /**
     * Unlike fastEquals, this compares the task run by reference, so an equal but distinct
     * descriptor does not match.
     */
    public boolean appliesTo(final TaskRunDescriptor taskRunDescriptor, final int  id, final ModuleInstanceDescriptor moduleInstanceDescriptor) {
        return this.id == id && this.taskRunDescriptor == taskRunDescriptor && moduleInstanceDescriptor.persistentIdEquals(this.moduleInstanceId);
    }

    public boolean appliesTo(final TaskRunDescriptor taskRunDescriptor, final int  id, final String moduleInstanceId) {
        return this.id == id && this.taskRunDescriptor == taskRunDescriptor && TextUtils.equals(this.moduleInstanceId, moduleInstanceId);
    }

    public void markAvailable() {
        this.available = true;
    }

    void markUnavailable() {
        this.available = false;
    }

    void markDeleted() {
        this.deleted = true;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public  boolean isAvailable() {
        return available;
    }

    /**
     * Returns 0 when MemorySizeUtils has already counted this object, so a report reached through
     * several paths is counted once. Otherwise it adds the shallow size, any unsaved bytes and a
     * boxed Integer for id.
     */
    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this))
            return 0;
        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(unsavedBlob) + MemorySizeUtils.sizeOf(Integer.valueOf(id));
    }

    /**
     * After this, isSaved is false and consume reads these bytes instead of going to storage.
     */
    void setUnsavedBytes(final byte[] blob) {
        unsavedBlob = ObjectUtils.unsafe(blob);
    }
}
