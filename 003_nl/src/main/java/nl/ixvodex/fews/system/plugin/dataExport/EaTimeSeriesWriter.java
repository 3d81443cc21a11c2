/*
 * Writes time series to one file as an indented UTF-8 XML exchange document, by emitting SAX
 * events into a serializer that writes through a buffered file writer. The constructors open the
 * file and set up the serializer. Optional unit and flag conversions, a time zone and
 * missing-value settings are given before calling write. write then emits the root element, the
 * metadata elements, and one Station/SetofValues block of Value elements per series, and closes
 * the file. The unit converter picked for a series while writing its SetofValues attributes is
 * stored in a field and used to convert every value of that same series.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.common.EaTimeSeriesHeader;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Although it extends XMLFilterImpl, output goes straight to dataWriter and not through any filter
 * chain.
 */
public class EaTimeSeriesWriter extends XMLFilterImpl
{
    /**
     * SAX view of the XMLSerializer that writes into fileWriter; write skips all output when this
     * is null.
     */
    private ContentHandler dataWriter  = null;
    /**
     * Closed and set to null by write, so a later close() finds null and does nothing.
     */
    private BufferedWriter fileWriter  = null;
    private UnitConversions unitConverters;
    /**
     * Chosen per series in getUnitType and read by convertUnitValue; it stays null when no
     * UnitConversions were given, so values pass through unchanged.
     */
    private UnitConversion currentUnitConverter;
    private FlagConversions flagConverter;
    /**
     * Both formats start in GMT; setTimeZone is the only way to change the zone they render in.
     */
    private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd", TimeZoneUtils.GMT, Locale.US, null);
    private FastDateFormat timeFormat = FastDateFormat.getInstance("HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
    /**
     * Text written for missing values when exportMissing is true; the default NaN is written as
     * "NaN".
     */
    private float missingValue;
    /**
     * False by default, so missing values are left out unless setExportMissingValue(true) is
     * called.
     */
    private boolean exportMissing;

    /**
     * Opening the FileOutputStream creates or truncates the file right away, even if write is
     * never called.
     */
    public EaTimeSeriesWriter(File aFile)
        throws WorkflowPluginException
    {
        if (aFile == null) throw new NullPointerException("Argument 'aFile' missing");

        try
        {
            // The same UTF-8 writer is handed to the serializer, so closing it also ends the XML
            // output.
            fileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(aFile), "UTF-8"));

            XMLSerializer dataSerializer = new XMLSerializer();
            // The true argument turns indenting on, and setIndent(2) gives two spaces per nesting
            // level.
            OutputFormat dataOutputFormat = new OutputFormat("XML", "UTF-8", true);
            dataOutputFormat.setIndent(2);
            dataSerializer.setOutputFormat(dataOutputFormat);
            dataSerializer.setOutputCharStream(fileWriter);
            dataWriter = dataSerializer.asContentHandler();

            this.unitConverters = null;
            this.currentUnitConverter = null;
            this.flagConverter = null;
            this.missingValue = Float.NaN;
        }
        catch (IOException ioe)
        {
            // IOException from opening the file is wrapped so that callers deal with a single
            // plugin exception type.
            throw new WorkflowPluginException(ioe.getMessage(), ioe);
        }
    }

    public EaTimeSeriesWriter(File aFile, UnitConversions aUnitConversions, FlagConversions aFlagConversions)
        throws WorkflowPluginException
    {
        // Conversions are set after the base constructor has already reset them to null; either
        // may itself be null, which turns that conversion off.
        this(aFile);
        unitConverters = aUnitConversions;
        flagConverter = aFlagConversions;
    }

    public EaTimeSeriesWriter(String aFileName)
        throws WorkflowPluginException
    {
        this(new File(aFileName));
    }

    public EaTimeSeriesWriter(String aFileName, UnitConversions aUnitConversions, FlagConversions aFlagConversions)
        throws WorkflowPluginException
    {
        this(new File(aFileName), aUnitConversions, aFlagConversions);
    }

    /**
     * A null zone is ignored, which keeps the current zone (GMT unless it was changed before).
     */
    public void setTimeZone(TimeZone aTimeZone)
    {
        if (aTimeZone == null) return;
        dateFormat.setTimeZone(aTimeZone);
        timeFormat.setTimeZone(aTimeZone);
    }

    public void setMissingValue(float aValue)
    {
        missingValue = aValue;
    }

    public void setExportMissingValue(boolean aFlag)
    {
        exportMissing = aFlag;
    }

    /**
     * Writes the whole document and then closes the file; if the serializer was never set up,
     * nothing is written and nothing is closed.
     */
    public void write(TimeSeriesArrays aTimeSeriesArrays)
        throws WorkflowPluginException
    {
        if (aTimeSeriesArrays == null) throw new NullPointerException("argument 'timeSeriesArrays' is missing");

        if (dataWriter != null)
        {
            dateFormat.setLenient(true);
            timeFormat.setLenient(true);

            writeTimeSeriesArrays(aTimeSeriesArrays);

            try
            {
                fileWriter.close();
                fileWriter = null;
            }
            catch (IOException ioe)
            {
                throw new WorkflowPluginException(ioe.getMessage(), ioe);
            }
        }
    }

    /**
     * Wraps one array in a one-element collection whose header class is EaTimeSeriesHeader, so
     * that writeTimeSeriesArrays' assertion and its header casts hold.
     */
    public void write(TimeSeriesArray aTimeSeriesArray)
        throws WorkflowPluginException
    {
        if (aTimeSeriesArray == null) throw new NullPointerException("argument 'timeSeriesArray' is missing");

        TimeSeriesArrays ltimeSeriesArrays = new TimeSeriesArrays(EaTimeSeriesHeader.class, 1);
        ltimeSeriesArrays.add(aTimeSeriesArray);

        write(ltimeSeriesArrays);
    }

    /**
     * Requires EaTimeSeriesHeader headers and no coverages; with assertions off, another header
     * type fails at the cast in writeTimeSeriesArray.
     */
    private void writeTimeSeriesArrays(TimeSeriesArrays aTimeSeriesArrays)
        throws WorkflowPluginException
    {
        assert aTimeSeriesArrays.getHeaderClass() == EaTimeSeriesHeader.class;
        assert !aTimeSeriesArrays.containsCoverages();

        AttributesImpl atts = new AttributesImpl();

        try
        {
            dataWriter.startDocument();

            // The namespace declarations are passed as ordinary attributes, so the prefixed md:
            // element names below are written literally.
            atts.addAttribute("", "xmlns", "xmlns", "CDATA", "http://www.environment-agency.gov.uk/XMLSchemas/EATimeSeriesDataExchangeFormat");
            atts.addAttribute("", "xmlns:md", "xmlns:md", "CDATA", "http://www.environment-agency.gov.uk/XMLSchemas/EAMetadataFormat");
            atts.addAttribute("", "xmlns:xsi", "xmlns:xsi", "CDATA", "http://www.w3.org/2001/XMLSchema-instance");
            atts.addAttribute("", "xsi:schemaLocation", "xsi:schemaLocation", "CDATA", "http://www.environment-agency.gov.uk/XMLSchemas/EATimeSeriesDataExchangeFormat EATimeSeriesDataExchangeFormat.xsd");
            dataWriter.startElement("", "EATimeSeriesDataExchangeFormat", "EATimeSeriesDataExchangeFormat", atts);

            dataElement("", "md:Publisher", "Environment Agency");
            dataElement("", "md:Source", "National Flood Forecasting System (NFFS)");
            dataElement("", "md:Description", getDescription(aTimeSeriesArrays));

            // md:Creator and md:Identifier are written only when the matching global property is
            // set.
            String explorerCaption = GlobalProperties.get("EXPLORER_SYSTEMCAPTION");
            if (explorerCaption != null) dataElement("", "md:Creator", explorerCaption);

            // The export moment is taken from the system clock and written in the configured time
            // zone.
            Date now = new Date(System.currentTimeMillis());
            dataElement("", "md:Date", dateFormat.format(now));
            dataElement("", "md:Time", timeFormat.format(now));

            String identifier = GlobalProperties.get("IDENTIFIER");
            if (identifier != null) dataElement("", "md:Identifier", identifier);

            for (int i = 0, n = aTimeSeriesArrays.size(); i < n; i++)
            {
                writeTimeSeriesArray(aTimeSeriesArrays.get(i));
            }

            dataWriter.endElement("", "EATimeSeriesDataExchangeFormat", "EATimeSeriesDataExchangeFormat");
            dataWriter.endDocument();
        }
        catch (SAXException saxe)
        {
            throw new WorkflowPluginException(saxe.getMessage(), saxe);
        }
    }

    /**
     * Returns the description of the first EA header that has one, in array order; when none has
     * one, a fixed default text is used.
     */
    private String getDescription(TimeSeriesArrays timeSeriesArrays)
    {
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++)
        {
            TimeSeriesHeader header = timeSeriesArrays.get(i).getHeader();
            if (header instanceof EaTimeSeriesHeader)
            {
                EaTimeSeriesHeader eaTimeSeriesHeader = (EaTimeSeriesHeader) header;
                if (eaTimeSeriesHeader.getDescription() != null) return eaTimeSeriesHeader.getDescription();
            }
        }
        return "Export of NFFS Automated Forecast to RTS";
    }

    /**
     * Emits one Station element that contains one SetofValues element; the values are converted
     * with the unit converter that getUnitType picks here, before writeEvents runs.
     */
    private void writeTimeSeriesArray(TimeSeriesArray aTimeSeriesArray)
        throws WorkflowPluginException
    {
        EaTimeSeriesHeader header = (EaTimeSeriesHeader) aTimeSeriesArray.getHeader();

        try
        {
            AttributesImpl atts = new AttributesImpl();

            // The fourth argument of each addAttribute call is the schema type name of the
            // attribute and is not checked here.
            atts.addAttribute("", "stationReference", "stationReference", "String_60Type", header.getLocationId());

            String systemName = FewsInstance.getName();
            // The region comes from the running system's name; when the name maps to no region,
            // the attribute is left out.
            String region = getEARegion(systemName);
            if (region != null) atts.addAttribute("", "region", "region", "RegionType", region);

            final String stationName = header.getLocationName();
            // A missing location name is written as a fixed placeholder, so that stationName is
            // always present.
            if (stationName == null)
                atts.addAttribute("", "stationName", "stationName", "String_180Type", "===UNKNOWN===");
            else
                atts.addAttribute("", "stationName", "stationName", "String_180Type", stationName);

            dataWriter.startElement("", "Station", "Station", atts);
            // The attribute list is reused for SetofValues and must be cleared first, or the
            // Station attributes would be carried over.
            atts.clear();

            atts.addAttribute("", "parameter", "parameter", "ParameterType", header.getParameterId());
            // Only the first qualifier is written; any further qualifiers are dropped without
            // notice.
            if (header.getQualifierCount() > 0)
                atts.addAttribute("", "qualifier", "qualifier", "ParameterQualifierType", header.getQualifierId(0));
            atts.addAttribute("", "dataType", "dataType", "DataTypeType", header.getDataType());
            atts.addAttribute("", "period",   "period",   "DataPeriodIntervalType", header.getTimeUnit());
            atts.addAttribute("", "characteristic", "characteristic", "CharacteristicType", "Forecast");
            // Must run before writeEvents, because it sets currentUnitConverter for this series.
            atts.addAttribute("", "units", "units", "UnitsType", getUnitType(header.getUnit()));

            // An empty array gets no start or end attributes.
            if (aTimeSeriesArray.size() > 0)
            {
                Date date = new Date();

                date.setTime(aTimeSeriesArray.getStartTime());
                atts.addAttribute("", "startDate", "startDate", "xsd:date", dateFormat.format(date));
                atts.addAttribute("",      "startTime", "startTime", "xsd:time", timeFormat.format(date));

                date.setTime(aTimeSeriesArray.getEndTime());
                atts.addAttribute("", "endDate", "endDate", "xsd:date", dateFormat.format(date));
                atts.addAttribute("", "endTime", "endTime", "xsd:time", timeFormat.format(date));
            }

            dataWriter.startElement("", "SetofValues", "SetofValues", atts);

            writeEvents(aTimeSeriesArray);

            dataWriter.endElement("", "SetofValues", "SetofValues");
            dataWriter.endElement("", "Station",     "Station");
        }
        catch (SAXException saxe)
        {
            throw new WorkflowPluginException(saxe.getMessage(), saxe);
        }
    }

    /**
     * Lower-cases the name, keeps only the part before the first underscore, and maps four known
     * names to region labels. For example, "NorthWest_Test" becomes "northwest" and then "North
     * West"; any other name gives null.
     */
    private  String getEARegion(String systemName)
    {
        if (systemName == null) return null;

        systemName = systemName.toLowerCase();

        int separatorIndex = systemName.indexOf('_');
        if (separatorIndex != -1) systemName = systemName.substring(0, separatorIndex);

        if (systemName.equals("midlands"))  return "Midland";
        if (systemName.equals("northeast")) return "North East";
        if (systemName.equals("northwest")) return "North West";
        if (systemName.equals("southern"))  return "Southern";

        return null;
    }

    /**
     * With converters configured, it replaces the unit by the converter's output unit type and
     * stores that converter for the values. Without them, the unit is returned as it is and
     * currentUnitConverter keeps its earlier value.
     */
    private String getUnitType(String unit)
    {
        if (unitConverters != null)
        {
            currentUnitConverter = unitConverters.getUnitConverter(unit);
            return currentUnitConverter.getOutputUnitType();
        }
        else return unit;
    }

    private void writeEvents(TimeSeriesArray aTimeSeriesArray)
        throws WorkflowPluginException
    {
        Date date = new Date();
        // Always three decimals with a US dot, whatever the default locale: 1.23456 is written as
        // "1.235" and 2 as "2.000".
        NumberFormat numberFrm = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
        AttributesImpl atts    = new AttributesImpl();
        String valueString     = null;

        for (int idx = 0; idx < aTimeSeriesArray.size(); idx++)
        {                          
            // A missing value is written only when exportMissing is set; otherwise the event is
            // skipped entirely.
            if ( exportMissing || !aTimeSeriesArray.isMissingValue(idx))
            {
                // The attribute list is reused for every event, so it is cleared here before this
                // event's date, time and flag are added.
                atts.clear();

                try
                {
                    date.setTime(aTimeSeriesArray.getTime(idx));
                    atts.addAttribute("", "date", "date", "xsd:date", dateFormat.format(date));
                    atts.addAttribute("", "time", "time", "xsd:time", timeFormat.format(date));
                    
                    // The flag is converted first, and only the converted value is checked against
                    // the valid range.
                    int flagValue = convertFlagValue(aTimeSeriesArray.getFlag(idx));
                    if (isValidFlag(flagValue)) atts.addAttribute("", "flag1", "flag1", "DataQualityFlagType", String.valueOf(flagValue));

                    if (aTimeSeriesArray.isMissingValue(idx))
                    {
                        // Missing values get the configured missing value text, without unit
                        // conversion or decimal formatting.
                        dataElement("", "Value", atts, String.valueOf(missingValue));
                    }
                    else
                    {
                        valueString = String.valueOf(numberFrm.format(convertUnitValue(aTimeSeriesArray.getValue(idx))));
                        dataElement("", "Value", atts, valueString);
                    }
                }
                catch (SAXException saxe)
                {
                    throw new WorkflowPluginException(saxe.getMessage(), saxe);
                }
            }
        }
    }

    /**
     * Accepts flags 1 to 67 inclusive; 0, negatives and values of 68 or more leave out the flag1
     * attribute.
     */
    private boolean isValidFlag(int flag)
    {
        return flag > 0 && flag < 68;
    }

    private float convertUnitValue(float value)
    {
        if (currentUnitConverter != null)
        {
            return currentUnitConverter.convert(value);
        }
        else
            return value;
    }

    /**
     * Without a flag converter, the byte is widened unchanged, so a negative byte stays negative
     * and fails isValidFlag.
     */
    private int convertFlagValue(byte flagValue)
    {
        if (flagConverter != null)
        {
           return flagConverter.convert(flagValue);
        }
        else
            return flagValue;
    }

    /**
     * Only needed when write was never called or failed before closing, because a successful write
     * already closes the file and sets fileWriter to null.
     */
    public void close()
        throws java.io.IOException
    {
        if (fileWriter != null) fileWriter.close();
    }

    private void dataElement(String aNamespaceUri, String aLocalName, String aText)
        throws SAXException
    {
        dataElement(aNamespaceUri, aLocalName, null, aText);
    }

    /**
     * The qualified name is passed as empty, so the serializer works from the local name; a null
     * attribute list is passed through by the three-argument overload.
     */
    private void dataElement(String aNamespaceUri, String aLocalName, Attributes atts, String aText)
        throws SAXException
    {
        dataWriter.startElement(aNamespaceUri, aLocalName, "", atts);
        dataWriter.characters(aText.toCharArray(), 0, aText.length());
        dataWriter.endElement(aNamespaceUri, aLocalName, "");
    }
}
