/*
 * Turns a map from a time to its edit actions into JSON: one object per map entry in the map's
 * iteration order, each with the formatted time and an array of edit objects in array order. For
 * each edit only the first flag, the first flag source, the first comment and the lower value of
 * its value range are written. The value text follows the precision given at construction. Flag
 * sources are resolved either through the custom flag sources passed in or through the built-in
 * FlagSource lookup.
 */
package nl.ixvodex.webservice.fewspiservicerest.serializers;

import java.util.Locale;
import java.util.Map;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import nl.ixvodex.fews.system.data.config.region.CustomFlagSource;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSources;
import nl.ixvodex.fews.system.data.timeseries.EditAction;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.FlagSource;

/**
 * Writes the edit history of a series per requested time as
 * {"editHistory":[{"time":"..Z","editActions":[{"editTime":"..Z","user":"..","value":"..","flag":"..",
 * "flagSource":"..","comment":".."},..]},..]}: the edits of the value at that time, latest first as
 * the view gives them; the value with the precision (decimals) of the display, missing as "NaN";
 * the flag source by its id (a custom one by the region's custom flag sources); unknown fields left
 * out.
 */
public class PiJsonEditActionSerializer implements TextSerializer<Map<Long, EditAction[]>> {

	/**
	 * Map keys and edit times share this single GMT formatter.
	 */
	private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZoneUtils.GMT, Locale.US, null);
	private final CustomFlagSources customFlagSources;
	/**
	 * Number of decimals for values; formatValue treats a negative precision as 0.
	 */
	private final int precision;

	public PiJsonEditActionSerializer(CustomFlagSources customFlagSources, int precision) {
		this.customFlagSources = customFlagSources;
		this.precision = precision;
	}

	@Override
	public void serialize(Map<Long, EditAction[]> content, LineWriter lineWriter, String virtualFileName) throws Exception {
		JsonFactory factory = new JsonFactory();
		try (JsonGenerator generator = factory.createGenerator(lineWriter).setPrettyPrinter(new DefaultPrettyPrinter())) {
			generator.writeStartObject();
			generator.writeArrayFieldStart("editHistory");
			for (Map.Entry<Long, EditAction[]> entry : content.entrySet()) {
				generator.writeStartObject();
				generator.writeStringField("time", dateFormat.format(entry.getKey()));
				generator.writeArrayFieldStart("editActions");
				for (EditAction editAction : entry.getValue()) {
					generator.writeStartObject();
					// Long.MIN_VALUE marks an unknown edit time, so the field is left out rather
					// than formatted.
					if (editAction.getEditTime() != Long.MIN_VALUE) generator.writeStringField("editTime", dateFormat.format(editAction.getEditTime()));
					if (editAction.getWorkflowOrUserId() != null) generator.writeStringField("user", editAction.getWorkflowOrUserId());
					// Only the lower bound of a non-empty value range is written, as text, so an
					// edit over a range shows a single value.
					if (editAction.getValueRange() != null && !editAction.getValueRange().isEmpty()) generator.writeStringField("value", formatValue(editAction.getValueRange().getLowerValue()));
					// The flag is the first byte as a decimal string, so a byte 3 is written as
					// "3".
					if (editAction.getFlags() != null && editAction.getFlags().length > 0) generator.writeStringField("flag", Byte.toString(editAction.getFlags()[0]));
					String flagSource = getFlagSourceId(editAction.getFlagSources());
					if (flagSource != null) generator.writeStringField("flagSource", flagSource);
					// A comment is written only when the comments array has a first entry that is
					// not null.
					if (editAction.getComments() != null && editAction.getComments().length > 0 && editAction.getComments()[0] != null) generator.writeStringField("comment", editAction.getComments()[0]);
					generator.writeEndObject();
				}
				generator.writeEndArray();
				generator.writeEndObject();
			}
			generator.writeEndArray();
			generator.writeEndObject();
		}
	}

	/**
	 * Builds a pattern such as %.2f from the precision: precision 2 turns 3.14159f into 3.14, and
	 * precision -1 gives %.0f and turns it into 3. Locale.US keeps the dot as the decimal
	 * separator.
	 */
	private String formatValue(float value) {
		if (Float.isNaN(value)) return "NaN";
		return String.format(Locale.US, "%." + Math.max(precision, 0) + "f", value);
	}

	/**
	 * Resolves the first flag source byte to an id. Custom bytes go through the region's custom
	 * sources and all others through FlagSource. An unknown byte or NONE yields null, which makes
	 * the caller leave the field out.
	 */
	private String getFlagSourceId(byte[] flagSources) {
		if (flagSources == null || flagSources.length == 0) return null;
		byte b = flagSources[0];
		if (CustomFlagSources.isCustomFlagSource(b)) {
			CustomFlagSource custom = customFlagSources.get(b);
			return custom == null ? null : custom.getId();
		}
		FlagSource flagSource = FlagSource.get(b);
		return flagSource == null || flagSource == FlagSource.NONE ? null : flagSource.getId();
	}
}
