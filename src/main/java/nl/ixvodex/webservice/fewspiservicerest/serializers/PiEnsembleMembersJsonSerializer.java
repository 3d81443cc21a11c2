/*
 * Streams a list of ensembles into one pretty-printed JSON object with Jackson's streaming
 * generator, writing straight into the given line writer. The array's field name is taken from the
 * virtual file name argument, so the caller chooses it.
 */
package nl.ixvodex.webservice.fewspiservicerest.serializers;

import java.util.List;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;

/**
 * Writes {"name":[{"ensembleId":"..","ensembleMemberIds":["..",..]},..]} with the name the
 * serializer is called with ("ensembles"), one object per ensemble in the order of the list.
 */
public class PiEnsembleMembersJsonSerializer implements TextSerializer<List<PiEnsembleMembersData>> {

	@Override
	public void serialize(List<PiEnsembleMembersData> content, LineWriter lineWriter, String virtualFileName) throws Exception {
		JsonFactory factory = new JsonFactory();
		// try-with-resources closes the generator, which ends and flushes the JSON; with Jackson's
		// default settings this also closes the line writer.
		try (JsonGenerator generator = factory.createGenerator(lineWriter).setPrettyPrinter(new DefaultPrettyPrinter())) {
			generator.writeStartObject();
			generator.writeArrayFieldStart(virtualFileName);
			for (PiEnsembleMembersData data : content) {
				generator.writeStartObject();
				generator.writeStringField("ensembleId", data.getEnsembleId());
				generator.writeArrayFieldStart("ensembleMemberIds");
				// An empty member array gives an empty ensembleMemberIds list; the enhanced for
				// loop does not accept a null array.
				for (String memberId : data.getMemberIds()) generator.writeString(memberId);
				generator.writeEndArray();
				generator.writeEndObject();
			}
			generator.writeEndArray();
			generator.writeEndObject();
		}
	}
}
