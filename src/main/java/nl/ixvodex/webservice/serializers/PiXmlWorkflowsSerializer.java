/*
 * Writes a PI workflows document from an array of workflow descriptors, in array order. The root
 * element gets the PI default namespace, the xsi schema location and the version chosen at
 * construction. Each workflow element carries its id as attribute and its name and description as
 * elements, left out when null.
 */
package nl.ixvodex.webservice.serializers;

import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.fews.pi.PiSchemaLocations;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.util.io.XmlSerializer;

/**
 * The workflows as a PI workflows document: per workflow its id, name and description. No
 * version (null) writes the newest PI version.
 */
public class PiXmlWorkflowsSerializer implements XmlSerializer<WorkflowDescriptor[]> {

	private final PiVersion version;

	public PiXmlWorkflowsSerializer(PiVersion version) {
		// The last constant of PiVersion is taken: with five constants, values() has length 5 and
		// index 4 is used.
		this.version = version != null ? version : PiVersion.values()[PiVersion.values().length - 1];
	}

	@Override
	public void serialize(WorkflowDescriptor[] content, XMLStreamWriter writer, String virtualFileName) throws Exception {
		writer.writeStartDocument();
		writer.writeStartElement("Workflows");
		writer.setDefaultNamespace("http://www.ixvodex.nl/fews/PI");
		writer.writeNamespace("", "http://www.ixvodex.nl/fews/PI");
		writer.writeAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		writer.writeAttribute("xsi:schemaLocation", PiSchemaLocations.get("pi_workflows.xsd"));
		writer.writeAttribute("version", version.toString());
		// An empty array writes only the root element with its attributes.
		for (WorkflowDescriptor workflowDescriptor : content) {
			writer.writeStartElement("workflow");
			writer.writeAttribute("id", workflowDescriptor.getId());
			PiXmlLocationsSerializer.writeElement(writer, "name", workflowDescriptor.getName());
			PiXmlLocationsSerializer.writeElement(writer, "description", workflowDescriptor.getDescription());
			writer.writeEndElement();
		}
		writer.writeEndElement();
		writer.writeEndDocument();
	}
}
