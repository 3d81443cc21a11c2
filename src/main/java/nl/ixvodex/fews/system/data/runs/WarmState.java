/*
 * Describes one warm model state: the task run and partition that produced it, its id, module
 * instance, ensemble member, state time and expiry. Its bytes are read through the
 * WarmStatesResource, either streamed by consume or copied whole by createInputStream and size.
 * While unsavedBytes is non-null the state still waits for storage, and markSaved clears it.
 * Equality and hashing use id plus task run descriptor. Ordering is by time, then by id within the
 * same descriptor instance, then by dispatch time and descriptor id.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.WarmStateDeletedException;
import nl.ixvodex.fews.system.data.states.State;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.FastComparable;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastBufferedInputStream;

public final class WarmState implements Expirable, State, TaskRunDescriptorProvider,
        FastComparable<WarmState>, MemorySizeProvider {

    public static final Clasz<WarmState> clasz = Clasz.get(WarmState.class);

    private final TaskRunDescriptor taskRunDescriptor;
    /**
     * -1 for non-partitioned runs, otherwise at most 255, as the constructors enforce.
     */
    private final short partition;
    private final int id;

    private final String moduleInstanceId;
    private final EnsembleMember ensembleMember;
    private final long time;
    private final WarmStatesResource resource;

    private final long creationTime;
    private final long expiryTime;

    private final int synchLevel;
    /**
     * Volatile so that clearing it in markSaved on one thread is seen by isSaved on another.
     */
    private volatile @Nullable WarmStatesStorage.UnsavedBytes unsavedBytes = null; // not saved yet when non null
    /**
     * Stays -1 until setBlobHandle is called.
     */
    private long blobHandle = -1;

    public WarmState(final TaskRunDescriptor taskRunDescriptor, final short partition, final int id, final String moduleInstanceId,
                     final EnsembleMember ensembleMember, final long time, final long expiryTime, final WarmStatesResource resource,
                     int synchLevel) {
        // Partition must be -1 exactly when the run is not partitioned. The UTF length limit of 64
        // covers the module instance id alone for the main member. Otherwise it covers id + 1 +
        // ensemble id + 1 + member id; e.g. 50 + 1 + 3 + 1 + 2 = 57 passes.
        Arguments.require.notNull(taskRunDescriptor)
            .not(taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() && partition == -1)
            .isTrue(taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() || partition == -1)
            .max(255, partition)
            .notNull(moduleInstanceId)
            .not(ensembleMember == EnsembleMember.MAIN && TextUtils.getUtfLen(moduleInstanceId) > 64)
            .not(ensembleMember != EnsembleMember.MAIN && TextUtils.getUtfLen(moduleInstanceId) + 1 +
                    TextUtils.getUtfLen(ensembleMember.getEnsembleId()) + 1 +
                    TextUtils.getUtfLen(ensembleMember.getId()) > 64)
            .notNull(resource);
        this.taskRunDescriptor = taskRunDescriptor;
        this.partition = partition;
        this.id = id;
        this.moduleInstanceId = moduleInstanceId;
        this.ensembleMember = ensembleMember;
        this.time = time;
        // Creation time is the task run's dispatch time here, unlike the other constructor.
        this.creationTime = taskRunDescriptor.getDispatchTime();
        this.expiryTime = expiryTime;
        this.resource = resource;
        this.synchLevel = synchLevel;
    }


    // unsaved from blob to be stored in local datastore
    WarmState(final TaskRunDescriptor taskRunDescriptor, final short partition, final int id, final String moduleInstanceId,
                     final EnsembleMember ensembleMember, final long time, final long expiryTime, final WarmStatesResource resource,
                     final WarmStatesStorage.UnsavedBytes unsavedBytes, int synchLevel) {
        // Beyond the public constructor's checks, this one requires non-null unsavedBytes and a
        // time in whole seconds, and applies an extra check pairing "GROUP_" with the module
        // instance id.
        Arguments.require.notNull(taskRunDescriptor)
                .not(taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() && partition == -1)
                .isTrue(taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() || partition == -1)
                .max(255, partition)
                .notNullAndNot((first, second) -> first.startsWith(second), "GROUP_", moduleInstanceId)
                .notNull(resource)
                .notNull(unsavedBytes)
                .not(ensembleMember == EnsembleMember.MAIN && TextUtils.getUtfLen(moduleInstanceId) > 64)
                .not(ensembleMember != EnsembleMember.MAIN && TextUtils.getUtfLen(moduleInstanceId) + 1 +
                        TextUtils.getUtfLen(ensembleMember.getEnsembleId()) + 1 +
                        TextUtils.getUtfLen(ensembleMember.getId()) > 64)
                .roundedToWholeSeconds(time)
        ;
        this.taskRunDescriptor = taskRunDescriptor;
        this.partition = partition;
        this.id = id;
        this.moduleInstanceId = moduleInstanceId;
        this.ensembleMember = ensembleMember;
        this.time = time;
        // Creation time is the current virtual time, not the run's dispatch time.
        this.creationTime = VirtualTime.currentTimeMillis();
        this.expiryTime = expiryTime;
        this.resource = resource;
        this.unsavedBytes = unsavedBytes;
        this.synchLevel = synchLevel;
    }

    @Override
    public String toString() {
        // %tc renders the state time as a full date-time in the default locale.
        return String.format("%s:%s:%s:%d:%tc", moduleInstanceId, ensembleMember, taskRunDescriptor.getId(), id, time);
    }

    public int getId() {
        return id;
    }

    @Override
    public <E extends Throwable> void consume(Consumer<FastBufferedInputStream, E> consumer) throws E, DataStoreException, WarmStateDeletedException {
        resource.consume(this, consumer);
    }

    public @Nullable WarmStatesStorage.UnsavedBytes getUnsavedBytes() {
        return unsavedBytes;
    }

    /**
     * The state's bytes, read completely through the resource.
     */
    @Override
    public java.io.InputStream createInputStream() throws DataStoreException {
        return new java.io.ByteArrayInputStream(readBytes());
    }

    @Override
    public long size() throws DataStoreException {
        return readBytes().length;
    }

    /**
     * Copies the whole state into memory in 8192-byte reads, so both size and createInputStream do
     * a full read on every call. A deleted state and I/O errors both surface as
     * DataStoreException.
     */
    private byte[] readBytes() throws DataStoreException {
        final java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try {
            consume(in -> {
                final byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) bytes.write(buffer, 0, n);
            });
        } catch (WarmStateDeletedException e) {
            throw new DataStoreException(e);
        } catch (java.io.IOException e) {
            throw new DataStoreException(e);
        }
        return bytes.toByteArray();
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public String getModuleInstanceId() {
        return moduleInstanceId;
    }

    @Override
    public EnsembleMember getEnsembleMember() {
        return ensembleMember;
    }

    @Override
    public boolean isCold() {
        return false;
    }

    public long getCreationTime() {
        return creationTime;
    }

    @Override
    public TaskRunDescriptor getTaskRunDescriptor() {
        return taskRunDescriptor;
    }

    @Override
    public String getColdStateGroupId() {
        // Warm states never belong to a cold state group, so this accessor only throws.
        throw new UnsupportedOperationException("Not supported for warm state");
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public int getSynchLevel() {
        return synchLevel;
    }

    public long getBlobHandle() {
        return blobHandle;
    }

    public void setBlobHandle(long blobHandle) {
        this.blobHandle = blobHandle;
    }

    void setUnsavedBytes(final @Nullable WarmStatesStorage.UnsavedBytes unsavedBytes) {
        this.unsavedBytes = unsavedBytes;
    }

    public void markSaved() {
        // Throws IllegalStateException when called on a state that is already saved.
        ExceptionUtils.illegalStateWhen(unsavedBytes == null);
        unsavedBytes = null; // make the bytes eligible for GC
    }

    public boolean isSaved() {
        return unsavedBytes == null;
    }

    public boolean isTransient() {
        // A state is transient when its own expiry differs from its task run's expiry.
        return expiryTime != taskRunDescriptor.getExpiryTime();
    }

    @Override public boolean equals(final @Nullable Object other) {
        return other instanceof WarmState && fastEquals(((WarmState)other));
    }

    /**
     * Time, module instance and ensemble member are ignored; two states are equal when id and task
     * run descriptor match.
     */
    @Override public boolean fastEquals(final @Nullable WarmState other) {
        if (this == other) return true;
        if (other == null) return false;

        if (id != other.id) return false;

        return this.taskRunDescriptor.fastEquals(other.taskRunDescriptor);
    }

    @Override public int hashCode() {
        // Built from the same two fields as fastEquals, so equal states hash alike.
        int hash = id;
        hash = 31 * hash + taskRunDescriptor.hashCode();
        return hash;
    }

    @Override public int compareTo(final WarmState other) {
        int cmp = Long.compare(time, other.time);
        if (cmp != 0) return cmp;
        // Reference comparison of descriptors; distinct descriptor objects go on to dispatch time
        // and then descriptor id.
        if (taskRunDescriptor == other.taskRunDescriptor) return Integer.compare(id, other.id);

        cmp = Long.compare(taskRunDescriptor.getDispatchTime(), other.taskRunDescriptor.getDispatchTime());
        if (cmp != 0) return cmp;

        return taskRunDescriptor.getId().compareTo(other.taskRunDescriptor.getId());
    }

    public static long[] getTimes(WarmState[] states) {
        // Collects the times in a TimeSet, which returns them as a sorted array.
        TimeSet set = new TimeSet(16);
        for (WarmState state : states)
            set.add(state.time);
        return set.toSortedArray();
    }

    static long getMinTime(WarmState[] states) {
        // An empty array yields Long.MAX_VALUE.
        long min = Long.MAX_VALUE;
        for (WarmState state : states)
            min = Math.min(min, state.time);
        return min;
    }

    public short getPartition() {
        return partition;
    }

    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        // Shallow size only; the descriptor, resource, strings and unsaved bytes are not counted.
        return clasz.getShallowMemorySize();
    }
}
