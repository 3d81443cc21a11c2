/*
 * Turns time series of awareness levels into CAP 1.2 alert XML files, one file per run of equal
 * present values, and uploads each file with a bearer token. The public serialize first fetches
 * the token from tokenUrl, then, when a feed URL is set, parses the feed of earlier alerts with
 * LocationIdentifierParser into a map keyed by area code. determineInfos splits every series into
 * runs, serialize(File, String) writes each run with a Dutch and an English info block through
 * writeInfo, and sendSoapRequest posts the file with up to three attempts. setProperties must run
 * before serialize, and the content, date formats and settings of the current export are kept in
 * instance fields shared by these methods.
 */
package nl.ixvodex.timeseriesserializers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.AutoCloseableWrapper;
import nl.ixvodex.util.io.AutoCloseableXMLStreamReader;
import nl.ixvodex.util.io.AutoCloseableXMLStreamWriter;
import nl.ixvodex.util.io.BackupServerUrlConsumer;
import nl.ixvodex.util.io.FileSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static javax.xml.stream.XMLStreamConstants.END_ELEMENT;
import static javax.xml.stream.XMLStreamConstants.START_DOCUMENT;
import static javax.xml.stream.XMLStreamConstants.START_ELEMENT;
import static nl.ixvodex.util.ObjectUtils.ignoreSonar;
import static nl.ixvodex.util.XmlUtils.createStreamReader;
import static nl.ixvodex.util.io.AutoCloseableWrapper.autoClose;

public class MeteoAlarmCapXmlSerializer implements FileSerializer<TimeSeriesContent>, PropertiesConsumer, BackupServerUrlConsumer
{
    /**
     * Suffixes appended to a capitalised colour name to form location attribute keys; colour
     * yellow gives "Yellow_DES_NL" for the Dutch description and "Yellow_INS_EN" for the English
     * instruction.
     */
    private static final String LOCATION_ATTRIBUTE_DESCRIPTION_NL_POSTFIX = "_DES_NL";
    private static final String LOCATION_ATTRIBUTE_INSTRUCTION_NL_POSTFIX = "_INS_NL";
    private static final String LOCATION_ATTRIBUTE_DESCRIPTION_EN_POSTFIX = "_DES_EN";
    private static final String LOCATION_ATTRIBUTE_INSTRUCTION_EN_POSTFIX = "_INS_EN";

    /**
     * JSON body for the token request; getToken replaces the two placeholders with the escaped
     * username and password.
     */
    private static final String restMessage = "{\n"
            + "\"username\": \"%USERNAME%\",\n"
            + "\"password\": \"%PASSWORD%\"\n"
            + "}";
    /**
     * Location attribute keys read from each time series header: the area code keys the
     * earlier-alert lookup and fills geocode and the web link, the description fills headline,
     * areaDesc and the link.
     */
    public static final String AREA_CODE_ATTRIBUTE_ID = "AREA_CODE";
    public static final String AREA_DESC_ATTRIBUTE_ID = "AREA_DESC";
    /**
     * Content of the current export, stored by serializeFiles so that serialize, determineInfos,
     * determineMessageType and writeInfo can move its series and time cursors; each of them
     * changes the current indices as a side effect.
     */
    private TimeSeriesContent timeSeriesContent = null;
    private FastDateFormat meteoAlarmDateFormat = null;
    /**
     * An inner, non-static class, so it reads awarenessType and overrulingIdentifierElement of
     * this instance at the moment it parses.
     */
    private final LocationIdentifierParser parser = new LocationIdentifierParser();
    /**
     * Lookup tables keyed either by level index, the awareness level minus one from "0" to "3", or
     * by the two-digit awareness type; static and filled once in the initializer below.
     */
    private static final HashMap<String, String> levels;
    private static final HashMap<String, String> levelsColors;
    private static final HashMap<String, String> severity;
    private static final HashMap<String, String> responseTypes;
    private static final HashMap<String, String> types;
    private static final HashMap<String, String> typesKNMI;
    private static final HashMap<String, String> headLineNL;
    private static final HashMap<String, String> headLineEN;
    private static final Logger log = LogManager.getLogger();
    /**
     * Connect timeout in milliseconds for every request, 30 s unless setConnectionTimeout replaces
     * it; the read timeout stays at 60 s.
     */
    private int connectionTimeOut = 30000;
    private static final int readTimeOut = 60000;

