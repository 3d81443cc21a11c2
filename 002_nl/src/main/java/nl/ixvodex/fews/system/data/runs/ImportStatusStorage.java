/*
 * Stores import status records, which are read per ensemble member or all at once and added in
 * batches.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.tables.ImportStatusData;

public interface ImportStatusStorage {
    ImportStatusData[] get(String ensembleId, String ensembleMemberId) throws Exception;

    ImportStatusData[] getAll() throws Exception;

    void addAll(ImportStatusData[] importStatuses) throws Exception;
}
