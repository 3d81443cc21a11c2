/*
 * Streams time series arrays into a UTF-8 XML file through a SAX serializer. The constructor opens
 * the file and wraps it in a ContentHandler. write then builds the whole document in one pass: a
 * root element with namespace attributes and metadata, then one Station element holding a
 * SetofValues element for each array, and finally it closes the file. Unit conversion carries
 * state: getUnitType, called while the SetofValues attributes are built, stores the converter that
 * writeEvents then applies to every value of that array. All timestamps go through two shared
 * formatters that use GMT unless setTimeZone replaces it.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.common.EaTimeSeriesHeader;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Writes a time series data array to an environment agency XML file format
 */
public class EaTimeSeriesWriter extends XMLFilterImpl {
    /**
     * SAX handler produced by the serializer; every element and text node goes through it, and
     * write does nothing when it is null.
     */
    private ContentHandler dataWriter = null;
    /**
     * Underlying UTF-8 character stream; write sets it to null after closing it, so a later
     * close() does nothing.
     */
    private BufferedWriter fileWriter = null;
    private UnitConversions unitConverters;
    /**
     * Converter for the array being written, set by getUnitType and read by convertUnitValue; it
     * stays null when no unit conversions were given.
     */
    private UnitConversion currentUnitConverter;
    private FlagConversions flagConverter;
    /**
     * Shared by the metadata, the range attributes and each event; SimpleDateFormat instances are
     * not thread-safe, so one writer must not be used by several threads at once.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Written through String.valueOf, so the NaN default appears in the file as "NaN".
     */
    private float missingValue;
    /**
     * Defaults to false, so missing values are skipped unless the caller enables exporting them.
     */
    private boolean exportMissing;

    public EaTimeSeriesWriter(File file) throws WorkflowPluginException {
        if (file == null)
            throw new NullPointerException("Argument 'aFile' missing");

        try {
            // FileOutputStream creates or truncates the file right away, so constructing a writer
            // replaces an existing file even if write is never called.
            this.fileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));

            XMLSerializer serializer = new XMLSerializer();
            // The third argument turns on indenting, and setIndent makes each nesting level two
            // spaces deep.
            OutputFormat of = new OutputFormat("XML", "UTF-8", true);
            of.setIndent(2);
            serializer.setOutputFormat(of);
            serializer.setOutputCharStream(this.fileWriter);

            this.dataWriter = serializer.asContentHandler();

            this.unitConverters = null;
            this.currentUnitConverter = null;
            this.flagConverter = null;

            // GMT is the default zone for every written date and time until setTimeZone is called.
            this.dateFormat.setTimeZone(DateUtils.GMT);
            this.timeFormat.setTimeZone(DateUtils.GMT);

