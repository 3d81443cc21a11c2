/*
 * Writes a PI locations document from the headers of a time series content. The Locations root
 * gets the PI default namespace, the xsi schema location and the version; then each series is
 * visited by moving the content's index, and a location id already seen is skipped. Coordinates
 * are written only for a geometry of exactly one cell. The package-level writeElement helper,
 * which skips null values, is also used by the other PI XML serializers.
 */
package nl.ixvodex.webservice.serializers;

import java.util.HashSet;
import java.util.Set;

import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.fews.pi.PiSchemaLocations;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.io.XmlSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * The locations of the time series of a content as a PI locations document: each location once,
 * in the order of the series, with its name and (for a point location) its coordinates.
 */
public class PiXmlLocationsSerializer implements XmlSerializer<TimeSeriesContent> {

	/**
	 * Written as the version attribute of the root element.
	 */
	private final PiVersion version;

	public PiXmlLocationsSerializer(PiVersion version) {
		this.version = version;
	}

	@Override
	public void serialize(TimeSeriesContent content, XMLStreamWriter writer, String virtualFileName) throws Exception {
		writer.writeStartDocument();
		writer.writeStartElement("Locations");
		// setDefaultNamespace only binds the prefix inside the writer; writeNamespace on the next
		// line is what puts the xmlns declaration into the document.
		writer.setDefaultNamespace("http://www.ixvodex.nl/fews/PI");
		writer.writeNamespace("", "http://www.ixvodex.nl/fews/PI");
		// The xsi prefix is declared as a plain attribute so that the schemaLocation attribute
		// after it has a declared prefix.
		writer.writeAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		writer.writeAttribute("xsi:schemaLocation", PiSchemaLocations.get("pi_locations.xsd"));
		writer.writeAttribute("version", version.toString());
		// Three series of one location (for example level, flow and temperature) give one location
		// element, from the first of them; add returns false on each repeat.
		Set<String> written = new HashSet<>();
		for (int i = 0, n = content.getTimeSeriesCount(); i < n; i++) {
			// The content works as a cursor: the index must be set before getTimeSeriesHeader,
			// which reads the current series.
			content.setTimeSeriesIndex(i);
			TimeSeriesHeader header = content.getTimeSeriesHeader();
			if (!written.add(header.getLocationId())) continue;
			writer.writeStartElement("location");
			writer.writeAttribute("locationId", header.getLocationId());
			writeElement(writer, "shortName", header.getLocationName());
			writeElement(writer, "description", header.getLocationDescription());
			Geometry geometry = header.getGeometry();
			// A null geometry, or one with more than one cell, gets no coordinates at all.
			if (geometry != null && geometry.getCellCount() == 1) {
				GeoPoint point = geometry.getFirstCellCenter();
				writeElement(writer, "lat", Double.toString(point.getLatitude()));
				writeElement(writer, "lon", Double.toString(point.getLongitude()));
				writeElement(writer, "x", Double.toString(point.getX()));
				writeElement(writer, "y", Double.toString(point.getY()));
				if (geometry.isElevationAvailable()) writeElement(writer, "z", Double.toString(point.getZ()));
			}
			writer.writeEndElement();
		}
		writer.writeEndElement();
		writer.writeEndDocument();
	}

	/**
	 * A null value writes no element, but an empty string still writes an empty one.
	 */
	static void writeElement(XMLStreamWriter writer, String name, String value) throws Exception {
		if (value == null) return;
		writer.writeStartElement(name);
		writer.writeCharacters(value);
		writer.writeEndElement();
	}
}
