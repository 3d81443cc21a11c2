/*
 * Parses a creation time from a whole file name with a date format built from the configured
 * pattern. When the name does not match the pattern, the error is logged and Long.MIN_VALUE is
 * returned, which callers treat as no creation time.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import java.text.ParseException;

import nl.ixvodex.fews.system.archiveexportmodule.exporters.ArchiveExportUtils;
import nl.ixvodex.util.FastDateFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class uses a pattern to parse a date from a file name
 */
public class CreationTimeFromFileNamePatternProvider implements CreationTimeFromFileNameProvider {

    private static final Logger log = LogManager.getLogger();
    private final FastDateFormat fastDateFormat;

    public CreationTimeFromFileNamePatternProvider(final String pattern) {
        fastDateFormat = ArchiveExportUtils.createFastDateFormatFromPattern(pattern);
    }

    @Override
    public long getCreationTimeFromFileName(final String fileName) {
        try {
            // The full file name, extension included, is handed to the parser.
            return fastDateFormat.parseToMillis(fileName);
        } catch (ParseException e) {
            log.error("It was not possible to parse %s %s", fileName , e);
        }
        return Long.MIN_VALUE;
    }
}