            this.missingValue = Float.NaN;
        } catch (IOException e) {
            // A failure to open the file or to set up the UTF-8 encoding reaches the caller as a
            // WorkflowPluginException.
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }

    public EaTimeSeriesWriter(File file, UnitConversions unitConverters, FlagConversions timeSeriesFlagConverter) throws WorkflowPluginException {
        // The delegated constructor sets both converters to null first, so passing null here
        // leaves unit and flag conversion off.
        this(file);

        // Set timeseries value conversion capability.
        this.unitConverters = unitConverters;

        // Set timeseries attribute flag conversion capability.
        this.flagConverter = timeSeriesFlagConverter;
    }

    public EaTimeSeriesWriter(String fileName) throws WorkflowPluginException {
        this(new File(fileName));
    }

    public EaTimeSeriesWriter(String fileName, UnitConversions unitConverters, FlagConversions timeSeriesFlagConverter) throws WorkflowPluginException {
        this(new File(fileName), unitConverters, timeSeriesFlagConverter);
    }

    /**
     * A null zone is ignored and the previous zone (GMT by default) is kept.
     */
    public void setTimeZone(TimeZone timeZone) {
        if (timeZone == null)
            return;

        this.dateFormat.setTimeZone(timeZone);
        this.timeFormat.setTimeZone(timeZone);
    }

    /**
     * Sets the caller defined 'Missing Value' flag to the data value to be exported.
     * Used only if the exportMissingValue property 'isExportMissingValue' value is true.
     * @param value	Caller specified 'Missing Value' flag.  Default Float.Nan (Not A Number).
     */
    public void setMissingValue(float value){
    	this.missingValue = value;
    }
    /**
     * Property to control whether missing values are exported, using the
     * caller defined 'Missing Value' flag, or skipped.
     * @param value boolean True value will cause missing values to be exported.
     */
    public void setExportMissingValue(boolean value){
    	this.exportMissing = value;
    }
    /**
     * The file is complete only after this returns, because closing the stream here flushes the
     * buffered serializer output.
     */
    public void write(TimeSeriesArrays timeSeriesArrays) throws WorkflowPluginException {
        if (timeSeriesArrays == null)
            throw new NullPointerException("argument 'timeSeriesArrays' is missing");

        if (this.dataWriter != null) {
            this.dateFormat.setLenient(true);
            this.timeFormat.setLenient(true);
            writeTimeSeriesArrays(timeSeriesArrays);
            try {
                // Nulling the field after closing makes a later close() call a no-op instead of
                // closing the stream twice.
                this.fileWriter.close();
                this.fileWriter = null;
            } catch (IOException e) {
                throw new WorkflowPluginException(e.getMessage(), e);
            }
        }
    }

    // light weight version
    public void write(TimeSeriesArray timeSeriesArray) throws WorkflowPluginException {
        if (timeSeriesArray == null)
            throw new NullPointerException("argument 'timeSeriesArray' is missing");

        // Wraps the single array in a one-element collection declared with EaTimeSeriesHeader,
        // which matches the header class asserted in writeTimeSeriesArrays.
        TimeSeriesArrays tsas = new TimeSeriesArrays(EaTimeSeriesHeader.class, 1);
        tsas.add(timeSeriesArray);
        write(tsas);
    }

    private void writeTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays) throws WorkflowPluginException {
        // These checks run only when JVM assertions are enabled; otherwise a header of another
        // type fails later at the cast in writeTimeSeriesArray.
        assert timeSeriesArrays.getHeaderClass() == EaTimeSeriesHeader.class;
        assert !timeSeriesArrays.containsCoverages();

        AttributesImpl atts = new AttributesImpl();

        try {
            this.dataWriter.startDocument();
            // Namespace declarations and the schema location are added as plain attributes of the
            // root element.
            atts.addAttribute("", "xmlns", "xmlns", "CDATA", "http://www.environment-agency.gov.uk/XMLSchemas/EATimeSeriesDataExchangeFormat");
            atts.addAttribute("", "xmlns:md", "xmlns:md", "CDATA", "http://www.environment-agency.gov.uk/XMLSchemas/EAMetadataFormat");
            atts.addAttribute("", "xmlns:xsi", "xmlns:xsi", "CDATA", "http://www.w3.org/2001/XMLSchema-instance");
            atts.addAttribute("", "xsi:schemaLocation", "xsi:schemaLocation", "CDATA", "http://www.environment-agency.gov.uk/XMLSchemas/EATimeSeriesDataExchangeFormat EATimeSeriesDataExchangeFormat.xsd");
            this.dataWriter.startElement("", "EATimeSeriesDataExchangeFormat", "EATimeSeriesDataExchangeFormat", atts);

            // Metadata comes in a fixed order: Publisher, Source, Description, optional Creator,
            // Date, Time, optional Identifier.
            dataElement("", "md:Publisher", "Environment Agency");
            dataElement("", "md:Source", "National Flood Forecasting System (NFFS)");
            dataElement("", "md:Description", getDescription(timeSeriesArrays));

            // Creator and Identifier are written only when the matching global property is set.
            String explorerSystemCaption = GlobalProperties.get("EXPLORER_SYSTEMCAPTION");
            if (explorerSystemCaption != null)
                dataElement("", "md:Creator", explorerSystemCaption);
            // Date and Time are formatted from one Date object, so both describe the same instant.
            Date date = new Date(System.currentTimeMillis());
            dataElement("", "md:Date", this.dateFormat.format(date));
            dataElement("", "md:Time", this.timeFormat.format(date));
            String fcImportId = GlobalProperties.get("IDENTIFIER");
            if (fcImportId != null)
                dataElement("", "md:Identifier", fcImportId);
            int n = timeSeriesArrays.size();

            for (int i = 0; i < n; i++) {
                TimeSeriesArray array = timeSeriesArrays.get(i);
                writeTimeSeriesArray(array);
            }

            this.dataWriter.endElement("", "EATimeSeriesDataExchangeFormat", "EATimeSeriesDataExchangeFormat");
            this.dataWriter.endDocument();
        } catch (SAXException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }

    /**
     * Returns the first non-null description in array order, e.g. headers with descriptions null,
     * "A", "B" give "A". Headers of another type are skipped, and the fixed text is used when none
     * has a description.
     */
    private String getDescription(TimeSeriesArrays timeSeriesArrays) {
    	int n = timeSeriesArrays.size();
	    for (int i = 0; i < n; i++ ) {
	    	TimeSeriesArray timeSeriesArray = timeSeriesArrays.get( i );
		    TimeSeriesHeader timeSeriesHeader = timeSeriesArray.getHeader();
	    	
		    if (timeSeriesHeader instanceof EaTimeSeriesHeader ) {
		    	EaTimeSeriesHeader eaHeader = ( EaTimeSeriesHeader )timeSeriesHeader;
		    	if ( eaHeader.getDescription() != null ) {
		    		return eaHeader.getDescription();
		    	}
		    }		    	
    	}
    	return "Export of NFFS Automated Forecast to RTS";
    }
    
    private void writeTimeSeriesArray(TimeSeriesArray timeSeriesFloatArray) throws WorkflowPluginException {
        EaTimeSeriesHeader header = (EaTimeSeriesHeader) timeSeriesFloatArray.getHeader();

        try {
            AttributesImpl atts = new AttributesImpl();
            atts.addAttribute("", "stationReference", "stationReference", "String_60Type", header.getLocationId());

            // The region attribute comes from the instance name and is left out when getEARegion
            // finds no mapping.
            String name = getEARegion(FewsInstance.getName());
            if (name != null) {
                atts.addAttribute("", "region", "region", "RegionType", name);
            }

            String stationName = header.getLocationName();
            // A missing location name is written as a fixed placeholder, so the stationName
            // attribute is always present.
            if (stationName == null) {
                atts.addAttribute("", "stationName", "stationName", "String_180Type", "===UNKNOWN===");
            } else {
                atts.addAttribute("", "stationName", "stationName", "String_180Type", stationName);
            }

            this.dataWriter.startElement("", "Station", "Station", atts);

            atts.clear();
            atts.addAttribute("", "parameter", "parameter", "ParameterType", header.getParameterId());
            if (header.getQualifierCount() > 0) {
                // only the first qualifier is exported
                atts.addAttribute("", "qualifier", "qualifier", "ParameterQualifierType", header.getQualifierId(0));
            }
            atts.addAttribute("", "dataType", "dataType", "DataTypeType", header.getDataType());
            atts.addAttribute("", "period", "period", "DataPeriodIntervalType", header.getTimeUnit());
            atts.addAttribute("", "characteristic", "characteristic", "CharacteristicType", "Forecast");
            // getUnitType also selects the converter that writeEvents uses below, so it must run
            // before the events are written; otherwise values would be converted with the previous
            // array's converter.
            atts.addAttribute("", "units", "units", "UnitsType", getUnitType(header.getUnit()));
            // An empty array gets no start or end attributes, so its start and end times are never
            // read.
            if (timeSeriesFloatArray.size() > 0) {
                Date date = new Date();
                date.setTime(timeSeriesFloatArray.getStartTime());
                atts.addAttribute("", "startDate", "startDate", "xsd:date", this.dateFormat.format(date));
                atts.addAttribute("", "startTime", "startTime", "xsd:time", this.timeFormat.format(date));

                date.setTime(timeSeriesFloatArray.getEndTime());
                atts.addAttribute("", "endDate", "endDate", "xsd:date", this.dateFormat.format(date));
                atts.addAttribute("", "endTime", "endTime", "xsd:time", this.timeFormat.format(date));
            }

            this.dataWriter.startElement("", "SetofValues", "SetofValues", atts);
            writeEvents(timeSeriesFloatArray);
            this.dataWriter.endElement("", "SetofValues", "SetofValues");

            this.dataWriter.endElement("", "Station", "Station");

        } catch (SAXException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }

    /**
     * Matches four instance names without regard to case, e.g. "NorthEast" gives "North East". Any
     * other name, including "North East" with a space, gives null.
     */
    private String getEARegion(String aRegion) {
        if (aRegion == null) {
            return null;
        }

        String lcRegion = aRegion.toLowerCase();
        if (lcRegion.equals("midlands")){
            return "Midland";
            }else if (lcRegion.equals("northeast")){
            return "North East";
            }else if(lcRegion.equals("northwest")){
            return "North West";
            }else if(lcRegion.equals("southern")){
            return "Southern";
        	}else{
        	return null;
    	}
    }

    /**
     * Looks up the unit converter for the time series unit and remembers it for
     * the value conversion of the current array.
     *
     * @param tsArrayUnit
     * @return output unit type of the converter, or the given unit when no converters are set.
     */
    private String getUnitType(String tsArrayUnit){

    	String unitIndex;

    	// Without converters the unit is passed through and currentUnitConverter is left as it
    	// was.
    	if(unitConverters!= null){
    		this.currentUnitConverter  = unitConverters.getUnitConverter(tsArrayUnit);
    		unitIndex = this.currentUnitConverter.getOutputUnitType();

    		return unitIndex;
    	}else{
    		return tsArrayUnit;
    	}
    }

    private void writeEvents(TimeSeriesArray array) throws WorkflowPluginException {
        int i;
        Date date = new Date();
        // US symbols keep the decimal separator a point in any default locale, and the pattern
        // rounds to three decimals, e.g. 1.23456 becomes "1.235".
        NumberFormat numberFormat = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
        AttributesImpl atts = new AttributesImpl();

        for (i = 0; i < array.size(); ++i) {
            // Missing entries are written only when exportMissing is set; present values are
            // always written.
            if(this.exportMissing || !array.isMissingValue(i)){
	            atts.clear();
	            try {
	                date.setTime(array.getTime(i));
	                atts.addAttribute("", "date", "date", "xsd:date", this.dateFormat.format(date));
	                atts.addAttribute("", "time", "time", "xsd:time", this.timeFormat.format(date));
	                // The flag is converted first and then range-checked, so the flag1 attribute
	                // appears only for converted values from 1 to 67.
	                int flagValue = convertFlagValue(array.getFlag(i));
	    			if (isValidFlag(flagValue)) {
	    				atts.addAttribute("", "flag1", "flag1", "DataQualityFlagType", String.valueOf(flagValue));
	    			}
	    			if (array.isMissingValue(i)){
	    				// String.valueOf is used instead of the three-decimal format, so -999 is
	    				// written as "-999.0".
	    				float missing = this.missingValue; //override the missing value flag with this depending on isMissing flag
	    				dataElement("", "Value", atts, String.valueOf(missing));
	    			} else {
		                float value = convertUnitValue(array.getValue(i));
		                dataElement("", "Value", atts, String.valueOf(numberFormat.format(value)));
	    			}
	            } catch (SAXException e) {
	                throw new WorkflowPluginException(e.getMessage(), e);
	            }
            }
        }
    }

    /**
     * @param flagValue
     * @return boolean indicates if a flag value is included in NFFS.
     */
    private boolean isValidFlag(int flagValue) {
        // The accepted range is 1 to 67 inclusive; 0, negative values and 68 or higher are
        // dropped.
        return flagValue > 0 && flagValue < 68;
    }

    private float convertUnitValue(float aValue) {
        if (this.currentUnitConverter != null)
            return this.currentUnitConverter.convert(aValue);
        else
            return aValue;
    }

    /**
     * @param flagValue
     * @return converted flagValue
     */
    private int convertFlagValue(byte flagValue) {
        // Without a converter the byte is widened to int unchanged, so a negative byte stays
        // negative and fails isValidFlag.
        if (this.flagConverter != null) {
            return this.flagConverter.convert(flagValue);
        } else
            return flagValue;
    }

    /**
     * After a successful write the field is already null; this call matters when write was never
     * called or failed part way.
     */
    public void close() throws IOException {
        if (this.fileWriter != null)
            this.fileWriter.close();
    }

    private void dataElement(String uri, String localName, String data) throws SAXException {
        dataElement(uri, localName, null, data);
    }

    /**
     * The element name is passed as localName with an empty qName and no namespace URI. The data
     * must not be null, and every caller in this class passes a non-null string.
     */
    private void dataElement(String uri, String localName, Attributes atts, String data) throws SAXException {
        this.dataWriter.startElement(uri, localName, "", atts);
        this.dataWriter.characters(data.toCharArray(), 0, data.length());
        this.dataWriter.endElement(uri, localName, "");
    }
}
