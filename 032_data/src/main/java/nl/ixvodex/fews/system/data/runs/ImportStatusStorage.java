/*
 * Contract for keeping import status records: look one up by feed id and file name, read them all,
 * or add a batch.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.common.tables.ImportStatusData;

public interface ImportStatusStorage {
    ImportStatusData get(String dataFeedId, String fileName) throws Exception;

    ImportStatusData[] getAll() throws Exception;

    void addAll(ImportStatusData[] importStatusDatas) throws Exception;
}
