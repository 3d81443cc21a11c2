/*
 * Reads a PI locations XML document from a StAX reader and appends one PiLocation per location
 * element to the list the caller passes in. The document is first unmarshalled into generated
 * binding types, its datum name is resolved once, and each location is converted with that datum.
 */
package nl.ixvodex.fews.pi;

import java.util.ArrayList;

import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.castor.pi.LocationComplexType;
import nl.ixvodex.fews.castor.pi.LocationsComplexType;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.io.XmlParser;

import org.xml.sax.SAXException;

public final class PiLocationsParser implements XmlParser<ArrayList<PiLocation>> {
    public PiLocationsParser() {
    }

    /**
     * Entries are appended in document order. If one location fails, the ones before it stay in
     * the list.
     */
    public void parse(XMLStreamReader reader, String virtualFileName, ArrayList<PiLocation> locations) throws Exception {
        LocationsComplexType locationsComplexType = (LocationsComplexType)PiCastorUtils.unmarshal(reader, "piLocation.xml", LocationsComplexType.class);
        GeoDatum geoDatum = GeoDatum.get(locationsComplexType.getGeoDatum());
        LocationComplexType[] locationComplexTypes = locationsComplexType.getLocation();

        for (LocationComplexType location : locationComplexTypes) {
            locations.add(parseLocation(geoDatum, location));
        }

    }

    private static PiLocation parseLocation(GeoDatum geoDatum, LocationComplexType location) throws SAXException {
        String locationId = location.getLocationId();
        if (locationId != null && !locationId.isEmpty()) {
            String shortName = location.getShortName();
            String description = location.getDescription();
            // Absent coordinates become NaN so the choice below can test whether they are present.
            // The z value is passed on even when it is NaN.
            double latitude = location.hasLat() ? location.getLat() : Double.NaN;
            double longitude = location.hasLon() ? location.getLon() : Double.NaN;
            double x = location.hasX() ? location.getX() : Double.NaN;
            double y = location.hasY() ? location.getY() : Double.NaN;
            double z = location.hasZ() ? location.getZ() : Double.NaN;
            GeoPoint geoPoint;
            // Latitude and longitude are used only when both are present. With just one of them,
            // e.g. lat 52.1 and no lon, the point is built from x and y instead, and these may
            // themselves be NaN.
            if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
                geoPoint = geoDatum.createLatLongZ(latitude, longitude, z);
            }
            else {
                geoPoint = geoDatum.createXYZ(x, y, z);
            }

            return new PiLocation(locationId, shortName, description, geoPoint);
        }
        else {
            throw new SAXException("Missing required attribute 'locationId'");
        }
    }
}
