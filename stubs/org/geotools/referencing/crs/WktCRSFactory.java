// Part of the stand-in for the GeoTools referencing module (not served by Maven Central): the CRS
// factory behind FactoryFinder.getCRSFactory. It reads PROJCS WKT (GEOGCS with SPHEROID, PRIMEM
// and an angular UNIT; PROJECTION; PARAMETERs; linear UNIT) into a ProjectedCRS.
package org.geotools.referencing.crs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.opengis.metadata.citation.Citation;
import org.opengis.referencing.crs.CRSFactory;
import org.opengis.referencing.crs.CompoundCRS;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.crs.DerivedCRS;
import org.opengis.referencing.crs.EngineeringCRS;
import org.opengis.referencing.crs.GeocentricCRS;
import org.opengis.referencing.crs.GeographicCRS;
import org.opengis.referencing.crs.ImageCRS;
import org.opengis.referencing.crs.TemporalCRS;
import org.opengis.referencing.crs.VerticalCRS;
import org.opengis.referencing.cs.AffineCS;
import org.opengis.referencing.cs.CartesianCS;
import org.opengis.referencing.cs.CoordinateSystem;
import org.opengis.referencing.cs.EllipsoidalCS;
import org.opengis.referencing.cs.SphericalCS;
import org.opengis.referencing.cs.TimeCS;
import org.opengis.referencing.cs.VerticalCS;
import org.opengis.referencing.datum.EngineeringDatum;
import org.opengis.referencing.datum.GeodeticDatum;
import org.opengis.referencing.datum.ImageDatum;
import org.opengis.referencing.datum.TemporalDatum;
import org.opengis.referencing.datum.VerticalDatum;
import org.opengis.referencing.operation.Conversion;
import org.opengis.util.FactoryException;

public final class WktCRSFactory implements CRSFactory {

    public CoordinateReferenceSystem createFromWKT(String wkt) throws FactoryException {
        Element root = new Parser(wkt).parseElement();
        // Only a PROJCS root is accepted in this stub; GeoTools also reads GEOGCS, GEOCCS,
        // COMPD_CS and other WKT roots.
        if (!root.name.equals("PROJCS")) throw new FactoryException("Only PROJCS is supported, not " + root.name);
        Element geogcs = root.child("GEOGCS");
        Element spheroid = geogcs.child("DATUM").child("SPHEROID");
        double angularUnit = Math.toDegrees(geogcs.child("UNIT").number(1));
        double primeMeridian = geogcs.child("PRIMEM").number(1) * angularUnit;
        double linearUnit = root.child("UNIT").number(1);
        String projection = root.child("PROJECTION").string(0);
        // Transverse_Mercator is the only projection taken here, while GeoTools supports many
        // others such as Mercator and Lambert Conformal Conic.
        if (!projection.equalsIgnoreCase("Transverse_Mercator")) throw new FactoryException("Projection not supported: " + projection);
        // Elements such as TOWGS84, AXIS and AUTHORITY are parsed but never read, so the result
        // carries no Bursa-Wolf parameters, axis order or identifier, unlike a GeoTools CRS parsed
        // from the same WKT.
        return new ProjectedCRS(root.string(0), spheroid.number(1), spheroid.number(2), projection,
            primeMeridian + root.parameter("central_meridian", 0) * angularUnit,
            root.parameter("latitude_of_origin", 0) * angularUnit,
            root.parameter("scale_factor", 1),
            root.parameter("false_easting", 0) * linearUnit,
            root.parameter("false_northing", 0) * linearUnit);
    }

    private static final class Element {
        final String name;
        final List<Object> args = new ArrayList<Object>();

        Element(String name) {
            this.name = name;
        }

        Element child(String childName) throws FactoryException {
            for (Object arg : args) {
                if (arg instanceof Element && ((Element) arg).name.equals(childName)) return (Element) arg;
            }
            throw new FactoryException(name + " has no " + childName);
        }

        double number(int index) throws FactoryException {
            Object arg = args.get(index);
            if (!(arg instanceof Double)) throw new FactoryException(name + ": number expected at " + index);
            return (Double) arg;
        }

        String string(int index) throws FactoryException {
            Object arg = args.get(index);
            if (!(arg instanceof String)) throw new FactoryException(name + ": text expected at " + index);
            return (String) arg;
        }

