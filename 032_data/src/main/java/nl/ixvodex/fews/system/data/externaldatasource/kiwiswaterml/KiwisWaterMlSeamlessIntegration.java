/*
 * Fills gaps in regular external historical time series by downloading the missing stretches from
 * the configured WaterML server. createImportRequestsForObservedData clips the observation period
 * to t0, finds the runs of missing values in each suitable array and queues one DownloadRequest
 * per run. importFromPrimaryQueue drains that queue, giving each request its own content handler
 * and parser, and runs the parse, flush and missing-value marking as tasks on the supplied thread
 * pool, then waits for all of them. The secondary queue and the yearly-download methods do nothing
 * here.
 */
package nl.ixvodex.fews.system.data.externaldatasource.kiwiswaterml;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ThreadPoolExecutor;

import nl.ixvodex.fews.castor.DelayComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.system.KiwisWaterML;
import nl.ixvodex.fews.system.data.config.timeDelays.TimeDelays;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.externaldatasource.api.ExternalHistoricalSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.util.ArchiveIntegrationUtil;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.timeseriesparsers.WaterMlServerParser;
import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class KiwisWaterMlSeamlessIntegration implements ExternalHistoricalSeamlessIntegration
{
	private static final Logger log = LogManager.getLogger();

	private final KiwisWaterML kiwisWaterML;
	private final RegionConfig regionConfig;
	private final DataStore dataStore;
	private final IdMap idMap;
	private final URL url;
	/**
	 * Construction time. It caps every request period, and it is the view time of the import
	 * views, so data after this instant is never requested.
	 */
	private final long t0;

	/**
	 * One gap of one series: the header to fetch and the period that the gap covers.
	 */
	private record DownloadRequest(FewsTimeSeriesHeader header, Period period)
	{
	}

	/**
	 * Filled by createDownloadRequest and drained by importFromPrimaryQueue; add appends to the
	 * tail and pop takes from the head, so requests are handled in the order they were found.
	 */
	private final ConcurrentLinkedDeque<DownloadRequest> primaryImportQueue = new ConcurrentLinkedDeque<>();
	private ThreadPoolExecutor threadPoolExecutor;

	public KiwisWaterMlSeamlessIntegration(final KiwisWaterML kiwisWaterML, final RegionConfig regionConfig, final DataStore dataStore, final ThreadPoolExecutor threadPoolExecutor)
	{
		this.kiwisWaterML = kiwisWaterML;
		this.regionConfig = regionConfig;
		this.dataStore = dataStore;
		this.threadPoolExecutor = threadPoolExecutor;
		// May be null; in that case the content handlers get no id map.
		this.idMap = ArchiveIntegrationUtil.getIdMap(kiwisWaterML.idMap(), dataStore.getConfig(), regionConfig);
		t0 = System.currentTimeMillis();

		try
		{
			// A malformed server URL fails construction after logging, so an instance always holds
			// a usable URL.
			this.url = new URL(kiwisWaterML.serverUrl());
		}
		catch (MalformedURLException e)
		{
			log.error("Config.Error: Cannot import data from WISKI Archive seamless integration, configured URL is not valid.");
			throw new RuntimeException(e);
		}
	}

	private TimeSeriesImportContentHandler getTimeSeriesImportContentHandler() throws DataStoreException
	{
		// A fresh view and handler are built for each request, because getWantedHeaders narrows
		// the handler's time series sets to that request's location.
		final TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(), regionConfig, t0);
		timeSeriesView.setGeometryAndRelationPeriod(Period.ANY_TIME);
		timeSeriesView.setAllowDummyModuleRuns(true);
		timeSeriesView.setValidatedOnWrite(false);
		timeSeriesView.setRemoveArchiveMissingOnRead(false);
		return new TimeSeriesImportContentHandler(dataStore, timeSeriesView);
	}

	@Override
	public void importFromPrimaryQueue()
	{
		try (CloseableCompletionService completionService = new CloseableCompletionService(threadPoolExecutor, true))
		{
			while (!primaryImportQueue.isEmpty())
			{
				final TimeSeriesImportContentHandler timeSeriesImportContentHandler = getTimeSeriesImportContentHandler();
				if (idMap != null)
				{
					timeSeriesImportContentHandler.setIdMap(idMap);
				}
				final DownloadRequest downloadRequest = primaryImportQueue.pop();
				// This must run before createParser, because the parser is given the headers that
				// this call derives from the handler.
				final TimeSeriesHeader[] wantedHeaders = getWantedHeaders(downloadRequest, timeSeriesImportContentHandler);
				final WaterMlServerParser waterMlServerParser = createParser(downloadRequest, wantedHeaders, kiwisWaterML);
				addMissingValuesText(timeSeriesImportContentHandler);
				addMissingValues(timeSeriesImportContentHandler);
				setUnitConversion(timeSeriesImportContentHandler);
				timeSeriesImportContentHandler.setConvertDatum(kiwisWaterML.convertDatum());
				if (kiwisWaterML.auth2TokenProvider() != null)
				{
					waterMlServerParser.setAuthTokenProvider(kiwisWaterML.auth2TokenProvider());
				}
				if (kiwisWaterML.timeDelays() != null)
				{
					timeSeriesImportContentHandler.setTimeDelays(TimeDelays.createFromCastor(kiwisWaterML.timeDelays().toArray(DelayComplexType[]::new), regionConfig));
				}
				// Stops queueing new tasks once the thread is interrupted; the
				// InterruptedException catch below sets the interrupt flag again rather than
				// rethrowing.
				ThreadUtils.checkInterrupted();
				completionService.submit(() ->
				{
					try
					{
						// Each task catches and logs its own exception, so a failing download does
						// not stop the other queued requests.
						waterMlServerParser.setFewsTimeSeriesHeaderInfo(downloadRequest.header().toString());
						waterMlServerParser.parse(url, null, null, timeSeriesImportContentHandler);
						ThreadUtils.checkInterrupted();
						// Flushing before writeMissingValues lets its read see the values that
						// were just imported, so only steps that are still missing remain to be
						// handled.
						timeSeriesImportContentHandler.flush();
						writeMissingValues(downloadRequest, regionConfig);
					}
					catch (Exception e)
					{
						log.error(e);
					}
					return null;
				});
			}
			// Blocks until every submitted task has finished, before the completion service is
			// closed.
			completionService.takeAll();
		}
		catch (DataStoreException e)
		{
			log.error("Unable to import data from WISKI seamless integration. Reason: {}", e.getMessage());
			throw new RuntimeException(e);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		catch (Exception e)
		{
			log.error("Unable to import data from WISKI seamless integration. Reason: {}", e.getMessage());
		}
	}

	private void setUnitConversion(TimeSeriesImportContentHandler timeSeriesImportContentHandler)
	{
		// If no id is configured, values are stored unconverted; an id with no matching config is
		// logged and also leaves values unconverted.
		if (kiwisWaterML.unitConversionsId() == null)
		{
			return;
		}
		UnitConversions fromCastor = dataStore.getConfig().getDefaultUnitConversions(kiwisWaterML.unitConversionsId());
		if (fromCastor == null)
		{
			log.error("Unit conversion " + kiwisWaterML.unitConversionsId() + " was not found");
			return;
		}
		timeSeriesImportContentHandler.setUnitConversions(fromCastor);
	}

	private void addMissingValuesText(TimeSeriesImportContentHandler timeSeriesImportContentHandler)
	{
		// Each configured text is registered with the handler as a missing-value marker.
		List<String> missingValuesText = kiwisWaterML.missingValueText();
		if (missingValuesText == null)
		{
			return;
		}
		for (String missingText : missingValuesText)
		{
			timeSeriesImportContentHandler.addMissingValue(missingText);
		}
	}

	private void addMissingValues(TimeSeriesImportContentHandler timeSeriesImportContentHandler)
	{
		// Each configured number is registered as a missing-value marker as well.
		float[] missingValues = kiwisWaterML.missingValues();
		if (missingValues == null)
		{
			return;
		}
		for (float missingValue : missingValues)
		{
			timeSeriesImportContentHandler.addMissingValue(missingValue);
		}
	}

	private void writeMissingValues(DownloadRequest request, RegionConfig regionConfig) throws DataStoreException
	{
		// A separate view at the current time whose header period is forced to the request period,
		// so the read below covers exactly the requested gap.
		final TimeSeriesView archiveTimeSeriesView = dataStore.createTimeSeriesView(
				dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(), regionConfig, System.currentTimeMillis());
		archiveTimeSeriesView.setRemoveArchiveMissingOnRead(false);
		Period period = request.period();
		archiveTimeSeriesView.getHeaderFactory().setOverrulingViewPeriod(period);
		archiveTimeSeriesView.getHeaderFactory().setOverruleViewPeriodAlways(true);
		archiveTimeSeriesView.setValidatedOnWrite(false);
		archiveTimeSeriesView.setTrimMissingsRegularExternalHistoricalWhenOverwritingMissings(false);

		// No array for this header means there is nothing to mark for the period.
		final TimeSeriesArray wantedArray = archiveTimeSeriesView.read(request.header());
		if (wantedArray == null)
		{
			return;
		}

		ThreadUtils.checkInterrupted();

		TimeSeriesArrays wantedArrays = new TimeSeriesArrays(wantedArray);
		// Passes the array just read, with the request period, to the shared archive utility that
		// writes the missing values into the view.
		ArchiveIntegrationUtil.writeMissingValues(wantedArrays, period, archiveTimeSeriesView);
	}

	private static WaterMlServerParser createParser(final DownloadRequest downloadRequest, final TimeSeriesHeader[] wantedHeaders, final KiwisWaterML kiwisWaterML)
	{
		WaterMlServerParser waterMlServerParser = new WaterMlServerParser();
		// Sets the header creation option, the request period and the wanted headers; the
		// properties below supply the request template and the date formats.
		waterMlServerParser.setCreateHeadersWithoutQualifiers(true);
		waterMlServerParser.setPeriod(downloadRequest.period());
		waterMlServerParser.setTimeSeriesHeaders(wantedHeaders);
		Properties.Builder builder = new Properties.Builder();
		builder.addString("requestTemplate", kiwisWaterML.requestTemplate());
		builder.addString("requestDateFormat", kiwisWaterML.requestDateFormat());
		if (kiwisWaterML.requestResponseFormat() != null)
		{
			// The response date format is set only when one is configured.
			builder.addString("responseDateFormat", kiwisWaterML.requestResponseFormat());
		}
		waterMlServerParser.setProperties(builder.build());
		return waterMlServerParser;
	}

	private static TimeSeriesHeader[] getWantedHeaders(DownloadRequest downloadRequest, TimeSeriesImportContentHandler timeSeriesImportContentHandler)
	{
		// A copy of the header's set with the relative view period NEVER, narrowed to this
		// header's location, so the handler wants only the series of this one request.
		TimeSeriesSet createForRelativeViewPeriod = downloadRequest.header().getTimeSeriesSet().createForRelativeViewPeriod(RelativePeriod.NEVER);
		TimeSeriesSet createFor = createForRelativeViewPeriod.createForLocation(downloadRequest.header().getLocation());
		timeSeriesImportContentHandler.setTimeSeriesSets(new TimeSeriesSets(createFor));

		return timeSeriesImportContentHandler.getWantedHeaders();
	}

	@Override
	public void clearDataImportRequestQueue()
	{
		primaryImportQueue.clear();
	}

	@Override
	public boolean hasQueuedPrimaryDataImportRequests()
	{
		return !primaryImportQueue.isEmpty();
	}

	@Override
	public boolean hasQueuedSecondaryDataImportRequests()
	{
		// There is no secondary queue, so this is always false.
		return false;
	}

	@Override
	public void createImportRequestsForObservedData(final Period observationPeriod,
			final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays)
	{
		// A null result from the filter means no array qualifies and nothing is queued.
		final TimeSeriesArrays<FewsTimeSeriesHeader> arrays = kiwisWaterML.seamlessIntegrationFilter().findSuitableTimeSeriesArrays(timeSeriesArrays, regionConfig);
		if (arrays == null)
		{
			return;
		}
		for (int i = 0; i < arrays.size(); i++)
		{
			if (arrays.get(i).getHeader().getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL)
			{
				log.warn("Only external historical time series are supported for WISKI seamless integration.");
				continue;
			}
			// Irregular series are skipped, because getMissingPeriods steps through the array
			// using the header's time step.
			if (!arrays.get(i).getHeader().getTimeStep().isRegular())
			{
				log.warn("WISKI seamless integration does not support irregular time steps.");
				continue;
			}
			createDownloadRequest(observationPeriod, arrays.get(i));
		}
	}

	private void createDownloadRequest(final Period observationPeriod,
			final TimeSeriesArray<FewsTimeSeriesHeader> tsArray)
	{
		// Clipping example: observation 10:00–14:00 with t0 at 12:00 gives 10:00–12:00; a period
		// that starts after t0 queues nothing.
		Period p = observationPeriod;
		if (p.getStartTime() > t0)
		{
			return;
		}
		if (p.getEndTime() > t0)
		{
			p = new Period(p.getStartTime(), t0);
		}
		final Period requestPeriod = p;
		// If the array's non-missing period already contains the whole clipped period, no request
		// is made.
		if (tsArray.getNonMissingPeriod().contains(p))
		{
			return;
		}
		getMissingPeriods(requestPeriod, tsArray).forEach(misr -> primaryImportQueue.add(new DownloadRequest(tsArray.getHeader(),
				misr)));
	}

	private static List<Period> getMissingPeriods(final Period period, final TimeSeriesArray<FewsTimeSeriesHeader> tsArray)
	{
		final TimeStep timeStep = tsArray.getHeader().getTimeStep();
		// A start or end time that is off the time step is moved to the next valid time before its
		// index is looked up; indexOfTime gives -1 when the time is not in the array.
		int indexOfMissingPeriodStart = timeStep.isValidTime(period.getStartTime()) ? tsArray.indexOfTime(period.getStartTime()) : tsArray.indexOfTime(timeStep.nextTime(period.getStartTime()));
		int indexOfMissingPeriodEnd = timeStep.isValidTime(period.getEndTime()) ? tsArray.indexOfTime(period.getEndTime()) : tsArray.indexOfTime(timeStep.nextTime(period.getEndTime()));
		// Long.MIN_VALUE marks that no gap is open; any other value is the start time of the open
		// gap.
		long startTimeOfNan = Long.MIN_VALUE;
		// When the start lies outside the array, a gap is treated as already open from the period
		// start, and the scan begins at index 0.
		if (indexOfMissingPeriodStart == -1)
		{
			startTimeOfNan = period.getStartTime();
			indexOfMissingPeriodStart = 0;
		}
		boolean isLastValueBeforeReqPeriod = false;
		// When the end lies outside the array, the scan runs to the last element, and the stretch
		// after that element may be requested too.
		if (indexOfMissingPeriodEnd == -1)
		{
			indexOfMissingPeriodEnd = tsArray.size() - 1;
			isLastValueBeforeReqPeriod = true;
		}
		List<Period> missingPeriods = new ArrayList<>();
		for (int i = indexOfMissingPeriodStart; i <= indexOfMissingPeriodEnd; i++)
		{
			// NaN counts as missing only when it is not flagged ARCHIVE_MISSING, so steps with
			// that flag are never put into a request.
			final boolean isMissing = Float.isNaN(tsArray.getValue(i)) && tsArray.getFlag(i) != Flag.Bytes.ARCHIVE_MISSING;
			// Steps that neither open nor close a gap are skipped, except at the last index, which
			// must settle any open gap.
			if (nonMissingTimeStepInsideNonMissingPeriod(startTimeOfNan, isMissing, i, indexOfMissingPeriodEnd)
					|| missingTimeStepInsideMissingPeriod(startTimeOfNan, isMissing, i, indexOfMissingPeriodEnd))
			{
				continue;
			}
			// Trace with hourly times 0h–5h, NaN at 2h and 3h, and a period of 0h–5h: the gap
			// opens at 2h; 3h is skipped; 4h is present and closes 2h–4h.
			if (newMissingPeriodStarts(startTimeOfNan, isMissing))
			{
				startTimeOfNan = tsArray.getTime(i);
				// A gap that opens on the last step runs to the end of the period.
				if (i == indexOfMissingPeriodEnd)
				{
					missingPeriods.add(new Period(startTimeOfNan, period.getEndTime()));
				}
			}
			else if (missingPeriodEnds(startTimeOfNan, isMissing))
			{
				// The gap ends at the time of the first present step after it, so that step is
				// included in the request.
				missingPeriods.add(new Period(startTimeOfNan, tsArray.getTime(i)));
				startTimeOfNan = Long.MIN_VALUE;
			}
			else if (i == indexOfMissingPeriodEnd && isOngoingMissingPeriod(startTimeOfNan))
			{
				missingPeriods.add(new Period(startTimeOfNan, period.getEndTime()));
			}
			else if (i == indexOfMissingPeriodEnd && isLastValueBeforeReqPeriod)
			{
				// The array ends before the period end and no gap is open, so the stretch from the
				// last array time to the period end is requested.
				missingPeriods.add(new Period(tsArray.getTime(indexOfMissingPeriodEnd), period.getEndTime()));
			}
		}
		return missingPeriods;
	}

	private static boolean isOngoingMissingPeriod(final long startTimeOfMissing)
	{
		// This and the helpers below test the state of the Long.MIN_VALUE sentinel combined with
		// the current step's missing flag.
		return startTimeOfMissing != Long.MIN_VALUE;
	}

	private static boolean missingPeriodEnds(final long startTimeOfMissing, final boolean isMissing)
	{
		return startTimeOfMissing != Long.MIN_VALUE && !isMissing;
	}

	private static boolean newMissingPeriodStarts(final long startTimeOfNan, final boolean isMissing)
	{
		return startTimeOfNan == Long.MIN_VALUE && isMissing;
	}

	private static boolean missingTimeStepInsideMissingPeriod(final long startTimeOfMissing, final boolean isMissing,
			final int i, final int indexOfMissingPeriodEnd)
	{
		// The check i != end keeps the last step from being skipped, so the ongoing gap is closed
		// there.
		return startTimeOfMissing != Long.MIN_VALUE && isMissing && i != indexOfMissingPeriodEnd;
	}

	private static boolean nonMissingTimeStepInsideNonMissingPeriod(final long startTimeOfNan, final boolean isMissing,
			final int i, final int indexOfMissingPeriodEnd)
	{
		return startTimeOfNan == Long.MIN_VALUE && !isMissing && i != indexOfMissingPeriodEnd;
	}

	@Override
	public void importFromSecondaryQueue()
	{
	}

	@Override
	public Set<Integer> getAvailableYears(final FewsTimeSeriesHeaders fewsTimeSeriesHeaders, final Period period)
	{
		// No yearly availability is offered, so the result is always empty.
		return Collections.emptySet();
	}

	@Override
	public void scheduleDownloadForYearlyPeriod(final FewsTimeSeriesHeaders fewsTimeSeriesHeaders, final List<Integer> list, final Period period)
	{
	}

	@Override
	public void dispose()
	{
		// Only drops the pending requests; the thread pool passed to the constructor is left
		// running.
		primaryImportQueue.clear();
	}
}
