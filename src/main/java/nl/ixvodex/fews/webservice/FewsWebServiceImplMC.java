/*
 * Serves one workflow-running operation over HTTP with XFire. The constructor registers this
 * object as the invoker for the FewsWebService interface and starts a server on the given port.
 * Each call checks and converts the incoming time series and asks the WorkflowRunner to create a
 * task. The series are written to a PI file whose name has %TASK_ID% replaced by the task id, then
 * the task is run and every output PI file that exists is parsed and returned. dispose stops the
 * server.
 */
package nl.ixvodex.fews.webservice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

import org.apache.log4j.Logger;
import org.codehaus.xfire.XFire;
import org.codehaus.xfire.XFireFactory;
import org.codehaus.xfire.server.http.XFireHttpServer;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.codehaus.xfire.service.invoker.BeanInvoker;

/**
 * Web service that runs a workflow through a {@link WorkflowRunner}, exchanging time series via PI files.
 */
public class FewsWebServiceImplMC implements FewsWebService, Disposable
{
	private static final Logger log = Logger.getLogger(FewsWebServiceImplMC.class);
	private WorkflowRunner workflowRunner = null;
    /**
     * File name mask for the input PI file; %TASK_ID% is replaced per request, so concurrent tasks
     * can get separate files.
     */
    private String piInputFile;
    /**
     * One mask per output PI file, substituted like piInputFile; the constructor rejects a null
     * array or any null entry.
     */
    private String[] piOutputFiles;
    /**
     * Set only in the constructor; dispose stops it and clears it.
     */
    private XFireHttpServer server = null;

	public FewsWebServiceImplMC(String piInputFile, String[] piOutputFiles, int port, WorkflowRunner runner) throws Exception
    {
		if (piInputFile == null) throw new IllegalArgumentException("No piInputFile specified.");
        if (piOutputFiles == null) throw new IllegalArgumentException("piOutputFile == null");
        if (ObjectArrayUtils.containsNull(piOutputFiles)) throw new IllegalArgumentException("ObjectArrayUtils.containsNull(piOutputFiles)");
        if (runner == null) throw new IllegalArgumentException("workflowRunner == null");
		
		// Fields are assigned before the server starts, so a request arriving right after start
		// sees them set.
		this.piInputFile = piInputFile; this.piOutputFiles = piOutputFiles; this.workflowRunner = runner;

		if (log.isDebugEnabled())	log.debug("Web service input file(mask): " + piInputFile);
        if (log.isDebugEnabled())	log.debug("Web service output file(s)(mask): " + Arrays.toString(piOutputFiles));

		// The service model is built from the interface, and BeanInvoker routes every incoming
		// call to this instance.
		ObjectServiceFactory serviceFactory = new ObjectServiceFactory();
		Service service = serviceFactory.create(FewsWebService.class);
		BeanInvoker invoker = new BeanInvoker(this);
		service.setInvoker(invoker);

		//register service
		XFire xfire = XFireFactory.newInstance().getXFire();
		xfire.getServiceRegistry().register(service);

		// Start HTTP server
		server = new XFireHttpServer();
		// The server starts last, so a failure in validation or registration leaves no port open.
		server.setPort(port);
		server.start();

		log.info("Web service started listening on port " + port);
	}

