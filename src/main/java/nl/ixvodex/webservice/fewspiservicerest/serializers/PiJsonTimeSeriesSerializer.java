/*
 * Writes every series of a time series content cursor, in index order, as one element of the
 * "timeSeries" array. serialize builds the date and time formatters once per call, then for each
 * index selects the series and calls writeHeader and writeEvents, which both read from that
 * current series. writeEvents also moves the content time index. writeTime serves only the
 * header's start, end and forecast dates, while events format their date and time inline with the
 * same formatters.
 */
package nl.ixvodex.webservice.fewspiservicerest.serializers;

import java.util.Locale;
import java.util.TimeZone;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Time series as a PI JSON document, with the names of the PI XML time series document:
 * {"version":"..","timeZone":"0.0","timeSeries":[{"header":{..},"events":[{"date","time","value","flag"},..]},..]}.
 * The header holds type, moduleInstanceId, locationId, parameterId, timeStep (unit second and
 * multiplier, or unit nonequidistant), startDate and endDate (date, time), forecastDate, missVal,
 * stationName, lat/lon/x/y/z of a point location and units; an event its date, time, value, flag
 * and, when set, flagSource, comment and user. Times are written in the content's time zone, with
 * milliseconds only when asked. The first argument of the constructor (the callers give 0) is not
 * used: what it selects is not visible to them.
 */
public class PiJsonTimeSeriesSerializer implements TextSerializer<TimeSeriesContent> {

	private final PiVersion version;
	/**
	 * Selects HH:mm:ss.SSS over HH:mm:ss for every time written, so a time half a second past noon
	 * appears as 12:00:00.500 instead of 12:00:00.
	 */
	private final boolean useMilliseconds;

	public PiJsonTimeSeriesSerializer(int mode, PiVersion version, boolean useMilliseconds) {
		this.version = version;
		this.useMilliseconds = useMilliseconds;
	}

	@Override
	public void serialize(TimeSeriesContent content, LineWriter lineWriter, String virtualFileName) throws Exception {
		// A content without a default zone is written in GMT, and the top-level timeZone field
		// reports the offset of that same zone, so it matches the written times.
		TimeZone timeZone = content.getDefaultTimeZone() == null ? TimeZoneUtils.GMT : content.getDefaultTimeZone();
		FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd", timeZone, Locale.US, null);
		FastDateFormat timeFormat = FastDateFormat.getInstance(useMilliseconds ? "HH:mm:ss.SSS" : "HH:mm:ss", timeZone, Locale.US, null);
		JsonFactory factory = new JsonFactory();
		try (JsonGenerator generator = factory.createGenerator(lineWriter).setPrettyPrinter(new DefaultPrettyPrinter())) {
			generator.writeStartObject();
			generator.writeStringField("version", version.toString());
			generator.writeStringField("timeZone", String.valueOf(TimeZoneUtils.getTimeZoneOffsetHours(timeZone)));
			generator.writeArrayFieldStart("timeSeries");
			for (int i = 0, n = content.getTimeSeriesCount(); i < n; i++) {
				// This must come before writeHeader and writeEvents, because both read the
				// currently selected series.
				content.setTimeSeriesIndex(i);
				generator.writeStartObject();
				writeHeader(generator, content, dateFormat, timeFormat);
				writeEvents(generator, content, dateFormat, timeFormat);
				generator.writeEndObject();
			}
			generator.writeEndArray();
			generator.writeEndObject();
		}
	}

