package nl.ixvodex.webservice.fewspiservicerest.serializers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;

/**
 * Writes {"name":["a","b",...]}: the strings in their order under the virtual file name the
 * serializer is called with (e.g. "filterIds").
 */
public class PiJsonListOfStringsJsonSerializer implements TextSerializer<String[]> {

	@Override
	public void serialize(String[] content, LineWriter lineWriter, String virtualFileName) throws Exception {
		JsonFactory factory = new JsonFactory();
		try (JsonGenerator generator = factory.createGenerator(lineWriter).setPrettyPrinter(new DefaultPrettyPrinter())) {
			generator.writeStartObject();
			generator.writeArrayFieldStart(virtualFileName);
			for (String value : content) generator.writeString(value);
			generator.writeEndArray();
			generator.writeEndObject();
		}
	}
}
