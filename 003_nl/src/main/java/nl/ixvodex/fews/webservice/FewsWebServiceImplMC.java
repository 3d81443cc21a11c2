/*
 * Multi-client form of the FewsWebService endpoint, published with XFire on a port when
 * constructed. The input and output paths are masks in which %TASK_ID% is replaced by the id of a
 * task created for each request. Each request goes through the same steps. Its series are checked,
 * a task is created through WorkflowRunner, and the input is written to that task's file. The task
 * then runs to completion, and that task's output files are parsed and returned. Requests are kept
 * apart by their per-task file names rather than by a lock, and run is not synchronized.
 */
package nl.ixvodex.fews.webservice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.Parser;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.codehaus.xfire.XFireFactory;
import org.codehaus.xfire.server.http.XFireHttpServer;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.codehaus.xfire.service.invoker.BeanInvoker;

/**
 * This webserviceimplementation support multiple clients serving by creating unique filenames each run.
 * 
 */
public class FewsWebServiceImplMC implements FewsWebService, Disposable {
	private static final Logger log = LogManager.getLogger();
	/**
	 * Set once by the constructor after the null check.
	 */
	private WorkflowRunner workflowRunner = null;

	/**
	 * Path mask; checkAndConstructFile replaces %TASK_ID% in it on every request.
	 */
	private String piInputFile;
	/**
	 * Masks for output files. Each is turned into a task-specific path and cleared before the task
	 * runs.
	 */
	private String[] piOutputFiles; 
	private XFireHttpServer server = null;

	/**
	 * Checks arguments the same way as the single-client service, then registers this instance and
	 * starts the HTTP server on the port before returning.
	 */
	public FewsWebServiceImplMC(String piInputFile, String[] piOutputFiles, int port, WorkflowRunner workflowRunner) throws Exception {
		if (piInputFile == null) throw new IllegalArgumentException("No piInputFile specified.");
        if (piOutputFiles == null) throw new IllegalArgumentException("piOutputFile == null");
        if (ObjectArrayUtils.containsNull(piOutputFiles)) throw new IllegalArgumentException("ObjectArrayUtils.containsNull(piOutputFiles)");
		if (workflowRunner == null) throw new IllegalArgumentException("workflowRunner == null");
        this.piInputFile = piInputFile;
        this.piOutputFiles = piOutputFiles;
		this.workflowRunner = workflowRunner;
		if (log.isDebugEnabled()) log.debug("Web service input file(mask): " + piInputFile);
		if (log.isDebugEnabled()) log.debug("Web service output file(s)(mask): " + TextUtils.join(piOutputFiles, ','));

		final Service service = new ObjectServiceFactory().create(FewsWebService.class);
        // Incoming calls for the FewsWebService interface are dispatched to this instance.
        service.setInvoker( new BeanInvoker(this) );
        XFireFactory.newInstance().getXFire().getServiceRegistry().register( service );

        // Publish it
		server = new XFireHttpServer();
		server.setPort( port );
        server.start();

        log.info( "Web service started listening on port " + port );		
	}

	
	/**
	 * Logs any failure on the server side, then rethrows it unchanged to the SOAP layer.
	 */
	public TimeSeries[] runFewsWorkflow(final String clientId, final String workflowId, final Date forecastStartDateTime, final Date forecastDateTime0, final Date forecastEndDateTime, final TimeSeries[] inputTimeSeries) throws Exception {
		try {
			return run(clientId, workflowId, forecastStartDateTime, forecastDateTime0, forecastEndDateTime, inputTimeSeries);
		} catch (final Exception e) {
			log.error(e);
			throw e;
		}
	}

