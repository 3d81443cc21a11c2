/*
 * Copies import status rows from the data store's ImportStatusTable into an ImportStatusFile in
 * the given directory. run writes every row once. runLoop keeps only the configured feeds and
 * accumulates their imported and failed counts in statusMap across calls, writing the whole map
 * each time. Because hasNextLoop is always true, the loop runner stops on its timeout or another
 * activity.
 */
package nl.ixvodex.dataconversion;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import nl.ixvodex.fews.common.tables.ImportStatusData;
import nl.ixvodex.fews.common.tables.ImportStatusTable;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.dirs.ImportStatusFile;

public class ImportStatusActivity implements Activity, RunInLoopActivity {

	private final File importStatusDir;
	private final DataStore dataStore;
	private final String id;
	private final ArrayList<String> dataFeedIds;
	private HashMap<String, ImportStatusData> statusMap;

	/**
	 * feedIds must not be null. An empty array leaves dataFeedIds null, so runLoop stores no
	 * statuses and writes an empty set.
	 */
	public ImportStatusActivity(final String id, final File importStatusDir, final DataStore dataStore, final String[] feedIds) {
		if (importStatusDir == null) {
			throw new IllegalArgumentException("importStatusDir == null");
		} else if (!importStatusDir.exists() && !importStatusDir.mkdirs()) {
			throw new IllegalArgumentException("importStatusDir does not exist and can not be created! " + importStatusDir.getAbsolutePath());
		}

		this.id = id;
		this.importStatusDir = importStatusDir;
		this.dataStore = dataStore;
		this.statusMap = new HashMap<>();

		if (feedIds.length > 0) {
			dataFeedIds = new ArrayList<>(Arrays.asList(feedIds));
		} else {
			dataFeedIds = null;
		}
	}

	public String getId() {
		return id;
	}

	public void runLoop() throws Exception {
		final ImportStatusTable table = new ImportStatusTable(dataStore.getDataSource());
		final ImportStatusData[] importStatuses = table.getAll();

		for (ImportStatusData status : importStatuses) {
			if (dataFeedIds != null && dataFeedIds.contains(status.getDataFeedId())) {
				ImportStatusData statusStore = statusMap.get(status.getDataFeedId());
				// A changed import time or last file counts as a new import, so its counts are
				// added to the stored ones: 3 stored imports plus 2 in the table give 5. When
				// nothing changed, the stored counts are kept so the same table counts are not
				// added twice. A feed seen for the first time is stored as read.
				if (statusStore != null && (status.getLastImportTime() != statusStore.getLastImportTime() ||
						!status.getLastFileImported().equals(statusStore.getLastFileImported()))) {
					status = new ImportStatusData(status.getMcId(), status.getDataFeedId(), status.getDirectory(),
							status.getLastImportTime(), status.getLastFileImported(), status.getFilesImportedCount() + statusStore.getFilesImportedCount(),
							status.getFilesFailedCount() + statusStore.getFilesFailedCount(), status.getLog(), status.getImportState());
				} else if (statusStore != null) {
					status = new ImportStatusData(status.getMcId(), status.getDataFeedId(), status.getDirectory(),
							status.getLastImportTime(), status.getLastFileImported(), statusStore.getFilesImportedCount(),
							statusStore.getFilesFailedCount(), status.getLog(), status.getImportState());
				}

				statusMap.put(status.getDataFeedId(), status);
			}
		}

		// Writes every feed collected so far, including feeds missing from this pass's table rows.
		new ImportStatusFile(importStatusDir).addAll(statusMap.values().toArray(new ImportStatusData[statusMap.size()]));
	}

	public boolean hasNextLoop() {
		return true;
	}


	@Override
	public void run() throws Exception {
		final ImportStatusTable table = new ImportStatusTable(dataStore.getDataSource());
		final ImportStatusData[] importStatuses = table.getAll();

		new ImportStatusFile(importStatusDir).addAll(importStatuses);
	}
}
