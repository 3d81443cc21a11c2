/*
 * Declares how a task run descriptor yields its run properties and archive metadata, either of
 * which may be null, and which data store backs the reading.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStore;

interface TaskRunUnmarshaller {
    @Nullable TaskRunProperties unmarshalTaskRunProperties(TaskRunDescriptor descriptor);

    @Nullable ArchiveMetaData unmarshalArchiveMetaData(TaskRunDescriptor descriptor);

    DataStore getDataStore();
}
