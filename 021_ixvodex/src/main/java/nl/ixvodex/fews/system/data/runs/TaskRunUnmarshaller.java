package nl.ixvodex.fews.system.data.runs;

/**
 * Both methods take only the run descriptor as input.
 */
public interface TaskRunUnmarshaller {

    TaskRunProperties unmarshallTaskRunProperties(
            TaskRunDescriptor taskRunDescriptor);

    ArchiveMetaData unmarshallArchiveMetaData(
            TaskRunDescriptor taskRunDescriptor);

}
