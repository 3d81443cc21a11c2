/*
 * Streams an ActionContent as pretty-printed JSON with Jackson's streaming generator, writing
 * directly onto the LineWriter. Action results come out in list order, and each result's requests
 * come out in its map's iteration order. The only state is writeTimeSeriesKeys, which a caller
 * must set before serialize if the keys should be left out.
 */
package nl.ixvodex.webservice.ssd.serializers;

import java.util.Map;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.webservice.common.PiActionRequests;

/**
 * Writes actions as {"results":[{"type":"PI","title":"..","requests":[{"key":"..","request":".."},..],
 * "config":{"title":".."}},..]}; title and config only when present, the key only when time series
 * keys are written (default).
 */
public class ActionsJsonSerializer implements TextSerializer<ActionContent> {

	/**
	 * Defaults to true, so every request object carries its key unless a caller switches this off.
	 */
	private boolean writeTimeSeriesKeys = true;

	public void setWriteTimeSeriesKeys(boolean writeTimeSeriesKeys) {
		this.writeTimeSeriesKeys = writeTimeSeriesKeys;
	}

	@Override
	public void serialize(ActionContent content, LineWriter lineWriter, String virtualFileName) throws Exception {
		JsonFactory factory = new JsonFactory();
		// Closing the generator in try-with-resources flushes its buffered JSON to the LineWriter;
		// under Jackson's defaults, it also closes the LineWriter.
		try (JsonGenerator generator = factory.createGenerator(lineWriter).setPrettyPrinter(new DefaultPrettyPrinter())) {
			generator.writeStartObject();
			generator.writeArrayFieldStart("results");
			for (ActionResult result : content.getResults()) {
				generator.writeStartObject();
				generator.writeStringField("type", result.getType());
				// A null title is left out, not written as JSON null.
				if (result.getTitle() != null) generator.writeStringField("title", result.getTitle());
				generator.writeArrayFieldStart("requests");
				// An empty requests map still writes "requests":[].
				for (Map.Entry<String, PiActionRequests> entry : result.getRequests().entrySet()) {
					generator.writeStartObject();
					if (writeTimeSeriesKeys) generator.writeStringField("key", entry.getKey());
					generator.writeStringField("request", entry.getValue().getRequest());
					generator.writeEndObject();
				}
				generator.writeEndArray();
				// A config whose title is null is written as "config":{}.
				if (result.getConfig() != null) {
					generator.writeObjectFieldStart("config");
					if (result.getConfig().getTitle() != null) generator.writeStringField("title", result.getConfig().getTitle());
					generator.writeEndObject();
				}
				generator.writeEndObject();
			}
			generator.writeEndArray();
			generator.writeEndObject();
		}
	}
}
