/*
 * Walks a time series content cursor and emits one rating-curve object per usable event. The outer
 * loop selects each series and keeps only those with exactly one domain axis; the inner loop
 * selects each content time and skips unavailable times and missing values. writeRatingCurve then
 * reads the header and table from wherever the cursor was left. The content's default time zone
 * drives both the date/time formats and the top-level timeZone field, and the onlyHeaders flag
 * decides for all curves of a call whether tables are written.
 */
package nl.ixvodex.webservice.fewspiservicerest.serializers;

import java.util.Locale;
import java.util.TimeZone;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * Writes rating curves as PI JSON, the same content as the PI RatingCurves document of
 * PiRatingCurveSerializer: per curve (a series with one domain axis, one curve per event) its header
 * (locationId, startDate, stage and discharge unit) and, unless only headers are asked, its table
 * of stage/discharge rows; missing values are left out.
 */
public class PiJsonRatingCurveSerializer implements TextSerializer<TimeSeriesContent> {

	private final PiVersion piVersion;
	/**
	 * Defaults to false, so tables are written unless setOnlyHeaders(true) is called before
	 * serialize; it applies to every curve of that call.
	 */
	private boolean onlyHeaders = false;

	/**
	 * The curves are the content that will be passed to serialize.
	 */
	public PiJsonRatingCurveSerializer(PiVersion piVersion, TimeSeriesContent curves) {
		this.piVersion = piVersion;
	}

	public void setOnlyHeaders(boolean onlyHeaders) {
		this.onlyHeaders = onlyHeaders;
	}

	@Override
	public void serialize(TimeSeriesContent content, LineWriter lineWriter, String virtualFileName) throws Exception {
		// The formatters are built per call because the zone comes from the content; each curve's
		// startDate is split into a yyyy-MM-dd part and an HH:mm:ss part in this zone.
		TimeZone timeZone = content.getDefaultTimeZone();
		FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd", timeZone, Locale.US, null);
		FastDateFormat timeFormat = FastDateFormat.getInstance("HH:mm:ss", timeZone, Locale.US, null);
		JsonFactory factory = new JsonFactory();
		try (JsonGenerator generator = factory.createGenerator(lineWriter).setPrettyPrinter(new DefaultPrettyPrinter())) {
			generator.writeStartObject();
			generator.writeStringField("version", piVersion.toString());
			generator.writeStringField("timeZone", String.valueOf(TimeZoneUtils.getTimeZoneOffsetHours(timeZone)));
			generator.writeArrayFieldStart("ratingCurves");
			for (int i = 0, n = content.getTimeSeriesCount(); i < n; i++) {
				// The content is a cursor: selecting the series here is what makes
				// getTimeSeriesHeader and the reads in writeRatingCurve refer to it.
				content.setTimeSeriesIndex(i);
				TimeSeriesHeader header = content.getTimeSeriesHeader();
				// Series with zero or several domain axes have no single stage axis; they are
				// skipped and add nothing to the array.
				if (header.getDomainParameterCount() != 1) continue;
				for (int t = 0, timeCount = content.getContentTimeCount(); t < timeCount; t++) {
					content.setContentTimeIndex(t);
					// Each remaining time of the series becomes its own curve object, with that
					// time as its startDate.
					if (!content.isTimeAvailable() || content.isValueMissing()) continue;
					writeRatingCurve(content, header, generator, dateFormat, timeFormat);
				}
			}
			generator.writeEndArray();
			generator.writeEndObject();
		}
	}

	/**
	 * Writes one array element from the current cursor position. The header object is closed
	 * before the table starts, so table is its sibling inside the curve object, and units that are
	 * null are omitted.
	 */
	private void writeRatingCurve(TimeSeriesContent content, TimeSeriesHeader header, JsonGenerator generator, FastDateFormat dateFormat, FastDateFormat timeFormat) throws Exception {
		generator.writeStartObject();
		generator.writeObjectFieldStart("header");
		generator.writeStringField("locationId", header.getLocationId());
		generator.writeObjectFieldStart("startDate");
		generator.writeStringField("date", dateFormat.format(content.getTime()));
		generator.writeStringField("time", timeFormat.format(content.getTime()));
		generator.writeEndObject();
		if (header.getDomainUnit(0) != null) generator.writeStringField("stageUnit", header.getDomainUnit(0));
		if (header.getUnit() != null) generator.writeStringField("dischargeUnit", header.getUnit());
		generator.writeEndObject();
		if (!onlyHeaders) {
			// The stage values come from domain axis 0 and fix the row count. The discharges for
			// the current time are read into an array of the same length, so row i pairs stage i
			// with discharge i.
			float[] stages = new float[content.getDomainAxisValueCount(0)];
			content.readDomainAxisValues(0, stages);
			float[] discharges = new float[stages.length];
			content.readValues(discharges);
			generator.writeArrayFieldStart("table");
			for (int i = 0; i < stages.length; i++) {
				// A row is dropped when either side is NaN. For example, stages [1.0, NaN, 2.0]
				// with discharges [5.0, 6.0, NaN] give only the row with stage "1.0" and discharge
				// "5.0".
				if (Float.isNaN(stages[i]) || Float.isNaN(discharges[i])) continue;
				generator.writeStartObject();
				// The numbers are written as JSON strings produced by Float.toString, so 2.5f
				// appears as "2.5".
				generator.writeStringField("stage", Float.toString(stages[i]));
				generator.writeStringField("discharge", Float.toString(discharges[i]));
				generator.writeEndObject();
			}
			generator.writeEndArray();
		}
		generator.writeEndObject();
	}
}
