/*
 * Reads the reservoir model XML into ReservoirModelComplexType through a Castor Unmarshaller, then
 * keeps its general settings, inflow and outflow definitions and elevation-storage table for the
 * getters. The constructor checks its arguments and unmarshals once; each getter returns what was
 * read then, with no reload. Any failure while reading is wrapped in AdapterException.
 */
package nl.ixvodex.reservoir;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import nl.ixvodex.fews.castor.CommonAdapterGeneralComplexType;
import nl.ixvodex.fews.castor.ElevationStorageTableComplexType;
import nl.ixvodex.fews.castor.ReservoirComplexType;
import nl.ixvodex.fews.castor.ReservoirInflowComplexType;
import nl.ixvodex.fews.castor.ReservoirModelComplexType;
import nl.ixvodex.fews.castor.ReservoirOutflowComplexType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

public class ReservoirModuleConfiguration {

    private static final Logger log = LogManager.getLogger();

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
     * A null root or configuration file gives IllegalArgumentException, and a root directory that
     * does not exist gives AdapterException; the root is stored as an absolute path.
     */
    public ReservoirModuleConfiguration(final File rootDir,
                                        File configFile) throws AdapterException {

        if (log.isDebugEnabled()) {
            log.debug("ModelConfiguratie met file" + configFile + " in " + rootDir);
        }

        if (rootDir == null) {
            throw new IllegalArgumentException("Argument 'rootDirectory' missing");
        }

        if (configFile == null) {
            throw new IllegalArgumentException("Argument configurationFile missing");
        }

        if (!rootDir.exists()) {
            throw new AdapterException("Root directory does not exist" + rootDir.getPath());
        }

        this.rootDir = rootDir.getAbsoluteFile();

        unmarshal(configFile);

    }

    /**
     * Returns silently for a null file, although the constructor already rejects that. The reader
     * is closed by try-with-resources, and the system id gives the SAX input a location for
     * resolving relative references and for reporting errors.
     */
    private void unmarshal(File configFile) throws AdapterException {
        if (configFile == null) {
            return;
        }

        try {
            try (FileReader reader = new FileReader(configFile)) {
                final Unmarshaller unmarshaller = new Unmarshaller(ReservoirModelComplexType.class);
                final InputSource inputSource = new InputSource(new BufferedReader(reader));
                inputSource.setSystemId(configFile.toString());

                reservoirModel = (ReservoirModelComplexType) unmarshaller.unmarshal(inputSource);

                general = reservoirModel.getGeneral();
                inflowFunctions = reservoirModel.getInflowFunctions();
                outflowFunctions = reservoirModel.getOutflowFunctions();
                reservoirType = reservoirModel.getReservoir();
                elevationStorageTable = reservoirType.getElevationStorageTable();
                elevationStorageTableCount = reservoirType.getElevationStorageTableCount();
                elevationInterval = reservoirType.getElevationInterval();
            }
        } catch (Exception e) {
            throw new AdapterException(e.getMessage(), e);
        }
    }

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

    public float getMissingValue(){
        return general.getMissingValue();
    }

    public String getInflowFunction() {
        // Returns the configured inflow function name as text; ReservoirModule compares it
        // ignoring case with names such as "brutonInflow".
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
