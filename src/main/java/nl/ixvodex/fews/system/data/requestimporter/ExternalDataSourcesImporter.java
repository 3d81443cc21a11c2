/*
 * Contract for running one external data import request; implementations may throw any exception.
 */
package nl.ixvodex.fews.system.data.requestimporter;

public interface ExternalDataSourcesImporter {

    public void importFromExternalDataSource(SingleExternalDataImportRequest request) throws Exception;
}
