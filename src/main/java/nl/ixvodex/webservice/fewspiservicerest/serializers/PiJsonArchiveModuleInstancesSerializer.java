/*
 * Writes a set of module instance ids as an array of single-field objects under moduleInstances,
 * in the set's iteration order. The virtual file name argument is not read.
 */
package nl.ixvodex.webservice.fewspiservicerest.serializers;

import java.util.Set;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;

/**
 * Writes the module instance ids of the archive as {"moduleInstances":[{"id":".."},..]}.
 */
public class PiJsonArchiveModuleInstancesSerializer implements TextSerializer<Set<String>> {

	@Override
	public void serialize(Set<String> content, LineWriter lineWriter, String virtualFileName) throws Exception {
		JsonFactory factory = new JsonFactory();
		try (JsonGenerator generator = factory.createGenerator(lineWriter).setPrettyPrinter(new DefaultPrettyPrinter())) {
			generator.writeStartObject();
			generator.writeArrayFieldStart("moduleInstances");
			// Each id is wrapped in its own object rather than written as a bare string; an empty
			// set gives an empty array.
			for (String id : content) {
				generator.writeStartObject();
				generator.writeStringField("id", id);
				generator.writeEndObject();
			}
			generator.writeEndArray();
			generator.writeEndObject();
		}
	}
}