    static
    {
        // Full text written as the awareness_level parameter value; level index "1", that is
        // awareness level 2, gives "2; yellow; Moderate".
        levels = new LinkedHashMap<>();
        levels.put("0", "1; green; Minor");
        levels.put("1", "2; yellow; Moderate");
        levels.put("2", "3; orange; Severe");
        levels.put("3", "4; red; Extreme");

        // Colour per level index, used to build the attribute keys for description and instruction
        // and in the file name.
        levelsColors = new LinkedHashMap<>();
        levelsColors.put("0", "green");
        levelsColors.put("1", "yellow");
        levelsColors.put("2", "orange");
        levelsColors.put("3", "red");

        severity = new LinkedHashMap<>();
        severity.put("0", "Minor");
        severity.put("1", "Moderate");
        severity.put("2", "Severe");
        severity.put("3", "Extreme");

        // Headline templates; writeInfo replaces [AREA_NAME] with the area description, and only
        // index "0" reads as no warnings.
        headLineNL = new LinkedHashMap<>();
        headLineNL.put("0",  "Geen waarschuwingen voor [AREA_NAME] - Nederland");
        headLineNL.put("1",  "Waarschuwingen voor [AREA_NAME] - Nederland");
        headLineNL.put("2",  "Waarschuwingen voor [AREA_NAME] - Nederland");
        headLineNL.put("3",  "Waarschuwingen voor [AREA_NAME] - Nederland");

        headLineEN = new LinkedHashMap<>();
        headLineEN.put("0",  "No warnings for [AREA_NAME] - Nederland");
        headLineEN.put("1",  "Warnings for [AREA_NAME] - Nederland");
        headLineEN.put("2",  "Warnings for [AREA_NAME] - Nederland");
        headLineEN.put("3",  "Warnings for [AREA_NAME] - Nederland");

        // responseType per level index: the lowest level gives None, all others Monitor.
        responseTypes = new LinkedHashMap<>();
        responseTypes.put("0", "None");
        responseTypes.put("1", "Monitor");
        responseTypes.put("2", "Monitor");
        responseTypes.put("3", "Monitor");

        // Keyed by the awareness-type setting; the value is written as the awareness_type
        // parameter, and the text after "; " becomes the headline prefix, so "12" gives
        // "Flooding".
        types = new LinkedHashMap<>();
        types.put("00", "1; wind");
        types.put("01", "10; rain");
        types.put("02", "2; snow-ice");
        types.put("03", "3; thunderstorm");
        types.put("07", "7; coastalevent");
        types.put("12", "12; flooding");
        types.put("16", "5; high-temperature");
        types.put("17", "6; low-temperature");

        // Short code per awareness type, placed in each message identifier between the timestamp
        // and the location id.
        typesKNMI = new LinkedHashMap<>();
        typesKNMI.put("00", "FX");
        typesKNMI.put("01", "RR");
        typesKNMI.put("02", "IC");
        typesKNMI.put("03", "LT");
        typesKNMI.put("07", "CO");
        typesKNMI.put("12", "FL");
        typesKNMI.put("16", "TX");
        typesKNMI.put("17", "TN");
    }

    /**
     * Settings below are filled by setProperties and serializeFiles and keep their values until
     * the next call overwrites them.
     */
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
    private String url = null;
    private String tokenUrl = null;
    private String username = null;
    private String password = null;
    private String feedsUrl = null;
    /**
     * Earlier alerts by area code, filled from the feed in serialize; while it is null, every run
     * is sent with the configured messageType and no references element.
     */
    private Map<String, ExistingAlert> existingAlertMap = null;
    /**
     * When set, names the feed element that holds the earlier identifier, and it also switches
     * getSentString to its rewrite of the sent time.
     */
    private String overrulingIdentifierElement = null;

    /**
     * Must run before serialize: it stores the properties that serializeFiles reads later and the
     * endpoints used by getToken and the feed request. awareness-type defaults to "12", the
     * flooding entries in types and typesKNMI.
     */
    @Override
    public void setProperties(final Properties properties) {

        this.properties = properties;

        url = properties.getString("meteo-alarm-soap-service", null);
        username = properties.getString("username", null);
        password = properties.getString("password", null);
        tokenUrl = properties.getString("tokenUrl", null);
        feedsUrl = properties.getString("feedsUrl", null);
        overrulingIdentifierElement = properties.getString("overrulingIdentifierElement", null);

        awarenessType = properties.getString("awareness-type", "12");
    }

    @Override
    public void serialize(final TimeSeriesContent content, final File file) throws Exception
    {
        // The parent directory of the target is created with mkdir, which creates only one level,
        // so a missing grandparent makes this throw.
        File dir = file.getParentFile();

        if (!dir.exists() && !dir.mkdir())
            throw new IOException("Cannot create directory " + file);

        // The token is fetched first. The export stops when the token URL is malformed or the
        // server answers with an error status.
        String token = getToken();
        if (token == null)
            throw new IOException("Could not obtain a token from " + tokenUrl);

        // Read the previously sent alerts from the feed, so they can be updated or cancelled
        if (feedsUrl != null) {
            // getHttpURLConnection throws IOException on any status other than 200; when the block
            // ends, the stream and reader are closed and the connection is disconnected.
            final URL url = new URL(feedsUrl);
            try (AutoCloseableWrapper<HttpURLConnection> autoclose = autoClose(getHttpURLConnection(url), HttpURLConnection::disconnect);
                 InputStream in = autoclose.get().getInputStream();
                 final AutoCloseableXMLStreamReader reader = createStreamReader(in, url.getPath())) {
                if (log.isDebugEnabled())
                    log.debug("Reading warnings from " + url.toExternalForm());
                // Replaces any map read by an earlier call.
                existingAlertMap = parser.parse(reader);
            }
        }
        serializeFiles(content, file, token);
    }

