package nl.ixvodex.fews.system.data.states;

import java.io.IOException;
import java.io.InputStream;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.WarmStateDeletedException;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastBufferedInputStream;

/**
 * Facade that represents the state for a module's restart from time {@link #getTime()}.
 * <p/>
 * In case of a 'cold start' {@link #isCold()} returns true.
 */
public interface State {

    InputStream createInputStream() throws DataStoreException;

    long size() throws DataStoreException;

    long getTime();

    String getModuleInstanceId();

    boolean isCold();

    /**
     * ConfigFileWrapper throws UnsupportedOperationException here, so check isCold first.
     */
    TaskRunDescriptor getTaskRunDescriptor();

    String getColdStateGroupId();

    /**
     * The ensemble member the state belongs to; MAIN for states that are not per member.
     */
    default EnsembleMember getEnsembleMember() {
        return EnsembleMember.MAIN;
    }

    /**
     * Hands the state's bytes to consumer; the stream is closed when it returns.
     */
    default <E extends Throwable> void consume(Consumer<FastBufferedInputStream, E> consumer) throws WarmStateDeletedException, DataStoreException, E {
        try (InputStream in = createInputStream(); FastBufferedInputStream buffered = new FastBufferedInputStream(in, getModuleInstanceId())) {
            consumer.accept(buffered);
        } catch (IOException e) {
            throw new DataStoreException(e);
        }
    }
}
