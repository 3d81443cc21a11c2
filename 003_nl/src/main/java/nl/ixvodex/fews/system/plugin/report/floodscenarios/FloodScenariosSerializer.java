/*
 * Writes a FloodScenarios object as XML through a StAX writer in three calls.
 * serializeStartDocument stores the writer and must come first, serializeContent writes all
 * elements, and serializeEndDocument ends the document. Output is grouped per catchment: each
 * catchment element holds its viewport and then, for every scenario, a summary of peak values per
 * site followed by a time series of flood classes per aggregation period. All times use one date
 * pattern in the time zone given to the constructor. Site pixel positions come from viewports
 * resolved per location with the context flag false.
 */
package nl.ixvodex.fews.system.plugin.report.floodscenarios;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.XmlChunkedSerializer;

public class FloodScenariosSerializer implements XmlChunkedSerializer<FloodScenarios> {

    /**
     * Set only by serializeStartDocument; the other methods use it without a check.
     */
    private XMLStreamWriter writer = null;
    private FastDateFormat dateFormat = null;

    public FloodScenariosSerializer(TimeZone timeZone) {
        // The pattern has no zone designator, so written times carry the constructor's zone only
        // implicitly.
        dateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss", timeZone, Locale.US, null);
    }

    @Override
    public void serializeStartDocument(XMLStreamWriter writer, String encoding) throws Exception {
        this.writer = writer;
        writer.writeStartDocument();
    }

    @Override
    public void serializeContent(FloodScenarios floodScenarios) throws Exception {
        List<Location> catchments = floodScenarios.getCatchments();

        for (Location catchment : catchments) {

            writer.writeStartElement("catchment");
            String catchmentId = catchment.getId();

            String catchmentName = catchmentId;
            if (floodScenarios.getCatchmentName(catchmentId) != null) {
                catchmentName = floodScenarios.getCatchmentName(catchmentId);
            }
            // The name is the mapped catchment name, or the id when no name is mapped.
            writer.writeAttribute("name", catchmentName);

            writer.writeStartElement("viewport");

            // The catchment viewport uses context flag true, unlike the per-site viewports written
            // further down.
            FloodScenarioViewPort floodScenarioViewPort = floodScenarios.getFloodScenarioViewPort(catchmentId, true);
            // All four attributes stay -1 when no viewport is resolved for the catchment.
            int left = -1;
            int top = -1;
            int width = -1;
            int height = -1;

            if (floodScenarioViewPort != null) {
                left = floodScenarioViewPort.getLeft();
                top = floodScenarioViewPort.getTop();
                width = floodScenarioViewPort.getWidth();
                height = floodScenarioViewPort.getHeight();
            }

            writer.writeAttribute("left", "" + left);
            writer.writeAttribute("top", "" + top);
            writer.writeAttribute("width", "" + width);
            writer.writeAttribute("height", "" + height);
            writer.writeEndElement();

            writeScenariosForCatchment(floodScenarios, catchment);
            writer.writeEndElement();
        }
    }

    /**
     * Scenarios are written in list order, and every catchment gets a block for every scenario.
     */
    private void writeScenariosForCatchment(FloodScenarios floodScenarios, Location catchment) throws XMLStreamException {
        List<FloodScenario> floodScenarioList = floodScenarios.getFloodScenarioList();

        writer.writeStartElement("scenarios");

        for (FloodScenario floodScenario : floodScenarioList) {
            writer.writeStartElement("scenario");
            writer.writeAttribute("id", floodScenario.getId());

            writeSeries(floodScenario, catchment, floodScenarios);
            writer.writeEndElement();
        }
        writer.writeEndElement();
    }