    /**
     * Opens a connection with the configured timeouts; calling getResponseCode sends the GET
     * request, so the returned connection already holds a 200 response ready to be read.
     */
    private HttpURLConnection getHttpURLConnection(final URL requestUrl) throws IOException {

        if (log.isDebugEnabled())
            log.debug("Connecting to " + requestUrl.toExternalForm());
        final HttpURLConnection con = (HttpURLConnection)requestUrl.openConnection();
        con.setConnectTimeout(connectionTimeOut);
        con.setReadTimeout(readTimeOut);

        if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new IOException(
                    "Unexpected server response. Code:" + con.getResponseCode() +
                    ",  message:" + con.getResponseMessage());

        return con;
    }

    private void serializeFiles(final TimeSeriesContent timeSeriesContent, final File file, final String token) throws Exception {

        // The upload endpoint and both credentials must be configured; each missing one stops the
        // export with its own message.
        if (url == null)
            throw new IOException("Please set the meteoAlarmSoapService property");

        if (username == null)
            throw new IOException("Please set the username property");

        if (password == null)
            throw new IOException("Please set the password property");

        // Per-export CAP settings with their defaults; they are read again on every call, so
        // changed properties take effect on the next export.
        status = properties.getString("status", "Test");
        certainty = properties.getString("certainty", "Likely");
        urgency = properties.getString("urgency", "Future");
        messageType = properties.getString("messageType", "Alert");
        source = properties.getString("source", "KNMI");
        scope = properties.getString("scope", "Public");
        category = properties.getString("category", "Met");
        senderName = properties.getString("sender-name", "KNMI Koninklijk Nederlands Meteorologisch Instituut");
        sender = properties.getString("sender", "http://www.knmi.nl/nederland-nu/weer/waarschuwingen");
        contact = properties.getString("contact", "informatiecentrum@knmi.nl");

        // All three formats use the content's default time zone; the identifier format has second
        // resolution and no separators, and the other two end in the Z zone pattern that
        // getFormattedMeteoAlarmTimeZone reshapes.
        meteoAlarmDateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ssZ", timeSeriesContent.getDefaultTimeZone(), Locale.US, null);
        meteoAlarmCapIdentifierDateFormat = FastDateFormat.getInstance("yyMMddHHmmss", timeSeriesContent.getDefaultTimeZone(), Locale.US, null);
        meteoAlarmCapSentDateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ssZ", timeSeriesContent.getDefaultTimeZone(), Locale.US, null);

        this.timeSeriesContent = timeSeriesContent;

        // Content with no series is an error rather than an export that writes no files.
        if (timeSeriesContent.getTimeSeriesCount() > 0)
            serialize(file, token);
        else
            throw new IOException("No Data to be Written to " + file);
    }

