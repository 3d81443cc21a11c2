package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;

import nl.ixvodex.util.io.Parser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * A parser that reads a whole import directory in one call, instead of being given the files one
 * by one. The import moves all files of the directory afterwards, to the backup folder or, when
 * parse throws, to the failed folder.
 */
public interface DeprecatedTimeSeriesDirParser extends Parser<TimeSeriesContentHandler> {

    void parse(File dir, TimeSeriesContentHandler contentHandler) throws Exception;

    /**
     * The last file that was read, or null when none was.
     */
    File getLastParsedFile();
}
