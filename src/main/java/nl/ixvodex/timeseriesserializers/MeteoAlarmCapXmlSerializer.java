package nl.ixvodex.timeseriesserializers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.BackupServerUrlConsumer;
import nl.ixvodex.util.io.FileSerializer;
import nl.ixvodex.util.io.VirtualOutputDir;
import nl.ixvodex.util.io.VirtualOutputDirConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>Serializes timeseriesdata having awareness levels as values into cap files.
 */
public class MeteoAlarmCapXmlSerializer implements FileSerializer<TimeSeriesContent>, VirtualOutputDirConsumer, PropertiesConsumer,
		BackupServerUrlConsumer {

	private static final String LOCATION_ATTRIBUTE_DESCRIPION_NL_POSTFIX = "_DES_NL";
	private static final String LOCATION_ATTRIBUTE_INSTRUCTION_NL_POSTFIX = "_INS_NL";
	private static final String LOCATION_ATTRIBUTE_DESCRIPION_EN_POSTFIX = "_DES_EN";
	private static final String LOCATION_ATTRIBUTE_INSTRUCTION_EN_POSTFIX = "_INS_EN";

	private static final String soapMessage = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:web=\"http://meteoalarm.eu:8080/functions/webservices/\">\n"
			+ "   <soapenv:Header/>\n"
			+ "   <soapenv:Body>\n"
			+ "      <web:putCap soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n"
			+ "         <authentication xsi:type=\"web:authentication\">\n"
			+ "            <dolibarrkey xsi:type=\"xsd:string\">%DOLIBARRKEY%</dolibarrkey>\n"
			+ "            <sourceapplication xsi:type=\"xsd:string\">putCap</sourceapplication>\n"
			+ "            <login xsi:type=\"xsd:string\">%USERNAME%</login>\n"
			+ "            <password xsi:type=\"xsd:string\">%PASSWORD%</password>\n"
			+ "         </authentication>\n"
			+ "         <document xsi:type=\"web:document\">\n"
			+ "            <!--You may enter the following 6 items in any order-->\n"
			+ "            <filename xsi:type=\"xsd:string\">%CAP_FILENAME%</filename>\n"
			+ "            <mimetype xsi:type=\"xsd:string\">application/xml</mimetype>\n"
			+ "            <content xsi:type=\"xsd:base64Binary\">%BASE64_CONTENT%</content>\n"
			+ "            <length xsi:type=\"xsd:string\">%CAP_FILE_LENGTH%</length>\n"
			+ "            <warning_import xsi:type=\"xsd:boolean\">true</warning_import>\n"
			+ "            <debug_msg xsi:type=\"xsd:boolean\">true</debug_msg>\n"
			+ "         </document>\n"
			+ "      </web:putCap>\n"
			+ "   </soapenv:Body>\n"
			+ "</soapenv:Envelope>";

	private TimeSeriesContent timeSeriesContent = null;
	private FastDateFormat meteoAlarmDateFormat = null;

	private static final HashMap<String, String> levels = new LinkedHashMap<>();
	private static final HashMap<String, String> levelsColors = new LinkedHashMap<>();
	private static final HashMap<String, String> severity = new LinkedHashMap<>();
	private static final HashMap<String, String> responseTypes = new LinkedHashMap<>();
	private static final HashMap<String, String> types = new LinkedHashMap<>();
	private static final HashMap<String, String> typesKNMI = new LinkedHashMap<>();
	private static final HashMap<String, String> areaCodes = new LinkedHashMap<>();
	private static final HashMap<String, String> areaNames = new LinkedHashMap<>();

	private static final HashMap<String, String> headLineNL = new LinkedHashMap<>();
	private static final HashMap<String, String> headLineEN = new LinkedHashMap<>();

	private static final Logger log = LogManager.getLogger();

	private int connectionTimeOut = 30000; // 30 seconds
	private int readTimeOut = 60000; // 60 seconds
	private String url;
	private String username;
	private String password;
	private String dolibarrkey;

	private Properties properties = null;

	private String awarenessType = null;

	private FastDateFormat meteoAlarmCapIdentifierDateFormat = null;
	private FastDateFormat meteoAlarmCapSentDateFormat = null;
	private String status = null;
	private String messageType = null;
	private String source = null;
	private String scope = null;
	private String category = null;
	private String senderName = null;
	private String contact = null;
	private String sender = null;
	private String certainty = null;
	private String urgency = null;

	@Override
	public void setVirtualOutputDir(final VirtualOutputDir dir) {
		final VirtualOutputDir copy = dir;
	}

	public void serializeFiles(final TimeSeriesContent timeSeriesContent, final File file) throws Exception {
		if (properties.getString("area-code", null) == null) {
			throw new IOException("No area-code property configured in the general properties section of the export");
		}

		if (!areaCodes.keySet().contains(properties.getString("area-code"))) {
			throw new IOException("An invalid area-code property was configured in the general properties section of the export");
		}

		if (properties.getString("area-code", null) == null) {
			throw new IOException("No area-code property configured in the general properties section of the export");
		}

		if (url == null) {
			throw new IOException("Please set the meteoAlarmSoapService property");
		}
		if (dolibarrkey == null) {
			throw new IOException("Please set the dolibarrkey property");
		}
		if (username == null) {
			throw new IOException("Please set the username property");
		}
		if (password == null) {
			throw new IOException("Please set the password property");
		}

		status = properties.getString("status", "Test");
		awarenessType = properties.getString("awareness-type", "12");
		certainty = properties.getString("certainty", "Likely");
		urgency = properties.getString("urgency", "Future");
		messageType = properties.getString("messageType", "Alert");
		source = properties.getString("source", "KNMI");
		scope = properties.getString("scope", "Public");
		category = properties.getString("category", "Met");
		senderName = properties.getString("sender-name", "KNMI Koninklijk Nederlands Meteorologisch Instituut");
		sender = properties.getString("sender", "http://www.knmi.nl/nederland-nu/weer/waarschuwingen");
		contact = properties.getString("contact", "informatiecentrum@knmi.nl");

		meteoAlarmDateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ssZ", timeSeriesContent.getDefaultTimeZone(), Locale.US, null);
		meteoAlarmCapIdentifierDateFormat = FastDateFormat.getInstance("yyMMddHHmmss", timeSeriesContent.getDefaultTimeZone(), Locale.US, null);
		meteoAlarmCapSentDateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ssZ", timeSeriesContent.getDefaultTimeZone(), Locale.US, null);

		this.timeSeriesContent = timeSeriesContent;
		int timeSeriesCount = timeSeriesContent.getTimeSeriesCount();
		if (timeSeriesCount <= 0) {
			throw new IOException("No Data to be Written to " + file);
		}

		serialize(file);
	}

	private void serialize(File file) throws Exception {
		if ((!file.exists() && !file.mkdir())) {
			throw new IOException("Cannot create directory " + file);
		}

		List<CapAlert> capAlerts = determineInfos();
		for (CapAlert capAlert : capAlerts) {
			timeSeriesContent.setTimeSeriesIndex(capAlert.timeSeriesIndex);
			TimeSeriesHeader timeSeriesHeader = timeSeriesContent.getTimeSeriesHeader();
			String locationId = timeSeriesHeader.getLocationId();
			Properties attributes = timeSeriesHeader.getAttributes();

			int fileCounter = 0;
			for (int infoNumber = 0; infoNumber < capAlert.startIndexes.size(); infoNumber++) {
				fileCounter++;

				// build identifier
				final Date d = new Date();
				String awarenessTypeFileName = typesKNMI.get(awarenessType);
				String capFileCounter = "2.49.0.0.528.0.NL." + meteoAlarmCapIdentifierDateFormat.format(d.getTime());
				String capFilename = capFileCounter + "." + awarenessTypeFileName + "_" + locationId;

				String awarenessLevelKey = "" + ((int) (capAlert.awarenessLevels.get(infoNumber) - 1));
				String awarenessLevelKeyOutput = levelsColors.get(awarenessLevelKey);
				String awarenessLevelKeyOutputFirstCharUppercase = awarenessLevelKeyOutput.substring(0, 1).toUpperCase() + awarenessLevelKeyOutput.substring(1);

				String descriptionNL = attributes.getString(awarenessLevelKeyOutputFirstCharUppercase + MeteoAlarmCapXmlSerializer.LOCATION_ATTRIBUTE_DESCRIPION_NL_POSTFIX, "");
				String instructionNL = attributes.getString(awarenessLevelKeyOutputFirstCharUppercase + MeteoAlarmCapXmlSerializer.LOCATION_ATTRIBUTE_INSTRUCTION_NL_POSTFIX, "");
				String descriptionEN = attributes.getString(awarenessLevelKeyOutputFirstCharUppercase + MeteoAlarmCapXmlSerializer.LOCATION_ATTRIBUTE_DESCRIPION_EN_POSTFIX, "");
				String instructionEN = attributes.getString(awarenessLevelKeyOutputFirstCharUppercase + MeteoAlarmCapXmlSerializer.LOCATION_ATTRIBUTE_INSTRUCTION_EN_POSTFIX, "");

				String typeCode = awarenessLevelKeyOutput + "_Alert_RWS";
				String resourceFilename = "capMeteoalarm_" + capFilename + fileCounter + "_" + typeCode + ".xml";

				File capFile = new File(file, resourceFilename);
				try (OutputStream outputStream = FileUtils.newBufferedOutputStream(capFile)) {
					XMLStreamWriter xtw = XmlUtils.createStreamWriter(outputStream, capFile.getPath());
					try {
						// <alert>

						int startIndex = capAlert.startIndexes.get(infoNumber);
						int endIndex = capAlert.endIndexes.get(infoNumber);

						float awarenessLevel = capAlert.awarenessLevels.get(infoNumber);

						xtw.writeStartDocument();

						String sentDate = getFormattedMeteoAlarmTimeZone(meteoAlarmCapSentDateFormat.format(d.getTime()));

						xtw.writeStartElement("alert");
						xtw.writeNamespace("xmlns", "urn:oasis:names:tc:emergency:cap:1.2");

						// top
						xtw.writeStartElement("identifier");
						xtw.writeCharacters(capFilename);
						xtw.writeEndElement();
						xtw.writeStartElement("sender");
						xtw.writeCharacters(sender);
						xtw.writeEndElement();
						xtw.writeStartElement("sent");
						xtw.writeCharacters(sentDate);
						xtw.writeEndElement();
						xtw.writeStartElement("status");
						xtw.writeCharacters(status);
						xtw.writeEndElement();
						xtw.writeStartElement("msgType");
						xtw.writeCharacters(messageType);
						xtw.writeEndElement();
						xtw.writeStartElement("source");
						xtw.writeCharacters(source);
						xtw.writeEndElement();
						xtw.writeStartElement("scope");
						xtw.writeCharacters(scope);
						xtw.writeEndElement();

						// info ne-NL and en-GB
						writeInfo(xtw, startIndex, endIndex, timeSeriesHeader, awarenessLevel, "ne-NL", locationId, descriptionNL, instructionNL);
						writeInfo(xtw, startIndex, endIndex, timeSeriesHeader, awarenessLevel, "en-GB", locationId, descriptionEN, instructionEN);

						xtw.writeEndElement();
						xtw.writeEndDocument();

					} finally {
						if (xtw != null) {
							xtw.close();
						}
					}
				}

				boolean requestSucceeded = false;
				int maxRetries = 3;
				for(int retries = 1; retries <= maxRetries; retries++) {
					try {
						if(!requestSucceeded) {
							requestSucceeded = sendSoapRequest(capFile);
						}
					} catch (SocketTimeoutException e) {
						if(retries == maxRetries) {
							throw e;
						}
					}
				}
				if (!requestSucceeded)
					throw new IOException("Could not send CAP file " + capFile);
			}
		}
	}

	private class CapAlert {
		public List<Integer> startIndexes = new ArrayList<>();
		public List<Integer> endIndexes = new ArrayList<>();
		public List<Float> awarenessLevels = new ArrayList<>();
		public int timeSeriesIndex = 0;
	}

	private List<CapAlert> determineInfos() throws IOException {
		List<CapAlert> capAlerts = new ArrayList<>();

		int timeSeriesCount = timeSeriesContent.getTimeSeriesCount();
		for (int i = 0; i < timeSeriesCount; i++) {

			CapAlert capAlert = new CapAlert();
			capAlert.timeSeriesIndex = i;

			timeSeriesContent.setTimeSeriesIndex(i);

			if (!timeSeriesContent.getTimeSeriesHeader().getTimeStep().isRegular()) {
				throw new IOException("Only equidistant timeSteps are supported for the MeteoAlarm export");
			}

			if (timeSeriesContent.getContentTimeCount() > 0) {
				timeSeriesContent.setContentTimeIndex(0);
			}

			List<Integer> startIndexes = new ArrayList<>();
			List<Float> awarenessLevels = new ArrayList<>();

			if (!timeSeriesContent.isValueMissing()) {
				startIndexes.add(0);
				awarenessLevels.add(timeSeriesContent.getValue());
			}

			List<Integer> endIndexes = new ArrayList<>();

			int contentTimeCount = timeSeriesContent.getContentTimeCount();
			for (int j = 0; j < contentTimeCount - 1; j++) {

				// determine start indexes
				timeSeriesContent.setContentTimeIndex(j);
				float prevValue = timeSeriesContent.getValue();

				timeSeriesContent.setContentTimeIndex(j + 1);
				float currentValue = timeSeriesContent.getValue();

				if (currentValue != prevValue && !timeSeriesContent.isValueMissing()) {
					startIndexes.add(j + 1);
					awarenessLevels.add(currentValue);
				}
				// determine end indexes
				timeSeriesContent.setContentTimeIndex(j);

				if (currentValue != prevValue && !timeSeriesContent.isValueMissing()) {
					endIndexes.add(j);
				}

			}

			if (timeSeriesContent.getContentTimeCount() > 0) {
				timeSeriesContent.setContentTimeIndex(timeSeriesContent.getContentTimeCount() - 1);
			}
			if (!timeSeriesContent.isValueMissing()) {
				endIndexes.add(timeSeriesContent.getContentTimeCount() - 1);
			}

			capAlert.startIndexes = startIndexes;
			capAlert.endIndexes = endIndexes;
			capAlert.awarenessLevels = awarenessLevels;

			capAlerts.add(capAlert);

		}

		return capAlerts;
	}

	private void writeInfo(XMLStreamWriter xtw, int startIndex, int endIndex, TimeSeriesHeader timeSeriesHeader, float awarenessLevel, String language, String locationId,
			String description, String instruction) throws XMLStreamException {

		if (!locationId.equalsIgnoreCase(timeSeriesHeader.getLocationId())) {
			return;
		}

		timeSeriesContent.setContentTimeIndex(startIndex);
		long onset = timeSeriesContent.getRangeStartTime();

		if (timeSeriesContent.getValue() == awarenessLevel) {
			timeSeriesContent.setContentTimeIndex(endIndex);

			String awarenessLevelKey = "" + ((int) (awarenessLevel - 1));
			String responseType = responseTypes.get(awarenessLevelKey);
			String severityKey = severity.get(awarenessLevelKey);

			xtw.writeStartElement("info");

			xtw.writeStartElement("language");
			xtw.writeCharacters(language);
			xtw.writeEndElement();

			xtw.writeStartElement("category");
			xtw.writeCharacters(category);
			xtw.writeEndElement();

			xtw.writeStartElement("event");
			xtw.writeCharacters("awareness_type=" + awarenessType + ",awareness_level=" + awarenessLevel);
			xtw.writeEndElement();

			xtw.writeStartElement("responseType");
			xtw.writeCharacters(responseType);
			xtw.writeEndElement();

			xtw.writeStartElement("urgency");
			xtw.writeCharacters(urgency);
			xtw.writeEndElement();

			xtw.writeStartElement("severity");
			xtw.writeCharacters(severityKey);
			xtw.writeEndElement();

			xtw.writeStartElement("certainty");
			xtw.writeCharacters(certainty);
			xtw.writeEndElement();

			timeSeriesContent.setContentTimeIndex(endIndex);
			long endTime = timeSeriesContent.getTime();

			// endTime + 1 timeStep - 1 second
			long expires = timeSeriesHeader.getTimeStep().nextTime(endTime) - 1000L;

			String expiresFormatted = getFormattedMeteoAlarmTimeZone(meteoAlarmDateFormat.format(expires));
			String onsetFormatted = getFormattedMeteoAlarmTimeZone(meteoAlarmDateFormat.format(onset));
			String effective = getFormattedMeteoAlarmTimeZone(meteoAlarmDateFormat.format(timeSeriesHeader.getForecastTime()));

			xtw.writeStartElement("effective");
			xtw.writeCharacters(effective);
			xtw.writeEndElement();

			xtw.writeStartElement("onset");
			xtw.writeCharacters(onsetFormatted);
			xtw.writeEndElement();

			xtw.writeStartElement("expires");
			xtw.writeCharacters(expiresFormatted);
			xtw.writeEndElement();

			xtw.writeStartElement("senderName");
			xtw.writeCharacters(senderName);
			xtw.writeEndElement();

			xtw.writeStartElement("headline");

			String awarenessTypeString = types.get(awarenessType);
			int index = awarenessTypeString.indexOf(";");
			awarenessTypeString = awarenessTypeString.substring(index + 2);

			String headline = "";
			if ("ne-NL".equalsIgnoreCase(language)) {
				headline = headLineNL.get(awarenessLevelKey);
			} else {
				headline = headLineEN.get(awarenessLevelKey);
			}

			awarenessTypeString = awarenessTypeString.substring(0, 1).toUpperCase() + awarenessTypeString.substring(1);

			String areaDescription = areaNames.get(locationId);
			String areaCode = areaCodes.get(locationId);

			xtw.writeCharacters(awarenessTypeString + " - " + headline.replace("[AREA_NAME]", areaDescription));
			xtw.writeEndElement();

			xtw.writeStartElement("description");
			xtw.writeCharacters(description);
			xtw.writeEndElement();

			xtw.writeStartElement("instruction");
			xtw.writeCharacters(instruction);
			xtw.writeEndElement();

			String web = "http://meteoalarm.eu/" + language + "/0/0/[AREA_CODE]-[AREA_NAME].html";
			web = web.replace("[AREA_CODE]", areaCode);
			web = web.replace("[AREA_NAME]", areaDescription);

			xtw.writeStartElement("web");
			xtw.writeCharacters(web);
			xtw.writeEndElement();

			xtw.writeStartElement("contact");
			xtw.writeCharacters(contact);
			xtw.writeEndElement();

			xtw.writeStartElement("parameter");
			xtw.writeStartElement("valueName");
			xtw.writeCharacters("awareness_type");
			xtw.writeEndElement();
			xtw.writeStartElement("value");
			xtw.writeCharacters(types.get(awarenessType));
			xtw.writeEndElement();
			xtw.writeEndElement();

			xtw.writeStartElement("parameter");
			xtw.writeStartElement("valueName");
			xtw.writeCharacters("awareness_level");
			xtw.writeEndElement();
			xtw.writeStartElement("value");
			xtw.writeCharacters(levels.get(awarenessLevelKey));
			xtw.writeEndElement();
			xtw.writeEndElement();

			xtw.writeStartElement("area");
			xtw.writeStartElement("areaDesc");
			xtw.writeCharacters("desc_" + areaCodes.get(locationId));
			xtw.writeEndElement();
			xtw.writeStartElement("geocode");
			xtw.writeStartElement("valueName");
			xtw.writeCharacters("EMMA_ID");
			xtw.writeEndElement();
			xtw.writeStartElement("value");
			xtw.writeCharacters(areaCodes.get(locationId));
			xtw.writeEndElement();
			xtw.writeEndElement();
			xtw.writeEndElement();

			xtw.writeEndElement();
		}
	}

	private static String getFormattedMeteoAlarmTimeZone(String timeWithTimeZone) {

		int index = timeWithTimeZone.indexOf("+");
		if (index == -1) {
			return timeWithTimeZone;
		}
		String dateTime = timeWithTimeZone.substring(0, index);
		String timeZone = timeWithTimeZone.substring(index + 1);
		if (timeZone.length() != 4) {
			return timeWithTimeZone;
		}
		return dateTime + "+" + timeZone.substring(0, 2) + ":"
				+ timeZone.substring(2);
	}
	static {
		levels.put("0", "1; green; Minor");
		levels.put("1", "2; yellow; Moderate");
		levels.put("2", "3; orange; Severe");
		levels.put("3", "4; red; Extreme");

		levelsColors.put("0", "green");
		levelsColors.put("1", "yellow");
		levelsColors.put("2", "orange");
		levelsColors.put("3", "red");

		severity.put("0", "Minor");
		severity.put("1", "Moderate");
		severity.put("2", "Severe");
		severity.put("3", "Extreme");

		headLineNL.put("0", "Geen waarschuwingen voor [AREA_NAME] - Nederland");
		headLineNL.put("1", "Waarschuwingen voor [AREA_NAME] - Nederland");
		headLineNL.put("2", "Waarschuwingen voor [AREA_NAME] - Nederland");
		headLineNL.put("3", "Waarschuwingen voor [AREA_NAME] - Nederland");

		headLineEN.put("0", "No warnings for [AREA_NAME] - Nederland");
		headLineEN.put("1", "Warnings for [AREA_NAME] - Nederland");
		headLineEN.put("2", "Warnings for [AREA_NAME] - Nederland");
		headLineEN.put("3", "Warnings for [AREA_NAME] - Nederland");

		responseTypes.put("0", "None");
		responseTypes.put("1", "Monitor");
		responseTypes.put("2", "Monitor");
		responseTypes.put("3", "Monitor");

		types.put("00", "1; wind");
		types.put("01", "10; rain");
		types.put("02", "2; snow-ice");
		types.put("03", "3; thunderstorm");
		types.put("07", "7; coastalevent");
		types.put("12", "12; flooding");
		types.put("16", "5; high-temperature");
		types.put("17", "6; low-temperature");

		typesKNMI.put("00", "FX");
		typesKNMI.put("01", "RR");
		typesKNMI.put("02", "IC");
		typesKNMI.put("03", "LT");
		typesKNMI.put("07", "CO");
		typesKNMI.put("12", "FL");
		typesKNMI.put("16", "TX");
		typesKNMI.put("17", "TN");

		areaCodes.put("GR", "NL007");
		areaCodes.put("FL", "NL008");
		areaCodes.put("ZH", "NL009");
		areaCodes.put("ZE", "NL010");
		areaCodes.put("NH", "NL011");
		areaCodes.put("LB", "NL012");
		areaCodes.put("NB", "NL013");
		areaCodes.put("GL", "NL014");
		areaCodes.put("UT", "NL015");
		areaCodes.put("OV", "NL016");
		areaCodes.put("FR", "NL017");
		areaCodes.put("DR", "NL018");

		areaCodes.put("WAE", "NL019");
		areaCodes.put("WAD", "NL806");
		areaCodes.put("IJG", "NL807");

		areaNames.put("GR", "Groningen");
		areaNames.put("FL", "Flevoland");
		areaNames.put("ZH", "Zuid-Holland");
		areaNames.put("ZE", "Zeeland");
		areaNames.put("NH", "Noord-Holland");
		areaNames.put("LB", "Limburg");
		areaNames.put("NB", "Noord-Brabant");
		areaNames.put("GL", "Gelderland");
		areaNames.put("UT", "Utrecht");
		areaNames.put("OV", "Overijssel");
		areaNames.put("FR", "Friesland");
		areaNames.put("DR", "Drenthe");

		areaNames.put("WAE", "Waddeneilanden");
		areaNames.put("WAD", "Waddenzee");
		areaNames.put("IJG", "IJsselmeergebied");
	}

	@Override
	public void setProperties(Properties properties) {
		this.properties = properties;
		this.url = properties.getString("meteo-alarm-soap-service", null);
		this.dolibarrkey = properties.getString("dolibarrkey", null);
		this.username = properties.getString("username", null);
		this.password = properties.getString("password", null);
	}

	@Override
	public void serialize(TimeSeriesContent timeSeriesContent, File file) throws Exception {
		File parent = file.getParentFile();
		if (!parent.exists() && !parent.mkdir()) {
			throw new IOException("Cannot create directory " + file);
		}
		serializeFiles(timeSeriesContent, file);
	}

	@Override
	public void setBackupServerUrls(URL[] backupServerUrls) {
		// ignore
	}

	@Override
	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeOut = connectionTimeout;
	}

	private boolean sendSoapRequest(File capFilePath) throws IOException {

		String preparedSoapMessage = soapMessage.replace("%USERNAME%", username).replace("%PASSWORD%", password).replace("%DOLIBARRKEY%", dolibarrkey)
				.replace("%CAP_FILENAME%", capFilePath.getName());

		String capFileContent = FileUtils.readText(capFilePath);
		preparedSoapMessage = preparedSoapMessage
				.replace("%CAP_FILE_LENGTH%", "" + capFileContent.length())
				.replace("%BASE64_CONTENT%", Base64.getEncoder().encodeToString(capFileContent.getBytes("utf-8")));

		HttpURLConnection httpConn = (HttpURLConnection) new URL(url).openConnection();
		httpConn.setRequestMethod("POST");
		httpConn.setRequestProperty("charset", "utf-8");
		httpConn.setRequestProperty("Content-Length", Integer.toString(preparedSoapMessage.length()));
		httpConn.setDoOutput(true);
		httpConn.setReadTimeout(readTimeOut);
		httpConn.setConnectTimeout(connectionTimeOut);

		httpConn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		httpConn.setRequestMethod("POST");
		httpConn.setRequestProperty("SOAPAction", "http://meteoalarm.eu:8080/functions/webservices/#putCap");
		httpConn.setRequestProperty("Content-type", "text/xml;charset=UTF-8");
		try (OutputStream outputStream = httpConn.getOutputStream(); OutputStreamWriter writer = new OutputStreamWriter(outputStream)) {
			writer.write(preparedSoapMessage);
			writer.flush();
		}

		String response = null;
		InputStream soapResponse = null;
		try {
			if (httpConn.getResponseCode() < 300) {
				soapResponse = httpConn.getInputStream();
				response = IOUtils.readText(soapResponse, "soap.response");
			} else {
				log.warn("Error response code", httpConn.getResponseCode());
				soapResponse = httpConn.getErrorStream();
				if (soapResponse == null) {
					log.warn("Error response was thrown without any content");
				} else {
					response = IOUtils.readText(soapResponse, "soap.response");
				}
			}

			if (response != null && response.contains("<cnt_errors xsi:type=\"xsd:integer\">1</cnt_errors>")) {
				log.warn("CAP file could not be processed correctly. Please check the content of the uploaded capfile " + capFilePath.getAbsolutePath());
				log.warn(response);
			}

			return true;
		} catch (IOException e) {
			if (e instanceof SocketTimeoutException) {
				throw e;
			} else {
				log.warn("Error connecting to endpoint", e);
				return false;
			}
		} finally {
			if (soapResponse != null) {
				soapResponse.close();
			}
		}
	}

}
