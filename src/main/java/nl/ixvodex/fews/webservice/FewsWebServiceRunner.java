/*
 * Runs a long-lived bridge between a web service for external clients and the FEWS master
 * controller's task web service. main reads the XML configuration, caching it per file, and starts
 * this object as a thread. run builds the controller URL, creates an XFire client proxy and hands
 * a FewsWebServiceImplMC a workflow-runner callback. Each client request reaches that callback,
 * which builds a task-properties document and sends createTask and runTask through the proxy. The
 * configuration is held in a static field that the constructor overwrites, so all instances share
 * the last one given.
 */
package nl.ixvodex.fews.webservice;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.WebServiceComplexType;
import nl.ixvodex.fews.master.common.util.XMLUtils;
import nl.ixvodex.fews.master.services.webservice.MCTaskWebService;
import nl.ixvodex.fews.system.data.runs.ForecastPriority;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.WarmModuleInstanceStateSelection;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.MainMethodArgs;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.log4j.Logger;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Webservice implementation of FEWS inter- communication client.<br>
 *
 */
public class FewsWebServiceRunner extends Thread
{

   private static final Logger log = Logger.getLogger( FewsWebServiceRunner.class );
   private static final String[] ARG_NAMES = {"WebServiceXML"};
   private static WebServiceComplexType config = null;
   private String proxyUrl = null;
   private MCTaskWebService proxy = null;
   private FewsWebServiceImplMC fewsWebService = null;
   /**
    * Keyed by File object, not by content: a second call with an equal File returns the object
    * from the first parse even if the file has changed on disk.
    */
   private static final Map<File, Object> configCache = new HashMap<>();

   public FewsWebServiceRunner( WebServiceComplexType config )
   {
    // Rejects a null configuration before it can replace the shared static one.
    if (config == null)
    {
     throw new IllegalArgumentException("WebService Configuration == null");
    }
    FewsWebServiceRunner.config = config;
   }


   public static void main(String[] args)
   {
    // Any argument count other than one or two prints usage and exits with status -1 before any
    // parsing.
    if (args.length != 1 && args.length != 2)
    {
     System.out.println("Usage: FewsWebServiceRunner <WebService_config_file.xml>");
     System.exit(-1);
    }
    try
    {
     main2(new MainMethodArgs(args, ARG_NAMES));
    }
    catch (Exception e)
    {
     log.error(e.getMessage(), e);
     e.printStackTrace();
    }
   }

   /**
    * Reads the proxy field on each call, so it works only after run has assigned the proxy; run
    * does this before constructing the service that receives this callback.
    */
   private final FewsWebServiceImplMC.WorkflowRunner myWorkflowrunner = new FewsWebServiceImplMC.WorkflowRunner()
   {
    public String createTask(String workflowId, String whatIfId, String clientId, Date forecastStartTime, Date forecastTime0, Date forecastEndTime) throws Exception
    {
     // A zero-epoch Date stands for a missing time here; createTaskProperties decides what each
     // zero means.
     org.w3c.dom.Document taskProperties = FewsWebServiceRunner.this.createTaskProperties(clientId, workflowId, forecastStartTime, forecastTime0, forecastEndTime);
     String taskId = FewsWebServiceRunner.this.proxy.createTask(workflowId, whatIfId, taskProperties);

     return taskId;
    }

    public String runTask(String taskId) throws Exception
    {
     String taskRunId = FewsWebServiceRunner.this.proxy.runTask(taskId);
     return taskRunId;
    }

   };

   private static void main2(MainMethodArgs args) throws Exception
   {
    // setup configuration
    File configFile = args.getExistingFile("WebServiceXML", "xml");
    // Goes through the cache, so repeated loads of the same File parse it only once per JVM.
    config = (WebServiceComplexType) unmarshal(configFile, WebServiceComplexType.class);
    if (log.isDebugEnabled())
    {
     log.debug("Using WebService configuration from file: " + configFile.getAbsolutePath());
    }

    // If the unmarshal result is null, an exception is thrown and no thread is started.
    if (config == null)
    {
     throw new NullPointerException("Configuration for WebService not correctly unmarshalled from file " + configFile.getAbsolutePath());
    }

    FewsWebServiceRunner instance = new FewsWebServiceRunner(config);
    instance.start();
   }//end main2()

