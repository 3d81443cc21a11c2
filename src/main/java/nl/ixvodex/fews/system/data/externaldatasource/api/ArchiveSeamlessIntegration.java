package nl.ixvodex.fews.system.data.externaldatasource.api;

import nl.ixvodex.util.Disposable;

/**
 * Primary import queue controls shared by the forecast, historical and simulated integrations.
 */
public interface ArchiveSeamlessIntegration extends Disposable {

	/**
	 * Start import action of primary queue
	 *
	 * <b>Post conditions</b><br>
	 * Try to obtain data from primary archive
	 */
	void importFromPrimaryQueue();

	/**
	 * Clear import action of primary queue
	 *
	 * <b>Post conditions</b><br>
	 * removes data importRequests from queue for primary archive
	 */
	void clearDataImportRequestQueue();

	/**
	 * Checks if the primary queue has non-processed data import request
	 */
	boolean hasQueuedPrimaryDataImportRequests();

}
