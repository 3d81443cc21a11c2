/*
 * Writes time series content to a caller-supplied StAX writer in the same XML exchange layout: a
 * root element, metadata elements, then one Station/SetofValues block per non-empty series.
 * serialize keeps the content and writer in fields and sets up the date and time formats for the
 * content's time zone. The helper methods then read from the content by moving its series index
 * and time index cursors, so the order of those calls matters. An optional converter maps
 * equidistant time steps to period labels.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.TimeUnitConverter;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.XmlSerializer;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EaTimeSeriesSerializer implements XmlSerializer<TimeSeriesContent>
{
	private static final Logger log = LogManager.getLogger();
	
    /**
     * Shared by all instances; it always writes three decimals with a dot.
     */
    private static final NumberFormat numberFormat = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));

    private TimeSeriesContent content = null;
    private XMLStreamWriter writer = null;
    private FastDateFormat dateFormat = null;
    private FastDateFormat timeFormat = null;

    /**
     * Defaults to NONE; the package-private setter rejects null.
     */
    private TimeUnitConverter timeUnitConverter = TimeUnitConverter.NONE;

    void setTimeUnitConverter(TimeUnitConverter timeUnitConverter)
    {
        Arguments.require.notNull(timeUnitConverter);
        this.timeUnitConverter = timeUnitConverter;
    }

    /**
     * Ends the root element but does not call writeEndDocument, so finishing and flushing the
     * stream is left to the caller.
     */
    @Override
    public void serialize(TimeSeriesContent content, XMLStreamWriter writer, String topLevelElementName) throws Exception
    {
	this.content = content;
	this.writer = writer;

        // The formats follow the content's default time zone on every call; the previous instance
        // is passed back in as the last argument.
        dateFormat = FastDateFormat.getInstance("yyyy-MM-dd",    content.getDefaultTimeZone(), Locale.US, dateFormat);
        timeFormat = FastDateFormat.getInstance("HH:mm:ss",      content.getDefaultTimeZone(), Locale.US, timeFormat);

	writer.writeStartDocument();
	writer.writeStartElement("EATimeSeriesDataExchangeFormat");
	String nameSpace = "http://www.environment-agency.gov.uk/XMLSchemas/EATimeSeriesDataExchangeFormat";
	// Only the default namespace is bound through the writer; xsi and md are declared as plain
	// attributes, so their prefixed names are written as literal text.
	writer.setDefaultNamespace(nameSpace);
	writer.writeNamespace("", nameSpace);
	writer.writeAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
	writer.writeAttribute("xmlns:md", "http://www.environment-agency.gov.uk/XMLSchemas/EAMetadataFormat");
	writer.writeAttribute("xsi:schemaLocation", "http://www.environment-agency.gov.uk/XMLSchemas/EATimeSeriesDataExchangeFormat EATimeSeriesDataExchangeFormat.xsd");

	XmlUtils.writeElement(writer, "md:Publisher", "Environment Agency");
	XmlUtils.writeElement(writer, "md:Source", "National Flood Forecasting System (NFFS)");
	XmlUtils.writeElement(writer, "md:Description", "Export of NFFS Automated Forecast to RTS");

	String explorerCaption = GlobalProperties.get("EXPLORER_SYSTEMCAPTION");
	if (explorerCaption != null) XmlUtils.writeElement(writer, "md:Creator", explorerCaption);

        // VirtualTime is used in place of the system clock, so md:Date and md:Time follow whatever
        // time that class reports.
        long now = VirtualTime.currentTimeMillis();
	XmlUtils.writeElement(writer, "md:Date", dateFormat.format(now));
	XmlUtils.writeElement(writer, "md:Time", timeFormat.format(now));

	String identifier = GlobalProperties.get("IDENTIFIER");
	if (identifier != null) XmlUtils.writeElement(writer, "md:Identifier", identifier);

	writeContent();

	writer.writeEndElement();
    }

    private void writeContent() throws Exception
    {
        // The explicit zero check makes an empty export write only the root element and its
        // metadata.
        if (content.getTimeSeriesCount() == 0) return;

	int timeSeriesCount = content.getTimeSeriesCount();
        for (int timeSeriesIndex = 0; timeSeriesIndex < timeSeriesCount; timeSeriesIndex++)
        {
            // Moving the content cursor changes what every later content call returns, including
            // the period and value calls in writeSetOfValues and writeEvents.
            content.setTimeSeriesIndex(timeSeriesIndex);
            // Empty series are skipped entirely, so no empty Station element is written.
            if (content.isTimeSeriesEmpty()) continue;

            TimeSeriesHeader header = content.getTimeSeriesHeader();

            writer.writeStartElement("Station");
            writer.writeAttribute("stationReference", header.getLocationId());
            writer.writeAttribute("stationName", getEaStationName(header.getLocationName()));
            writeSetOfValues(header);
            writer.writeEndElement();
        }
    }

    /**
     * StAX needs all attributes of an element before any child element, so every SetofValues
     * attribute is written before writeEvents adds the Value elements.
     */
    private void writeSetOfValues(TimeSeriesHeader header) throws XMLStreamException
    {
	writer.writeStartElement("SetofValues");
	writer.writeAttribute("parameter", header.getParameterId());
	String qualifierId = getQualifierId(header);
        if (qualifierId != null) writer.writeAttribute("qualifier", qualifierId);
        writer.writeAttribute("dataType", getEaParameterType(header.getParameterType()));
	writer.writeAttribute("units", header.getUnit());
        writer.writeAttribute("period", getEaTimeStep(header.getTimeStep()));
	writer.writeAttribute("characteristic", "Forecast");
	// Period of the series selected by the cursor.
	Period period = content.getTimeSeriesPeriod();
	writer.writeAttribute("startDate", dateFormat.format(period.getStartTime()));
	writer.writeAttribute("startTime", timeFormat.format(period.getStartTime()));
	writer.writeAttribute("endDate",   dateFormat.format(period.getEndTime()));
	writer.writeAttribute("endTime",   timeFormat.format(period.getEndTime()));

        writeEvents();
        writer.writeEndElement();
    }

    private void writeEvents() throws XMLStreamException
    {
	int contentTimeCount = content.getContentTimeCount();
        for (int timeIndex = 0; timeIndex < contentTimeCount; timeIndex++)
        {
            content.setContentTimeIndex(timeIndex);
			if (content.isTimeAvailable())
            {
            	// Missing values are replaced by the content's default missing value and then
            	// formatted like any other value.
            	final float value = content.isValueMissing() ? content.getDefaultMissingValue() : content.getValue();
                writeEvent(content.getTime(), content.getFlag(), numberFormat.format(value));
            }
        }
    }

    private void writeEvent(long time, int flag, String valueString) throws XMLStreamException
    {
		writer.writeStartElement("Value");
		writer.writeAttribute("date", dateFormat.format(time));
		writer.writeAttribute("time", timeFormat.format(time));
		if (isValidEaFlagValid(flag)) writer.writeAttribute("flag1", String.valueOf(flag));
		writer.writeCharacters(valueString);
		writer.writeEndElement();
    }

	/**
	 * Returns null when there is no qualifier, which leaves out the attribute; with several
	 * qualifiers it logs a warning and keeps the first.
	 */
	private static String getQualifierId(TimeSeriesHeader header)
	{

		if (header.getQualifierCount() < 1) return null;
		if (header.getQualifierCount() > 1)
			log.warn("Time series '" + header + "' has multiple qualifiers, only the first qualifier Id will be written to the file");
		return header.getQualifierId(0);
	}

    /**
     * Flags 1 to 67 inclusive get a flag1 attribute; any other value is left out.
     */
    private static boolean isValidEaFlagValid(int flag)
    {
        return flag > 0 && flag < 68;
    }

    /**
     * Both a null type and any type other than the three listed are written as "Instantaneous".
     */
    private static String getEaParameterType(ParameterType parameterType)
    {
		if (parameterType == null) return "Instantaneous";

        switch (parameterType)
        {
			case ACCUMULATIVE: return "Cumulative Total";
			case INSTANTANEOUS: return "Instantaneous";
			case MEAN: return "Mean";
            default: return "Instantaneous";
        }
    }

    /**
     * An equidistant step is mapped through the configured converter using its length in
     * milliseconds; any other step uses the converter's fixed label for an unspecified period.
     */
    private String getEaTimeStep(TimeStep timeStep)
    {
		return (timeStep.isEquidistantMillis()) ?
			timeUnitConverter.getEaTimeUnit(timeStep.getStepMillis()) :
			TimeUnitConverter.getEaTimeUnitUnspecified();
	}

    /**
     * A null name becomes the placeholder; any other name is passed through TextUtils.left with a
     * limit of 180.
     */
    private static String getEaStationName(String locationName)
    {
        return locationName == null ? "===UNKNOWN===" : TextUtils.left(locationName, 180);
    }
}
