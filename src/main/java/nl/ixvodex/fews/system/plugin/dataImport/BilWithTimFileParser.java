package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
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
 * Reads a bil file through PiBilParser, taking its times from the .tim file with the same base
 * name. As a FileFilter it hides hdr and tim files, so only the data files are offered for
 * parsing.
 */
public class BilWithTimFileParser implements BinaryParser<TimeSeriesContentHandler>, VirtualInputDirConsumer, FileFilter {
    private String virtualFileName = null;
    private TimeSeriesContentHandler contentHandler = null;

    private VirtualInputDir virtualInputDir = null;
    private PiBilParser bilParser = new PiBilParser();

    private FastDateFormat dateFormat = null;

    // Start Parser stuf

    /**
     *
     * @param inputStream The input stream containing time series data
     * @param virtualFileName The name of the, possibly, virtual file backing the input stream.
     * @param contentHandler TimeSeriesContentHandler that receives the parsed time series header and values.
     * @throws Exception 
     */
    @Override
    public void parse(BufferedInputStream inputStream, String virtualFileName, TimeSeriesContentHandler contentHandler) throws Exception {
        this.virtualFileName = virtualFileName;
        this.contentHandler = contentHandler;

        // The times must be set on bilParser before it reads the grids, so the tim file is parsed
        // first.
        parseTimFile();
        // Set virtual input dir on bil parser instance
        bilParser.setVirtualInputDir(this.virtualInputDir);
        bilParser.parse(inputStream, virtualFileName, contentHandler);
    }

    /* read tim file and set the times on the bil parser */
    private void parseTimFile() throws Exception {
        // Tim file
        LineReader reader = virtualInputDir.getReader(FileUtils.getPathWithOtherExtension(virtualFileName, "tim"));
        dateFormat = FastDateFormat.getInstance("yyyyMMddHHmm", contentHandler.getDefaultTimeZone(), Locale.US, dateFormat);

        long[] times = new long[100];
        int j = 0;
        try{
            String[] line = new String[1];
            // Only the first space-separated field of each line is used, and empty lines are
            // skipped.
            while (reader.readLine(' ', line)!=-1){
                String text = line[0];
                if (text.length() == 0) continue;
                // Grows the array before each write, so j never passes its capacity.
                times = LongArrayUtils.ensureCapacity(times, j + 1);
                try {
                    times[j++] = dateFormat.parseToMillis(text);
                } catch (ParseException e) {
                    throw new Exception("Date time " + text + " violates with pattern yyyyMMddHHmm");
                }
            }
        }
        finally {
            // The reader is closed even when a date fails to parse.
            reader.close();
        }
        // Trims the array to the number of times read; for example, 3 lines give an array of 3,
        // not 100.
        times = LongArrayUtils.resize(times, j);
        bilParser.setTimes(times);
    }

    // end Parser stuf

    // Start VirtualDirConsumer stuff

    @Override
    public void setVirtualInputDir(VirtualInputDir virtualInputDir) {
        this.virtualInputDir = virtualInputDir;
    }

    // end Virtual dir stuff

    // FileFilter stuff
    /**
     * Test whether a file should be presented as virtual input file.
     * Hdr and tim files are not accepted; they only accompany the bil files.
     */
    @Override
    public boolean accept(File pathname){
        String ext = FileUtils.getFileExt(pathname);
        if("hdr".equalsIgnoreCase(ext)) return false;
        if("tim".equalsIgnoreCase(ext)) return false;
        return true;
    }
}
