/*
 * Writes a PI qualifiers document for the region's qualifiers, in the order of their index. Each
 * qualifier element holds its id attribute and its name, short name and description, each left out
 * when null. With the showAttributes flag, writeAttributes adds one attribute element per
 * definition that has a single, non-null text value, following the order of the attribute
 * definitions.
 */
package nl.ixvodex.webservice.serializers;

import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.fews.pi.PiSchemaLocations;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.io.XmlSerializer;

/**
 * The qualifiers of the region as a PI qualifiers document: per qualifier its id, name, short name
 * and description and, when asked, its single-valued attributes (id and text value).
 */
public class PiXmlQualifiersSerializer implements XmlSerializer<RegionQualifiers> {

	private final PiVersion version;
	/**
	 * Set once at construction; every qualifier of a document either has its attributes written or
	 * none does.
	 */
	private final boolean showAttributes;

	public PiXmlQualifiersSerializer(PiVersion version, boolean showAttributes) {
		this.version = version;
		this.showAttributes = showAttributes;
	}

	@Override
	public void serialize(RegionQualifiers content, XMLStreamWriter writer, String virtualFileName) throws Exception {
		writer.writeStartDocument();
		writer.writeStartElement("Qualifiers");
		writer.setDefaultNamespace("http://www.ixvodex.nl/fews/PI");
		writer.writeNamespace("", "http://www.ixvodex.nl/fews/PI");
		writer.writeAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		writer.writeAttribute("xsi:schemaLocation", PiSchemaLocations.get("pi_qualifiers.xsd"));
		writer.writeAttribute("version", version.toString());
		for (int i = 0, n = content.size(); i < n; i++) {
			Qualifier qualifier = content.get(i);
			writer.writeStartElement("qualifier");
			writer.writeAttribute("id", qualifier.getId());
			PiXmlLocationsSerializer.writeElement(writer, "name", qualifier.getName());
			PiXmlLocationsSerializer.writeElement(writer, "shortName", qualifier.getShortName());
			PiXmlLocationsSerializer.writeElement(writer, "description", qualifier.getDescription());
			// Done inside the qualifier element, before it is closed, so the attributes nest in
			// it.
			if (showAttributes) writeAttributes(writer, qualifier.getAttributes());
			writer.writeEndElement();
		}
		writer.writeEndElement();
		writer.writeEndDocument();
	}

	/**
	 * Walks the definitions rather than the values, so the attributes come out in the order of the
	 * definitions.
	 */
	private static void writeAttributes(XMLStreamWriter writer, Attributes attributes) throws Exception {
		AttributeDefs defs = attributes.getDefs();
		// Without definitions nothing is written and the qualifier keeps only its own elements.
		if (defs == null) return;
		for (int i = 0, n = defs.size(); i < n; i++) {
			AttributeDef def = defs.get(i);
			// A definition with no value for this qualifier, or with several values, is skipped.
			if (!attributes.isAvailable(def) || attributes.isArray(def)) continue;
			// The text is read for TaskRunDescriptor.NONE.
			String text = attributes.getText(TaskRunDescriptor.NONE, def);
			// A null text gives no attribute element, so none is written with only an id.
			if (text == null) continue;
			writer.writeStartElement("attribute");
			writer.writeAttribute("id", def.getId());
			PiXmlLocationsSerializer.writeElement(writer, "text", text);
			writer.writeEndElement();
		}
	}
}