    private void writeSeries(FloodScenario floodScenario, Location catchment, FloodScenarios floodScenarios) throws XMLStreamException {
        // The series is rebuilt for each scenario and catchment pair from the current aggregation
        // and time-step count in floodScenarios.
        FloodScenarioLocationSeries floodScenarioLocationSeries = floodScenario.getForecastPeriodLocationTimeSeriesByCatchment(catchment, floodScenarios.getAggregation(), floodScenarios.getTimeStepsInForecast(),
                floodScenarios.getFloodScenarioLocationAttributes().getLocationIdAttribute(), floodScenarios.getFloodScenarioLocationAttributes().getExternalIdAttribute()
        );
        Map<Location, LocationSeries> locationLocationSeriesMap = floodScenarioLocationSeries.getSummaryPeakForLocationMap();

        // The summary holds one forecast-period element whose sites carry each location's peak
        // over the whole period.
        writer.writeStartElement("summary");

        writer.writeStartElement("forecast-period");
        String startTime = dateFormat.format(floodScenarioLocationSeries.getSummaryStartTime());
        String endTime = dateFormat.format(floodScenarioLocationSeries.getSummaryEndTime());

        writer.writeAttribute("start-time", startTime);
        writer.writeAttribute("end-time", endTime);

        Set<Entry<Location, LocationSeries>> entries = locationLocationSeriesMap.entrySet();
        for (Entry<Location, LocationSeries> entry : entries) {
            Location entryLocation = entry.getKey();
            // The per-site viewport comes from the scenario's own viewport attributes, task run
            // and time0, with context flag false.
            FloodScenarioViewPort floodScenarioViewPort = floodScenario.getCatchmentViewportLocationAttributes().getViewPortFromLocation(entryLocation, floodScenario.getTaskRunDescriptor(), floodScenario.getTime0(), false);
            writeSummarySeries(entryLocation, floodScenarioLocationSeries, floodScenarioViewPort, floodScenario);
        }

        // Closes forecast-period first and then summary.
        writer.writeEndElement();
        writer.writeEndElement();

        List<Long> periods = floodScenarioLocationSeries.getLocationSeriesPeriods();

        // Without periods the scenario gets only its summary and no time-series element.
        if (periods.isEmpty()) {
            return;
        }

        long nanoSecondsToMilliSeconds = 1000L;

        // Period length in milliseconds is aggregation × 3600 × 1000, so an aggregation of 6 gives
        // 21,600,000.
        long periodStep = floodScenarios.getAggregation() * 3600L * nanoSecondsToMilliSeconds;

        Map<Location, LocationSeries> timeSeries = floodScenarioLocationSeries.getLocationSeriesMap();

        writer.writeStartElement("time-series");

        int timeSeriesDuration = floodScenarios.getAggregation();
        writer.writeAttribute("time-step", "" + timeSeriesDuration);

        Long timeSeriesStartTimeInMilliseconds = periods.get(0);
        // The series ends one step after the last period start and is clipped to the summary end.
        // For example, periods starting at 0 and 21,600,000 with a step of 21,600,000 end at
        // 43,200,000 unless the summary ends earlier.
        Long timeSeriesEndTimeInMilliseconds = periods.get(periods.size() - 1) + periodStep;

        if (timeSeriesEndTimeInMilliseconds > floodScenarioLocationSeries.getSummaryEndTime()) {
            timeSeriesEndTimeInMilliseconds = floodScenarioLocationSeries.getSummaryEndTime();
        }

        writer.writeAttribute("start-time", dateFormat.format(timeSeriesStartTimeInMilliseconds));
        writer.writeAttribute("end-time", dateFormat.format(timeSeriesEndTimeInMilliseconds));

        // Each period start becomes a forecast-period with its own clipped end time and one site
        // for each location key in the series map.
        for (int j = 0; j < periods.size(); j++) {
            Long start = periods.get(j);

            writer.writeStartElement("forecast-period");
            writer.writeAttribute("start-time", dateFormat.format(start));

            long endTimeMilliSeconds = start + periodStep;
            if (endTimeMilliSeconds > floodScenarioLocationSeries.getSummaryEndTime()) {
                endTimeMilliSeconds = floodScenarioLocationSeries.getSummaryEndTime();
            }

            writer.writeAttribute("end-time", dateFormat.format(endTimeMilliSeconds));

            Set<Location> locationSet = timeSeries.keySet();

            for (Location location : locationSet) {
                FloodScenarioViewPort floodScenarioViewPort = floodScenario.getCatchmentViewportLocationAttributes().getViewPortFromLocation(location, floodScenario.getTaskRunDescriptor(), floodScenario.getTime0(), false);
                // Flood classes are read at index j + 1, so the first period uses the aggregated
                // series' second value. An index at or past the series size gives an empty class,
                // and then no flood-class attribute is written.
                writeAggregatedSeries(location, floodScenarioLocationSeries, floodScenarioViewPort, j + 1);
            }

            writer.writeEndElement();
        }

        writer.writeEndElement();
    }