   public void run()
   {
    try
    {
     // URL and proxy are built before the service exists, so an incomplete controller entry ends
     // run before any client can connect.
     this.proxyUrl = this.getMCWebserviceUrl(config);
     this.proxy = createProxy(this.proxyUrl);
     fewsWebService = new FewsWebServiceImplMC(config.getInputPiTimeSeriesFile(), config.getOutputPiTimeSeriesFile(), config.getPort(), this.myWorkflowrunner);

     // Keeps the thread alive while the service handles requests. The loop only ends on an
     // exception, such as an interrupt during sleep, and the finally block then disposes the
     // service.
     while (true)
     {
      // wait
      Thread.sleep(1000L * config.getTimeOutSeconds());
     }//end while()

    }//end try
    catch (Exception e)
    {
     log.error(e.getMessage(), e);
     e.printStackTrace();
    }//end catch
    finally
    {
     if (fewsWebService != null)
     {
      fewsWebService.dispose();
      fewsWebService = null;
     }
    }//end finally
   }//end run()

   private MCTaskWebService createProxy(String url) throws MalformedURLException
   {
    ObjectServiceFactory serviceFactory = new ObjectServiceFactory();
    Service service = serviceFactory.create(MCTaskWebService.class);

    XFireProxyFactory proxyFactory = new XFireProxyFactory();
    MCTaskWebService proxy = (MCTaskWebService) proxyFactory.create(service, url);
    return proxy;
   }

   private String getMCWebserviceUrl(WebServiceComplexType config) throws Exception
   {
    String theUrl = null;
    String theHostname = null;
    int thePortNumber = 0;

    // Get the McTaskWebService entry for the url below
    if (config.getMcTaskWebService() == null)
    {
     throw new Exception("No configuration entry found for McTaskWebService.");
    }
    else
    {
     theHostname = config.getMcTaskWebService().getHostname();
     if (theHostname == null)
     {
      throw new Exception("No hostname found for McTaskWebService in configuration.");
     }
     thePortNumber = config.getMcTaskWebService().getPort();
     // A port of 0 counts as missing, since an unset int in the configuration reads as 0.
     if (thePortNumber == 0)
     {
      throw new Exception("No port or port number 0 found for McTaskWebService in configuration.");
     }
    }//end else

    // With hostname h and port 8080 this gives the http address of h on port 8080 with path
    // /MCTaskWebService.
    theUrl = "http://" + theHostname + ":" + thePortNumber + "/MCTaskWebService";

    return theUrl;
   }//end getMCWebserviceURL()

