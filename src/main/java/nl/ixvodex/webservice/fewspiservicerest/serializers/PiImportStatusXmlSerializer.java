/*
 * Writes import status records as an XML document through a StAX stream writer. A root
 * ImportStatus element in the PI default namespace, with schema location and version attributes,
 * holds one importStatus child per record in array order. Each child element goes through
 * writeElement, which drops null values, so the element order is fixed but any string element may
 * be missing. The last import time becomes an empty element with separate GMT date and time
 * attributes.
 */
package nl.ixvodex.webservice.fewspiservicerest.serializers;

import java.util.Locale;

import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.fews.common.ws.importstatus.CommonImportStatusData;
import nl.ixvodex.fews.pi.PiSchemaLocations;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.XmlSerializer;

/**
 * The import status of the master controller as a PI ImportStatus document: per data feed an
 * importStatus with the elements of the PI status task type (mcId, dataFeed, directory,
 * lastImportTime (date, time GMT), lastFileImported, filesRead, filesFailed,
 * lastImportTimeBackgroundColor); unknown values are left out.
 */
public class PiImportStatusXmlSerializer implements XmlSerializer<CommonImportStatusData[]> {

	/**
	 * Two formatters, both in GMT with the US locale, because lastImportTime carries the date and
	 * the time as two separate attributes.
	 */
	private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd", TimeZoneUtils.GMT, Locale.US, null);
	private final FastDateFormat timeFormat = FastDateFormat.getInstance("HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);

	@Override
	public void serialize(CommonImportStatusData[] content, XMLStreamWriter writer, String virtualFileName) throws Exception {
		writer.writeStartDocument();
		writer.writeStartElement("ImportStatus");
		// The default namespace is both set on the writer and written as a declaration on the root
		// element, so the document declares it and every child element inherits it.
		writer.setDefaultNamespace("http://www.ixvodex.nl/fews/PI");
		writer.writeNamespace("", "http://www.ixvodex.nl/fews/PI");
		writer.writeAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		writer.writeAttribute("xsi:schemaLocation", PiSchemaLocations.get("pi_importstatus.xsd"));
		// The version is whichever PiVersion constant is declared last, so adding a constant
		// changes the version of every document written.
		writer.writeAttribute("version", PiVersion.values()[PiVersion.values().length - 1].toString());
		for (CommonImportStatusData data : content) {
			writer.writeStartElement("importStatus");
			writeElement(writer, "mcId", data.getMcId());
			writeElement(writer, "dataFeed", data.getDataFeed());
			writeElement(writer, "directory", data.getDirectory());
			if (data.getLastImportTime() != null) {
				// An empty element lets the next attribute calls attach to it, and it needs no
				// matching end call.
				writer.writeEmptyElement("lastImportTime");
				writer.writeAttribute("date", dateFormat.format(data.getLastImportTime()));
				writer.writeAttribute("time", timeFormat.format(data.getLastImportTime()));
			}
			writeElement(writer, "lastFileImported", data.getLastFileImported());
			writeElement(writer, "filesRead", Integer.toString(data.getFilesRead()));
			writeElement(writer, "filesFailed", Integer.toString(data.getFilesFailed()));
			writeElement(writer, "lastImportTimeBackgroundColor", data.getLastImportTimeBackgroundColor());
			writer.writeEndElement();
		}
		writer.writeEndElement();
		writer.writeEndDocument();
	}

	/**
	 * A null value produces no element at all, not an empty one.
	 */
	private static void writeElement(XMLStreamWriter writer, String name, String value) throws Exception {
		if (value == null) return;
		writer.writeStartElement(name);
		writer.writeCharacters(value);
		writer.writeEndElement();
	}
}
