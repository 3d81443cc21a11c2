/*
 * Streams a JSON body of result objects and writes one time/value pair per object into a
 * TimeSeriesContentHandler, under the single header it is given. parse stores the handler in a
 * field, then repeatedly advances two tokens and lets parseResult consume each START_OBJECT that
 * follows. parseResult walks the fields by fixed position rather than by looking them up by name.
 */
package nl.ixvodex.timeseriesparsers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class HidroInformaticaJsonParser {
    private static final String datePattern = "yyyy-MM-dd'T'HH:mm:ss";
	private TimeSeriesContentHandler contentHandler = null;

    public void parse(JsonFactory jsonFactory, InputStream inputStream,
			TimeSeriesContentHandler contentHandler, TimeSeriesHeader head) throws IOException {
		this.contentHandler = contentHandler;
		this.contentHandler.setTimeSeriesHeader(head);
		try (JsonParser parser = jsonFactory.createParser(
				new InputStreamReader(inputStream, StandardCharsets.UTF_8))){


			while (parser.nextToken() != null){
				// go to results array
				parser.nextToken();

				// reads the results array
				while(parser.getCurrentToken() == JsonToken.START_OBJECT)
					parseResult(parser);
			}
		}
    }

	private void parseResult(JsonParser parser) throws IOException {
		// parses object
		parser.nextToken();

		if (TextUtils.equals("fecha",
				parser.getCurrentName())) {
			parser.nextToken();
			// ignore the hour zone
			final String dateStr = parser.getText();
			// Drops everything after the last space and turns the remaining space into T, so a
			// value shaped "<date> <time> <zone>" becomes "<date>T<time>", which matches
			// datePattern; a value with no space makes substring throw.
			final String correctDateStr = dateStr.substring(0, dateStr.lastIndexOf(" ")).replace(" ", "T");
			contentHandler.setTime(
					TimeZone.getTimeZone("GMT-3"),
					datePattern,
					correctDateStr);
		}
		parser.nextToken();

		// Only the field that directly follows fecha is checked; if it is not nivel, no value is
		// set.
		if(TextUtils.equals("nivel", parser.getCurrentName())) {
			parser.nextToken();
			contentHandler.setValue(parser.getFloatValue());

			// A value the handler rejects for this header, either for all times or at the parsed
			// time, is set but not applied.
			if (!(contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected() ||
					contentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected()))
				contentHandler.applyCurrentFields();

		}

		// Skips twelve more tokens on the assumption that the rest of each object has exactly that
		// many, so the loop in parse next sees either another START_OBJECT or something else,
		// which ends the loop.
		for(int i = 0; i < 12; i++)
			parser.nextToken();
	}
}
