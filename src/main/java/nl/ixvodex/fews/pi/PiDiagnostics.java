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

    private synchronized void add(PiLogLevel level, String msg) {
        levels.add(level);
        descriptions.add(msg == null ? "" : msg);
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
