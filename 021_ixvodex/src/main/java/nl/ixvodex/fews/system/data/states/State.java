package nl.ixvodex.fews.system.data.states;

import java.io.InputStream;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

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
}
