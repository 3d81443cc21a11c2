/*
 * Fetches one JSON document per calendar day from an HTTP endpoint and streams each station
 * reading into a TimeSeriesContentHandler. setPeriod must run before parse, which reads the
 * period's start and end. parse walks the days in the Singapore time zone, from midnight of the
 * start day up to the end time, opening one connection per day through getDailyJsonData and
 * passing its stream to parseJsonStreamValues. The JSON walk skips the "metadata" station list,
 * then for each entry of "items" sets the handler time from "timestamp" and emits one value per
 * "readings" entry, with the station id as location. One header with a five-minute time step is
 * reused for every value of a stream.
 */
package nl.ixvodex.timeseriesparsers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.log4j.Logger;

public class SingaporeNeaTimeSeriesParser implements ServerParser<TimeSeriesContentHandler>, PeriodConsumer {

	private static final Logger log = Logger.getLogger(SingaporeNeaTimeSeriesParser.class);
	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int connectionTimeOut=30000;

	/**
	 * Stays null until setPeriod is called; parse dereferences it, so calling parse first throws a
	 * NullPointerException.
	 */
	private Period period = null;

	@Override
	public void setPeriod(Period period) {
		// ANY_TIME becomes a zero-length period at the current instant, so parse then requests
		// only the current Singapore day.
		if(period == Period.ANY_TIME){this.period = new Period(System.currentTimeMillis(), System.currentTimeMillis());}
		else{this.period = period;}
	}

	@Override
	public void parse(URL urlName, String user, String password, TimeSeriesContentHandler contentHandler) throws Exception {
		TimeZone singaporeTimeZone = TimeZone.getTimeZone("Asia/Singapore");
		Locale singaporelocale = new Locale("en","SG");
		// The start is truncated to local midnight so each request covers a whole day, while the
		// end keeps its time: a start at 15:30 and an end at 09:00 two days later give three
		// requests, because the third midnight is not after 09:00.
		FastGregorianCalendar startTime = getFastGregorianCalendar(singaporeTimeZone, singaporelocale, period.getStartTime());
		startTime.set(Calendar.HOUR_OF_DAY, 0);
		startTime.set(Calendar.MINUTE, 0);
		startTime.set(Calendar.SECOND, 0);
		startTime.set(Calendar.MILLISECOND, 0);
		FastGregorianCalendar endTime = getFastGregorianCalendar(singaporeTimeZone, singaporelocale, period.getEndTime());

		// one request per day
		while (!startTime.after(endTime)) {

			// Calendar.MONTH is zero-based, hence the +1 for the month passed to
			// DateUtils.getDate.
			HttpURLConnection con = getDailyJsonData(urlName, DateUtils.getDate(startTime.get(Calendar.YEAR),
					startTime.get(Calendar.MONTH)+1,startTime.get(Calendar.DATE)));
			// The stream is closed and the connection disconnected even when parsing throws; any
			// exception ends the loop, so the remaining days are not requested.
			try (InputStream is = con.getInputStream()) {
				parseJsonStreamValues(contentHandler,is);
			} finally {
				con.disconnect();
			}

			startTime.add(Calendar.DATE, 1);
		}
	}

	/**
	 * Returns a calendar in the given zone and locale, set to the given instant.
	 */
	private static FastGregorianCalendar getFastGregorianCalendar(TimeZone timeZone,Locale locale, long timeMillis) {
		// get Fast Gregorian calendar
		FastGregorianCalendar startTime =
				FastGregorianCalendar.getInstance(timeZone,locale,null);
		startTime.setTimeInMillis(timeMillis);
		return startTime;
	}

	/**
	 * Iterates tokens until an END_OBJECT or the end of input, offering each token to skipMetaData
	 * and parseTimeSeries, which act only when the current field name matches.
	 */
	static void parseJsonStreamValues(TimeSeriesContentHandler contentHandler, InputStream is) throws IOException{
		JsonFactory jfactory = new JsonFactory();
		TimeZone singaporeTimeZone = TimeZone.getTimeZone("Asia/Singapore");
		DefaultTimeSeriesHeader header = createHeader();

		// The body is decoded as UTF-8 whatever the response headers say.
		try (JsonParser parser = jfactory.createParser(new InputStreamReader(is, StandardCharsets.UTF_8))) {
			while (parser.nextToken() != JsonToken.END_OBJECT && parser.getCurrentToken() != null) {
				skipMetaData(parser);
				parseTimeSeries(contentHandler, singaporeTimeZone, header, parser);
			}
		}
	}

