/*
 * Publishes FewsWebService over HTTP with XFire and answers each call by running a workflow
 * through files. The constructor checks its arguments, registers itself as the bean behind the
 * service and starts the server on the given port. For each request, run validates the input,
 * writes any received series to the PI input file, calls the WorkflowRunner, then parses every
 * existing PI output file and converts the collected series into the reply. run is synchronized,
 * so requests are served one at a time against the shared files; dispose stops the server.
 */
package nl.ixvodex.fews.webservice;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.codehaus.xfire.XFire;
import org.codehaus.xfire.XFireFactory;
import org.codehaus.xfire.server.http.XFireHttpServer;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.codehaus.xfire.service.invoker.BeanInvoker;

public class FewsWebServiceImpl implements FewsWebService, Disposable
{
    private static final Logger log = Logger.getLogger(FewsWebServiceImpl.class);

    private XFireHttpServer server = null;

    private File piInputFile;
    private File[] piOutputFiles;

    private WorkflowRunner workflowRunner;

    /**
     * All arguments except the port must be non-null; the server is listening when the constructor
     * returns, and a failure to start propagates as an exception.
     */
    public FewsWebServiceImpl(File piInputFile, File[] piOutputFiles, int port, WorkflowRunner workflowRunner) throws Exception
    {
        if (piInputFile == null)
        {
            throw new IllegalArgumentException("piInputFile == null");
        }
        if (piOutputFiles == null)
        {
            throw new IllegalArgumentException("piOutputFile == null");
        }
        // Null entries are rejected here, so run can call exists() on every output file without a
        // check.
        if (ObjectArrayUtils.containsNull(piOutputFiles))
        {
            throw new IllegalArgumentException("ObjectArrayUtils.containsNull(piOutputFiles)");
        }
        if (workflowRunner == null)
        {
            throw new IllegalArgumentException("workflowRunner == null");
        }
        this.piInputFile = piInputFile;
        this.piOutputFiles = piOutputFiles;
        this.workflowRunner = workflowRunner;

        if (log.isDebugEnabled())
        {
            log.debug("Web service input file " + piInputFile);
        }
        if (log.isDebugEnabled())
        {
            log.debug("Web service output file " + Arrays.toString(this.piOutputFiles));
        }

        // Create a service using JavaBeans (pojo).
        ObjectServiceFactory serviceFactory = new ObjectServiceFactory();
        Service service = serviceFactory.create(FewsWebService.class);
        // BeanInvoker(this) routes each incoming call to this instance, so runFewsWorkflow handles
        // the requests.
        service.setInvoker(new BeanInvoker(this));

        // Register the service
        XFire xfire = XFireFactory.newInstance().getXFire();
        // The service is registered with the XFire instance from XFireFactory before the HTTP
        // server is started.
        xfire.getServiceRegistry().register(service);

        // Start the server
        server = new XFireHttpServer();
        server.setPort(port);
        server.start();

        log.info("Web service started listening on port " + port);

    }

    /**
     * Errors while stopping are logged, not thrown, and the server reference is cleared either
     * way.
     */
    @Override
    public void dispose()
    {
        try
        {
            server.stop();
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
        }
        server = null;
    }

