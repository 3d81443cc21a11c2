/*
 * Keeps warm states and their content bytes in memory: list holds the states in insertion order
 * for scanning, and blobs maps each state to its bytes. States created here write into
 * ByteArrayOutputStream instances, which addAll, consume and getSize cast back to read or measure.
 * consume serves the stored bytes, falls back to the state's unsaved bytes, and otherwise passes
 * null. The delete methods prune list and blobs together, while the file, transaction and index
 * operations do nothing or return fixed values.
 */
package nl.ixvodex.fews.system.data.memory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.WarmState;
import nl.ixvodex.fews.system.data.runs.WarmStates;
import nl.ixvodex.fews.system.data.runs.WarmStatesStorage;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.function.Consumer;

public final class WarmStatesMem implements WarmStatesStorage {

    private final List<WarmState> list = new ArrayList<>();
    private final Map<WarmState, byte[]> blobs = new HashMap<>();

    @Override
    public void continueScan(TaskRunDescriptors taskRunDescriptors, ModuleRunDescriptors moduleRunDescriptors, ScanCallBack warmStatesCallBack, long logTimeInterval, boolean allowInvalidRows) {
        // Reports every listed state in insertion order and always marks the blob valid; the
        // descriptor arguments, interval and flag are not consulted.
        for (WarmState state : list)
            warmStatesCallBack.found(state.getTaskRunDescriptor(), state.getPartition(), state.getId(), state.getModuleInstanceId(), state.getEnsembleMember(), state.getTime(), state.getCreationTime(), state.getExpiryTime(), state.getSynchLevel(), true /*validBlob*/ );
    }

    @Override
    public void addAll(WarmState[] warmStates) {
        Arguments.require.notNull(warmStates);
        // States join the list before their bytes are recorded.
        list.addAll(Arrays.asList(warmStates));
        for (WarmState warmState : warmStates) {
            // The cast only holds for streams from createOutputStream; a state whose unsaved bytes
            // are null throws NullPointerException at toByteArray.
            ByteArrayOutputStream unsavedBytes = (ByteArrayOutputStream) warmState.getUnsavedBytes();
            CollectionUtils.extend(blobs, warmState, unsavedBytes.toByteArray());
        }
    }

    @Override
    public <E extends Throwable> void consume(WarmState state, Consumer<InputStream, E> consume) throws Exception, E {
        Arguments.require.notNull(state);
        byte[] bytes = blobs.get(state);
        // A state with no stored entry falls back to its unsaved bytes, so content written but not
        // yet added can still be read.
        if (bytes == null) {
            ByteArrayOutputStream unsavedBytes = (ByteArrayOutputStream) state.getUnsavedBytes();
            if (unsavedBytes != null)
                bytes = unsavedBytes.toByteArray();
        }
        if (bytes == null) {
            // The consumer receives null when the state has neither stored nor unsaved bytes.
            consume.accept(null);
        } else {
            // The stream is closed once the consumer returns.
            try (ByteArrayInputStream is = new ByteArrayInputStream(bytes)) {
                consume.accept(is);
            }
        }
    }

    @Override
    public OutputStream createOutputStream(TaskRunDescriptor taskRunDescriptor, boolean enableCompressionFiltering, nl.ixvodex.util.function.Runnable<Exception> afterAppendWarmStatesRunnable) {
        return new ByteArrayOutputStream();
    }

    @Override
    public boolean hasTransaction(WarmState state) {
        return false;
    }

    @Override
    public long getSize(OutputStream outputStream) {
        // The cast only holds for streams created by createOutputStream in this class.
        return ((ByteArrayOutputStream) outputStream).size();
    }

    @Override
    public void deleteTemporaryRun(TaskRunDescriptor taskRunDescriptor) {
        // list is pruned first, then blobs keeps only the bytes of states still in list.
        TaskRunDescriptor.removeTaskRun(list, taskRunDescriptor);
        // Copying into a HashSet gives constant-time lookups for each key that retainAll checks,
        // instead of scanning the list.
        blobs.keySet().retainAll(new HashSet<>(list));
    }

    @Override
    public void updateExpiryTime(TaskRunDescriptor taskRunDescriptor, long expiryTime) {
    }

    @Override
    public void delete(WarmState[] warmStates) {
        // States are matched by equals in both the list and the map.
        List<WarmState> deleted = Arrays.asList(warmStates);
        list.removeAll(deleted);
        blobs.keySet().removeIf(deleted::contains);
    }

    @Override
    public void deleteAll() throws Exception {
        // Both list and blobs are emptied, so no state stays visible to continueScan.
        list.clear();
        blobs.clear();
    }

    @Override
    public void compactIndexFiles(WarmStates warmStates) {
    }

    @Override
    public boolean forEach(TaskRunDescriptors taskRunDescriptors, ScanCallBack callBack, boolean checkExpiry, boolean validateContent) {
        // Returns true without calling the callback.
        return true;
    }

    @Override
    public void close() {
    }

    @Override
    public void cleanUpBlobDir(TaskRunDescriptors taskRunDescriptors, WarmStates warmStates, String blobDir) {
    }

    @Override
    public File getBlobDir() {
        return null;
    }
}