    /**
     * Here the parameter is the target file given to the public serialize, used as the directory
     * that receives the CAP files.
     */
    private void serialize(final File dir, final String token) throws Exception {

        if (!dir.exists() && !dir.mkdir())
            throw new IOException("Cannot create directory " + dir);

        // The runs of all series are computed first; writing then returns to each series through
        // its stored index.
        List<CapAlert> capAlerts = determineInfos();

        for (CapAlert capAlert : capAlerts) {

            timeSeriesContent.setTimeSeriesIndex(capAlert.timeSeriesIndex);
            TimeSeriesHeader timeSeriesHeader = timeSeriesContent.getTimeSeriesHeader();
            String locationIdentifier = timeSeriesHeader.getLocationId();
            Properties attributes = timeSeriesHeader.getAttributes();
            // i numbers the runs of one series from 1 and is appended to the identifier in the
            // file name, so runs written within the same second still get distinct names.
            int i = 0;

            for (int j = 0; j < capAlert.startIndexes.size(); j++) {

                i++;
                // Each run takes its own current time, so the identifier and the sent element of
                // one file agree, while files written in different seconds differ.
                Date now = new Date();
                String meteoAlarmTypeIdentifier = typesKNMI.get(awarenessType);
                // The identifier is a fixed prefix, the current time as yyMMddHHmmss, the type
                // code from typesKNMI and the location id.
                final String baseIdentifier = "2.49.0.0.528.0.NL." + meteoAlarmCapIdentifierDateFormat.format(now.getTime());
                final String capMessageIdentifier = baseIdentifier + "." + meteoAlarmTypeIdentifier + "_" + locationIdentifier;

                // The level index is the awareness level minus one; level 3 gives key "2", colour
                // "orange" and prefix "Orange", so the Dutch description is read from
                // "Orange_DES_NL", and a missing attribute yields an empty string.
                String capLevelKey  = String.valueOf((int)(capAlert.awarenessLevels.get(j) - 1));
                String capLevelColor = levelsColors.get(capLevelKey);
                String capLevelColorAttributeId = capLevelColor.substring(0, 1).toUpperCase() + capLevelColor.substring(1);
                String description = attributes.getString(capLevelColorAttributeId + LOCATION_ATTRIBUTE_DESCRIPTION_NL_POSTFIX, "");
                String instructions = attributes.getString(capLevelColorAttributeId + LOCATION_ATTRIBUTE_INSTRUCTION_NL_POSTFIX, "");
                String descriptionEN = attributes.getString(capLevelColorAttributeId + LOCATION_ATTRIBUTE_DESCRIPTION_EN_POSTFIX, "");
                String instructionsEN = attributes.getString(capLevelColorAttributeId + LOCATION_ATTRIBUTE_INSTRUCTION_EN_POSTFIX, "");

                // For the second run at colour orange the name ends in "2_orange_Alert_RWS.xml",
                // the run number following the identifier directly.
                String capColor = capLevelColor + "_Alert_RWS";

                String capFileName = "capMeteoalarm_" + capMessageIdentifier + i + "_" + capColor + ".xml";
                final File outputFile = new File(dir, capFileName);

                // The writer and the stream are closed when this block ends, before sending, so
                // sendSoapRequest reads the complete file.
                try (OutputStream os                = FileUtils.newBufferedOutputStream(outputFile);
                     AutoCloseableXMLStreamWriter w = XmlUtils.createStreamWriter(os, outputFile.getPath())) {
                    int capStartIndex           = capAlert.startIndexes.get(j);
                    int capEndIndex             = capAlert.endIndexes.get(j);
                    float capAwarenessLevel     = capAlert.awarenessLevels.get(j);

                    w.writeStartDocument();
                    String curSent = meteoAlarmCapSentDateFormat.format(now.getTime());
                    String formattedSent = getFormattedMeteoAlarmTimeZone(curSent);

                    w.writeStartElement("alert");
                    w.writeNamespace("xmlns", "urn:oasis:names:tc:emergency:cap:1.2");

                    w.writeStartElement("identifier");
                    w.writeCharacters(capMessageIdentifier);
                    w.writeEndElement();

                    w.writeStartElement("sender");
                    w.writeCharacters(sender);
                    w.writeEndElement();

                    w.writeStartElement("sent");
                    w.writeCharacters(formattedSent);
                    w.writeEndElement();

                    w.writeStartElement("status");
                    w.writeCharacters(status);
                    w.writeEndElement();

                    w.writeStartElement("msgType");
                    // Moves the content cursor to the start of the run, because
                    // determineMessageType reads the value at the current index.
                    timeSeriesContent.setContentTimeIndex(capStartIndex);
                    w.writeCharacters(determineMessageType(capAlert));
                    w.writeEndElement();

                    w.writeStartElement("source");
                    w.writeCharacters(source);
                    w.writeEndElement();

                    w.writeStartElement("scope");
                    w.writeCharacters(scope);
                    w.writeEndElement();

                    // Written only when the feed listed an earlier alert for this area: references
                    // holds sender, earlier identifier and earlier sent time, separated by commas.
                    if (capAlert.existingAlert != null) {
                        w.writeStartElement("references");
                        String sent = getSentString(capAlert);
                        log.info(String.format("Existing alert found for %s, that hase been sent at %s, will send update instead of alert", capAlert.existingAlert.identifier, sent));
                        w.writeCharacters(String.format("%s,%s,%s", sender, capAlert.existingAlert.identifier, sent));
                        w.writeEndElement();
                    }

                    // Two info blocks with the same timing and level, differing in language, texts
                    // and headline; writeInfo writes nothing when the start value differs from the
                    // run level.
                    writeInfo(w, capStartIndex, capEndIndex, timeSeriesHeader, capAwarenessLevel, "nl-NL", description, instructions, attributes);
                    writeInfo(w, capStartIndex, capEndIndex, timeSeriesHeader, capAwarenessLevel, "en-GB", descriptionEN, instructionsEN, attributes);

                    w.writeEndElement();
                    w.writeEndDocument();
                }
                // sendSoapRequest returns false when the upload fails, and a SocketTimeoutException
                // also leads to another attempt; the first successful call ends sending and later
                // rounds do nothing. The third timeout is rethrown, other failures end in an IOException.
                int maxSendRetries = 3;
                boolean success = false;
                for (int retries = 1; retries <= maxSendRetries; retries++) {
                    try {
                        if (!success)
                            success = sendSoapRequest(outputFile, token);
                    } catch (SocketTimeoutException ste) {
                        if (retries == maxSendRetries)
                            throw ste;
                    }
                }
                if (!success)
                    throw new IOException("Could not send CAP file " + outputFile);
            }
        }
    }

    /**
     * Gives the earlier alert's sent time as used in references. With an overruling identifier
     * element the feed value is reshaped: each space becomes T, the last character is dropped and
     * "+00:00" is appended, so a value ending in " 10:00:00Z" ends in "T10:00:00+00:00".
     */
    private String getSentString(final CapAlert capAlert) {
        if (overrulingIdentifierElement == null) {
            return capAlert.existingAlert.sent;
        } else {
            return capAlert.existingAlert.sent.replace(' ', 'T').substring(0, capAlert.existingAlert.sent.length() - 1) + "+00:00";
        }
    }

    /**
     * Without an earlier alert for the area the configured messageType is returned, "Alert" unless
     * the messageType property sets another value.
     */
    private String determineMessageType(CapAlert capAlert) {
        if (capAlert.existingAlert == null) {
            return messageType;
        } else {
            // Reads the value at the content time index the caller set to the start of the run. When
            // an earlier alert exists for the area, a value of 2 or more gives Update and anything
            // lower gives Cancel.
            if (timeSeriesContent.getValue() >= 2) {
                return "Update";
            }
        }

        return "Cancel";
    }

