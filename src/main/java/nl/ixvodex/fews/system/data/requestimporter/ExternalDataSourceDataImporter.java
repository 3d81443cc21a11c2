package nl.ixvodex.fews.system.data.requestimporter;

/**
 * Imports the data described by one request type from an external source.
 */
public interface ExternalDataSourceDataImporter<T extends SingleExternalDataImportRequest> {
    void importFromExternalDataSource(T importRequest) throws Exception;
}
