/*
 * Represents a report stored for one task run, one module instance id and one numeric id. A report
 * is either stored, with a handle into ReportsStorage, or unsaved, holding its bytes in memory
 * until markSaved clears them. consume reads from whichever source applies at the moment of the
 * call. The hash is computed once from the three keys and passed to Entry, and equals compares the
 * same keys. The availability, deletion and unsaved-bytes fields are volatile, so changes made by
 * one thread are seen by threads that read them later.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Report extends Entry implements Expirable, TaskRunDescriptorProvider, MemorySizeProvider {
    private static final Logger log = LogManager.getLogger();
    public static final Clasz<Report> clasz = Clasz.get(Report.class);

    private final TaskRunDescriptor taskRunDescriptor;
    private final String moduleInstanceId;
    private final int id;
    private final long creationTime;
    private final long expiryTime;

    /**
     * Flags written through the mark methods and read by other threads without locking.
     */
    private volatile boolean available = true;
    private volatile boolean deleted = false;

    private final ReportsStorage storage;
    private final long blobHandle;
    /**
     * Non-null while the report is unsaved; setting it to null is what makes isSaved true.
     */
    private volatile byte[] unsavedBlob = null;

    public Report(final TaskRunDescriptor taskRunDescriptor,
                  final String moduleInstanceId,
                  final int id,
                  final long creationTime,
                  final long expiryTime,
                  final ReportsStorage storage,
                  final long blobHandle) {
        super(calculateHashCode(taskRunDescriptor, id, moduleInstanceId));
        // Rejects the NONE task run, null or empty module ids, module ids starting with "GROUP_",
        // and a null storage.
        Arguments.require.notNullAndNotSame(TaskRunDescriptor.NONE, taskRunDescriptor)
                .notNullAndNotEmpty(moduleInstanceId)
                .not(String::startsWith, "GROUP_", moduleInstanceId)
                .notNull(storage);
        this.taskRunDescriptor = taskRunDescriptor;
        this.moduleInstanceId = moduleInstanceId;

        this.id = id;
        this.creationTime = creationTime;
        this.expiryTime = expiryTime;

        this.blobHandle = blobHandle;
        this.storage = storage;
    }

    // Constructor for unsaved reports
    Report(final TaskRunDescriptor taskRunDescriptor,
           final ModuleInstanceDescriptor moduleInstanceDescriptor,
           final int id,
           final long expiryTime,
           final ReportsStorage storage,
           final byte[] unsavedBlob) {
        // The hash and moduleInstanceId are both built from the descriptor's persistent id.
        super(calculateHashCode(taskRunDescriptor, id, moduleInstanceDescriptor));
        // Besides the null and NONE checks, expiryTime is checked against the task run's expiry
        // time.
        Arguments.require.notNullAndNotSame(TaskRunDescriptor.NONE, taskRunDescriptor)
                .notNullAndNotSame(ModuleInstanceDescriptor.NONE, moduleInstanceDescriptor)
                .notNull(storage)
                .max(taskRunDescriptor.getExpiryTime(), expiryTime);
        this.taskRunDescriptor = taskRunDescriptor;
        this.moduleInstanceId = moduleInstanceDescriptor.getPersistentId();
        this.id = id;
        // Creation time comes from VirtualTime, not from the system clock.
        this.creationTime = VirtualTime.currentTimeMillis();
        this.expiryTime = expiryTime;
        this.storage = storage;
        this.unsavedBlob = unsavedBlob;
        // -1 stands for no stored blob while the bytes are held in memory.
        this.blobHandle = -1;
    }

    @Override
    public String toString() {
        return taskRunDescriptor.getId() + ":" + moduleInstanceId + ":" + id;
    }

    public int getId() {
        return id;
    }

    public <E extends Throwable> void consume(final Consumer<InputStream, E> consumer) throws E, DataStoreException {
        // The volatile field is read once into a local, so a concurrent markSaved between the null
        // check and its use cannot switch the source halfway.
        final byte[] blob = unsavedBlob;
        if (blob == null) {
            try {
                // Exceptions thrown by the consumer during a storage read are converted to
                // DataStoreException too, whereas on the in-memory path they propagate as E.
                storage.consume(this, consumer);
            } catch (final Exception e) {
                throw DataStoreException.convert(e);
            }
        } else {
            consumer.accept(new ByteArrayInputStream(blob));
        }
    }

    public byte[] getUnsavedBlob() {
        return unsavedBlob;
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

    public void markSaved() {
        // Saving twice is an error, which keeps each unsaved report marked as saved only once.
        if (unsavedBlob == null)
            throw new IllegalStateException("unsavedBlob == null");
        unsavedBlob = null;
    }

    public boolean isSaved() {
        return unsavedBlob == null;
    }

    public boolean isTemporary() {
        // Long.MIN_VALUE as the expiry time is the marker for a temporary report.
        return expiryTime == Long.MIN_VALUE;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (hashCode() != obj.hashCode())
            return false;

        if (Report.class != obj.getClass()) return false;

        return equals((Report) obj);
    }

    public boolean equals(final Report other) {
        if (this == other)
            return true;
        if (other == null)
            return false;
        if (hashCode() != other.hashCode())
            return false;

        if (id != other.id)
            return false;
        if (!taskRunDescriptor.equals(other.taskRunDescriptor))
            return false;
        if (!TextUtils.equals(moduleInstanceId, other.moduleInstanceId))
            return false;

        return true;
    }

    public static int calculateHashCode(final TaskRunDescriptor taskRunDescriptor,
                                        final int id,
                                        final ModuleInstanceDescriptor moduleDescriptor) {
        // Hashes the descriptor's persistent id, the same string the unsaved constructor stores as
        // moduleInstanceId, so both constructors agree for equal keys.
        return calculateHashCode(taskRunDescriptor, id, moduleDescriptor == null ? null : moduleDescriptor.getPersistentId());
    }

    public static int calculateHashCode(final TaskRunDescriptor taskRunDescriptor,
                                        final int id,
                                        final String moduleId) {
        // Combines the keys as (31 * id + hash(run id)) * 31 + hash(module id) and then passes the
        // result through Entry's hash; for id 2 the first factor is 62 plus the run id hash.
        return hash((((31 * id + TextUtils.hash32(taskRunDescriptor.getId())) * 31) + TextUtils.hash32(moduleId)));
    }

    public boolean appliesTo(final TaskRunDescriptor taskRunDescriptor,
                             final int id,
                             final ModuleInstanceDescriptor moduleDescriptor) {
        // Task run descriptors are compared by reference here, unlike equals, which uses equals.
        return this.id == id &&
                this.taskRunDescriptor == taskRunDescriptor && // We assume all TaskRunDescriptors are interned here
                moduleDescriptor.persistentIdEquals(this.moduleInstanceId);
    }

    public boolean appliesTo(final TaskRunDescriptor taskRunDescriptor,
                             final int id,
                             final String moduleId) {
        return this.id == id &&
                this.taskRunDescriptor == taskRunDescriptor && // We assume all TaskRunDescriptors are interned here
                TextUtils.equals(this.moduleInstanceId, moduleId);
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

    public boolean isAvailable() {
        return available;
    }

    @Override
    public long getMemorySize() {
        // Counts the shallow object size, the pending bytes (none once saved) and a boxed id.
        return clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(unsavedBlob) +
                MemorySizeUtils.sizeOf(Integer.valueOf(id));
    }

    /**
     * Replaces the pending bytes without markSaved's check; passing null marks the report as
     * saved.
     */
    void setUnsavedBytes(final byte[] bytes) {
        this.unsavedBlob = bytes;
    }
}
