/*
 * Converts a ZipArchive to an XML manifest and back again. write builds a DOM tree under a
 * zipArchive root. Single values become attributes through set, and each list goes under a wrapper
 * element that is added only when the list has entries. The tree is then serialized, indented, to
 * the writer. read parses the reader, checks the root tag and walks the same element and attribute
 * names with child and children, turning attribute text back into strings, integers and dates.
 * Both methods must keep the same names for values to round-trip; for example, a run's build
 * version travels as the buildId attribute.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import nl.ixvodex.fews.archiveserver.model.Configuration;
import nl.ixvodex.fews.archiveserver.model.ExternalData;
import nl.ixvodex.fews.archiveserver.model.ForecastRun;
import nl.ixvodex.fews.archiveserver.model.ThresholdCrossing;
import nl.ixvodex.fews.archiveserver.model.ZipArchive;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Writes and reads the ArchiveManifest.xml of an archive zip: the archive's description, region,
 * user, creation time and source, its forecast runs (with the build, JRE and configuration
 * versions they ran with), its configurations, its external data and its threshold crossings.
 * Dates are written in UTC as yyyy-MM-dd'T'HH:mm:ss.SSS'Z'; absent values are left out.
 */
public final class ArchiveManifest {

    /**
     * The quoted 'Z' is a literal, not a zone pattern, so the output is only true UTC because
     * createDateFormat fixes the zone for both formatting and parsing. Times keep millisecond
     * resolution.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * Only static methods exist, so no instance is ever needed.
     */
    private ArchiveManifest() {
    }

