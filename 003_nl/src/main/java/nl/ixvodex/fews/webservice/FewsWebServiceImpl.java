/*
 * Publishes the FewsWebService SOAP endpoint with XFire on a given port as soon as the object is
 * constructed. Each request goes through the same steps. Its input series are checked and written
 * to one fixed PI input file, and the named workflow runs through the supplied WorkflowRunner.
 * Then every fixed PI output file that exists is parsed and the merged series are returned. Every
 * request uses the same files, so run is synchronized and handles one request at a time. dispose
 * stops the HTTP server.
 */
package nl.ixvodex.fews.webservice;

import java.io.File;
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
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.codehaus.xfire.XFireFactory;
import org.codehaus.xfire.server.http.XFireHttpServer;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.codehaus.xfire.service.invoker.BeanInvoker;

public class FewsWebServiceImpl implements FewsWebService, Disposable {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Set to null by dispose after the server is stopped.
	 */
	private XFireHttpServer server = null;

	/**
	 * One fixed path shared by all requests; each request that brings series overwrites it.
	 */
	private File piInputFile;
	/**
	 * All of these are read after every workflow run; files that do not exist are skipped.
	 */
	private File[] piOutputFiles;
	private WorkflowRunner workflowRunner;

	/**
	 * All arguments are checked before anything is registered. The server is started inside the
	 * constructor, so a failure to publish on the port surfaces as an exception from here.
	 */
	public FewsWebServiceImpl(File piInputFile, File[] piOutputFiles, int port, WorkflowRunner workflowRunner) throws Exception {
        if (piInputFile == null) throw new IllegalArgumentException("piInputFile == null");
        if (piOutputFiles == null) throw new IllegalArgumentException("piOutputFile == null");
        if (ObjectArrayUtils.containsNull(piOutputFiles)) throw new IllegalArgumentException("ObjectArrayUtils.containsNull(piOutputFiles)");
		if (workflowRunner == null) throw new IllegalArgumentException("workflowRunner == null");
        this.piInputFile = piInputFile;
        this.piOutputFiles = piOutputFiles;
		this.workflowRunner = workflowRunner;
		if (log.isDebugEnabled()) log.debug("Web service input file " + piInputFile);
		if (log.isDebugEnabled()) log.debug("Web service output file " + TextUtils.join(piOutputFiles, ','));

		final Service service = new ObjectServiceFactory().create(FewsWebService.class);
        // BeanInvoker(this) routes every incoming SOAP call for the FewsWebService interface to
        // this instance.
        service.setInvoker(new BeanInvoker(this));
        XFireFactory.newInstance().getXFire().getServiceRegistry().register(service);

        // Publish it
		server = new XFireHttpServer();
		server.setPort(port);
        server.start();

        log.info("Web service started listening on port " + port);
    }

	/**
	 * Errors from stopping the server are logged, not thrown. The field is cleared either way.
	 */
	public void dispose() {
		try {
			server.stop();
		} catch (final Exception e) {
			log.error(e);
		}
		server = null;
	}

	/**
	 * Logs any failure on the server side before rethrowing it to the caller.
	 */
	public TimeSeries[] runFewsWorkflow(final String clientId, final String workflowId, final Date forecastEndDateTime, final Date forecastDateTime0, final Date forecastStartDateTime, final TimeSeries[] inputTimeSeries) throws Exception {
		try {
			return run(clientId, workflowId, forecastEndDateTime, forecastDateTime0, forecastStartDateTime, inputTimeSeries);
		} catch (final Exception e) {
			log.error(e);
			throw e;
		}
	}

