/*
 * Builds an XML alert message from time series content through a SAX content handler that writes
 * UTF-8 to the line writer. serialize prepares the date formats and the handler, then
 * writeDocument emits a header, a regions_details block with every time value per location, and a
 * regions_summary block with daily maxima per location. Both blocks walk the same location-ordered
 * map of headers. They re-select each location's series on the shared content cursor, so methods
 * that move the time series index must run in the order writeDocument gives them. dateTimeFormat,
 * dateFormat and contentHandler are fields reset on every serialize call, and the helpers read
 * them.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class AlertMapDPhaseSerializer implements TextSerializer<TimeSeriesContent> {

    /**
     * Created in serialize and used by every element-writing helper, so helpers only work while
     * serialize is running.
     */
    private ContentHandler contentHandler = null;
    /**
     * Hour resolution (yyyyMMddHH) in the content's default time zone, used for header times and
     * regions_details start and end.
     */
    private FastDateFormat dateTimeFormat = null;
    /**
     * Day resolution (yyyyMMdd), used only for the regions_summary start and end.
     */
    private FastDateFormat dateFormat = null;
    private static final String AUTHOR = "author";
    private static final String TYPE = "type";
    private static final String MODELNAME = "modelname";
    private static final String DRIVINGDATA = "drivingdata";
    private static final String FORECASTSTART = "forecaststart";
    private static final String FORECASTEND = "forecastend";
    private static final String DATE_OF_EXPIRATION = "date_of_expiration";

    /**
     * Header metadata supplied through setMetadata. When it is null or lacks a key, that header
     * field is written as "-".
     */
    @Deprecated
    private Map<String, String> map = null;

    @Override
    public void serialize(TimeSeriesContent content, LineWriter writer, String rootName) throws Exception {
        // Formats are rebuilt per call so they follow the time zone of the content being written.
        dateTimeFormat = FastDateFormat.getInstance("yyyyMMddHH", content.getDefaultTimeZone(), Locale.US, dateTimeFormat);
        dateFormat = FastDateFormat.getInstance("yyyyMMdd", content.getDefaultTimeZone(), Locale.US, dateFormat);
        // "-1" is the same marker this class writes itself when a location has no values.
        content.setMissingValue("-1");
        final XMLSerializer serializer = new XMLSerializer();
        final OutputFormat format = new OutputFormat("XML", "UTF-8", true);
        serializer.setOutputFormat(format);
        serializer.setOutputCharStream(writer);
        contentHandler = serializer.asContentHandler();
        writeDocument(content);
    }

    private void writeDocument(TimeSeriesContent content) throws Exception {
        contentHandler.startDocument();

        final AttributesImpl attributes = new AttributesImpl();
        // Create the root element.
        contentHandler.startElement("", "alert_message", "alert_message", attributes);

        contentHandler.startElement(null, "header", "header", attributes);
        dataElement(null, AUTHOR, getGlobalAttribute(map, AUTHOR, "-"));
        dataElement(null, TYPE, getGlobalAttribute(map, TYPE, "-"));
        dataElement(null, MODELNAME, getGlobalAttribute(map, MODELNAME, "-"));
        dataElement(null, DRIVINGDATA, getGlobalAttribute(map, DRIVINGDATA, "-"));
        long start = content.getContentPeriod().getStartTime();
        dataElement(null, FORECASTSTART, dateTimeFormat.format(start));
        long end = content.getContentPeriod().getEndTime();
        dataElement(null, FORECASTEND, dateTimeFormat.format(end));
        // The expiration is fixed at ten days (10 x 86400000 ms) after the forecast start,
        // independent of the forecast end.
        dataElement(null, DATE_OF_EXPIRATION, dateTimeFormat.format(start + 86400000L * 10));
        contentHandler.endElement(null, null, "header");

        // Keeps the first header seen for each location id. Insertion order is preserved, so
        // regions appear in the order their first series occurs in the content, and duplicate
        // series for one location are written once.
        LinkedHashMap<String, TimeSeriesHeader> uniqueTimeSeries = new LinkedHashMap<>();
        for (int i = 0, n = content.getTimeSeriesCount(); i < n; i++) {
            content.setTimeSeriesIndex(i);
            TimeSeriesHeader header = content.getTimeSeriesHeader();
            if (!uniqueTimeSeries.containsKey(header.getLocationId()))
                uniqueTimeSeries.put(header.getLocationId(), header);
        }

        AttributesImpl attr = fillRegionsDetailsAttributesBuffer(content);
        contentHandler.startElement(null, "regions_details", "regions_details", attr);
        fillAlertDetails(uniqueTimeSeries, content);/*add details of the individual locations to contents*/
        contentHandler.endElement(null, null, "regions_details");


        // The daily boundaries are computed once and shared by the summary attributes and the
        // summary values so both describe the same days.
        long[] includingPeriod = getIncludingPeriod(content);
        attr = fillRegionsSummaryAttributesBuffer(includingPeriod);
        contentHandler.startElement(null, "regions_summary", "regions_summary", attr);
        fillAlertSummary(uniqueTimeSeries, content, includingPeriod); // add the max values
        contentHandler.endElement(null, null, "regions_summary");

        contentHandler.endElement(null, null, "alert_message");
        contentHandler.endDocument();
    }

    /**
     * Both detail and summary alerts use this: region_short carries the location id and region
     * carries the location name.
     */
    private AttributesImpl fillAlertRegionsDetailsAttributesBuffer(String shortName, String longName) {

        AttributesImpl attrs = new AttributesImpl();
        attrs.clear();
        attrs.addAttribute("", "region_short", "region_short", "CDATA", shortName);
        attrs.addAttribute("", "region", "region", "CDATA", longName);
        return attrs;
    }

    /**
     * Writes one alert element per unique location, with every content time value of that
     * location's series as whitespace-separated text.
     */
    private void fillAlertDetails(LinkedHashMap<String, TimeSeriesHeader> uniqueTimeSeries, TimeSeriesContent content) throws SAXException, IOException {
        String[] uniqueLocations = uniqueTimeSeries.keySet().toArray(new String[uniqueTimeSeries.size()]);
        String locationId, locationName = "";
        for (String uniqueLocation : uniqueLocations) {
            locationId = uniqueTimeSeries.get(uniqueLocation).getLocationId();
            boolean result = false;
            for (int i = 0, n = content.getTimeSeriesCount(); i < n; i++) {
                content.setTimeSeriesIndex(i);
                TimeSeriesHeader header = content.getTimeSeriesHeader();
                // The loop breaks on the first match, which leaves the content's time series index
                // on that location. The value loop below depends on this to read the right series.
                if (header.locationIdEquals(locationId)) {
                    result = true;
                    locationName = header.getLocationName();
                    break;
                }
            }
            AttributesImpl innerAttr = fillAlertRegionsDetailsAttributesBuffer(locationId, locationName);
            contentHandler.startElement(null, "alert", "alert", innerAttr);
            StringBuilder stringBuilder = new StringBuilder(10);
            stringBuilder.append('\n');
            if (result) {
                for (int i = 0, n = content.getContentTimeCount(); i < n; i++) {
                    content.setContentTimeIndex(i);
                    // Each value is followed by a space, and the text is framed by newlines, e.g.
                    // "\n1.2 3.4 \n" for two times.
                    stringBuilder.append(content.getValue('.')).append(' ');
                }
            } else {
                for (int i = 0, n = content.getContentTimeCount(); i < n; i++) {
                    stringBuilder.append("-1 ");
                }
            }
            stringBuilder.append('\n');
            contentHandler.characters(stringBuilder.toString().toCharArray(), 0, stringBuilder.toString().length());
            // links and alert_comment are always written with the same literal text, regardless of
            // the data.
            dataElement(null, "links", "filename");
            dataElement(null, "alert_comment", "mean= MEAN  max=MAX   min= MIN ");
            contentHandler.endElement(null, null, "alert");
        }
    }

    /**
     * Writes one alert element per unique location in the summary, holding one integer maximum per
     * daily interval produced by appendToBuffer.
     */
    private void fillAlertSummary(LinkedHashMap<String, TimeSeriesHeader> uniqueTimeSeries, TimeSeriesContent content, long[] includingPeriod) throws SAXException, IOException {
        String[] uniqueLocations = uniqueTimeSeries.keySet().toArray(new String[uniqueTimeSeries.size()]);
        for (String uniqueLocation : uniqueLocations) {
            String locationId = uniqueTimeSeries.get(uniqueLocation).getLocationId();
            boolean found = false;
            String locationName = "";
            for (int i = 0, n = content.getTimeSeriesCount(); i < n; i++) {
                content.setTimeSeriesIndex(i);
                TimeSeriesHeader header = content.getTimeSeriesHeader();
                // As in fillAlertDetails, the break keeps the matching series selected, so
                // appendWhenTimeSeriesFound reads its values.
                if (header.locationIdEquals(locationId)) {
                    found = true;
                    locationName = header.getLocationName();
                    break;
                }
            }
            AttributesImpl innerAttributes = fillAlertRegionsDetailsAttributesBuffer(locationId, locationName);
            StringBuilder stringBuilder = new StringBuilder(16);
            stringBuilder.append('\n');
            appendToBuffer(content, includingPeriod, found, stringBuilder);
            stringBuilder.append('\n');
            dataElement(null, "alert", innerAttributes, stringBuilder.toString());
        }
    }

    private void appendToBuffer(TimeSeriesContent content, long[] includingPeriod, boolean found, StringBuilder stringBuilder) {
        if (found) {
            appendWhenTimeSeriesFound(content, includingPeriod, stringBuilder);
        } else {
            appendWhenNoTimeSeriesFound(includingPeriod, stringBuilder);
        }
    }

    /**
     * Appends the fixed text " - 1 " once for each boundary in includingPeriod.
     */
    private void appendWhenNoTimeSeriesFound(long[] includingPeriod, StringBuilder stringBuilder) {
        for (int i = 0, n = includingPeriod.length; i < n; i++) {
            stringBuilder.append(" - ").append("1 ");
        }
    }

    /**
     * For each interval (boundary[i-1], boundary[i]], takes the largest non-missing value, with
     * the start excluded and the end included. A day without values stays at -1. The cast
     * truncates, so a maximum of 3.7 is written as "3".
     */
    private void appendWhenTimeSeriesFound(TimeSeriesContent content, long[] includingPeriod, StringBuilder stringBuilder) {
        int m = 0;
        for (int i = 1, n = includingPeriod.length; i < n; i++) {
            float result = -1;
            for (int j = m, l = content.getContentTimeCount(); j < l; j++) {
                content.setContentTimeIndex(j);
                long time = content.getTime();
                // Times after the interval end stop the scan. This relies on content times being
                // in ascending order.
                if ((time > includingPeriod[i - 1]) && (time <= includingPeriod[i])) {
                    if (!content.isValueMissing()) {
                        if (content.getValue() > result)
                            result = content.getValue();
                    }
                } else if (time > includingPeriod[i]) {
                    // this  can be used because the part before is sorted
                    break;
                }
            }
            stringBuilder.append(String.valueOf((int) result) + " ");
        }
    }

    /**
     * Builds day-long boundaries (86400000 ms) anchored on the content start, with start and end
     * snapped to the nearest step time when they do not fall on one.
     */
    private static long[] getIncludingPeriod(TimeSeriesContent content) {
        Period contentPeriod = content.getContentPeriod();
        long start = contentPeriod.getStartTime();
        long end = contentPeriod.getEndTime();
        long step = 86400000L;
        TimeStep timeStep = SimpleEquidistantTimeStep.getInstanceFromStepMillisAndStartTime(step, start);
        if (!timeStep.isValidTime(start)) {
            start = timeStep.nearestTime(start);
        }
        if (!timeStep.isValidTime(end)) {
            end = timeStep.nearestTime(end);
        }
        Period contentPeriod1 = new Period(start, end);
        return timeStep.createTimesArray(contentPeriod1);
    }

    private AttributesImpl fillRegionsDetailsAttributesBuffer(TimeSeriesContent content) {
        Period contentPeriod = content.getContentPeriod();
        long start = contentPeriod.getStartTime();
        long end = contentPeriod.getEndTime();
        // The period length in hours, as a float. For example, a 48-hour period gives "48.0",
        // which becomes nof_timesteps, while deltahour is always 1.
        float nofHours = (end - start) / 3600000f;
        AttributesImpl attrs = new AttributesImpl();
        attrs.clear();
        attrs.addAttribute("", "start", "start", "CDATA", dateTimeFormat.format(start));
        attrs.addAttribute("", "end", "end", "CDATA", dateTimeFormat.format(end));
        attrs.addAttribute("", "deltahour", "deltahour", "CDATA", String.valueOf(1));
        attrs.addAttribute("", "nof_timesteps", "nof_timesteps", "CDATA", String.valueOf(nofHours));
        return attrs;
    }

    private AttributesImpl fillRegionsSummaryAttributesBuffer(long[] includingPeriod) {
        long start = includingPeriod[0];
        long end = includingPeriod[includingPeriod.length - 1];
        // The number of days between the first and last boundary, written as a float, e.g. "3.0"
        // for three days.
        float nofDays = (end - start) / 86400000f;
        AttributesImpl attrs = new AttributesImpl();
        attrs.clear();
        attrs.addAttribute("", "start", "start", "CDATA", dateFormat.format(start));
        attrs.addAttribute("", "end", "end", "CDATA", dateFormat.format(end));
        attrs.addAttribute("", "nof_days", "nof_days", "CDATA", String.valueOf(nofDays));
        return attrs;
    }

    private void dataElement(String uri, String localName, String chars) throws SAXException {
        dataElement(uri, localName, null, chars);
    }

    /**
     * Passes an empty qualified name with the local name. The three-argument overload passes null
     * attributes.
     */
    private void dataElement(String uri, String localName, Attributes attributes, String chars) throws SAXException {
        contentHandler.startElement(uri, localName, "", attributes);
        contentHandler.characters(chars.toCharArray(), 0, chars.length());
        contentHandler.endElement(uri, localName, "");
    }

    private static String getGlobalAttribute(Map<String, String> map, String name, String defaultValue) {
        String value = defaultValue;
        if (map != null && map.containsKey(name)) {
            value = map.get(name);
        }
        return value;
    }

    /**
     * Call this before serialize. The header fields are read from this map during writeDocument.
     */
    @Deprecated
    public void setMetadata(Map<String, String> map) {
        this.map = map;
    }
}
