/*
 * Writes a forecast threshold-crossing report as an XML document rooted at an ensemble element,
 * through a StAX XMLStreamWriter. serialize writes the ensemble start and end times, then
 * writeScenarios emits every forecast scenario with its per-period site forecasts, and then
 * writeSites emits each site's current level, flood class, figures and per-threshold earliest
 * exceedances. Both passes use writeLocationAttributes for site identity and share one date
 * formatter, so every timestamp has the same pattern and the workflow time zone. Locations whose
 * flood classes are empty are left out of both passes.
 */
package nl.ixvodex.fews.system.plugin.report.thresholdcrossing;

import java.text.Format;
import java.text.ParseException;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.io.XmlSerializer;
import nl.ixvodex.util.text.Translator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Its only instance state is the date formatter fixed at construction, so the time zone cannot
 * change between reports written by one instance.
 */
public class ForecastThresholdCrossingSerializer implements XmlSerializer<ForecastThresholdCrossingReportContent> {
    private static final Logger log = LogManager.getLogger();

        private final FastDateFormat dateFormat;

        public ForecastThresholdCrossingSerializer(TimeZone workflowTimeZone) {
            // Timestamps carry no zone offset and no fractional seconds, so readers must know the
            // workflow time zone to interpret them.
            dateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss", workflowTimeZone, Locale.US, null);
        }

        @Override
        public void serialize(ForecastThresholdCrossingReportContent reportContent, XMLStreamWriter streamWriter, String encoding)
                throws XMLStreamException, ParseException {
            streamWriter.writeStartDocument();

            streamWriter.writeStartElement("ensemble");
            streamWriter.writeAttribute("start-time", dateFormat.format(reportContent.getEnsembleStartTime()));
            streamWriter.writeAttribute("end-time", dateFormat.format(reportContent.getEnsembleEndTime()));

            // Scenarios are written before sites, so the ensemble element holds all scenario
            // elements first and one sites element last.
            writeScenarios(streamWriter, reportContent);
            writeSites(streamWriter, reportContent);

            // Closes ensemble; flushing and closing the writer are left to the caller.
            streamWriter.writeEndElement();
        }

        /**
         * For each scenario, writes a scenario element holding one time-series element whose
         * forecast-period children each repeat a site element for every location that has flood
         * classes. Sites therefore appear once per period: for example 2 periods and 3 such
         * locations give 6 site elements under one time-series.
         */
        private void writeScenarios(XMLStreamWriter streamWriter, ForecastThresholdCrossingReportContent reportContent) throws XMLStreamException {
            for (int scenarioIndex = 0, scenarioCount = reportContent.getForecastScenarioCount(); scenarioIndex < scenarioCount; scenarioIndex++) {
                ForecastThresholdCrossingScenario forecastScenario = reportContent.getForecastScenario(scenarioIndex);
                streamWriter.writeStartElement("scenario");
                streamWriter.writeAttribute("id", Integer.toString(forecastScenario.getId()));
                streamWriter.writeAttribute("name", forecastScenario.getName());

                streamWriter.writeStartElement("time-series");
                // The time step is written as a whole number of hours.
                streamWriter.writeAttribute("time-step", Integer.toString(forecastScenario.getTimeStepHours()));
                streamWriter.writeAttribute("start-time", dateFormat.format(forecastScenario.getStartTime()));
                streamWriter.writeAttribute("end-time", dateFormat.format(forecastScenario.getEndTime()));

                // The unit is read once per scenario and becomes the height-unit of every forecast
                // in it.
                String unit = forecastScenario.getUnit();
                for (int forecastPeriodIndex = 0, forecastPeriodCount = forecastScenario.getPeriodCount(); forecastPeriodIndex < forecastPeriodCount; forecastPeriodIndex++) {
                    streamWriter.writeStartElement("forecast-period");
                    streamWriter.writeAttribute("start-time", dateFormat.format(forecastScenario.getPeriodStartTime(forecastPeriodIndex)));
                    // The period end is kept in a variable because it is used both as the period's
                    // end-time and as the time of each forecast inside the period.
                    long periodEndTime = forecastScenario.getPeriodEndTime(forecastPeriodIndex);
                    streamWriter.writeAttribute("end-time", dateFormat.format(periodEndTime));
                    for (int locationIndex = 0, locationCount = forecastScenario.getLocationCount(); locationIndex < locationCount;
                         locationIndex++) {
                        Location location = forecastScenario.getLocation(locationIndex);
                        int height = 0;
                        FloodClasses floodClasses = reportContent.getFloodClassesForLocation(location);
                        // Locations with zero flood classes are skipped, so no flood class lookup
                        // is made for them.
                        if(floodClasses.getSize()!=height) {

                            streamWriter.writeStartElement("site");
                            // Attributes must be written while site is the open element and before
                            // its forecast child is started.
                            writeLocationAttributes(streamWriter, reportContent.getExternalLocationIdAttributeDef(),
                                    reportContent.getLocationNameAttributeDef(), location,
                                    reportContent.getTaskRunDescriptor());

                            streamWriter.writeStartElement("forecast");
                            streamWriter.writeAttribute("time", dateFormat.format(periodEndTime));
                            // Heights are indexed by period first and location second, matching
                            // the two loop indices.
                            float value = forecastScenario.getHeight(forecastPeriodIndex, locationIndex);
                            // The flood class is chosen from this location's classes for the
                            // forecast height, not for the current level.
                            String floodClass = floodClasses.getFloodClass(value);
                            streamWriter.writeAttribute("flood-class", floodClass);
                            // Uses the scenario's own Format; a null format falls back to
                            // Float.toString.
                            streamWriter.writeAttribute("height", formatValue(forecastScenario.getFormat(), value));
                            streamWriter.writeAttribute("height-unit", unit);
                            streamWriter.writeEndElement();

                            streamWriter.writeEndElement();
                        }
                    }
                    streamWriter.writeEndElement();
                }
                // Closes time-series; the next call closes scenario, so each scenario holds
                // exactly one time-series.
                streamWriter.writeEndElement();
                streamWriter.writeEndElement();
            }
        }

