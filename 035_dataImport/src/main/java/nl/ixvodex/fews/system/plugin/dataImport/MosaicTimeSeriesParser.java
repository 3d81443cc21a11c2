/*
 * Adapts a Mosaic grid file to a content handler: parse checks both arguments and stores the
 * handler, then read opens the file with MosaicGridFileReader, gives the handler a fresh default
 * header, and passes one time and one grid only if the handler wants that header.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.MosaicGridFileReader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesFileParser;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class MosaicTimeSeriesParser implements TimeSeriesFileParser
{


    public static final String readerType = "Mosaic";
    private TimeSeriesContentHandler contentHandler;

    public MosaicTimeSeriesParser() 
    {
    }


    public void parse(File file, TimeSeriesContentHandler timeSeriesContentHandler) throws IOException 
    {
        if (file == null) throw new IllegalArgumentException("file == null");
        if (timeSeriesContentHandler == null) throw new IllegalArgumentException("timeSeriesContentHandler == null");
        // The handler is kept in a field because read uses it; each parse call replaces it.
        this. contentHandler= timeSeriesContentHandler;
        read(file);
    }


    private void read(File file) throws IOException 
    {
        MosaicGridFileReader reader = null;
        try {
                // If this constructor throws, reader stays null and the finally block skips close.
                reader = new MosaicGridFileReader(file);
                TimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
                this.contentHandler.setHeader(timeSeriesHeader);
                // When the handler declines the header, the file is opened and closed but no time
                // or value is passed.
                if (this.contentHandler.isHeaderWanted()) {
                    this.contentHandler.setTime(reader.getTime());
                    this.contentHandler.putValue(reader.readGrid());
                }
             }
        finally {
              if(reader != null)
                  reader.close();
        }
    }

}
