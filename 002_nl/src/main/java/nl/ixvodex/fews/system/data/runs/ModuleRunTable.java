/*
 * Represents one file produced by a task run for a module instance, identified by its task run
 * descriptor and file id. Equality and hashing use only those two values, compared by identity for
 * the descriptor. The package-private constructor creates a new table whose bytes are held in
 * unsavedBlob. createInputStream serves those bytes until markSaved clears them, and after that it
 * reads from storage. The other constructor extends the task run descriptor's expiry time to this
 * table's expiry. Availability, expiry and deletion are volatile flags that other code sets after
 * creation.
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
import nl.ixvodex.util.ObjectUtils;

public final class ModuleRunTable extends Entry implements Expirable, TaskRunDescriptorProvider, MemorySizeProvider, Comparable<ModuleRunTable> {
    public static final Clasz<ModuleRunTable> clasz = Clasz.get(ModuleRunTable[]::new);
    private final TaskRunDescriptor taskRunDescriptor;
    private final String moduleInstanceId;
    private final int fileId;
    private final String name;
    private final long creationTime;
    private final ModuleRunTablesStorage storage;

    /**
     * A non-null value means the content has not been written to storage yet.
     */
    private volatile byte[] unsavedBlob = null;
    private volatile long expiryTime;
    private volatile boolean available = true;
    private volatile boolean deleted = false;

    public ModuleRunTable(final TaskRunDescriptor taskRunDescriptor,
                          final String moduleInstanceId,
                          final int fileId,
                          final String name,
                          final long creationTime,
                          final long expiryTime,
                          final ModuleRunTablesStorage storage) {
        super(calculateHashCode(taskRunDescriptor, fileId));

        // A module instance id starting with "GROUP_" is rejected, as are a NONE or null
        // descriptor, an empty name and a null storage.
        Arguments.require
                .notNullAndNotSame(TaskRunDescriptor.NONE, taskRunDescriptor)
                .notNullAndNotEmpty(moduleInstanceId)
                .not(moduleInstanceId.startsWith("GROUP_"))
                .notNull(storage)
                .notNullAndNotEmpty(name);

        this.taskRunDescriptor = taskRunDescriptor;
        // This makes sure the task run descriptor does not expire before this table.
        this.taskRunDescriptor.extendExpiryTimeTo(expiryTime);
        this.moduleInstanceId = moduleInstanceId;
        this.fileId = fileId;
        this.name = name;
        this.creationTime = creationTime;
        this.expiryTime = expiryTime;
        this.storage = storage;
    }

    ModuleRunTable(
            final TaskRunDescriptor taskRunDescriptor,
            final ModuleInstanceDescriptor moduleInstanceDescriptor,
            final int fileId,
            final String name,
            final long expiryTime,
            final ModuleRunTablesStorage storage,
            final byte[] unsavedBlob) {
        super(calculateHashCode(taskRunDescriptor, fileId));
        Arguments.require
                .notNullAndNotSame(TaskRunDescriptor.NONE, taskRunDescriptor)
                .notNullAndNotSame(ModuleInstanceDescriptor.NONE, moduleInstanceDescriptor)
                .notNullAndNotEmpty(name)
                .notNull(storage)
                .notNull(unsavedBlob)
                .max(taskRunDescriptor.getExpiryTime(), expiryTime);

        this.taskRunDescriptor = taskRunDescriptor;
        this.moduleInstanceId = moduleInstanceDescriptor.getPersistentId();
        this.fileId = fileId;
        this.name = name;
        // The creation time is taken from VirtualTime, not passed in by the caller.
        this.creationTime = VirtualTime.currentTimeMillis();
        this.expiryTime = expiryTime;
        this.storage = storage;
        this.unsavedBlob = unsavedBlob;
    }

    @Override
    public String toString() {
        return taskRunDescriptor.getId() + ':' + moduleInstanceId + ':' + fileId;
    }

    public int getFileId() {
        return fileId;
    }

    public InputStream createInputStream() throws DataStoreException {

        // Unsaved bytes take priority, so the stream never reaches storage before the table has
        // been written.
        if (unsavedBlob != null) return new ByteArrayInputStream(unsavedBlob);

        try {
            return storage.createInputStream(this);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public byte[] getUnsavedBlob() {
        return unsavedBlob;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public TaskRunDescriptor getTaskRunDescriptor() {
        return taskRunDescriptor;
    }

    public String getModuleInstanceId() {
        return moduleInstanceId;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public String getName() {
        return name;
    }

    public void markSaved() {
        // Calling this twice, or on a table loaded without a blob, throws IllegalStateException.
        if (this.unsavedBlob == null) throw new IllegalStateException("unsavedBlob == null");
        unsavedBlob = null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // The hash is compared first as a cheap reject, and then the exact class is required, so
        // subclasses never compare equal.
        if (hashCode() != o.hashCode()) return false;
        if (ModuleRunTable.class != o.getClass()) return false;

        return equals((ModuleRunTable) o);
    }

    public boolean equals(ModuleRunTable mpt) {
        if (this == mpt) return true;
        if (mpt == null) return false;
        // The task run descriptor is compared by reference, not with equals.
        return mpt.taskRunDescriptor == taskRunDescriptor && mpt.fileId == fileId;
    }

    static int calculateHashCode(TaskRunDescriptor descriptor, int fileId) {
        // Combines the descriptor hash and the file id before passing the value to Entry's hash.
        // For example, a descriptor hash of 10 and fileId 3 give hash(313).
        return hash(31 * ObjectUtils.hashCode(descriptor) + fileId);
    }

    @Override
    public long getMemorySize() {
        // The blob is counted only while it is unsaved; after markSaved it contributes what sizeOf
        // returns for null.
        return clasz.getShallowMemorySize()
                + MemorySizeUtils.sizeOf(unsavedBlob)
                + MemorySizeUtils.sizeOf(Integer.valueOf(fileId));
    }

    /**
     * Orders by file id alone, so tables from different runs with the same file id compare as 0
     * even though equals returns false.
     */
    public int compareTo(ModuleRunTable mrt) {
        if (this.fileId < mrt.fileId) return -1;
        else if (this.fileId == mrt.fileId) return 0;
        else return 1;
    }

    void setUnsavedBytes(final byte[] bytes) {
        unsavedBlob = bytes;
    }

    /**
     * Has no effect while the bytes are still unsaved, so a table whose content exists only in
     * memory stays available.
     */
    public void markUnavailableWhenSaved() {
        if (unsavedBlob != null) return;
        available = false;
    }

    /**
     * Restores availability and replaces the expiry time, which may be earlier or later than
     * before.
     */
    void markAvailableTill(final long till) {
        available = true;
        expiryTime = till;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean availability) {
        available = availability;
    }

    public void markDeleted() {
        deleted = true;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
