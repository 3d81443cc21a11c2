/*
 * Writes one catchment of a model report as XML through a StAX writer, after
 * serializeStartDocument has stored the writer and before serializeEndDocument closes it.
 * serializeContent first writes the catchment viewport. It then writes a summary with one numbered
 * site per forecast location, holding its peak forecast, latest observation, figures and
 * flood-class thresholds. Last comes a time-series section with each site's aggregated forecast
 * per period. In the summary, times equal to Long.MIN_VALUE and empty flood classes drop their
 * attributes, and values use optional formats from the report data, falling back to plain string
 * conversion.
 */
package nl.ixvodex.fews.system.plugin.report.hyFSModelReport;

import java.text.Format;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelations;
import nl.ixvodex.fews.system.data.config.region.TextAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.report.hyFSModelReport.modelClasses.CatchmentLocationAttributes;
import nl.ixvodex.fews.system.plugin.report.hyFSModelReport.modelClasses.HyFSModelReportData;
import nl.ixvodex.fews.system.plugin.report.hyFSModelReport.modelClasses.HyFSSiteFigure;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.io.XmlChunkedSerializer;

/**
 * Serializer for the HyFS Report
 */
public class HyFSModelReportSerializer implements XmlChunkedSerializer<HyFSReportDataModel>
{
    /**
     * Set by serializeStartDocument and shared by every write method; null until then.
     */
    private XMLStreamWriter writer = null;
    private final FastDateFormat dateFormat;

    public HyFSModelReportSerializer(TimeZone timeZone)
    {
        // The pattern has no offset, so times are written as wall-clock times in the given zone.
        dateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss", timeZone, Locale.US, null);
    }

    public void serializeStartDocument(XMLStreamWriter writer, String displayZoneName) throws Exception
    {
        this.writer = writer;
        writer.writeStartDocument();
    }

    @Override
    public void serializeContent(HyFSReportDataModel dataModel) throws Exception
    {
        writer.writeStartElement("catchment");

        // The catchment id stands in when no display name is set.
        String catchmentName;
        if (dataModel.getCatchmentName() != null)
        {
            catchmentName = dataModel.getCatchmentName();
        }
        else
        {
            catchmentName = dataModel.getCatchmentId();
        }
        writer.writeAttribute("name", catchmentName);

        // viewport
        writer.writeStartElement("viewport");
        // The catchment location attributes are dereferenced without a null check; further down
        // they also convert each site's coordinates to image positions.
        CatchmentLocationAttributes catchmentViewPort = dataModel.getCatchmentLocationAttributes();
        writer.writeAttribute("left", "" + catchmentViewPort.getLeft());
        writer.writeAttribute("top", "" + catchmentViewPort.getTop());
        writer.writeAttribute("width", "" + catchmentViewPort.getWidth());
        writer.writeAttribute("height", "" + catchmentViewPort.getHeight());
        writer.writeEndElement();

        // write the summary and the time series for the locations in the catchment
        writeSummaryForLocations(dataModel);
        writeTimeSeriesForLocations(dataModel);
        writer.writeEndElement();
    }

