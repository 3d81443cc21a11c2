/*
 * Writes import status records from the data store into an ImportStatusFile in a given folder. run
 * copies every stored record once. runLoop instead keeps per-feed totals across calls in statusMap
 * and writes them to the file each time. hasNextLoop is always true, so looping stops only from
 * outside this class.
 */
package nl.ixvodex.dataconversion;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import nl.ixvodex.fews.system.data.tables.ImportStatusData;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.dirs.ImportStatusFile;

public class ImportStatusActivity implements Activity, RunInLoopActivity {
    private final File importStatusDir;
    private final DataStore dataStore;
    private final String id;
    private final ArrayList<String> dataFeedIds;
    /**
     * Keyed by data feed id; it holds each feed's last written, summed record and lives as long as
     * the activity.
     */
    private HashMap<String, ImportStatusData> statusMap;

    public ImportStatusActivity(String id, File importStatusDir, DataStore dataStore, String[] dataFeedIds) {
        if (importStatusDir == null) throw new IllegalArgumentException("importStatusDir == null");
        // The folder is created here if it is missing, so a path that cannot be created fails at
        // construction.
        if (!importStatusDir.exists() && !importStatusDir.mkdirs())
            throw new IllegalArgumentException("importStatusDir does not exist and can not be created! " + importStatusDir.getAbsolutePath());
        this.id = id;
        this.importStatusDir = importStatusDir;
        this.dataStore = dataStore;

        statusMap = new HashMap<>();

        // An empty id array leaves dataFeedIds null; runLoop then skips every record and writes
        // only what statusMap holds, which stays empty.
        if (dataFeedIds.length > 0)
            this.dataFeedIds = new ArrayList<>(Arrays.asList(dataFeedIds));
        else
            this.dataFeedIds = null;
    }

    public String getId() {
        return id;
    }

    public void runLoop() throws Exception {
        for (ImportStatusData importStatusData : dataStore.getRunsStorage().getImportStatusStorage().getAll()) {
            // Records of feeds that are not listed are skipped; a feed seen for the first time is
            // stored as it is.
            if (dataFeedIds == null || !dataFeedIds.contains(importStatusData.getDataFeedId()))
                continue;
            // when a new import happened since the previous loop, add the counts of the previous loop
            ImportStatusData previousData = statusMap.get(importStatusData.getDataFeedId());
            // The stored previous entry already holds summed counts, so the totals accumulate over
            // loops. For example, 5 imported earlier plus 2 in a new import gives 7. An unchanged
            // entry keeps the previous one as is.
            if (previousData != null && (importStatusData.getLastImportTime() != previousData.getLastImportTime()
                    || !importStatusData.getLastFileImported().equals(previousData.getLastFileImported()))) {
                importStatusData = new ImportStatusData(importStatusData.getMcId(), importStatusData.getDataFeedId(),
                        importStatusData.getDirectory(), importStatusData.getLastImportTime(), importStatusData.getExpiryTimeSpanMillis(),
                        importStatusData.getLastFileImported(), importStatusData.getFilesImportedCount() + previousData.getFilesImportedCount(),
                        importStatusData.getFilesFailedCount() + previousData.getFilesFailedCount(), importStatusData.getLog());
            } else if (previousData != null) {
                continue;
            }
            statusMap.put(importStatusData.getDataFeedId(), importStatusData);
        }
        ImportStatusFile importStatusFile = new ImportStatusFile(importStatusDir);
        // Every stored feed is written, including feeds unchanged in this loop.
        importStatusFile.addAll(statusMap.values().toArray(new ImportStatusData[statusMap.size()]));

    }

    public boolean hasNextLoop() {
        return true;
    }

    public void run() throws Exception {
        ImportStatusFile importStatusFile = new ImportStatusFile(importStatusDir);
        importStatusFile.addAll(dataStore.getRunsStorage().getImportStatusStorage().getAll());
    }
}
