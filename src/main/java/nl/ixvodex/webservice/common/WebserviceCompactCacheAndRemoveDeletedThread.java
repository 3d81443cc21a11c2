package nl.ixvodex.webservice.common;

import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps the web services' data store small while it runs: every hour the cache files of the store
 * are compacted and the system activities deleted in the database are removed from memory (as the
 * JDBC server compacts its store). A failed turn is logged and tried again at the next; dispose (or
 * an interrupt) ends the thread. The data source and client type are those the web service opened
 * the store with; the compaction goes through the store.
 */
public class WebserviceCompactCacheAndRemoveDeletedThread extends Thread implements Disposable {

	private static final Logger log = LogManager.getLogger();

	private static final long INTERVAL_MILLIS = 3600000L;

	private final DataStore dataStore;

	public WebserviceCompactCacheAndRemoveDeletedThread(DataStore dataStore, ExtendedDataSource dataSource, ClientType clientType) {
		super("_Compact Cache");
		setDaemon(true);
		this.dataStore = dataStore;
	}

	@Override
	public void run() {
		while (!isInterrupted()) {
			try {
				Thread.sleep(INTERVAL_MILLIS);
			} catch (InterruptedException e) {
				return;
			}
			try {
				dataStore.compactCacheFiles();
				dataStore.getRuns().getSystemActivityDescriptors().removeDeletedFromMemory();
			} catch (Exception e) {
				log.error("Error compacting the data store: " + ExceptionUtils.getMessage(e), e);
			}
		}
	}

	@Override
	public void dispose() {
		interrupt();
		ExceptionUtils.uncheck(() -> join(10000L));
	}
}
