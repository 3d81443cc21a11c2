/*
 * Command-line client that reads time series from a PI XML file, sends them with a client id, a
 * workflow id and three forecast times to a FEWS web service, and writes the series it gets back
 * to a second PI XML file. main sets up file logging and hands the arguments to main2, which reads
 * them by name, loads the input with readInputTimeSeries, calls the service through the proxy from
 * createProxy and serializes the reply. Any exception from main2 is logged and printed, and main
 * then returns normally.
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
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;

/**
 * Stub for generic configurable invoker of FEWS web service
 */
public class FewsWebServiceInvokerStub {
    static {
        LogUtils.initConsole();
    }
    private static final Logger log = LogManager.getLogger();
    /**
     * main2 reads each value by one of these names, so renaming an entry means changing the
     * matching getString, getDateTime or getFile call too.
     */
    private static final String[] ARG_NAMES = {"webserviceUrl",
            "clientId","workflowId",
            "forecastStartDateTime",
            "forecastDateTime0",
            "forecastEndDateTime",
            "piInputFile",
            "piOutputFile"};

    private FewsWebServiceInvokerStub() {
    }

    public static void main(String[] args) throws Exception {
            LogUtils.init(new File("webserviceLog.txt"), 5);
            // The exception goes both to the log set up above and to standard error.
            try {
                main2(new MainMethodArgs(args, ARG_NAMES));
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                e.printStackTrace();
            }
    }

    public static void main2(MainMethodArgs args) throws Exception {
        // Each argument is logged at debug level before any of them is parsed.
        int size = args.size();
        for (int i = 0; i < size; i++) {
            if (log.isDebugEnabled())
                log.debug(args.toString(i));
        }
        final String webserviceUrl = args.getString("webserviceUrl");
        final String clientId = args.getString("clientId");
        final String workflowId = args.getString("workflowId");
        // The three dates are read as twelve digits, year through minute, in the zone from
        // TimeZoneUtils rather than the machine's default zone.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        dateFormat.setTimeZone(TimeZoneUtils.getTimeZone(0L));
        final Date forecastStartDateTime = args.getDateTime("forecastStartDateTime", dateFormat);
        final Date forecastDateTime = args.getDateTime("forecastDateTime0", dateFormat);
        final Date forecastEndDateTime = args.getDateTime("forecastEndDateTime", dateFormat);
        final File piInputFile = args.getExistingFile("piInputFile", "xml");
        final File piOutputFile = args.getNewFile("piOutputFile", "xml");

        // The input file is parsed before the remote call starts, and the three times are passed
        // in the order start, time zero, end.
        TimeSeries[] timeSeriesArray = createProxy(webserviceUrl)
                .runFewsWorkflow(clientId, workflowId, forecastStartDateTime, forecastDateTime, forecastEndDateTime, readInputTimeSeries(piInputFile));
        log.info(timeSeriesArray.length + " time series received from web service");
        // The reply is converted back into the library's time series form so the PI serializer can
        // write it.
        FileUtils.write(piOutputFile,
                new SimpleTimeSeriesContent(WebServiceUtils.convert(timeSeriesArray)),
                (Serializer) new PiTimeSeriesSerializer());
    }

    /**
     * Parses the PI file into a content handler and converts its arrays to the TimeSeries type
     * used by the service; a missing file is only logged here and parsing is still attempted.
     */
    private static TimeSeries[] readInputTimeSeries(File piInputFile) throws IOException {
        SimpleTimeSeriesContentHandler serializer = new SimpleTimeSeriesContentHandler();
        if (!piInputFile.exists()) {
            log.info(piInputFile + " not found");
        }
        if (log.isDebugEnabled())
            log.debug("parse " + piInputFile);
        FileUtils.parse(piInputFile, new PiTimeSeriesParser(), serializer);
        TimeSeries[] timeSeriesArray = WebServiceUtils.convert(serializer.getTimeSeriesArrays());
        log.info(timeSeriesArray.length + " time series send to webservice ");
        return timeSeriesArray;
    }

    /**
     * Builds an XFire service model from the FewsWebService interface and a proxy bound to the
     * given URL; each call creates a new proxy, and a malformed URL ends in MalformedURLException.
     */
    private static FewsWebService createProxy(final String webserviceUrl) throws MalformedURLException {
        Service serviceModel = new ObjectServiceFactory().create(FewsWebService.class);
        return (FewsWebService) new XFireProxyFactory().create(serviceModel, webserviceUrl);
    }
}
