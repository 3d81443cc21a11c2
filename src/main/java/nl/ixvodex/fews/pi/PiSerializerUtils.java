/*
 * Static helpers that write pieces of PI XML to a StAX XMLStreamWriter for the PI serializers.
 * writeElement and writeProperties open and close their own elements. writeCoordinates adds child
 * elements at the writer's current position. writeFlagsStateUserComment only adds attributes, so
 * it must be called right after a start or empty element and before any content. Version checks
 * compare PiVersion integer ids, so an older version gets only what its schema knows.
 */
package nl.ixvodex.fews.pi;

import java.util.Locale;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.State;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * Helpers for writing PI XML.
 */
public final class PiSerializerUtils {

    /**
     * Private so the class cannot be instantiated.
     */
    private PiSerializerUtils() {
    }

    /**
     * Writes &lt;name&gt;text&lt;/name&gt;.
     */
    public static void writeElement(XMLStreamWriter writer, String name, String text) throws XMLStreamException {
        writer.writeStartElement(name);
        // The writer escapes markup characters in the text.
        writer.writeCharacters(text);
        writer.writeEndElement();
    }

    /**
     * Writes lat, lon, x, y and z of a header whose geometry is a single point; other headers get
     * no coordinates. z is left out when the point has no height.
     */
    public static void writeCoordinates(XMLStreamWriter writer, TimeSeriesHeader header, PiVersion version) throws XMLStreamException {
        Geometry geometry = header.getGeometry();
        // For example, a grid with many cells, or a header without a geometry, writes no
        // coordinates.
        if (geometry == null || geometry.getCellCount() != 1) return;
        GeoPoint point = geometry.getCellCenter(0);
        writeElement(writer, "lat", Double.toString(point.getLatitude()));
        writeElement(writer, "lon", Double.toString(point.getLongitude()));
        writeElement(writer, "x", Double.toString(point.getX()));
        writeElement(writer, "y", Double.toString(point.getY()));
        // Only z is checked for NaN; the other four are written whatever their value.
        if (!Double.isNaN(point.getZ())) writeElement(writer, "z", Double.toString(point.getZ()));
    }

    /**
     * Properties belong to the format from version 1.12 on; an empty set writes nothing.
     */
    public static void writePropertiesIfNeeded(Properties properties, PiVersion version, XMLStreamWriter writer, FastDateFormat dateFormat, FastDateFormat timeFormat) throws XMLStreamException {
        // The version is checked first, so an older version writes nothing even when properties
        // are present.
        if (version.getIntId() < PiVersion.VERSION_1_12.getIntId() || properties.isEmpty()) return;
        writeProperties(properties, writer, dateFormat, timeFormat);
    }

    /**
     * The properties element of the properties, whatever the version.
     */
    public static void writeProperties(Properties properties, XMLStreamWriter writer, FastDateFormat dateFormat, FastDateFormat timeFormat) throws XMLStreamException {
        writer.writeStartElement("properties");
        for (int i = 0, n = properties.size(); i < n; i++) {
            String key = properties.getKey(i);
            // Each entry except dateTime becomes an empty element with key and value attributes,
            // named after its type; BOOLEAN is written as "bool".
            switch (properties.getType(i)) {
                case INT:
                    writeProperty(writer, "int", key, TextUtils.toString(properties.getInt(i)));
                    break;
                case FLOAT:
                    writeProperty(writer, "float", key, Float.toString(properties.getFloat(i)));
                    break;
                case DOUBLE:
                    writeProperty(writer, "double", key, Double.toString(properties.getDouble(i)));
                    break;
                case BOOLEAN:
                    writeProperty(writer, "bool", key, Boolean.toString(properties.getBool(i)));
                    break;
                case DATE_TIME:
                    // The instant is split into date and time attributes with the caller's
                    // formats, so those formats must use the document's time zone.
                    writer.writeEmptyElement("dateTime");
                    writer.writeAttribute("key", key);
                    writer.writeAttribute("date", dateFormat.format(properties.getDateTime(i)));
                    writer.writeAttribute("time", timeFormat.format(properties.getDateTime(i)));
                    break;
                default:
                    // Every other type, string included, is written as a string property.
                    writeProperty(writer, "string", key, properties.getString(i));
            }
        }
        writer.writeEndElement();
    }

    private static void writeProperty(XMLStreamWriter writer, String element, String key, String value) throws XMLStreamException {
        writer.writeEmptyElement(element);
        writer.writeAttribute("key", key);
        writer.writeAttribute("value", value);
    }

    /**
     * The flag attributes of the current event. Optional attributes are written only from the
     * format version that introduced them: comment 1.3, user 1.10, flagSource 1.11, column flag
     * sources 1.19, state 1.31.
     */
    public static void writeFlagsStateUserComment(XMLStreamWriter writer, TimeSeriesContent content, PiVersion version) throws XMLStreamException {
        // The flag is written for every version, before any of the version checks.
        writer.writeAttribute("flag", content.getStringFlag());
        if (version.getIntId() >= PiVersion.VERSION_1_11.getIntId()) {
            String flagSourceId = content.getFlagSource();
            if (flagSourceId != null) writer.writeAttribute("flagSource", flagSourceId);
        }
        if (version.getIntId() >= PiVersion.VERSION_1_19.getIntId()) {
            for (int j = 0; j < content.getFlagSourceColumnsCount(); j++) {
                String columnFlagSourceId = content.getColumnFlagSource(j);
                // One attribute for each column whose flag source is set, named "fs:" followed by
                // the column id.
                if (columnFlagSourceId != null) writer.writeAttribute("fs:" + content.getFlagSourceColumnId(j), columnFlagSourceId);
            }
        }
        if (version.getIntId() >= PiVersion.VERSION_1_31.getIntId() && content.getState() != State.NORMAL) {
            // Locale.US keeps the lower-casing independent of the default locale; the NORMAL state
            // writes no attribute.
            writer.writeAttribute("state", content.getState().toString().toLowerCase(Locale.US));
        }
        if (version.getIntId() >= PiVersion.VERSION_1_3.getIntId()) {
            String comment = content.getComment();
            // A null comment writes no attribute; the same holds for a null user below.
            if (comment != null) writer.writeAttribute("comment", comment);
        }
        if (version.getIntId() >= PiVersion.VERSION_1_10.getIntId()) {
            String user = content.getUser();
            if (user != null) writer.writeAttribute("user", user);
        }
    }
}
