package nl.ixvodex.fews.adapter.floodmap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import nl.ixvodex.fews.castor.GeoReferenceDataComplexType;
import nl.ixvodex.fews.castor.GeoReferenceDataSetComplexType;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * Reads labelled groups of x,y points, each tied to a map section id, from an XML file. The datum
 * named in the file is used to build the points.
 */
public class GeoReferenceDataReader {
    /**
     * Static, so one unmarshaller is shared by every reader instance.
     */
    public static Unmarshaller unmarshaller = new Unmarshaller(GeoReferenceDataSetComplexType.class);
    private GeoReferenceDataSetComplexType geoReferenceDataSet;
    private GeoDatum geoDatum;

    /**
     * Create a geo reference data reader.
     *
     * @throws IOException  if the config file cannot be read or unmarshalled.
     * @throws NullPointerException if the config file is null.
     * @throws IllegalArgumentException if the config file does not exist.
     */
    public GeoReferenceDataReader(File configFile) throws IOException {
        if (configFile == null) throw new NullPointerException("Argument configFile missing");
        if (!configFile.exists())
			throw new IllegalArgumentException("Config file does not exist: " + configFile.getPath());

        // The whole file is unmarshalled here; read() only works on this in-memory result and can
        // be called more than once.
        geoReferenceDataSet = unmarshal(configFile);

    }

    /**
     * @throws IOException  if the config file cannot be read or unmarshalled.
     * @throws IllegalArgumentException if the config file does not exist.
     */
    public GeoReferenceDataReader(String path) throws IOException {
        this(new File(path));
    }

    /**
     * Unmarshall a config file
     *
     * @param configFile
     * @return the created object
     * @throws IOException if the file is not valid
     */
    private GeoReferenceDataSetComplexType unmarshal(File configFile) throws IOException {
        // FileNotFoundException is an IOException, so it passes out of this method unwrapped.
        BufferedReader reader = new BufferedReader(new FileReader(configFile));
        try {
            InputSource is = new InputSource(reader);
            Object o = unmarshaller.unmarshal(is);
            // A null result is also reported as an IOException, so callers handle a single failure
            // type.
            if (o == null) throw new IOException("Could not unmarshal geore profiles file: " + configFile.getPath());
            return (GeoReferenceDataSetComplexType) o;
        } catch (MarshalException e) {
            throw new IOException(ExceptionUtils.getMessage(e), e);
        } catch (ValidationException e) {
            throw new IOException(ExceptionUtils.getMessage(e), e);
        } finally {
            reader.close();
        }
    }

    /**
     * Read the geo reference points from the unmarshalled config file
     *
     * @return the geo reference points
     */
    public GeoReferencePoints read() throws ValidationException{
        // An unknown datum name fails the read before any point is built.
        GeoDatum geoDatum = GeoDatum.get(geoReferenceDataSet.getGeoDatum());
        if (geoDatum==null)throw new ValidationException("Unknown geodatum;"+geoReferenceDataSet);
        ArrayList geoReferencePoints= new ArrayList();
        int iLabels = geoReferenceDataSet.getGeoReferenceDataCount();
        for (int iLabel = 0; iLabel < iLabels; iLabel++) {
            GeoReferenceDataComplexType dataComplexType = geoReferenceDataSet.getGeoReferenceData(iLabel);
            String label = dataComplexType.getLabel();

            int mapSectionId = dataComplexType.getMapSectionId();
            ArrayList points= new ArrayList();
            int iPoints = dataComplexType.getPointCount();
            for (int iPoint = 0; iPoint < iPoints; iPoint++) {
                double x =dataComplexType.getPoint(iPoint).getX();
                double y =dataComplexType.getPoint(iPoint).getY();
                // Points are two-dimensional, so z is always 0.
                GeoPoint point = geoDatum.createXYZ(x, y ,0.0); //create point
                points.add(point);//add to list
            }
            // The constructor rejects an empty label or a negative section id, and that
            // IllegalArgumentException propagates out of read().
            GeoReferencePoint geoReferencePoint =new GeoReferencePoint(label,mapSectionId,points);
            geoReferencePoints.add(geoReferencePoint);
        }
        return new GeoReferencePoints(geoReferencePoints,geoDatum);


    }

    public void close() {
       //empty
    }
}
