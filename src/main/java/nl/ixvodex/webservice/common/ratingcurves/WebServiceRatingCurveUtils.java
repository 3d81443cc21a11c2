package nl.ixvodex.webservice.common.ratingcurves;

import java.util.Map;

import jakarta.ws.rs.BadRequestException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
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
