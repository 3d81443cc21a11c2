/*
 * Reads one CAP alert XML document with a StAX reader in a fixed element order, skipping elements
 * it does not use and throwing when a required element is missing or out of place. Alert-level
 * values (sent time, status, msgType) and per-info values (responseType, urgency, severity,
 * certainty, expires) are kept in instance fields. Each geocode whose valueName equals the
 * configured name emits one time-series value through applyFieldsForLocation, using whatever
 * fields are current at that point. Each helper expects the reader on its element's START_ELEMENT
 * and leaves it on the next tag. Because all parse state lives in fields, an instance handles one
 * document at a time.
 */
package nl.ixvodex.timeseriesparsers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.XmlParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static javax.xml.stream.XMLStreamConstants.END_DOCUMENT;
import static javax.xml.stream.XMLStreamConstants.END_ELEMENT;
import static javax.xml.stream.XMLStreamConstants.START_DOCUMENT;
import static javax.xml.stream.XMLStreamConstants.START_ELEMENT;

public class CapAlertTimeSeriesParser implements XmlParser<TimeSeriesContentHandler>, PropertiesConsumer {
  private static final Logger log = LogManager.getLogger();
  private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss", TimeZoneUtils.GMT, Locale.UK, null);

  private XMLStreamReader reader = null;
  private String virtualFileName = null;
  private TimeSeriesContentHandler contentHandler = null;
  /**
   * Default geocode name, replaced by setProperties; only geocodes with this valueName yield
   * values.
   */
  private String geoCodeValueName = "TargetAreaCode";

  /**
   * One header object is reused for every emitted value; only its location id changes.
   */
  private final DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
  /**
   * Long.MIN_VALUE means not yet parsed, for both this and expires.
   */
  private long time = Long.MIN_VALUE;
  private String status = null;
  private String msgType = null;
  private String responseType = null;
  private String urgency = null;
  private String severity = null;
  private String certainty = null;
  private long expires = Long.MIN_VALUE;
  /**
   * These two flags only drive the warning at the end of parse.
   */
  private boolean anyLocationFound = false;
  private boolean anyInfoFound = false;

  @Override
  public void parse(final XMLStreamReader reader, final String virtualFileName, final TimeSeriesContentHandler contentHandler) throws Exception {
    if (log.isDebugEnabled()) log.debug("Reading " + virtualFileName);
    this.reader = reader;
    this.virtualFileName = virtualFileName;
    this.contentHandler = contentHandler;
    parse();
  }

  private void parse() throws Exception {
    reader.require(START_DOCUMENT, null, null);
    reader.nextTag(); // name: alert
    reader.require(START_ELEMENT, null, "alert");
    reader.nextTag(); // event type : identifier
    // Resets values left from a previous document; geoCodeValueName and the header are not reset.
    clearFields();
    skipElement("identifier");
    skipElement("sender");
    // The alert's sent time becomes the time of every value emitted from this document.
    time = parseTime(parseElement("sent"));
    status = parseElement("status");
    msgType = parseElement("msgType");
    skipOptionalElement("source");
    skipElement("scope");
    skipOptionalElement("restriction");
    skipOptionalElement("addresses");
    skipOptionalElement("code");
    skipOptionalElement("note");
    skipOptionalElement("references");
    skipOptionalElement("incidents");

    // Zero info elements is allowed; the alert then yields no values and no warning.
    parseInfos();

    // After the last info the reader must sit on the closing alert tag, otherwise require throws.
    reader.require(END_ELEMENT, null, "alert");
    reader.next();
    reader.require(END_DOCUMENT, null, null);

    // Warns only when alerts had info but no geocode matched, which means no location id could be
    // read.
    if (anyInfoFound && !anyLocationFound)
      log.warn("{}: no geoCode with valueName '{}' can be found, it is not possible to read locationId from this url", virtualFileName, geoCodeValueName);
  }

