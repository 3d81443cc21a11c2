/*
 * Runs a web service plugin that reads its settings from a display configuration file, checks the
 * input and output PI time series file paths, and starts a FewsWebServiceImpl on the configured
 * port. The service calls back into workflowRunner, which checks the workflow id, builds task
 * properties, dispatches the task and blocks until its run completes or the configured timeout
 * passes. run stores the environment and run2 sets timeOutMillis before the service is built, and
 * the callback reads both fields each time it is called. isAlive reports whether construction of
 * the service was reached.
 */
package nl.ixvodex.fews.gui.plugin.webservice;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import nl.ixvodex.fews.castor.WebServiceComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.system.DisplayDescriptor;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.system.data.runs.ForecastPriority;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.WarmModuleInstanceStateSelection;
import nl.ixvodex.fews.webservice.FewsWebServiceImpl;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.RelativePeriod;

import org.apache.log4j.Logger;

public class WebService implements FewsExplorerPlugin
{
	private static final Logger log = Logger.getLogger( WebService.class );

	private FewsEnvironment environment = null;
	private FewsWebServiceImpl fewsWebService = null;
	private long timeOutMillis;

	public void run( FewsEnvironment environment, String arguments )
	{
		// The environment is stored before run2 so the workflow callback can reach the data store
		// and task dispatcher later.
		this.environment = environment;
		try
		{
			run2( environment, arguments );
		}
		catch ( Exception e )
		{
			// Any failure is only logged; if it happens before the service is built,
			// fewsWebService stays null and isAlive returns false.
			log.error( e.getMessage(), e );
		}
	}

	private void run2( FewsEnvironment environment, String arguments ) throws Exception
	{
		DataStore dataStore = environment.getDataStore();
		SystemConfig systemConfig = dataStore.getConfig().getSystemConfig();
		// Get display instance descriptor based on given argument
		DisplayInstanceDescriptor displayInstanceDescriptor = systemConfig.getDisplayInstanceDescriptors().get( arguments );
		// When the argument names no display instance, the first instance of the display
		// descriptor for this plugin class is used instead.
		if ( displayInstanceDescriptor == null )
		{
			// Get first display instance descriptor for this plugin
			DisplayDescriptor displayDescriptor = systemConfig.getDisplayDescriptors().get( getClass() );
			displayInstanceDescriptor = systemConfig.getDisplayInstanceDescriptors().getFirst( displayDescriptor );
		}
		if ( displayInstanceDescriptor == null )
		{
			throw new Exception( "No Configuration Found for WebService" );
		}

		ConfigFile configFile = dataStore.getConfig().getDefaultConfigFiles().getActiveDisplayConfigFiles().get( displayInstanceDescriptor );
		WebServiceComplexType config = configFile.unmarshal( WebServiceComplexType.class );
		File inputPiTimeSeriesFile = new File( config.getInputPiTimeSeriesFile() );
		checkFile( inputPiTimeSeriesFile );
		// The array is sized by the configured count, and each slot is filled only after its path
		// passes checkFile.
		File[] outputPiTimeSeriesFiles = new File[config.getOutputPiTimeSeriesFileCount()];
		int outputPiTimeSeriesFileCount = config.getOutputPiTimeSeriesFileCount();
		for ( int i = 0; i < outputPiTimeSeriesFileCount; i++ )
		{
			File outputPiTimeSeriesFile = new File( config.getOutputPiTimeSeriesFile( i ) );
			checkFile( outputPiTimeSeriesFile );
			outputPiTimeSeriesFiles[i] = outputPiTimeSeriesFile;
		}
		int port = config.getPort();
		// The seconds value is widened to long before multiplying, so 60 seconds gives 60,000 ms.
		timeOutMillis = config.getTimeOutSeconds() * 1000L;
		fewsWebService = new FewsWebServiceImpl( inputPiTimeSeriesFile, outputPiTimeSeriesFiles, port, workflowRunner );
	}

	private void checkFile( File file ) throws Exception
	{
		// The extension test ignores case, so "out.XML" passes.
		if ( !"xml".equalsIgnoreCase( FileUtils.getFileExt( file ) ) )
		{
			throw new Exception( "Specify xml file instead of " + file );
		}
		if ( file.isDirectory() )
		{
			throw new Exception( "Specify xml file instead of directory " + file );
		}
		// Missing parent directories are created, so a path to a new folder is accepted.
		if ( file.getParentFile() != null && !file.getParentFile().exists() )
		{
			boolean successfuly = file.getParentFile().mkdirs();
			if ( !successfuly )
				throw new Exception( "Can not create dir " + file.getParentFile() );
		}
		if ( !file.exists() )
		{
			try
			{
				file.createNewFile();
			}
			catch ( IOException e )
			{
				throw new Exception( "Can not create file " + file, e );
			}
		}
		// The file is created if needed and then deleted, which checks that it can be both created
		// and removed; on success no file remains at the path, including one that existed before.
		file.delete();
		if ( file.exists() )
			throw new Exception( "Can not delete file " + file );
	}

	public boolean isAlive()
	{
		return fewsWebService != null;
	}

	public void toFront()
	{

	}

	public void dispose()
	{
		if ( fewsWebService != null )
			fewsWebService.dispose();
	}