    /**
     * Splits each series into runs of equal present values and records per series the run start
     * and end indices, the level of each run and the earlier alert for its area code. Values
     * 2,2,3,3 give starts [0,2], ends [1,3] and levels [2,3]. Only equidistant series are
     * accepted, since writeInfo derives the expiry from the next time step.
     */
    private List<CapAlert> determineInfos() throws IOException {
        List<CapAlert> capAlerts = new ArrayList<>();
        int n = timeSeriesContent.getTimeSeriesCount();
        for (int seriesIndex = 0; seriesIndex < n; seriesIndex++) {
            CapAlert capAlert = new CapAlert();
            capAlert.timeSeriesIndex = seriesIndex;
            timeSeriesContent.setTimeSeriesIndex(seriesIndex);
            TimeSeriesHeader timeSeriesHeader = timeSeriesContent.getTimeSeriesHeader();
            if (!timeSeriesHeader.getTimeStep().isRegular())
                throw new IOException("Only equidistant timeSteps are supported for the MeteoAlarm export");
            if (timeSeriesContent.getContentTimeCount() > 0)
                timeSeriesContent.setContentTimeIndex(0);
            // Looks up the earlier alert by the AREA_CODE attribute, the same value the feed
            // parser stored as its key.
            if (existingAlertMap != null) {
                String locationId = timeSeriesHeader.getAttributes().getString(AREA_CODE_ATTRIBUTE_ID);
                capAlert.existingAlert = existingAlertMap.get(locationId);
            } else {
                capAlert.existingAlert = null;
            }
            List<Integer> startAwarenessLevelIndices = new ArrayList<>();
            List<Integer> endAwarenessLevelIndices = new ArrayList<>();
            List<Float> awarenessLevels = new ArrayList<>();
            // A run starts at index 0 whenever the first value is present.
            if (!timeSeriesContent.isValueMissing()) {//determine start meteoalert info
                startAwarenessLevelIndices.add(0);
                awarenessLevels.add(timeSeriesContent.getValue());
            }

            int nt = timeSeriesContent.getContentTimeCount();
            // Each pair of neighbours is compared: a change opens a run at n1 + 1 when the new
            // value is present and closes one at n1 when the old value is present, which is why
            // the cursor moves back to n1 before the second check.
            for (int n1 = 0; n1 < nt - 1; n1++) {//skip last element, it is covered below
                timeSeriesContent.setContentTimeIndex(n1);
                float awarenessLevel = timeSeriesContent.getValue();
                timeSeriesContent.setContentTimeIndex(n1 + 1);
                float nextAwarenessLevel = timeSeriesContent.getValue();
                if (nextAwarenessLevel != awarenessLevel && !timeSeriesContent.isValueMissing()) {//determine start meteoalert info
                    startAwarenessLevelIndices.add(n1 + 1);
                    awarenessLevels.add(nextAwarenessLevel);
                }
                timeSeriesContent.setContentTimeIndex(n1);
                if (nextAwarenessLevel != awarenessLevel && !timeSeriesContent.isValueMissing()) {//determine end meteoalert info
                    endAwarenessLevelIndices.add(n1);
                }
            }
            // The last present value closes the final run at the last index.
            if (timeSeriesContent.getContentTimeCount() > 0)
                timeSeriesContent.setContentTimeIndex(timeSeriesContent.getContentTimeCount() - 1);
            if (!timeSeriesContent.isValueMissing()) {//determine end meteoalert info
                endAwarenessLevelIndices.add(timeSeriesContent.getContentTimeCount() - 1);
            }
            capAlert.startIndexes = startAwarenessLevelIndices;
            capAlert.endIndexes = endAwarenessLevelIndices;
            capAlert.awarenessLevels = awarenessLevels;
            capAlerts.add(capAlert);
        }
        return capAlerts;
    }