        double parameter(String parameterName, double defaultValue) throws FactoryException {
            for (Object arg : args) {
                if (!(arg instanceof Element)) continue;
                Element element = (Element) arg;
                if (element.name.equals("PARAMETER") && element.string(0).toLowerCase(Locale.ROOT).equals(parameterName)) return element.number(1);
            }
            return defaultValue;
        }
    }

    private static final class Parser {
        private final String text;
        private int pos = 0;

        Parser(String text) {
            this.text = text;
        }

        Element parseElement() throws FactoryException {
            skipSpace();
            int start = pos;
            while (pos < text.length() && Character.isLetterOrDigit(text.charAt(pos)) || pos < text.length() && text.charAt(pos) == '_') pos++;
            Element res = new Element(text.substring(start, pos).toUpperCase(Locale.ROOT));
            expect('[');
            while (true) {
                skipSpace();
                char ch = peek();
                if (ch == '"') {
                    int end = text.indexOf('"', pos + 1);
                    if (end == -1) throw new FactoryException("Unclosed text at " + pos);
                    res.args.add(text.substring(pos + 1, end));
                    pos = end + 1;
                } else if (ch == '-' || ch == '+' || ch == '.' || Character.isDigit(ch)) {
                    int numberStart = pos;
                    while (pos < text.length() && "+-.0123456789eE".indexOf(text.charAt(pos)) != -1) pos++;
                    try {
                        res.args.add(Double.valueOf(text.substring(numberStart, pos)));
                    } catch (NumberFormatException e) {
                        throw new FactoryException("Invalid number at " + numberStart, e);
                    }
                } else {
                    res.args.add(parseElement());
                }
                skipSpace();
                ch = peek();
                pos++;
                if (ch == ']') return res;
                if (ch != ',') throw new FactoryException("',' or ']' expected at " + (pos - 1));
            }
        }

        private char peek() throws FactoryException {
            if (pos >= text.length()) throw new FactoryException("Unexpected end of WKT");
            return text.charAt(pos);
        }

        private void expect(char ch) throws FactoryException {
            skipSpace();
            if (peek() != ch) throw new FactoryException("'" + ch + "' expected at " + pos);
            pos++;
        }

        private void skipSpace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
        }
    }

    /**
     * This and every other factory method below throws UnsupportedOperationException in this stub,
     * whereas the GeoTools CRS factory builds each of these kinds of CRS.
     */
    public Citation getVendor() {
        throw new UnsupportedOperationException();
    }

    public CompoundCRS createCompoundCRS(Map<String, ?> properties, CoordinateReferenceSystem... elements) {
        throw new UnsupportedOperationException();
    }

    public EngineeringCRS createEngineeringCRS(Map<String, ?> properties, EngineeringDatum datum, CoordinateSystem cs) {
        throw new UnsupportedOperationException();
    }

    public ImageCRS createImageCRS(Map<String, ?> properties, ImageDatum datum, AffineCS cs) {
        throw new UnsupportedOperationException();
    }

    public TemporalCRS createTemporalCRS(Map<String, ?> properties, TemporalDatum datum, TimeCS cs) {
        throw new UnsupportedOperationException();
    }

    public VerticalCRS createVerticalCRS(Map<String, ?> properties, VerticalDatum datum, VerticalCS cs) {
        throw new UnsupportedOperationException();
    }

    public GeocentricCRS createGeocentricCRS(Map<String, ?> properties, GeodeticDatum datum, CartesianCS cs) {
        throw new UnsupportedOperationException();
    }

    public GeocentricCRS createGeocentricCRS(Map<String, ?> properties, GeodeticDatum datum, SphericalCS cs) {
        throw new UnsupportedOperationException();
    }

    public GeographicCRS createGeographicCRS(Map<String, ?> properties, GeodeticDatum datum, EllipsoidalCS cs) {
        throw new UnsupportedOperationException();
    }

    public DerivedCRS createDerivedCRS(Map<String, ?> properties, CoordinateReferenceSystem baseCRS, Conversion conversionFromBase, CoordinateSystem derivedCS) {
        throw new UnsupportedOperationException();
    }

    public org.opengis.referencing.crs.ProjectedCRS createProjectedCRS(Map<String, ?> properties, GeographicCRS baseCRS, Conversion conversionFromBase, CartesianCS derivedCS) {
        throw new UnsupportedOperationException();
    }

    public CoordinateReferenceSystem createFromXML(String xml) {
        throw new UnsupportedOperationException();
    }
}
