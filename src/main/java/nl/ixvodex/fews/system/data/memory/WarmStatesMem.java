/*
 * Stores warm states in memory: a list keeps the added states in order for scanning, and a map
 * holds each state's bytes. Those bytes come from the UnsavedOutputStream that createOutputStream
 * hands out, and addAll casts every state's unsaved bytes to that type. consume reads the map
 * first, falls back to the state's unsaved bytes, and passes null to the consumer when neither is
 * present. The delete methods prune the list and then trim the map to match.
 */
package nl.ixvodex.fews.system.data.memory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.WarmState;
import nl.ixvodex.fews.system.data.runs.WarmStates;
import nl.ixvodex.fews.system.data.runs.WarmStatesStorage;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastByteArrayInputStream;

public final class WarmStatesMem implements WarmStatesStorage {

    /**
     * Insertion order here is the order continueScan reports states in; adding the same state
     * twice lists it twice.
     */
    private final List<WarmState> list = new ArrayList<>();
    /**
     * Bytes per state, looked up through WarmState's equals and hashCode.
     */
    private final Map<WarmState, byte[]> blobs = new HashMap<>();

    public WarmStatesMem() {
    }

    @Override
    public void continueScan(final TaskRunDescriptors taskRunDescriptors, final ScanCallBack callBack, final long statesPerCall, final boolean threadMonitor) {
        for (final WarmState state : list) {
            // Every listed state is reported, with true as the last argument for each.
            callBack.found(state.getTaskRunDescriptor(), state.getPartition(), state.getId(), state.getModuleInstanceId(), state.getEnsembleMember(), state.getTime(), state.getExpiryTime(), true);
        }
    }

    @Override
    public void addAll(final WarmState[] states) {
        Arguments.require.notNull(states);
        // The list is extended before the loop, so a failing cast below leaves states listed
        // without bytes in the map.
        list.addAll(Arrays.asList(states));
        for (final WarmState state : states) {
            // The cast throws ClassCastException unless the unsaved bytes came from this class's
            // createOutputStream.
            UnsavedOutputStream unsavedBytes = (UnsavedOutputStream) state.getUnsavedBytes();
            unsavedBytes = ObjectUtils.ignoreCloseable(unsavedBytes);
            CollectionUtils.extend(blobs, state, unsavedBytes.toByteArray());
        }
    }

    @Override
    public <E extends Throwable> void consume(final WarmState state, final Consumer<FastBufferedInputStream, E> consumer) throws E, java.io.IOException {
        Arguments.require.notNull(state);
        byte[] bytes = blobs.get(state);
        // States not yet added through addAll fall back to their own unsaved bytes, if any.
        if (bytes == null) {
            UnsavedOutputStream unsavedBytes = (UnsavedOutputStream) state.getUnsavedBytes();
            unsavedBytes = ObjectUtils.ignoreCloseableNullable(unsavedBytes);
            if (unsavedBytes != null) {
                bytes = unsavedBytes.toByteArray();
            }
        }
        if (bytes == null) {
            // The consumer must accept null when the state has no bytes at all.
            consumer.accept(null);
            return;
        }
        // try-with-resources closes the stream after the consumer returns or throws.
        try (FastByteArrayInputStream inputStream = new FastByteArrayInputStream(bytes)) {
            consumer.accept(inputStream);
        }
    }

    @Override
    public OutputStream createOutputStream(final TaskRunDescriptor taskRunDescriptor, final boolean reportMonitor, final nl.ixvodex.util.function.Runnable<Exception> startCallBack) {
        return new UnsavedOutputStream();
    }

    @Override
    public boolean hasTransaction(final WarmState state) {
        return false;
    }

    @Override
    public long getSize(final UnsavedBytes unsavedBytes) {
        // The cast requires bytes created by createOutputStream; the result is the number of bytes
        // written so far.
        return ((UnsavedOutputStream) unsavedBytes).size();
    }

    @Override
    public void deleteTemporaryRun(final TaskRunDescriptor taskRunDescriptor) {
        TaskRunDescriptor.removeTaskRun(list, taskRunDescriptor);
        // After the list is pruned, map entries whose state is no longer listed are dropped; the
        // HashSet makes each lookup constant time.
        blobs.keySet().retainAll(new HashSet<>(list));
    }

    @Override
    public void updateExpiryTime(final TaskRunDescriptor taskRunDescriptor, final long expiryEndTime) {

    }

    @Override
    public void delete(final WarmState[] states) {
        final List<WarmState> delete = Arrays.asList(states);
        list.removeAll(delete);
        // Map keys are removed by list contains, so the same equals decides removal in both
        // collections.
        blobs.keySet().removeIf(delete::contains);
    }

    @Override
    public void deleteAll() {
        list.clear();
        blobs.clear();
    }

    @Override
    public void compactIndexFiles(final WarmStates warmStates) {

    }

    @Override
    public void forEach(final TaskRunDescriptors taskRunDescriptors, final ScanCallBack scanCallBack, final boolean directScan, final boolean lockDatabaseTransaction) {

    }

    @Override
    @Nullable
    public File getBlobDir() {
        return null;
    }

    @Override
    public void cleanUpBlobDir(final TaskRunDescriptors taskRunDescriptors, final WarmStates warmStates, final String blobsDirFilter) {

    }

    /**
     * A ByteArrayOutputStream that also implements UnsavedBytes, which lets addAll, consume and
     * getSize cast a state's unsaved bytes back to read them.
     */
    private static final class UnsavedOutputStream extends ByteArrayOutputStream implements UnsavedBytes {
    }

    @Override
    public void close() {
    }
}
