package nl.ixvodex.webservice.fewspiservicerest.serializers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.Flag;

/**
 * Writes the time series flags as {"flags":[{"flag":"0","name":"ORIGINAL_RELIABLE"},..]}: the
 * flag value as written in PI time series and its name, in value order. The content is not read.
 */
public class PiJsonFlagsJsonSerializer implements TextSerializer<String> {

	@Override
	public void serialize(String content, LineWriter lineWriter, String virtualFileName) throws Exception {
		JsonFactory factory = new JsonFactory();
		try (JsonGenerator generator = factory.createGenerator(lineWriter).setPrettyPrinter(new DefaultPrettyPrinter())) {
			generator.writeStartObject();
			generator.writeArrayFieldStart("flags");
			for (Flag flag : Flag.values()) {
				generator.writeStartObject();
				generator.writeStringField("flag", Integer.toString(flag.toByte()));
				generator.writeStringField("name", flag.name());
				generator.writeEndObject();
			}
			generator.writeEndArray();
			generator.writeEndObject();
		}
	}
}
