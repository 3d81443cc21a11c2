/*
 * Writes time series as an indented UTF-8 XML feature collection by feeding SAX events to an XML
 * serializer. For each series that is not empty, it emits three linked features: a measuring
 * object, a sample object and a value series. Their ids follow the pattern id, id.1 and id.1.1,
 * and they point to one another through xlink references built from the same id. A bounding
 * envelope over all such series comes first. One attribute buffer is reused for every element, so
 * each writer clears it before adding the attributes of the next element that needs them, and the
 * per-series writers read the series the main loop has selected.
 */
package nl.ixvodex.timeseriesserializers;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import java.text.SimpleDateFormat;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class UMAquo2009TimeSeriesSerializer implements TextSerializer<TimeSeriesContent> {

    private final SimpleDateFormat dateFormat        = new SimpleDateFormat("yyyy-MM-dd");
    private final SimpleDateFormat timeFormat        = new SimpleDateFormat("HH:mm:ss");

    private TimeSeriesContent timeSeriesContent = null;
    private LineWriter writer            = null;
    private ContentHandler xmlContentHandler       = null;
    private final AttributesImpl attributesBuffer     = new AttributesImpl();

    @Override
    public void serialize(TimeSeriesContent timeSeriesContent, LineWriter writer, String virtualFileName) throws Exception {
        this.timeSeriesContent = timeSeriesContent;
        this.writer = writer;
        // A NaN default missing value is replaced by -999, so missing entries are written as a
        // number; any other default is left as it is.
        if( Float.isNaN(timeSeriesContent.getDefaultMissingValue()) ) {
            timeSeriesContent.setMissingValue(-999.0f);
        }
        timeSeriesContent.setUnreliablesAsMissings(true);
        // Event dates and times are formatted in the content's default time zone.
        dateFormat.setTimeZone(this.timeSeriesContent.getDefaultTimeZone());
        timeFormat.setTimeZone(this.timeSeriesContent.getDefaultTimeZone());
        serialize();
    }

    private void serialize() throws Exception {
        XMLSerializer serializer = new XMLSerializer();
        // The third argument turns on indentation of the output.
        OutputFormat of = new OutputFormat("XML","UTF-8",true);
        serializer.setOutputFormat(of);
        serializer.setOutputCharStream(writer);
        xmlContentHandler = serializer.asContentHandler();
        xmlContentHandler.startDocument();
        // The namespace declarations and schema location go on the root element as plain
        // attributes.
        attributesBuffer.clear();
        addAttribute("xmlns:umam", "http://www.idsw.nl/umam2009");
        addAttribute("xmlns:gml", "http://www.opengis.net/gml");
        addAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
        addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        addAttribute("xsi:schemaLocation", "http://www.opengis.net/gml http://schemas.opengis.net/gml/3.1.1/base/gml.xsd http://www.idsw.nl/umam2009 http://www.idsw.nl/Aquo/schemas/uma2009.xsd");
        xmlContentHandler.startElement("", "gml:FeatureCollection", "gml:FeatureCollection", attributesBuffer);
        writeEnvelope();
        int n = timeSeriesContent.getTimeSeriesCount();
        for( int i = 0 ; i < n; i++ ) {
            timeSeriesContent.setTimeSeriesIndex(i);
            // Empty series are skipped here as well as in the envelope, so the box and the
            // features cover the same series.
            if( !timeSeriesContent.isTimeSeriesEmpty() ) {
                TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
                String meetobjectId = writeMeetobject(header);
                writeMonsterObject(header, meetobjectId);
                writeWaardeReeksTijd(header, meetobjectId);
            }
        }
        xmlContentHandler.endElement(null, null, "gml:FeatureCollection");
        xmlContentHandler.endDocument();
    }

    /**
     * Computes an integer bounding box over the first point of every non-empty series; coordinates
     * are truncated toward zero, and a series without geometry counts as 0 0. The box is widened
     * by 100 on each side: points (1000.7, 2000) and (1500, 2500.9) give a lower corner of 900
     * 1900 and an upper corner of 1600 2600. When there is no non-empty series, nothing is
     * written.
     */
    private void writeEnvelope() throws Exception {
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        // Set as soon as any series contributes, because the starting extreme values alone would
        // produce a meaningless box.
        boolean ts = false;
        int n = timeSeriesContent.getTimeSeriesCount();
        for( int i = 0 ; i < n; i++ ) {
            timeSeriesContent.setTimeSeriesIndex(i);
            if( !timeSeriesContent.isTimeSeriesEmpty() ) {
                ts = true;
                TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
                Geometry geometry = header.getGeometry();
                int x = geometry == null ? 0 : (int)geometry.getX(0);
                int y = geometry == null ? 0 : (int)geometry.getY(0);
                if( x < minX ) minX = x;
                if( x > maxX ) maxX = x;
                if( y < minY ) minY = y;
                if( y > maxY ) maxY = y;
            }
        }
        if( ts ) {
            minX -= 100;
            minY -= 100;
            maxX += 100;
            maxY += 100;
            xmlContentHandler.startElement(null, null, "gml:boundedBy", null);
            attributesBuffer.clear();
            addAttribute("srsName", "urn:ogc:def:crs:EPSG::28992");
            addAttribute("srsDimension", "2");
            xmlContentHandler.startElement(null, null, "gml:Envelope", attributesBuffer);
            writeElement("gml:lowerCorner", String.format("%d %d",minX,minY));
            writeElement("gml:upperCorner", String.format("%d %d",maxX,maxY));
            xmlContentHandler.endElement(null, null, "gml:Envelope");
            xmlContentHandler.endElement(null, null, "gml:boundedBy");
        }
    }

    /**
     * Writes the measuring-object feature and returns its id for the two features that follow. The
     * id joins the first two ';'-separated parts of qualifier 3 with the first part of the
     * location id: qualifier "A;B" and location "L1;x" give "A.umam.B.L1".
     */
    private String writeMeetobject(TimeSeriesHeader header) throws Exception {
        xmlContentHandler.startElement(null, null, "gml:featureMember", null);
        attributesBuffer.clear();
        // A header without qualifiers stops the whole serialization with an exception.
        if( header.getQualifierCount() == 0 ) {
            throw new Exception("externalQualifiers not set");
        }
        String[] clientParts = TextUtils.split(header.getQualifierId(3),';');
        String[] locationIdParts = TextUtils.split(header.getLocationId(),';');
        String id = String.format("%s.umam.%s.%s",clientParts[0],clientParts[1],locationIdParts[0]);
        addAttribute("gml:id", id);
        xmlContentHandler.startElement(null, null, "umam:MeetObject", attributesBuffer);

        writeElement("umam:identificatie", id);

            xmlContentHandler.startElement(null, null, "umam:locatie", null);
                xmlContentHandler.startElement(null, null, "umam:LocatieNaam", null);
                    writeElement("umam:locatieNaam", header.getLocationName());
                xmlContentHandler.endElement(null, null, "umam:LocatieNaam");
            xmlContentHandler.endElement(null, null, "umam:locatie");

            xmlContentHandler.startElement(null, null, "umam:geometriePunt", null);
                xmlContentHandler.startElement(null, null, "gml:Point", null);
                Geometry geometry = header.getGeometry();
                int x = geometry == null ? 0 : (int)geometry.getX(0);
                int y = geometry == null ? 0 : (int)geometry.getY(0);
                // The point position is written as truncated integers, the same way the envelope
                // computes them.
                writeElement("gml:pos", String.format("%d %d",x,y));
                xmlContentHandler.endElement(null, null, "gml:Point");
            xmlContentHandler.endElement(null, null, "umam:geometriePunt");

            attributesBuffer.clear();
            addAttribute("xlink:type", "simple");
            // Points to the sample object written next, whose id is this id followed by ".1".
            addAttribute("xlink:href", String.format("#%s.%d",id,1));
            xmlContentHandler.startElement(null, null, "umam:heeftMonsterObject", attributesBuffer);
            xmlContentHandler.endElement(null, null, "umam:heeftMonsterObject");

        xmlContentHandler.endElement(null, null, "umam:MeetObject");
        xmlContentHandler.endElement(null, null, "gml:featureMember");

        return id;
    }

    /**
     * Writes the sample object with id meetobjectid.1, taking the compartment from qualifier 2. It
     * links forward to the value series (.1.1) and back to the measuring object.
     */
    private void writeMonsterObject(TimeSeriesHeader header, String meetobjectid) throws Exception {
        // The buffer is cleared before the featureMember start, which takes no attributes, so it
        // holds only the gml:id when MonsterObject starts.
        attributesBuffer.clear();
        xmlContentHandler.startElement(null, null, "gml:featureMember", null);
        addAttribute("gml:id", String.format("%s.1",meetobjectid));
        xmlContentHandler.startElement(null, null, "umam:MonsterObject", attributesBuffer);

        writeElement("umam:identificatie", String.format("%s.1",meetobjectid));
        writeElement("umam:compartiment", header.getQualifierId(2));

        attributesBuffer.clear();
        addAttribute("xlink:type", "simple");
        addAttribute("xlink:href", String.format("#%s.1.1",meetobjectid));
        xmlContentHandler.startElement(null, null, "umam:heeftWaardeReeks", attributesBuffer);
        xmlContentHandler.endElement(null, null, "umam:heeftWaardeReeks");

        attributesBuffer.clear();
        addAttribute("xlink:type", "simple");
        addAttribute("xlink:href", String.format("#%s",meetobjectid));
        xmlContentHandler.startElement(null, null, "umam:hoortBijMeetObject", attributesBuffer);
        xmlContentHandler.endElement(null, null, "umam:hoortBijMeetObject");

        xmlContentHandler.endElement(null, null, "umam:MonsterObject");
        xmlContentHandler.endElement(null, null, "gml:featureMember");
    }

    /**
     * Writes the value series with id meetobjectid.1.1. The parameter id becomes the grootheid,
     * qualifier 0 the unit and qualifier 1 the hoedanigheid, followed by a link to the sample
     * object and then every event nested inside, before both elements are closed.
     */
    private void writeWaardeReeksTijd(TimeSeriesHeader header, String meetobjectid) throws Exception {
        attributesBuffer.clear();
        xmlContentHandler.startElement(null, null, "gml:featureMember", null);
        addAttribute("gml:id", String.format("%s.1.1",meetobjectid));
        xmlContentHandler.startElement(null, null, "umam:WaardeReeksTijd", attributesBuffer);

        writeElement("umam:identificatie", String.format("%s.1.1",meetobjectid));

            xmlContentHandler.startElement(null, null, "umam:kwaliteitsElementOfParameter", null);
                xmlContentHandler.startElement(null, null, "umam:ParameterTyperingDataType", null);
                    xmlContentHandler.startElement(null, null, "umam:parameterGrootheid", null);
                        xmlContentHandler.startElement(null, null, "umam:ParameterGrootheidDataType", null);
                            writeElement("umam:grootheid", header.getParameterId());
                        xmlContentHandler.endElement(null, null, "umam:ParameterGrootheidDataType");
                    xmlContentHandler.endElement(null, null, "umam:parameterGrootheid");
                xmlContentHandler.endElement(null, null, "umam:ParameterTyperingDataType");
            xmlContentHandler.endElement(null, null, "umam:kwaliteitsElementOfParameter");

        writeElement("umam:eenheid", header.getQualifierId(0));
        writeElement("umam:hoedanigheid", header.getQualifierId(1));

        attributesBuffer.clear();
        addAttribute("xlink:type", "simple");
        addAttribute("xlink:href", String.format("#%s.1",meetobjectid));
        xmlContentHandler.startElement(null, null, "umam:hoortBijMonsterObject", attributesBuffer);
        xmlContentHandler.endElement(null, null, "umam:hoortBijMonsterObject");

        // Events are written before the closing tags because they are children of WaardeReeksTijd.
        writeEvents();

        xmlContentHandler.endElement(null, null, "umam:WaardeReeksTijd");
        xmlContentHandler.endElement(null, null, "gml:featureMember");
    }

    /**
     * Walks every content time of the series the caller has selected; times that are not available
     * are left out.
     */
    private void writeEvents() throws Exception {
        final int n = timeSeriesContent.getContentTimeCount();
        for (int i = 0; i < n; i++) {
            timeSeriesContent.setContentTimeIndex(i);
            if( timeSeriesContent.isTimeAvailable() ) {
                writeEvent(timeSeriesContent.getTime());
            }
        }
    }

    /**
     * Splits the event time into separate date and time elements, writes the value with a dot as
     * the decimal mark, and adds the quality judgement derived from the flag.
     */
    private void writeEvent(long time) throws Exception {
        xmlContentHandler.startElement(null, null, "umam:reekswaarde", null);
        xmlContentHandler.startElement(null, null, "umam:TijdWaarde", null);

            xmlContentHandler.startElement(null, null, "umam:beginTijd", null);
                xmlContentHandler.startElement(null, null, "umam:DatumTijdDataType", null);
                    writeElement("umam:datum", dateFormat.format(time));
                    writeElement("umam:tijd", timeFormat.format(time));
                xmlContentHandler.endElement(null, null, "umam:DatumTijdDataType");
            xmlContentHandler.endElement(null, null, "umam:beginTijd");

            xmlContentHandler.startElement(null, null, "umam:numeriekeWaarde", null);
                xmlContentHandler.startElement(null, null, "umam:WaardeDataType", null);
                    writeElement("umam:getalswaarde", timeSeriesContent.getValue('.'));
                xmlContentHandler.endElement(null, null, "umam:WaardeDataType");
            xmlContentHandler.endElement(null, null, "umam:numeriekeWaarde");

            writeElement("umam:kwaliteitsOordeel", getKwaliteitsOordeel(timeSeriesContent.getFlag()));

        xmlContentHandler.endElement(null, null, "umam:TijdWaarde");
        xmlContentHandler.endElement(null, null, "umam:reekswaarde");
    }

    /**
     * Maps a numeric flag to a coded quality label; any flag that is not listed, such as 7, gets
     * the same 99 label as flag 99.
     */
    private String getKwaliteitsOordeel(int flag) {
        String kwaliteitsOordeel = "";
        switch( flag ) {
            case  0: kwaliteitsOordeel = "00;Normale waarde";                                  break;
            case  3: kwaliteitsOordeel = "03;Waarde heeft een grotere spreiding dan beschreven"; break;
            case  4: kwaliteitsOordeel = "04;Bepaald met hele detectiegrens";                  break;
            case  5: kwaliteitsOordeel = "05;Bepaald met halve detectiegrens";                 break;
            case  6: kwaliteitsOordeel = "06;Bepaald met nul waarde voor detectiegrens";       break;
            case 10: kwaliteitsOordeel = "10;In de ruimte geïnterpoleerde waarde";             break;
            case 20: kwaliteitsOordeel = "20;In de tijd geïnterpoleerde waarde";               break;
            case 25: kwaliteitsOordeel = "25;In ruimte en tijd geïnterpoleerde waarde";        break;
            case 30: kwaliteitsOordeel = "30;Gebaggerd";                                       break;
            case 50: kwaliteitsOordeel = "50;Niet-plausibele waarde";                          break;
            case 98: kwaliteitsOordeel = "98;Waarde bepaald op onvolledige basis";             break;
            case 99: kwaliteitsOordeel = "99;Hiaat waarde";                                    break;
            default: kwaliteitsOordeel = "99;Hiaat waarde";
        }
        return kwaliteitsOordeel;
    }

    /**
     * Writes an element with text content and no attributes; value must not be null, because its
     * characters are read directly.
     */
    private void writeElement(String name, String value) throws SAXException {
        xmlContentHandler.startElement(null, null, name, null);
        xmlContentHandler.characters(value.toCharArray(), 0, value.length());
        xmlContentHandler.endElement(null, null, name);
    }

    private void writeAttributes(String name) throws SAXException {
        xmlContentHandler.startElement("",name,name, attributesBuffer);
        xmlContentHandler.endElement(null, null, name);
    }

    /**
     * Adds a CDATA attribute with an empty namespace URI, using the given name as both the local
     * and the qualified name; it stays in the buffer until the next clear.
     */
    private void addAttribute(String name, String value) {
        attributesBuffer.addAttribute("", name, name, "CDATA", value);
    }
}
