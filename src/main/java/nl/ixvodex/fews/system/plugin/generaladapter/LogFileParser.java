/*
 * Copies selected lines from an external log file into this program's log. Patterns are registered
 * per level before parse is called. parse resolves the file against the general adapter's root and
 * reads it with the platform default charset. Each line that matches a pattern is logged at that
 * pattern's level, prefixed with the file name. A missing file or a read error only produces a
 * warning.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.io.LineReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LogFileParser {
    private static final Logger log = LogManager.getLogger();
    private final String logFileString;

    private final List<WildcardPattern> errorLinePatterns = new ArrayList<>();
    private final List<WildcardPattern> warningLinePatterns = new ArrayList<>();
    private final List<WildcardPattern> infoLinePatterns = new ArrayList<>();
    private final List<WildcardPattern> debugLinePatterns = new ArrayList<>();

    public LogFileParser(String logFileString) {
        // The file name must be non-null and non-empty; this is checked at construction, not at
        // parse time.
        Arguments.require.notNullAndNotEmpty(logFileString);
        this.logFileString = logFileString;
    }

    public void parse(GeneralAdapter generalAdapter) {
        File logFile = generalAdapter.resolveRootFile(logFileString);
        // Directories and absent paths both take the warning branch.
        if (logFile.exists() && logFile.isFile()) {
            if (log.isInfoEnabled())
                log.info("Reading log file " + logFile.getAbsolutePath());
            try (LineReader lineReader = new LineReader(logFile, Charset.defaultCharset())) {
                lineReader.forEachLine(s -> logMatchingLines(s, logFile));
            } catch (IOException e) {
                // The IOException is reduced to a warning and parse returns normally, so callers
                // get no failure signal.
                log.warn("Exception while reading log file " + logFile.getAbsolutePath());
            }

        } else {
            log.warn("Cannot find log file " + logFile.getAbsolutePath());
        }
    }

    /**
     * Levels are checked in the order debug, info, warn, error. A line is logged once per matching
     * pattern, so a line matching two patterns is logged twice. Debug and info output also depends
     * on those levels being enabled.
     */
    private void logMatchingLines(String s, File logFile) {
        for (int i = 0; i < debugLinePatterns.size(); i++) {
            if (debugLinePatterns.get(i).matches(s))
                if (log.isDebugEnabled())
                    log.debug(logFile.getName () + " - " + s);
        }
        for (int i = 0; i < infoLinePatterns.size(); i++) {
            if (infoLinePatterns.get(i).matches(s))
                if (log.isInfoEnabled())
                    log.info(logFile.getName () + " - " + s);
        }
        for (int i = 0; i < warningLinePatterns.size(); i++) {
            if (warningLinePatterns.get(i).matches(s))
                log.warn(logFile.getName () + " - " + s);
        }
        for (int i = 0; i < errorLinePatterns.size(); i++) {
            if (errorLinePatterns.get(i).matches(s))
                log.error(logFile.getName () + " - " + s);
        }
    }

    /**
     * Patterns may be added at any time and apply to later parse calls.
     */
    public void addErrorLinePattern(WildcardPattern pattern) {
        errorLinePatterns.add(pattern);
    }

    public void addWarningLinePattern(WildcardPattern pattern) {
        warningLinePatterns.add(pattern);
    }

    public void addInfoLinePattern(WildcardPattern pattern) {
        infoLinePatterns.add(pattern);
    }

    public void addDebugLinePattern(WildcardPattern pattern) {
        debugLinePatterns.add(pattern);
    }
}
