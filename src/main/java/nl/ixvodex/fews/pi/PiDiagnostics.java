package nl.ixvodex.fews.pi;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ExceptionUtils;

/**
 * Collects the diagnostics of a module adapter run and writes them as one PI Diag file. Lines are
 * kept in memory and the file is (re)written by write(), so it always holds every line so far.
 */
public class PiDiagnostics {
    private final File file;
    private final List<PiLogLevel> levels = new ArrayList<>();
    private final List<String> descriptions = new ArrayList<>();

    /**
     * The directory of the file must exist; the file itself is written by write().
     */
    public PiDiagnostics(File file) throws IOException {
        Arguments.require.notNull(file);
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory())
            throw new IOException("Directory of diagnostics file does not exist: " + dir.getPath());
        this.file = file;
    }

    public void debug(String msg) {
        add(PiLogLevel.DEBUG, msg);
    }

    public void info(String msg) {
        add(PiLogLevel.INFO, msg);
    }

    public void warn(String msg) {
        add(PiLogLevel.WARN, msg);
    }

    public void error(String msg) {
        add(PiLogLevel.ERROR, msg);
    }

    /**
     * The message of the exception and of its causes.
     */
    public void error(Throwable t) {
        add(PiLogLevel.ERROR, ExceptionUtils.getMessage(t));
    }

    public void fatal(String msg) {
        add(PiLogLevel.FATAL, msg);
    }

    /**
     * A line at the PI level number (0 fatal … 4 debug).
     */
    public void addDiagnostic(int level, String msg) {
        add(PiLogLevel.get(level), msg);
    }

    private synchronized void add(PiLogLevel level, String msg) {
        levels.add(level);
        descriptions.add(msg == null ? "" : msg);
    }

    /**
     * The Diag document with every line so far, as written by write().
     */
    public synchronized String getXmlString() throws IOException {
        java.io.StringWriter text = new java.io.StringWriter();
        try (PiDiagnosticsWriter writer = new PiDiagnosticsWriter(text, file.getPath())) {
            for (int i = 0; i < levels.size(); i++) {
                writer.writeLogEvent(levels.get(i), null, descriptions.get(i));
            }
        }
        return text.toString();
    }

    /**
     * (used by general adapter): the lines of the Diag file as a model wrote it, in file order; a level
     * is the number of the PI schema (0 fatal to 4 debug), a level name such as "warn" is read too.
     */
    public nl.ixvodex.fews.castor.pi.DiagComplexType read() throws IOException {
        try (java.io.Reader in = new java.io.InputStreamReader(new java.io.BufferedInputStream(new java.io.FileInputStream(file)), java.nio.charset.StandardCharsets.UTF_8)) {
            return unmarshal(in, file.getPath());
        }
    }

    /**
     * (used by PI service): the lines of a Diag document given as text, as read() reads a file;
     * sourceName names the document in the error message.
     */
    public static nl.ixvodex.fews.castor.pi.DiagComplexType unmarshal(String xml, String sourceName) throws IOException {
        Arguments.require.notNull(xml);
        return unmarshal(new java.io.StringReader(xml), sourceName);
    }

    private static nl.ixvodex.fews.castor.pi.DiagComplexType unmarshal(java.io.Reader in, String sourceName) throws IOException {
        nl.ixvodex.fews.castor.pi.DiagComplexType res = new nl.ixvodex.fews.castor.pi.DiagComplexType();
        try {
            javax.xml.stream.XMLInputFactory factory = javax.xml.stream.XMLInputFactory.newInstance();
            factory.setProperty(javax.xml.stream.XMLInputFactory.SUPPORT_DTD, false);
            factory.setProperty(javax.xml.stream.XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            javax.xml.stream.XMLStreamReader reader = factory.createXMLStreamReader(in);
            try {
                while (reader.hasNext()) {
                    if (reader.next() != javax.xml.stream.XMLStreamConstants.START_ELEMENT || !"line".equals(reader.getLocalName())) continue;
                    nl.ixvodex.fews.castor.pi.LineComplexType line = new nl.ixvodex.fews.castor.pi.LineComplexType();
                    String level = reader.getAttributeValue(null, "level");
                    if (level != null) {
                        level = level.trim();
                        line.setLevel(level.matches("-?\\d+") ? Integer.parseInt(level) : PiLogLevel.get(level).getLevel());
                    }
                    line.setDescription(reader.getAttributeValue(null, "description"));
                    line.setEventCode(reader.getAttributeValue(null, "eventCode"));
                    res.addLine(line);
                }
            } finally {
                reader.close();
            }
        } catch (javax.xml.stream.XMLStreamException | RuntimeException e) {
            throw new IOException("Can not read diagnostics " + sourceName + ": " + ExceptionUtils.getMessage(e), e);
        }
        return res;
    }

    public synchronized void write() throws IOException {
        // The XML writer leaves its stream open; the stream puts the file in place when closed.
        try (OutputStream out = PiUtils.newOutputStream(file); PiDiagnosticsWriter writer = new PiDiagnosticsWriter(out, file.getPath())) {
            for (int i = 0; i < levels.size(); i++) {
                writer.writeLogEvent(levels.get(i), null, descriptions.get(i));
            }
        }
    }
}