        /**
         * With no format the float's Java text form is used, e.g. 2.5f gives "2.5"; otherwise the
         * value is wrapped in a one-element array, the argument shape a java.text.MessageFormat
         * takes, so a pattern refers to it as argument 0.
         */
        private static String formatValue(Format format, float value) {
            return format == null ? Float.toString(value) : format.format(new Object[]{value});
        }

        /**
         * Writes name, location-id and, when available, external-id, latitude and longitude as
         * attributes of the element just started, so it must run before any child of that element
         * is written.
         */
        private static void writeLocationAttributes(XMLStreamWriter streamWriter, AttributeDef externalLocationIdAttributeDef,
                                                    AttributeDef locationNameAttributeDef, Location location,
                                                    TaskRunDescriptor taskRunDescriptor) throws XMLStreamException {
            String name = null;
            Attributes locationAttributes = location.getAttributes(Long.MIN_VALUE);
            // When the name attribute is AttributeDef.NONE, or its text is null, the location's
            // own name is used.
            if (locationNameAttributeDef != AttributeDef.NONE) {
                name = locationAttributes.getText(taskRunDescriptor, locationNameAttributeDef);
            }
            streamWriter.writeAttribute("name", name != null ? name : location.getName());

            streamWriter.writeAttribute("location-id", location.getId());
            // The external-id attribute is written only when an external id attribute is
            // configured and yields text for this location.
            if (externalLocationIdAttributeDef != AttributeDef.NONE) {
                String externalId = locationAttributes.getText(taskRunDescriptor, externalLocationIdAttributeDef);
                if (externalId != null) streamWriter.writeAttribute("external-id", externalId);
            }

            // Coordinates are written only when the location has a geo point, as full
            // Double.toString text.
            GeoPoint geoPoint = location.getGeoPoint(Long.MIN_VALUE);
            if (geoPoint != null) {
                streamWriter.writeAttribute("latitude", Double.toString(geoPoint.getLatitude()));
                streamWriter.writeAttribute("longitude", Double.toString(geoPoint.getLongitude()));
            }
        }

