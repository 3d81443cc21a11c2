/*
 * Writes flood scenario results as XML through a StAX writer. serializeStartDocument stores the
 * writer and starts the document, serializeContent writes one catchment element per catchment, and
 * serializeEndDocument closes the document. Each catchment holds its map viewport and then every
 * scenario. Each scenario has a summary of per-site peaks over the forecast period and, when
 * aggregation periods exist, a time-series of per-period flood classes. Site entries carry pixel
 * positions that a viewport computes from their coordinates, and all times share one formatter in
 * the constructor's time zone.
 */
package nl.ixvodex.fews.system.plugin.report.floodscenarios;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.XmlChunkedSerializer;

public class FloodScenariosSerializer implements XmlChunkedSerializer<FloodScenarios>
{
    private final TimeZone timeZone;
    /**
     * Set by serializeStartDocument and used by every write method, so that call must come before
     * serializeContent and serializeEndDocument.
     */
    private XMLStreamWriter writer = null;
    private FastDateFormat dateFormat = null;
    private static final int PARTLY_MISSING = -888;

    public FloodScenariosSerializer(TimeZone timeZone)
    {
        this.timeZone = timeZone;
        // The pattern carries no zone offset, so each timestamp is the wall-clock time in the
        // given zone; a value at 13:00 local time is written with hour 13 and no offset suffix.
        dateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss", timeZone, Locale.US, null);
    }

    public void serializeStartDocument(XMLStreamWriter writer, String displayZoneName) throws Exception
    {
        this.writer = writer;
        writer.writeStartDocument();
    }

    @Override
    public void serializeContent(FloodScenarios floodScenarios) throws Exception
    {
        // Each catchment gets its own element, and every scenario in the report is written inside
        // every catchment.
        for (Location catchment : floodScenarios.getCatchments())
        {

            writer.writeStartElement("catchment");
            String catchmentId = catchment.getId();
            String catchmentName = catchmentId;
            // Without a registered display name, the catchment id is used as the name.
            if (floodScenarios.getCatchmentName(catchmentId) != null)
            {
                catchmentName = floodScenarios.getCatchmentName(catchmentId);
            }
            writer.writeAttribute("name", catchmentName);

            // viewport
            writer.writeStartElement("viewport");

            FloodScenarioViewPort catchmentViewPort = floodScenarios.getFloodScenarioViewPort(catchmentId, true);
            // When no viewport is configured, all four attributes are written as -1, so the
            // viewport element is always present.
            int top = -1;
            int left = -1;
            int width = -1;
            int height = -1;
            if (catchmentViewPort != null)
            {
                top = catchmentViewPort.getTop();
                left = catchmentViewPort.getLeft();
                width = catchmentViewPort.getWidth();
                height = catchmentViewPort.getHeight();

            }
            writer.writeAttribute("left", "" + left);
            writer.writeAttribute("top", "" + top);
            writer.writeAttribute("width", "" + width);
            writer.writeAttribute("height", "" + height);

            writer.writeEndElement();

            // get series for each of the scenarios in the catchment
            writeScenariosForCatchment(floodScenarios, catchment);

            writer.writeEndElement();
        }
    }

    /**
     * The scenario list is not filtered by catchment; the catchment is handed to writeSeries,
     * which asks each scenario for that catchment's series.
     */
    private void writeScenariosForCatchment(FloodScenarios floodScenarios, Location catchment) throws XMLStreamException
    {
        List<FloodScenario> floodScenarioList = floodScenarios.getFloodScenarioList();
        writer.writeStartElement("scenarios");

        for (FloodScenario floodScenario : floodScenarioList)
        {

            writer.writeStartElement("scenario");
            writer.writeAttribute("id", floodScenario.getId());

            writeSeries(floodScenario, catchment, floodScenarios);

            writer.writeEndElement();
        }

        writer.writeEndElement();
    }

