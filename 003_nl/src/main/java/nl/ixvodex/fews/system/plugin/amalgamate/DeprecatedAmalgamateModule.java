/*
 * Amalgamates stored external historical time series: for each configured task it finds the blobs
 * holding each series and rewrites their data as one combined blob per fixed-length window. run
 * sets up the inherited plugin state, the blob store, the default expiry span and a time series
 * view, then for each task builds and checks its time series sets and calls process. process spans
 * all headers with one period, cuts it into aligned windows through getFixedPeriods and
 * splitPeriod, and passes each overlapping header, narrowed to a window, to the private process.
 * That method skips a header when no blobs are needed or an up to date amalgamate blob exists;
 * otherwise it reads the series and writes it back through the view.
 */
package nl.ixvodex.fews.system.plugin.amalgamate;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.AmalgamateModuleComplexType;
import nl.ixvodex.fews.castor.AmalgamateTaskComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewUtils;
import nl.ixvodex.fews.system.plugin.DeprecatedAbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Deprecated class, do not use it in new projects/implementations anymore.
 */
@Deprecated
public class DeprecatedAmalgamateModule extends DeprecatedAbstractWorkflowPlugin implements WorkflowPlugin {

	private static final Logger log = Logger.getLogger(DeprecatedAmalgamateModule.class);

	/**
	 * Passed to clearCache in the finally block of the per-header process, so it is cleared after
	 * each header is handled.
	 */
	private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(10000);
	/**
	 * Created in run, and both process methods read and write through it, so run must have been
	 * called on this instance before either is used.
	 */
	private TimeSeriesView timeSeriesView;
	/**
	 * Summed over every task of this instance and logged at the end of run: merged grows by the
	 * number of needed blobs, created by one per rewritten header.
	 */
	private int numberOfBlobsMerged = 0;
	private int numberOfBlobsCreated = 0;
	/**
	 * Long.MIN_VALUE until run copies the blob store default; it is matched when a time series set
	 * has no expiry span of its own.
	 */
	private long defaultExpiryTimeSpanMillis = Long.MIN_VALUE;
	private TimeSeriesBlobs blobs;

	public DeprecatedAmalgamateModule() {
		super();
	}

	@Override
	public void run(final DataStore dataStore, final TaskRunDescriptor taskRunDescriptor,
	                final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble, final ConfigFile moduleConfigFile)
			throws Exception {
		super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble, moduleConfigFile);
		blobs = dataStore.getRuns().getTimeSeriesBlobs();

