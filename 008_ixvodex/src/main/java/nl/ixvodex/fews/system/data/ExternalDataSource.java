/*
 * Runs two background threads that keep a queue of import requests for an external data source
 * filled and drained. The build thread builds requests each time a build is requested through a
 * flag. The import thread polls the primary queue and imports each request. The threads are
 * coordinated through shared atomic flags, a volatile finished flag and two nanoTime stamps.
 * Stamping a time and then interrupting a thread makes it restart its loop: the import thread
 * drops its primary queue, and the build thread builds again. A synchronous path builds and
 * imports on the caller's thread instead.
 */
package nl.ixvodex.fews.system.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.ixvodex.fews.system.data.requestbuilder.ExternalDataSourceImportRequestBuilder;
import nl.ixvodex.fews.system.data.requestimporter.ExternalDataSourcesImporter;
import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExternalDataSource implements Disposable
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * No-op instance built with the private constructor, so its builder and importer stay null;
	 * every overridden method does nothing or returns an empty result, and the inherited
	 * hasQueuedDataImportRequests relies on its own null check to return false.
	 */
	public static final ExternalDataSource NONE = new ExternalDataSource()
	{
		@Override
		public void allowBuildingDataImportRequests( final boolean startGettingData )
		{
		}

		@Override
		public void setReadFromPrimaryQueue( final boolean readFromPrimaryQueue )
		{
		}

		@Override
		public boolean downloadSynchronously(
			final FewsTimeSeriesHeaders queryHeaders,
			final TimeSeriesArrays timeSeriesArrays,
			final Period missingValuesPeriod,
			final boolean reSearch,
			final Period filterPeriod ) throws Exception
		{
			return false;
		}

		@Override
		public void scheduleNewDataImportRequests(
			final TimeSeriesArrays timeSeriesArrays,
			final Period missingValuesPeriod,
			final boolean reSearch,
			final Period filterPeriod )
		{
		}

		@Override
		public void dispose()
		{
		}

		@Override
		public void scheduleDownloadForYearlyPeriod( FewsTimeSeriesHeaders fewsTimeSeriesHeaders, List<Integer> year ) { }

		@Override
		public Set<Integer> getAvailableYears( FewsTimeSeriesHeaders fewsTimeSeriesHeaders, Period period )
		{
			return Collections.emptySet();
		}

		@Override
		public boolean isSearchingForData()
		{
			return false;
		}
	};

	/**
	 * One-shot trigger for the build thread: set to true to ask for a build pass, consumed with
	 * getAndSet(false) so each request yields one pass.
	 */
	private final AtomicBoolean buildDataImportRequests = new AtomicBoolean( false );
	/**
	 * True only after a build pass completes without an exception and without a newer interrupt;
	 * while it is false the import thread waits unless readFromPrimaryQueue is set.
	 */
	private volatile boolean createImportRequestFinished = false;
	private volatile boolean alive = false;
	/**
	 * Master switch: when false the build thread does not build and the import thread does not
	 * poll.
	 */
	private final AtomicBoolean allowBuildingDataImportRequests = new AtomicBoolean( false );
	/**
	 * Lets the import thread consume the primary queue before the build pass has finished, and
	 * keeps that queue from being cleared on interrupt.
	 */
	private final AtomicBoolean readFromPrimaryQueue = new AtomicBoolean( false );
	private ExternalDataSourceImportRequestBuilder externalDataSourceImportRequestBuilder = null;
	private ExternalDataSourcesImporter externalDataSourcesImporter = null;
	/**
	 * Stamps from System.nanoTime set by interruptThreads; each thread compares them with its own
	 * last-seen copy to detect a newer interrupt, and the Long.MIN_VALUE start makes the first
	 * stamp count as newer.
	 */
	private volatile long lastInterruptedImportDataThread = Long.MIN_VALUE;
	private volatile long lastInterruptedBuildDataImportRequestsThread = Long.MIN_VALUE;

	/**
	 * Status returned by the last isSearchingForData call, the baseline for
	 * isSearchForDataStatusChanged.
	 */
	private boolean lastSearchForDataStatus = false;

	/**
	 * Computes the current searching status without storing it, so repeated calls keep reporting a
	 * change until isSearchingForData is called.
	 */
	public boolean isSearchForDataStatusChanged()
	{
		final boolean status = allowBuildingDataImportRequests.get() && !createImportRequestFinished;
		return status != lastSearchForDataStatus;
	}

	/**
	 * Searching means building is allowed and the current build pass has not finished; the result
	 * is recorded as the new baseline.
	 */
	public boolean isSearchingForData()
	{
		final boolean status = allowBuildingDataImportRequests.get() && !createImportRequestFinished;
		lastSearchForDataStatus = status;
		return status;
	}

	private final Thread importDataFromExternalDataSource = new Thread( "_importDataFromExternalDataSourceThread" )
	{
		public void run()
		{
			log.info( this.getName() + " started" );
			SingleExternalDataImportRequest request;
			// Starts from the current stamp so that interrupts made before this thread started do
			// not count.
			long interruptStartTime = lastInterruptedImportDataThread;
			while ( alive )
			{
				// A newer interrupt is handled once here; the primary queue is cleared unless it
				// is being read directly, so requests from an abandoned build are not imported.
				if ( lastInterruptedImportDataThread > interruptStartTime )
				{
					interruptStartTime = lastInterruptedImportDataThread;
					if ( !readFromPrimaryQueue.get() )
					{
						externalDataSourceImportRequestBuilder.clearPrimaryDataImportRequestQueue();
					}
				}
				// The queue is drained only while building is allowed and either direct reading is
				// on or the build pass has finished.
				while ( allowBuildingDataImportRequests.get()
					&& ( readFromPrimaryQueue.get() || createImportRequestFinished )
					&& externalDataSourceImportRequestBuilder.hasQueuedPrimaryDataImportRequests() )
				{
					request = externalDataSourceImportRequestBuilder.pollPrimaryQueue();
					// Progress is reported to the builder only for requests whose import returned
					// true.
					if ( externalDataSourcesImporter.importFromExternalDataSource( request ) )
					{
						externalDataSourceImportRequestBuilder.notifyPrimaryDataImportRequestProgress( request );
					}
				}
				// If an interrupt arrived while draining, loop again at once instead of waiting,
				// so the new state is handled first.
				if ( lastInterruptedImportDataThread > interruptStartTime )
				{
					interruptStartTime = lastInterruptedImportDataThread;
					continue;
				}
				// Blocks inside the builder until primary requests are available.
				externalDataSourceImportRequestBuilder.waitForPrimaryDataImportRequests();
			}
		}
	};


	private final Thread buildRequestsThread = new Thread( "_buildRequestsThread" )
	{
		public void run()
		{
			log.info( this.getName() + " started" );
			// Same stamp-tracking scheme as the import thread, using its own stamp.
			long interruptStartTime = lastInterruptedBuildDataImportRequestsThread;
			while ( alive )
			{
				if ( lastInterruptedBuildDataImportRequestsThread > interruptStartTime )
				{
					interruptStartTime = lastInterruptedBuildDataImportRequestsThread;
				}
				// Marks searching as ongoing again before any build pass starts.
				createImportRequestFinished = false;
				// Runs one pass for each time the trigger was set, for as long as building is
				// allowed.
				while ( alive
					&& ( allowBuildingDataImportRequests.get()
					&& buildDataImportRequests.getAndSet( false ) ) )
				{
					createImportRequestFinished = false;
					boolean isInterrupted = false;
					try
					{
						externalDataSourceImportRequestBuilder.buildExternalDataSourceImportRequests();
					}
					catch ( Exception e )
					{
						// An exception is taken as an interruption; it is logged and leaves the
						// finished flag false.
						isInterrupted = true;
						String message = Arrays.toString( e.getStackTrace() );
						log.info( "buildExternalDataSourceImportRequests was interrupted: " + e.getMessage() + ", " + ( message != null ? message : "No stacktrace " ) );
					}
					// If interruptThreads ran during the pass, the trigger is set again and the
					// pass repeats, so a pass broken off by scheduleNewDataImportRequests is
					// redone with the new input.
					if ( lastInterruptedBuildDataImportRequestsThread > interruptStartTime )
					{
						interruptStartTime = lastInterruptedBuildDataImportRequestsThread;
						buildDataImportRequests.set( true );
						continue;
					}
					// Finished is set only for a pass that neither threw nor was overtaken by a
					// newer interrupt.
					if ( !isInterrupted )
					{
						createImportRequestFinished = true;
					}
				}
				if ( lastInterruptedBuildDataImportRequestsThread > interruptStartTime )
				{
					interruptStartTime = lastInterruptedBuildDataImportRequestsThread;
					continue;
				}
				// Blocks inside the builder until there is something new to build requests for.
				externalDataSourceImportRequestBuilder.waitForNewSeriesToSearchFor();
			}
		}
	};

	/**
	 * The null check covers NONE, whose builder is never set.
	 */
	public boolean hasQueuedDataImportRequests()
	{
		if ( externalDataSourceImportRequestBuilder == null )
		{
			return false;
		}
		return externalDataSourceImportRequestBuilder.hasQueuedPrimaryDataImportRequests();
	}

	private ExternalDataSource()
	{
	}

	/**
	 * With startThreads false, the collaborators are stored but no thread runs, which leaves only
	 * the synchronous path working.
	 */
	public ExternalDataSource( final ExternalDataSourceImportRequestBuilder externalDataSourceImportRequestBuilder, final ExternalDataSourcesImporter externalDataSourcesImporter, final boolean startThreads )
	{
		this.externalDataSourceImportRequestBuilder = externalDataSourceImportRequestBuilder;
		this.externalDataSourcesImporter = externalDataSourcesImporter;
		if ( !startThreads )
		{
			return;
		}
		startThreads();
	}

	public void scheduleDownloadForYearlyPeriod( FewsTimeSeriesHeaders fewsTimeSeriesHeaders, List<Integer> year )
	{
		externalDataSourceImportRequestBuilder.scheduleDownloadForYearlyPeriod( fewsTimeSeriesHeaders, year );
	}

	public Set<Integer> getAvailableYears( FewsTimeSeriesHeaders fewsTimeSeriesHeaders, Period period )
	{
		return externalDataSourceImportRequestBuilder.getAvailableYears( fewsTimeSeriesHeaders );
	}

	private void startThreads()
	{
		alive = true;
		// alive is set before start so both loops run; priority 4 is one below
		// Thread.NORM_PRIORITY.
		buildRequestsThread.setPriority( 4 );
		buildRequestsThread.start();
		importDataFromExternalDataSource.setPriority( 4 );
		importDataFromExternalDataSource.start();
	}

	public void setReadFromPrimaryQueue( final boolean readFromPrimaryQueue )
	{
		this.readFromPrimaryQueue.set( readFromPrimaryQueue );
	}

	/**
	 * true arms one build pass; false stops both loops, interrupts any build or wait, and clears
	 * the builder's request queue.
	 */
	public void allowBuildingDataImportRequests( final boolean startGettingData )
	{
		allowBuildingDataImportRequests.set( startGettingData );
		if ( startGettingData )
		{
			buildDataImportRequests.set( true );
		}
		else
		{
			interruptThreads();
			externalDataSourceImportRequestBuilder.clearDataImportRequestQueue();
		}
	}


	/**
	 * Returns false if the builder does not accept the schedule request; otherwise it builds all
	 * requests and imports them on the calling thread, and returns true.
	 */
	public boolean downloadSynchronously( final FewsTimeSeriesHeaders queryHeaders, final TimeSeriesArrays timeSeriesArrays,
										  final Period missingValuesPeriod, final boolean reSearch, final Period filterPeriod ) throws Exception
	{
		// Query external data source for new values
		if ( !externalDataSourceImportRequestBuilder.scheduleNewDataImportRequests( queryHeaders, timeSeriesArrays, missingValuesPeriod, reSearch, filterPeriod ) )
		{
			return false;
		}

		// Builds on the caller's thread, so any exception it throws reaches the caller.
		externalDataSourceImportRequestBuilder.buildExternalDataSourceImportRequests();

		// Process request synchronously
		while ( externalDataSourceImportRequestBuilder.hasQueuedPrimaryDataImportRequests() )
		{
			// Import results are ignored here and no progress is reported, unlike the import
			// thread.
			final SingleExternalDataImportRequest request = externalDataSourceImportRequestBuilder.pollPrimaryQueue();
			externalDataSourcesImporter.importFromExternalDataSource( request );
		}
		return true;
	}


	/**
	 * Only when the builder accepts the new series are the threads restarted: interrupt, clear the
	 * queue, arm a new pass, and turn direct reading off.
	 */
	public void scheduleNewDataImportRequests( final TimeSeriesArrays timeSeriesArrays, final Period missingValuesPeriod, final boolean reSearch, final Period filterPeriod )
	{
		// Query external data source for new values
		if ( externalDataSourceImportRequestBuilder.scheduleNewDataImportRequests( FewsTimeSeriesHeaders.NONE, timeSeriesArrays, missingValuesPeriod, reSearch, filterPeriod ) )
		{
			interruptThreads();
			externalDataSourceImportRequestBuilder.clearDataImportRequestQueue();
			buildDataImportRequests.set( true );
			// With direct reading off, the import thread waits until the new pass sets
			// createImportRequestFinished before it polls.
			readFromPrimaryQueue.set( false );
		}
	}

	private void interruptThreads()
	{
		// Both stamps get the same value, and they are written before interrupt() so that a woken
		// thread already sees the newer stamp.
		final long now = System.nanoTime();
		lastInterruptedBuildDataImportRequestsThread = now;
		lastInterruptedImportDataThread = now;
		buildRequestsThread.interrupt();
		importDataFromExternalDataSource.interrupt();
	}

	public void dispose()
	{
		log.debug( "Disposing external datasource" );
		// alive is cleared first so that both loops end once they are released from their waits.
		alive = false;
		externalDataSourceImportRequestBuilder.dispose();
		ThreadUtils.stop( buildRequestsThread, importDataFromExternalDataSource );
	}

}