    private void writeSeries(FloodScenario floodScenario, Location catchment, FloodScenarios floodScenarios)
        throws XMLStreamException
    {

        // The series are built for this scenario and catchment from the report's aggregation, its
        // number of forecast time steps and the attributes that supply each site's location id and
        // external id.
        FloodScenarioLocationSeries floodScenarioLocationSeries =
            floodScenario.getForecastPeriodLocationTimeSeriesByCatchment(
                catchment,
                floodScenarios.getAggregation(),
                floodScenarios.getTimeStepsInForecast(),
                floodScenarios.getFloodScenarioLocationAttributes().getLocationIdAttribute(),
                floodScenarios.getFloodScenarioLocationAttributes().getExternalIdAttribute());

        // Only the keys are used here: they choose which sites appear in the summary, while the
        // site data itself is read from the location series map.
        Map<Location, ?> summaryPeakForLocationMap = floodScenarioLocationSeries.getSummaryPeakForLocationMap();

        // write the summary series
        writer.writeStartElement("summary");
        writer.writeStartElement("forecast-period");
        String startFormattedDate = dateFormat.format(floodScenarioLocationSeries.getSummaryStartTime());
        String endFormattedDate = dateFormat.format(floodScenarioLocationSeries.getSummaryEndTime());
        writer.writeAttribute("start-time", startFormattedDate);
        writer.writeAttribute("end-time", endFormattedDate);
        for (Map.Entry<Location, ?> locationEntry : summaryPeakForLocationMap.entrySet())
        {
            Location currentLocation = locationEntry.getKey();
            // The viewport found for the site converts its longitude and latitude to pixel
            // positions in writeSummarySeries.
            FloodScenarioViewPort currentLocationViewPort = floodScenario
                .getCatchmentViewportLocationAttributes()
                .getViewPortFromLocation(currentLocation, floodScenario.getTaskRunDescriptor(), floodScenario.getTime0(), false);
            writeSummarySeries(currentLocation, floodScenarioLocationSeries, currentLocationViewPort, floodScenario);
        }
        writer.writeEndElement();
        writer.writeEndElement(); // end summary


        // write the detailed series
        List<Long> locationSeriesPeriods = floodScenarioLocationSeries.getLocationSeriesPeriods();
        // With no periods, the time-series element is left out and only the summary is written for
        // this scenario.
        if (locationSeriesPeriods.isEmpty())
            return;
        Map<Location, LocationSeries> locationSeriesMap = floodScenarioLocationSeries.getLocationSeriesMap();
        // Aggregation is in hours, so an aggregation of 6 gives 3600 * 1000 * 6 = 21,600,000 ms
        // per step.
        long timePerStep = 3600 * 1000 * floodScenarios.getAggregation(); // hours converted to millis
        writer.writeStartElement("time-series");
        writer.writeAttribute("time-step", "" + floodScenarios.getAggregation());
        Long startTimeSeries = locationSeriesPeriods.get(0);
        // The section ends one step after the last period start, clipped to the summary end. With
        // 6-hour steps and a last period at 12:00 the end is 18:00, unless the summary already
        // ends at 15:00, in which case 15:00 is used.
        Long endTimeSeries = locationSeriesPeriods.get(locationSeriesPeriods.size() - 1) + timePerStep;
        if (endTimeSeries > floodScenarioLocationSeries.getSummaryEndTime())
        {
            endTimeSeries = floodScenarioLocationSeries.getSummaryEndTime();
        }
        startFormattedDate = dateFormat.format(startTimeSeries);
        endFormattedDate = dateFormat.format(endTimeSeries);
        writer.writeAttribute("start-time", startFormattedDate);
        writer.writeAttribute("end-time", endFormattedDate);

        // The loop index is passed as the period argument of getFloodClass, so periods are counted
        // from zero here.
        for (int index = 0; index < locationSeriesPeriods.size(); index++)
        {
            Long startTime = locationSeriesPeriods.get(index);
            writer.writeStartElement("forecast-period");
            startFormattedDate = dateFormat.format(startTime);
            writer.writeAttribute("start-time", startFormattedDate);
            Long endTime = startTime + timePerStep;
            // Each period's end is clipped the same way, so the last period may be shorter than
            // one step.
            if (endTime > floodScenarioLocationSeries.getSummaryEndTime())
            {
                endTime = floodScenarioLocationSeries.getSummaryEndTime();
            }
            endFormattedDate = dateFormat.format(endTime);
            writer.writeAttribute("end-time", endFormattedDate);

            // Sites here are the keys of the location series map rather than those of the summary
            // peak map.
            for (Location currentLocation : locationSeriesMap.keySet())
            {
                FloodScenarioViewPort currentLocationViewPort = floodScenario
                    .getCatchmentViewportLocationAttributes()
                    .getViewPortFromLocation(currentLocation, floodScenario.getTaskRunDescriptor(), floodScenario.getTime0(), false);
                writeAggregatedSeries(currentLocation, floodScenarioLocationSeries, currentLocationViewPort, index);
            }

            writer.writeEndElement();
        }

        writer.writeEndElement(); // end of time-series
    }

