package nl.ixvodex.webservice.fewspiservicerest.serializers;

import java.util.Locale;

import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.XmlSerializer;

/**
 * Writes the version of the web services as a PI document Version with the elements version,
 * buildType, buildNumber and buildTime (GMT); fields that are not known are left out.
 */
public class PiVersionXmlSerializer implements XmlSerializer<PiVersionData> {

	private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZoneUtils.GMT, Locale.US, null);

	@Override
	public void serialize(PiVersionData content, XMLStreamWriter writer, String virtualFileName) throws Exception {
		writer.writeStartDocument();
		writer.writeStartElement("Version");
		writer.setDefaultNamespace("http://www.ixvodex.nl/fews/PI");
		writer.writeNamespace("", "http://www.ixvodex.nl/fews/PI");
		writeElement(writer, "version", content.getVersion());
		writeElement(writer, "buildType", content.getBuildType());
		writeElement(writer, "buildNumber", Integer.toString(content.getBuildNumber()));
		if (content.getBuildTime() != null) writeElement(writer, "buildTime", dateFormat.format(content.getBuildTime().getTime()));
		writer.writeEndElement();
		writer.writeEndDocument();
	}

	private static void writeElement(XMLStreamWriter writer, String name, String value) throws Exception {
		if (value == null) return;
		writer.writeStartElement(name);
		writer.writeCharacters(value);
		writer.writeEndElement();
	}
}
