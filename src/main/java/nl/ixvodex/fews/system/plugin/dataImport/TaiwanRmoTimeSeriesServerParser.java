/*
 * Fetches PI-format time series for each configured header from a query service and feeds them to
 * the content handler. setTimeSeriesHeaders and setPeriod must be called before parse. Each header
 * gets one query built from its location id and the period's start and end dates and times,
 * formatted in the handler's default time zone. All responses are parsed with one shared PI
 * parser.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;

import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.io.Parser;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Retrieves PI time series per configured location from a query web service.
 */
public class TaiwanRmoTimeSeriesServerParser implements ServerParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer, PeriodConsumer {
	private static final Logger log = LogManager.getLogger();
	private FastDateFormat dateFormat = null;
	private FastDateFormat timeFormat = null;
	private TimeSeriesHeader[] headers = null;
	private Period period = null;

	public void setTimeSeriesHeaders(TimeSeriesHeader[] headers) {
		this.headers = ObjectUtils.unsafe(headers);
	}

	public void setPeriod(Period period) {
		this.period = period;
	}

	public void parse(URL url, String username, String password, TimeSeriesContentHandler handler) throws IOException {
		// An unbounded period cannot be turned into start and end parameters, so it is rejected.
		if (period == Period.ANY_TIME)
			throw new IllegalArgumentException("contentHandler.getWantedPeriod() == Period.ANY_TIME");

		// Formatters are rebuilt on each parse from the handler's default time zone, so dates
		// follow that zone rather than GMT.
		dateFormat = FastDateFormat.getInstance("yyyy-MM-dd", handler.getDefaultTimeZone(), Locale.US, dateFormat);
		timeFormat = FastDateFormat.getInstance("HH:mm:ss", handler.getDefaultTimeZone(), Locale.US, timeFormat);

		Date startDate = period.getStartDate();
		Date endDate = period.getEndDate();
		// Each bound appears twice, as a yyyy-MM-dd date and as an HH:mm:ss time, giving
		// start=<date>&end=<date>&startTime=<time>&endTime=<time>.
		String extraParameters =
				"&start=" + dateFormat.format(startDate) +
						"&end=" + dateFormat.format(endDate) +
						"&startTime=" + timeFormat.format(startDate) +
						"&endTime=" + timeFormat.format(endDate);

		PiTimeSeriesParser parser = new PiTimeSeriesParser();
		for (int i = 0; i < this.headers.length; i++) {
			TimeSeriesHeader header = this.headers[i];

			String locationId = header.getLocationId();

			// The location id is URL-encoded so ids with spaces or symbols stay one query value.
			URL queryUrl = new URL(url.toExternalForm() + "/query?stations=" + URLEncoder.encode(locationId, "UTF-8") + extraParameters);

			if (log.isDebugEnabled())
				log.debug(queryUrl.toExternalForm());

			try (InputStream inputStream = queryUrl.openStream()){
				// The base URL string, not the query URL, is passed as the source name.
				IOUtils.parse(inputStream, url.toString(), (Parser) parser, handler);
			} catch (ConnectException e) {
				log.warn("Can not connect to %s %s", queryUrl, e);
				return;
			} catch (Exception e) {
				log.warn("Can not parse data for %s %s", header, e);
			}
		}

	}
}
