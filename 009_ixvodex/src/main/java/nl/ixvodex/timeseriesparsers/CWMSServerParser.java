/*
 * Imports time series as JSON from a CWMS-style REST service. The framework first supplies the
 * period, headers and properties through the consumer setters. parse then checks them, builds the
 * date format and, for each header, splits the period into five-day windows, requesting one URL
 * per window and streaming each reply into a CWMSJsonParser bound to the content handler. Host and
 * JSON errors abort the import, while other I/O failures skip only one window.
 */
package nl.ixvodex.timeseriesparsers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.ixvodex.util.ConnectionInformation;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.ServerParserUtil;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CWMSServerParser implements ServerParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer, PropertiesConsumer, PeriodConsumer {
  private static final Logger log = LogManager.getLogger(CWMSServerParser.class);
  private FastDateFormat dateFormat = null;
  private static final String datePattern = "yyyy-MM-dd'T'HH:mm:ss'Z'";
  private TimeSeriesHeader[] headers = null;
  private Period period = null;
  /**
   * Default missing value, replaced from the "missingValue" property and registered with the
   * content handler at the start of every parse.
   */
  private float missingValue = -999;
  private String office = null;
  /**
   * Ensures the request count is logged once per parser instance, even though getQueryURLs runs
   * once per header.
   */
  private boolean numberOfRequestsLogged = false;


  @Override
  public final void setPeriod(Period period) {
    this.period = period;
  }

  @Override
  public final void setTimeSeriesHeaders(TimeSeriesHeader[] timeSeriesHeaders) {
    this.headers = TimeSeriesHeader.clasz.copyOfArray(timeSeriesHeaders);
  }

  @Override
  public final void setProperties(Properties properties) {
    // Float.parseFloat throws NumberFormatException when the missingValue property is not numeric.
    this.missingValue = Float.parseFloat(properties.getString("missingValue", "-999"));
    this.office = properties.getString("Office", null);
  }


  @Override
  public final void parse(URL url, String what, String encoding, TimeSeriesContentHandler contentHandler) throws Exception {
    contentHandler.addMissingValue(missingValue);
    if (period == Period.ANY_TIME)
      throw new IllegalArgumentException("contentHandler.getWantedPeriod() == Period.ANY_TIME");

    if (headers.length == 0)
      throw new Exception("No wanted parameters and locations found. Configure these in the id map of your import.");


    for (TimeSeriesHeader timeSeriesHeader : headers) {
      // Each header needs two qualifiers because getQueryURLs places qualifier 0 and qualifier 1
      // into the series name.
      if(timeSeriesHeader.getQualifierCount()<2)
        throw new Exception(String.format("Config.Error: CWMS import timeSeries headers need at least two external qualifiers. Header with location id:%s and parameter id:%s doesn't have the required number. Please add them to the id mapping or import config file.", timeSeriesHeader.getLocationId(), timeSeriesHeader.getParameterId()));
    }

    // Built here rather than at construction because it needs the handler's default time zone; the
    // pattern ends in a literal 'Z'.
    dateFormat = FastDateFormat.getInstance(datePattern, contentHandler.getDefaultTimeZone(), Locale.US, null);
    log.debug("TimeZone: %s", contentHandler.getDefaultTimeZone());

    final JsonFactory jsonFactory = new JsonFactory();
    // One builder is reused, and each request sets its own URL before build. Both timeouts are
    // 1500000 ms, which is 25 minutes.
    final ConnectionInformation.Builder connectionBuilder = ConnectionInformation.builder().readTimeOut(1500000).connectionTimeOut(1500000).requestHeader("Accept", "application/json;version=2");
    for (TimeSeriesHeader header : headers) {
      List<String> queryURLs = getQueryURLs(url, header);
      // The header is set on the handler before any of its windows is parsed, so every value read
      // is attributed to it.
      contentHandler.setTimeSeriesHeader(header);
      CWMSJsonParser parser = new CWMSJsonParser(contentHandler, jsonFactory);
      for (String queryUrl : queryURLs) {
        log.info("next url");
        parseTimeSeries(parser, queryUrl, connectionBuilder.urlString(queryUrl).build(), header);
      }
    }
  }

  /**
   * UnknownHostException and JsonParseException are IOException subclasses, so they must be caught
   * first. They abort the whole parse, whereas any other IOException is only logged and the caller
   * moves on to the next window.
   */
  private static void parseTimeSeries(CWMSJsonParser parser, String queryUrl, ConnectionInformation connectionInformation, TimeSeriesHeader header) throws Exception {
    try (final InputStream inputStream = ServerParserUtil.getInputStream(ServerParserUtil.RequestMethod.GET, connectionInformation)) {
      parser.parse(inputStream);
    } catch (UnknownHostException e) {
      throw new IOException(String.format("Unable to connect to host at URL %s: %s", queryUrl, e.getMessage()));
    } catch (JsonParseException e) {
      throw new IOException(String.format("Invalid json found at URL %s: %s", queryUrl, e.getMessage()));
    } catch (IOException e) {
      log.warn("Failed to import data for location {}, parameter {}, URL {}, message {}", header.getLocationId(), header.getParameterId(), queryUrl, e.getMessage());
    }
  }


  private List<String> getQueryURLs(URL url, TimeSeriesHeader timeSeriesHeader) {
    long startTime = period.getStartTime();
    long endTime = period.getEndTime();
    List<String> result = new ArrayList<String>();

    // Series name layout: location.parameter.qualifier0.timestep.qualifier1.man-rev.
    String topic = timeSeriesHeader.getLocationId() + "." + timeSeriesHeader.getParameterId() + "." +
            timeSeriesHeader.getQualifierId(0) + "." + formatTimeStep(timeSeriesHeader.getTimeStep().toString()) + "." + timeSeriesHeader.getQualifierId(1) + ".man-rev";

    try {
      // Adjacent windows share their boundary instant. For a 12-day period the windows are [start,
      // start+5d], [start+5d, start+10d] and [start+10d, end]. The loop stops after the window
      // whose end equals the period end, so a zero-length period still yields one URL.
      long  timeIncrement= 5L * 24 * 60 * 60 * 1000; // 5 days in millis
      long partStartTime = startTime;
      long partEndTime = Math.min(partStartTime + timeIncrement, endTime);
      boolean ended = false;
      while (!ended) {
        if (partEndTime == endTime) {
          ended = true;
        }
        StringBuilder urlBuilder = new StringBuilder(100);
        urlBuilder.append(url.toString());
        urlBuilder.append("?name=");
        urlBuilder.append(topic);
        urlBuilder.append("&begin=");
        urlBuilder.append(dateFormat.format(partStartTime));
        urlBuilder.append("&end=");
        urlBuilder.append(dateFormat.format(partEndTime));
        urlBuilder.append("&office=");
        urlBuilder.append(office);
        result.add(urlBuilder.toString());
        log.debug("Added request url " + urlBuilder + " to collection.");
        partStartTime += timeIncrement;
        partEndTime = Math.min(partStartTime + timeIncrement, endTime);
      }
      if(!numberOfRequestsLogged){
        // Every header uses the same period, so this window count times the header count is the
        // total number of requests.
        log.info("{} CWMS data requests", result.size()*headers.length);
        numberOfRequestsLogged =true;
      }
      log.info("Importing: " + topic);
    } catch (Exception e) {
      // A failure while building URLs is only logged; the list then holds the URLs built up to
      // that point.
      log.warn(e.getMessage());
    }
    return result;
  }

  /**
   * "hour" becomes "1Hour", and a text such as "6 hour" becomes "6Hour"; other texts pass through
   * unchanged.
   */
  private static String formatTimeStep(String timeStep) {
    if(timeStep.equals("hour"))
      return "1Hour";
    else
      return timeStep.replace(" hour", "Hour");
  }
}