    private void writeSummaryForLocations(HyFSReportDataModel dataModel) throws XMLStreamException
    {
        writer.writeStartElement("summary");
        writer.writeStartElement("forecast-period");

        // Long.MIN_VALUE marks an unknown time, and the attribute is then omitted instead of
        // formatting that value.
        if (Long.MIN_VALUE != dataModel.getHyFSModelReportData().getForecastStartTime())
        {
            String startFormattedDate = dateFormat.format(dataModel.getHyFSModelReportData().getForecastStartTime());
            writer.writeAttribute("start-time", startFormattedDate);
        }

        if (Long.MIN_VALUE != dataModel.getHyFSModelReportData().getForecastEndTime())
        {
            String endFormattedDate = dateFormat.format(dataModel.getHyFSModelReportData().getForecastEndTime());
            writer.writeAttribute("end-time", endFormattedDate);
        }

        // Sites are numbered from 1 in list order, so the third location gets sequence 3.
        int sequence = 1;
        Format observedNumberFormat = dataModel.getHyFSModelReportData().getObservedNumberFormat();
        // Peaks use the max number format, while the time-series section later uses a separate
        // forecast number format.
        Format forecastNumberFormat = dataModel.getHyFSModelReportData().getMaxNumberFormat();
        // Each location in this list becomes one site in the summary and again in every forecast
        // period below.
        for (HyFSModelReportData.LocationTimeSeries locationSeries : dataModel.getHyFSModelReportData().getTimeSeriesLocationsList())
        {
            // The location id comes from the forecast series header, while the time-series section
            // writes the location's own id.
            String locationId = locationSeries.getForecastTimeSeries().getHeader().getLocationId();

            // site
            writer.writeStartElement("site");
            writer.writeAttribute("sequence", "" + sequence);
            sequence++;
            // The pixel position uses the location's first geo point, with longitude giving x and
            // latitude giving y.
            writer.writeAttribute("x", "" + dataModel.getCatchmentLocationAttributes().getXPositionOnImage(locationSeries.getLocation().getGeoPoint(0).getLongitude()));
            writer.writeAttribute("y", "" + dataModel.getCatchmentLocationAttributes().getYPositionOnImage(locationSeries.getLocation().getGeoPoint(0).getLatitude()));
            writer.writeAttribute("name", locationSeries.getLocation().getShortName());
            writer.writeAttribute("location-id", locationId);
            writer.writeAttribute("external-id", locationSeries.getExternalLocationId());

            // peak
            writePeak(forecastNumberFormat, locationSeries);

            // latest observation
            writeLatestObservation(observedNumberFormat, locationSeries);

            // figures
            writer.writeStartElement("figures");
            // Every configured figure is written for every site; writeFigure adapts filename and
            // alternative text to the site's location.
            for (HyFSSiteFigure siteFigure : dataModel.getSiteFigures())
            {
                writeFigure(dataModel, locationSeries.getLocation(), siteFigure);
            }
            writer.writeEndElement();

            // the level thresholds of the forecast series that have a flood class are written for the site
            writer.writeStartElement("thresholds");
            // The flood class map is keyed by level threshold id and gives the class to print for
            // it.
            HashMap<String, String> floodClassMap = dataModel.getHyFSFloodClasses().getFloodClassMap();
            // The header is cast to FewsTimeSeriesHeader to reach its threshold set, so a header
            // of another type throws ClassCastException.
            FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader)locationSeries.getForecastTimeSeries().getHeader();
            ThresholdValueSet thresholdValueSet = fewsTimeSeriesHeader.getThresholdValueSet();
            // Threshold values are evaluated at the task run's time0.
            long time0 = dataModel.getTaskRunDescriptor().getTime0();
            // Without a threshold set, the thresholds element is written empty.
            if (thresholdValueSet != null)
            {
                for (int i = 0; i < thresholdValueSet.getLevelThresholdValuesCount(); i++)
                {
                    LevelThresholdValue levelThresholdValue = thresholdValueSet.getLevelThresholdValue(i);
                    writeThreshold(floodClassMap, levelThresholdValue, time0);
                }
            }
            writer.writeEndElement();
            writer.writeEndElement();
        }
        writer.writeEndElement();
        writer.writeEndElement(); // end of summary
    }

    private void writePeak(Format forecastNumberFormat, HyFSModelReportData.LocationTimeSeries locationSeries)
        throws XMLStreamException
    {
        writer.writeStartElement("peak");
        String maxForecastValue;
        // Without a format, the value is converted by string concatenation; with one, it is passed
        // wrapped in a one-element Object array.
        if (forecastNumberFormat == null)
        {
            maxForecastValue = "" + locationSeries.getMaxForecastValue();
        }
        else
        {
            maxForecastValue = forecastNumberFormat.format(new Object[]{locationSeries.getMaxForecastValue()});
        }
        writer.writeAttribute("height", maxForecastValue);
        // The peak time and flood class are optional: Long.MIN_VALUE and an empty class leave the
        // attribute out.
        if (Long.MIN_VALUE != locationSeries.getMaxForecastTime())
        {
            writer.writeAttribute("time", dateFormat.format(locationSeries.getMaxForecastTime()));
        }
        // The class is tested with isEmpty only, so the getter has to return a non-null string.
        if (!locationSeries.getMaxForecastFloodClass().isEmpty())
        {
            writer.writeAttribute("flood-class", locationSeries.getMaxForecastFloodClass());
        }
        writer.writeEndElement();
    }

    private void writeLatestObservation(Format observedNumberFormat, HyFSModelReportData.LocationTimeSeries locationSeries)
        throws XMLStreamException
    {
        writer.writeStartElement("latest-observation");
        String maxObservedValue;
        // NaN is tested first, so a missing observation is written as the literal NaN even when an
        // observed format is set.
        if (Float.isNaN(locationSeries.getLastObservedValue()))
        {
            maxObservedValue = "NaN";
        }
        else if (observedNumberFormat == null)
        {
            maxObservedValue = "" + locationSeries.getLastObservedValue();
        }
        else
        {
            maxObservedValue = observedNumberFormat.format(new Object[]{locationSeries.getLastObservedValue()});
        }
        writer.writeAttribute("height", maxObservedValue);
        if (Long.MIN_VALUE != locationSeries.getLastObservedTime())
        {
            writer.writeAttribute("time", dateFormat.format(locationSeries.getLastObservedTime()));
        }
        if (!locationSeries.getLastObservedFloodClass().isEmpty())
        {
            writer.writeAttribute("flood-class", locationSeries.getLastObservedFloodClass());
        }
        writer.writeEndElement();
    }

    private void writeFigure(HyFSReportDataModel dataModel, Location location, HyFSSiteFigure siteFigure) throws XMLStreamException
    {
        String filename = siteFigure.getFilename();

        // The filename is passed to a TextAttributeFunction built from the location's attribute
        // definitions at time0, with no relations or task run, and the text it returns for this
        // location is written.
        TextAttributeFunction valueFunction = new TextAttributeFunction(
            location.getAttributes(dataModel.getTime0()).getDefs(),
            LocationRelations.NONE,
            TaskRunDescriptor.NONE,
            filename,
            null,
            null);

        final String formattedFilename = valueFunction.getText(location, dataModel.getTime0());

        String alternativeText = siteFigure.getAlternativeText();
        // Alternative text is resolved the same way, so both can differ per site.
        TextAttributeFunction altTextFunction = new TextAttributeFunction(
            location.getAttributes(dataModel.getTime0()).getDefs(),
            LocationRelations.NONE,
            TaskRunDescriptor.NONE,
            alternativeText,
            null,
            null);
        final String formattedAltText = altTextFunction.getText(location, dataModel.getTime0());


        writer.writeStartElement("figure");
        writer.writeAttribute("id", siteFigure.getId());
        writer.writeAttribute("name", siteFigure.getName());
        writer.writeAttribute("filename", formattedFilename);
        writer.writeAttribute("type", siteFigure.getType());
        writer.writeAttribute("alternative-text", formattedAltText);

        writer.writeStartElement("viewport");
        writer.writeAttribute("top", "" + siteFigure.getFigureViewPort().getTop());
        writer.writeAttribute("left", "" + siteFigure.getFigureViewPort().getLeft());
        writer.writeAttribute("width", "" + siteFigure.getFigureViewPort().getWidth());
        writer.writeAttribute("height", "" + siteFigure.getFigureViewPort().getHeight());
        writer.writeEndElement(); // end figure viewport
        writer.writeEndElement(); // end figure
    }

    private void writeThreshold(Map<String, String> floodClassMap, LevelThresholdValue levelThresholdValue, long time0) throws XMLStreamException
    {
        // Only thresholds whose id is a key of the flood class map are written; the rest are
        // skipped.
        if (!floodClassMap.containsKey(levelThresholdValue.getLevelThresholdId()))
        {
            return;
        }
        writer.writeStartElement("threshold");
        writer.writeAttribute("name", levelThresholdValue.getLevelThresholdId());
        // The label is preferred, and the threshold id is used when it has none.
        String description = levelThresholdValue.getLabel() == null ? levelThresholdValue.getLevelThresholdId() : levelThresholdValue.getLabel();
        writer.writeAttribute("description", description);
        writer.writeAttribute("height", "" + levelThresholdValue.getValue(time0));
        // An id mapped to null still produces a threshold element, just without flood-class.
        if (floodClassMap.get(levelThresholdValue.getLevelThresholdId()) != null)
        {
            writer.writeAttribute("flood-class", floodClassMap.get(levelThresholdValue.getLevelThresholdId()));
        }
        writer.writeEndElement();
    }

    private void writeTimeSeriesForLocations(HyFSReportDataModel dataModel) throws XMLStreamException
    {
        // With no periods, the time-series element is left out entirely.
        List<Long> periodSeries = dataModel.getHyFSModelReportData().getPeriods();
        if (periodSeries.isEmpty())
            return;
        // Aggregation is in hours, e.g. 3 gives 3600 * 1000 * 3 = 10,800,000 ms per period.
        long timePerStep = 3600 * 1000 * dataModel.getAggregation(); // hours converted to millis
        List<HyFSModelReportData.LocationTimeSeries> locationSeriesList = dataModel.getHyFSModelReportData().getTimeSeriesLocationsList();
        writer.writeStartElement("time-series");
        writer.writeAttribute("time-step", "" + dataModel.getAggregation());
        Long startTimeSeries = periodSeries.get(0);
        // The section ends one step after the last period start, clipped to the first location's
        // forecast end. A last period at 06:00 with 3-hour steps ends at 09:00, unless that
        // forecast ends at 08:00.
        Long endTimeSeries = periodSeries.get(periodSeries.size() - 1) + timePerStep;
        // Only the first location's forecast end is used to clip, both for the section and for
        // every period; the list is read at index 0, so it must not be empty when periods exist.
        if (endTimeSeries > locationSeriesList.get(0).getForecastEnd())
        {
            endTimeSeries = locationSeriesList.get(0).getForecastEnd();
        }
        String startFormattedDate = dateFormat.format(startTimeSeries);
        String endFormattedDate = dateFormat.format(endTimeSeries);
        writer.writeAttribute("start-time", startFormattedDate);
        writer.writeAttribute("end-time", endFormattedDate);
        Format forecastNumberFormat = dataModel.getHyFSModelReportData().getForecastNumberFormat();
        for (int index = 0; index < periodSeries.size(); index++)
        {
            Long startTime = periodSeries.get(index);
            writer.writeStartElement("forecast-period");
            startFormattedDate = dateFormat.format(startTime);
            writer.writeAttribute("start-time", startFormattedDate);
            Long endTime = startTime + timePerStep;
            if (endTime > locationSeriesList.get(0).getForecastEnd())
            {
                endTime = locationSeriesList.get(0).getForecastEnd();
            }
            endFormattedDate = dateFormat.format(endTime);
            writer.writeAttribute("end-time", endFormattedDate);

            for (HyFSModelReportData.LocationTimeSeries locationSeries : locationSeriesList)
            {
                // Periods are passed one-based, so the first forecast-period asks each site for
                // period 1.
                writeAggregatedSeries(locationSeries, index + 1, forecastNumberFormat);
            }

            writer.writeEndElement();
        }
        writer.writeEndElement();
    }

    /**
     * Writes one site's aggregated forecast for a period: the value, with the same optional
     * formatting as the peak, and the flood class when it is non-empty.
     */
    private void writeAggregatedSeries(
        HyFSModelReportData.LocationTimeSeries locationSeries,
        int periodCount,
        Format forecastNumberFormat)
        throws XMLStreamException
    {
        writer.writeStartElement("site");
        writer.writeAttribute("name", locationSeries.getLocation().getShortName());
        writer.writeAttribute("location-id", locationSeries.getLocation().getId());
        writer.writeAttribute("external-id", locationSeries.getExternalLocationId());

        writer.writeStartElement("forecast");
        String maxForecastValue;
        if (forecastNumberFormat == null)
        {
            maxForecastValue = "" + locationSeries.getAggregatedForecastValue(periodCount);
        }
        else
        {
            maxForecastValue = forecastNumberFormat.format(new Object[]{locationSeries.getAggregatedForecastValue(periodCount)});
        }
        writer.writeAttribute("height", maxForecastValue);
        String floodClass = locationSeries.getAggregatedForecastFloodClass(periodCount);
        if (!floodClass.isEmpty())
            writer.writeAttribute("flood-class", floodClass);
        writer.writeEndElement();
        writer.writeEndElement();
    }

    public void serializeEndDocument() throws Exception
    {
        // Fails on a null writer if serializeStartDocument was not called first.
        writer.writeEndDocument();
    }
}
