/*
 * Loads a georeference dataset from an XML file through a Castor unmarshaller and turns it into
 * GeoReferencePoints. The constructor checks the file and unmarshals it at once, so parse errors
 * surface as IOException before read is ever called. read then resolves the dataset's geodatum and
 * converts each entry's points into datum-specific positions with z fixed at 0.
 */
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

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

public class GeoReferenceDataReader {

    /**
     * Static, so every instance shares it; it is bound to the dataset class, which lets the
     * unmarshalled result be cast to that type.
     */
    public static Unmarshaller unmarshaller = new Unmarshaller(GeoReferenceDataSetComplexType.class);
    private GeoReferenceDataSetComplexType geoReferenceDataSet;
    private GeoDatum geoDatum;

    /**
     * A null file raises NullPointerException and a missing one IllegalArgumentException, both
     * before any reading.
     */
    public GeoReferenceDataReader(File geoProfilesFile) throws IOException {
        if (geoProfilesFile == null) {
            throw new NullPointerException("Argument configFile missing");
        }

        if (!geoProfilesFile.exists()) {
            throw new IllegalArgumentException("Config file does not exist: " + geoProfilesFile.getPath());
        }

        this.geoReferenceDataSet = unmarshal(geoProfilesFile);
    }

    public GeoReferenceDataReader(String geoReferenceProfilesFileName) throws IOException {
        this(new File(geoReferenceProfilesFileName));
    }

    /**
     * Castor's MarshalException and ValidationException are rewrapped as IOException with the
     * cause kept; try-with-resources closes the reader on every path.
     */
    private GeoReferenceDataSetComplexType unmarshal(File geoReferenceDataFile) throws IOException {
        try (final BufferedReader reader = new BufferedReader(new FileReader(geoReferenceDataFile))) {
            final InputSource source = new InputSource(reader);
            Object unmarshalled = unmarshaller.unmarshal(source);
            if (unmarshalled == null) {
                throw new IOException("Could not unmarshal geore profiles file: " + geoReferenceDataFile.getPath());
            }
            return (GeoReferenceDataSetComplexType) unmarshalled;
        } catch (MarshalException e) {
            throw new IOException(ExceptionUtils.getMessage(e), e);
        } catch (ValidationException e) {
            throw new IOException(ExceptionUtils.getMessage(e), e);
        }
    }

    /**
     * Each call rebuilds the points from the stored dataset; an unrecognised datum, for which
     * GeoDatum.get returns null, raises ValidationException. Entries and points keep the file's
     * order, and an empty dataset yields an empty GeoReferencePoints.
     */
    public GeoReferencePoints read() throws ValidationException {
        GeoReferencePoints geoReferencePoints = null;


        GeoDatum geoDatum = GeoDatum.get(this.geoReferenceDataSet.getGeoDatum());
        if (geoDatum == null) {
            throw new ValidationException("Unknown geodatum;" + this.geoReferenceDataSet);
        }

        ArrayList geoReferencePointList = new ArrayList();
        int geoReferenceDataCount = this.geoReferenceDataSet.getGeoReferenceDataCount();

        for (int i = 0; i < geoReferenceDataCount; i++) {
            GeoReferenceDataComplexType geoReferenceData = this.geoReferenceDataSet.getGeoReferenceData(i);

            String label = geoReferenceData.getLabel();
            int sectionId = geoReferenceData.getMapSectionId();
            ArrayList points = new ArrayList();
            int pointCount = geoReferenceData.getPointCount();

            for (int j = 0; j < pointCount; j++) {
                // Height is always passed as 0.0, so only X and Y come from the file.
                points.add(geoDatum.createXYZ(
                        geoReferenceData.getPoint(j).getX()
                        , geoReferenceData.getPoint(j).getY()
                        , 0.0)
                );
            }

            geoReferencePointList.add(new GeoReferencePoint(label,
                    sectionId,
                    points));
        }

        geoReferencePoints = new GeoReferencePoints(geoReferencePointList, geoDatum);

        return geoReferencePoints;
    }

    public void close() {
    }
}
