/*
 * Writes a list of archive products, one object per product in list order. Each object holds the
 * area, source, time zero, version, creation time, metadata path, product paths and name/value
 * attributes. Both times go through one GMT formatter. No field has a null check, so every key
 * appears in every object, and Jackson writes a null string value as JSON null.
 */
package nl.ixvodex.webservice.fewspiservicerest.serializers;

import java.util.List;
import java.util.Locale;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;

/**
 * Writes archive products as {"products":[{"areaId":"..","sourceId":"..","timeZero":"..Z","version":n,
 * "dataSetCreationTime":"..Z","relativePathMetaDataFile":"..","relativePathProducts":[".."],
 * "attributes":[{"name":"..","value":".."},..]},..]}.
 */
public class PiJsonArchiveProductsSerializer implements TextSerializer<List<ArchiveProduct>> {

	/**
	 * Fixed to GMT and the US locale, so a time zero of 86400000 ms is written as
	 * 1970-01-02T00:00:00Z.
	 */
	private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZoneUtils.GMT, Locale.US, null);

	@Override
	public void serialize(List<ArchiveProduct> content, LineWriter lineWriter, String virtualFileName) throws Exception {
		JsonFactory factory = new JsonFactory();
		try (JsonGenerator generator = factory.createGenerator(lineWriter).setPrettyPrinter(new DefaultPrettyPrinter())) {
			generator.writeStartObject();
			generator.writeArrayFieldStart("products");
			for (ArchiveProduct product : content) {
				generator.writeStartObject();
				generator.writeStringField("areaId", product.getAreaId());
				generator.writeStringField("sourceId", product.getSourceId());
				generator.writeStringField("timeZero", dateFormat.format(product.getTimeZero()));
				// version is written as a JSON number, unlike the string-valued fields around it.
				generator.writeNumberField("version", product.getVersion());
				generator.writeStringField("dataSetCreationTime", dateFormat.format(product.getDataSetCreationTime()));
				generator.writeStringField("relativePathMetaDataFile", product.getRelativePathMetaDataFile());
				generator.writeArrayFieldStart("relativePathProducts");
				// Product paths are bare strings in list order; a product without paths gets an
				// empty array.
				for (String path : product.getRelativePathProducts()) generator.writeString(path);
				generator.writeEndArray();
				generator.writeArrayFieldStart("attributes");
				// Attributes are written as an array of name/value pairs rather than as an object
				// keyed by name, so a repeated name is kept twice.
				for (ArchiveAttribute attribute : product.getAttributes()) {
					generator.writeStartObject();
					generator.writeStringField("name", attribute.getName());
					generator.writeStringField("value", attribute.getValue());
					generator.writeEndObject();
				}
				generator.writeEndArray();
				generator.writeEndObject();
			}
			generator.writeEndArray();
			generator.writeEndObject();
		}
	}
}
