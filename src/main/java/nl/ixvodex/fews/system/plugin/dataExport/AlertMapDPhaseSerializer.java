/*
 * Writes time series content as an XML alert message: one root element holding a header, a
 * regions_details section and a regions_summary section. serialize must run first, because it sets
 * up the date formats and the SAX content handler that every later write method emits through.
 * Regions come from one insertion-ordered map of location ids, built once in writeDocument and
 * walked by both sections, so they list regions in the same order. Details give each region's raw
 * values per content time. The summary gives each region's maximum value per day interval, using
 * day boundaries from getIncludingPeriod.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import java.io.IOException;
import java.util.Date;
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

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class AlertMapDPhaseSerializer implements TextSerializer<TimeSeriesContent> 
{
    private static final Logger log = Logger.getLogger(TimeSeriesExportContent.class);

    /**
     * Null until serialize assigns it; dataElement and every fill method write through this
     * handler, so none of them can run first.
     */
    private ContentHandler contentHandler = null;
	/**
	 * Hour-resolution format for the header dates and the regions_details attributes; dateFormat
	 * below is day-resolution and used only for regions_summary.
	 */
	private FastDateFormat dateTimeFormat = null;
    private FastDateFormat dateFormat  = null;    

	/**
	 * These names serve both as element names in the header and as keys looked up in the metadata
	 * map.
	 */
	private static final String AUTHOR  			= "author";
	private static final String TYPE  				= "type";
	private static final String MODELNAME  			= "modelname";
	private static final String DRIVINGDATA			= "drivingdata";
	private static final String FORECASTSTART  		= "forecaststart";
	private static final String FORECASTEND  		= "forecastend";
	private static final String DATE_OF_EXPIRATION  = "date_of_expiration";
    
	/**
	 * Metadata from setMetadata; while it is null, every header field written from it becomes "-".
	 */
	@Deprecated
    private Map<String, String> map                 = null;
    
    @Override
    public void serialize(TimeSeriesContent content, LineWriter writer, String virtualFileName) throws Exception 
    {
    	// Both formats are rebuilt on each call in the content's default time zone, so output
    	// times follow that zone.
    	dateTimeFormat            = FastDateFormat.getInstance("yyyyMMddHH", content.getDefaultTimeZone(), Locale.US, dateTimeFormat);
    	dateFormat                = FastDateFormat.getInstance("yyyyMMdd",   content.getDefaultTimeZone(), Locale.US, dateFormat);        
        
    	// Makes missing values print as -1, the same text written for regions that have no
    	// matching series.
    	content.setMissingValue(-1f);//sets the missingvalue setting to -1
        // Indented UTF-8 XML goes directly to the writer's character stream as the handler
        // receives events.
        XMLSerializer serializer = new XMLSerializer();
        OutputFormat of = new OutputFormat("XML", "UTF-8", true);
        serializer.setOutputFormat(of);
        serializer.setOutputCharStream(writer);
        contentHandler = serializer.asContentHandler();
        //Create XML document
        writeDocument(content);
    }

    private void writeDocument(TimeSeriesContent timeSeriesContent) throws Exception
    {
        contentHandler.startDocument();
        // This empty attribute set is shared by the root and header start tags.
        AttributesImpl atts = new AttributesImpl();
        
        contentHandler.startElement("", "alert_message", "alert_message", atts);//can set namespaces and local name
        contentHandler.startElement(null, "header", "header", atts);

        //using the following global attributes
        dataElement(null, AUTHOR, getGlobalAttribute(map, AUTHOR, "-"));//Authors
        dataElement(null, TYPE, getGlobalAttribute(map, TYPE, "-"));
        dataElement(null, MODELNAME, getGlobalAttribute(map, MODELNAME, "-"));
        dataElement(null, DRIVINGDATA, getGlobalAttribute(map, DRIVINGDATA, "-"));
        //getting start date and formating it
        Date startDate = timeSeriesContent.getContentPeriod().getStartDate();
        dataElement(null, FORECASTSTART, dateTimeFormat.format(startDate));
        //getting end date and formating
        Date endDate = timeSeriesContent.getContentPeriod().getEndDate();
        dataElement(null, FORECASTEND, dateTimeFormat.format(endDate));
        // getting the dateOfExpiration and formating
        dataElement(null, DATE_OF_EXPIRATION, dateTimeFormat.format(startDate.getTime()+10*24*3600*1000));
        contentHandler.endElement(null, null, "header");
        
        //creating and populating the map with a unique locationId. locationId is the key.
        //region_short  	= locationId
        //region			= locationName
        LinkedHashMap<String, TimeSeriesHeader> locationMap = new LinkedHashMap<String, TimeSeriesHeader>();
		final int n = timeSeriesContent.getTimeSeriesCount();
        TimeSeriesHeader header;
        for (int i = 0; i < n; i++) {
            timeSeriesContent.setTimeSeriesIndex(i);
            header = timeSeriesContent.getTimeSeriesHeader();
            if(!locationMap.containsKey(header.getLocationId()))
            	locationMap.put(header.getLocationId(), header);
        }
        // SAX takes attributes together with startElement, so they are computed before the tag is
        // opened.
        AttributesImpl regionAtts = fillRegionsDetailsAttributesBuffer(timeSeriesContent);
        contentHandler.startElement(null, "regions_details", "regions_details", regionAtts);
        fillAlertDetails(locationMap, timeSeriesContent);//uses already created map for data.
        contentHandler.endElement(null, null, "regions_details");
        
        //Calculating the day boundaries for the summary
        long[]times = getIncludingPeriod(timeSeriesContent);    
        AttributesImpl regionSummaryAtts = fillRegionsSummaryAttributesBuffer(times);
        contentHandler.startElement(null, "regions_summary", "regions_summary", regionSummaryAtts);
//      using the same map
        fillAlertSummary(locationMap,timeSeriesContent,times);
        contentHandler.endElement(null, null, "regions_summary");
        
        contentHandler.endElement(null, null, "alert_message");
        contentHandler.endDocument();
    }
    
    //creating the attributes for an alert element using the locationId and location name.
    private  AttributesImpl fillAlertRegionsDetailsAttributesBuffer(String location,String locationName)
    {
        AttributesImpl attributesBuffer = new AttributesImpl();
    	attributesBuffer.clear();
        // region_short carries the location id and region the location name; details and summary
        // both use this attribute pair.
        attributesBuffer.addAttribute("", "region_short", "region_short", "CDATA", location);
        attributesBuffer.addAttribute("", "region", "region", "CDATA", locationName);
        return attributesBuffer;
    }
    
    /**
     * For each region, finds the first series with that location and writes one alert element
     * whose text is that series' value at every content time.
     */
    private void fillAlertDetails(LinkedHashMap<String, TimeSeriesHeader> locationMap, TimeSeriesContent timeSeriesContent) 
    		throws SAXException, IOException
    {
		TimeSeriesHeader header;
        String[] locationSet = locationMap.keySet().toArray(new String[locationMap.size()]);
        int nStations = locationSet.length; 
        String locationName = "";
        //creating elements for individual area and adding data to it.
        for(int iStation = 0;iStation < nStations;iStation++){
			String locationId = locationMap.get(locationSet[iStation]).getLocationId();
			boolean isTimeSeriesFound = false;
			int n = timeSeriesContent.getTimeSeriesCount();        
			for (int i = 0; i < n; i++) {
			    timeSeriesContent.setTimeSeriesIndex(i);
			    header = timeSeriesContent.getTimeSeriesHeader();
			    // The break leaves the content's series index on the matching series, and the
			    // value loop below reads from whichever series is current, so it depends on this.
			    if(header.locationIdEquals(locationId)){
			    	locationName = header.getLocationName();
			    	isTimeSeriesFound = true;
			    	break;
			    }
			}
			AttributesImpl alertAttr = fillAlertRegionsDetailsAttributesBuffer(locationId, locationName);
			contentHandler.startElement(null, "alert", "alert", alertAttr);
			//if timeSeries is not found still write out alerts but with mv values
			StringBuilder buffer = new StringBuilder(10);
			//first write a new line
			buffer.append('\n');
			if (isTimeSeriesFound){
				int n1 = timeSeriesContent.getContentTimeCount();
				for (int i = 0; i < n1; i++) {
				    timeSeriesContent.setContentTimeIndex(i);
					buffer.append(timeSeriesContent.getValue('.'));
					//put spaces between values
					buffer.append(' ');
				}
			}
			else {
				// With no matching series, one "-1 " is written per content time, so the row has
				// as many entries as a found series would.
				int n1 = timeSeriesContent.getContentTimeCount();
				for (int i = 0; i < n1; i++) {
				    buffer.append("-1 ");
				}
			}
			//add a trailing newline
			buffer.append('\n');
			contentHandler.characters(buffer.toString().toCharArray(),0, buffer.toString().length());
	   		// Both child elements carry the same fixed text for every alert.
	   		dataElement(null, "links", "filename");
   			dataElement(null, "alert_comment", "mean= MEAN  max=MAX   min= MIN ");
	   		contentHandler.endElement(null, null, "alert");
        }
    }

    /**
     * For each region, writes one alert element holding, for each pair of consecutive day
     * boundaries, the maximum non-missing value in that interval.
     */
    private void fillAlertSummary(LinkedHashMap<String, TimeSeriesHeader> locationMap, 
    		TimeSeriesContent timeSeriesContent,long[]times) throws SAXException, IOException
    {
		TimeSeriesHeader header;
        String[] locationSet = locationMap.keySet().toArray(new String[locationMap.size()]);
        int nStations = locationSet.length; 
        //creating elements for individual area and adding data to it.
        for(int iStation = 0;iStation < nStations;iStation++){
			String locationId = locationMap.get(locationSet[iStation]).getLocationId();
			boolean isTimeSeriesFound = false;
			String locationName = "";
			int n = timeSeriesContent.getTimeSeriesCount();        
			for (int i = 0; i < n; i++) {
			    timeSeriesContent.setTimeSeriesIndex(i);
			    header = timeSeriesContent.getTimeSeriesHeader();
			    if(header.locationIdEquals(locationId)){
			    	isTimeSeriesFound = true;
			    	locationName = header.getLocationName();
			    	break;
			    }
			}
			AttributesImpl alertAttr = fillAlertRegionsDetailsAttributesBuffer(locationId, locationName);
			StringBuilder buffer = new StringBuilder(16);
			//first write a new line
			buffer.append('\n');
			if(isTimeSeriesFound){
				int prevTime = 0;
				int n1 = times.length;
				// maximum value per day interval (times[i-1], times[i]]
				for (int i = 1; i < n1; i++) {
					// Starting at -1 means an interval with no non-missing values, or only values
					// of -1 or lower, yields -1.
					float value = -1;
					int nTimes = timeSeriesContent.getContentTimeCount();
					// The scan stops at the first time past the interval end, which is correct
					// only while content times ascend.
					for(int iTime = prevTime;iTime < nTimes;iTime++){
					    timeSeriesContent.setContentTimeIndex(iTime);
						long curTime = timeSeriesContent.getTime();
						// The interval excludes its lower boundary: with boundaries at 0h, 24h and
						// 48h, a value at exactly 24h counts toward the first day, not the second.
						if(curTime > times[i-1] && curTime <= times[i]){
							if(!timeSeriesContent.isValueMissing() && timeSeriesContent.getValue() > value)
								value = timeSeriesContent.getValue();
						}
						else if (curTime > times[i])
							break;
					}
					// The cast truncates toward zero, so a maximum of 3.9 is written as "3 ".
					buffer.append(String.valueOf((int)value) + ' ');
				}
			}
			else {
				int n1 = times.length;
				for(int i = 0;i < n1;i++){
					buffer.append(" - 1 ");
				}
			}
			buffer.append('\n');
			// Attributes and text go into a single alert element here, unlike details, which adds
			// child elements.
			dataElement(null, "alert", alertAttr,buffer.toString());
        }
    }
    /**
     * Builds a 24-hour grid anchored at the content start, moves an off-grid start or end to its
     * nearest grid time, and returns the grid times across that period as the day boundaries.
     */
    private static long[] getIncludingPeriod(TimeSeriesContent timeSeriesContent)
    {
    	Period period = timeSeriesContent.getContentPeriod();
    	long startTime = period.getStartTime();
    	long endTime = period.getEndTime();
    	//calculate includingPeriod for creating the candidate list for each interval
    	TimeStep timeStep = SimpleEquidistantTimeStep.getInstanceFromStepMillisAndStartTime(86400000, startTime);
    	if(!timeStep.isValidTime(startTime))
    		startTime = timeStep.nearestTime(startTime);
    	if(!timeStep.isValidTime(endTime))
    		endTime = timeStep.nearestTime(endTime);
    	return timeStep.createTimesArray(new Period(startTime,endTime));
    }
    
    private AttributesImpl fillRegionsDetailsAttributesBuffer(TimeSeriesContent timeSeriesContent){
    	
    	Period period = timeSeriesContent.getContentPeriod();
    	long startTime = period.getStartTime();
    	long endTime = period.getEndTime();
    	// The division is done on longs before widening to float, so fractional hours are dropped:
    	// 90 minutes gives 1.0.
    	float timeDiffinHours = (endTime-startTime)/(3600*1000);
    	AttributesImpl attributesBuffer = new AttributesImpl();
    	attributesBuffer.clear();
        attributesBuffer.addAttribute("", "start", "start", "CDATA", dateTimeFormat.format(startTime));
        attributesBuffer.addAttribute("", "end", "end", "CDATA", dateTimeFormat.format(endTime));
        attributesBuffer.addAttribute("", "deltahour", "deltahour", "CDATA", String.valueOf(1));
        // The value is the whole hour count as a float string, e.g. a 48-hour period gives "48.0",
        // while deltahour is always "1".
        attributesBuffer.addAttribute("", "nof_timesteps", "nof_timesteps", "CDATA", String.valueOf(timeDiffinHours));
        return attributesBuffer;
    }
    
    private AttributesImpl fillRegionsSummaryAttributesBuffer(long[]times){
    	// Reads the first and last boundary, so the array must not be empty.
    	long startTime = times[0];
    	long endTime = times[times.length-1];
    	// Whole days between the outer boundaries: boundaries five days apart give "5.0".
    	float timeDiffinHours = (endTime-startTime)/(1000*3600*24);
    	AttributesImpl attributesBuffer = new AttributesImpl();
    	attributesBuffer.clear();
        attributesBuffer.addAttribute("", "start", "start", "CDATA", dateFormat.format(startTime));
        attributesBuffer.addAttribute("", "end", "end", "CDATA", dateFormat.format(endTime));
        attributesBuffer.addAttribute("", "nof_days", "nof_days", "CDATA", String.valueOf(timeDiffinHours)); 
        return attributesBuffer;   
    }

    /**
     * Writes an element with no attributes.
     */
    private void dataElement(String uri, String localName, String content) throws SAXException {
        dataElement(uri, localName, null, content);
    }

    private void dataElement(String uri, String localName, Attributes atts,String content) throws SAXException {
        // The qualified name passed is empty and content must not be null, since its characters
        // are read directly.
        contentHandler.startElement(uri, localName, "", atts);
        contentHandler.characters(content.toCharArray(), 0, content.length());
        contentHandler.endElement(uri, localName, "");
    }

    /**
     * Returns the default when the map is null or lacks the key; a key mapped to null yields null.
     */
    private static String getGlobalAttribute(Map<String, String> map, final String id, String defaultValue)
    {
        String value = defaultValue;  
        if(map != null && map.containsKey(id)){
            value = map.get(id);
        }
       	return value;
    }
	
	@Deprecated
    public void setMetadata(Map<String, String> attributes) 
    {
        // Only the reference is stored; later serialize calls read this map.
        map = attributes;
    } 
}
