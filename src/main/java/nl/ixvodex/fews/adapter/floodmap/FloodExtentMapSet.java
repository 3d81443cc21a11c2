/*
 * Holds the settings of one flood-extent job; createFromCastor reads them from the parsed
 * configuration, and getters expose them, without running any computation here. The input is
 * either a profile file or a time-series file, tracked by readProfile, plus an optional script
 * given as a plain or XML file. Spatial interpolation options are built from their own
 * configuration element. The output elements are kept as an array that is read by index.
 */
package nl.ixvodex.fews.adapter.floodmap;

import nl.ixvodex.fews.castor.FloodExtentMapComplexType;
import nl.ixvodex.fews.castor.InputComplexType;
import nl.ixvodex.fews.castor.OutputComplexType;
import nl.ixvodex.fews.castor.PcrScriptComplexType;

/**
 * Option input for FloodExtentMap
 */
public class FloodExtentMapSet {
	// input
	private FloodMapSpatialInterpolationOptions spatialInterpolationOptions;    
	private String pcrScriptFile;
	private boolean isXmlScriptFile;
	private boolean isPcrScriptAvailable;
	private boolean readProfile;
	private String asciiDemFile; // relative path for .asc file
	private String asciiAxisFile; // relative path for the axis file
	private String asciiMapSectionFile; // relative path for the map section file
	private String geoReferenceFile; // relative path for _gts.xml file
	private String locationId;
	private String parameterId;
	private String profileFile;
	private String timeSeriesFile;
	
	// outputTypes
	private OutputComplexType[] outputComplexTypes;

	// constructor 
	public static FloodExtentMapSet createFromCastor(FloodExtentMapComplexType floodExtentMapComplexType) {
		String profileFile, asciiDemFile, asciiAxisFile, asciiMapSectionFile, geoReferenceFile, locationId, parameterId;
		OutputComplexType[] output;
		InputComplexType inputCastor;
		profileFile = null;
		boolean readProfile =false;
		inputCastor = floodExtentMapComplexType.getInput();
		// A profile file takes precedence over a time-series file, and only the profile case sets
		// readProfile. With neither file, the path stays null and readProfile stays false.
		if (inputCastor.getInputComplexTypeChoice().getProfileFile()!=null) {
			profileFile = inputCastor.getInputComplexTypeChoice().getProfileFile(); 
			readProfile=true;
		}
		else if (inputCastor.getInputComplexTypeChoice().getTimeSeriesFile()!=null) {
			profileFile = inputCastor.getInputComplexTypeChoice().getTimeSeriesFile(); 
		}
		asciiDemFile = inputCastor.getAsciiDemFile();
		asciiAxisFile = inputCastor.getInputComplexTypeChoice2().getAsciiAxisFile();
		asciiMapSectionFile = inputCastor.getAsciiMapSectionFile();
		geoReferenceFile = inputCastor.getGeoReferenceFile();
		locationId = inputCastor.getLocationId();
		parameterId = inputCastor.getParameterId();
		floodExtentMapComplexType.getOutputCount();
		output = floodExtentMapComplexType.getOutput();
		FloodMapSpatialInterpolationOptions spatialInterpolationOptions;
		// Any failure while building the interpolation options becomes an IllegalArgumentException
		// with a fixed message.
		try{
			spatialInterpolationOptions = FloodMapSpatialInterpolationOptions.createFromCastor(floodExtentMapComplexType.getInterpolationOptions());
		} catch (Exception e) {
			throw new IllegalArgumentException(" SpatialInterpolationOptions are not valid, check Configuration.");
		}
		PcrScriptComplexType pcrScriptCompexType = floodExtentMapComplexType.getPcrScript();		
		String pcrScriptFile = null;
		boolean xmlScriptFile = false;
		// Without a script element, pcrScriptFile stays null, which the constructor turns into
		// isPcrScriptAvailable false. When both are present, a plain script file is preferred over
		// an XML one.
		if  (pcrScriptCompexType!=null)  {
			if (pcrScriptCompexType.getPcrScriptComplexTypeChoice().getPcrScriptFile()!=null) {
				pcrScriptFile =	pcrScriptCompexType.getPcrScriptComplexTypeChoice().getPcrScriptFile();
				xmlScriptFile = false;
			}
			else if (pcrScriptCompexType.getPcrScriptComplexTypeChoice().getPcrScriptXMLFile()!=null) {
				pcrScriptFile=pcrScriptCompexType.getPcrScriptComplexTypeChoice().getPcrScriptXMLFile();
				xmlScriptFile=true;
			}

		}
		// the constructor
		return new FloodExtentMapSet(profileFile, readProfile,asciiDemFile, asciiAxisFile, asciiMapSectionFile, geoReferenceFile,locationId, parameterId, output,xmlScriptFile,pcrScriptFile,spatialInterpolationOptions);

	}


