/*
 * Runs a client-side web service bridge that takes its settings from one XML file, given as the
 * single command-line argument. main reads the file through Castor into the shared static config,
 * and run() then starts the web service in a worker thread. run() builds the remote task service
 * URL from the configured host and port and creates an XFire client proxy for it. It then starts
 * FewsWebServiceImplMC with the configured input and output files and port, and hands it a
 * WorkflowRunner that forwards task creation and task runs to that proxy. Task creation first
 * builds a TaskProperties document from the forecast time0, a warm-state offset and a forecast
 * length, both capped at 100 days. The thread then only sleeps until it is interrupted, and it
 * disposes the service when it leaves.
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
import nl.ixvodex.fews.system.data.runs.ForecastPriority;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Runs as a Thread so that the service stays alive in run() after main2 returns.
 */
public class FewsWebServiceRunner extends Thread {
	private static final Logger log = LogManager.getLogger();
	private static final String[] ARG_NAMES = new String[] { "WebServiceXML" };

	/**
	 * The field is static and shared by main2 and every runner, so each constructor call replaces
	 * it and run() always reads the latest value.
	 */
	private static WebServiceComplexType config = null;
	private String proxyUrl = null;
	private MCTaskWebService proxy = null;
	private FewsWebServiceImplMC fewsWebService = null;

	/**
	 * Holds one unmarshalled object per File and never removes entries, so later calls with the
	 * same file return the first result even if the file has changed.
	 */
	private static final Map<File, Object> configCache = new HashMap<File, Object>();

	public FewsWebServiceRunner(WebServiceComplexType configuration) {
		super("Web service runner");
		if (configuration == null)
			throw new IllegalArgumentException("WebService Configuration == null");
		config = configuration;
	}
	
	public static void main(String[] args) {
		ThreadUtils.registerThread();

		// Do we have exactly 1 or 2 args ? If so, parse them.
		if ((args.length != 1) && (args.length != 2)) {
			System.out.println("Usage: FewsWebServiceRunner <WebService_config_file.xml>");
			// Exits with status -1 before any configuration is read.
			System.exit(-1);
		}

		try {
			// MainMethodArgs throws IllegalArgumentException when there are more arguments than
			// names in ARG_NAMES; that exception is caught and logged below.
			main2(new MainMethodArgs(args, ARG_NAMES));
		} catch (Exception lv_exc) {
			log.error(lv_exc);
			lv_exc.printStackTrace();
		}
	}

	/**
	 * Callback used by FewsWebServiceImplMC. It reads the proxy field, which run() sets before it
	 * creates the service that calls back here.
	 */
	private final FewsWebServiceImplMC.WorkflowRunner myWorkflowrunner = new FewsWebServiceImplMC.WorkflowRunner() {
		@Override
		public String createTask(String taskId, String workflowId, String user_id,
				Date start_time, Date fctime0, Date fctimeend) throws Exception
		{
			// taskId is passed as the workflow_name parameter, so it becomes the TaskProperties
			// constructor argument, while workflowId goes to the proxy unchanged.
			Document props = createTaskProperties(user_id, taskId, start_time, fctime0, fctimeend);
			return proxy.createTask(taskId, workflowId, props);
		}

		@Override
		public String runTask(String taskId) throws Exception {
			return proxy.runTask(taskId);
		}
	};
    
	private static void main2(MainMethodArgs args) throws Exception {
		// Throws IllegalArgumentException unless the argument names an existing non-directory file
		// with extension xml in any letter case.
		final File configFile = args.getExistingFile(ARG_NAMES[0], "xml");

		config = (WebServiceComplexType)unmarshal(configFile, WebServiceComplexType.class);
		if (log.isDebugEnabled())
			log.debug("Using WebService configuration from file: " + configFile.getAbsolutePath());
		if (config == null) {
			throw new NullPointerException("Configuration for WebService not correctly unmarshalled from file " + 
					configFile.getAbsolutePath());
		}

		FewsWebServiceRunner runner = new FewsWebServiceRunner(config);
		// start() returns at once; the new thread is not a daemon by default, so it keeps the JVM
		// running after main ends.
		runner.start();
	}

	@Override
	public void run() {
		try {
			// Missing host or port settings throw here, before the proxy or the service exists,
			// and the catch below only logs them.
			proxyUrl = getMCWebserviceUrl(config);
			proxy    = createProxy(proxyUrl);

			fewsWebService = new FewsWebServiceImplMC(config.getInputPiTimeSeriesFile(),
					config.getOutputPiTimeSeriesFile(), config.getPort(), myWorkflowrunner);

			// The loop only keeps the thread alive, checking the interrupt flag once per
			// configured timeout; for example, 30 seconds gives 30000 ms sleeps.
			while (!Thread.currentThread().isInterrupted()) {
				ThreadUtils.sleep(1000L * config.getTimeOutSeconds());
			}
		} catch (Exception lv_exc) {
			log.error(lv_exc);
			lv_exc.printStackTrace();
		} finally {
			// Runs on interrupt and on any failure, so a service that was created is always
			// disposed.
			if (fewsWebService != null) {
				fewsWebService.dispose();
				fewsWebService = null;
			}
		}
	}

	private MCTaskWebService createProxy(String url) throws MalformedURLException
	{
		// Builds a service model from the interface's methods; the XFire proxy then sends each
		// interface call to the given URL.
		Service serviceModel  = new ObjectServiceFactory().create(MCTaskWebService.class);
		MCTaskWebService service = (MCTaskWebService)new XFireProxyFactory().create(serviceModel, url);
		return service;
	}

