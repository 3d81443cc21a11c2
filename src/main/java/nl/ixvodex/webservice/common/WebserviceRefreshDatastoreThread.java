package nl.ixvodex.webservice.common;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Refreshes the web services' data store from the database every 10 seconds, so requests see
 * what other clients wrote. A failed refresh is logged and tried again at the next turn; dispose
 * (or an interrupt) ends the thread.
 */
public class WebserviceRefreshDatastoreThread extends Thread implements Disposable {

	private static final Logger log = LogManager.getLogger();

	private static final long REFRESH_INTERVAL_MILLIS = 10000L;

	private final DataStore dataStore;
	private volatile long lastRefreshTime = Long.MIN_VALUE;

	public WebserviceRefreshDatastoreThread(DataStore dataStore) {
		super("_Refresh DataStore");
		setDaemon(true);
		this.dataStore = dataStore;
	}

	@Override
	public void run() {
		while (!isInterrupted()) {
			try {
				Thread.sleep(REFRESH_INTERVAL_MILLIS);
			} catch (InterruptedException e) {
				return;
			}
			long time = System.currentTimeMillis();
			try {
				dataStore.refresh();
				lastRefreshTime = time;
			} catch (Exception e) {
				log.error("Error refreshing the data store: " + ExceptionUtils.getMessage(e), e);
			}
		}
	}

	/**
	 * The time the last successful refresh started; Long.MIN_VALUE before the first.
	 */
	public long getLastRefreshTime() {
		return lastRefreshTime;
	}

	@Override
	public void dispose() {
		interrupt();
		ExceptionUtils.uncheck(() -> join(10000L));
	}
}
