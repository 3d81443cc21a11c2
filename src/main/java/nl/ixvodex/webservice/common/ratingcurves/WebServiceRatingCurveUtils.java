package nl.ixvodex.webservice.common.ratingcurves;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.core.StreamingOutput;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.idmap.OneToOneIdMap;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesExportContent;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.ratingcurve.RatingCurve;

/**
 * Rating curves of the web services: the curve of a location and the conversion of stage and
 * discharge values that a request passes as a JSON array.
 */
public final class WebServiceRatingCurveUtils {

	private WebServiceRatingCurveUtils() {
	}

	/**
	 * The rating curve of the location valid at the system time, read by the session's system
	 * activity; null for an unknown location or a location without a curve.
	 */
	public static RatingCurve getRatingCurve(DataStore dataStore, SystemActivityDescriptor systemActivityDescriptor, String locationId, long systemTime) throws DataStoreException {
		Location location = dataStore.getConfig().unmarshalRegionConfig().getLocations().get(locationId);
		if (location == null) return null;
		Map<Location, RatingCurve> ratingCurves = dataStore.createTimeSeriesView(systemActivityDescriptor, systemTime).readSystemTimeRatingCurves(location.asList());
		return ratingCurves.get(location);
	}

	/**
	 * The discharges of the stages of the JSON array (e.g. "[1.2, 1.5]"), as text in the same order.
	 * Invalid JSON is a JsonProcessingException, anything but an array of numbers a bad request.
	 */
	public static String[] getDischarges(RatingCurve ratingCurve, String stageValues) throws JsonProcessingException {
		float[] stages = parseValues(stageValues, "stageValues");
		String[] discharges = new String[stages.length];
		for (int i = 0; i < stages.length; i++) discharges[i] = Float.toString(ratingCurve.toDischarge(stages[i]));
		return discharges;
	}

	/**
	 * Like getDischarges for the stages of discharges.
	 */
	public static String[] getStages(RatingCurve ratingCurve, String dischargeValues) throws JsonProcessingException {
		float[] discharges = parseValues(dischargeValues, "dischargeValues");
		String[] stages = new String[discharges.length];
		for (int i = 0; i < discharges.length; i++) stages[i] = Float.toString(ratingCurve.toStage(discharges[i]));
		return stages;
	}

	/**
	 * The rating curves available at the time (all, or those of the location ids; unknown ids give
	 * no curve) as export content in GMT with the region's own ids and the configured units, as the
	 * explorer exports them.
	 */
	public static TimeSeriesContent getRatingCurveContent(DataStore dataStore, long time, List<String> locationIds) throws DataStoreException {
		RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
		TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(regionConfig, time);
		FewsTimeSeriesHeaders available = timeSeriesView.createAvailableRatingCurveHeaders();
		FewsTimeSeriesHeaders headers = available;
		if (locationIds != null && !locationIds.isEmpty()) {
			headers = new FewsTimeSeriesHeaders(available.size());
			for (int i = 0, n = available.size(); i < n; i++) {
				FewsTimeSeriesHeader header = available.get(i);
				if (locationIds.contains(header.getLocation().getId())) headers.add(header);
			}
		}
		TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(headers);
		OneToOneIdMap idMap = new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(), regionConfig.getQualifiers());
		return new TimeSeriesExportContent(timeSeriesArrays, DateUtils.GMT, null, regionConfig.getParameterGroups().getConfigUnitConversions(), idMap, Float.NaN, false, true);
	}

	/**
	 * The response body that writes the curves through the (PI JSON) serializer, in UTF-8.
	 */
	public static StreamingOutput getStreamingOutput(TimeSeriesContent curves, TextSerializer<TimeSeriesContent> serializer) {
		return outputStream -> {
			try (LineWriter lineWriter = new LineWriter(outputStream, StandardCharsets.UTF_8)) {
				serializer.serialize(curves, lineWriter, "pi_ratingcurves.json");
			} catch (java.io.IOException e) {
				throw e;
			} catch (Exception e) {
				throw new java.io.IOException(e.getMessage(), e);
			}
		};
	}

	private static float[] parseValues(String json, String name) throws JsonProcessingException {
		JsonNode node = new ObjectMapper().readTree(json);
		if (!node.isArray()) throw new BadRequestException(name + " should be a JSON array of numbers");
		float[] values = new float[node.size()];
		for (int i = 0; i < values.length; i++) {
			if (!node.get(i).isNumber()) throw new BadRequestException(name + " should be a JSON array of numbers");
			values[i] = node.get(i).floatValue();
		}
		return values;
	}
}
