package nl.ixvodex.webservice.serializers;

import java.util.Iterator;

import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.fews.pi.PiSchemaLocations;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.util.io.XmlSerializer;

/**
 * A filter with its sub filters as a PI filters document: per filter its id, name, description and
 * its sub filters nested in it, in the configured order. No filter (null): all filters of the region
 * that are no sub filter, each with its sub filters.
 */
public class PiXmlFiltersSerializer implements XmlSerializer<Filter> {

	private final Filters allFilters;
	private final PiVersion version;

	public PiXmlFiltersSerializer(Filters allFilters, PiVersion version) {
		this.allFilters = allFilters;
		this.version = version;
	}

	@Override
	public void serialize(Filter content, XMLStreamWriter writer, String virtualFileName) throws Exception {
		writer.writeStartDocument();
		writer.writeStartElement("Filters");
		writer.setDefaultNamespace("http://www.ixvodex.nl/fews/PI");
		writer.writeNamespace("", "http://www.ixvodex.nl/fews/PI");
		writer.writeAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		writer.writeAttribute("xsi:schemaLocation", PiSchemaLocations.get("pi_filters.xsd"));
		writer.writeAttribute("version", version.toString());
		if (content != null) {
			writeFilter(writer, content);
		} else {
			for (int i = 0, n = allFilters.size(); i < n; i++) {
				if (!allFilters.get(i).isSubFilter()) writeFilter(writer, allFilters.get(i));
			}
		}
		writer.writeEndElement();
		writer.writeEndDocument();
	}

	private void writeFilter(XMLStreamWriter writer, Filter filter) throws Exception {
		writer.writeStartElement("filter");
		writer.writeAttribute("id", filter.getId());
		PiXmlLocationsSerializer.writeElement(writer, "name", filter.getName());
		if (!filter.getDescription().isEmpty()) PiXmlLocationsSerializer.writeElement(writer, "description", filter.getDescription());
		for (Iterator it = filter.subFilterIterator(); it.hasNext(); ) {
			Filter subFilter = allFilters.get((String) it.next());
			if (subFilter != null) writeFilter(writer, subFilter);
		}
		writer.writeEndElement();
	}
}
