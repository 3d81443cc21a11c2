/*
 * Merges the stored rows of external historical time series into fewer, longer rows. For each
 * configured task, run builds the time series sets and rejects any set that is not external
 * historical. process then splits the overall stored period into fixed windows of the task's
 * maximum length. In each window it reads every overlapping series over the span its needed blobs
 * cover, and writes that span back as one array, unless an existing combined blob is still
 * current. The view and both counters are instance state shared by every task in a run.
 */
package nl.ixvodex.fews.system.plugin.amalgamate;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.AmalgamateModuleComplexType;
import nl.ixvodex.fews.castor.AmalgamateTaskComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.AbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class AmalgamateModule extends AbstractWorkflowPlugin implements WorkflowPlugin {

	/** logger to use by this class */
	private static final Logger log = Logger.getLogger(AmalgamateModule.class);

	/**
	 * Created in run; both process methods use it, so run must come first.
	 */
	private TimeSeriesView timeSeriesView;

	/**
	 * Running total of needed blobs read into combined arrays, summed over all tasks.
	 */
	private int numberOfBlobsMerged = 0;

	/**
	 * Incremented once for each combined array written.
	 */
	private int numberOfBlobsCreated = 0;

	@Override
	public void run( final DataStore dataStore, final TaskRunDescriptor taskRunDescriptor, final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble ) throws WorkflowPluginException,
			DataStoreException {
		// Runs before the inherited getters used below, such as getConfigFile, getRegionConfig and
		// getEnsemble.
		super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble);
		
		AmalgamateModuleComplexType castor = (AmalgamateModuleComplexType)dataStore.getConfig().getUnmarshaller().unmarshal2(getConfigFile(),AmalgamateModuleComplexType.class);
		timeSeriesView = dataStore.createTimeSeriesView(super.getModuleInstanceRunDescriptor( ));
		// These view settings are applied once here and hold for every load, read and write of
		// every task.
		timeSeriesView.setOnlyModifiedPartOfExternalArraysStored(false);
		timeSeriesView.setOnlyModifiedPartOfSimulatedArraysStored(false);
		timeSeriesView.setValidationEventLogged(false);

		try{
			// Tasks run in configuration order. A failing check or conversion stops the remaining
			// tasks.
			for (int i = 0 , n = castor.getTaskCount(); i < n; i++) {
				AmalgamateTaskComplexType task = castor.getTask(i);
				TimeSeriesSets timeSeriesSets = getTimeSeriesSets(task);
				checkTimeSeriesSets(timeSeriesSets);
				// Sets the window length that process uses to cut the total period.
				long maximumCombinedBlobLengthMillis = CastorUtils.createTimeSpanFromCastor(task.getMaximumCombinedBlobLength());
				process(timeSeriesSets, maximumCombinedBlobLengthMillis);
			}
		}catch (ValidationException e){
			// Wraps the castor validation failure from the time span conversion so run keeps its
			// declared exceptions.
			throw new DataStoreException(e);
		}
		// Counts are totals over all tasks of this run.
		log.info(numberOfBlobsMerged + " time series rows merged to " + numberOfBlobsCreated + " time series rows");
	}

	/**
	 * Throws at the first set whose type is not EXTERNAL_HISTORICAL. An empty collection passes.
	 */
	public void checkTimeSeriesSets( final TimeSeriesSets timeSeriesSets ) throws WorkflowPluginException {
		for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
			TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
			if (timeSeriesSet.getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL){
				throw new WorkflowPluginException("Only external historical time series allowed for amalgamate module:" +
						(getConfigFile()) );
			}
		}
	}

	/**
	 * Converts each configured set against the region config, keeping configuration order. No sets
	 * gives an empty collection.
	 */
	public TimeSeriesSets getTimeSeriesSets( final AmalgamateTaskComplexType task ) throws DataStoreException,WorkflowPluginException {
		TimeSeriesSet[] res = new TimeSeriesSet[task.getTimeSeriesSetCount()];
		for (int i = 0; i < res.length; i++) {
			TimeSeriesSetComplexType complexType = task.getTimeSeriesSet(i);
			try {
				res[i] = TimeSeriesSet.createFromCastor(complexType, super.getRegionConfig());
			}catch (ValidationException e){
				throw new WorkflowPluginException(e.getMessage(), e);
			}
		}
		return new TimeSeriesSets(res);
	}

	public void process( final TimeSeriesSets timeSeriesSets, final long maximumCombinedBlobLengthMillis ) throws DataStoreException {
		FewsTimeSeriesHeaders timeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(timeSeriesSets, super.getEnsemble( ));
		Period period = getPeriod(timeSeriesHeaders);
		// Windows use the given maximum length as their span, so one combined row never covers
		// more than that length.
		Period[] fixedPeriods = period.getFixedPeriods(0L, maximumCombinedBlobLengthMillis);
		for (int i = 0; i < fixedPeriods.length; i++) {
			Period fixedPeriod = fixedPeriods[i];
			FewsTimeSeriesHeaders headers = getDescriptors(timeSeriesHeaders, fixedPeriod);
			// The load and unload calls bracket each window, so only that window's headers are
			// loaded while they are processed.
			timeSeriesView.load(headers);
			for (int j = 0, n = headers.size(); j < n; j++) {
				 process(headers.get(j));
			}
			timeSeriesView.unload();
		}
	}

	/**
	 * Keeps only headers whose stored period overlaps the window, each copied with the window as
	 * its view period. For example, with a window of [10,20], a header stored over [0,30] is kept
	 * as [10,20], and one stored over [25,30] is dropped.
	 */
	private FewsTimeSeriesHeaders getDescriptors( final FewsTimeSeriesHeaders timeSeriesHeaders, final Period fixedPeriod ) {
		List res = new ArrayList<>(timeSeriesHeaders.size());
		for (int i = 0, n = timeSeriesHeaders.size(); i < n; i++) {
			FewsTimeSeriesHeader header = timeSeriesHeaders.get(i);
			if (header.getStoredViewPeriod().isAnyTimeCommon(fixedPeriod))
				res.add(header.createCopyNewViewPeriod(fixedPeriod));
		}
		FewsTimeSeriesHeader[] array = (FewsTimeSeriesHeader[])(FewsTimeSeriesHeader[])  res.toArray(new FewsTimeSeriesHeader[res.size()]);
		return new FewsTimeSeriesHeaders(array);
	}

	/**
	 * Returns the span from the earliest start to the latest end. For example, [5,10] and [8,20]
	 * give [5,20]. With no headers it returns NEVER.
	 */
	private Period getPeriod( final FewsTimeSeriesHeaders timeSeriesHeaders ) {
		if (timeSeriesHeaders.size() == 0){
			return Period.NEVER;
		}
		long startTime = Long.MAX_VALUE;
		long endTime = Long.MIN_VALUE;
		for (int i = 0, n = timeSeriesHeaders.size(); i < n; i++) {
			Period period = timeSeriesHeaders.get(i).getStoredViewPeriod();
			startTime = Math.min(startTime, period.getStartTime());
			endTime = Math.max(endTime, period.getEndTime());
		}
		return new Period(startTime, endTime);
	}

	private void process( final FewsTimeSeriesHeader timeSeriesHeader ) throws DataStoreException {
		TimeSeriesBlob[] neededBlobs = timeSeriesView.getNeededBlobs(timeSeriesHeader);
		if (neededBlobs.length == 0){
			return;
		}

		// Takes the span of all needed blobs, clipped to the header's stored period. For example,
		// blobs [3,7] and [6,12] with a header of [5,10] give [5,10].
		Period maxPeriod = getPeriod(neededBlobs).getCommon(timeSeriesHeader.getStoredViewPeriod());
		if (maxPeriod == Period.NEVER) // not combinable
			return;

		FewsTimeSeriesHeader maxPeriodTimeSeriesHeader = timeSeriesHeader.createCopyNewViewPeriod(maxPeriod);

		TimeSeriesBlob newestAmalgamateBlob = getLatestAmalgamateBlob(neededBlobs, maxPeriodTimeSeriesHeader);
		// Skips the write when a combined blob for exactly this period and expiry already exists
		// and no shorter-lived blob that sorts at or before it would change it.
		if (newestAmalgamateBlob != null && isAmalgamateBlobUpToDate(newestAmalgamateBlob, neededBlobs)){
			return;
		}

		// One array is read for the whole span, so its values come from all the needed blobs
		// together.
		TimeSeriesArray timeSeriesArray = timeSeriesView.read(new FewsTimeSeriesHeaders(maxPeriodTimeSeriesHeader)).get(0);
		numberOfBlobsMerged += neededBlobs.length;
		this.numberOfBlobsCreated++;
		timeSeriesView.setValidatedOnWrite(false);
		timeSeriesView.write(new TimeSeriesArrays(timeSeriesArray));
	}

	/**
	 * Check whether an amalgamatedBlob is up to date. A needed blob with a shorter expiryTimeSpan
	 * than the amalgamated blob that does not sort after it makes the amalgamated blob outdated.
	 */
	private boolean isAmalgamateBlobUpToDate( final TimeSeriesBlob amalgamateBlob, final TimeSeriesBlob[] neededBlobs ) {
		assert amalgamateBlob != null;
		assert neededBlobs != null;
		assert neededBlobs.length > 0;
		for (int i = 0; i < neededBlobs.length; i++) {
			TimeSeriesBlob blob = neededBlobs[i];
			// For example, a needed blob with a 1 day expiry against a 30 day combined blob makes
			// it outdated, unless the needed blob sorts after it.
			if (blob.getExpiryTimeSpanMillis() < amalgamateBlob.getExpiryTimeSpanMillis() && blob.compareTo(amalgamateBlob) <= 0){
				return false;
			}
		}
		return true;
	}

	/**
	 * Get the blob for the maxPeriodTimeSeriesHeaders used to merge all blobs.
	 * This is the first blob in sort order whose period equals the header period and whose
	 * expiryTimeSpan equals that of the header's time series set.
	 * The methods returns null if no existing blob can be found.
	 */
	private TimeSeriesBlob getLatestAmalgamateBlob( final TimeSeriesBlob[] blobs, final FewsTimeSeriesHeader header ) {
		// The asserts hold only when assertions are enabled. With the strict comparison, the
		// earlier-seen blob wins a tie in sort order.
		assert blobs.length > 0;
		TimeSeriesBlob res = null;
		Period period = header.getStoredViewPeriod();
		for (int i = 0; i < blobs.length; i++) {
			TimeSeriesBlob blob = blobs[i];
			if (blob.getPeriod().equals(period) && blob.getExpiryTimeSpanMillis() == header.getTimeSeriesSet().getExpiryTimeSpanMillis()){
				if (res == null || blob.compareTo(res) < 0){
					res = blob;
				}
			}
		}
		return res;
	}

	/**
	 * Same min start and max end rule as for headers. The caller has already returned on an empty
	 * array.
	 */
	private Period getPeriod( final TimeSeriesBlob[] blobs ) {
		assert blobs.length > 0;
		long startTime = Long.MAX_VALUE;
		long endTime = Long.MIN_VALUE;
		for (int i = 0; i < blobs.length; i++) {
			TimeSeriesBlob blob = blobs[i];
			Period period = blob.getPeriod();
			startTime = Math.min(startTime, period.getStartTime());
			endTime = Math.max(endTime, period.getEndTime());
		}
		return new Period(startTime, endTime);
	}

}