        /**
         * Writes one sites element with a site per location that has flood classes, each holding
         * current-level, flood-class, figures and thresholds in that order.
         */
        private void writeSites(XMLStreamWriter streamWriter, ForecastThresholdCrossingReportContent reportContent)
                throws XMLStreamException, ParseException {
            streamWriter.writeStartElement("sites");
            for (int locationIndex = 0, locationCount = reportContent.getLocationCount(); locationIndex < locationCount; locationIndex++) {
                int height =0;
                FloodClasses floodClasses = reportContent.getFloodClasses(locationIndex);
                if(floodClasses.getSize()!=height) {
                    streamWriter.writeStartElement("site");

                    Location location = reportContent.getLocation(locationIndex);
                    writeLocationAttributes(streamWriter, reportContent.getExternalLocationIdAttributeDef(),
                            reportContent.getLocationNameAttributeDef(), location, reportContent.getTaskRunDescriptor());

                    streamWriter.writeStartElement("current-level");
                    float currentLevel = reportContent.getCurrentLevel(locationIndex);
                    // The current level uses the report's current-level format, separate from each
                    // scenario's format.
                    streamWriter.writeCharacters(formatValue(reportContent.getCurrentLevelFormat(), currentLevel));
                    streamWriter.writeEndElement();

                    streamWriter.writeStartElement("flood-class");
                    // Unlike the forecasts, this flood class is chosen for the current level.
                    streamWriter.writeCharacters(reportContent.getFloodClass(locationIndex, currentLevel));
                    streamWriter.writeEndElement();

                    streamWriter.writeStartElement("figures");
                    // The same figure list is written for every site; text specific to the
                    // location comes only from @-delimited tags resolved against this location's
                    // attributes in writeSiteFigure.
                    for (int figureIndex = 0, figureCount = reportContent.getFigureCount(); figureIndex < figureCount; figureIndex++) {
                        SiteFigure siteFigure = reportContent.getFigure(figureIndex);
                        writeSiteFigure(streamWriter, reportContent.getTaskRunDescriptor(), location, siteFigure);
                    }
                    streamWriter.writeEndElement();

                    writeThresholds(streamWriter, reportContent, locationIndex);

                    streamWriter.writeEndElement();
                }
            }
            streamWriter.writeEndElement();
        }

        /**
         * For each threshold of one location, writes its name, level, level unit, exceedance text
         * and one earliest-exceedance entry per scenario.
         */
        private void writeThresholds(XMLStreamWriter streamWriter, ForecastThresholdCrossingReportContent reportContent,
                                     int locationIndex) throws XMLStreamException {
            streamWriter.writeStartElement("thresholds");
            for (int thresholdIndex = 0, thresholdCount = reportContent.getThresholdCount(locationIndex);
                 thresholdIndex < thresholdCount; thresholdIndex++) {
                LevelThresholdValue levelThresholdValue = reportContent.getThresholdValue(locationIndex, thresholdIndex);

                streamWriter.writeStartElement("threshold");
                // A label that trims to null falls back to the threshold's own name.
                String label = TextUtils.trimToNull(levelThresholdValue.getLabel());
                streamWriter.writeAttribute("name", label == null ? levelThresholdValue.getLevelThreshold().getName() : label);
                streamWriter.writeAttribute("level", Float.toString(levelThresholdValue.getValue(Long.MIN_VALUE)));
                // The level is labelled with the ensemble unit, not a scenario unit.
                streamWriter.writeAttribute("level-unit", reportContent.getEnsembleUnit());

                streamWriter.writeStartElement("exceedance");
                streamWriter.writeCharacters(reportContent.getExceedance(locationIndex, thresholdIndex));
                streamWriter.writeEndElement();

                // Scenarios are listed in a fixed order: the earliest scenario if present, then
                // every percentile scenario by index, then the latest scenario if present.
                streamWriter.writeStartElement("scenarios");
                if (reportContent.hasEarliestScenario())
                    writeScenarioEarliestExceedance(streamWriter, reportContent.getEarliestScenarioName(),
                            reportContent.getFirstEarliestExceedance(locationIndex, thresholdIndex),reportContent);
                for (int percentileScenarioIndex = 0, percentileScenarioCount = reportContent.getPercentileScenarioCount();
                     percentileScenarioIndex < percentileScenarioCount; percentileScenarioIndex++) {
                    writeScenarioEarliestExceedance(streamWriter,
                            reportContent.getPercentileScenarioName(percentileScenarioIndex),
                            reportContent.getEarliestExceedancePercentileScenario(percentileScenarioIndex, locationIndex, thresholdIndex),reportContent);
                }
                if (reportContent.hasLatestScenario())
                    writeScenarioEarliestExceedance(streamWriter, reportContent.getLatestScenarioName(),
                            reportContent.getLastEarliestExceedance(locationIndex, thresholdIndex),reportContent);
                streamWriter.writeEndElement();

                streamWriter.writeEndElement();
            }
            streamWriter.writeEndElement();
        }

