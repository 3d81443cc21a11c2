/*
 * Streams interval statistics as one JSON document spread over several calls. The setters and
 * initTimeZone configure the instance. serializeStartDocument creates the formatters and the
 * generator, then writes the document fields and the periods. Each serializeContent call appends
 * one entry for the current header and statistics, and serializeEndDocument closes what is still
 * open and flushes. The time zone must be set before the start, and a header before each content
 * call. The mutable state and the single generator serve one document at a time.
 */
package nl.ixvodex.webservice.fewspiservicerest.serializers;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import nl.ixvodex.fews.gui.plugin.timeserieslister.IntervalStatisticPeriod;
import nl.ixvodex.fews.gui.plugin.timeserieslister.PredefinedInterval;
import nl.ixvodex.fews.gui.plugin.timeserieslister.PredefinedIntervalStatistic;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Interval statistics as a PI JSON document, written while the series are read:
 * {"version","timeZone","interval","startDate","endDate","periods":[..],"intervalStatistics":[{"header":{..},
 * "statistics":[{"statistic":"..","values":[..]},..]},..]}. startDate/endDate are the period widened to
 * whole intervals; a period of a calendar interval has its startDate and endDate, one of a
 * non-calendar interval the name of its day of the week or month. The header holds
 * moduleInstanceId, locationId, parameterId, qualifierIds, ensembleId/ensembleMemberId of an
 * ensemble, timeStep, stationName and units; a statistic its local name and a value per period
 * (null where no value). Times in the time zone, with milliseconds only when asked. The first
 * argument of the constructor (the callers give 0) is not used.
 */
public class PiJsonIntervalStatisticsSerializer {

	private final PiVersion version;
	private final boolean useMilliseconds;
	/**
	 * The configuration defaults are no interval, GMT, no periods, no time step period, no header
	 * and no statistics. An unconfigured start therefore writes only version, timeZone and an
	 * empty periods array.
	 */
	private PredefinedInterval interval = null;
	private TimeZone timeZone = TimeZoneUtils.GMT;
	private IntervalStatisticPeriod[] intervalStatisticPeriods = new IntervalStatisticPeriod[0];
	private Period timeStepPeriod = null;
	private FewsTimeSeriesHeader header = null;
	private List<PredefinedIntervalStatistic> statistics = List.of();
	/**
	 * The generator and both formatters stay null until serializeStartDocument; every later write
	 * uses them.
	 */
	private JsonGenerator generator = null;
	private FastDateFormat dateFormat = null;
	private FastDateFormat timeFormat = null;

	public PiJsonIntervalStatisticsSerializer(int mode, PiVersion version, boolean useMilliseconds) {
		this.version = version;
		this.useMilliseconds = useMilliseconds;
	}

	public void setInterval(PredefinedInterval interval) {
		this.interval = interval;
	}

	public void initTimeZone(TimeZone timeZone) {
		// A null time zone falls back to GMT rather than being kept.
		this.timeZone = timeZone == null ? TimeZoneUtils.GMT : timeZone;
	}

	public void setIntervalStatisticsPeriods(IntervalStatisticPeriod[] intervalStatisticPeriods) {
		this.intervalStatisticPeriods = intervalStatisticPeriods;
	}

	public void setTimeStepPeriod(Period timeStepPeriod) {
		this.timeStepPeriod = timeStepPeriod;
	}

	public void setHeader(FewsTimeSeriesHeader header) {
		this.header = header;
	}

	/**
	 * The statistics of the infos that serializeContent gets next, in the same order.
	 */
	public void setStatistics(List<PredefinedIntervalStatistic> statistics) {
		this.statistics = statistics;
	}

	public void serializeStartDocument(LineWriter writer, String virtualFileName) throws IOException {
		// The formatters are built here, so they use the time zone current at the start; a later
		// initTimeZone call does not change this document.
		dateFormat = FastDateFormat.getInstance("yyyy-MM-dd", timeZone, Locale.US, null);
		// With milliseconds a time reads, for example, 12:30:05.250 instead of 12:30:05.
		timeFormat = FastDateFormat.getInstance(useMilliseconds ? "HH:mm:ss.SSS" : "HH:mm:ss", timeZone, Locale.US, null);
		// This class never closes the generator; serializeEndDocument only flushes it, so the line
		// writer stays open for the caller.
		generator = new JsonFactory().createGenerator(writer).setPrettyPrinter(new DefaultPrettyPrinter());
		generator.writeStartObject();
		generator.writeStringField("version", version.toString());
		// The time zone is written as text holding its offset in hours, as TimeZoneUtils computes
		// it.
		generator.writeStringField("timeZone", String.valueOf(TimeZoneUtils.getTimeZoneOffsetHours(timeZone)));
		if (interval != null) generator.writeStringField("interval", interval.getKey());
		// Without a time step period the document-level startDate and endDate fields are left out.
		if (timeStepPeriod != null) {
			writeTime("startDate", timeStepPeriod.getStartTime());
			writeTime("endDate", timeStepPeriod.getEndTime());
		}
		generator.writeArrayFieldStart("periods");
		for (IntervalStatisticPeriod period : intervalStatisticPeriods) {
			generator.writeStartObject();
			// A period with a time span is a calendar one and gets start and end times; otherwise
			// it is named by its index.
			if (period.getPeriod() != null) {
				writeTime("startDate", period.getPeriod().getStartTime());
				writeTime("endDate", period.getPeriod().getEndTime());
			} else {
				generator.writeStringField("name", getNonCalendarName(period));
			}
			generator.writeEndObject();
		}
		generator.writeEndArray();
		// The intervalStatistics array is left open here: serializeContent adds its elements and
		// serializeEndDocument closes it.
		generator.writeArrayFieldStart("intervalStatistics");
	}

