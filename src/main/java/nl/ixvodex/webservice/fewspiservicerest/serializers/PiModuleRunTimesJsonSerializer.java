/*
 * Writes a list of module run time entries as one JSON object whose "moduleRunTimes" array holds
 * one object per entry, in list order. The three ids are always written, as JSON null when null.
 * Each duration and time is written only when the entry has it.
 */
package nl.ixvodex.webservice.fewspiservicerest.serializers;

import java.util.List;
import java.util.Locale;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import nl.ixvodex.fews.common.ws.moduleruntimes.ModuleRunTimesEntry;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;

/**
 * The expected module run times as {"moduleRunTimes":[{..},..]}, the same fields as the
 * PiModuleRunTimesXmlSerializer writes.
 */
public class PiModuleRunTimesJsonSerializer implements TextSerializer<List<ModuleRunTimesEntry>> {

	/**
	 * Shared by all calls; times are formatted in GMT to whole seconds with a literal Z suffix,
	 * the same pattern the XML serializer uses.
	 */
	private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZoneUtils.GMT, Locale.US, null);

	@Override
	public void serialize(List<ModuleRunTimesEntry> content, LineWriter lineWriter, String virtualFileName) throws Exception {
		JsonFactory factory = new JsonFactory();
		try (JsonGenerator generator = factory.createGenerator(lineWriter).setPrettyPrinter(new DefaultPrettyPrinter())) {
			generator.writeStartObject();
			generator.writeArrayFieldStart("moduleRunTimes");
			for (ModuleRunTimesEntry entry : content) {
				generator.writeStartObject();
				generator.writeStringField("mcId", entry.getMcId());
				generator.writeStringField("workflowId", entry.getWorkflowId());
				generator.writeStringField("moduleInstanceId", entry.getModuleInstanceId());
				// Durations are written as JSON numbers, whereas the XML form writes them as
				// attribute strings; a null duration leaves its field out.
				if (entry.getExpectedPendingDuration() != null) generator.writeNumberField("expectedPendingDuration", entry.getExpectedPendingDuration());
				if (entry.getExpectedRunningDuration() != null) generator.writeNumberField("expectedRunningDuration", entry.getExpectedRunningDuration());
				// The pattern drops milliseconds, so an expected start of 08:15:30.750 GMT is
				// written with time part 08:15:30Z.
				if (entry.getExpectedStartTime() != null) generator.writeStringField("expectedStartTime", dateFormat.format(entry.getExpectedStartTime()));
				if (entry.getExpectedCompletionTime() != null) generator.writeStringField("expectedCompletionTime", dateFormat.format(entry.getExpectedCompletionTime()));
				generator.writeEndObject();
			}
			generator.writeEndArray();
			generator.writeEndObject();
		}
	}
}
