package nl.ixvodex.fews.master.data.synchdata;

import java.util.List;

import nl.ixvodex.fews.master.common.root.MCException;

/**
 * Results are read either all at once or in pages through getNextResults. close should be called
 * to release the underlying resources.
 */
public interface SynchQuery<T extends SynchData>
{
	/**
	 * Get all results
	 *
	 * @throws MCException
	 */
	public List<T> getAllResults() throws MCException;

	/**
	 * Get the next results. It could return less if the actual number of
	 * results have been reached.
	 *
	 * @throws MCException
	 */
	public List<T> getNextResults(int theOffset, int theCount) throws MCException;

	/**
	 * @return true if there are more results that have not been retrieved yet.
	 */
	public boolean hasResults();

	/**
	 * Get the estimated number of resulting records for this query.
	 *
	 * @return as estimation of the number of resulting records.
	 * @throws MCException
	 *             in case the estimation fails or is not supported.
	 */
	public int estimateLength() throws MCException;

	/**
	 * Close underlying resources in the query.
	 */
	public void close() throws MCException;
}