	private String getMCWebserviceUrl(WebServiceComplexType config) throws Exception
	{
		String       url    = null;
		final String hostname;
		final int    port;

		if (config.getMcTaskWebService() == null) {
			throw new Exception("No configuration entry found for McTaskWebService.");
		}
		hostname = config.getMcTaskWebService().getHostname();
		if (hostname == null) {
			throw new Exception("No hostname found for McTaskWebService in configuration.");
		}
		port     = config.getMcTaskWebService().getPort();
		// A port of 0 counts as unset.
		if (port == 0) {
			throw new Exception("No port or port number 0 found for McTaskWebService in configuration.");
		}
		url = "http://" + hostname + ":" + port + "/MCTaskWebService";
		return url;
	}

	private Document createTaskProperties
	(String user_id, String workflow_name, Date timeSeriesStartDateTime, Date fctime0, Date fctimeend)
	throws Exception
	{
		if (log.isDebugEnabled())
			log.debug("cold state / overruling start time " + timeSeriesStartDateTime);
		if (log.isDebugEnabled())
			log.debug("forecastDateTime0 " + fctime0);
		if (log.isDebugEnabled())
			log.debug("forecastEndDateTime " + fctimeend);

		// A time0 of epoch 0 means the caller gave none, and the hourly step's previous time
		// before the current clock is used instead.
		if (fctime0.getTime() == 0) {
			fctime0 = new Date(getCurrentSystemTime());
			if (log.isDebugEnabled())
				log.debug("Forecast time0 == 0; using time0 based on system time: " + fctime0);
		}
		TaskProperties taskProperties = new TaskProperties(workflow_name);
		taskProperties.setMakeForecastCurrent(true);
		taskProperties.setForecastPriority(ForecastPriority.HIGH);
		taskProperties.setDescription("Webservice call by " + user_id);
		taskProperties.setTaskType(new SingleTask(fctime0));

		taskProperties.setUserId(user_id);

		// Set warm state selection relative to time0
		if (timeSeriesStartDateTime.getTime() != 0) {
			long warmStateTime = 0;
			if (timeSeriesStartDateTime.getTime() < fctime0.getTime())
				warmStateTime = timeSeriesStartDateTime.getTime() - fctime0.getTime();
			// -8640000000 ms is 100 days (100 × 86400000), so older start times are clamped to
			// that offset.
			if (warmStateTime < -8640000000l) {
				warmStateTime = -8640000000l;
				log.warn("Start time of web service client time series more than 100 days ago, update period limited to 100 days");
			}
			if (log.isDebugEnabled())
				log.debug("Using relative WarmState Time " + new Date(warmStateTime));
			// Start and end of the relative period are the same offset, which selects the warm
			// state at one point relative to time0.
			RelativePeriod warmStatePeriod = new RelativePeriod(warmStateTime, warmStateTime);
			WarmStateSelection warmStateSelection = new WarmStateSelection(warmStatePeriod);
			taskProperties.setStateSelection(warmStateSelection);
		}
		// Set forecast length if specified
			if (fctime0.getTime() != 0) {
				long forecast_length = 0;
				// Length is end minus time0 when end is later, else 0; for example, an end three
				// days after time0 gives 259200000 ms, logged as 4320 minutes.
				if (fctimeend.getTime() > fctime0.getTime())
					forecast_length = fctimeend.getTime() - fctime0.getTime();
			if (forecast_length > 8640000000l) {
				forecast_length = 8640000000l;
				log.warn("Forecast period based on time0 and end time more than 100 days, limited forecast period to 100 days");
			}
				if (log.isDebugEnabled())
					log.debug("Setting forecast length to " + forecast_length + " (=" + (forecast_length/60000) + " minutes).");
			taskProperties.setForecastLength(forecast_length);
		}
		// The properties are written as XML text and parsed back, because the proxy's createTask
		// takes a DOM Document.
		String xmlProperties = taskProperties.getXmlText();
		StringReader reader = new StringReader(xmlProperties);
		Document dom = XMLUtils.parseXML(reader);

		return dom;
	}

	@SuppressWarnings("unchecked")
	private static synchronized Object unmarshal(File configFile, Class cls) throws IOException, MarshalException, ValidationException {
		if (configFile == null) throw new NullPointerException("argument configFile");
		if (cls == null) throw new NullPointerException("argument cls");
		Object result = configCache.get(configFile);
		// A null result from the unmarshaller is not stored, so that file is read again on the
		// next call.
		if (result == null) {
			byte[] data = FileUtils.readBytes(configFile);
			InputSource inputSource = new InputSource(new ByteArrayInputStream(data));
			// Setting the system ID lets the parser resolve relative references, and report
			// errors, against the config file path.
			inputSource.setSystemId(configFile.toString());
			if (log.isDebugEnabled())
				log.debug("Unmarshalling ConfigFile " + configFile.getAbsolutePath());
			result = Unmarshaller.unmarshal(cls, inputSource);
			configCache.put(configFile, result);
		}
		return result;
	}

	public long getCurrentSystemTime() {
		// Uses the previous time of the hourly step before the current clock as the default
		// forecast time0.
		return SimpleEquidistantTimeStep.HOUR.previousTime(System.currentTimeMillis());
	}
}
