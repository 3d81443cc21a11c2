/*
 * Streams one catchment of a model report as XML through a StAX writer. serializeStartDocument
 * must run first, because it stores the writer that every other method writes to; serializeContent
 * then writes the catchment element, and serializeEndDocument ends the document. The catchment
 * holds a viewport, a summary with one site per forecast location (peak, latest observation,
 * figures, thresholds) and, when periods exist, a time-series section with one forecast per site
 * and period. HyFSModelReport drops the XML declaration emitted here and pastes the rest into its
 * template.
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

public class HyFSModelReportSerializer implements XmlChunkedSerializer<HyFSReportDataModel> {

	/**
	 * Set by serializeStartDocument and shared by all write methods; it stays null until then.
	 */
	private XMLStreamWriter writer = null;
	private final FastDateFormat dateFormat;

	public HyFSModelReportSerializer(final TimeZone timeZone) {
		// The pattern has no zone designator, so times are rendered in the given zone without
		// marking which zone it is.
		dateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss", timeZone, Locale.US, null);
	}

	public void serializeStartDocument(XMLStreamWriter writer, String encoding) throws Exception {
		this.writer = writer;
		writer.writeStartDocument();
	}

	@Override
	public void serializeContent(HyFSReportDataModel model) throws Exception {
		writer.writeStartElement("catchment");
		String catchmentName;
		// Falls back to the catchment id when no display name is configured.
		if (model.getCatchmentName() != null) {
			catchmentName = model.getCatchmentName();
		} else {
			catchmentName = model.getCatchmentId();
		}
		writer.writeAttribute("name", catchmentName);
		writer.writeStartElement("viewport");
		CatchmentLocationAttributes catchmentLocationAttributes = model.getCatchmentLocationAttributes();
		writer.writeAttribute("left", "" + catchmentLocationAttributes.getLeft());
		writer.writeAttribute("top", "" + catchmentLocationAttributes.getTop());
		writer.writeAttribute("width", "" + catchmentLocationAttributes.getWidth());
		writer.writeAttribute("height", "" + catchmentLocationAttributes.getHeight());
		writer.writeEndElement();
		// The summary is written before the time series, and both close before the catchment
		// element ends.
		writeSummaryForLocations(model);
		writeTimeSeriesForLocations(model);
		writer.writeEndElement();
	}

	private void writeSummaryForLocations(HyFSReportDataModel model) throws XMLStreamException {
		writer.writeStartElement("summary");
		writer.writeStartElement("forecast-period");
		// Long.MIN_VALUE marks an unset time, so the attribute is left out rather than written.
		if (Long.MIN_VALUE != model.getHyFSModelReportData().getForecastStartTime())
			writer.writeAttribute("start-time", dateFormat.format(model.getHyFSModelReportData().getForecastStartTime()));
		if (Long.MIN_VALUE != model.getHyFSModelReportData().getForecastEndTime())
			writer.writeAttribute("end-time", dateFormat.format(model.getHyFSModelReportData().getForecastEndTime()));

		// One-based position of each site in the summary; for example, the third location gets
		// sequence 3.
		int sequence = 1;
		Format observedFormat = model.getHyFSModelReportData().getObservedNumberFormat();
		Format maxHeightFormatter = model.getHyFSModelReportData().getMaxNumberFormat();

		// Sites are written inside the still-open forecast-period element, which closes only after
		// this loop.
		for(HyFSModelReportData.LocationTimeSeries locationTimeSeries : model.getHyFSModelReportData().getTimeSeriesLocationsList()) {
			String locationId = locationTimeSeries.getForecastTimeSeries().getHeader().getLocationId();

			writer.writeStartElement("site");
			writer.writeAttribute("sequence", "" + sequence);

			sequence++;
			// Coordinates come from the location's geo point at time 0 and are converted to
			// positions on the catchment image.
			writer.writeAttribute("x", "" + model.getCatchmentLocationAttributes().getXPositionOnImage(
					locationTimeSeries.getLocation().getGeoPoint(0L).getLongitude()));
			writer.writeAttribute("y",  "" + model.getCatchmentLocationAttributes().getYPositionOnImage(
					locationTimeSeries.getLocation().getGeoPoint(0L).getLatitude()));
			writer.writeAttribute("name", locationTimeSeries.getLocation().getShortName());
			writer.writeAttribute("location-id", locationId);
			writer.writeAttribute("external-id", locationTimeSeries.getExternalLocationId());
			writePeak(maxHeightFormatter, locationTimeSeries);
			writeLatestObservation(observedFormat, locationTimeSeries);
			writer.writeStartElement("figures");

			// Every configured figure is written for every site, with its file name and
			// alternative text resolved per location.
			for(HyFSSiteFigure siteFigure : model.getSiteFigures())
				writeFigure(model, locationTimeSeries.getLocation(), siteFigure);

			writer.writeEndElement(); //end figures
			writer.writeStartElement("thresholds");

			HashMap<String, String> levelThresholdMap = model.getHyFSFloodClasses().getFloodClassMap();
			// The cast assumes the forecast header is a FewsTimeSeriesHeader; any other header
			// type throws a ClassCastException.
			FewsTimeSeriesHeader timeSeriesHeader = (FewsTimeSeriesHeader) locationTimeSeries.getForecastTimeSeries().getHeader();
			ThresholdValueSet thresholdValueSet = timeSeriesHeader.getThresholdValueSet();
			long time0 = model.getTaskRunDescriptor().getTime0();
			// Without a threshold set, the thresholds element is written empty.
			if(thresholdValueSet != null)
				for(int levelIndex = 0; levelIndex < thresholdValueSet.getLevelThresholdValuesCount(); levelIndex++) {
					LevelThresholdValue levelThresholdValue = thresholdValueSet.getLevelThresholdValue(levelIndex);
					writeThreshold(levelThresholdMap, levelThresholdValue, time0);
				}

			writer.writeEndElement(); //end thresholds
			writer.writeEndElement(); //end summary site
		}

		writer.writeEndElement(); //end forecast-period
		writer.writeEndElement(); //end summary
	}

	private void writePeak(Format maxHeightFormatter, HyFSModelReportData.LocationTimeSeries locationTimeSeries) throws XMLStreamException {
		writer.writeStartElement("peak");
		// With no formatter, the float is written by string concatenation, so 3.25f becomes
		// "3.25". Otherwise the formatter receives a one-element array holding the value as a
		// Float.
		String peakHeight = maxHeightFormatter == null ? "" + locationTimeSeries.getMaxForecastValue()
				: maxHeightFormatter.format(new Object[]{Float.valueOf(locationTimeSeries.getMaxForecastValue())});
		writer.writeAttribute("height", peakHeight);
		if(locationTimeSeries.getMaxForecastTime() != Long.MIN_VALUE)
			writer.writeAttribute("time", dateFormat.format(locationTimeSeries.getMaxForecastTime()));
		// An empty flood class means none applies, so the attribute is omitted.
		if(!locationTimeSeries.getMaxForecastFloodClass().isEmpty())
			writer.writeAttribute("flood-class", locationTimeSeries.getMaxForecastFloodClass());
		writer.writeEndElement(); //end peak
	}

	private void writeLatestObservation(Format observedFormat, HyFSModelReportData.LocationTimeSeries locationTimeSeries) throws XMLStreamException {
		writer.writeStartElement("latest-observation");
		String latestObservationHeight;
		// NaN is checked before formatting, so a missing observation is written as "NaN" whether
		// or not a formatter is set.
		if (Float.isNaN(locationTimeSeries.getLastObservedValue()))
			latestObservationHeight = "NaN";
		else
			latestObservationHeight = observedFormat == null ? "" + locationTimeSeries.getLastObservedValue()
					: observedFormat.format(new Object[]{Float.valueOf(locationTimeSeries.getLastObservedValue())});
		writer.writeAttribute("height", latestObservationHeight);
		if(Long.MIN_VALUE != locationTimeSeries.getLastObservedTime())
			writer.writeAttribute("time", dateFormat.format(locationTimeSeries.getLastObservedTime()));
		if(!locationTimeSeries.getLastObservedFloodClass().isEmpty())
			writer.writeAttribute("flood-class", locationTimeSeries.getLastObservedFloodClass());
		writer.writeEndElement(); //end latest-observation
	}

	private void writeFigure(HyFSReportDataModel model, Location location, HyFSSiteFigure siteFigure) throws XMLStreamException {
		String fileName = siteFigure.getFilename();
		// The configured file name and alternative text are templates, expanded against this
		// location's attributes at the model's time0 with no relations and no task run.
		String filename = (new TextAttributeFunction(location.getAttributes(model.getTime0()).getDefs(), LocationRelations.NONE
				, TaskRunDescriptor.NONE, fileName, null, null)).getText(location, model.getTime0());
		String alternativeText = (new TextAttributeFunction(location.getAttributes(model.getTime0()).getDefs(), LocationRelations.NONE
				, TaskRunDescriptor.NONE, siteFigure.getAlternativeText(), null, null)).getText(location, model.getTime0());
		writer.writeStartElement("figure");
		writer.writeAttribute("id", siteFigure.getId());
		writer.writeAttribute("name", siteFigure.getName());
		writer.writeAttribute("filename", filename);
		writer.writeAttribute("type", siteFigure.getType());
		writer.writeAttribute("alternative-text", alternativeText);
		writer.writeStartElement("viewport");
		writer.writeAttribute("top", "" + siteFigure.getFigureViewPort().getTop());
		writer.writeAttribute("left", "" + siteFigure.getFigureViewPort().getLeft());
		writer.writeAttribute("width", "" + siteFigure.getFigureViewPort().getWidth());
		writer.writeAttribute("height", "" + siteFigure.getFigureViewPort().getHeight());
		writer.writeEndElement(); //end viewport
		writer.writeEndElement(); //end figure
	}

	private void writeThreshold(Map<String, String> levelThresholdMap, LevelThresholdValue thresholdValue, long time0) throws XMLStreamException {
		LevelThresholdValue levelThresholdValue = thresholdValue;
		// Only thresholds whose id is a key of the flood class map are written; the rest produce
		// no output.
		if(!levelThresholdMap.containsKey(levelThresholdValue.getLevelThresholdId())) return;

		writer.writeStartElement("threshold");

		writer.writeAttribute("name", levelThresholdValue.getLevelThresholdId());
		// Uses the threshold id as the description when no label is set.
		String description = levelThresholdValue.getLabel() == null ? levelThresholdValue.getLevelThresholdId() : levelThresholdValue.getLabel();
		writer.writeAttribute("description", description);
		// The threshold value is taken at the run's time0, so a time-dependent threshold shows its
		// value at that moment.
		writer.writeAttribute("height", "" + levelThresholdValue.getValue(time0));

		// A key may map to null, in which case the threshold is written without a flood class.
		if(levelThresholdMap.get(levelThresholdValue.getLevelThresholdId()) != null)
			writer.writeAttribute("flood-class", levelThresholdMap.get(levelThresholdValue.getLevelThresholdId()));

		writer.writeEndElement(); //end threshold
	}

	private void writeTimeSeriesForLocations(HyFSReportDataModel model) throws XMLStreamException {
		List<Long> periods = model.getHyFSModelReportData().getPeriods();
		// No periods means no time-series element at all.
		if(periods.isEmpty()) return;

		// Aggregation is in hours, so 6 becomes 6 × 3600 × 1000 = 21,600,000 ms.
		long aggregationInMillies = model.getAggregation() * 3600L * 1000L;
		List<HyFSModelReportData.LocationTimeSeries> timeSeriesLocationsList = model.getHyFSModelReportData().getTimeSeriesLocationsList();
		writer.writeStartElement("time-series");
		writer.writeAttribute("time-step", "" + model.getAggregation());
		long startTime = periods.get(0);
		long endTime = periods.get(periods.size() - 1) + aggregationInMillies;

		// The overall end is the last period's start plus one step, capped at the first location's
		// forecast end. For example, periods starting 00:00 and 06:00 with 6-hour steps end at
		// 12:00, or at 10:00 if that forecast ends then. The location list must not be empty here,
		// since get(0) would throw.
		if(endTime > timeSeriesLocationsList.get(0).getForecastEnd() )
			endTime = timeSeriesLocationsList.get(0).getForecastEnd();

		writer.writeAttribute("start-time", dateFormat.format(startTime));
		writer.writeAttribute("end-time", dateFormat.format(endTime));

		Format forecastFormatter = model.getHyFSModelReportData().getForecastNumberFormat();

		for(int i = 0; i < periods.size(); i++) {
			long startPeriodTime = periods.get(i);
			writer.writeStartElement("forecast-period");
			writer.writeAttribute("start-time", dateFormat.format(startPeriodTime));
			long endPeriodTime = startPeriodTime + aggregationInMillies;
			// Each period's end gets the same cap, so the last period can be shorter than one
			// aggregation step.
			if(endPeriodTime > timeSeriesLocationsList.get(0).getForecastEnd() )
				endPeriodTime = timeSeriesLocationsList.get(0).getForecastEnd();
			writer.writeAttribute("end-time", dateFormat.format(endPeriodTime));
			for(HyFSModelReportData.LocationTimeSeries locationTimeSeries : timeSeriesLocationsList)
				writeAggregatedSeries(locationTimeSeries, 1 + i, forecastFormatter);
			writer.writeEndElement(); //end forecast-period
		}

		writer.writeEndElement(); //end time-series
	}

	private void writeAggregatedSeries(HyFSModelReportData.LocationTimeSeries locationTimeSeries, int indexPeriod, Format forecastFormatter) throws XMLStreamException {
		writer.writeStartElement("site");
		writer.writeAttribute("name", locationTimeSeries.getLocation().getShortName());
		// Here location-id is the location's own id, whereas the summary takes it from the
		// forecast series header.
		writer.writeAttribute("location-id", locationTimeSeries.getLocation().getId());
		writer.writeAttribute("external-id", locationTimeSeries.getExternalLocationId());
		writer.writeStartElement("forecast");
		String height = forecastFormatter == null ? "" + locationTimeSeries.getAggregatedForecastValue(indexPeriod)
				: forecastFormatter.format(new Object[]{Float.valueOf(locationTimeSeries.getAggregatedForecastValue(indexPeriod))});
		writer.writeAttribute("height", height);

		String floodClass = locationTimeSeries.getAggregatedForecastFloodClass(indexPeriod);
		if (!floodClass.isEmpty())
			writer.writeAttribute("flood-class", floodClass);

		writer.writeEndElement(); //end forecast
		writer.writeEndElement(); //end site
	}

	public void serializeEndDocument() throws Exception {
		// Closes any elements still open and ends the document started in serializeStartDocument.
		writer.writeEndDocument();
	}
}