   /**
    * All three dates must be non-null, because getTime is called on each. The forecast is made
    * current, runs at high priority, and is described and owned by the client id.
    */
   private Document createTaskProperties(String clientId, String workflowId, Date forecastStartDateTime, Date forecastDateTime0, Date forecastEndDateTime) throws Exception
   {
    if (log.isDebugEnabled())
    {
     log.debug("cold state / overruling start time " + forecastStartDateTime);
    }

    if (log.isDebugEnabled())
    {
     log.debug("forecastDateTime0 " + forecastDateTime0);
    }
    if (log.isDebugEnabled())
    {
     log.debug("forecastEndDateTime " + forecastEndDateTime);
    }

    // A missing time0 becomes the value of getCurrentSystemTime. After this replacement, the
    // forecast-length block below runs whenever that value is non-zero.
    if (forecastDateTime0.getTime() == 0)
    {
     forecastDateTime0 = new Date(getCurrentSystemTime());
     if (log.isDebugEnabled())
     {
      log.debug("Forecast time0 == 0; using time0 based on system time: " + forecastDateTime0);
     }
    }//end if

    TaskProperties properties = new TaskProperties(workflowId);
    properties.setMakeForecastCurrent(true);
    properties.setForecastPriority(ForecastPriority.HIGH);
    String shortDescriptionString = "Webservice call by " + clientId;
    properties.setDescription(shortDescriptionString);
    SingleTask type = new SingleTask(forecastDateTime0);
    properties.setTaskType(type);
    properties.setUserId(clientId);


    // A start time turns into a warm-state search offset relative to time0. For example, a start
    // two days before time0 gives -172800000 ms. A start at or after time0 leaves the offset at 0.
    if (forecastStartDateTime.getTime() != 0)
    {
     long relativeWarmStateTime = 0;
     if (forecastStartDateTime.getTime() < forecastDateTime0.getTime())
     {
      relativeWarmStateTime = forecastStartDateTime.getTime() - forecastDateTime0.getTime();
     }
     // max 100 days back
     if (relativeWarmStateTime < -100L * 24 * 3600 * 1000)
     {
      relativeWarmStateTime = -100L * 24 * 3600 * 1000;
      log.warn("Start time of web service client time series more than 100 days ago, update period limited to 100 days");
     }
     if (log.isDebugEnabled())
     {
      log.debug("Using relative WarmState Time " + new Date(relativeWarmStateTime));
     }
     // Start and end of the search period are both set to the same offset, so the state is sought
     // at exactly that relative time.
     RelativePeriod relativeSearchPeriod = new RelativePeriod(relativeWarmStateTime, relativeWarmStateTime);
     properties.setStateSelection(new WarmModuleInstanceStateSelection(relativeSearchPeriod));
    }//end if

    if (forecastDateTime0.getTime() != 0)
    {
     long forecastLength = 0;
     // Forecast length is end minus time0. An end at or before time0 gives 0. For example, an end
     // six hours after time0 gives 21600000 ms.
     if (forecastEndDateTime.getTime() > forecastDateTime0.getTime())
     {
      forecastLength = forecastEndDateTime.getTime() - forecastDateTime0.getTime();
     }
     // max 100 days forward
     if (forecastLength > 100L * 24 * 3600 * 1000)
     {
      forecastLength = 100L * 24 * 3600 * 1000;
      log.warn("Forecast period based on time0 and end time more than 100 days, limited forecast period to 100 days");
     }
     if (log.isDebugEnabled())
     {
      log.debug("Setting forecast length to " + forecastLength + " (=" + (forecastLength / (60 * 1000)) + " minutes).");
     }
     properties.setForecastLength(forecastLength);
    }//end if()

    // The task properties are serialised to XML text and then parsed back into a DOM Document,
    // which is the form that proxy.createTask accepts.
    String propertiesXML = properties.getXmlText();
    Document result = XMLUtils.parseXML(new StringReader(propertiesXML));
    return result;
   }//end createTaskProperties()

   /**
    * Synchronized because the static cache is a plain HashMap. A failed read or parse throws
    * before put, so nothing is cached for that file and the next call tries again.
    */
   private static synchronized Object unmarshal(File theConfigFile, Class theCls) throws IOException, MarshalException, ValidationException
   {
    if (theConfigFile == null)
    {
     throw new NullPointerException("argument configFile");
    }
    if (theCls == null)
    {
     throw new NullPointerException("argument cls");
    }

    Object res = configCache.get(theConfigFile);
    if (res == null)
    {
     // use cache avoiding reading config from disk and then make copy by using
     // ByteArrayInputStream
     byte[] blob = FileUtils.readBytes(theConfigFile);
     InputSource is = new InputSource(new ByteArrayInputStream(blob));
     // The system id gives the parser the file's location, which it needs for relative references
     // and error messages.
     is.setSystemId(theConfigFile.toString());
     if (log.isDebugEnabled())
     {
      log.debug("Unmarshalling ConfigFile " + theConfigFile.getAbsolutePath());
     }
     res = Unmarshaller.unmarshal(theCls, is);
     configCache.put(theConfigFile, res);
    }
    return res;
   }//end unmarshal()

   public long getCurrentSystemTime()
   {
    // set hardcoded, now we always return start of current hour
    long startTime = SimpleEquidistantTimeStep.HOUR.previousTime(System.currentTimeMillis());
    return startTime;
   }
}