    /**
     * Writes one site with its ids, coordinates, pixel position and the flood class for one
     * period. The forecast element has no attributes when the class is empty.
     */
    private void writeAggregatedSeries(Location location, FloodScenarioLocationSeries floodScenarioLocationSeries, FloodScenarioViewPort floodScenarioViewPort, int jEpicPeriod) throws XMLStreamException {
        Map<Location, LocationSeries> locationSeriesMap = floodScenarioLocationSeries.getLocationSeriesMap();
        LocationSeries locationSeries = locationSeriesMap.get(location);

        writer.writeStartElement("site");
        writer.writeAttribute("name", location.getShortName());
        writer.writeAttribute("location-id", locationSeries.getLocationId());
        writer.writeAttribute("external-id", locationSeries.getExternalId());
        writer.writeAttribute("latitude", "" + locationSeries.getLatitude());
        writer.writeAttribute("longitude", "" + locationSeries.getLongitude());

        // Longitude maps to x and latitude to y on the viewport image.
        writer.writeAttribute("x", "" + floodScenarioViewPort.getXPositionOnImage(locationSeries.getLongitude()));
        writer.writeAttribute("y", "" + floodScenarioViewPort.getYPositionOnImage(locationSeries.getLatitude()));

        String forecastFloodClass = locationSeries.getFloodClass(jEpicPeriod);

        writer.writeStartElement("forecast");

        if (forecastFloodClass != null && !forecastFloodClass.isEmpty()) {
            writer.writeAttribute("flood-class", forecastFloodClass);
        }

        writer.writeEndElement();
        writer.writeEndElement();
    }

    /**
     * Writes one site with the peak flood class, peak height, unit and peak time. The location
     * must be a key of the series map, because its ids and coordinates are read from the map
     * entry.
     */
    private void writeSummarySeries(Location location, final FloodScenarioLocationSeries floodScenarioLocationSeries, FloodScenarioViewPort floodScenarioViewPort, FloodScenario floodScenario) throws XMLStreamException {
        Map<Location, LocationSeries> locationSeriesMap = floodScenarioLocationSeries.getLocationSeriesMap();
        LocationSeries locationSeries = locationSeriesMap.get(location);

        writer.writeStartElement("site");
        writer.writeAttribute("name", location.getShortName());
        writer.writeAttribute("location-id", locationSeries.getLocationId());
        writer.writeAttribute("external-id", locationSeries.getExternalId());
        writer.writeAttribute("latitude", "" + locationSeries.getLatitude());
        writer.writeAttribute("longitude", "" + locationSeries.getLongitude());

        writer.writeAttribute("x", "" + floodScenarioViewPort.getXPositionOnImage(locationSeries.getLongitude()));
        writer.writeAttribute("y", "" + floodScenarioViewPort.getYPositionOnImage(locationSeries.getLatitude()));

        writer.writeStartElement("peak");
        String peakFloodLevel = locationSeries.getPeakFloodClass();

        if (peakFloodLevel != null && !peakFloodLevel.isEmpty()) {
            writer.writeAttribute("flood-class", peakFloodLevel);
        }

        String peakHeightToWrite = locationSeries.getPeakHeight();

        // With a number format set, the height text is parsed first; text that does not parse
        // becomes NaN and is formatted as such.
        if (floodScenario.getHeightNumberFormat() != null) {
            Double peakHeightParsed = TextUtils.tryParseDouble(peakHeightToWrite, Double.NaN);
            peakHeightToWrite = floodScenario.getHeightNumberFormat().format(new Object[]{peakHeightParsed});
        }
        writer.writeAttribute("height", peakHeightToWrite);
        writer.writeAttribute("height-unit", locationSeries.getHeightUnit());
        // peakTime stays 0 when calculatePeaks found no reliable value, so the epoch is written in
        // that case.
        writer.writeAttribute("time", dateFormat.format(locationSeries.getPeakTime()));
        writer.writeEndElement();

        writer.writeEndElement();
    }

    /**
     * StAX writeEndDocument also closes any start elements still open.
     */
    @Override
    public void serializeEndDocument() throws Exception {
        writer.writeEndDocument();
    }
}
