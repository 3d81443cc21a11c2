/*
 * Loads a reservoir model configuration from an XML file into Castor-bound objects and exposes
 * selected parts of it. The constructor checks its arguments, stores the absolute root directory,
 * then unmarshals the file once, and every getter only reads fields filled during that call. The
 * general section gives the import and export directories and the missing value, and the reservoir
 * section gives the elevation-storage table, its count and the elevation interval. The inflow and
 * outflow sections are kept as loaded.
 */
package nl.ixvodex.reservoir;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.castor.CommonAdapterGeneralComplexType;
import nl.ixvodex.fews.castor.ElevationStorageTableComplexType;
import nl.ixvodex.fews.castor.ReservoirComplexType;
import nl.ixvodex.fews.castor.ReservoirInflowComplexType;
import nl.ixvodex.fews.castor.ReservoirModelComplexType;
import nl.ixvodex.fews.castor.ReservoirOutflowComplexType;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

public class ReservoirModuleConfiguration {

	private static final Logger log = Logger.getLogger(ReservoirModuleConfiguration.class);
	
	private File rootDir;
	
	// Components of ModelConfiguration
	private CommonAdapterGeneralComplexType general;
	private ReservoirModelComplexType reservoirModel;
	private ReservoirComplexType reservoirType;
	private ReservoirInflowComplexType inflowFunctions;
	private ReservoirOutflowComplexType[] outflowFunctions;
	
	private ElevationStorageTableComplexType[]  elevationStorageTable;
	private int elevationStorageTableCount;
	private float elevationInterval;

	
	/**
	 * Checks run in order: null arguments raise IllegalArgumentException, and a missing root
	 * directory raises AdapterException before any file is read.
	 */
	public ReservoirModuleConfiguration(File rootDir, File configFile) throws AdapterException {
		
		if (log.isDebugEnabled()) {
			log.debug("ModelConfiguratie met file" + configFile + 
					" in " + rootDir);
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
		// Stored as an absolute path, so later users of getRootDir do not depend on the working
		// directory.
		this.rootDir = rootDir.getAbsoluteFile();
		unmarshal(configFile);
	}
	
	// Reads the reservoir model configuration with Castor
	private void unmarshal(final File configurationFile) throws AdapterException {
		if (configurationFile == null) return;
		try {
			// The reader is closed when this block exits, whether or not unmarshalling succeeds.
			try (FileReader reader = new FileReader(configurationFile)) {
				final Unmarshaller unmarshaller = new Unmarshaller(ReservoirModelComplexType.class);
				final InputSource inputSource = new InputSource(new BufferedReader(reader));
				// The system id lets the parser resolve relative references and report errors
				// against this file.
				inputSource.setSystemId(configurationFile.toString());
				reservoirModel = (ReservoirModelComplexType) unmarshaller.unmarshal(inputSource);
				general = reservoirModel.getGeneral();
				
				inflowFunctions = reservoirModel.getInflowFunctions();
				outflowFunctions = reservoirModel.getOutflowFunctions();
				
				// The table, count and interval are copied from the reservoir section here, so
				// their getters never touch the model again.
				reservoirType = reservoirModel.getReservoir();
				elevationStorageTable = reservoirType.getElevationStorageTable();
				elevationStorageTableCount = reservoirType.getElevationStorageTableCount();
				elevationInterval = reservoirType.getElevationInterval();

			}
		} catch (Exception e) {
			// Any failure, from I/O, parsing or a null section, is rethrown as AdapterException
			// with the original cause attached.
			throw new AdapterException(e.getMessage(), e); 
		}
	}
	
	/**
	 * Returns the stored array itself, so changes made by the caller are seen by other callers.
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

	public String getInflowFunction() {
		// Gives the loaded inflow function value in its string form.
		return inflowFunctions.getInflowFunction().toString();
	}

	public ReservoirOutflowComplexType[] getOutflowFunctions() {
		return this.outflowFunctions;
	}
	
	public ReservoirInflowComplexType getInflowFunctions() {
		return this.inflowFunctions;
	}
	
	public File getRootDir() {
		return rootDir;
	}

	public ReservoirModelComplexType getReservoirModel() {
		return reservoirModel;
	}

}