	/**
	 * Unlike the single-client service, a missing forecast time zero is passed to createTask as
	 * null, with no default.
	 */
	private TimeSeries[] run(String clientId, final String workflowId, final Date forecastStartDateTime, final Date forecastDateTime0, final Date forecastEndDateTime, final TimeSeries[] inputTimeSeries) throws Exception {
		if(clientId == null) {
			log.warn("Web Service clientId not specified, setting to \"unknown\".");
			clientId = "unknown";
		}
		// An IllegalArgumentException is raised here, after a null client id has been replaced
		// with "unknown".
		if(workflowId==null) throw new IllegalArgumentException("Web service invoked without workflowId from " + clientId);

		// Validation happens before a task is created, so a rejected request creates no task and
		// writes no files.
		if (inputTimeSeries != null && inputTimeSeries.length > 0) validateInputTimeSeries(clientId, inputTimeSeries);

		log.info("Web service request received from client " + clientId + " to run workflow " + workflowId + " with forecast start date time "+ forecastStartDateTime + " ; forecast date time 0 "+ forecastDateTime0 + "; forecast end date time "+ forecastEndDateTime);
		
		// 1. Create TimeSeriesArrays
		TimeSeriesContent contentToExportAsInput = null;
		if (inputTimeSeries != null && inputTimeSeries.length > 0) {
			log.info(inputTimeSeries.length + " time series received by web service from " + clientId);
			final TimeSeriesArrays timeSeriesArrays = WebServiceUtils.convert(inputTimeSeries);
			final Period period = timeSeriesArrays.getPeriod();
			if (log.isDebugEnabled()) log.debug("Period of received time series " + period);
			// The series are only wrapped here. Writing has to wait until the task id is known,
			// because the file name depends on it.
			contentToExportAsInput = new SimpleTimeSeriesContent(timeSeriesArrays);
		} else {
			log.info("Web service invoked without time series from " + clientId);
		}
		
		// 2. Create a Task
		String taskRunId = null;
		String taskId = null;
		try {
			// The client id is passed in the importAdapterId position, and externalForecastingId
			// is null.
			taskId = workflowRunner.createTask(workflowId, null, clientId, forecastStartDateTime, forecastDateTime0, forecastEndDateTime);
		} catch (final Exception e) {
			throw new Exception("Creating task for workflow " + workflowId + " failed: " + ExceptionUtils.getMessage(e), e);
		}
		// The task id returned here names every file of this request.
		if (log.isDebugEnabled()) log.debug("Created task with Task ID " + taskId + " for workflow ID " + workflowId + " for client " + clientId);
		
		// 3. Put the time series in the Task's input file.
		exportInputTimeSeries(piInputFile, contentToExportAsInput, taskId);
		
		// 4. Create all the handles for the output files.
		ArrayList<File> outputFiles = new ArrayList<File>();
		// Output paths are prepared before the task runs. checkAndConstructFile deletes any file
		// already at the path, so a stale file from an earlier run with the same task id cannot be
		// read as this run's output.
		for (int i = 0; i < piOutputFiles.length; i++)
			outputFiles.add(checkAndConstructFile(piOutputFiles[i], taskId));
		
		// 5. Run the task
		Object lock = null;
		if (log.isDebugEnabled()) log.debug("Starting task with Task ID " + taskId + " for workflow ID " + workflowId + " for client " + clientId);
		try {
			// Per the interface, runTask blocks until the task has run, so the output files are
			// read only after it returns.
			taskRunId = workflowRunner.runTask(taskId);
		} catch (final Exception e) {
			throw new Exception("Running task for workflow " + workflowId + " failed: " + ExceptionUtils.getMessage(e), e);
		}
		if (log.isDebugEnabled()) log.debug("TaskRun " + taskRunId + " for Task with Task ID " + taskId + " for workflow ID " + workflowId + " for client " + clientId + " completed.");
		
		// 6. Read the output files and create output time series.
		final SimpleTimeSeriesContentHandler timeSeriesContentHandler = new SimpleTimeSeriesContentHandler();
        final PiTimeSeriesParser parser = new PiTimeSeriesParser();
        
        // Output files that the task did not write are logged and skipped. The rest are merged
        // into one handler.
        for (File output : outputFiles) {
            if (!output.exists()) {
                log.info(output + " not found.");
                continue;
            }
            
            if (log.isDebugEnabled()) log.debug("Parsing " + output);
            FileUtils.parse(output, (Parser) parser, timeSeriesContentHandler);
        }
        
		// 7. Return the time series read from all the output files.
		final TimeSeriesArrays timeSeriesArrays = timeSeriesContentHandler.getTimeSeriesArrays();
		final TimeSeries[] outputTimeSeries;
		if (timeSeriesArrays.size() == 0) {
			log.info("No web service reply time series written by task with "+taskId+" for workflow " + workflowId);
			// An empty array, not null, is returned when the task wrote no series.
			outputTimeSeries = TimeSeries.clasz.emptyArray();
		} else {
			outputTimeSeries = WebServiceUtils.convert(timeSeriesArrays);
			log.info(outputTimeSeries.length + " web service reply time series written by task with " + taskId + " for workflow " + workflowId);
			if (log.isDebugEnabled()) log.debug("Period of time series to be sent back: " + timeSeriesArrays.getPeriod());
		}
		
		return outputTimeSeries;
		
    }

	/**
	 * Stop errors are logged, not thrown, and the server reference is cleared afterwards.
	 */
	public void dispose() {
		try {
			if (log.isDebugEnabled()) log.debug("Stopping web service.");
			server.stop();
		} catch (final Exception e) {
			log.error(e);
		}
		server = null;
	}