  private void parseInfos() throws Exception {
    // getLocalName works on start and end tags alike, so after the last info nextTag lands on the
    // closing alert tag and the loop ends.
    while (TextUtils.equals(reader.getLocalName(), "info")) {
      reader.require(START_ELEMENT, null, "info");
      reader.nextTag(); // language
      anyInfoFound = true;
      skipOptionalElement("language");
      skipElement("category");

      skipElement("event");

      // Each info overwrites the previous info's values, so an info without responseType resets it
      // to null.
      responseType = parseOptionalElement("responseType");
      urgency = parseElement("urgency");
      severity = parseElement("severity");
      certainty = parseElement("certainty");

      skipOptionalElement("audience");
      skipOptionalEventCodes();
      skipOptionalElement("effective");
      skipOptionalElement("onset");
      expires = parseTime(parseElement("expires"));
      skipOptionalElement("senderName");
      skipOptionalElement("headline");
      skipOptionalElement("description");
      skipOptionalElement("instruction");
      skipOptionalElement("web");
      skipOptionalElement("contact");
      skipOptionalParameters();
      skipOptionalResources();

      parseAreas();

      reader.require(END_ELEMENT, null, "info");
      reader.nextTag();
    }
  }

  private void parseAreas() throws Exception {
    // Zero areas is allowed; each area must start with areaDesc, and polygons and circles may
    // repeat.
    while (TextUtils.equals(reader.getLocalName(), "area")) {
      reader.nextTag(); // area desc
      skipElement("areaDesc");
      skipOptionalElements("polygon");
      skipOptionalElements("circle");
      parseGeoCodes();
      reader.require(END_ELEMENT, null, "area");
      reader.nextTag();
    }
  }

  private void applyFieldsForLocation(final String locationId) {
    anyLocationFound = true;
    header.setLocationId(locationId);
    contentHandler.setTimeSeriesHeader(header);
    contentHandler.setTime(time);
    // Example: responseType "AllClear" with severity "Minor" gives value "Minor AllClear"; the
    // field itself changes, so later matching geocodes of the same info still get "Minor AllClear"
    // without a second suffix.
    if ((responseType != null) && responseType.equals("AllClear") && severity.equals("Minor"))
      severity += " " + responseType;
    contentHandler.setValue('.', severity);
    // responseType is added only when present, both here and in the comment text.
    Properties.Builder b = new Properties.Builder()
      .addString("status", status)
      .addString("msgType", msgType);
    if (responseType != null)
      b.addString("responseType", responseType);
    final Properties p = b
      .addString("urgency", urgency)
      .addString("certainty", certainty)
      .addDateTime("expires", expires)
      .build();
    contentHandler.setProperties(p);
    contentHandler.setComment(composeComment(status, msgType, responseType, urgency, certainty, expires));
    // Commits the header, time, value, properties and comment set above as one value.
    contentHandler.applyCurrentFields();
  }

  private void skipOptionalParameters() throws Exception {
    while (TextUtils.equals(reader.getLocalName(), "parameter")) {
      reader.require(START_ELEMENT, null, "parameter");
      reader.nextTag(); // valueName
      skipElement("valueName");
      skipElement("value");
      reader.require(END_ELEMENT, null, "parameter");
      reader.nextTag();
    }
  }

  /**
   * Unlike the other repeat loops, this one checks only the element name and does not require the
   * closing eventCode tag.
   */
  private void skipOptionalEventCodes() throws Exception {
    while (TextUtils.equals(reader.getLocalName(), "eventCode")) {
      reader.nextTag();
      skipElement("valueName");
      skipElement("value");
      reader.nextTag();
    }
  }

  private void skipOptionalResources() throws Exception {
    while (TextUtils.equals(reader.getLocalName(), "resource")) {
      reader.require(START_ELEMENT, null, "resource");
      reader.nextTag();
      skipElement("resourceDesc");
      skipElement("mimeType");
      skipOptionalElement("size");
      skipOptionalElement("uri");
      skipOptionalElement("digest");
      reader.require(END_ELEMENT, null, "resource");
      reader.nextTag();
    }
  }

  /**
   * Produces one "name: value" line per field joined by newlines, with responseType included only
   * when non-null.
   */
  private static String composeComment(final String status, final String msgType, final String responseType, final String urgency, final String certainty, final long expires) {
    final List comments = new ArrayList(5);
    comments.add("status: " + status);
    comments.add("msgType: " + msgType);
    if (responseType != null)
      comments.add("responseType:" + responseType);
    comments.add("urgency: " + urgency);
    comments.add("certainty: " + certainty);
    comments.add("expires: " + DateUtils.toString(expires));
    return TextUtils.join(comments, '\n');
  }

