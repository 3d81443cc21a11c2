package nl.ixvodex.fews.pi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UnmodifiableDate;
import nl.ixvodex.util.XmlUtils;

/**
 * Reads a PI run file ("Run" root), the file the forecasting system writes for a module adapter:
 * log level, time zone, run period, work directory, input and output files and properties. The
 * whole file is read in the constructor. Relative paths are taken relative to the directory of
 * the run file. Dates are read in the file's time zone, GMT when it has none.
 */
public class PiRunFileReader {
    private final File runFile;
    private PiLogLevel logLevel = null;
    private TimeZone timeZone = TimeZoneUtils.GMT;
    private UnmodifiableDate startDateTime = null;
    private UnmodifiableDate endDateTime = null;
    private File workDir = null;
    private File outputDiagnosticFile = null;
    private final Map<String, List<File>> files = new HashMap<>();
    private final Map<String, String> properties = new HashMap<>();

    public PiRunFileReader(File runFile) throws IOException {
        this.runFile = runFile;
        try (InputStream inputStream = FileUtils.newBufferedInputStream(runFile)) {
            XMLStreamReader reader = XmlUtils.createStreamReader(inputStream, runFile.getPath());
            try {
                read(reader);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new PiIoException("Can not read run file " + runFile + ' ' + ExceptionUtils.getMessage(e), e);
        }
    }

    private void read(XMLStreamReader reader) throws Exception {
        reader.nextTag();
        reader.require(XMLStreamConstants.START_ELEMENT, null, "Run");
        reader.nextTag();
        while (reader.getEventType() == XMLStreamConstants.START_ELEMENT) {
            String name = reader.getLocalName();
            switch (name) {
                case "logLevel":
                    logLevel = PiLogLevel.get(reader.getElementText().trim());
                    break;
                case "timeZone":
                    String offset = reader.getElementText().trim();
                    timeZone = TimeZoneUtils.createTimeZoneFromDouble(offset.isEmpty() ? 0.0 : Double.parseDouble(offset));
                    break;
                case "daylightSavingObservingTimeZone":
                    timeZone = TimeZoneUtils.parseTimeZone(reader.getElementText().trim());
                    break;
                case "startDateTime":
                    startDateTime = new UnmodifiableDate(parseDateTime(reader));
                    skipToEnd(reader);
                    break;
                case "endDateTime":
                    endDateTime = new UnmodifiableDate(parseDateTime(reader));
                    skipToEnd(reader);
                    break;
                case "workDir":
                    workDir = getFile(reader.getElementText());
                    break;
                case "outputDiagnosticFile":
                    outputDiagnosticFile = getFile(reader.getElementText());
                    break;
                case "properties":
                    readProperties(reader);
                    break;
                default:
                    if (name.startsWith("input") || name.startsWith("output")) {
                        files.computeIfAbsent(name, k -> new ArrayList<>()).add(getFile(reader.getElementText()));
                    } else {
                        skipToEnd(reader);
                    }
            }
            reader.nextTag();
        }
        reader.require(XMLStreamConstants.END_ELEMENT, null, "Run");
    }

    /**
     * Every property kept as its value text; a dateTime property as "date time".
     */
    private void readProperties(XMLStreamReader reader) throws Exception {
        reader.nextTag();
        while (reader.getEventType() == XMLStreamConstants.START_ELEMENT) {
            String key = reader.getAttributeValue(null, "key");
            String value = reader.getAttributeValue(null, "value");
            if (value == null && TextUtils.equals(reader.getLocalName(), "dateTime"))
                value = reader.getAttributeValue(null, "date") + ' ' + reader.getAttributeValue(null, "time");
            if (key != null) properties.put(key, value);
            skipToEnd(reader);
            reader.nextTag();
        }
        reader.require(XMLStreamConstants.END_ELEMENT, null, "properties");
    }

    private long parseDateTime(XMLStreamReader reader) throws ParseException {
        String time = reader.getAttributeValue(null, "time");
        SimpleDateFormat format = new SimpleDateFormat(time != null && time.indexOf('.') != -1 ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(timeZone);
        format.setLenient(false);
        return format.parse(reader.getAttributeValue(null, "date") + ' ' + time).getTime();
    }

    private File getFile(String path) {
        File file = new File(path.trim());
        if (file.isAbsolute()) return file;
        return new File(runFile.getAbsoluteFile().getParentFile(), path.trim());
    }

    private static void skipToEnd(XMLStreamReader reader) throws Exception {
        int depth = 1;
        while (depth > 0) {
            int event = reader.next();
            if (event == XMLStreamConstants.START_ELEMENT) depth++;
            else if (event == XMLStreamConstants.END_ELEMENT) depth--;
        }
    }

    private List<File> getFiles(String elementName) {
        List<File> res = files.get(elementName);
        return res == null ? new ArrayList<>() : res;
    }

    private File getFirstFile(String elementName) {
        List<File> res = files.get(elementName);
        return res == null ? null : res.get(0);
    }

    /**
     * Null when the run file gives no log level.
     */
    public PiLogLevel getLogLevel() {
        return logLevel;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public UnmodifiableDate getStartDateTime() {
        return startDateTime;
    }

    public UnmodifiableDate getEndDateTime() {
        return endDateTime;
    }

    public File getWorkDir() {
        return workDir;
    }

    public File getOutputDiagnosticFile() {
        return outputDiagnosticFile;
    }

    /**
     * The first input parameter file, null when there is none.
     */
    public File getInputParameterFile() {
        return getFirstFile("inputParameterFile");
    }

    public File getInputStateDescriptionFile() {
        return getFirstFile("inputStateDescriptionFile");
    }

    public File getOutputStateDescriptionFile() {
        return getFirstFile("outputStateDescriptionFile");
    }

    public List<File> getInputTimeSeriesFiles() {
        return getFiles("inputTimeSeriesFile");
    }

    public List<File> getInputNetcdfFiles() {
        return getFiles("inputNetcdfFile");
    }

    public List<File> getOutputTimeSeriesFiles() {
        return getFiles("outputTimeSeriesFile");
    }

    public List<File> getOutputLongitudinalProfilesFiles() {
        return getFiles("outputLongitudinalProfilesFile");
    }

    /**
     * The property must be in the run file.
     */
    public String getStringProperty(String key) {
        if (!properties.containsKey(key)) throw new IllegalArgumentException("Property " + key + " missing in run file " + runFile);
        return properties.get(key);
    }

    public String getStringProperty(String key, String defaultValue) {
        return properties.containsKey(key) ? properties.get(key) : defaultValue;
    }

    public int getIntProperty(String key, int defaultValue) {
        return properties.containsKey(key) ? Integer.parseInt(properties.get(key).trim()) : defaultValue;
    }

    /**
     * Nothing to release: the file was read and closed in the constructor.
     */
    public void close() {
    }
}