	/**
	 * The single path argument is stored as profileFile when readProfile is true and as
	 * timeSeriesFile otherwise, so at most one of the two is non-null.
	 */
	public FloodExtentMapSet(String profileFile, boolean readProfile, String asciiDemFile, String asciiAxisFile, 
			String asciiMapSectionFile, String geoReferenceFile, 
			String locationId, String parameterId, OutputComplexType[] outputComplexTypes, boolean isXmlScriptFile, String pcrScriptFile,FloodMapSpatialInterpolationOptions spatialInterpolationOptions) { 	

		this.readProfile = readProfile;
		if (readProfile) {
			this.profileFile=profileFile;
			this.timeSeriesFile = null;
		} else {
			this.profileFile=null;
		    this.timeSeriesFile = profileFile;
		}
		
		this.asciiDemFile = asciiDemFile;
		this.asciiAxisFile = asciiAxisFile;
		this.asciiMapSectionFile = asciiMapSectionFile;
		this.geoReferenceFile = geoReferenceFile;
		this.locationId = locationId;
		this.parameterId = parameterId;
		this.isXmlScriptFile = isXmlScriptFile;
		this.isPcrScriptAvailable = pcrScriptFile == null ? false : true;
		this.pcrScriptFile = pcrScriptFile; 
		this.spatialInterpolationOptions = spatialInterpolationOptions;
		this.outputComplexTypes = outputComplexTypes;		
	}

	// getters

	public String getProfileFile() {
		return profileFile;
	}
	public String getTimeSeriesFile() {
		return timeSeriesFile;
	}
	public boolean isReadProfile() {	
		return readProfile;
	}
	public boolean isReadTimeSeries() {	
		// The negation of readProfile, so it is also true when neither input file was configured.
		return !readProfile;
	}
	
	
	public String getAsciiDemFile() {
		return asciiDemFile;
	}

	public String getAsciiAxisFile() {
		return asciiAxisFile;
	}

	public String getAsciiMapSectionFile() {
		return asciiMapSectionFile;
	}

	public String getGeoReferenceFile() {
		return geoReferenceFile;
	}

	public String getLocationId() {
		return locationId;
	}

	public String getParameterId() {
		return parameterId;
	}

	public String getPcrScriptFile() {
		return pcrScriptFile;
	}

	public boolean isXmlScriptFile(){
		return  isXmlScriptFile;
	}

	public boolean isPcrScriptAvailable() {
		return isPcrScriptAvailable;
	}

	public int getOutputCount() {
		return outputComplexTypes.length;
	}

	public OutputComplexType getOutput(int idx) {
		// Indexes at or past the count give null; for example, with two outputs getOutput(2)
		// returns null. A negative index still throws ArrayIndexOutOfBoundsException.
		if (idx<getOutputCount()) {
			return outputComplexTypes[idx];
		}
		else return null;		
	}

	public FloodMapSpatialInterpolationOptions getInterpolationOptions() {
		return spatialInterpolationOptions;
	}

}
