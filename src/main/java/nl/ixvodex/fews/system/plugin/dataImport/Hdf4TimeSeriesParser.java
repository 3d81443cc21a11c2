/*
 * Reads an HDF4 satellite file and sends one coverage per available parameter to the content
 * handler. Each coverage is clipped to the handler's overruling geometry, or to the whole globe
 * when there is none, and mapped onto that geometry. Loading the class on a system that is not
 * Windows fails in the static initializer, which surfaces as an ExceptionInInitializerError.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;

import nl.ixvodex.lib.hdf4.Hdf4Reader;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.log4j.Logger;

/*
 * Parser for satellite data stored in HDF4 format, e.g. MODIS data.
 * Only supported on MS Windows.
 */


public class Hdf4TimeSeriesParser implements FileParser<TimeSeriesContentHandler> {
    private static final Logger log = Logger.getLogger(Hdf4TimeSeriesParser.class);
    /**
     * Default file type, used when the constructor gets null; it is also one of the two types that
     * take the NaN-filled mapping in read.
     */
    public static final String readerType = "hdf4";

    static {
        if(!SystemUtils.IS_MS_WINDOWS) {
			throw new UnsupportedOperationException("Not implemented for " +
                                                    System.getProperty("os.name"));
		}
    }
    
    private String fileType; 
    private String filename;  
    private Hdf4Reader hdf4Reader;
    private TimeSeriesContentHandler contentHandler;
    
    /**
     * Removes a trailing "new" or "old", matched case-insensitively, while keeping the original
     * case of the rest: "modisNew" gives "modis". A suffix at index 0 is kept, so "new" stays
     * "new".
     */
    public Hdf4TimeSeriesParser(String fileType) {
    	if (fileType == null) {
			this.fileType = readerType;
		} else {
			String type = fileType.toLowerCase();
			int lastIndex = type.lastIndexOf("new");
			if (lastIndex < 1) {
				lastIndex = type.lastIndexOf("old");
			}
			if (lastIndex > 0) {
				this.fileType = fileType.substring(0, lastIndex);
			} else {
				this.fileType = fileType;
			}
		}
    }

    @Override
    public void parse(File file, TimeSeriesContentHandler contentHandler)
        throws Exception {
    	// The reader constructor sits outside the try, so its exceptions propagate. Exceptions
    	// from read are printed and rethrown. The reader is closed in every case.
    	filename = file.getAbsolutePath();
    	hdf4Reader = new Hdf4Reader(file, fileType);
    	
    	this.contentHandler = contentHandler;
        try {
            read();
        } catch(Exception e) {
            System.out.println(e.getMessage());
            throw e;
        } finally {
            if(hdf4Reader != null) {
				hdf4Reader.close();
			}
        }
    }


    /**
     * readHeader must be called before the parameter ids are requested; each parameter is then
     * bounded, read, mapped onto the target geometry and applied.
     */
    public void read() throws Exception {
    	    	
    	hdf4Reader.readHeader();
        LinkedHashMap availableParameterIds = hdf4Reader.getAvailableParameterIds();
        
     	Iterator iterator = availableParameterIds.keySet().iterator();
     	while (iterator.hasNext()) {
     		String parameterId = (String) iterator.next();
 			DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
 			timeSeriesHeader.setParameterId(parameterId);
 			contentHandler.setTimeSeriesHeader(timeSeriesHeader);
 			if (contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) {
 				continue;
 			}
 			
 			Geometry overrulingGeometry = contentHandler.getOverrulingGeometry();
 			
 			if (overrulingGeometry == null) {
 				GeoPoint northWest = new Wgs1984Point( 90,-180);
 				GeoPoint southEast = new Wgs1984Point(-90, 180);
 				hdf4Reader.setBoundary(northWest, southEast, fileType);
 			} else { // check whether the boundary of the overruling (swat) grid intersects with the satellite data grid
 				// When the overruling grid misses the data grid, read returns, so no later
 				// parameter is processed either.
 				if (!hdf4Reader.setBoundary(overrulingGeometry.getNorthWest(), overrulingGeometry.getSouthEast(),fileType)) {
 					log.error("HDF4 file InValid And/Or no data can be read for the Swat does not fall within the defined Grid Defintion. Check " + filename);
 					return;
	
 				}
 			}
 			
     		float[] values = hdf4Reader.readValues(parameterId);
			Geometry definition = hdf4Reader.getGridDefinition(parameterId, fileType);
			float[] destValues;
			// With no grid definition and a type other than modis or hdf4, the raw values are
			// passed on without mapping.
			if (definition == null && !fileType.equals("modis") && !fileType.equals("hdf4")) {
				destValues = values;
			} else {
				if (fileType.equals("modis") || fileType.equals("hdf4")) { // special case
					int count = 0;
					IndexMap indexMap = hdf4Reader.getIndexMap(overrulingGeometry, definition);
 					for (int i = 0; i < values.length; i++) {
 						if (values[i] < 0) 
 							count++;
					}
					// Cells that the index map does not fill stay NaN, so only cells that receive
					// data get a value.
					destValues = new float[overrulingGeometry.size()];
					for (int i = 0; i < destValues.length; i++) {
					   destValues[i] = Float.NaN;
					}
					indexMap.copy(values, destValues);
			
				} else {
					// An infinite maximum distance means every target cell takes its nearest
					// source cell, however far away it is.
					IndexMap indexMap = definition.getClosestDistanceIndexMap(overrulingGeometry, Double.POSITIVE_INFINITY);
					destValues = new float[overrulingGeometry.size()];
					indexMap.copy(values, destValues);
				}
			}
     		contentHandler.setTime(hdf4Reader.getTime());
     		contentHandler.setCoverageValues(destValues);
     		contentHandler.applyCurrentFields();
     	}
    }
}
