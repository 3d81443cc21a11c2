package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.DataStore;

/**
 * The unmarshal methods take only the run descriptor as input.
 */
public interface TaskRunUnmarshaller {

    TaskRunProperties unmarshallTaskRunProperties(
            TaskRunDescriptor taskRunDescriptor);

    ArchiveMetaData unmarshallArchiveMetaData(
            TaskRunDescriptor taskRunDescriptor);

    DataStore getDataStore();

}