	/**
	 * Any failure is logged here and rethrown unchanged, so the client still receives the original
	 * exception.
	 */
	@Override
	public TimeSeries[] runFewsWorkflow(String clientId, String workflowId, Date forecastStartDateTime, Date forecastDateTime0, Date forecastEndDateTime,
                TimeSeries[] inputTimeSeries) throws Exception
	{
		try {
			return run(clientId, workflowId, forecastStartDateTime, forecastDateTime0, forecastEndDateTime, inputTimeSeries);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}

	private TimeSeries[] run(String clientId, String workflowId, Date forecastStartDateTime, Date forecastDateTime0, Date forecastEndDateTime,
			TimeSeries[] inputTimeSeries) throws Exception
	{
		// A missing clientId is replaced so that log messages and createTask always get a value; a
		// missing workflowId is fatal.
		if (clientId == null) {
			log.warn("Web Service clientId not specified, setting to \"unknown\".");
			clientId = "unknown";
		}

		if (workflowId == null) {
			throw new IllegalArgumentException("Web service invoked without workflowId from " + clientId);
		}
        // Validation runs only for a non-empty array; null and empty both mean the workflow runs
        // without input.
        if (inputTimeSeries != null && inputTimeSeries.length > 0) {
           	validateInputTimeSeries(clientId, inputTimeSeries);
        }

        log.info("Web service request received from client " + clientId + " to run workflow " + workflowId +
            " with forecast start date time " + forecastStartDateTime +
            " ; forecast date time 0 " + forecastDateTime0 +
            "; forecast end date time " + forecastEndDateTime);

		// Read and convert input time series
        SimpleTimeSeriesContent content = null;
        if (inputTimeSeries != null && inputTimeSeries.length > 0) {
            log.info(inputTimeSeries.length + " time series received by web service from " + clientId);
            TimeSeriesArrays timeSeriesArrays = WebServiceUtils.convert(inputTimeSeries);
            Period period = timeSeriesArrays.getPeriod();
            if (log.isDebugEnabled()) {
                log.debug("Period of received time series " + period);
            }
            // content stays null when no series arrived, and exportInputTimeSeries then writes no
            // file.
            content = new SimpleTimeSeriesContent(timeSeriesArrays);
        } else {
            log.info("Web service invoked without time series from " + clientId);
        }

		// create a task to run the workflow
		String theTaskID = null;

		try {
			// The task group is always passed as null; the returned id drives the file names and
			// the later runTask call.
			theTaskID = workflowRunner.createTask(workflowId, null, clientId, forecastStartDateTime, forecastDateTime0, forecastEndDateTime);
		} catch (Exception e) {
			throw new Exception("Creating task for workflow " + workflowId + " failed: " + ExceptionUtils.getMessage(e), e);
		}

		if (log.isDebugEnabled()) {
			log.debug("Created task with Task ID " + theTaskID + " for workflow ID " + workflowId + " for client " + clientId);
		}
		// Written after createTask because the file name depends on the task id, and before
		// runTask so the workflow can read it.
		exportInputTimeSeries(piInputFile, content, theTaskID);

        // Output paths are prepared before the run: directories are created and any existing file
        // is deleted, so a file left by an earlier run is not read back.
        ArrayList<File> outputPiTimeSeriesFiles = new ArrayList<File>();
        for (int i = 0; i < piOutputFiles.length; i++) {
            outputPiTimeSeriesFiles.add(checkAndConstructFile(piOutputFiles[i], theTaskID));
        }
        String theTaskRunID = null;
		if (log.isDebugEnabled()) {
			log.debug("Starting task with Task ID " + theTaskID + " for workflow ID " + workflowId + " for client " + clientId);
		}
		try {
			theTaskRunID = workflowRunner.runTask(theTaskID);
		} catch (Exception e) {
			throw new Exception("Running task for workflow " + workflowId + " failed: " + ExceptionUtils.getMessage(e), e);
		}
		if (log.isDebugEnabled()) {
			log.debug("TaskRun " + theTaskRunID + " for Task with Task ID " + theTaskID + " for workflow ID " + workflowId + " for client " + clientId + " completed.");
		}

		// Read in time series written in Fews workflow
		SimpleTimeSeriesContentHandler contentHandler = new SimpleTimeSeriesContentHandler();
		PiTimeSeriesParser timeSeriesParser = new PiTimeSeriesParser();
        // Missing output files are skipped, and all the others are merged into one content
        // handler.
        for (File outputFile : outputPiTimeSeriesFiles) {
            if (!outputFile.exists()) {
                log.info(outputFile + " not found.");
                continue;
            }
            if (log.isDebugEnabled()) {
                log.debug("Parsing " + outputFile);
            }
            FileUtils.parse(outputFile, timeSeriesParser, contentHandler);
        }
		TimeSeriesArrays arrays = contentHandler.getTimeSeriesArrays();

		// Convert the time series
		TimeSeries[] result;
		// No parsed series gives an empty array, never null.
		if (arrays.size() == 0) {
			log.info("No web service reply time series written by task with " + theTaskID + " for workflow " + workflowId);
			result = new TimeSeries[0];
		}
		else {
			result = WebServiceUtils.convert(arrays);
			log.info(result.length + " web service reply time series written by task with " + theTaskID + " for workflow " + workflowId);
			if (log.isDebugEnabled()) {
				log.debug("Period of time series to be sent back: " + arrays.getPeriod());
			}
		}

		return result;
	}

	/**
	 * Stop failures are logged and not rethrown, and the reference is cleared either way.
	 */
	@Override
	public void dispose() {
		try {
			if (log.isDebugEnabled()) {
				log.debug("Stopping web service.");
			}
			server.stop();
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}

		server = null;
	}

	/**
	 * Stops at the first bad entry. The time step must be a positive whole number of minutes: 900
	 * seconds passes, while 90 fails because 90 % 60 = 30.
	 */
	private void validateInputTimeSeries(String clientId, TimeSeries[] inputTimeSeries) throws Exception {
		for (int i = 0; i < inputTimeSeries.length; i++) {
			TimeSeries ts = inputTimeSeries[i];
			if (ts == null) throw new Exception("inputTimeSeries[" + i + "] == null:" + clientId);
			if (ts.getStartDateTime() == null) throw new Exception("inputTimeSeries[" + i + "].getStartDateTime() == null:" + clientId);
			if (ts.getEndDateTime() == null) throw new Exception("inputTimeSeries[" + i + "].getEndDateTime() == null");
			if (ts.getTimeStepSeconds() <= 0) throw new Exception("inputTimeSeries[" + i + "].getTimeStepSeconds() <= 0" + clientId);
			if (ts.getTimeStepSeconds() % 60 != 0) throw new Exception("inputTimeSeries[" + i + "].getTimeStepSeconds() should be whole number of minutes:" + clientId);
		}
	}

	/**
	 * A null content returns before any file is touched, so no input file or directory is created.
	 */
	void exportInputTimeSeries(String fileName, TimeSeriesContent content, String taskID) throws Exception
    {
		if (content == null) {
            if (log.isDebugEnabled()) {
                log.debug("No TimeSeriesContent to export as input.");
            }
            return;
        }

		File file = checkAndConstructFile(fileName, taskID);
        FileUtils.write(file, content, new PiTimeSeriesSerializer());
	}

	/**
	 * Substitutes the task id into the mask and prepares the location. For example, mask
	 * out/%TASK_ID%/result.xml with task id 42 gives the absolute path of out/42/result.xml, whose
	 * directory is created and any existing file there deleted. Characters FileUtils treats as
	 * invalid in the id become '_' first.
	 */
	private File checkAndConstructFile(String fileName, String taskID) throws Exception {
		String taskIdStr = FileUtils.replaceInvalidFileNameChars(taskID, '_');
		String fileNameStr = fileName.replaceAll("%TASK_ID%", taskIdStr);
		File file = new File(fileNameStr).getAbsoluteFile();
		if (file == null) {
			throw new Exception("Could not construct a file from string " + fileName);
		}

		// The grandparent directory must resolve, but if it does not exist this only logs a
		// warning; the parent is then created below with mkdirs.
		File parentDir = file.getParentFile().getParentFile();
		if (parentDir == null) {
			throw new FileNotFoundException("Cannot not determine parent directory of " + fileNameStr);
		}
		if (!parentDir.exists()) {
			log.warn("Parent directory " + parentDir.getAbsolutePath() + " of " + fileNameStr + " does not exist.");
		}

		File exportDir = file.getParentFile();
		if (!exportDir.exists()) {
			boolean created = exportDir.mkdirs();
			if (!created) {
				throw new Exception("Cannot not create directory " + exportDir.getAbsolutePath());
			}
		}

		// Creating and then deleting the file confirms the location is writable and removes any
		// stale file, leaving the path free for the writer or the workflow.
		if (!file.exists()) {
			try {
				file.createNewFile();
			}
			catch (IOException e) {
				throw new Exception("Cannot create file " + file, e);
			}
		}
		file.delete();
		if (file.exists()) {
			throw new Exception("Cannot delete existing file " + file);
		}
		return file;
	}


	/**
	 * run calls createTask once and then runTask with the returned id, and reads output files only
	 * after runTask returns.
	 */
	public interface WorkflowRunner {
		String createTask(String workflowId, String taskGroup, String clientId, Date forecastStartDateTime, Date forecastDateTime0, Date forecastEndDateTime) throws Exception;

	    /** returns a task run id */
	    String runTask(String taskId) throws Exception;

	}

}