  /**
   * getElementText requires text-only content and leaves the reader on the end tag; nextTag then
   * skips whitespace to the next tag.
   */
  private String parseElement(final String name) throws Exception {
    if ((reader.getEventType() != START_ELEMENT) || !TextUtils.equals(reader.getLocalName(), name))
      throw new Exception("Element " + name + " not found !");
    final String value = reader.getElementText();
    reader.require(END_ELEMENT, null, name);
    reader.nextTag();
    return value;
  }

  /**
   * Returns null without moving the reader when the current element is not the named one.
   */
  private String parseOptionalElement(final String name) throws Exception {
    if ((reader.getEventType() != START_ELEMENT) || !TextUtils.equals(reader.getLocalName(), name))
      return null;
    final String value = reader.getElementText();
    reader.require(END_ELEMENT, null, name);
    reader.nextTag();
    return value;
  }

  private void skipElement(final String name) throws Exception {
    if ((reader.getEventType() != START_ELEMENT) || !TextUtils.equals(reader.getLocalName(), name))
      throw new Exception("Element " + name + " not found !");
    reader.getElementText();
    reader.require(END_ELEMENT, null, name);
    reader.nextTag();
  }

  /**
   * Does nothing when the reader is on an end tag or on an element with another name.
   */
  private void skipOptionalElement(final String name) throws Exception {
    if (reader.getEventType() != START_ELEMENT) return;
    if (!TextUtils.equals(reader.getLocalName(), name)) return;
    reader.getElementText();
    reader.require(END_ELEMENT, null, name);
    reader.nextTag();
  }

  /**
   * Consumes any number of consecutive same-named elements, including none.
   */
  private void skipOptionalElements(final String name) throws Exception {
    while (reader.getEventType() == START_ELEMENT) {
      if (!reader.getLocalName().equals(name)) break;
      reader.require(START_ELEMENT, null, name);
      reader.getElementText();
      reader.require(END_ELEMENT, null, name);
      reader.nextTag();
    }
  }

  /**
   * Each geocode needs valueName before value; several matching geocodes across areas each emit a
   * value with the same time.
   */
  private void parseGeoCodes() throws Exception {
    while (reader.getEventType() == START_ELEMENT) {
      if (!reader.getLocalName().equals("geocode")) break;
      reader.require(START_ELEMENT, null, "geocode");
      reader.nextTag();// geocode valueName

      final String valueName = parseElement("valueName");
      final String value = parseElement("value");
      if (valueName.equals(geoCodeValueName))
        applyFieldsForLocation(value);
      reader.require(END_ELEMENT, null, "geocode");
      reader.nextTag();
    }
  }

  /**
   * The first 19 characters hold the local date-time and the rest the offset, e.g. "+02:00"; 24
   * characters is the shortest length accepted, as with an offset like "+0200".
   */
  private long parseTime(final String text) throws Exception {
    if (text.length() < 24)
      throw new Exception("Wrong time format in <sent> element. Read:" + text + ",  expected(an example):2019-02-19T20:33:42-00:00");
    final int timezoneOffsetMinutes = TimeZoneUtils.parseRawTimeZoneOffset(text.substring(19));
    final TimeZone tz = TimeZoneUtils.getTimeZone(timezoneOffsetMinutes);
    // The pattern is parsed in a zone built from the text's own offset, so the result is an
    // absolute instant.
    final FastDateFormat df = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss", tz, Locale.UK, dateFormat);
    return df.parseToMillis(text);
  }

  private void clearFields() {
    time = Long.MIN_VALUE;
    status = null;
    msgType = null;
    responseType = null;
    urgency = null;
    severity = null;
    certainty = null;
    expires = Long.MIN_VALUE;
    anyLocationFound = false;
    anyInfoFound = false;
  }

  @Override
  public void setProperties(final Properties p) {
    // A missing geoCodeValueName setting restores the default, so a value from earlier properties
    // does not persist.
    geoCodeValueName = p.getString("geoCodeValueName", "TargetAreaCode");
  }
}
