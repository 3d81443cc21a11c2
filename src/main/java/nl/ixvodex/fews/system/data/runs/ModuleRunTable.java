/*
 * Represents one stored table file of a module run, identified by its task run and fileId. A newly
 * produced table holds its bytes in unsavedBlob until markSaved drops them, and consume reads from
 * that in-memory blob while it exists and otherwise asks the ModuleRunTablesStorage. Availability,
 * deletion and expiry are volatile fields written without locking. Equality, hashing and ordering
 * depend only on the task run and fileId.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ComparableEntry;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastByteArrayInputStream;

public final class ModuleRunTable extends ComparableEntry<ModuleRunTable> implements Expirable, TaskRunDescriptorProvider, MemorySizeProvider {

    public static final Clasz<ModuleRunTable> clasz = Clasz.get(ModuleRunTable.class);

    private final TaskRunDescriptor taskRunDescriptor;
    private final String moduleInstanceId;
    private final int fileId;
    private final String name;
    private final long creationTime;
    private final ModuleRunTablesStorage storage;

    @Nullable
    private volatile byte[] unsavedBlob = null;
    private volatile long expiryTime;

    private volatile boolean available = true;
    private volatile boolean deleted = false;

    /**
     * Describes a table that already exists in storage, so no blob is held. Module instance ids
     * beginning with "GROUP_" are rejected, as are a creation or expiry time equal to a min or max
     * value.
     */
    public ModuleRunTable(final TaskRunDescriptor taskRunDescriptor, final String moduleInstanceId,
                          final int fileId, final String name, final long creationTime, final long expiryTime,
                          final ModuleRunTablesStorage storage) {
        super(Arguments.require.notNullAndNotNone(taskRunDescriptor)
                .notNullAndNotEmpty(moduleInstanceId).not(moduleInstanceId.startsWith("GROUP_"))
                .notEqualsMinMax(creationTime).notEqualsMinMax(expiryTime)
                .notNull(storage)
                .notNullAndNotEmpty(name)
                .toSuper(calculateHashCode(taskRunDescriptor, fileId)));
        this.taskRunDescriptor = taskRunDescriptor;
        this.moduleInstanceId = moduleInstanceId;
        this.fileId = fileId;
        this.name = name;
        this.creationTime = creationTime;
        this.expiryTime = expiryTime;
        this.storage = storage;
    }

    /**
     * Builds an unsaved table from new data: the creation time comes from VirtualTime, and the id
     * is the module instance's persistent id.
     */
    ModuleRunTable(final TaskRunDescriptor taskRunDescriptor,
                   final ModuleInstanceDescriptor moduleInstanceDescriptor,
                   final int fileId, final String name, final long expiryTime, final ModuleRunTablesStorage storage,
                   final byte[] data) {
        super(Arguments.require.notNullAndNotNone(taskRunDescriptor)
                .notNullAndNotNone(moduleInstanceDescriptor)
                .notNullAndNotEmpty(name)
                .notEqualsMinMax(expiryTime)
                .notNull(storage)
                .notNull(data)
                .max(taskRunDescriptor.getExpiryTime(), expiryTime)
                .toSuper(calculateHashCode(taskRunDescriptor, fileId)));
        this.taskRunDescriptor = taskRunDescriptor;
        this.moduleInstanceId = moduleInstanceDescriptor.getPersistentId();
        this.fileId = fileId;
        this.name = name;
        this.creationTime = VirtualTime.currentTimeMillis();
        this.expiryTime = expiryTime;
        this.storage = storage;
        this.unsavedBlob = ObjectUtils.unsafe(data);
    }

    @Override
    public String toString() {
        return String.format("%s:%s:%d", taskRunDescriptor.getId(), moduleInstanceId, fileId);
    }

    public int getFileId() {
        return fileId;
    }

    /**
     * The volatile blob is read once into a local so a concurrent markSaved cannot switch sources
     * partway. Storage failures are converted to DataStoreException and rethrown through an
     * unchecked cast to E. The in-memory stream is named after the table with ".dbz" added.
     */
    @SuppressWarnings("unchecked")
    public <E extends Throwable> void consume(final Consumer<FastBufferedInputStream, E> consumer) throws E, DataStoreException {
        final byte[] blob = unsavedBlob;
        if (blob != null) {
            consumer.accept(new FastByteArrayInputStream(blob, String.format("%s.dbz", name)));
        } else {
            try {
                storage.consume(this, consumer);
            } catch (final Exception e) {
                throw (E) DataStoreException.convert(e);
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

    public long getExpiryTime() {
        return expiryTime;
    }

    public String getName() {
        return name;
    }

    /**
     * Throws IllegalStateException when no unsaved blob is held, so a table can be marked saved
     * only once.
     */
    public void markSaved() {
        ExceptionUtils.illegalStateWhen(unsavedBlob == null);
        this.unsavedBlob = null;
    }

    /**
     * Compares the task run by identity and then the fileId; the name and module instance are not
     * checked, which matches calculateHashCode.
     */
    @Override
    public boolean fastEquals(@Nullable final ModuleRunTable other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        return other.taskRunDescriptor == taskRunDescriptor && other.fileId == fileId;
    }

    static int calculateHashCode(final TaskRunDescriptor taskRunDescriptor, final int fileId) {
        return hash(31 * taskRunDescriptor.hashCode() + fileId);
    }

    /**
     * While unsaved, the blob's size is counted together with a boxed fileId.
     */
    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) {
            return 0;
        }
        long size = clasz.getShallowMemorySize();
        size += MemorySizeUtils.sizeOf(unsavedBlob);
        size += MemorySizeUtils.sizeOf(Integer.valueOf(fileId));
        return size;
    }

    /**
     * Orders by fileId alone, whatever the task run.
     */
    @Override
    public int compareToEntry(final ModuleRunTable other) {
        return Integer.compare(fileId, other.fileId);
    }

    void setUnsavedBytes(final byte[] bytes) {
        this.unsavedBlob = ObjectUtils.unsafe(bytes);
    }

    public void markUnavailable() {
        available = false;
    }

    void markAvailable() {
        available = true;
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

    /**
     * Only the expiry time counts as a modification, and updateWith copies just that field.
     */
    boolean isModified(final ModuleRunTable moduleRunTable) {
        return expiryTime != moduleRunTable.expiryTime;
    }

    void updateWith(final ModuleRunTable moduleRunTable) {
        expiryTime = moduleRunTable.expiryTime;
    }

    /**
     * True exactly when no in-memory blob is held.
     */
    public boolean isSaved() {
        return unsavedBlob == null;
    }
}
