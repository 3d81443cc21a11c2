package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.tables.ImportStatusData;

/**
 * Storage for import status records; both methods report storage failures as DataStoreException.
 */
public interface ImportStatusStorage { 

    /**
     * Returns all import status data
     *
     * @return all import status data
     * @throws DataStoreException
     */
    public ImportStatusData[] getAll() throws DataStoreException;

    /**
     * Adds import status data
     *
     * @param data
     * @throws DataStoreException
     */
    public void addAll(final ImportStatusData[] data) throws DataStoreException;
}
