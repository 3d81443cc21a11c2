/*
 * Converts a partition-to-offset map to and from one JSON shape. For example, {0=120, 1=45}
 * becomes {"partitionOffsets":[{"partitionId":0,"offset":120},{"partitionId":1,"offset":45}]}, and
 * the reader turns that back into the same map.
 */
package nl.ixvodex.fews.system.plugin.dataImport.azureiothub;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AzureIotHubUtils {

	private AzureIotHubUtils() {}

	/**
	 * Entries are written in the map's iteration order. An empty map gives
	 * {"partitionOffsets":[]}.
	 */
	public static String getJsonFromPartitionOffsetMap(JsonFactory jsonFactory, Map<Long, Long> partitionOffsetMap) throws IOException {
		StringWriter stringWriter = new StringWriter();
		try (JsonGenerator jsonGenerator = jsonFactory.createGenerator(stringWriter)) {
			jsonGenerator.writeStartObject();
			jsonGenerator.writeArrayFieldStart("partitionOffsets");
			for (Map.Entry<Long, Long> entry : partitionOffsetMap.entrySet()) {
				jsonGenerator.writeStartObject();
				jsonGenerator.writeNumberField("partitionId", entry.getKey());
				jsonGenerator.writeNumberField("offset", entry.getValue());
				jsonGenerator.writeEndObject();
			}
			jsonGenerator.writeEndArray();
			jsonGenerator.writeEndObject();
		}
		return stringWriter.toString();
	}

	/**
	 * Return linkedhashmap (to keep order of iot hub partitions) with the partitionId as key and the offset as value
	 */
	public static Map<Long, Long> getPartitionsOffsetMapFromJson(String offsetJsonString) throws IOException {
		Map<Long, Long> partitionOffsetMap = new LinkedHashMap<>();
		// An empty string gives an empty map without any parsing. A null argument throws
		// NullPointerException here.
		if (offsetJsonString.isEmpty()) return partitionOffsetMap;
		ObjectMapper objectMapper = new ObjectMapper();
		JsonNode arrNode = objectMapper.readTree(offsetJsonString);

		// If a partitionId appears twice, the later offset replaces the earlier one but keeps the
		// first position. JSON without a "partitionOffsets" field makes get return null, so
		// forEach throws.
		arrNode.get("partitionOffsets").forEach((node) -> {
			partitionOffsetMap.put(node.get("partitionId").asLong(), node.get("offset").asLong());
		});

		return partitionOffsetMap;
	}



}
