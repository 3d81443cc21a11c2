package nl.ixvodex.webservice.fewspiservicerest.serializers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.FlagSource;

/**
 * Writes the flag sources as {"flagSources":[{"id":"MAN","name":"manual edit"},..]}: the id as
 * written in PI time series and the name, NONE (no source) left out. The content is not read.
 */
public class PiJsonFlagSourcesJsonSerializer implements TextSerializer<String> {

	@Override
	public void serialize(String content, LineWriter lineWriter, String virtualFileName) throws Exception {
		JsonFactory factory = new JsonFactory();
		try (JsonGenerator generator = factory.createGenerator(lineWriter).setPrettyPrinter(new DefaultPrettyPrinter())) {
			generator.writeStartObject();
			generator.writeArrayFieldStart("flagSources");
			for (FlagSource flagSource : FlagSource.values()) {
				if (flagSource == FlagSource.NONE) continue;
				generator.writeStartObject();
				generator.writeStringField("id", flagSource.getId());
				generator.writeStringField("name", flagSource.getName());
				generator.writeEndObject();
			}
			generator.writeEndArray();
			generator.writeEndObject();
		}
	}
}
