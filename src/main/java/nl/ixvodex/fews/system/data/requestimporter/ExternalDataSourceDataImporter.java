package nl.ixvodex.fews.system.data.requestimporter;

/**
 * Imports the data described by one request type from an external source.
 */
public interface ExternalDataSourceDataImporter<T extends SingleExternalDataImportRequest> {
    void importFromExternalDataSource(T importRequest) throws Exception;

    /**
     * The task run of the forecast this importer imported; NONE when it imports no forecast.
     */
    default nl.ixvodex.fews.system.data.runs.TaskRunDescriptor getTaskRunDescriptorFromImportedForecast() {
        return nl.ixvodex.fews.system.data.runs.TaskRunDescriptor.NONE;
    }
}