    public static void write(ZipArchive zipArchive, Writer writer) throws IOException {
        Document document;
        try {
            // A new empty document is built on every call; a parser configuration failure is
            // rethrown as IOException with the original as cause.
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IOException(e.getMessage(), e);
        }
        // Attributes whose getter returns null are skipped by set, so the root can carry fewer
        // than five attributes.
        Element root = document.createElement("zipArchive");
        document.appendChild(root);
        set(root, "description", zipArchive.getDescription());
        set(root, "regionId", zipArchive.getRegionId());
        set(root, "user", zipArchive.getUserName());
        set(root, "creationTime", zipArchive.getCreationTime());
        set(root, "fssSource", zipArchive.getFssSource());

        // When the list is empty, no forecastRuns element is written; read then gets null from
        // child, and children(null) yields an empty list.
        if (!zipArchive.getForecastRuns().isEmpty()) {
            Element runs = add(root, "forecastRuns");
            for (ForecastRun run : zipArchive.getForecastRuns()) {
                Element element = add(runs, "forecastRun");
                set(element, "time0", run.getTime0());
                set(element, "workflowId", run.getWorkflowId());
                set(element, "whatIfScenarioId", run.getWhatIfScenarioId());
                set(element, "buildId", run.getBuildVersion());
                set(element, "jreId", run.getJreVersion());
                set(element, "configurationId", run.getConfigurationVersion());
                // Counts go in a nested thresholdCrossings element, which addCrossings leaves out
                // when both counts are null.
                addCrossings(element, run.getCrossingEventsSimulated(), run.getCrossingEventsExternal());
            }
        }

        if (!zipArchive.getConfigurations().isEmpty()) {
            Element configurations = add(root, "configurations");
            for (Configuration configuration : zipArchive.getConfigurations()) {
                Element element = add(configurations, "configuration");
                set(element, "configurationId", configuration.getConfigurationVersion());
                set(element, "zipSubdirectory", configuration.getZipSubdirectory());
                // The validityPeriod element is written when at least one date is present, so a
                // period with only a start date is kept.
                addPeriod(element, "validityPeriod", configuration.getStartDate(), configuration.getEndDate());
            }
        }

        if (!zipArchive.getExternalData().isEmpty()) {
            Element externalData = add(root, "externalData");
            for (ExternalData data : zipArchive.getExternalData()) {
                Element element = add(externalData, "external");
                set(element, "externalDataType", data.getExternalDataType());
                addPeriod(element, "validityPeriod", data.getStartDate(), data.getEndDate());
                addCrossings(element, data.getCrossingEventsSimulated(), data.getCrossingEventsExternal());
            }
        }

        if (!zipArchive.getThresholdCrossings().isEmpty()) {
            Element events = add(root, "thresholdEvents");
            for (ThresholdCrossing crossing : zipArchive.getThresholdCrossings()) {
                // Unlike runs and external data, each crossing carries its counts as its own
                // attributes rather than in a nested thresholdCrossings element.
                Element element = add(events, "crossings");
                set(element, "eventsSimulated", crossing.getCrossingEventsSimulated());
                set(element, "eventsExternal", crossing.getCrossingEventsExternal());
                addPeriod(element, "observationPeriod", crossing.getStartDate(), crossing.getEndDate());
            }
        }

        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // INDENT only asks for line breaks and indentation; the exact indent width is left to
            // the transformer implementation.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Because the result wraps a Writer, this only sets the encoding declared in the XML
            // header; the actual bytes depend on how the caller built the writer.
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(document), new StreamResult(writer));
        } catch (TransformerException e) {
            throw new IOException(e.getMessage(), e);
        }
        // The writer is flushed but not closed; the caller still owns it.
        writer.flush();
    }

    public static ZipArchive read(Reader reader) throws IOException {
        Element root;
        try {
            // I/O errors from the reader propagate as IOException directly, while parser and SAX
            // errors are wrapped with a message prefix.
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(reader)).getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Can not read archive manifest: " + e.getMessage(), e);
        }
        // Any other root element rejects the whole manifest before any field is read.
        if (!root.getTagName().equals("zipArchive"))
            throw new IOException("Archive manifest should start with zipArchive instead of " + root.getTagName());

        ZipArchive res = new ZipArchive();
        res.setDescription(getString(root, "description"));
        res.setRegionId(getString(root, "regionId"));
        res.setUserName(getString(root, "user"));
        // Parsed with the same UTC pattern that write uses; an absent attribute gives null rather
        // than an error.
        res.setCreationTime(getDate(root, "creationTime"));
        res.setFssSource(getString(root, "fssSource"));

        // Only direct forecastRun children of the first forecastRuns element are read, in document
        // order.
        for (Element element : children(child(root, "forecastRuns"), "forecastRun")) {
            ForecastRun run = new ForecastRun();
            run.setTime0(getDate(element, "time0"));
            run.setWorkflowId(getString(element, "workflowId"));
            run.setWhatIfScenarioId(getString(element, "whatIfScenarioId"));
            run.setBuildVersion(getString(element, "buildId"));
            run.setJreVersion(getString(element, "jreId"));
            run.setConfigurationVersion(getString(element, "configurationId"));
            // Only the first thresholdCrossings child is used; when it is absent, both counts stay
            // at whatever ForecastRun starts with.
            Element crossings = child(element, "thresholdCrossings");
            if (crossings != null) {
                run.setCrossingEventsSimulated(getInteger(crossings, "eventsSimulated"));
                run.setCrossingEventsExternal(getInteger(crossings, "eventsExternal"));
            }
            res.addForecastRun(run);
        }

        for (Element element : children(child(root, "configurations"), "configuration")) {
            Configuration configuration = new Configuration();
            configuration.setConfigurationVersion(getString(element, "configurationId"));
            configuration.setZipSubdirectory(getString(element, "zipSubdirectory"));
            Element period = child(element, "validityPeriod");
            if (period != null) {
                configuration.setStartDate(getDate(period, "startDate"));
                configuration.setEndDate(getDate(period, "endDate"));
            }
            res.addConfiguration(configuration);
        }

        for (Element element : children(child(root, "externalData"), "external")) {
            ExternalData data = new ExternalData();
            data.setExternalDataType(getString(element, "externalDataType"));
            Element period = child(element, "validityPeriod");
            if (period != null) {
                data.setStartDate(getDate(period, "startDate"));
                data.setEndDate(getDate(period, "endDate"));
            }
            Element crossings = child(element, "thresholdCrossings");
            if (crossings != null) {
                data.setCrossingEventsSimulated(getInteger(crossings, "eventsSimulated"));
                data.setCrossingEventsExternal(getInteger(crossings, "eventsExternal"));
            }
            res.addExternalData(data);
        }

        // The counts are read straight from each crossings element, matching the way write stores
        // them.
        for (Element element : children(child(root, "thresholdEvents"), "crossings")) {
            ThresholdCrossing crossing = new ThresholdCrossing();
            crossing.setCrossingEventsSimulated(getInteger(element, "eventsSimulated"));
            crossing.setCrossingEventsExternal(getInteger(element, "eventsExternal"));
            Element period = child(element, "observationPeriod");
            if (period != null) {
                crossing.setStartDate(getDate(period, "startDate"));
                crossing.setEndDate(getDate(period, "endDate"));
            }
            res.addThresholdCrossing(crossing);
        }
        return res;
    }

    /**
     * The element is created in the parent's own document and appended last, so children appear in
     * the order of the add calls.
     */
    private static Element add(Element parent, String name) {
        Element res = parent.getOwnerDocument().createElement(name);
        parent.appendChild(res);
        return res;
    }

    private static void addCrossings(Element parent, Integer eventsSimulated, Integer eventsExternal) {
        // When both counts are null, no empty thresholdCrossings element is left behind.
        if (eventsSimulated == null && eventsExternal == null) return;
        Element crossings = add(parent, "thresholdCrossings");
        set(crossings, "eventsSimulated", eventsSimulated);
        set(crossings, "eventsExternal", eventsExternal);
    }

    private static void addPeriod(Element parent, String name, Date startDate, Date endDate) {
        if (startDate == null && endDate == null) return;
        Element period = add(parent, name);
        set(period, "startDate", startDate);
        set(period, "endDate", endDate);
    }

    /**
     * A null value writes no attribute, so read's getString returns null again and nulls survive a
     * round trip. Dates use the UTC pattern; anything else uses toString, so Integer 12 becomes
     * "12".
     */
    private static void set(Element element, String name, Object value) {
        if (value == null) return;
        element.setAttribute(name, value instanceof Date ? createDateFormat().format((Date) value) : value.toString());
    }

    private static String getString(Element element, String name) {
        // The hasAttribute check is needed because DOM getAttribute returns an empty string for an
        // absent attribute, which would be indistinguishable from an attribute set to that value.
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    private static Integer getInteger(Element element, String name) throws IOException {
        String text = getString(element, name);
        if (text == null) return null;
        try {
            // Trimming lets " 7 " parse as 7; text such as "7.5", or text that is blank after
            // trimming, throws and is reported with the attribute name.
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            throw new IOException("Archive manifest: " + name + " should be a whole number instead of " + text, e);
        }
    }

    private static Date getDate(Element element, String name) throws IOException {
        String text = getString(element, name);
        if (text == null) return null;
        try {
            // SimpleDateFormat.parse(String) reads from the start of the text and does not require
            // the whole string to be consumed.
            return createDateFormat().parse(text.trim());
        } catch (ParseException e) {
            throw new IOException("Archive manifest: " + name + " should be a date as " + DATE_PATTERN + " instead of " + text, e);
        }
    }

    /**
     * A fresh instance is created on every call, so no SimpleDateFormat, which is not thread-safe,
     * is ever shared between calls.
     */
    private static SimpleDateFormat createDateFormat() {
        SimpleDateFormat res = new SimpleDateFormat(DATE_PATTERN);
        res.setTimeZone(TimeZone.getTimeZone("UTC"));
        return res;
    }

    /**
     * Only direct children are searched, not deeper descendants, and the first match wins. A null
     * parent returns null, so lookups can be chained when a wrapper is missing.
     */
    private static Element child(Element parent, String name) {
        if (parent == null) return null;
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && ((Element) node).getTagName().equals(name)) return (Element) node;
        }
        return null;
    }

    /**
     * Direct children are returned in document order. The instanceof check skips text nodes, such
     * as the whitespace that INDENT adds.
     */
    private static List<Element> children(Element parent, String name) {
        List<Element> res = new ArrayList<Element>();
        if (parent == null) return res;
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && ((Element) node).getTagName().equals(name)) res.add((Element) node);
        }
        return res;
    }
}
