/*
 * Parses a PI run file once, in the constructor, into fields and maps, and then serves them
 * through getters; close has nothing to release. The constructor walks the root's child elements
 * in document order and stores the time zone, log level, three dates, work dir and the properties
 * block. Any other element whose local name ends in "File" is resolved to a path and appended to a
 * list keyed by that name. Dates are parsed with the time zone held at the moment their element is
 * read. Single-file getters return the first entry of a list; list getters return a read-only view
 * or an empty list.
 */
package nl.ixvodex.fews.pi;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UnmodifiableDate;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a PI run file (pi_run.xsd), the file a module adapter gets from the forecasting shell with
 * the period, the time zone, the work dir, the input and output files and the run properties.
 * Relative paths are resolved against the directory of the run file.
 */
public class PiRunFileReader {
    private final File runFile;
    /**
     * GMT until a timeZone or timeZoneName element replaces it; when both appear, the later one in
     * the file wins.
     */
    private TimeZone timeZone = TimeZoneUtils.GMT;
    private PiLogLevel logLevel = null;
    private UnmodifiableDate startDateTime = null;
    private UnmodifiableDate endDateTime = null;
    private UnmodifiableDate time0 = null;
    private File workDir = null;
    /**
     * Keyed by element local name; repeated elements with the same name add to one list in
     * document order.
     */
    private final Map<String, List<File>> files = new HashMap<>();
    private final Map<String, String> properties = new HashMap<>();

    public PiRunFileReader(File runFile) throws IOException {
        this.runFile = runFile;
        // Checked before parsing so that a missing file gets its own message instead of a parser
        // error.
        if (!runFile.exists()) throw new IOException("PI run file does not exist " + runFile);
        final Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Needed because getLocalName returns null for nodes from a parser that is not
            // namespace aware, and the switch below would then fail on null.
            factory.setNamespaceAware(true);
            root = factory.newDocumentBuilder().parse(runFile).getDocumentElement();
        } catch (Exception e) {
            // Any parser or configuration failure is wrapped in an IOException that names the
            // file.
            throw new IOException("Can not read PI run file " + runFile + ' ' + ExceptionUtils.getMessage(e), e);
        }
        // The time zone comes first in the file, the dates that follow are in that zone.
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element)) continue;
            Element element = (Element) node;
            String name = element.getLocalName();
            // Trimmed so surrounding whitespace is ignored; date elements keep their values in
            // attributes, so their text is not used.
            String text = element.getTextContent().trim();
            switch (name) {
                case "timeZone":
                    // Non-numeric text throws NumberFormatException here, which is not wrapped in
                    // an IOException.
                    timeZone = TimeZoneUtils.createTimeZoneFromDouble(Double.parseDouble(text));
                    break;
                case "timeZoneName":
                    try {
                        timeZone = TimeZoneUtils.parseTimeZone(text);
                    } catch (ParseException e) {
                        throw new IOException("Invalid time zone " + text + " in " + runFile, e);
                    }
                    break;
                case "logLevel":
                    logLevel = PiLogLevel.get(text);
                    break;
                case "startDateTime":
                    startDateTime = parseDateTime(element);
                    break;
                case "endDateTime":
                    endDateTime = parseDateTime(element);
                    break;
                case "time0":
                    time0 = parseDateTime(element);
                    break;
                case "workDir":
                    workDir = resolve(text);
                    break;
                case "properties":
                    readProperties(element);
                    break;
                default:
                    // For example, two inputTimeSeriesFile elements give a list of two files; an
                    // unknown element that does not end in "File" is ignored.
                    if (name.endsWith("File")) files.computeIfAbsent(name, k -> new ArrayList<>()).add(resolve(text));
            }
        }
    }

    private void readProperties(Element propertiesElement) {
        for (Node node = propertiesElement.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element)) continue;
            Element property = (Element) node;
            // A dateTime property has date and time attributes instead of a value.
            String value = property.hasAttribute("value") ? property.getAttribute("value")
                    : (property.getAttribute("date") + ' ' + property.getAttribute("time")).trim();
            // A duplicate key overwrites the earlier value.
            properties.put(property.getAttribute("key"), value);
        }
    }

    private UnmodifiableDate parseDateTime(Element element) throws IOException {
        String text = element.getAttribute("date") + ' ' + element.getAttribute("time");
        // A new format is built on each call, so it uses the timeZone field as set by the elements
        // read before this one.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(timeZone);
        try {
            // A missing date or time attribute gives a text with a blank part, which fails to
            // parse and ends up as the IOException below.
            return new UnmodifiableDate(format.parse(text).getTime());
        } catch (ParseException e) {
            throw new IOException("Invalid " + element.getLocalName() + " '" + text + "' in " + runFile, e);
        }
    }

    private File resolve(String path) {
        File file = new File(path);
        if (file.isAbsolute()) return file;
        // The run file is made absolute first, so a relative run file path still has a parent
        // directory to resolve against.
        return new File(runFile.getAbsoluteFile().getParentFile(), path);
    }

    private List<File> getFiles(String elementName) {
        List<File> res = files.get(elementName);
        if (res == null) return Collections.emptyList();
        // The stored list is wrapped rather than returned, so callers cannot change the reader's
        // state.
        return Collections.unmodifiableList(res);
    }

    private File getFile(String elementName) {
        List<File> res = getFiles(elementName);
        // When a single-file element appears more than once, only its first occurrence is
        // returned; when it is absent, null is returned.
        return res.isEmpty() ? null : res.get(0);
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * Null when the run file has no logLevel element.
     */
    public PiLogLevel getLogLevel() {
        return logLevel;
    }

    public UnmodifiableDate getStartDateTime() {
        return startDateTime;
    }

    public UnmodifiableDate getEndDateTime() {
        return endDateTime;
    }

    public UnmodifiableDate getTime0() {
        return time0;
    }

    public File getWorkDir() {
        return workDir;
    }

    public File getInputParameterFile() {
        return getFile("inputParameterFile");
    }

    public File getInputStateDescriptionFile() {
        return getFile("inputStateDescriptionFile");
    }

    public List<File> getInputTimeSeriesFiles() {
        return getFiles("inputTimeSeriesFile");
    }

    public List<File> getInputNetcdfFiles() {
        return getFiles("inputNetcdfFile");
    }

    public File getOutputDiagnosticFile() {
        return getFile("outputDiagnosticFile");
    }

    public File getOutputStateDescriptionFile() {
        return getFile("outputStateDescriptionFile");
    }

    public List<File> getOutputTimeSeriesFiles() {
        return getFiles("outputTimeSeriesFile");
    }

    public List<File> getOutputLongitudinalProfilesFiles() {
        return getFiles("outputLongitudinalProfilesFile");
    }

    public String getStringProperty(String key, String defaultValue) {
        String value = properties.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * The property is required: a missing key throws.
     */
    public String getStringProperty(String key) {
        String value = properties.get(key);
        if (value == null) throw new IllegalArgumentException("Property " + key + " missing in PI run file " + runFile);
        return value;
    }

    public int getIntProperty(String key, int defaultValue) {
        String value = properties.get(key);
        if (value == null) return defaultValue;
        // The default is used only when the key is absent; a present but non-integer value throws
        // NumberFormatException.
        return Integer.parseInt(value.trim());
    }

    /**
     * The run file is read completely by the constructor, so nothing stays open.
     */
    public void close() {
    }
}
