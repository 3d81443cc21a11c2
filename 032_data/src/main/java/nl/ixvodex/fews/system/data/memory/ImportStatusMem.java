/*
 * In-memory ImportStatusStorage that keeps records in a HashMap keyed by data feed id, so a later
 * record for the same feed replaces the earlier one whatever its file name. addAll ignores a null
 * array and null elements, and getAll copies the current values into a new array.
 */
package nl.ixvodex.fews.system.data.memory;

import java.util.HashMap;

import nl.ixvodex.fews.common.tables.ImportStatusData;
import nl.ixvodex.fews.system.data.runs.ImportStatusStorage;

public final class ImportStatusMem implements ImportStatusStorage {
    private final HashMap<String, ImportStatusData> map = new HashMap<String, ImportStatusData>();

    public ImportStatusData get(String dataFeedId, String filename) throws Exception {
        return null;
    }

    public ImportStatusData[] getAll() {
        return ImportStatusData.clasz.newArrayFrom(map.values());
    }

    public void addAll(ImportStatusData[] importStatusDatas) {
        if (importStatusDatas == null)
            return;
        for (ImportStatusData e : importStatusDatas)
            if (e != null)
                map.put(e.getDataFeedId(), e);
    }
}
