/*
 * Collects a grid of cells from PI cells XML as a SAX filter. Point elements give the coordinates,
 * and the geoDatum, locationId, rows and columns elements give the header. Element text is
 * gathered in characters and used in endElement, where each finished point is converted through
 * the datum and added to the list that getDefinition turns into a QuadrilateralGridGeometry. The
 * geoDatum element must end before the first point ends. Errors reported through the filter are
 * rethrown, so a point missing a coordinate attribute stops the parse.
 */
package nl.ixvodex.fews.pi;

import java.util.ArrayList;

import nl.ixvodex.util.coverage.QuadrilateralGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLFilterImpl;

public class PiCellsContentHandler extends XMLFilterImpl {

    /**
     * Set when the geoDatum element ends and null until then, so a point that ends before it
     * fails.
     */
    private GeoDatum geoDatumType;

    private String locationId;

    /**
     * Rows and columns stay 0 when their elements are absent.
     */
    private int rows;

    private int columns;

    /**
     * Holds the points as GeoPoint in document order, and getDefinition passes them to the
     * geometry in that order.
     */
    private ArrayList geoPointsArray = new ArrayList(0);
    /**
     * Coordinates of the current point, kept from its start tag until its end tag.
     */
    private double z;
    private double y;
    private double x;
    /**
     * Text of the current element; it is null when no text has been seen since the last start or
     * end tag.
     */
    private String headerItem;

    /**
     * Default constructor
     */
    public PiCellsContentHandler() {
        // Makes error() throw instead of being ignored, so a missing attribute aborts the parse.
        setErrorHandler(new ParseErrorHandler());
    }

    /**
     * Returns the grid geometry
     *
     * @return the grid geometry built from the read points
     */
    public QuadrilateralGridGeometry getDefinition() {
        // May be called before any parse, in which case it builds the geometry from an empty point
        // list.
        GeoPoint[] geoPoints = new GeoPoint[geoPointsArray.size()];
        geoPoints = (GeoPoint[]) geoPointsArray.toArray(geoPoints);
        return new QuadrilateralGridGeometry(geoPoints, rows, columns);
    }

    /**
     * Retrieve the location id
     *
     * @return the location id
     */
    public String getLocationId() {
        return locationId;
    }

    public void characters(char ch[], int start, int length) throws SAXException {
        // SAX may deliver an element's text in several chunks, so the chunks are joined.
        // The joined text is trimmed when the element ends.
        String gotString = new String(ch, start, length);
        if (gotString.length() > 0) {
            if (headerItem == null) {
                headerItem = gotString;
            } else {
                headerItem = headerItem.concat(gotString);
            }
        }
    }

    /**
     * Reads the coordinates of a point element
     */
    public void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
        throws SAXException {
        if (localName.equals("pt")) {
            // The coordinates are read by attribute name: x, y and
            // z.
            String xText = attributes.getValue("x");
            String yText = attributes.getValue("y");
            String zText = attributes.getValue("z");
            // Each error call throws through ParseErrorHandler, so a missing attribute stops the
            // parse before its null text is parsed as a number.
            if (xText == null) super.error(new SAXParseException("Attribute X is missing", null));
            if (yText == null) super.error(new SAXParseException("Attribute Y is missing", null));
            if (zText == null) super.error(new SAXParseException("Attribute Z is missing", null));
            x = Double.parseDouble(xText);
            y = Double.parseDouble(yText);
            z = Double.parseDouble(zText);
        } else if (localName.equals("geoDatum")) {
        } else if (localName.equals("locationId")) {
        } else if (localName.equals("rows")) {
        } else if (localName.equals("columns")) {
        }
        // Discards any text gathered before this tag, so only the element's own text counts.
        headerItem = null;
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // Whitespace-only text is treated as missing.
        if (headerItem != null) {
            headerItem = headerItem.trim();
            if (headerItem.length() == 0) headerItem = null;
        }
        if (localName.equals("pt")) {
            if (geoDatumType == null) throw new SAXException("No GeoDatum defined");
            geoPointsArray.add(geoDatumType.createXYZ(x, y, z));
        } else if (localName.equals("geoDatum")) {
            // The datum is looked up by name, and an unknown name stops the parse.
            geoDatumType = GeoDatum.get(headerItem);
            if (geoDatumType == null) throw new SAXException("Unknown GeoDatum defined: " + headerItem);
        } else if (localName.equals("locationId")) {
            if (headerItem == null || headerItem.equals("")) throw new SAXException("No location id defined.");
            locationId = headerItem;
        } else if (localName.equals("rows")) {
            if (headerItem == null) throw new SAXException("No row count defined.");
            // The counts must be integer text; any other text throws NumberFormatException.
            rows = Integer.parseInt(headerItem);
        } else if (localName.equals("columns")) {
            if (headerItem == null) throw new SAXException("No column count defined.");
            columns = Integer.parseInt(headerItem);
        }
        headerItem = null;
    }

    /**
     * Error handler that rethrows parse errors
     */
    private static class ParseErrorHandler extends DefaultHandler {
        public void error(SAXParseException exception) throws SAXException {
            throw exception;
        }
    }
}