		final AmalgamateModuleComplexType castor = (AmalgamateModuleComplexType) getConfigFile().unmarshal(
				AmalgamateModuleComplexType.class, taskRunDescriptor);
		defaultExpiryTimeSpanMillis = dataStore.getRuns().getTimeSeriesBlobs().getDefaultExpiryTimeSpanMillis();
		timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);

		// Full arrays are stored, validation on write is off, and deleted values are not removed
		// on read, so what is written back holds the whole series as read.
		timeSeriesView.setOnlyModifiedPartOfExternalArraysStored(false);
		timeSeriesView.setOnlyModifiedPartOfSimulatedArraysStored(false);
		timeSeriesView.setValidatedOnWrite(false);
		timeSeriesView.setRemoveDeletedOnRead(false);

		final int n = castor.getTaskCount();
		for (int i = 0; i < n; i++) {
			final AmalgamateTaskComplexType task = castor.getTask(i);
			final TimeSeriesSets timeSeriesSets = getTimeSeriesSets(task);
			checkTimeSeriesSets(timeSeriesSets);
			// The window length for this task; process cuts the overall period into aligned pieces
			// of this length.
			final long maximumCombinedBlobLengthMillis = CastorUtils.createTimeSpanFromCastor(task.getMaximumCombinedBlobLength());
			process(timeSeriesSets, maximumCombinedBlobLengthMillis);
		}

		if (log.isInfoEnabled()) {
			log.info(numberOfBlobsMerged + " time series rows merged to " + numberOfBlobsCreated + " time series rows");
		}
	}

	/**
	 * Rejects the task at the first set whose type is not external historical; the message names
	 * the config file.
	 */
	public void checkTimeSeriesSets(final TimeSeriesSets timeSeriesSets) throws WorkflowPluginException {
		final int n = timeSeriesSets.size();
		for (int i = 0; i < n; i++) {
			final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
			if (timeSeriesSet.getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL) {
				throw new WorkflowPluginException("Only external historical time series allowed for amalgamate module:"
						+ getConfigFile());
			}
		}
	}

	/**
	 * Converts each castor set, in order, into a TimeSeriesSet. A ValidationException is rethrown
	 * as WorkflowPluginException with the cause kept, while a DataStoreException propagates
	 * unchanged.
	 */
	public TimeSeriesSets getTimeSeriesSets(final AmalgamateTaskComplexType task) throws DataStoreException,
			WorkflowPluginException {
		final int size = task.getTimeSeriesSetCount();
		final TimeSeriesSet[] res = new TimeSeriesSet[size];
		for (int i = 0; i < size; i++) {
			final TimeSeriesSetComplexType complexType = task.getTimeSeriesSet(i);
			try {
				res[i] = TimeSeriesSet.createFromCastor(complexType, getTaskRunDescriptor());
			}
			catch (ValidationException e) {
				throw new WorkflowPluginException(e.getMessage(), e);
			}
		}
		return new TimeSeriesSets(res);
	}

	public void process(final TimeSeriesSets timeSeriesSets, final long maximumCombinedBlobLengthMillis)
			throws Exception {
		final FewsTimeSeriesHeaders timeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(timeSeriesSets);

		final Period period = getPeriod(timeSeriesHeaders);
		// Windows are anchored at time 0, so they fall on the same grid wherever the data starts.
		// With no headers the period is Period.NEVER and no windows are returned, so nothing is
		// done.
		final Period[] fixedPeriods = getFixedPeriods(period, 0, maximumCombinedBlobLengthMillis);
		for (Period fixedPeriod : fixedPeriods) {
			final FewsTimeSeriesHeaders headers = getDescriptors(timeSeriesHeaders, fixedPeriod);
			final int n = headers.size();
			for (int j = 0; j < n; j++) {
				process(headers.get(j));
			}
		}
	}

	/**
	 * Keeps only headers whose stored view period overlaps the window and copies each one with the
	 * whole window as its view period; the result is empty when none overlap.
	 */
	private FewsTimeSeriesHeaders getDescriptors(final FewsTimeSeriesHeaders timeSeriesHeaders,
	                                             final Period fixedPeriod) {
		final List res = new ArrayList(timeSeriesHeaders.size());
		int n = timeSeriesHeaders.size();
		for (int i = 0; i < n; i++) {
			final FewsTimeSeriesHeader header = timeSeriesHeaders.get(i);
			if (header.getStoredViewPeriod().isAnyTimeCommon(fixedPeriod)) {
				res.add(header.createCopyNewViewPeriod(fixedPeriod));
			}
		}
		final FewsTimeSeriesHeader[] array = (FewsTimeSeriesHeader[]) res.toArray(new FewsTimeSeriesHeader[0]);
		return new FewsTimeSeriesHeaders(array);
	}

	/**
	 * Takes the earliest start and latest end of all stored view periods, so [10,20] and [15,30]
	 * give [10,30]; no headers gives Period.NEVER.
	 */
	private Period getPeriod(final FewsTimeSeriesHeaders timeSeriesHeaders) {
		if (timeSeriesHeaders.size() == 0) {
			return Period.NEVER;
		}
		else {
			long startTime = Long.MAX_VALUE;
			long endTime = Long.MIN_VALUE;
			for (int i = 0, n = timeSeriesHeaders.size(); i < n; i++) {
				final Period period = timeSeriesHeaders.get(i).getStoredViewPeriod();
				startTime = Math.min(startTime, period.getStartTime());
				endTime = Math.max(endTime, period.getEndTime());
			}
			return new Period(startTime, endTime);
		}
	}

	/**
	 * Checks if there are any blobs to amalgamate. If that's the case and no up to date amalgamate blob exists,
	 * the data is read and written again as one amalgamate blob.
	 *
	 * @param timeSeriesHeader header for which needed blobs should be amalgamated.
	 */
	private void process(final FewsTimeSeriesHeader timeSeriesHeader) throws Exception {
		// Queries this single header across the blob store's time series groups; the returned
		// blobs are reference counted until the finally block releases them.
		final TimeSeriesQueries timeSeriesQueries = TimeSeriesViewUtils.getTimeSeriesQueries(
				new FewsTimeSeriesHeaders(timeSeriesHeader), getDataStore().getRuns().getTimeSeriesBlobs().getTimeSeriesGroups());
		// This local array hides the blobs field, which is still reached as this.blobs.
		final TimeSeriesBlob[] blobs = this.blobs.incrementReferenceCounter(timeSeriesQueries);
		try {
			// find blobs to merge
			final IntSet referencedLocalIntIds = TimeSeriesBlob.getLocalIntIdSet(blobs);
			final IntSet referencedTimeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(blobs);
			final TimeSeriesBlob[] neededBlobs = timeSeriesView.getNeededBlobs(timeSeriesHeader,
					referencedLocalIntIds, referencedTimeSeriesGroups);
			if (neededBlobs.length == 0) {
				return;
			}

			// we need to read the data which is stored in the needed blobs, lets find which period they cover
			final Period maxPeriod = TimeSeriesBlob.getJoinedPeriod(neededBlobs).getCommon(timeSeriesHeader.getStoredViewPeriod());
			// Only the part of the header's period that the needed blobs cover is read;
			// Period.NEVER, compared by identity, means they do not overlap it.
			if (maxPeriod == Period.NEVER) {
				return;
			}
			// The copy limits both the amalgamate blob search and the read to this overlap.
			final FewsTimeSeriesHeader maxPeriodTimeSeriesHeader = timeSeriesHeader.createCopyNewViewPeriod(maxPeriod);

			// finally, check if the amalgamate blob is up to date, only amalgamate if not up till date
			final TimeSeriesBlob newestAmalgamateBlob = getLastCreatedAmalgamateBlob(neededBlobs, maxPeriodTimeSeriesHeader);
			// Returns without writing when an amalgamate blob with exactly this period and expiry
			// span exists and no needed blob makes it stale.
			if (newestAmalgamateBlob != null && isAmalgamateBlobUpToDate(newestAmalgamateBlob, neededBlobs)) {
				return;
			}

			// read the time series and write it.
			final TimeSeriesArray timeSeriesArray = this.timeSeriesView.read(maxPeriodTimeSeriesHeader);
			// The whole overlap is written through the view as one array, giving one new blob for
			// this header; the counters change before the write.
			numberOfBlobsMerged += neededBlobs.length;
			numberOfBlobsCreated++;
			this.timeSeriesView.write(timeSeriesArray);
		}
		finally {
			// Runs on every exit path, including the early returns above, so the reference counts
			// taken before the try are always released.
			this.blobs.clearCache(cache);
			this.blobs.decrementReferenceCounter(blobs);
		}
	}

	/**
	 * returns true if the amalgamate blob is still up to date. False when it can be extended with the oldblobs
	 * @return true if the amalgamate blob is still up to date, false otherwise
	 */
	private boolean isAmalgamateBlobUpToDate(TimeSeriesBlob amalgamateBlob, TimeSeriesBlob[] neededBlobs) {
		// The blob is stale as soon as one needed blob has a shorter expiry span and sorts at or
		// before it under compareTo, the order in which getLastCreatedAmalgamateBlob keeps the
		// smallest as newest. A blob equal to it under compareTo also makes it stale.
		assert(amalgamateBlob != null);
		assert(neededBlobs != null);
		assert(neededBlobs.length > 0);

		for (int i = 0; i < neededBlobs.length; i++)
		{
			TimeSeriesBlob blob = neededBlobs[i];
			// if there's a blob within the period of the amalgamate blob which is not an amalgamate blob, the blob should be updated
			if (blob.getExpiryTimeSpanMillis() < amalgamateBlob.getExpiryTimeSpanMillis() && blob.compareTo(amalgamateBlob) <= 0) {
				return false;
			}
		}

		return true;
	}

	/**
	 * searches for an amalgamate blob with the period and expiry time span of the header. Returns the last entry.
	 * @param blobs blobs from which the amalgamate blob should be selected
	 * @param maxPeriodTimeSeriesHeader header which defines the timespan of whatever is stored in the blob
	 * @return the last created amalgamate blob
	 */
	private TimeSeriesBlob getLastCreatedAmalgamateBlob(final TimeSeriesBlob[] blobs, final FewsTimeSeriesHeader maxPeriodTimeSeriesHeader) {
		assert(blobs.length > 0);
		TimeSeriesBlob res = null;
		// search for a amalgamate blob
		Period period = maxPeriodTimeSeriesHeader.getStoredViewPeriod();
		// Long.MIN_VALUE means the set has no expiry span of its own, so the store default read in
		// run is matched instead.
		final long expiryTimeSpanMillis = maxPeriodTimeSeriesHeader.getTimeSeriesSet().getExpiryTimeSpanMillis();
		long expiryTimeSpanToMatch = (expiryTimeSpanMillis != Long.MIN_VALUE) ? expiryTimeSpanMillis : defaultExpiryTimeSpanMillis;

		for (int i = 0; i < blobs.length; i++)
		{
			TimeSeriesBlob blob = blobs[i];
			// Only an exact period match counts. Among the matches, the one that sorts first under
			// compareTo is kept, and null is returned when none match.
			if (blob.getPeriod().equals(period) && blob.getExpiryTimeSpanMillis() == expiryTimeSpanToMatch)
			{
				// if not already found, or if it's created later than what is found
				if (res == null || blob.compareTo(res) < 0)
				{
					res = blob;
				}
			}
		}
		return res;
	}


	/**
	 * ANY_TIME and periods without a start or end throw IllegalArgumentException, and NEVER gives
	 * an empty array. The start is floored onto the grid anchored at anyFixedPeriodStartTime and
	 * the end onto that grid shifted by one length. When both land on the same point, the start
	 * moves back one length, and the result is cut by splitPeriod.
	 */
	public static Period[] getFixedPeriods(final Period period, final long anyFixedPeriodStartTime,
	                                       final long fixedPeriodLengthMillis) {
		if (period == Period.ANY_TIME) {
			throw new IllegalArgumentException("period == Period.ANY_TIME");
		}
		if (!period.hasStart()) {
			throw new IllegalArgumentException("!period.hasStart()");
		}
		if (!period.hasEnd()) {
			throw new IllegalArgumentException("!period.hasEnd()");
		}
		if (period == Period.NEVER) {
			return Period.EMPTY_ARRAY;
		}

		final long startTime = period.getStartTime();
		final long endTime = period.getEndTime();

		assert (endTime >= startTime);
		long start = DateUtils.floorTime(startTime, anyFixedPeriodStartTime, fixedPeriodLengthMillis);
		long end = DateUtils.floorTime(endTime, anyFixedPeriodStartTime + fixedPeriodLengthMillis, fixedPeriodLengthMillis);

		// make sure the period covers at least one fixed period length
		if (start == end)
			start -= fixedPeriodLengthMillis;

		// After that widening the span is at least one length, so splitPeriod returns at least one
		// window.
		assert (end >= start);
		assert (end - start >= fixedPeriodLengthMillis);
		final Period p = new Period(start, end);
		return splitPeriod(p, fixedPeriodLengthMillis);
	}

	/**
	 * Cuts the period into ceil(duration / maxLengthSubPeriod) consecutive pieces of full length,
	 * with the last taking the remainder; a 50-hour period with 24-hour pieces gives 24h, 24h and
	 * 2h. A period of zero duration gives an empty array, and an open start or end throws
	 * IllegalStateException.
	 */
	private static Period[] splitPeriod(final Period period, final long maxLengthSubPeriod) {
		final long startTime = period.getStartTime();
		final long endTime = period.getEndTime();
		if (startTime == Long.MIN_VALUE) {
			throw new IllegalStateException("startTime == Long.MIN_VALUE");
		}
		if (endTime == Long.MAX_VALUE) {
			throw new IllegalStateException("endTime == Long.MAX_VALUE");
		}

		// The division is done in double and rounded up, so any remainder adds one more piece.
		final int periodCount = (int) Math.ceil((double) period.getDuration() / (double) maxLengthSubPeriod);
		if (periodCount == 0) {
			return Period.EMPTY_ARRAY;
		}
		if (periodCount == 1) {
			return new Period[] { period };
		}

		final Period[] res = new Period[periodCount];
		long newBeginTime = startTime;
		for (int i = 0; i < periodCount - 1; i++) {
			final long newEndTime = newBeginTime + maxLengthSubPeriod;
			res[i] = new Period(newBeginTime, newEndTime);
			newBeginTime = newEndTime;
		}
		// The last piece ends exactly at endTime, so the pieces cover the period with no gap and
		// no overlap.
		res[periodCount - 1] = new Period(newBeginTime, endTime);
		return res;
	}
}