        /**
         * Writes a named scenario element and, when a crossing time is given, an
         * earliest-exceedance child carrying both the formatted time and an hour number obtained
         * from the report content.
         */
        private void writeScenarioEarliestExceedance(XMLStreamWriter streamWriter, String scenarioName, long earliestExceedance
        ,ForecastThresholdCrossingReportContent reportContent) throws XMLStreamException {
            streamWriter.writeStartElement("scenario");
            streamWriter.writeAttribute("name", scenarioName);
            // Long.MIN_VALUE means no exceedance: the scenario element is still written with its
            // name but stays empty.
            if (earliestExceedance != Long.MIN_VALUE) {
                streamWriter.writeStartElement("earliest-exceedance");
                streamWriter.writeStartElement("time");
                streamWriter.writeCharacters(dateFormat.format(earliestExceedance));
                streamWriter.writeEndElement();
                streamWriter.writeStartElement("hour");
                // The hour is computed by the report content from the exceedance time; this method
                // does not know its reference point.
                int exceedanceHour = reportContent.getEarliestExceedanceHour(earliestExceedance);
                streamWriter.writeCharacters(Integer.toString(exceedanceHour));
                streamWriter.writeEndElement();
                streamWriter.writeEndElement();
            }
            streamWriter.writeEndElement();
        }

        /**
         * Writes a figure element whose name, filename and alternative text have their @-delimited
         * tags replaced with this location's attribute texts, followed by a viewport child with
         * top, left, width and height.
         */
        private static void writeSiteFigure(XMLStreamWriter streamWriter, TaskRunDescriptor taskRunDescriptor, Location location,
                                            SiteFigure siteFigure) throws XMLStreamException, ParseException {
            streamWriter.writeStartElement("figure");
            // The translator captures the task run and location, so every tag lookup resolves
            // against the site being written.
            Translator attributeTextTranslator = attributeId -> getAttributeText(taskRunDescriptor, location, attributeId);
            streamWriter.writeAttribute("id", siteFigure.getId());
            streamWriter.writeAttribute("name", TextUtils.replaceTags(siteFigure.getName(), '@', '@', attributeTextTranslator));
            streamWriter.writeAttribute("filename", TextUtils.replaceTags(siteFigure.getFileName(), '@', '@', attributeTextTranslator));
            streamWriter.writeAttribute("type", siteFigure.getType());
            streamWriter.writeAttribute("alternative-text",
                    TextUtils.replaceTags(siteFigure.getAlternativeText(), '@', '@', attributeTextTranslator));

            streamWriter.writeStartElement("viewport");
            streamWriter.writeAttribute("top", Integer.toString(siteFigure.getTop()));
            streamWriter.writeAttribute("left", Integer.toString(siteFigure.getLeft()));
            streamWriter.writeAttribute("width", Integer.toString(siteFigure.getWidth()));
            streamWriter.writeAttribute("height", Integer.toString(siteFigure.getHeight()));
            streamWriter.writeEndElement();
            streamWriter.writeEndElement();
        }

        /**
         * Looks up one attribute id among the location's attribute definitions; an id that is not
         * defined for the location is logged as a warning and the id itself is returned in place
         * of a value.
         */
        private static String getAttributeText(TaskRunDescriptor taskRunDescriptor, Location location, String attributeId) {
            Attributes attributes = location.getAttributes(Long.MIN_VALUE);
            AttributeDef attributeDef = attributes.getDefs().get(attributeId);
            if (attributeDef == null) {
                log.warn("No attribute with attribute id " + attributeId + " found for location " + location.getId() + ".");
                return attributeId;
            }
            return attributes.getText(taskRunDescriptor, attributeDef);
        }
}