	private static void writeHeader(JsonGenerator generator, TimeSeriesContent content, FastDateFormat dateFormat, FastDateFormat timeFormat) throws Exception {
		TimeSeriesHeader header = content.getTimeSeriesHeader();
		generator.writeObjectFieldStart("header");
		// Defaults keep the header complete when the content lacks a value: type falls back to
		// instantaneous, and the location and parameter ids fall back to unknown.
		generator.writeStringField("type", header.getParameterType() == null ? "instantaneous" : header.getParameterType().getName());
		if (header.getModuleInstanceId() != null) generator.writeStringField("moduleInstanceId", header.getModuleInstanceId());
		generator.writeStringField("locationId", header.getLocationId() == null ? "unknown" : header.getLocationId());
		generator.writeStringField("parameterId", header.getParameterId() == null ? "unknown" : header.getParameterId());
		TimeStep timeStep = header.getTimeStep();
		generator.writeObjectFieldStart("timeStep");
		// Equidistant steps are expressed in whole seconds by integer division: 900000 ms gives
		// multiplier "900", and a 1500 ms step gives "1". All other steps get only the unit
		// nonequidistant.
		if (timeStep.isEquidistantMillis()) {
			generator.writeStringField("unit", "second");
			generator.writeStringField("multiplier", String.valueOf(timeStep.getStepMillis() / 1000));
		} else {
			generator.writeStringField("unit", "nonequidistant");
		}
		generator.writeEndObject();
		Period period = content.getTimeSeriesPeriod();
		// Period.NEVER is compared by identity and marks a series without a period; only then are
		// startDate and endDate left out.
		if (period != Period.NEVER) {
			writeTime(generator, "startDate", period.getStartTime(), dateFormat, timeFormat);
			writeTime(generator, "endDate", period.getEndTime(), dateFormat, timeFormat);
		}
		// Long.MIN_VALUE marks the absence of a forecast time, in which case forecastDate is
		// omitted.
		if (header.getForecastTime() != Long.MIN_VALUE) writeTime(generator, "forecastDate", header.getForecastTime(), dateFormat, timeFormat);
		// missVal is always written. It is the string the content gives for its default missing
		// value, called with the same '.' argument that is used for event values.
		generator.writeStringField("missVal", content.getDefaultMissingValue('.'));
		if (header.getLocationName() != null) generator.writeStringField("stationName", header.getLocationName());
		Geometry geometry = header.getGeometry();
		// Coordinates are written only for a geometry of exactly one cell, taken from that cell's
		// center. z is left out when it is NaN, and every coordinate is a string from
		// Double.toString.
		if (geometry != null && geometry.getCellCount() == 1) {
			GeoPoint point = geometry.getCellCenter(0);
			generator.writeStringField("lat", Double.toString(point.getLatitude()));
			generator.writeStringField("lon", Double.toString(point.getLongitude()));
			generator.writeStringField("x", Double.toString(point.getX()));
			generator.writeStringField("y", Double.toString(point.getY()));
			if (!Double.isNaN(point.getZ())) generator.writeStringField("z", Double.toString(point.getZ()));
		}
		if (header.getUnit() != null) generator.writeStringField("units", header.getUnit());
		generator.writeEndObject();
	}

	private static void writeTime(JsonGenerator generator, String name, long time, FastDateFormat dateFormat, FastDateFormat timeFormat) throws Exception {
		generator.writeObjectFieldStart(name);
		generator.writeStringField("date", dateFormat.format(time));
		generator.writeStringField("time", timeFormat.format(time));
		generator.writeEndObject();
	}

	private static void writeEvents(JsonGenerator generator, TimeSeriesContent content, FastDateFormat dateFormat, FastDateFormat timeFormat) throws Exception {
		generator.writeArrayFieldStart("events");
		// Iterates every content time of the current series, which leaves the time index at the
		// last one; times that are not available produce no event.
		for (int i = 0, n = content.getContentTimeCount(); i < n; i++) {
			content.setContentTimeIndex(i);
			if (!content.isTimeAvailable()) continue;
			long time = content.getTime();
			generator.writeStartObject();
			generator.writeStringField("date", dateFormat.format(time));
			generator.writeStringField("time", timeFormat.format(time));
			// A written event always has value and flag; flagSource, comment and user appear only
			// when they are non-null.
			generator.writeStringField("value", content.getValue('.'));
			generator.writeStringField("flag", content.getStringFlag());
			if (content.getFlagSource() != null) generator.writeStringField("flagSource", content.getFlagSource());
			if (content.getComment() != null) generator.writeStringField("comment", content.getComment());
			if (content.getUser() != null) generator.writeStringField("user", content.getUser());
			generator.writeEndObject();
		}
		generator.writeEndArray();
	}
}
