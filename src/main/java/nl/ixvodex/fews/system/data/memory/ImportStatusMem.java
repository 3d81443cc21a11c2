/*
 * Keeps import status records in memory, keyed by data feed id, so a later record for the same
 * feed replaces the earlier one and getAll returns one record per feed, in no fixed order.
 */
package nl.ixvodex.fews.system.data.memory;

import java.util.HashMap;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ImportStatusStorage;
import nl.ixvodex.fews.system.data.tables.ImportStatusData;

public class ImportStatusMem implements ImportStatusStorage {

    HashMap<String, ImportStatusData> map = new HashMap<String, ImportStatusData>();

    public ImportStatusData[] getAll() throws DataStoreException {
        return map.values().toArray(new ImportStatusData[map.size()]);
    }

    public void addAll(ImportStatusData[] items) throws DataStoreException {
        if (items == null) return;
        for (int i = 0; i < items.length; i++) {
            ImportStatusData item = items[i];
            // Null entries are skipped, and a null array adds nothing.
            if (item != null)
                map.put(item.getDataFeedId(), item);
        }
    }
}