	private static String getNonCalendarName(IntervalStatisticPeriod period) {
		// For a DAY step, index 0 maps to Monday and index 2 to Wednesday. Any other step is read
		// as months, where 0 gives January and 2 gives March. An index outside 0..6 or 0..11 makes
		// java.time throw a DateTimeException.
		if (period.getTimeStep() == SimpleEquidistantTimeStep.DAY)
			return DayOfWeek.of(period.getNonCalendarIndex() + 1).getDisplayName(TextStyle.FULL, Locale.US);
		return Month.of(period.getNonCalendarIndex() + 1).getDisplayName(TextStyle.FULL, Locale.US);
	}

	/**
	 * The statistics of the current header: info i holds the values of statistic i.
	 */
	public void serializeContent(TimeSeriesInfos infos) throws IOException {
		generator.writeStartObject();
		writeHeader();
		generator.writeArrayFieldStart("statistics");
		// Pairs infos and statistics by position and stops at the shorter of the two, so the
		// surplus entries of the longer one are not written.
		for (int i = 0, n = Math.min(infos.size(), statistics.size()); i < n; i++) {
			generator.writeStartObject();
			generator.writeStringField("statistic", statistics.get(i).getLocalName());
			generator.writeArrayFieldStart("values");
			// A null values array yields an empty values list. NaN becomes JSON null, so the array
			// keeps one slot per period.
			float[] values = infos.get(i).getIntervalsStatistics();
			if (values != null) {
				for (float value : values) {
					if (Float.isNaN(value)) generator.writeNull();
					else generator.writeNumber(value);
				}
			}
			generator.writeEndArray();
			generator.writeEndObject();
		}
		generator.writeEndArray();
		generator.writeEndObject();
	}

	private void writeHeader() throws IOException {
		generator.writeObjectFieldStart("header");
		// The module instance id is written only when the header has a module instance descriptor.
		if (header.getModuleInstanceDescriptor() != null) generator.writeStringField("moduleInstanceId", header.getModuleInstanceDescriptor().getId());
		generator.writeStringField("locationId", header.getLocationId());
		generator.writeStringField("parameterId", header.getParameterId());
		// Qualifier ids are written only when the set is not the none set, in the set's index
		// order.
		if (!header.getQualifierSet().isNone()) {
			generator.writeArrayFieldStart("qualifierIds");
			for (int i = 0, n = header.getQualifierSet().size(); i < n; i++) generator.writeString(header.getQualifierSet().get(i).getId());
			generator.writeEndArray();
		}
		// The ensemble fields appear only for an ensemble id other than "main", so a main-ensemble
		// series keeps a plain header.
		if (header.getEnsembleMember() != null && header.getEnsembleMember().getEnsembleId() != null && !header.getEnsembleMember().getEnsembleId().equals("main")) {
			generator.writeStringField("ensembleId", header.getEnsembleMember().getEnsembleId());
			generator.writeStringField("ensembleMemberId", header.getEnsembleMember().getId());
		}
		TimeStep timeStep = header.getTimeStep();
		generator.writeObjectFieldStart("timeStep");
		// An equidistant step is written in seconds through integer division: 3600000 ms gives
		// multiplier 3600, and a step under one second gives 0. Every other step is written as
		// nonequidistant.
		if (timeStep.isEquidistantMillis()) {
			generator.writeStringField("unit", "second");
			generator.writeStringField("multiplier", String.valueOf(timeStep.getStepMillis() / 1000));
		} else {
			generator.writeStringField("unit", "nonequidistant");
		}
		generator.writeEndObject();
		// Station name and units are optional and left out when null.
		if (header.getLocationName() != null) generator.writeStringField("stationName", header.getLocationName());
		if (header.getUnit() != null) generator.writeStringField("units", header.getUnit());
		generator.writeEndObject();
	}

	/**
	 * Each time is an object with separate date and time strings in the document's time zone.
	 */
	private void writeTime(String name, long time) throws IOException {
		generator.writeObjectFieldStart(name);
		generator.writeStringField("date", dateFormat.format(time));
		generator.writeStringField("time", timeFormat.format(time));
		generator.writeEndObject();
	}

	/**
	 * Closes the intervalStatistics array and the root object opened by serializeStartDocument,
	 * then flushes. It needs that start call first, because the generator is null before it.
	 */
	public void serializeEndDocument() throws IOException {
		generator.writeEndArray();
		generator.writeEndObject();
		generator.flush();
	}
}
