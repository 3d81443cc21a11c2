/*
 * Reads a forecast pairing table from an XML stream and stores its contents in the data store.
 * parse checks that the root element is forecastPairingTable and then walks each floodPeriod. The
 * period's area, start, end, description and status become a flood period, which is built and
 * flushed. Then each forecastLocation inside it is read, and every forecastPairing under that
 * location is written as a one-point time series through a new TimeSeriesView. All steps share the
 * reader field set by parse, and each step relies on the cursor position that the step before it
 * left behind.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.importer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.ForecastPairing;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.FloodPeriodStatus;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.timeseriesparsers.XmlStreamReaderUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ForecastPairingParser {

    /**
     * Only the first set in this collection is used for the pairing series; parsePairings logs a
     * warning when more than one is configured.
     */
    private final TimeSeriesSets externalForecastTimeSeriesSet;
    private TimeZone timeZone;
    private DataStore dataStore;
    /**
     * Cursor shared by every parsing method; parse sets it, so parse must run before any of them.
     */
    private XMLStreamReader reader;
    /**
     * Reads separate date and time strings as GMT, with the date in yyyy-MM-dd and the time in
     * HH:mm:ss, for example 06:30:00; parseTime uses it for every timestamp in the file.
     */
    private FastDateFormat fastDateFormat = FastDateFormat.getInstance("yyyy-MM-dd", "HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
    private SystemActivityDescriptor systemActivityDescriptor;
    private RegionConfig regionConfig;
    /**
     * Passed to createTimeSeriesView for each pairing that is written.
     */
    private long systemTime;

    private static final Logger log = LogManager.getLogger();

    public ForecastPairingParser(TimeZone timeZone, DataStore dataStore, SystemActivityDescriptor systemActivityDescriptor,
                                 RegionConfig regionConfig, long systemTime, TimeSeriesSets externalForecastTimeSeriesSet) {
        this.timeZone = timeZone;
        this.dataStore = dataStore;
        this.externalForecastTimeSeriesSet = externalForecastTimeSeriesSet;
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.regionConfig = regionConfig;
        this.systemTime = systemTime;
    }

    /**
     * The stream must be at its start, and its first element must be forecastPairingTable;
     * otherwise require throws XMLStreamException.
     */
    public List<ForecastPairing> parse(XMLStreamReader reader) throws Exception {
        this.reader = reader;
        List<ForecastPairing> result = new ArrayList<ForecastPairing>();
        reader.require(XMLStreamReader.START_DOCUMENT, null, null);
        reader.nextTag();
        reader.require(XMLStreamReader.START_ELEMENT, null, "forecastPairingTable");
        parseFloodPeriods();
        return result;
    }

    /**
     * Repeats until goTo finds no further floodPeriod or the stream is exhausted; each
     * parseFloodPeriod call consumes that period's locations, so the next search starts after
     * them.
     */
    private void parseFloodPeriods() throws Exception {
        while (true) {
            if (!XmlStreamReaderUtils.goTo(reader, "floodPeriod")) return;
            parseFloodPeriod();
            if (!reader.hasNext()) break;
        }
    }

    private void parseFloodPeriod() throws Exception {
        // The child elements are found by searching forward, so they must appear in this order;
        // getElementText leaves the cursor on the element's end tag, ready for the next search.
        XmlStreamReaderUtils.goTo(reader, "areaId");
        String areaId = reader.getElementText();
        XmlStreamReaderUtils.goTo(reader, "areaName");
        String areaName = reader.getElementText();
        XmlStreamReaderUtils.goTo(reader, "floodPeriodStart");
        // Start and end carry their timestamp as date and time attributes rather than as text;
        // parseTime throws if either attribute is missing.
        String date = reader.getAttributeValue(null, "date");
        String time = reader.getAttributeValue(null, "time");
        Date floodPeriodStart = parseTime(date, time);
        XmlStreamReaderUtils.goTo(reader, "floodPeriodEnd");
        date = reader.getAttributeValue(null, "date");
        time = reader.getAttributeValue(null, "time");
        Date floodPeriodEnd = parseTime(date, time);
        XmlStreamReaderUtils.goTo(reader, "description");
        String description = reader.getElementText();
        XmlStreamReaderUtils.goTo(reader, "status");
        String status = reader.getElementText();
        Period period = new Period(floodPeriodStart, floodPeriodEnd);
        // The description falls back to the area name when it is null, and the status text is
        // mapped through FloodPeriodStatus.get.
        dataStore.getRuns().getFloodPeriods().newBuilder(systemActivityDescriptor).setAreaId(areaId).setDescription(description == null ? areaName : description).setStatus(FloodPeriodStatus.get(status)).setPeriod(period).build();
        // Flushed before the locations are parsed, so the flood period is stored ahead of its
        // pairing series.
        dataStore.flush();
        parseForecastLocations();
    }

    private void parseForecastLocations() throws Exception {
        while (true) {
            // Stops at this period's end tag, leaving the locations of the next floodPeriod for
            // parseFloodPeriods.
            if (!goToForecastLocationInFloodPeriod()) return;
            // Unlike in parseFloodPeriod, these four children are read strictly in order with
            // nextTag and require; a missing or reordered element throws XMLStreamException.
            reader.nextTag();
            reader.require(XMLStreamReader.START_ELEMENT, null, "locationId");
            String locationId = reader.getElementText();
            reader.nextTag();
            reader.require(XMLStreamReader.START_ELEMENT, null, "locationName");
            String locationName = reader.getElementText();
            reader.nextTag();
            reader.require(XMLStreamReader.START_ELEMENT, null, "maximumForecastSeverity");
            String maximumForecastSeverity = reader.getElementText();
            reader.nextTag();
            reader.require(XMLStreamReader.START_ELEMENT, null, "maximumObservedSeverity");
            String maximumObservedSeverity = reader.getElementText();
            // Moves onto the first element after maximumObservedSeverity, which parsePairings
            // expects to be a forecastPairing start tag; if it is anything else, no pairings are
            // read for this location.
            reader.nextTag();
            parsePairings(locationId);
            if (!reader.hasNext()) break;
        }
    }

    private boolean goToForecastLocationInFloodPeriod() throws Exception {
        // Scans raw events rather than tags; returns true on a forecastLocation start, and false
        // on the floodPeriod end tag or at the end of the stream.
        while (reader.hasNext()) {
            int event = reader.next();
            if (event == XMLStreamReader.START_ELEMENT && TextUtils.equals(reader.getLocalName(), "forecastLocation")) return true;
            if (event == XMLStreamReader.END_ELEMENT && TextUtils.equals(reader.getLocalName(), "floodPeriod")) return false;
        }
        return false;
    }

    private void parsePairings(String locationId) throws Exception {
        // Loops while the cursor sits on a forecastPairing start or end tag. After a pairing is
        // stored, nextTag lands on its end tag, which the branch below skips. The following
        // nextTag reaches either the next pairing or the forecastLocation end tag, which ends the
        // loop.
        while (TextUtils.equals(reader.getLocalName(), "forecastPairing")) {
            if (reader.getEventType() != XMLStreamReader.START_ELEMENT) {
                reader.nextTag();
                continue;
            }

            try {
                // A new view is created for each pairing, bound to the activity descriptor, the
                // region and the system time.
                TimeSeriesView view = dataStore.createTimeSeriesView(systemActivityDescriptor, regionConfig, systemTime);
                if (externalForecastTimeSeriesSet.size() > 1)
                    log.warn("Config.Warn: There are more than one forecasted timeSeriesSets configured in the FloodPeriodModule. Only the first set will be used");
                TimeSeriesSet timeSeriesSet = externalForecastTimeSeriesSet.get(0);
                // An unknown location id skips only this pairing, with a warning; the remaining
                // pairings of the location are still tried.
                Location location = regionConfig.getLocations().get(locationId);
                if (location == null) {
                    log.warn("Config.Warn: imported location from pairing table doesn't exist: '" + locationId + "'");
                    // move past this pairing so the loop advances
                    reader.nextTag();
                    continue;
                }
                TimeSeriesArray timeSeriesArray = view.createEmptyTimeSeriesArray(view.createTimeSeriesHeader(timeSeriesSet, location));

                String forecastWarningNumber = reader.getAttributeValue(null, "forecastWarningNumber");
                String forecastDate = reader.getAttributeValue(null, "forecastDate");
                String forecastTime = reader.getAttributeValue(null, "forecastTime");
                String forecastTimeZone = reader.getAttributeValue(null, "forecastTimeZone");
                String predictionType = reader.getAttributeValue(null, "forecastPredictionType");
                String levelType = reader.getAttributeValue(null, "forecastLevel");
                String forecastSeverity = reader.getAttributeValue(null, "forecastSeverity");
                String forecastValue = reader.getAttributeValue(null, "forecastValue");
                String forecastMinValue = reader.getAttributeValue(null, "forecastMinValue");
                String forecastMaxValue = reader.getAttributeValue(null, "forecastMaxValue");
                String targetTimeType = reader.getAttributeValue(null, "forecastTimeType");
                String forecastWarningDate = reader.getAttributeValue(null, "forecastWarningDate");
                String forecastWarningTime = reader.getAttributeValue(null, "forecastWarningTime");
                String forecastPartOfDayValue = reader.getAttributeValue(null, "partOfDay");
                String forecastPredictionStartDate = reader.getAttributeValue(null, "forecastPredictionStartDate");
                String forecastPredictionStartTime = reader.getAttributeValue(null, "forecastPredictionStartTime");
                String forecastPredictionEndDate = reader.getAttributeValue(null, "forecastPredictionEndDate");
                String forecastPredictionEndTime = reader.getAttributeValue(null, "forecastPredictionEndTime");
                String forecastWarningNextIssueText = reader.getAttributeValue(null, "forecastWarningNextIssueText");
                String observedDate = reader.getAttributeValue(null, "observedDate");
                String observedTime = reader.getAttributeValue(null, "observedTime");
                // The observed time is optional: without observedDate it stays null, but a date
                // without observedTime makes parseTime throw.
                Date observedDatetime = observedDate == null ? null : parseTime(observedDate, observedTime);
                String observedMagnitude = reader.getAttributeValue(null, "observedValue");
                String characteristics = reader.getAttributeValue(null, "observedCharacteristics");
                String forecastDuplicate = reader.getAttributeValue(null, "duplicate");
                String checked = reader.getAttributeValue(null, "pairingStatus");
                String comments = reader.getAttributeValue(null, "comments");

                // The forecast and warning dates and times are required; if any of the four is
                // missing, parseTime throws and the whole import stops.
                Date latestUpdateDate = parseTime(forecastDate, forecastTime);
                float value = TextUtils.parseFloat(forecastValue);
                Date warningDate = parseTime(forecastWarningDate, forecastWarningTime);
                // A missing prediction start or end date falls back to the warning time, and a
                // missing min or max falls back to the forecast value. With none given the range
                // collapses to one point: a value of 3.2 gives a range from 3.2 to 3.2 at the
                // warning time.
                Date predictionStart = forecastPredictionStartDate == null ? warningDate : parseTime(forecastPredictionStartDate, forecastPredictionStartTime);
                Date predictionEnd = forecastPredictionEndDate == null ? warningDate : parseTime(forecastPredictionEndDate, forecastPredictionEndTime);
                float minValue = forecastMinValue == null ? value : TextUtils.parseFloat(forecastMinValue);
                float maxValue = forecastMaxValue == null ? value : TextUtils.parseFloat(forecastMaxValue);
                timeSeriesArray.setForecastTime(latestUpdateDate.getTime());
                // putValue adds the warning time to the array so that indexOfTime can find its
                // slot; setValue then replaces the value stored there with the forecast value, and
                // the user, range, comment and properties below all attach to that same index.
                timeSeriesArray.putValue(warningDate.getTime(), 2.0F);
                int index = timeSeriesArray.indexOfTime(warningDate.getTime());
                timeSeriesArray.setValue(index, value);
                // The user is the display name of the current system user, not a value from the
                // file.
                timeSeriesArray.setUser(index, SystemUtils.getUserDisplayName());
                timeSeriesArray.setRange(index, predictionStart.getTime(), predictionEnd.getTime(), minValue, maxValue);
                timeSeriesArray.setComment(index, comments);
                // Each property is added only when its attribute is present, so an absent
                // attribute leaves no key.
                Properties.Builder builder = new Properties.Builder().build().toBuilder();
                if (characteristics != null) builder.addString("Observed_Characteristics", characteristics);
                if (observedDatetime != null)
                    builder.addString("Observed_Date", Long.toString(observedDatetime.getTime()));
                if (observedMagnitude != null)
                    builder.addString("Observed_Magnitude", observedMagnitude);
                if (forecastDuplicate != null)
                    builder.addString("Forecast_Duplicate", forecastDuplicate);
                if (checked != null)
                    builder.addString("Forecast_Checked", checked.equals("Checked") ? "Checked" : "Unchecked");
                if (levelType != null)
                    builder.addString("Prediction_Level_Type", levelType);
                if (predictionType != null)
                    builder.addString("Hydrograph_Type", predictionType);
                if (targetTimeType != null)
                    builder.addString("Target_Time_Type", targetTimeType);
                if (forecastSeverity != null)
                    builder.addString("Prediction_Level", forecastSeverity);
                if (forecastTimeZone != null)
                    builder.addString("Warning_Timezone", forecastTimeZone);
                if (forecastWarningNumber != null)
                    builder.addString("Warning_Sequence", forecastWarningNumber);
                if (forecastPartOfDayValue != null)
                    builder.addString("Part_Day_Value", forecastPartOfDayValue);
                if (forecastWarningNextIssueText != null)
                    builder.addString("Warning_Next_Issue", forecastWarningNextIssueText);

                timeSeriesArray.setProperties(index, builder.build());
                // A false return from write is logged only at debug level, and the import goes on
                // with the next pairing.
                if (!view.write(timeSeriesArray)) {
                    if (log.isDebugEnabled())
                        log.debug("Import.Warn: Data already available for imported pairing table. " + locationId);
                }
                // Moves past this pairing's start tag, so the loop test then sees its end tag.
                reader.nextTag();
            } catch (DataStoreException e) {
                // Data store failures are rethrown unchecked, while parse failures propagate as
                // checked exceptions.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Reads the separate date and time strings as GMT milliseconds. The time is checked before the
     * date, so a pairing missing both reports the time attribute. A ParseException is replaced by
     * a plain Exception that names the text, and its cause is not kept.
     */
    private Date parseTime(String date, String time) throws Exception {
        if (time == null) throw new Exception("Attribute time is missing");
        if (date == null) throw new Exception("Attribute date is missing");
        try {
            return new Date(fastDateFormat.parseToMillis(date, time));
        } catch (ParseException e) {
            throw new Exception("Can not parse " + date + " " + time);
        }
    }

    private Date parseTimeWithZone(String date, String time, String timeZone) throws Exception {
        if (time == null) throw new Exception("Attribute time is missing");
        if (date == null) throw new Exception("Attribute date is missing");
        if (timeZone == null) throw new Exception("Attribute timeZone is missing");
        try {
            FastDateFormat fastDateFormat = FastDateFormat.getInstance("yyyy-MM-dd", "HH:mm:ss", TimeZoneUtils.tryParseTimeZone("GMT" + timeZone), Locale.US, null);
            return new Date(fastDateFormat.parseToMillis(date, time));
        } catch (ParseException e) {
            throw new Exception("Can not parse " + date + " " + time);
        }
    }
}