    /**
     * Logs every failure with its stack trace, then rethrows the same exception to the caller.
     */
    @Override
    public TimeSeries[] runFewsWorkflow(String clientId, String workflowId, Date forecastStartDateTime, Date forecastDateTime0, Date forecastEndDateTime, TimeSeries[] inputTimeSeries) throws Exception
    {
        try
        {
            return run(clientId, workflowId, forecastStartDateTime, forecastDateTime0, forecastEndDateTime, inputTimeSeries);
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Synchronized, so concurrent requests run one after another and do not interleave writes to
     * the input file with reads of the output files.
     */
    private synchronized TimeSeries[] run(String clientId, String workflowId, Date forecastStartDateTime, Date forecastDateTime0, Date forecastEndDateTime, TimeSeries[] inputTimeSeries) throws Exception
    {
        // A missing client id becomes "unknown", which is used only in log and error messages.
        if (clientId == null)
        {
            log.warn("Web service client id not specified");
            clientId = "unknown";
        }

        if (workflowId == null)
        {
            throw new Exception("Web service invoked without workflowId from " + clientId);
        }

        // Validation runs before anything is written, so a bad series leaves the input file
        // untouched.
        if (inputTimeSeries != null && inputTimeSeries.length > 0)
        {
            validateInputTimeSeries(clientId, inputTimeSeries);
        }

        // A missing forecast time defaults to the current time.
        if (forecastDateTime0 == null)
        {
            log.warn("Web service invoked without forecast time from " + clientId);
            forecastDateTime0 = new Date(System.currentTimeMillis());
        }

        log.info("Web service request received from client " + clientId + " to run workflow " + workflowId +
            " with forecast start date time " + forecastStartDateTime +
            " ; forecast date time 0 " + forecastDateTime0 +
            "; forecast end date time " + forecastEndDateTime);

        // Without input series the input file is not written, so whatever it already holds is left
        // for the workflow.
        if (inputTimeSeries != null && inputTimeSeries.length > 0)
        {
            log.info(inputTimeSeries.length + " time series received by web service from " + clientId);
            TimeSeriesArrays timeSeriesArrays = WebServiceUtils.convert(inputTimeSeries);
            Period period = timeSeriesArrays.getPeriod();
            if (log.isDebugEnabled())
            {
                log.debug("Period of received time series " + period);
            }
            timeSeriesArrays.write(piInputFile, new PiTimeSeriesSerializer());
        }
        else
        {
            log.info("Web service invoked without time series from " + clientId);
        }

        // A runner failure is rethrown with the workflow id and its message, keeping the original
        // as the cause.
        try
        {
            workflowRunner.run(clientId, workflowId, forecastStartDateTime, forecastDateTime0, forecastEndDateTime);
        }
        catch (Exception e)
        {
            throw new Exception("Running workflow " + workflowId + " failed:" + ExceptionUtils.getMessage(e), e);
        }

        // One content handler collects the series of all output files, so the reply combines them
        // in file order.
        SimpleTimeSeriesContentHandler contentHandler = new SimpleTimeSeriesContentHandler();
        PiTimeSeriesParser timeSeriesParser = new PiTimeSeriesParser();

        for (int i = 0; i < piOutputFiles.length; i++)
        {
            File piOutputFile = piOutputFiles[i];

            // A missing output file is only logged and skipped; it does not fail the request.
            if (!piOutputFile.exists())
            {
                log.info(piOutputFile + " not found");
                continue;
            }

            if (log.isDebugEnabled())
            {
                log.debug("parse " + piOutputFile);
            }
            FileUtils.parse(piOutputFile, timeSeriesParser, contentHandler);
        }

        TimeSeriesArrays arrays = contentHandler.getTimeSeriesArrays();
        TimeSeries[] res;
        // With no series parsed, the reply is an empty array, not null.
        if (arrays.size() == 0)
        {
            log.info("No web service reply time series written by " + workflowId);
            res = new TimeSeries[0];
        }
        else
        {
            res = WebServiceUtils.convert(arrays);
            log.info(res.length + " web service reply time series written by " + workflowId);
            if (log.isDebugEnabled())
            {
                log.debug("Period of send time series " + arrays.getPeriod());
            }
        }
        log.info("Web service request received from client " + clientId + " to run workflow " + workflowId + " successfully finished");
        return res;
    }

    /**
     * Throws on the first element that breaks a rule: it must be non-null, have start and end
     * times and a positive time step in whole minutes. For example, 900 seconds passes (15
     * minutes), while 90 or 0 is rejected.
     */
    private void validateInputTimeSeries(String clientId, TimeSeries[] inputTimeSeries) throws Exception
    {
        for (int i = 0; i < inputTimeSeries.length; i++)
        {
            TimeSeries ts = inputTimeSeries[i];
            if (ts == null)
            {
                throw new Exception("inputTimeSeries[" + i + "] == null:" + clientId);
            }
            if (ts.getStartDateTime() == null)
            {
                throw new Exception("inputTimeSeries[" + i + "].getStartDateTime() == null:" + clientId);
            }
            if (ts.getEndDateTime() == null)
            {
                throw new Exception("inputTimeSeries[" + i + "].getEndDateTime() == null");
            }
            if (ts.getTimeStepSeconds() <= 0)
            {
                throw new Exception("inputTimeSeries[" + i + "].getTimeStepSeconds() <= 0" + clientId);
            }
            if (ts.getTimeStepSeconds() % 60 != 0)
            {
                throw new Exception("inputTimeSeries[" + i + "].getTimeStepSeconds() should be whole number of minutes:" + clientId);
            }
        }
    }

    /**
     * Callback supplied to the constructor that runs the workflow itself; any exception it throws
     * is wrapped by run with the workflow id.
     */
    public static interface WorkflowRunner
    {
        void run(String clientId, String workflowId, Date forecastStartDateTime, Date forecastDateTime0, Date forecastEndDateTime)
            throws Exception;
    }
}