    /**
     * Writes one CAP info block for the run from startIndex to endIndex. The value at startIndex
     * must equal awarenessLevel exactly, otherwise nothing is written; this matches when the
     * content is unchanged since determineInfos read the level at that index.
     */
    private void writeInfo(XMLStreamWriter w, int startIndex, int endIndex, TimeSeriesHeader timeSeriesHeader, float awarenessLevel, String locale, String description, String instruction, Properties locationAttributes) throws XMLStreamException {
        timeSeriesContent.setContentTimeIndex(startIndex);
        // Onset uses the range start time at the first index of the run, while the expiry below is
        // derived from getTime at the last index.
        long timeStart = timeSeriesContent.getRangeStartTime();
        if (timeSeriesContent.getValue() == awarenessLevel) {
            timeSeriesContent.setContentTimeIndex(endIndex);
            // Level index as in serialize: awareness level 4 gives "3", severity Extreme and
            // responseType Monitor.
            String awarenessLevelIndex = String.valueOf((int) (awarenessLevel - 1));
            String responseType = responseTypes.get(awarenessLevelIndex);
            String severity = MeteoAlarmCapXmlSerializer.severity.get(awarenessLevelIndex);

            w.writeStartElement("info");

            w.writeStartElement("language");
            w.writeCharacters(locale);
            w.writeEndElement();

            w.writeStartElement("category");
            w.writeCharacters(category);
            w.writeEndElement();

            w.writeStartElement("event");
            // The level is printed as a float, so level 2 with the default type gives
            // "awareness_type=12,awareness_level=2.0"; the feed parser compares only the part
            // before the first comma.
            w.writeCharacters("awareness_type=" + awarenessType + ",awareness_level=" + awarenessLevel);
            w.writeEndElement();

            w.writeStartElement("responseType");
            w.writeCharacters(responseType);
            w.writeEndElement();

            w.writeStartElement("urgency");
            w.writeCharacters(urgency);
            w.writeEndElement();

            w.writeStartElement("severity");
            w.writeCharacters(severity);
            w.writeEndElement();

            w.writeStartElement("certainty");
            w.writeCharacters(certainty);
            w.writeEndElement();

            timeSeriesContent.setContentTimeIndex(endIndex);
            long timeEnd = timeSeriesContent.getTime();
            // The expiry is one second before the step that follows the last time of the run: with
            // hourly steps and a last time of 12:00, the next step is 13:00 and the expiry
            // 12:59:59.
            long givenEnd = timeSeriesHeader.getTimeStep().nextTime(timeEnd);
            long expires = givenEnd - 1000;//subtract 1 second from givenEnd

            String expiresUTC = getFormattedMeteoAlarmTimeZone(meteoAlarmDateFormat.format(expires));
            String onSetUTC = getFormattedMeteoAlarmTimeZone(meteoAlarmDateFormat.format(timeStart));
            // effective is the forecast time of the series, not the moment of sending.
            String sentUTC = getFormattedMeteoAlarmTimeZone(meteoAlarmDateFormat.format(timeSeriesHeader.getForecastTime()));

            w.writeStartElement("effective");
            w.writeCharacters(sentUTC);
            w.writeEndElement();

            w.writeStartElement("onset");
            w.writeCharacters(onSetUTC);
            w.writeEndElement();

            w.writeStartElement("expires");
            w.writeCharacters(expiresUTC);
            w.writeEndElement();

            w.writeStartElement("senderName");
            w.writeCharacters(senderName);
            w.writeEndElement();

            w.writeStartElement("headline");
            // The type text after "; " is capitalised and put before the language headline; type
            // "16" with level index "1" in English gives "High-temperature - Warnings for "
            // followed by the area description and " - Nederland".
            String type = types.get(awarenessType);
            String typeDescription = type.substring(type.indexOf(";") + 2);
            String headLine;
            if ("nl-NL".equalsIgnoreCase(locale)) {
                headLine = headLineNL.get(awarenessLevelIndex);
            } else {
                headLine = headLineEN.get(awarenessLevelIndex);
            }
            typeDescription = typeDescription.substring(0, 1).toUpperCase() + typeDescription.substring(1);
            String areaCode = locationAttributes.getString(AREA_CODE_ATTRIBUTE_ID);
            String areaDesc = locationAttributes.getString(AREA_DESC_ATTRIBUTE_ID);
            w.writeCharacters(typeDescription + " - " + headLine.replace("[AREA_NAME]", areaDesc));
            w.writeEndElement();

            w.writeStartElement("description");
            w.writeCharacters(description);
            w.writeEndElement();

            w.writeStartElement("instruction");
            w.writeCharacters(instruction);
            w.writeEndElement();

            // The web link comes from a fixed template with locale, area code and area description
            // put in; the description is inserted as it stands.
            String webUrl = ("http://meteoalarm.eu/" + locale + "/0/0/[AREA_CODE]-[AREA_NAME].html")
                    .replace("[AREA_CODE]", areaCode)
                    .replace("[AREA_NAME]", areaDesc);
            w.writeStartElement("web");
            w.writeCharacters(webUrl);
            w.writeEndElement();

            w.writeStartElement("contact");
            w.writeCharacters(contact);
            w.writeEndElement();

            // The two parameter blocks repeat type and level in the numbered text form from types
            // and levels, such as "12; flooding" and "2; yellow; Moderate".
            w.writeStartElement("parameter");
            w.writeStartElement("valueName");
            w.writeCharacters("awareness_type");
            w.writeEndElement();
            w.writeStartElement("value");
            w.writeCharacters(types.get(awarenessType));
            w.writeEndElement();
            w.writeEndElement();

            w.writeStartElement("parameter");
            w.writeStartElement("valueName");
            w.writeCharacters("awareness_level");
            w.writeEndElement();
            w.writeStartElement("value");
            w.writeCharacters(levels.get(awarenessLevelIndex));
            w.writeEndElement();
            w.writeEndElement();

            // area holds one geocode whose valueName is EMMA_ID and whose value is the area code,
            // the same value element the feed parser reads back as the key for earlier alerts.
            w.writeStartElement("area");
            w.writeStartElement("areaDesc");
            w.writeCharacters(areaDesc);
            w.writeEndElement();

            w.writeStartElement("geocode");
            w.writeStartElement("valueName");
            w.writeCharacters("EMMA_ID");
            w.writeEndElement();
            w.writeStartElement("value");
            w.writeCharacters(areaCode);
            w.writeEndElement();
            w.writeEndElement();

            w.writeEndElement();

            w.writeEndElement();
        }
    }

    /**
     * One per time series; the three lists are read together at the same position j, each position
     * describing one run, and existingAlert is the feed alert for the series' area code or null.
     */
    private static class CapAlert {
        private ExistingAlert existingAlert = null;
        private List<Integer> startIndexes = new ArrayList<>();
        private List<Integer> endIndexes = new ArrayList<>();
        private List<Float> awarenessLevels = new ArrayList<>();
        private int timeSeriesIndex = 0;
    }