	/**
	 * Inside the "items" array, every token of each item object is offered first to parseTime and
	 * then to parseLocationsAndValues.
	 */
	private static void parseTimeSeries(TimeSeriesContentHandler contentHandler, TimeZone singaporeTimeZone, DefaultTimeSeriesHeader header, JsonParser parser) throws IOException {
		if(TextUtils.equals("items", parser.getCurrentName())) {
			while(parser.nextToken() != JsonToken.END_ARRAY && parser.getCurrentToken()!=null){
				while(parser.nextToken() != JsonToken.END_OBJECT && parser.getCurrentToken()!=null){
					parseTime(contentHandler, singaporeTimeZone, parser);
					parseLocationsAndValues(contentHandler, header, parser);
				}
			}
		}
	}

	/**
	 * The same header instance is shared by all readings of a stream; only its location id changes
	 * per reading.
	 */
	private static DefaultTimeSeriesHeader createHeader() {
		DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
		header.setTimeStep(SimpleEquidistantTimeStep.FIVE_MINUTES);
		return header;
	}

	/**
	 * The second nextToken leaves the parser on the field after the timestamp value, so
	 * parseLocationsAndValues, called next in the same iteration, can still see "readings" when it
	 * follows "timestamp".
	 */
	private static void parseTime(TimeSeriesContentHandler contentHandler, TimeZone singaporeTimeZone, JsonParser parser) throws IOException {
		if(TextUtils.equals("timestamp", parser.getCurrentName())) {
			parser.nextToken();
			contentHandler.setTime(singaporeTimeZone, "yyyy-MM-dd'T'HH:mm:ss", parser.getText());
			parser.nextToken();
		}
	}

	/**
	 * Consumes tokens up to the metadata object's END_OBJECT; the stations array is consumed to
	 * its END_ARRAY first, so the END_OBJECT of a station entry does not end this loop early.
	 */
	private static void skipMetaData(JsonParser parser) throws IOException {
		if (TextUtils.equals("metadata", parser.getCurrentName())) {
			while(parser.nextToken()!=JsonToken.END_OBJECT && parser.getCurrentToken()!=null){
				if(TextUtils.equals("stations", parser.getCurrentName())) {
					// skip the station entries
					while(parser.nextToken() != JsonToken.END_ARRAY && parser.getCurrentToken()!=null){

					}
				}
			}
		}
	}

	/**
	 * Each reading object must supply both "station_id" and "value"; the pair is emitted with the
	 * time last set by parseTime.
	 */
	private static void parseLocationsAndValues(TimeSeriesContentHandler contentHandler, DefaultTimeSeriesHeader header, JsonParser parser) throws IOException {
		if(TextUtils.equals("readings", parser.getCurrentName())) {
			while(parser.nextToken() != JsonToken.END_ARRAY && parser.getCurrentToken()!=null){
				String currentLocation = null;
				float currentValue = Float.NaN;
				while(parser.nextToken()!= JsonToken.END_OBJECT && parser.getCurrentToken()!=null){
					if(TextUtils.equals("station_id", parser.getCurrentName())) {
						parser.nextToken();
						currentLocation = parser.getText();
					}
					if(TextUtils.equals("value",parser.getCurrentName())){
						parser.nextToken();
						currentValue = parser.getFloatValue();
					}
				}
				// One reading without a station or a value aborts the whole parse, not just that
				// reading.
				if (currentLocation == null || Float.isNaN(currentValue)) {
					throw new IllegalArgumentException("Error parsing JSON data");
				} else {
					header.setLocationId(currentLocation);
					contentHandler.setTimeSeriesHeader(header);
					contentHandler.setValue(currentValue);
					contentHandler.applyCurrentFields();
				}

			}
		}
	}

	/**
	 * Appends "?date=yyyy-MM-dd" to the given URL; the formatter has no zone set, so the date is
	 * rendered in the JVM default time zone.
	 */
	private static HttpURLConnection getDailyJsonData(URL url, Date date) throws IOException {
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.UK);
		String newUrl = url+"?date="+sdf.format(date);
		log.info("SingaporeNeaTimeSeriesParser Requesting data : " + newUrl);
		HttpURLConnection con = (HttpURLConnection) new URL(newUrl).openConnection();
		con.setConnectTimeout(connectionTimeOut);
		con.setReadTimeout(connectionTimeOut);
		con.setDoInput(true);
		// get response
		int responseCode = con.getResponseCode();
		// getResponseCode sends the request; only a 200 response hands the open connection to the
		// caller, which must disconnect it, and any other status disconnects here and throws.
		if (responseCode == HttpURLConnection.HTTP_OK) {
			return con;
		} else {
			con.disconnect();
			String errorMsg="SingaporeNeaTimeSeriesParser Error: server returned status code " + responseCode;
			log.error(errorMsg);
			throw new IOException(errorMsg);
		}

	}

}
