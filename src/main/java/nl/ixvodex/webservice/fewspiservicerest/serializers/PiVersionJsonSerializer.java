/*
 * Turns a PiVersionData into a single JSON object, writing each field from its getter and skipping
 * the nullable fields when they are null.
 */
package nl.ixvodex.webservice.fewspiservicerest.serializers;

import java.util.Locale;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;

/**
 * Writes the version of the web services as {"version":..,"buildType":..,"buildNumber":..,
 * "buildTime":..}; the build time in GMT, fields that are not known are left out.
 */
public class PiVersionJsonSerializer implements TextSerializer<PiVersionData> {

	/**
	 * Created once per serializer; build times are written in GMT, to whole seconds.
	 */
	private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZoneUtils.GMT, Locale.US, null);

	@Override
	public void serialize(PiVersionData content, LineWriter lineWriter, String virtualFileName) throws Exception {
		JsonFactory factory = new JsonFactory();
		try (JsonGenerator generator = factory.createGenerator(lineWriter).setPrettyPrinter(new DefaultPrettyPrinter())) {
			generator.writeStartObject();
			if (content.getVersion() != null) generator.writeStringField("version", content.getVersion());
			if (content.getBuildType() != null) generator.writeStringField("buildType", content.getBuildType());
			// The build number is a primitive int, so it is always present as a JSON number, even
			// when it is 0.
			generator.writeNumberField("buildNumber", content.getBuildNumber());
			// The Date is converted to epoch milliseconds before it is passed to the formatter.
			if (content.getBuildTime() != null) generator.writeStringField("buildTime", dateFormat.format(content.getBuildTime().getTime()));
			generator.writeEndObject();
		}
	}
}
