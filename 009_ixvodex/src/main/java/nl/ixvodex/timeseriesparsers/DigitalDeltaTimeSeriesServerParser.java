/*
 * Imports time series from a Digital Delta REST API, version v1 or v2 as chosen by the "version"
 * property. Setters called beforehand supply the period, headers, auth provider and properties.
 * parse validates them and builds one base URL holding the period start and end. For each header
 * it then appends the location and observation type and follows the paged JSON replies until the
 * version-specific reader returns no next URL. Each request carries the provider's authorization
 * header and must answer HTTP 200.
 */
package nl.ixvodex.timeseriesparsers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.http.HttpUtils;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.io.auth.AuthProvider;
import nl.ixvodex.util.io.auth.AuthProviderConsumer;
import nl.ixvodex.util.io.auth.OAuth2TokenProvider;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DigitalDeltaTimeSeriesServerParser implements ServerParser<TimeSeriesContentHandler>, PeriodConsumer, TimeSeriesHeadersConsumer, AuthProviderConsumer, PropertiesConsumer {
  private static final Logger log = LogManager.getLogger();

  /**
   * Timestamps carry a numeric zone offset; the same pattern is passed to the JSON readers for
   * parsing replies.
   */
  private static final String datePattern = "yyyy-MM-dd'T'HH:mm:ssZ";
  public final FastDateFormat dateFormat = FastDateFormat.getInstance(datePattern, TimeZoneUtils.GMT, Locale.US, null);

  private Period period = null;
  private TimeSeriesHeader[] headers = null;
  private AuthProvider authProvider = null;
  /**
   * Lowercased by setProperties. getBaseUrl accepts only "v1" and "v2"; elsewhere, any version
   * other than v1 takes the v2 path.
   */
  private String version = "v1";

  /**
   * Default provider type, which setProperties may replace by class name.
   */
  private Class authProviderClass = OAuth2TokenProvider.class;

  public DigitalDeltaTimeSeriesServerParser() {
  }

  @Override
  public void parse(URL url, String what, String encoding, TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
    if(this.headers == null || this.headers.length == 0)
      throw new Exception("No wanted parameters and locations found. Configure these in the id map of your import.");

    // Runs before the period check, so a URL and version mismatch is reported first.
    checkVersionAndUrlCompatibility(url);

    // A missing period aborts the import with a configuration error.
    if(period==null){
      final long now = System.currentTimeMillis();
      period = new Period(now - 3600000, now);
      throw new Exception("No time period defined. Configure this in your import.");
    }

    // Built once and shared by all headers, since only the location and parameter differ between
    // their requests.
    final String requestBaseUrl = getBaseUrl(url);
    final JsonFactory jsonFactory = new JsonFactory();

    for(TimeSeriesHeader header : headers) {
      parseTimeSeries(header, requestBaseUrl, jsonFactory, timeSeriesContentHandler, authProvider);
    }
  }

  /**
   * For v1 the URL must contain "/1.0/"; other versions are not checked here.
   */
  private void checkVersionAndUrlCompatibility(URL url) throws Exception {
    // Check if version of API is compatible with given URL
    if(("v1").equals(version) && !url.toString().contains("/1.0/"))
      throw new Exception("Config.Error: the configured url does not match with the configured version v1. Please check your configuration.");
  }

  private String getBaseUrl(URL url) throws Exception {
    String requestUrlBuilder = url.toString();

    // add '?' if the url has no query yet, otherwise '&' unless it already ends with '&'

    if (!requestUrlBuilder.contains("?")) {
      requestUrlBuilder+="?";
    }
    else{
      if(requestUrlBuilder.charAt(requestUrlBuilder.length() - 1) != '&') {
        requestUrlBuilder += "&";
      }
    }

    Date startDate = period.getStartDate();
    Date endDate = period.getEndDate();

    String formattedStartDate = dateFormat.format(startDate);
    String formattedEndDate = dateFormat.format(endDate);

    String startDateField;
    String endDateField;

    // v1 names the parameters start and end, v2 names them startTime and endTime; any other
    // version fails here.
    if (version.equals("v1")) {
      startDateField = "start=";
      endDateField="&end=";
    } else if (version.equals("v2")){
      startDateField = "startTime=";
      endDateField="&endTime=";
    } else {
      throw new Exception("Config.Error: Unsupported version of DigitalDelta import. Please check your configuration, version should be v1 or v2.");
    }

    // Encoding keeps characters such as ':' and '+' in the formatted time intact in the query
    // string.
    requestUrlBuilder += startDateField + URLEncoder.encode(formattedStartDate, StandardCharsets.UTF_8);
    requestUrlBuilder += endDateField + URLEncoder.encode(formattedEndDate, StandardCharsets.UTF_8);

    return requestUrlBuilder;
  }

  private void parseTimeSeries(TimeSeriesHeader timeSeriesHeader, String requestBaseUrl, JsonFactory jsonFactory, TimeSeriesContentHandler timeSeriesContentHandler, AuthProvider authProvider) throws Exception {
    String eventsUrl;
    timeSeriesContentHandler.setTimeSeriesHeader(timeSeriesHeader);

    if (version.equals("v1")) {
      // The base URL always ends with the end parameter, so the header fields are joined with '&'.
      // v1 calls the parameter observationType, v2 calls it observationTypeId.
      eventsUrl = String.format("%s&locationCode=%s&observationType=%s", requestBaseUrl, timeSeriesHeader.getLocationId(), timeSeriesHeader.getParameterId());
    } else {
      eventsUrl = String.format("%s&locationCode=%s&observationTypeId=%s", requestBaseUrl, timeSeriesHeader.getLocationId(), timeSeriesHeader.getParameterId());
    }

    // Paging: each reader consumes one reply, feeds the handler and returns the URL of the next
    // page, or null to stop.
    while (eventsUrl != null) {
      try (final InputStream inputStream = getInputStream(eventsUrl, authProvider)) {
        if (version.equals("v1")) {
          eventsUrl = DigitalDeltaV1JsonParser.readV1Events(jsonFactory, timeSeriesContentHandler, inputStream, datePattern);
        } else {
          eventsUrl = DigitalDeltaV2JsonParser.readV2Events(jsonFactory, timeSeriesContentHandler, inputStream, datePattern, timeSeriesHeader);
        }
      } catch (UnknownHostException e) {
        throw new IOException(String.format("Unable to connect to host at URL %s: %s", requestBaseUrl, e.getMessage()));
      } catch (JsonParseException e) {
        throw new IOException(String.format("Invalid json found at URL %s: %s", eventsUrl, e.getMessage()));
      } catch (IOException e) {
        // Any other I/O error, including non-200 responses and malformed URLs from getInputStream,
        // ends paging for this header only; the remaining headers are still requested.
        log.warn("Failed to import data for location {}, parameter {}, URL {}, message {}", timeSeriesHeader.getLocationId(), timeSeriesHeader.getParameterId(), eventsUrl, e.getMessage());
        break;
      }
    }
  }

  /**
   * A MalformedURLException is rethrown as an IOException whose message includes the offending
   * URL.
   */
  private static InputStream getInputStream(String requestUrl, AuthProvider authProvider) throws Exception {
    URL completeUrl;
    try {
      completeUrl = new URL(requestUrl);
    } catch (MalformedURLException e) {
      throw new IOException(String.format("Invalid request URL %s: %s", requestUrl, e.getMessage()));
    }

    return HttpUtils.openInputStream(completeUrl, connection -> {
      final HttpURLConnection httpConnection = (HttpURLConnection) connection;
      // The authorization header must be set before getResponseCode, because reading the status
      // sends the request.
      if (authProvider != null) {
        httpConnection.setRequestProperty(authProvider.getAuthorizationKey(), authProvider.getAuthorizationValue());
      }

      int responseCode = httpConnection.getResponseCode();

      // Any status other than 200 becomes an IOException, which parseTimeSeries logs before giving
      // up on that header.
      if (responseCode != 200) {
        throw new IOException(String.format("Invalid response code %d: %s.", responseCode, httpConnection.getResponseMessage()));
      }
    });
  }

  @SuppressWarnings("unused")
  private static String getAccessTokenFromResponse(String json) {
    String[] jsonKeyValuePairs = TextUtils.split(json.substring(1, json.length() - 1), ',');

    for (String keyValuePair : jsonKeyValuePairs) {
      if (keyValuePair.contains("access_token")) {
        String[] tokens = TextUtils.split(keyValuePair, ':', '\"');
        if (tokens.length > 1)
          return TextUtils.removeCharacters(tokens[1], '\"');
      }
    }
    return null;
  }

  @Override
  public void setPeriod(Period period) {
    this.period = period;
  }

  @Override
  public void setTimeSeriesHeaders(TimeSeriesHeader[] timeSeriesHeaders) {
    this.headers = timeSeriesHeaders;
  }

  @Override
  public void setAuthTokenProvider(AuthProvider authTokenProvider) {
    this.authProvider = authTokenProvider;
  }

  @Override
  public Class getAuthProviderClass() {
    return authProviderClass;
  }

  @Override
  public void setProperties(Properties properties) {
    // The default is "v1", and lowercasing lets "V2" select v2.
    version = properties.getString("version", "v1").toLowerCase();
    final String authProviderClassName = properties.getString("authProviderClass");
    if (authProviderClassName != null) {
      try {
        // A class name that cannot be resolved fails at configuration time with an unchecked
        // exception naming the class.
        authProviderClass = Class.forName(authProviderClassName);
      } catch (ClassNotFoundException e) {
        throw new RuntimeException(String.format("Can't find authProviderClass %s for DigitalDelta import.", authProviderClassName));
      }
    }
  }

}
