/*
 * Imports Nimrod grids from a directory tree in two phases. First it walks the tree recursively
 * and creates one NimrodFileReader for each non-zip file and each non-directory zip entry; each
 * reader reads its header when it is built. Then it goes through the readers in order. For each
 * one it gives the handler a header with the field code as parameter id and the forecast time,
 * sets the validity time, and reads and delivers the values only if the handler wants that header.
 * The readers list and the stored handler are shared between the phases, and the handler must be
 * set before the walk because the walk reports file names to it.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesDirParser;

import org.apache.log4j.Logger;

/**
 * Searches recursively for Nimrod files in the directory specified as file path
 */
public class NimrodTimeSeriesParser implements TimeSeriesDirParser {
	private static final Logger log = Logger.getLogger(NimrodTimeSeriesParser.class);
	
	private String inputDirectoryPath;
	/**
	 * Raw list of NimrodFileReader objects, filled during the walk and consumed in order by
	 * readData.
	 */
	private ArrayList readers;

    private TimeSeriesContentHandler contentHandler;

    public void parse(File file, TimeSeriesContentHandler timeSeriesContentHandler) throws IOException {
        
        if (file == null)
            throw new IllegalArgumentException("file == null");
        if (timeSeriesContentHandler == null)
            throw new IllegalArgumentException("timeSeriesContentHandler == null");

        parseFromDirectory(file, timeSeriesContentHandler);
    }

	private void parseFromDirectory(File file, TimeSeriesContentHandler timeSeriesContentHandler) throws IOException {
        contentHandler = timeSeriesContentHandler;
        inputDirectoryPath = file.getAbsolutePath();
        
		//get all headers
		readers = new ArrayList();

		try {
			this.readHeaders();
		} catch (ParseException e) {
			// Only the message is kept; the original exception is not attached as cause.
			throw new IOException(e.getMessage());
		}

		//get the data
        readData();
	}

	private void readData() throws IOException {
		for (int i = 0; i < readers.size(); i++) {
			NimrodFileReader reader = (NimrodFileReader)readers.get(i);
			int parameter = reader.getParameter();

            DefaultTimeSeriesHeader tmsHeader = new DefaultTimeSeriesHeader();
            tmsHeader.setParameterId(String.valueOf(parameter));
            tmsHeader.setForecastTime(reader.getForecastTime());
            this.contentHandler.setHeader(tmsHeader);

            this.contentHandler.setTime(reader.getTime());
			
            // The handler receives the header and time first so it can decide; unwanted grids are
            // skipped before readValues, so their values are never read from disk.
            if (!this.contentHandler.isHeaderWanted()) {
                continue;
			}

			log.debug("adding parameter: " + reader.getParameter() + ", time: " + new Date(reader.getTime()) + " ...");
			            			
			Geometry geometry = this.contentHandler.getRequiredGeometry();
			float valueResolution = this.contentHandler.getDefaultValueResolution();

			float[] values = reader.readValues();
			// The flat row-major array from the reader fills a Coverage built on the handler's
			// required geometry, using the handler's default value resolution.
			Coverage coverage = new Coverage(geometry);
			coverage.putValues(values, valueResolution);
                    
			this.contentHandler.putValue( coverage );			
		}	
	}

	private void readHeaders() throws IOException, ParseException {
        // Clearing keeps a repeated parse on the same instance from delivering readers left over
        // from an earlier run.
        readers.clear();
        readHeaders(this.inputDirectoryPath);
		if (readers.size() == 0) {
			log.debug("nothing to import");
		}
	}

	private void readHeaders(String path) throws IOException, ParseException {
		NimrodFileReader nimrodFile;
		File dir = new File(path);
		File[] files = dir.listFiles();
		// listFiles returns null when the path is not a directory or cannot be listed, so passing
		// a single file imports nothing.
		if (files == null) {
			return;
		}

		log.debug("looking for Nimrod files in the directory: " + path + " ...");
		
		for (int i = 0; i < files.length; ++i) {
			
            if (files[i].isDirectory()) {
                this.readHeaders(files[i].getPath());
            } else {
                // Each file name is reported to the handler before the file is opened.
                contentHandler.setLastFile(files[i].getName());
                if (files[i].getName().toLowerCase().endsWith(".zip")) {
                    // The .zip test ignores case; the archive is closed after all its entry
                    // headers are read, and each reader reopens it by name when its values are
                    // read.
                    ZipFile zipFile = new ZipFile(files[i]);
                    try {
                    Enumeration entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = (ZipEntry)entries.nextElement();
                        
                        if (entry.isDirectory()) {
                            continue;
                        }
                        
                        nimrodFile = new NimrodFileReader(zipFile, entry.getName());
            			log.debug("processing: " + nimrodFile.getName() + ", parameter: " + nimrodFile.getParameter() + " ..."); 
                        readers.add(nimrodFile);
                    }
                    } finally {
                        zipFile.close();
                    }
                    
                } else {
                    // Any other file is treated as Nimrod data; a header that cannot be read
                    // throws IOException and ends the whole walk.
                    nimrodFile = new NimrodFileReader(files[i]);
                    readers.add(nimrodFile);
                }
            }
		}	
	}
}
