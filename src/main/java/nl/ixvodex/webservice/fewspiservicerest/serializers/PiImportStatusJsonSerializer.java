/*
 * Serializes an array of import status records, one JSON object per record in array order, under a
 * fixed importStatus array. The optional string fields are written only when not null, so a reader
 * must treat an absent key as unknown. The two file counters are written in every object. The last
 * import time is a single GMT string, where the XML form splits it into date and time.
 */
package nl.ixvodex.webservice.fewspiservicerest.serializers;

import java.util.Locale;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import nl.ixvodex.fews.common.ws.importstatus.CommonImportStatusData;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;

/**
 * The import status as {"importStatus":[{..},..]}, the same fields as the PiImportStatusXmlSerializer
 * writes (lastImportTime as one GMT date time).
 */
public class PiImportStatusJsonSerializer implements TextSerializer<CommonImportStatusData[]> {

	/**
	 * Per-instance formatter with a literal T and Z, fixed to GMT and the US locale, so an epoch
	 * millisecond value of 0 is written as 1970-01-01T00:00:00Z whatever the server's time zone.
	 */
	private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZoneUtils.GMT, Locale.US, null);

	@Override
	public void serialize(CommonImportStatusData[] content, LineWriter lineWriter, String virtualFileName) throws Exception {
		JsonFactory factory = new JsonFactory();
		try (JsonGenerator generator = factory.createGenerator(lineWriter).setPrettyPrinter(new DefaultPrettyPrinter())) {
			generator.writeStartObject();
			generator.writeArrayFieldStart("importStatus");
			for (CommonImportStatusData data : content) {
				generator.writeStartObject();
				if (data.getMcId() != null) generator.writeStringField("mcId", data.getMcId());
				if (data.getDataFeed() != null) generator.writeStringField("dataFeed", data.getDataFeed());
				if (data.getDirectory() != null) generator.writeStringField("directory", data.getDirectory());
				if (data.getLastImportTime() != null) generator.writeStringField("lastImportTime", dateFormat.format(data.getLastImportTime()));
				if (data.getLastFileImported() != null) generator.writeStringField("lastFileImported", data.getLastFileImported());
				// The counters have no null check and are written unconditionally, so every object
				// has them, even when their value is 0.
				generator.writeNumberField("filesRead", data.getFilesRead());
				generator.writeNumberField("filesFailed", data.getFilesFailed());
				if (data.getLastImportTimeBackgroundColor() != null) generator.writeStringField("lastImportTimeBackgroundColor", data.getLastImportTimeBackgroundColor());
				generator.writeEndObject();
			}
			generator.writeEndArray();
			generator.writeEndObject();
		}
	}
}
