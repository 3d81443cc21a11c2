/*
 * Reads a binary BIL grid file whose time steps come from a companion file with the same path and
 * a tim extension. parse first reads that tim file through the virtual input directory, then hands
 * the parsed times and the directory to a wrapped PiBilParser, which parses the stream. accept
 * keeps hdr and tim companions out of the input file list.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.ParseException;
import java.util.Locale;

import nl.ixvodex.fews.pi.PiBilParser;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.io.BinaryParser;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.VirtualInputDir;
import nl.ixvodex.util.io.VirtualInputDirConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * This class requires a *.tim file with the same name as the *.bil.
 * The *.tim file contains a list of lines defining the forecast dates of the
 * forecast period formatted like this: yyyyMMddHHmm
 *
 * This parser has the PiBilParser as a wrapped parser.
 */
public class BilWithTimFileParser implements BinaryParser<TimeSeriesContentHandler>, VirtualInputDirConsumer, FileFilter
{
    private String virtualFileName = null;
    private TimeSeriesContentHandler contentHandler = null;
    private VirtualInputDir virtualInputDir = null;

    /**
     * One wrapped parser is reused across calls, and each parse sets its times again before
     * delegating.
     */
    private PiBilParser bilParser = new PiBilParser();
    private FastDateFormat dateFormat = null;

    @Override
    public void parse(BufferedInputStream in, String virtualFileName, TimeSeriesContentHandler contentHandler) throws Exception
    {
        this.virtualFileName = virtualFileName;
        this.contentHandler = contentHandler;
        parseTimFile();
        bilParser.setVirtualInputDir(virtualInputDir);
        bilParser.parse(in, virtualFileName, contentHandler);
    }

    private void parseTimFile() throws Exception
    {
        // The previous instance is passed back to getInstance on each call; times are read in the
        // handler's default time zone.
        dateFormat = FastDateFormat.getInstance("yyyyMMddHHmm", contentHandler.getDefaultTimeZone(), Locale.US, dateFormat);
        long[] times = new long[100];
        int n = 0;
        String[] fields = new String[1];
        // setVirtualInputDir must have been called first. The tim path is the bil path with its
        // extension swapped.
        try (LineReader r = virtualInputDir.getReader(FileUtils.getPathWithOtherExtension(virtualFileName, "tim")))
        {
            // Only the first space-separated field of each line is kept, and empty fields are
            // skipped.
            while(r.readLine(' ', fields) != -1)
            {
                String field = fields[0];
                if (field.length() == 0)
                {
                    continue;
                }
                // The array starts at capacity 100 and grows as needed. A field that does not
                // match yyyyMMddHHmm aborts the whole parse with an IOException.
                times = LongArrayUtils.ensureCapacity(times, n + 1);
                try
                {
                    times[n++] = dateFormat.parseToMillis(field);
                }
                catch (ParseException e)
                {
                    throw new IOException("Date time " + field + " violates with pattern yyyyMMddHHmm");
                }
            }
        }
        // Trimmed to the real count, e.g. three time lines give a length-3 array instead of 100.
        long[] trimmedTimes = LongArrayUtils.resize(times, n);
        bilParser.setTimes(trimmedTimes);
    }

    @Override
    public void setVirtualInputDir(VirtualInputDir virtualInputDir)
    {
        this.virtualInputDir = virtualInputDir;
    }

    @Override
    public boolean accept(File file)
    {
        String fileExt = FileUtils.getFileExt(file);
        if ("hdr".equalsIgnoreCase(fileExt))
        {
            return false;
        }
        if ("tim".equalsIgnoreCase(fileExt))
        {
            return false;
        }
        return true;
    }
}
