package nl.ixvodex.webservice.serializers;

import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.fews.pi.PiSchemaLocations;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterNode;
import nl.ixvodex.fews.system.data.config.region.ParameterNodes;
import nl.ixvodex.util.io.XmlSerializer;

/**
 * The parameter nodes of the region as a PI parameter nodes document, one element per node in the
 * order of the nodes: its id, name, description, the id of its parent node (none for a top node) and
 * the ids of its own parameters, sorted by name.
 */
public class PiXmlParameterNodesSerializer implements XmlSerializer<ParameterNodes> {

	private final PiVersion version;

	public PiXmlParameterNodesSerializer(PiVersion version) {
		this.version = version;
	}

	@Override
	public void serialize(ParameterNodes content, XMLStreamWriter writer, String virtualFileName) throws Exception {
		writer.writeStartDocument();
		writer.writeStartElement("ParameterNodes");
		writer.setDefaultNamespace("http://www.ixvodex.nl/fews/PI");
		writer.writeNamespace("", "http://www.ixvodex.nl/fews/PI");
		writer.writeAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		writer.writeAttribute("xsi:schemaLocation", PiSchemaLocations.get("pi_parameternodes.xsd"));
		writer.writeAttribute("version", version.toString());
		for (int i = 0, n = content.size(); i < n; i++) {
			ParameterNode node = content.get(i);
			writer.writeStartElement("parameterNode");
			writer.writeAttribute("id", node.getId());
			PiXmlLocationsSerializer.writeElement(writer, "name", node.getName());
			PiXmlLocationsSerializer.writeElement(writer, "description", node.getDescription());
			ParameterNode parent = node.getParentNode();
			if (!parent.isNone()) PiXmlLocationsSerializer.writeElement(writer, "parentNodeId", parent.getId());
			for (Parameter parameter : node.getSortedChildParametersByName()) {
				PiXmlLocationsSerializer.writeElement(writer, "parameterId", parameter.getId());
			}
			writer.writeEndElement();
		}
		writer.writeEndElement();
		writer.writeEndDocument();
	}
}
