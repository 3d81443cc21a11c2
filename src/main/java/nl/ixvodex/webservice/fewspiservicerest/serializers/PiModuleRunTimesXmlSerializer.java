/*
 * Writes the module run time entries as a streamed XML document. A root ModuleRunTimes element in
 * the PI namespace carries the schema location and version. It is followed by one empty
 * moduleRunTime element per entry, in list order, with all data held in attributes. The optional
 * durations and times become attributes only when they are non-null.
 */
package nl.ixvodex.webservice.fewspiservicerest.serializers;

import java.util.List;
import java.util.Locale;

import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.fews.common.ws.moduleruntimes.ModuleRunTimesEntry;
import nl.ixvodex.fews.pi.PiSchemaLocations;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.XmlSerializer;

/**
 * The expected module run times of the master controller as a PI ModuleRunTimes document: per entry
 * a moduleRunTime with the mcId, workflowId and moduleInstanceId, the expected pending and running
 * durations (milliseconds) and the expected start and completion time (GMT); unknown values are
 * left out.
 */
public class PiModuleRunTimesXmlSerializer implements XmlSerializer<List<ModuleRunTimesEntry>> {

	private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZoneUtils.GMT, Locale.US, null);

	@Override
	public void serialize(List<ModuleRunTimesEntry> content, XMLStreamWriter writer, String virtualFileName) throws Exception {
		writer.writeStartDocument();
		writer.writeStartElement("ModuleRunTimes");
		// setDefaultNamespace binds the namespace for the elements written after it, and
		// writeNamespace emits the xmlns declaration on the root. The xsi prefix is declared as a
		// plain attribute so that xsi:schemaLocation can be written by its prefixed name.
		writer.setDefaultNamespace("http://www.ixvodex.nl/fews/PI");
		writer.writeNamespace("", "http://www.ixvodex.nl/fews/PI");
		writer.writeAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		writer.writeAttribute("xsi:schemaLocation", PiSchemaLocations.get("pi_moduleruntimes.xsd"));
		// The version is the last constant declared in PiVersion and does not depend on anything
		// in the content.
		writer.writeAttribute("version", PiVersion.values()[PiVersion.values().length - 1].toString());
		for (ModuleRunTimesEntry entry : content) {
			// writeEmptyElement leaves the element open for attributes only, so the attribute
			// calls that follow belong to it, and no end tag is written for it.
			writer.writeEmptyElement("moduleRunTime");
			writer.writeAttribute("mcId", entry.getMcId());
			writer.writeAttribute("workflowId", entry.getWorkflowId());
			writer.writeAttribute("moduleInstanceId", entry.getModuleInstanceId());
			if (entry.getExpectedPendingDuration() != null) writer.writeAttribute("expectedPendingDuration", entry.getExpectedPendingDuration().toString());
			if (entry.getExpectedRunningDuration() != null) writer.writeAttribute("expectedRunningDuration", entry.getExpectedRunningDuration().toString());
			if (entry.getExpectedStartTime() != null) writer.writeAttribute("expectedStartTime", dateFormat.format(entry.getExpectedStartTime()));
			if (entry.getExpectedCompletionTime() != null) writer.writeAttribute("expectedCompletionTime", dateFormat.format(entry.getExpectedCompletionTime()));
		}
		// Closes the root element; writeEndDocument then ends the document.
		writer.writeEndElement();
		writer.writeEndDocument();
	}
}
