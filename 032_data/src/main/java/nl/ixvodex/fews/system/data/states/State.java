/*
 * Abstracts a stored model state that can be streamed as bytes, along with its time, module
 * instance, ensemble member and optional cold-state group.
 */
package nl.ixvodex.fews.system.data.states;

import java.io.IOException;
import java.util.zip.ZipInputStream;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.WarmStateDeletedException;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastBufferedInputStream;

public interface State {

    <E extends Throwable> void consume(Consumer<FastBufferedInputStream, E> consumer) throws WarmStateDeletedException, DataStoreException, E;
    /**
     * Runs consume with Throwable as the exception type so the lambda may throw anything, and
     * wraps the stream in a ZipInputStream that is closed once the consumer returns. Declared and
     * unchecked exceptions are then rethrown unchanged, and any other is cast to E.
     */
    @SuppressWarnings("unchecked")
    default <E extends Throwable> void consumeZip(Consumer<ZipInputStream, E> consumer) throws WarmStateDeletedException, DataStoreException, IOException, E {
        try {
            this.<Throwable>consume(inputStream -> {
                try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
                    consumer.accept(zipInputStream);
                }
            });
        } catch (WarmStateDeletedException | DataStoreException | IOException | RuntimeException | Error e) {
            throw e;
        } catch (Throwable e) {
            // only the consumer's own exception type can reach this point
            throw (E) e;
        }
    }

    long getTime();
    @Nullable
    String getModuleInstanceId();
    EnsembleMember getEnsembleMember();

    /**
     * ColdState returns true here and throws from getTaskRunDescriptor, so test this before asking
     * for a task run.
     */
    boolean isCold();

    TaskRunDescriptor getTaskRunDescriptor();

    @Nullable
    String getColdStateGroupId();
}
