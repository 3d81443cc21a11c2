/*
 * Writes a PI time series parameters document from the headers of a time series content. After the
 * root element with namespace, schema location and version, the series are visited by index and
 * each parameter id is written once, from the first series that has it. Name, type and unit go
 * through the shared writeElement, so null values give no element.
 */
package nl.ixvodex.webservice.serializers;

import java.util.HashSet;
import java.util.Set;

import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.fews.pi.PiSchemaLocations;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.util.io.XmlSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * The parameters of the time series of a content as a PI time series parameters document: each
 * parameter once, in the order of the series, with its name, type and unit.
 */
public class PiXmlParametersSerializer implements XmlSerializer<TimeSeriesContent> {

	private final PiVersion version;

	public PiXmlParametersSerializer(PiVersion version) {
		this.version = version;
	}

	@Override
	public void serialize(TimeSeriesContent content, XMLStreamWriter writer, String virtualFileName) throws Exception {
		writer.writeStartDocument();
		writer.writeStartElement("TimeSeriesParameters");
		writer.setDefaultNamespace("http://www.ixvodex.nl/fews/PI");
		writer.writeNamespace("", "http://www.ixvodex.nl/fews/PI");
		writer.writeAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		writer.writeAttribute("xsi:schemaLocation", PiSchemaLocations.get("pi_timeseriesparameters.xsd"));
		writer.writeAttribute("version", version.toString());
		// Two series of the same parameter at different locations give one parameter element; the
		// later header is skipped.
		Set<String> written = new HashSet<>();
		for (int i = 0, n = content.getTimeSeriesCount(); i < n; i++) {
			// The index must be set first, since the header is read from the current series.
			content.setTimeSeriesIndex(i);
			TimeSeriesHeader header = content.getTimeSeriesHeader();
			if (!written.add(header.getParameterId())) continue;
			writer.writeStartElement("parameter");
			writer.writeAttribute("id", header.getParameterId());
			PiXmlLocationsSerializer.writeElement(writer, "name", header.getParameterName());
			// The null check is needed because getName is called on the type; without a type the
			// element is left out.
			if (header.getParameterType() != null)
				PiXmlLocationsSerializer.writeElement(writer, "parameterType", header.getParameterType().getName());
			PiXmlLocationsSerializer.writeElement(writer, "unit", header.getUnit());
			writer.writeEndElement();
		}
		writer.writeEndElement();
		writer.writeEndDocument();
	}
}
