/*
 * Loads a reservoir model description from an XML configuration file with Castor and exposes its
 * parts through getters. The constructor checks its arguments, stores the root directory as an
 * absolute path, and then parses the file straight away, so every getter reads fields filled
 * during construction. Parsing keeps references to the general, inflow, outflow and reservoir
 * sections, and copies the elevation-storage table, its count and the elevation interval out of
 * the reservoir section into fields.
 */
package nl.ixvodex.reservoir;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.castor.CommonAdapterGeneralComplexType;
import nl.ixvodex.fews.castor.ElevationStorageTableComplexType;
import nl.ixvodex.fews.castor.ReservoirComplexType;
import nl.ixvodex.fews.castor.ReservoirInflowComplexType;
import nl.ixvodex.fews.castor.ReservoirModelComplexType;
import nl.ixvodex.fews.castor.ReservoirOutflowComplexType;

import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

public class ReservoirModuleConfiguration {

    private File rootDir;

    private CommonAdapterGeneralComplexType general;
    private ReservoirModelComplexType reservoirModel;
    private ReservoirComplexType reservoirType;
    private ReservoirInflowComplexType inflowFunctions;
    private ReservoirOutflowComplexType[] outflowFunctions;

    private ElevationStorageTableComplexType[] elevationStorageTable;

    private int elevationStorageTableCount;

    private float elevationInterval;

    /**
     * Both arguments must be non-null, or an IllegalArgumentException is thrown, and the root
     * directory must exist, or an AdapterException is thrown; the configuration file itself is
     * only checked when it is opened during parsing.
     */
    public ReservoirModuleConfiguration( File rootDir, File configFile ) throws AdapterException {
        System.out.println("ModelConfiguratie met file" + configFile + " in " + rootDir);
        if( rootDir == null ) throw new IllegalArgumentException("Argument 'rootDirectory' missing");
        if( configFile == null ) throw new IllegalArgumentException("Argument configurationFile missing");
        if( !rootDir.exists() ) throw new AdapterException("Root directory does not exist" + rootDir.getPath());
        this.rootDir = rootDir.getAbsoluteFile();
        unmarshal(configFile);
    }

    /**
     * Any failure while reading, parsing or walking the model, including a missing reservoir
     * section, is rethrown as an AdapterException that keeps the original message and cause.
     */
    private void unmarshal( File configurationFile ) throws AdapterException {
        if( configurationFile == null ) return;
        BufferedReader reader = null;
        try {
            Unmarshaller unmarshaller = new Unmarshaller(ReservoirModelComplexType.class);
            reader = new BufferedReader(new FileReader(configurationFile));
            InputSource is = new InputSource(reader);
            // The system id gives the parser the document's location, which is used to resolve
            // relative references and to place parse errors.
            is.setSystemId(configurationFile.toString());
            reservoirModel = (ReservoirModelComplexType) unmarshaller.unmarshal(is);
            general = reservoirModel.getGeneral();
            inflowFunctions = reservoirModel.getInflowFunctions();
            outflowFunctions = reservoirModel.getOutflowFunctions();
            reservoirType = reservoirModel.getReservoir();
            elevationStorageTable = reservoirType.getElevationStorageTable();
            elevationStorageTableCount = reservoirType.getElevationStorageTableCount();
            elevationInterval = reservoirType.getElevationInterval();
        } catch( Exception e ) {
            throw new AdapterException(e.getMessage(), e);
        } finally {
            // Closing in finally releases the file whether or not parsing succeeded; a failure to
            // close is ignored so that it cannot replace the exception already being thrown.
            if( reader != null ) {
                try {
                    reader.close();
                } catch( IOException ignored ) {
                    // nothing more to release
                }
            }
        }
    }

    /**
     * Returns the stored array itself rather than a copy, so a caller that changes it changes what
     * every other user of this configuration sees.
     */
    public ElevationStorageTableComplexType[] getElevationComplexTable() {
        return elevationStorageTable;
    }

    public float getElevationInterval() {
        return elevationInterval;
    }

    public int getElevationStorageTableCount() {
        return elevationStorageTableCount;
    }

    public String getImportDir() {
        return general.getImportDir();
    }

    public String getExportDir() {
        return general.getExportDir();
    }

    public float getMissingValue() {
        return general.getMissingValue();
    }

    /**
     * Returns the string form of the inflow function held by the inflow section.
     */
    public String getInflowFunction() {
        return inflowFunctions.getInflowFunction().toString();
    }


    public ReservoirOutflowComplexType[] getOutflowFunctions() {
        return outflowFunctions;
    }


    public ReservoirInflowComplexType getInflowFunctions() {
        return inflowFunctions;
    }

    public File getRootDir() {
        return rootDir;
    }


    public ReservoirModelComplexType getReservoirModel() {
        return reservoirModel;
    }

}
