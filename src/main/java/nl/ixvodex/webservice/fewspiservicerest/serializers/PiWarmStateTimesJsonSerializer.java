/*
 * Turns a PiWarmStateTimesData map into one pretty-printed JSON object. Each map entry, in the
 * map's iteration order, becomes an object with its key as moduleInstanceId and its long
 * millisecond values as GMT time strings. The generator writes straight into the given LineWriter.
 */
package nl.ixvodex.webservice.fewspiservicerest.serializers;

import java.util.Locale;
import java.util.Map;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;

/**
 * Writes {"warmStateTimes":[{"moduleInstanceId":"..","times":["2026-01-10T00:00:00Z",..]},..]}
 * (times in GMT).
 */
public class PiWarmStateTimesJsonSerializer implements TextSerializer<PiWarmStateTimesData> {

	/**
	 * The 'Z' is a quoted literal, so the text is right only because the zone is fixed to GMT.
	 * Milliseconds are not printed, so a time ending in 123 ms prints like the whole second.
	 */
	private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZoneUtils.GMT, Locale.US, null);

	@Override
	public void serialize(PiWarmStateTimesData content, LineWriter lineWriter, String virtualFileName) throws Exception {
		JsonFactory factory = new JsonFactory();
		// Closing the generator flushes the buffered JSON. With Jackson's default settings it also
		// closes the LineWriter it was created on.
		try (JsonGenerator generator = factory.createGenerator(lineWriter).setPrettyPrinter(new DefaultPrettyPrinter())) {
			generator.writeStartObject();
			generator.writeArrayFieldStart("warmStateTimes");
			for (Map.Entry<String, long[]> entry : content.getWarmStateTimes().entrySet()) {
				generator.writeStartObject();
				generator.writeStringField("moduleInstanceId", entry.getKey());
				generator.writeArrayFieldStart("times");
				// One string per long, in array order. An empty array still writes an empty times
				// list.
				for (long time : entry.getValue()) generator.writeString(dateFormat.format(time));
				generator.writeEndArray();
				generator.writeEndObject();
			}
			generator.writeEndArray();
			generator.writeEndObject();
		}
	}
}
