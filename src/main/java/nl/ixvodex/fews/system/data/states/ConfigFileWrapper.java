/*
 * Adapts a configuration file holding a cold module state to the State interface, using a state
 * time supplied by the caller. The constructor parses the file name once into a module instance id
 * and a cold state group id, which the getters then return. Stream and size reads go to the file
 * on each call and wrap any IOException in DataStoreException.
 */
package nl.ixvodex.fews.system.data.states;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

import org.apache.log4j.Logger;

public class ConfigFileWrapper implements State {
    private static final Logger log = Logger.getLogger(ConfigFileWrapper.class);

    private final ConfigFile coldState;
    private final long time;
    private final String moduleInstanceId;
    private final String groupId;

    public ConfigFileWrapper(ConfigFile coldState, long time) {
        this.coldState = coldState;
        // The name must consist of exactly two space-separated parts, e.g. "ModA groupB" gives
        // module "ModA" and group "groupB"; any other count logs an error and leaves both ids
        // null.
        String[] parts = coldState.getName().split(" ");
        if (parts.length != 2) {
            log.error("ColdStateWrapper around configFle " + coldState + " should consist of ModuleConfigId + space + groupId");
            moduleInstanceId = null;
            groupId = null;
        } else {
            moduleInstanceId = parts[0];
            groupId = parts[1];
        }
        this.time = time;
    }

    @Override
    public InputStream createInputStream() throws DataStoreException {
        try {
            return coldState.createInputStream();
        } catch (IOException e) {
            throw new DataStoreException(e);
        }
    }

    @Override
    public long size() throws DataStoreException {
        try {
            // The size is found by loading the whole file content and taking its length.
            return coldState.getBytes().length;
        } catch (IOException e) {
            throw new DataStoreException(e);
        }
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
    public boolean isCold() {
        return true;
    }

    @Override
    public TaskRunDescriptor getTaskRunDescriptor() {
        throw new UnsupportedOperationException("Not supported for cold state");
    }

    @Override
    public String getColdStateGroupId() {
        return groupId;
    }

    @Override
    public String toString() {
        // A null group id is shown as $DEFAULT$.
        String groupId = getColdStateGroupId() == null ? "$DEFAULT$" : getColdStateGroupId();
        return "Cold State for " + getModuleInstanceId() + " for " + groupId + "group at " + new Date(time);
    }
}
