/*
 * Serializes one task run status to a single-field JSON object holding its code; the virtual file
 * name does not affect the output.
 */
package nl.ixvodex.webservice.fewspiservicerest.serializers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;

/**
 * Writes the status of a task run as {"code":"C"}.
 */
public class PiJsonTaskrunStatusSerializer implements TextSerializer<TaskrunStatus> {

	private final PiVersion piVersion;

	public PiJsonTaskrunStatusSerializer(PiVersion piVersion) {
		this.piVersion = piVersion;
	}

	@Override
	public void serialize(TaskrunStatus content, LineWriter lineWriter, String virtualFileName) throws Exception {
		JsonFactory factory = new JsonFactory();
		try (JsonGenerator generator = factory.createGenerator(lineWriter).setPrettyPrinter(new DefaultPrettyPrinter())) {
			generator.writeStartObject();
			// A null code is written as JSON null; no other status fields are written.
			generator.writeStringField("code", content.getCode());
			generator.writeEndObject();
		}
	}
}
