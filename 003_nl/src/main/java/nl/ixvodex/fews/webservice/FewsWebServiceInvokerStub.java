/*
 * Command-line client that sends one request to a remote FewsWebService. main2 reads named
 * arguments, parses the PI input file into series and calls runFewsWorkflow through an XFire proxy
 * for the given URL. It then writes the returned series to a new PI output file. The three
 * forecast times are parsed as yyyyMMddHHmm in GMT.
 */
package nl.ixvodex.fews.webservice;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.Locale;

import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.Parser;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;

public class FewsWebServiceInvokerStub {
	static {
		// Console logging is set up when the class loads, before the logger field below is created
		// and before main runs.
		LogUtils.initConsole();
	}

	private static final Logger log = LogManager.getLogger();

	/**
	 * Names main2 looks up through MainMethodArgs: the URL, client and workflow ids, three
	 * forecast times, and the input and output files.
	 */
	private static final String[] ARG_NAMES = {
			"webserviceUrl",
			"clientId",
			"workflowId",
			"forecastStartDateTime",
			"forecastDateTime0",
			"forecastEndDateTime",
			"piInputFile",
			"piOutputFile"};

	/**
	 * Only the static methods are used; no instance is created.
	 */
	private FewsWebServiceInvokerStub() {
	}

	/**
	 * All exceptions from main2 are logged and printed, not rethrown.
	 */
	public static void main(String[] args) throws Exception {
		ThreadUtils.registerThread();
		LogUtils.init(new File("webserviceLog.txt"), 5);
		try {
			main2(new MainMethodArgs(args, ARG_NAMES));
		} catch (final Exception e) {
			log.error(e);
			e.printStackTrace();
		}
	}

	public static void main2(final MainMethodArgs a) throws Exception {
		final int nrArgs = a.size();
		// Each argument is logged at debug level before any is used.
		for (int i = 0; i < nrArgs; i++) {
			if (log.isDebugEnabled()) log.debug(a.toString(i));
		}
		final String webserviceUrl = a.getString("webserviceUrl");
		final String clientId = a.getString("clientId");
		final String workflowId = a.getString("workflowId");
		// Each forecast time is expected as twelve digits for year, month, day, hour and minute,
		// read in GMT.
		final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyyMMddHHmm", TimeZoneUtils.GMT, Locale.US, null);
		final Date forecastStartDateTime = a.getDateTime("forecastStartDateTime", dateFormat);
		final Date forecastDateTime0 = a.getDateTime("forecastDateTime0", dateFormat);
		final Date forecastEndDateTime = a.getDateTime("forecastEndDateTime", dateFormat);
		// The input file has to exist. The output file is obtained through getNewFile, and both
		// use the "xml" argument.
		final File inputFile = a.getExistingFile("piInputFile", "xml");
		final File outputFile = a.getNewFile("piOutputFile", "xml");

		// The proxy is created before the input is parsed.
		final FewsWebService service = createProxy(webserviceUrl);

		final TimeSeries[] inputTimeSeries = readInputTimeSeries(inputFile);
		// The times are passed in start, time zero, end order, matching the interface call.
		final TimeSeries[] timeSeries = service.runFewsWorkflow(clientId, workflowId, forecastStartDateTime, forecastDateTime0, forecastEndDateTime, inputTimeSeries);
		log.info(timeSeries.length + " time series received from web service");

		// The reply is converted back into arrays and written in PI format.
		FileUtils.write(outputFile, new SimpleTimeSeriesContent(WebServiceUtils.convert(timeSeries)), (Serializer) new PiTimeSeriesSerializer());
	}

	/**
	 * The whole input file is parsed into one handler and converted to web service series.
	 */
	private static TimeSeries[] readInputTimeSeries(final File inputFile) throws IOException {

		final SimpleTimeSeriesContentHandler timeSeriesContentHandler = new SimpleTimeSeriesContentHandler();

		// A missing file is only logged; parsing is still attempted.
		if (!inputFile.exists())
			log.info(inputFile + " not found");

		if (log.isDebugEnabled()) log.debug("parse " + inputFile);
		FileUtils.parse(inputFile, (Parser) new PiTimeSeriesParser(), timeSeriesContentHandler);

		final TimeSeries[] inputTimeSeries = WebServiceUtils.convert(timeSeriesContentHandler.getTimeSeriesArrays());

		log.info(inputTimeSeries.length + " time series send to webservice ");
		return inputTimeSeries;

	}

	/**
	 * Builds a client from the same FewsWebService service model the servers register, bound to
	 * the given URL.
	 */
	private static FewsWebService createProxy(final String WEB_SERVICE_URL) throws MalformedURLException {
		final Service serviceModel = new ObjectServiceFactory().create(FewsWebService.class);
		final XFireProxyFactory proxyFactory = new XFireProxyFactory();
		return (FewsWebService) proxyFactory.create(serviceModel, WEB_SERVICE_URL);
	}

}
