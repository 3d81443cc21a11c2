/*
 * Command-line client for the service. main sends logging to the console and to webservice.log,
 * then hands the arguments to main2. main2 reads each argument by the names in ARG_NAMES and
 * parses the three dates with one fixed format and zone. It then reads the input PI file into
 * TimeSeries, calls runFewsWorkflow through an XFire proxy at the given URL, and writes the reply
 * to the output PI file.
 */
package nl.ixvodex.fews.webservice;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.MainMethodArgs;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.varia.LevelRangeFilter;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;

public class FewsWebServiceInvokerStub {
	private static final Logger log = Logger.getLogger(FewsWebServiceImpl.class);

    /**
     * Names handed to MainMethodArgs; main2 looks each value up by one of these names.
     */
    private static final String[] ARG_NAMES = { "webserviceUrl", "clientId", "workflowId", "forecastStartDateTime", "forecastDateTime0", "forecastEndDateTime",
        "piInputFile", "piOutputFile" };

	private FewsWebServiceInvokerStub() {
		// utility class - not to be instantiated
	}

	public static void main(String[] args) throws Exception
	{
		// sets up logging for apache, with appender set to the console, using a SimpleLayout
		BasicConfigurator.configure(new ConsoleAppender(new SimpleLayout()));
		// also log to a file
		FileAppender fileAppender = new FileAppender(new SimpleLayout(), "webservice.log");
		fileAppender.addFilter(new LevelRangeFilter());
		// A second configure adds the file appender to the root logger, so messages go to both the
		// console and the file.
		BasicConfigurator.configure(fileAppender);
		// Failures from main2 are logged and printed but not rethrown, so main returns normally.
		try {
			main2(new MainMethodArgs(args, ARG_NAMES));
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			e.printStackTrace();
		}
	}

	public static void main2(MainMethodArgs args) throws Exception
	{
        int n = args.size();
		for (int i = 0; i < n; i++) {
	        if (log.isDebugEnabled()) {
                log.debug(args.toString(i));
            }
		}

		String webserviceUrl = args.getString("webserviceUrl");
		String clientId = args.getString("clientId");
		String workflowId = args.getString("workflowId");
        // Dates are twelve digits from year to minute, read in the zone TimeZoneUtils gives for
        // 0L, so parsing does not depend on the machine's default zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        dateFormat.setTimeZone(TimeZoneUtils.getTimeZone(0L));
        Date forecastStartDateTime = args.getDateTime("forecastStartDateTime", dateFormat);
		Date forecastDateTime0 = args.getDateTime("forecastDateTime0", dateFormat);
        Date forecastEndDateTime0 = args.getDateTime("forecastEndDateTime", dateFormat);
        File piInputFile = args.getExistingFile("piInputFile", "xml");
        File piOutputFile = args.getNewFile("piOutputFile", "xml");

		// create proxy to call web service
		FewsWebService proxy = createProxy(webserviceUrl);

		// collect input time series
		TimeSeries[] inputTimeSeries = readInputTimeSeries(piInputFile);
        // All three dates and the converted input go to the server, which returns the series
        // written by the workflow.
        TimeSeries[] outputSeries = proxy.runFewsWorkflow(clientId, workflowId, forecastStartDateTime, forecastDateTime0, forecastEndDateTime0, inputTimeSeries);

		log.info(outputSeries.length + " time series received from web service");

        // The output file is written even when the reply holds no series.
        FileUtils.write(piOutputFile, new SimpleTimeSeriesContent(WebServiceUtils.convert(outputSeries)), new PiTimeSeriesSerializer());
	}

    /**
     * A missing file is only logged at info level, and parsing is still attempted afterwards.
     */
    private static TimeSeries[] readInputTimeSeries(File piInputFile) throws IOException
	{
		SimpleTimeSeriesContentHandler contentHandler = new SimpleTimeSeriesContentHandler();
		if (!piInputFile.exists()) {
			log.info(piInputFile + " not found");
		}
		if (log.isDebugEnabled()) {
            log.debug("parse " + piInputFile);
        }
        FileUtils.parse(piInputFile, new PiTimeSeriesParser(), contentHandler);
		TimeSeriesArrays arrays = contentHandler.getTimeSeriesArrays();
		TimeSeries[] res = WebServiceUtils.convert(arrays);

 	    log.info(res.length + " time series send to webservice ");
 	    return res;
	}

	/**
	 * The service model is built from the same interface the server registers, so the proxy and
	 * the server share one binding; calls on the proxy go to url.
	 */
	private static FewsWebService createProxy(String url) throws MalformedURLException {
		ObjectServiceFactory serviceFactory = new ObjectServiceFactory();
		Service service = serviceFactory.create(FewsWebService.class);
		XFireProxyFactory proxyFactory = new XFireProxyFactory();
		FewsWebService serviceProxy = (FewsWebService) proxyFactory.create(service, url);

		return serviceProxy;
	}
}