	/**
	 * synchronized keeps requests from overlapping. Each request overwrites piInputFile and reads
	 * piOutputFiles, so two concurrent runs could overwrite each other's input or read each
	 * other's output.
	 */
	private synchronized TimeSeries[] run(String clientId, final String workflowId, final Date forecastEndDateTime, Date forecastDateTime0, Date forecastStartDateTime, final TimeSeries[] inputTimeSeries) throws Exception {
		if(clientId == null) {
			log.warn("Web service client id not specified");
			// A missing client id is replaced with "unknown". That value is used in log and error
			// messages and passed on to the workflow runner.
			clientId = "unknown";
		}
		// Checked after the client id default, so the message always names a client.
		if(workflowId==null) throw new Exception("Web service invoked without workflowId from " + clientId);

		// Validation runs before the input file is written, so a rejected request leaves the file
		// as it was.
		if (inputTimeSeries != null && inputTimeSeries.length > 0) validateInputTimeSeries(clientId, inputTimeSeries);
		if (forecastDateTime0 == null) {
			log.warn("Web service invoked without forecast time from " + clientId);
			// A missing forecast time zero defaults to the current system time.
			forecastDateTime0 = new Date(System.currentTimeMillis());
		}

		log.info("Web service request received from client " + clientId + " to run workflow " + workflowId + " with forecast start date time "+ forecastStartDateTime + " ; forecast date time 0 "+ forecastDateTime0 + "; forecast end date time "+ forecastEndDateTime);

		if (inputTimeSeries != null && inputTimeSeries.length > 0) {
			log.info(inputTimeSeries.length + " time series received by web service from " + clientId);
			final TimeSeriesArrays timeSeriesArrays = WebServiceUtils.convert(inputTimeSeries);
			final Period period = timeSeriesArrays.getPeriod();
			if (log.isDebugEnabled()) log.debug("Period of received time series " + period);
			// When no series are sent, this write is skipped and the input file keeps whatever an
			// earlier request left in it.
			timeSeriesArrays.write(piInputFile, (Serializer) new PiTimeSeriesSerializer());
		} else {
			log.info("Web service invoked without time series from " + clientId);
		}

		try {
			// The runner's exception is wrapped with the workflow id and its message, and the
			// original is kept as the cause.
			workflowRunner.run(clientId, workflowId, forecastStartDateTime, forecastDateTime0, forecastEndDateTime);
		} catch (final Exception e) {
			throw new Exception("Running workflow " + workflowId + " failed:" + ExceptionUtils.getMessage(e), e);
		}

		// Load data
        final SimpleTimeSeriesContentHandler timeSeriesContentHandler = new SimpleTimeSeriesContentHandler();
        final PiTimeSeriesParser parser = new PiTimeSeriesParser();
        // All output files feed one content handler, so the reply merges the series from every
        // file that exists.
        for (int i = 0; i < piOutputFiles.length; i++) {
            File file = piOutputFiles[i];
            if (!file.exists()) {
                log.info(file + " not found");
                continue;
            }

            if (log.isDebugEnabled()) log.debug("parse " + file);
            FileUtils.parse(file, (Parser) parser, timeSeriesContentHandler);
        }
		final TimeSeriesArrays timeSeriesArrays = timeSeriesContentHandler.getTimeSeriesArrays();
		final TimeSeries[] timeSeries;
		
		if (timeSeriesArrays.size() == 0) {
			log.info("No web service reply time series written by " + workflowId);
			// An empty array is returned, never null, when the workflow wrote no series.
			timeSeries = TimeSeries.clasz.emptyArray();
		} else {
			timeSeries = WebServiceUtils.convert(timeSeriesArrays);
			log.info(timeSeries.length + " web service reply time series written by " + workflowId);
			if (log.isDebugEnabled()) log.debug("Period of send time series " +timeSeriesArrays.getPeriod());
		}
		log.info("Web service request received from client " + clientId + " to run workflow " + workflowId + " successfully finished");
		return timeSeries;
    }

	/**
	 * Checks each series in order: not null, start and end times present, a positive time step,
	 * and a step in whole minutes. For example, a step of 90 s fails because 90 % 60 = 30, and
	 * 3600 s passes. The first failing series stops the check, and its index appears in the
	 * message.
	 */
	private static void validateInputTimeSeries(final String clientId, final TimeSeries[] inputTimeSeries) throws Exception  {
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
	 * Callback that runs a workflow. run parses the output files as soon as this returns, so only
	 * output written by then is returned.
	 */
	public interface WorkflowRunner {
		void run(String clientId, String workflowId, Date forecastStartDateTime, Date forecastDateTime0, Date forecastEndDateTime) throws Exception;
	}

}
