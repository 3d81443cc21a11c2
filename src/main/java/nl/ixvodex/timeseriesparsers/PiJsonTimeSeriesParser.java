package nl.ixvodex.timeseriesparsers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * Reads a PI JSON time series document (as the PI JSON time series serializer writes it:
 * {"timeZone":"0.0","timeSeries":[{"header":{..},"events":[{"date":"yyyy-MM-dd","time":"HH:mm:ss",
 * "value":"..","flag":"..","flagSource":"..","comment":".."},..]},..]}) for one known series: the
 * events of all series in the document are passed for the header given (an edit of that series).
 * Times are in the document's timeZone (hours offset), else in the handler's default time zone. An
 * empty value or the header's missVal is missing. The user (the one who made the edit) is not passed on: the
 * content handler takes no user.
 */
public class PiJsonTimeSeriesParser implements TextParser<TimeSeriesContentHandler> {

	private final PiTimeSeriesHeader header;

	public PiJsonTimeSeriesParser(PiTimeSeriesHeader header, String user) {
		this.header = header;
	}

	@Override
	public void parse(LineReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler) throws Exception {
		JsonNode document = new ObjectMapper().readTree(reader);
		if (document == null || !document.isObject()) throw new Exception("No PI JSON time series document in " + virtualFileName);
		JsonNode timeZoneNode = document.get("timeZone");
		TimeZone timeZone = timeZoneNode == null ? contentHandler.getDefaultTimeZone() : TimeZoneUtils.createTimeZoneFromDouble(Double.parseDouble(timeZoneNode.asText().trim()));
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		dateTimeFormat.setTimeZone(timeZone);
		SimpleDateFormat dateTimeMillisFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		dateTimeMillisFormat.setTimeZone(timeZone);

		JsonNode timeSeries = document.get("timeSeries");
		if (timeSeries == null || !timeSeries.isArray()) throw new Exception("timeSeries missing in " + virtualFileName);
		contentHandler.setNewTimeSeriesHeader(header);
		for (JsonNode series : timeSeries) {
			JsonNode seriesHeader = series.get("header");
			float missingValue = Float.NaN;
			if (seriesHeader != null && seriesHeader.hasNonNull("missVal") && !seriesHeader.get("missVal").asText().trim().isEmpty())
				missingValue = Float.parseFloat(seriesHeader.get("missVal").asText().trim());
			JsonNode events = series.get("events");
			if (events == null) continue;
			for (JsonNode event : events) {
				String date = text(event, "date");
				String time = text(event, "time");
				if (date == null || time == null) throw new Exception("date or time missing in an event of " + virtualFileName);
				String dateTime = date.trim() + ' ' + time.trim();
				long millis;
				try {
					millis = (time.indexOf('.') == -1 ? dateTimeFormat : dateTimeMillisFormat).parse(dateTime).getTime();
				} catch (ParseException e) {
					throw new Exception("Invalid date time " + dateTime + " in " + virtualFileName, e);
				}
				String valueText = text(event, "value");
				float value = valueText == null || valueText.trim().isEmpty() ? Float.NaN : Float.parseFloat(valueText.trim());
				if (value == missingValue) value = Float.NaN;
				String flagText = text(event, "flag");
				contentHandler.setTime(millis);
				contentHandler.setFlag(flagText == null ? 0 : Integer.parseInt(flagText.trim()));
				String flagSource = text(event, "flagSource");
				if (flagSource != null && FlagSource.get(flagSource) != null) contentHandler.setFlagSource(FlagSource.get(flagSource));
				contentHandler.setValue(value);
				contentHandler.setComment(text(event, "comment"));
				contentHandler.applyCurrentFields();
			}
		}
	}

	private static String text(JsonNode node, String name) {
		JsonNode field = node.get(name);
		return field == null || field.isNull() ? null : field.asText();
	}
}