    /**
     * Inserts a colon into a four-character offset after '+': "T10:00:00+0100" becomes
     * "T10:00:00+01:00". Text without '+' or with an offset of another length is returned
     * unchanged, and so is a negative offset, because only '+' is searched.
     */
    private static String getFormattedMeteoAlarmTimeZone(String date) {
        int plusSignIndex = date.indexOf("+");
        if (plusSignIndex == -1) {
            return date;
        }
        String newDate = date.substring(0, plusSignIndex);
        String timeZone = date.substring(plusSignIndex + 1);
        if (timeZone.length() != 4) {
            return date;
        }
        return newDate + "+" + timeZone.substring(0, 2) + ":" + timeZone.substring(2);
    }

    @Override
    public void setBackupServerUrls(URL[] urls) {

    }

    /**
     * Replaces the connect timeout in milliseconds for later requests; the read timeout is not
     * affected.
     */
    @Override
    public void setConnectionTimeout(int timeout) {
        connectionTimeOut = timeout;
    }

    /**
     * Posts the file text with the bearer token and tells whether another attempt is needed.
     * Returns false when the body cannot be written or a non-timeout IOException occurs while
     * reading the response, rethrows SocketTimeoutException, and returns true for every response
     * it could read, an error status included.
     */
    private boolean sendSoapRequest(final File theCapFile, final String token) throws IOException {

        // The whole file is read into memory and sent as UTF-8 text.
        String soapData = FileUtils.readText(theCapFile);

        java.net.HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setReadTimeout(readTimeOut);
        connection.setConnectTimeout(connectionTimeOut);

        connection.setRequestProperty("Content-Type", "text/xml");
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Authorization", "Bearer " + token);

        try (OutputStream os = connection.getOutputStream()) {
            try (OutputStreamWriter out = new OutputStreamWriter(os, StandardCharsets.UTF_8)) {
                out.write(soapData);
                out.flush();
            } catch (Exception ex) {
                log.warn(ex.getMessage());
                return false;
            }
        } catch (Exception ex) {
            log.warn(ex.getMessage());
            return false;
        }

        InputStream is = null;
        String responseString;
        try {

            // Status codes below 300 are read from the normal stream; others from the error
            // stream, which can be null when the server sent no body.
            if (connection.getResponseCode() < HttpURLConnection.HTTP_MULT_CHOICE) {
                is = connection.getInputStream();
                responseString = IOUtils.readText(is, "soap.response");
            } else {
                log.warn("Error response code %s", connection.getResponseCode());
                is = connection.getErrorStream();
                if (is == null) {
                    log.warn("Error response was thrown without any content");
                    responseString = null;
                } else {
                    responseString = IOUtils.readText(is, "soap.response");
                }
            }

            // A response that reports exactly one error is logged as a warning naming the file;
            // any other response text is logged as it is.
            if (responseString != null && responseString.contains("<cnt_errors xsi:type=\"xsd:integer\">1</cnt_errors>")) {
                log.warn("CAP file could not be processed correctly. Please check the content of the uploaded capfile " + theCapFile.getAbsolutePath());
            }
            else if (responseString != null)
            {
                log.warn(responseString);
            }

        } catch (IOException e) {
            if (e instanceof SocketTimeoutException) {
                throw e;
            }
            log.warn("Error connecting to endpoint %s", e);
            return false;
        } finally {
            if (is != null) {
                is.close();
            }
        }
        return true; //In this case true means that we do not have to retry again.
    }

