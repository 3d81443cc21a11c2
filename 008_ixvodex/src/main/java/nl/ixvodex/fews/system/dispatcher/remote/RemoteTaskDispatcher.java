/*
 * Records dispatched tasks in the data store instead of executing them. Every descriptor is stored
 * under activity type FS and owned by the session's MC id, and the store is flushed before
 * returning. The session activity descriptor must be set before either dispatch method is called.
 */
package nl.ixvodex.fews.system.dispatcher.remote;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RemoteTaskDispatcher implements TaskDispatcher {
    private static final Logger log = LogManager.getLogger();

    private final DataStore dataStore;

    /**
     * Starts as NONE, and both dispatch methods throw IllegalStateException until it is set.
     */
    private volatile SystemActivityDescriptor sessionSystemActivityDescriptor = SystemActivityDescriptor.NONE;

    public RemoteTaskDispatcher(final DataStore dataStore) {
        Arguments.require.notNull(dataStore);
        this.dataStore = dataStore;
    }

    @Override
    public void setSessionSystemActivityDescriptor(SystemActivityDescriptor sessionSystemActivityDescriptor) {
        this.sessionSystemActivityDescriptor = sessionSystemActivityDescriptor;
    }

    @Override
    public TaskDescriptor dispatch(
        final TaskProperties properties,
        final SystemActivityType systemActivityType,
        final RegionConfig regionConfig
    ) throws TaskDispatcherException {
        if (sessionSystemActivityDescriptor == SystemActivityDescriptor.NONE) {
            throw new IllegalStateException("sessionSystemActivityDescriptor == SystemActivityDescriptor.NONE");
        }
        final TaskDescriptor[] taskDescriptors = dispatchAll(new TaskProperties[] { properties }, systemActivityType, regionConfig);
        // Guards the element access. dispatchAll as shown never returns null, but the caller does
        // not rely on that.
        return taskDescriptors == null ? null : taskDescriptors[0];
    }

    @Override
    public TaskDescriptor[] dispatchAll(
        final TaskProperties[] propertiesArray,
        final SystemActivityType systemActivityType,
        final RegionConfig regionConfig
    ) throws TaskDispatcherException {

        if (sessionSystemActivityDescriptor == SystemActivityDescriptor.NONE) {
            throw new IllegalStateException("sessionSystemActivityDescriptor == SystemActivityDescriptor.NONE");
        }

        // Only null or FS is accepted, and tasks are always stored as FS whichever of the two is
        // passed.
        if (systemActivityType != null && systemActivityType != SystemActivityType.FS) {
            throw new IllegalArgumentException("systemActivityType != SystemActivityType.FS");
        }
        // An empty batch returns an empty array without touching or flushing the store.
        if (propertiesArray.length == 0) {
            return TaskDescriptor.clasz.emptyArray();
        }
        for (final TaskProperties properties : propertiesArray) {
            // The caller's properties objects are modified in place: the owner MC id is set, and a
            // blank user id is filled in.
            properties.setOwnerMcId(sessionSystemActivityDescriptor.getMcId());
            if (properties.getUserId() == null || properties.getUserId().isEmpty()) {
                properties.setUserId(FewsSqlUtils.getTruncatedUserId());
            }
        }

        try {
            TaskDescriptor[] result = dataStore.getRuns().getTaskDescriptors().addAll(sessionSystemActivityDescriptor, SystemActivityType.FS, propertiesArray);
            // Flushed before returning, so the new descriptors have been written out once the
            // caller gets them back.
            dataStore.flush();
            return result;
        } catch (DataStoreException e) {
            throw new TaskDispatcherException(ExceptionUtils.getMessage(e), e);
        }
    }
}