	/**
	 * The field is initialized when the plugin object is built, before run2 hands it to the
	 * service, and it reads environment and timeOutMillis only when a call arrives.
	 */
	private final FewsWebServiceImpl.WorkflowRunner workflowRunner = new FewsWebServiceImpl.WorkflowRunner()
	{
		public void run( String clientId, String workflowId, Date forecastStartTime, Date forecastTime0, Date forecastEndTime ) throws Exception
		{
			if ( environment.getDataStore().getConfig().getDefaultRegionConfig().getWorkflowDescriptors().get( workflowId ) == null )
			{
				throw new Exception( "Web service invoked with undefined workflow id " + workflowId + " from " + clientId );
			}
			TaskProperties taskProperties = createTaskProperties( clientId, workflowId, forecastStartTime, forecastTime0, forecastEndTime );
			TaskDescriptor taskDescriptor = environment.getTaskDispatcher().dispatch( taskProperties );
			TaskRunDescriptors taskRunDescriptors = environment.getDataStore().getRuns().getTaskRunDescriptors();
			long time = System.currentTimeMillis();
			TaskRunDescriptor taskRunDescriptor;
			// The first loop polls every 2 seconds for a run descriptor of the dispatched task;
			// both loops measure elapsed time from the same start, so the timeout limits the total
			// wait.
			while ( ( taskRunDescriptor = taskRunDescriptors.getFirst( taskDescriptor ) ) == null )
			{
				// Elapsed time is checked after each sleep, so the wait can go past the timeout by
				// up to one sleep interval.
				Thread.sleep( 2000L );
				long duration = System.currentTimeMillis() - time;
				if ( duration >= timeOutMillis )
					throw new Exception( "Time out: elapsed time of " + ( timeOutMillis / 1000L ) + " seconds exceeded" );
			}
			// With a 60 second timeout and a descriptor found after 10 seconds, completion is
			// polled every half second for about 50 more seconds.
			while ( !taskRunDescriptor.getStatus().isCompleted() )
			{
				Thread.sleep( 500L );
				long duration = System.currentTimeMillis() - time;
				if ( duration >= timeOutMillis )
					throw new Exception( "Time out: elapsed time of " + ( timeOutMillis / 1000L ) + " seconds exceeded" );
			}
		}
	};

	private TaskProperties createTaskProperties( String clientId, String workflowId, Date forecastStartDateTime, Date forecastDateTime0, Date forecastEndDateTime )
	{

		if ( log.isDebugEnabled() )
			log.debug( "cold state / overruling start time " + forecastStartDateTime );
		if ( log.isDebugEnabled() )
			log.debug( "forecastStartDateTime " + forecastStartDateTime );
		if ( log.isDebugEnabled() )
			log.debug( "forecastTime0 " + forecastDateTime0 );
		if ( log.isDebugEnabled() )
			log.debug( "forecastEndDateTime " + forecastEndDateTime );

		// A Date at time 0 means the value was not given; a missing time0 falls back to the
		// environment's time zero.
		if ( forecastDateTime0.getTime() == 0 )
			forecastDateTime0 = new Date( environment.getTimeZero() );

		TaskProperties res = new TaskProperties( workflowId );
		res.setMakeForecastCurrent( true );
		res.setForecastPriority( ForecastPriority.HIGH );
		res.setDescription( "Webservice call by " + clientId ); 
		res.setTaskType( new SingleTask( forecastDateTime0 ) );
		res.setUserId( clientId );
		// A warm state search is set only when a start time is given.
		if ( forecastStartDateTime.getTime() != 0 )
		{
			long relativeWarmStateTime;
			// A start 3 days before time0 gives an offset of -259,200,000 ms; a start at or after
			// time0 gives 0.
			if ( forecastStartDateTime.getTime() < forecastDateTime0.getTime() )
				relativeWarmStateTime = forecastStartDateTime.getTime() - forecastDateTime0.getTime();
			else
				relativeWarmStateTime = 0;

			// The offset is limited to 100 days back (8,640,000,000 ms).
			if ( relativeWarmStateTime < -8640000000L )
			{
				relativeWarmStateTime = -8640000000L;
				log.warn( "update period limited to 100 days" );
			}

			if ( log.isDebugEnabled() )
				log.debug( "Using relative WarmState Time " + new Date( relativeWarmStateTime ) );
			// Start and end of the search period are the same offset.
			RelativePeriod relativeSearchPeriod = new RelativePeriod( relativeWarmStateTime, relativeWarmStateTime );
			res.setStateSelection( new WarmModuleInstanceStateSelection( relativeSearchPeriod ) );
		}
		// A forecast length is set only when time0 is non-zero after the fallback above.
		if ( forecastDateTime0.getTime() != 0 )
		{
			long forecastLength;
			// An end time at or before time0 gives a length of 0.
			if ( forecastEndDateTime.getTime() > forecastDateTime0.getTime() )
				forecastLength = ( forecastEndDateTime.getTime() - forecastDateTime0.getTime() );
			else
				forecastLength = 0;

			// Longer periods are cut to 100 days, the same 8,640,000,000 ms limit used for the
			// warm state offset.
			if ( forecastLength > 100L * 24 * 3600 * 1000 )
			{
				forecastLength = 100L * 24 * 3600 * 1000;
				log.warn( "Forecast period based on time0 and end time more than 100 days, limited forecast period to 100 days" );
			}

			if ( log.isDebugEnabled() )
				log.debug( "Setting forecast length to " + forecastLength + " (=" + ( forecastLength / ( 60 * 1000 ) ) + " minutes)." );

			res.setForecastLength( forecastLength );
		}
		return res;
	}

}