    /**
     * Escapes backslashes before quotes, so the backslashes added for quotes are not doubled
     * again: a"b\ becomes a\"b\\.
     */
    private static String jsonEscape(final String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Posts the JSON credentials to tokenUrl and cuts the token out of the reply by position. For
     * {"token":"abc","tokenType":"Bearer"} the start is the index of token plus 8, that is 10, and
     * the end the index of tokenType minus 3, that is 13, giving abc; this needs that key order
     * and no spaces. Returns null on a malformed URL, an error status or a non-timeout
     * IOException, and rethrows timeouts.
     */
    private String getToken() throws Exception {

        URL restUrl;
        String postData = restMessage
                .replace("%USERNAME%", jsonEscape(username))
                .replace("%PASSWORD%", jsonEscape(password));

        try {
            restUrl = new URL(tokenUrl);
        } catch (MalformedURLException e) {
            log.error("Invalid request URL %s: %s", tokenUrl, e.getMessage());
            return null;
        }

        HttpURLConnection con = (HttpURLConnection)restUrl.openConnection();
        con.setRequestMethod("POST");
        con.setReadTimeout(readTimeOut);
        con.setConnectTimeout(connectionTimeOut);
        con.setRequestProperty("Content-Type", "application/json");
        con.setRequestProperty("Accept", "application/json");
        con.setDoOutput(true);

        // Failures while writing the body are only logged; the response code is still requested
        // below.
        try (OutputStream os = con.getOutputStream()) {
            // This writer uses the platform default charset, unlike the UTF-8 writer in
            // sendSoapRequest.
            try (OutputStreamWriter out = new OutputStreamWriter(os)) {
                out.write(postData);
                out.flush();
            } catch (Exception ex) {
                log.warn(ex.getMessage());
            }
        } catch (Exception ex) {
            log.warn(ex.getMessage());
        }

        String token;
        int responseCode;
        InputStream is = null;
        String responseString;
        try {

            responseCode = con.getResponseCode();
            if (responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                is = con.getInputStream();
                responseString = IOUtils.readText(is, "soap.response", StandardCharsets.UTF_8);
                token = responseString.substring(responseString.indexOf("token") + 8, responseString.indexOf("tokenType") - 3);
                return token;
            } else {
                log.warn("Error response code: %s", responseCode);
                is = con.getErrorStream();
                if (is == null) {
                    log.warn("Error response was thrown without any content");
                } else {
                    responseString = IOUtils.readText(is, "soap.response");
                    log.debug(responseString);
                }
            }

        } catch (IOException e) {
            if (e instanceof SocketTimeoutException) {
                throw e;
            }
            log.warn("Error connecting to endpoint %s", e);
        } finally {
            if (is != null) {
                is.close();
            }
        }
        return null;
    }

    /**
     * Earlier alert read from one feed entry; areaCode is the map key, while identifier and sent
     * time go into references.
     */
    public static class ExistingAlert
    {
        private final String areaCode;
        private final String sent;
        private final String identifier;
        public ExistingAlert(String areaCode, String sent, String identifier) {
            this.areaCode = areaCode;
            this.sent = sent;
            this.identifier = identifier;
        }
    }


    /**
     * Reads a feed whose root element is feed into earlier alerts keyed by area code, keeping only
     * entries whose event names the configured awareness type.
     */
    public class LocationIdentifierParser
    {
        private XMLStreamReader reader = null;

        public LocationIdentifierParser()
        {
        }

        /**
         * The reader must be at document start with root feed. nextTag then moves to the first
         * child, and if that child is already an entry it is handled through atEntry, since
         * findStartElement would move past it. Entries that parseExistingAlert rejects are
         * skipped, and a later entry with the same area code replaces an earlier one.
         */
        public Map<String, ExistingAlert> parse(final XMLStreamReader r) throws Exception {
            reader = r;
            reader.require(START_DOCUMENT, null, null);
            reader.nextTag();
            reader.require(START_ELEMENT, null, "feed");
            reader.nextTag();

            Map<String, ExistingAlert> existingAlerts = new HashMap<>();

            int entryNumber = 0;
            boolean atEntry = reader.isStartElement() && reader.getLocalName().equals("entry");
            while (atEntry || findStartElement("entry", "feed")) {
                atEntry = false;
                ExistingAlert existingAlert = parseExistingAlert(entryNumber++);
                if (existingAlert == null)
                    continue;
                ignoreSonar(existingAlerts.put(existingAlert.areaCode, existingAlert));
            }

            return existingAlerts;
        }

        /**
         * Searches forward in document order, so within an entry the geocode value, event, sent
         * and identifier must appear in that order; an element placed before one found earlier is
         * missed and the entry is rejected. Names match by local name, so prefixes such as cap:
         * play no part. A missing element logs a warning, while another awareness type returns
         * null without one.
         */
        private ExistingAlert parseExistingAlert(int entryNumber) throws Exception
        {
            if (!findStartElement("geocode", "entry")) {
                log.warn("Cannot find <cap:geocode> element in entry nr. " + entryNumber);
                return null;
            }
            if (!findStartElement("value", "geocode")) {
                log.warn("Cannot find <value> element in entry nr. " + entryNumber);
                return null;
            }
            String areaCode = reader.getElementText();
            if (!findStartElement("event", "entry")) {
                log.warn("Cannot find <event> element in entry nr. " + entryNumber);
                return null;
            }
            String eventValue = reader.getElementText();
            String expectedValue = "awareness_type=" + awarenessType;
            // Only the text before the first comma is compared, so
            // "awareness_type=12,awareness_level=2.0" matches the setting "12".
            String s = eventValue.split(",")[0];
            if (!s.equals(expectedValue))
                return null;

            if (!findStartElement("sent", "entry")) {
                log.warn("Cannot find <sent> element in entry nr. " + entryNumber);
                return null;
            }
            String sent = reader.getElementText();

            String identifierElement = overrulingIdentifierElement != null ? overrulingIdentifierElement : "identifier";
            if (!findStartElement(identifierElement, "entry")) {
                log.warn(String.format("Cannot find <%s> element in entry nr. %s", identifierElement, entryNumber));
                return null;
            }
            String identifier = reader.getElementText();

            return new ExistingAlert(areaCode, sent, identifier);
        }

        /**
         * Advances the reader until a start element with the given local name, which returns true,
         * or until the end element of the parent name or the end of the stream, which return
         * false.
         */
        private boolean findStartElement(String elementLocalName, String parentLocalName) throws XMLStreamException
        {
            while (reader.hasNext()) {
                int eventType = reader.next();
                if (eventType == START_ELEMENT && reader.getLocalName().equals(elementLocalName)) {
                    return true;
                }
                else if (eventType == END_ELEMENT && parentLocalName != null && reader.getLocalName().equals(parentLocalName)) {
                    return false;
                }
            }
            return false;
        }
    }
}
