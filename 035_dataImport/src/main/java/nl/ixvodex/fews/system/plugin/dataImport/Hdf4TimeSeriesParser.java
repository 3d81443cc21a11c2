/*
 * Streams every grid in an HDF4 file to a content handler. For each parameter the file offers, it
 * sends a header and, only if the handler wants that header, reads the grid into a coverage on the
 * handler's required geometry and passes it on with the file's time. The geometry is requested
 * once and the file boundary is set once, both on the first wanted parameter, and then reused for
 * all later ones. parse() opens the reader, runs read() and closes the reader in all cases.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;

import nl.ixvodex.lib.hdf4.Hdf4Reader;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesFileParser;

import org.apache.log4j.Logger;

public class Hdf4TimeSeriesParser  implements TimeSeriesFileParser{
	public static final String readerType = "hdf4";

	private static final Logger log = Logger.getLogger(Hdf4TimeSeriesParser.class);

	private String fileType;

	private DateFormat dateFormat = new SimpleDateFormat("yyyy MM dd HH");

	private String filename;

	private Hdf4Reader hdf4Reader;

	private TimeSeriesContentHandler contentHandler;

	public Hdf4TimeSeriesParser(String fileType) {

		if (fileType == null)
			this.fileType = "hdf4";
		else {
			String type = fileType.toLowerCase();
			// A trailing "new" or "old" marker is removed from the file type, so for example
			// "hdf4new" gives "hdf4". A marker found at index 0 is left in place because only a
			// positive index is cut.
			int  lastIndex = type.lastIndexOf("new");
			if (lastIndex < 1)
				lastIndex = type.lastIndexOf("old");
			if (lastIndex > 0)
				this.fileType = fileType.substring(0, lastIndex);
			else
				this.fileType = fileType;


		}
	}

	public void parse(File file, TimeSeriesContentHandler tmsContentHandler) throws IOException {
		if (file == null)
			throw new IllegalArgumentException("file == null");
		if (tmsContentHandler == null)
			throw new IllegalArgumentException("contentHandler == null");

		filename = file.getAbsolutePath();
		hdf4Reader = new Hdf4Reader(file,fileType);
		contentHandler = tmsContentHandler;
		dateFormat.setTimeZone(contentHandler.getDefaultTimeZone());
		try {
			read();
		} catch (IOException e) {
			throw new IOException(e.getMessage());
		} finally {
			// The reader is closed even when read() fails, so the file handle is released.
			close();
		}
	}

	public void read() throws IOException{

		try {

			hdf4Reader.readHeader();

			LinkedHashMap availableParameterIds = hdf4Reader.getAvailableParameterIds();
			Geometry geometry = null;

			Iterator iterator = availableParameterIds.keySet().iterator();
			while(iterator.hasNext()){
				String parameterId =(String) iterator.next();

				DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
				timeSeriesHeader.setParameterId(parameterId);

				contentHandler.setHeader(timeSeriesHeader);

				if (contentHandler.isHeaderWanted()) {

					// Later wanted parameters reuse the geometry and boundary set for the first
					// one.
					if (geometry == null)
					{
						geometry = contentHandler.getRequiredGeometry();

						if (geometry == null)
						{
							contentHandler.error("No grid geometry configured for reading file " + filename);
							// A missing geometry is reported to the handler and reading stops, but
							// no exception is thrown, so parse returns normally.
							return;
						}

						if (!hdf4Reader.setBoundary(geometry.getNorthWest(), geometry.getSouthEast()))
						{
							contentHandler.error("HDF4 file InValid And/Or no data can be read for the Swat does not fall within the defined Grid Defintion. Check "
												 + filename);

							// A failed boundary check likewise stops all further parameters
							// without throwing.
							return;
						}
					}

					Coverage definedGridCoverage = new Coverage(geometry);
					Coverage readGridCoverage = hdf4Reader.readGrid(parameterId);
					definedGridCoverage.put(readGridCoverage);

					contentHandler.setTime(hdf4Reader.getTime());
					contentHandler.putValue(definedGridCoverage);

				}
			}
		} catch (Exception e) {
			log.error("Error while reading " + filename + " , type " + fileType +  " : ", e);
			// Any failure, including one from the handler, is wrapped in an IOException naming the
			// file and the type.
			throw new IOException("Error while reading " + filename + " , type " + fileType +  " : " + e.getMessage());  
		}
	}

	private void close() throws IOException{

		try{
			hdf4Reader.close();
		}catch(Exception e){
			throw new IOException(e.getMessage());
		}
	}


}