    private void writeAggregatedSeries(
        Location currentLocation,
        FloodScenarioLocationSeries floodScenarioLocationSeries,
        FloodScenarioViewPort viewPort,
        int periodCount)
        throws XMLStreamException
    {

        // Both site writers read the series from the location series map by the site's location; x
        // and y are the viewport's image positions for the site's longitude and latitude.
        LocationSeries locationSeries = floodScenarioLocationSeries.getLocationSeriesMap().get(currentLocation);
        writer.writeStartElement("site");
        writer.writeAttribute("name", currentLocation.getShortName());
        writer.writeAttribute("location-id", locationSeries.getLocationId());
        writer.writeAttribute("external-id", locationSeries.getExternalId());
        writer.writeAttribute("latitude", "" + locationSeries.getLatitude());
        writer.writeAttribute("longitude", "" + locationSeries.getLongitude());
        writer.writeAttribute("x", "" + viewPort.getXPositionOnImage(locationSeries.getLongitude()));
        writer.writeAttribute("y", "" + viewPort.getYPositionOnImage(locationSeries.getLatitude()));

        String floodClass = locationSeries.getFloodClass(periodCount);
        writer.writeStartElement("forecast");
        // A null or empty flood class leaves the forecast element without attributes.
        if (floodClass != null && !floodClass.isEmpty())
            writer.writeAttribute("flood-class", floodClass);
        writer.writeEndElement();
        writer.writeEndElement();
    }

    private void writeSummarySeries(
        Location currentLocation,
        FloodScenarioLocationSeries floodScenarioLocationSeries,
        FloodScenarioViewPort viewPort,
        FloodScenario floodScenario)
        throws XMLStreamException
    {

        LocationSeries locationSeries = floodScenarioLocationSeries.getLocationSeriesMap().get(currentLocation);
        writer.writeStartElement("site");
        writer.writeAttribute("name", currentLocation.getShortName());
        writer.writeAttribute("location-id", locationSeries.getLocationId());
        writer.writeAttribute("external-id", locationSeries.getExternalId());
        writer.writeAttribute("latitude", "" + locationSeries.getLatitude());
        writer.writeAttribute("longitude", "" + locationSeries.getLongitude());
        writer.writeAttribute("x", "" + viewPort.getXPositionOnImage(locationSeries.getLongitude()));
        writer.writeAttribute("y", "" + viewPort.getYPositionOnImage(locationSeries.getLatitude()));

        writer.writeStartElement("peak");
        String floodClass = locationSeries.getPeakFloodClass();
        if (floodClass != null && !floodClass.isEmpty())
            writer.writeAttribute("flood-class", floodClass);
        String peakHeight = locationSeries.getPeakHeight();
        // With a height format, the peak height text is parsed to a double (NaN when it cannot be
        // parsed) and re-formatted, the value being passed wrapped in a one-element array. Without
        // a format, the text is written as stored.
        if (floodScenario.getHeightNumberFormat() != null)
        {
            Double peakHeightDouble = TextUtils.tryParseDouble(peakHeight, Double.NaN);
            peakHeight = floodScenario.getHeightNumberFormat().format(new Object[]{peakHeightDouble});
        }
        writer.writeAttribute("height", peakHeight);
        writer.writeAttribute("height-unit", locationSeries.getHeightUnit());
        // The peak time goes through the same zone-local pattern as the period times.
        writer.writeAttribute("time", dateFormat.format(locationSeries.getPeakTime()));
        writer.writeEndElement();
        writer.writeEndElement();
    }

    /**
     * Fails on a null writer if serializeStartDocument was never called.
     */
    public void serializeEndDocument() throws Exception
    {
        writer.writeEndDocument();
    }
}
