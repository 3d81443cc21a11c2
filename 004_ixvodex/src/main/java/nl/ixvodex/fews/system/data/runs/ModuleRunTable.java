/*
 * Holds one named binary table that a module instance produced for a task run, keyed by its file
 * id. New tables carry their bytes in memory until markSaved drops them, after which consume reads
 * through the ModuleRunTablesStorage. Equality and hashing use the task run's identity and the
 * file id, and ordering uses the file id alone. Expiry, availability and deletion are mutable
 * volatile state that callers set directly.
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
import nl.ixvodex.util.function.Consumer;

public final class ModuleRunTable extends ComparableEntry<ModuleRunTable> implements Expirable, TaskRunDescriptorProvider, MemorySizeProvider {
    public static final Clasz<ModuleRunTable> clasz = Clasz.get(ModuleRunTable.class);
    private final TaskRunDescriptor taskRunDescriptor;

    private final String moduleInstanceId;
    private final int fileId;
    private final String name;
    private final long creationTime;
    private final ModuleRunTablesStorage storage;

    /**
     * A non-null value means the content has not been written yet. isSaved is just a null check on
     * this field.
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
        // Builds a table with no in-memory bytes, so it counts as saved and consume goes to
        // storage. Module ids starting with "GROUP_" and Long.MIN_VALUE or Long.MAX_VALUE times
        // are rejected.
        super(Arguments.require.notNullAndNotNone(taskRunDescriptor)
                .notNullAndNotEmpty(moduleInstanceId)
                .not(moduleInstanceId.startsWith("GROUP_"))
                .notEqualsMinMax(creationTime)
                .notEqualsMinMax(expiryTime)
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

    ModuleRunTable(final TaskRunDescriptor taskRunDescriptor,
                   final ModuleInstanceDescriptor moduleInstanceDescriptor,
                   final int fileId,
                   final String name,
                   final long expiryTime,
                   final ModuleRunTablesStorage storage,
                   final byte[] unsavedBlob) {
        // Builds a new, unsaved table. The bytes must be non-null, the creation time is taken from
        // VirtualTime, and the module instance id is the descriptor's persistent id. The "GROUP_"
        // check is not applied here.
        super(Arguments.require.notNullAndNotNone(taskRunDescriptor)
                .notNullAndNotNone(moduleInstanceDescriptor)
                .notNullAndNotEmpty(name)
                .notEqualsMinMax(expiryTime)
                .notNull(storage)
                .notNull(unsavedBlob)
                .max(taskRunDescriptor.getExpiryTime(), expiryTime)
                .toSuper(calculateHashCode(taskRunDescriptor, fileId)));

        this.taskRunDescriptor = taskRunDescriptor;
        this.moduleInstanceId = moduleInstanceDescriptor.getPersistentId();

        this.fileId = fileId;
        this.name = name;

        this.creationTime = VirtualTime.currentTimeMillis();
        this.expiryTime = expiryTime;

        this.storage = storage;

        this.unsavedBlob = ObjectUtils.unsafe(unsavedBlob);
    }

    @Override
    public String toString() {
        return String.format("%s:%s:%d", taskRunDescriptor.getId(), moduleInstanceId, fileId);
    }

    public int getFileId() {
        return fileId;
    }
    
    public <E extends Throwable> void consume(final Consumer<InputStream, E> consumer) throws E, DataStoreException {
        // The volatile field is read once, so the null check and the stream see the same array
        // even if markSaved clears it in between.
        final byte[] blob = unsavedBlob;
        if (blob != null) 
            consumer.accept(new ByteArrayInputStream(blob));
        else
            try {
                storage.consume(this, consumer);
            } catch (Exception e) {
                // Any Exception raised while reading from storage, including one the consumer
                // throws there, goes through DataStoreException.convert. On the in-memory path the
                // consumer's exception propagates unchanged.
                throw DataStoreException.convert(e);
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
        return  expiryTime;
    }

    public String getName() {
        return name;
    }
    
    public void markSaved() {
        // Calling this on an already saved table throws, so it must be called once for each
        // unsaved content.
        if (unsavedBlob == null)
            throw new IllegalStateException("unsavedBlob == null");
        unsavedBlob = null;
    }
    
    @Override
    public boolean fastEquals(final ModuleRunTable moduleRunTable) {
        if (this == moduleRunTable) return true;
        if (moduleRunTable == null) return false;
        // The task run is compared by reference, and the name and module id are ignored.
        return moduleRunTable.taskRunDescriptor == taskRunDescriptor && 
            moduleRunTable.fileId == fileId;
    }

    static int calculateHashCode(final TaskRunDescriptor taskRunDescriptor,
                                 final int fileId) {
        // Built from the same two fields as fastEquals, so tables that are equal always hash
        // alike.
        return hash(31 * taskRunDescriptor.hashCode() + fileId);
    }

    @Override
    public long getMemorySize() {
        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(unsavedBlob) + MemorySizeUtils.sizeOf(fileId);
    }

    @Override
    public int compareToEntry(final ModuleRunTable moduleRunTable) {
        // Explicit comparisons avoid the overflow a subtraction could cause. Tables of different
        // task runs with the same file id compare as 0.
        if (fileId < moduleRunTable.fileId) return -1;
        return fileId == moduleRunTable.fileId ? 0 : 1;
    }

    void setUnsavedBytes(final byte[] unsavedBlob) {
        // Unlike markSaved, this does no state check, and passing null makes the table count as
        // saved.
        this.unsavedBlob = unsavedBlob;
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

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void markDeleted() {
        deleted = true;
    }

    public boolean isDeleted() {
        return deleted;
    }

    boolean isModified(final ModuleRunTable moduleRunTable) {
        // Only the expiry time counts as a modification, matching updateWith, which copies nothing
        // else.
        return expiryTime != moduleRunTable.expiryTime;
    }

    public void updateWith(final ModuleRunTable moduleRunTable) {
        expiryTime = moduleRunTable.expiryTime;
    }

    public boolean isSaved(){
        return unsavedBlob == null;
    }
}