	/**
	 * Checks that the input time series are complete and have a whole-minute time step.
	 * @param clientId
	 * @param inputTimeSeries
	 * @throws Exception
	 */
	private void validateInputTimeSeries(final String clientId, final TimeSeries[] inputTimeSeries) throws Exception  {
		// A step of 90 s fails the whole-minute check (90 % 60 = 30), while 300 s passes. The
		// first failing index ends the check with an exception.
		for (int i = 0; i < inputTimeSeries.length; i++) {
			final TimeSeries timeSeries = inputTimeSeries[i];
			if(timeSeries == null)
				throw new Exception("inputTimeSeries[" + i + "] == null:" + clientId);
			if(timeSeries.getStartDateTime() == null)
				throw new Exception("inputTimeSeries[" + i + "].getStartDateTime() == null:" + clientId);
			if(timeSeries.getEndDateTime() == null)
				throw new Exception("inputTimeSeries[" + i + "].getEndDateTime() == null");
			if(timeSeries.getTimeStepSeconds() <= 0)
				throw new Exception("inputTimeSeries[" + i + "].getTimeStepSeconds() <= 0" + clientId);
			if(timeSeries.getTimeStepSeconds() % 60 != 0)
				throw new Exception("inputTimeSeries[" + i + "].getTimeStepSeconds() should be whole number of minutes:" + clientId);
		}
	}


	/**
	 * Writes the input time series to the file given by the mask <code>piInputFile</code> for the task.
	 * @param piInputFile
	 * @param contentToExportAsInput
	 * @param taskId
	 */
	void exportInputTimeSeries(final String piInputFile, TimeSeriesContent contentToExportAsInput, String taskId)   throws Exception {
		// A null content means the request had no series, so no input file is created for this
		// task.
		if (contentToExportAsInput == null) {
			if (log.isDebugEnabled()) log.debug("No TimeSeriesContent to export as input.");
			return;
		}
		// The file is resolved with the same mask rules as the output files, so the parent
		// directory exists before writing.
		FileUtils.write(checkAndConstructFile(piInputFile, taskId), contentToExportAsInput, (Serializer) new PiTimeSeriesSerializer());
	}

	/**
	 * Turns a mask into an empty, writable path for one task. %TASK_ID% is replaced by the task id
	 * after FileUtils.replaceInvalidFileNameChars replaces invalid file-name characters with '_'.
	 * For example, mask "work/input/%TASK_ID%.xml" and task id "42" give "work/input/42.xml", with
	 * parent "work/input" and grandparent "work". Missing directories are created, and the file is
	 * created and then deleted, so the path is writable but no longer exists.
	 */
	private File checkAndConstructFile(String filemask, String taskId) throws Exception   {
		String filePath = filemask.replaceAll("%TASK_ID%", FileUtils.replaceInvalidFileNameChars(taskId, '_'));
		final File file = new File( filePath );
		if (file == null)
			throw new Exception("Could not construct a file from string " + filemask );
		
		// The grandparent directory is checked here; the mkdirs call below also creates it when it
		// is missing.
		final File pathDirectory = file.getParentFile().getParentFile(); // input/:taskId:.xml
		if (pathDirectory == null)
			throw new FileNotFoundException("Cannot not determine parent directory of " + filePath);
		
		// A missing grandparent only produces a warning; it is not an error.
		if (!pathDirectory.exists())
			log.warn("Parent directory " + pathDirectory.getAbsolutePath() + " of " + filePath +  " does not exist.");
		
		final File parentDirectory = file.getParentFile();
		// mkdirs creates the parent and any missing directories above it. Failure to create them
		// is fatal.
		if (!parentDirectory.exists() && !parentDirectory.mkdirs())
			throw new Exception("Cannot not create directory " + parentDirectory.getAbsolutePath());
		
		// Creating the file shows the location is writable before the task relies on it.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException ex) {
				throw new Exception("Cannot create file " + file, ex);
			}
		}
		
		// The file is removed so that only what this run writes will be found at the path.
		file.delete();
		
		// If an old file cannot be removed, the request fails, so its contents are never returned
		// as this task's output.
		if (file.exists())
			throw new Exception("Cannot delete existing file " + file );
		
		return file;
	}


	/**
	 * Task-based callback. createTask returns the id used to build the file names, and runTask
	 * executes that task.
	 */
	public interface WorkflowRunner {
		String createTask(String workflowId, String externalForecastingId, String importAdapterId, Date forecastStartDateTime, Date forecastDateTime0, Date forecastEndDateTime) throws Exception;
		/**
		 * Execute the task (Blocking call)
		 * Returns the TaskRunId
		 * @param taskId
		 * @throws Exception
		 */
		String runTask(String taskId) throws Exception;
	}

}
