package nl.ixvodex.webservice.common;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Writes the time series that web service requests imported or edited from the data store to
 * the database every 10 seconds. A failed flush is logged and tried again at the next turn;
 * dispose (or an interrupt) flushes once more and ends the thread.
 */
public class WebserviceFlushTimeSeriesThread extends Thread implements Disposable {

	private static final Logger log = LogManager.getLogger();

	private static final long FLUSH_INTERVAL_MILLIS = 10000L;

	private final DataStore dataStore;

	public WebserviceFlushTimeSeriesThread(DataStore dataStore) {
		super("_Flush TimeSeries");
		setDaemon(true);
		this.dataStore = dataStore;
	}

	@Override
	public void run() {
		while (!isInterrupted()) {
			try {
				Thread.sleep(FLUSH_INTERVAL_MILLIS);
			} catch (InterruptedException e) {
				break;
			}
			flush();
		}
		flush();
	}

	private void flush() {
		if (!dataStore.isOpen()) return;
		try {
			dataStore.flush();
		} catch (Exception e) {
			log.error("Error flushing time series: " + ExceptionUtils.getMessage(e), e);
		}
	}

	@Override
	public void dispose() {
		interrupt();
		ExceptionUtils.uncheck(() -> join(10000L));
	}
}
