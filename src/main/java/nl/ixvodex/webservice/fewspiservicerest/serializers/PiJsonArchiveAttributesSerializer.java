/*
 * Writes every archive attribute name with all of its values, taken from the map that
 * getValuesByAttribute returns. Entries appear in the map's iteration order and values in the
 * set's order, so the output order depends on the collection types the content uses.
 */
package nl.ixvodex.webservice.fewspiservicerest.serializers;

import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;

/**
 * Writes archive attributes as {"attributes":[{"name":"..","values":[".."]},..]}.
 */
public class PiJsonArchiveAttributesSerializer implements TextSerializer<ArchiveAttributes> {

	@Override
	public void serialize(ArchiveAttributes content, LineWriter lineWriter, String virtualFileName) throws Exception {
		JsonFactory factory = new JsonFactory();
		try (JsonGenerator generator = factory.createGenerator(lineWriter).setPrettyPrinter(new DefaultPrettyPrinter())) {
			generator.writeStartObject();
			generator.writeArrayFieldStart("attributes");
			for (Map.Entry<String, Set<String>> entry : content.getValuesByAttribute().entrySet()) {
				generator.writeStartObject();
				generator.writeStringField("name", entry.getKey());
				generator.writeArrayFieldStart("values");
				// An attribute with an empty value set is still written, with an empty values
				// array.
				for (String value : entry.getValue()) generator.writeString(value);
				generator.writeEndArray();
				generator.writeEndObject();
			}
			generator.writeEndArray();
			generator.writeEndObject();
		}
	}
}
