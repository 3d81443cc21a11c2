/*
 * Holds the settings of one depth-map job and runs it. createFromCastor copies the parsed
 * configuration into the constructor, and compute turns river cross-sections and their profile
 * water levels into gridded water depth and, optionally, water level. compute reads the terrain
 * grid, cross-sections, river axis and profiles from baseDir. It interpolates water level over the
 * polygon between each pair of neighbouring cross-sections and merges the pieces into one level
 * grid. Depth is derived from that grid, cleaned by seeding along the axis, extrapolated, and
 * written to outputDir as ASCII and/or BIL grids, alongside check files of the inputs.
 */
package nl.ixvodex.fews.adapter.floodmap;

import nl.ixvodex.fews.castor.ExtrapolationComplexType;
import nl.ixvodex.fews.castor.FloodDemMapComplexType;
import nl.ixvodex.fews.castor.GridFileOutputComplexType;
import nl.ixvodex.fews.castor.InputComplexType;
import nl.ixvodex.fews.castor.OutputComplexType;

/**
 * Option input for FloodDemMap
 */
public class FloodDemMapSet {
	// input
	private String profileFile; // name of xml file containing flood profiles	
	private String asciiDemFile; // relative path for .asc file
	private String xmlAxisFile; // relative path for _AXIS.xml file
	private String xmlInterpolationOutlineFile; // relative path for _OUTLINE.xml file
	private String geoReferenceFile; // relative path for _gts.xml file	
	private String locationId;
	private String parameterId;
	private int extrapolationSteps = 0;
	private boolean cleanUpProfile = false;

	// output
	private boolean levelOutput; // whether to write out water level (true) or depth (false)
	private boolean asciiOutput; // whether to write ascii output (PCRaster) (true)
	/**
	 * Base name for ASCII output; compute appends _dep and _lev to it. It is null when no ASCII
	 * grid element is configured.
	 */
	private String asciiOutputFilename;
	private boolean bilOutput; 	// whether to write binary output to  bil and binheader files (true)
	/**
	 * Base name for BIL output, with the same suffixes as the ASCII output. It is null when no BIL
	 * grid element is configured.
	 */
	private String bilOutputFilename;
	

	// The constructor(s)
	public static FloodDemMapSet createFromCastor(FloodDemMapComplexType floodDemMapComplexType) {
		String profileFile;
		String asciiDemFile;
		String xmlAxisFile;
		String xmlInterpolationOutlineFile;
		String geoReferenceFile;
		String locationId;
		String parameterId;
		int extrapolationSteps = 0;
		boolean cleanUpProfile = false;

		OutputComplexType output;

		InputComplexType inputCastor;
		// The profile file and axis file come from the two choice groups of the input element; the
		// other paths and ids are read directly from it.
		inputCastor = floodDemMapComplexType.getInput();
		profileFile = inputCastor.getInputComplexTypeChoice().getProfileFile();
		asciiDemFile = inputCastor.getAsciiDemFile();
		xmlAxisFile = inputCastor.getInputComplexTypeChoice2().getXmlAxisFile();
		xmlInterpolationOutlineFile = inputCastor.getXmlInterpolationOutlineFile();
		geoReferenceFile = inputCastor.getGeoReferenceFile();
		locationId = inputCastor.getLocationId();
		parameterId = inputCastor.getParameterId();

		ExtrapolationComplexType extrapolationOptions = floodDemMapComplexType.getExtrapolationOptions();
		cleanUpProfile = extrapolationOptions.getCleanUpProfile();
		extrapolationSteps = extrapolationOptions.getExtrapolationSteps();

		output = floodDemMapComplexType.getOutput();
		output.getLevelOutput();
		GridFileOutputComplexType asciiGrid = output.getAsciiGrid();
		GridFileOutputComplexType bilGrid=output.getBilGrid();

		FloodDemMapSet fddmSet;

		// The whole output element is passed so the constructor can read the level flag. The two
		// grid elements decide which formats are written.
		fddmSet = new FloodDemMapSet(profileFile, asciiDemFile, xmlAxisFile, xmlInterpolationOutlineFile, geoReferenceFile, locationId, parameterId, output, cleanUpProfile, extrapolationSteps, bilGrid, asciiGrid);

		return fddmSet;


	}


	public FloodDemMapSet(String profileFile, String asciiDemFile, String xmlAxisFile,
			String xmlInterpolationOutlineFile, String geoReferenceFile, String locationId,
			String parameterId, OutputComplexType output, boolean cleanUpProfile, int extrapolationSteps, GridFileOutputComplexType bilGrid, GridFileOutputComplexType asciiGrid) {
		this.profileFile = profileFile;
		this.asciiDemFile = asciiDemFile;
		this.xmlAxisFile = xmlAxisFile;
		this.xmlInterpolationOutlineFile = xmlInterpolationOutlineFile;
		this.geoReferenceFile = geoReferenceFile;
		this.locationId = locationId;
		this.parameterId = parameterId;
		// A missing output element means only depth is written.
		this.levelOutput = output != null && output.getLevelOutput();
		this.cleanUpProfile = cleanUpProfile;
		this.extrapolationSteps = extrapolationSteps;
		
		this.bilOutput=false;
		this.bilOutputFilename = null;
		// Each format is enabled only by the presence of its grid element. The element's filename
		// becomes the base name that compute later extends with suffixes.
		if (bilGrid!=null) {
			this.bilOutputFilename = bilGrid.getFilename();
			this.bilOutput =true; 
		}		
		
		this.asciiOutput=false;
		this.asciiOutputFilename = null;
		if (asciiGrid!=null) {
			this.asciiOutputFilename = asciiGrid.getFilename();
			this.asciiOutput =true;
		}				
	}

	// getter methods
	public String getProfileFile() {
		return profileFile;
	}

	public String getAsciiDemFile() {
		return asciiDemFile;
	}

	public String getXmlAxisFile() {
		return xmlAxisFile;
	}

	public String getXmlInterpolationOutlineFile() {
		return xmlInterpolationOutlineFile;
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

	public boolean cleanUpProfile() {
		return cleanUpProfile;
	}

	public int extrapolationSteps() {
		return extrapolationSteps;
	}
	
	public String getAsciiGrid() {
		return asciiOutputFilename;
	}
	
	public String getBilGrid() {
		return bilOutputFilename;
	}


	
	public void compute(String baseDir, String outputDir, String geoDatum) throws Exception {
		PolylineSet geoReference;
		PolylineSet xsGeoRferenceAxis;
		PolylineSet xsInterpolationOutline = null;
		PolygonDem polygonDems[];
		DEM waterLevel, terrain;
		DEM waterDepth;
		FloodMapProfileSet profileSet;
		
		terrain = new DEM(baseDir + "/" + asciiDemFile);
		// The stack trace is printed and the same exception is rethrown, so the caller still
		// receives the failure.
		try {
			geoReference = new PolylineSet(baseDir + "/" + geoReferenceFile);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		xsGeoRferenceAxis = new PolylineSet(baseDir + "/" + xmlAxisFile);
		profileSet = new FloodMapProfileSet(baseDir + "/" + profileFile);
		
		// Cleanup touches only the georeferenced cross-sections. It runs before their check file
		// is written, so that file is written from the cleaned vertices.
		if (cleanUpProfile) 
			for (int i = 0; i < geoReference.csSet.length; i++) 
				geoReference.csSet[i].resortAndReduceVertices();

		// write output to checkfile: cross-sections
		geoReference.writeToMatlab(outputDir + "/" + geoReferenceFile + "_crossSectionCheck");

		// write output to checkfile: axis
		xsGeoRferenceAxis.writeToMatlab(outputDir + "/" + xmlAxisFile + "_riverAxisCheck");

		// The outline is optional. When it is absent, xsInterpolationOutline stays null and every
		// pair uses the polygon of its two cross-sections.
		if(xmlInterpolationOutlineFile != null)	{
			// write output to checkfile: outline
			xsInterpolationOutline = new PolylineSet(baseDir + "/" + xmlInterpolationOutlineFile);
			xsInterpolationOutline.writeToMatlab(outputDir+"/"+xmlInterpolationOutlineFile+"_interpolationOutlineCheck");
		}

		// Now interpolate water level onto the model terrain
		Polyline leftCS, rightCS;
		DEM interPolatedWaterLevel;
		float leftWL, rightWL;

		// Starts as a grid shaped like the terrain, carrying the terrain's nodata value. Each
		// pair's interpolated result is merged into it by replaceBy.
		waterLevel = new DEM(terrain, terrain.getNodataValue());
		// Interpolate water level between each pair of cross-sections
		polygonDems = new PolygonDem[geoReference.getNumber() - 1];
		for (int k = 0; k < geoReference.getNumber() - 1; k++) {
			leftCS = geoReference.csSet[k];
			rightCS = geoReference.csSet[k + 1];

			// Water levels are looked up by location id plus the cross-section's label, so each
			// label acts as a key into the profile set.
			leftWL = profileSet.getValue(locationId, leftCS.getLabel());
			rightWL = profileSet.getValue(locationId, rightCS.getLabel());


			// With an outline, its first two polylines bound the polygon together with the two
			// cross-sections. A null result falls back to the polygon spanned by the
			// cross-sections alone.
			if(xmlInterpolationOutlineFile != null)	{
				// first try with the given outline and then fall back to the polygon of both cross-sections
				polygonDems[k] = PolygonDem.generateByLines(leftCS, xsInterpolationOutline.csSet[0], rightCS, xsInterpolationOutline.csSet[1]);

				if(polygonDems[k] == null)
					polygonDems[k] = new PolygonDem(leftCS, rightCS);
			}
			else{
				polygonDems[k] = new PolygonDem(leftCS, rightCS);
			}

			// The terrain is clipped to the pair's polygon before interpolating, so only cells
			// between these two cross-sections receive levels from this pair.
			interPolatedWaterLevel = terrain.clipDTM(polygonDems[k]).interpolateWaterLevel(leftCS, leftWL, rightCS, rightWL);

			waterLevel.replaceBy(interPolatedWaterLevel);

		}
		// All pair polygons go into one check file named after the georeference file.
		PolylineSet.writeToMatlab(outputDir + "/" + geoReferenceFile + "_polygonCheck", polygonDems);
		
        // now we write output files to ASCII raster and/or BIL raster files
		
		waterDepth = terrain.computeWaterDepth(waterLevel);
		// Order matters: seeding from the river axis runs before extrapolation, and both run
		// before any depth or level output is saved.
		waterDepth.cleanBySeeding(xsGeoRferenceAxis);
		waterDepth.extrapolateDepth(terrain, extrapolationSteps);
		
		if (this.asciiOutput)
		waterDepth.saveAscii(outputDir + "/" + this.asciiOutputFilename + "_dep");
		
		if (this.bilOutput) {	
		// The profile for this location and parameter supplies the time step and the start and end
		// of the period written with the BIL grid.
		FloodMapProfile floodMapProfile = profileSet.getFloodMapProfile(locationId, parameterId);
		waterDepth.saveBil(outputDir,this.bilOutputFilename + "_dep",locationId,parameterId,
				floodMapProfile.getTimeStepUnitId(),
				floodMapProfile.getTimeStepMultiplier(),
				floodMapProfile.getStartDate(),
				floodMapProfile.getStartTime(),
				floodMapProfile.getEndDate(),
				floodMapProfile.getEndTime(),
				geoDatum);
		}
		// also write flood water level 
		
		if (this.levelOutput) {
			// Level is recomputed from the cleaned and extrapolated depth rather than reusing the
			// interpolated grid. This way the level output reflects the seeding and extrapolation
			// applied to depth.
			waterLevel = terrain.computeWaterLevel(waterDepth);	
				
			// Uses the same base names as the depth output, with the _lev suffix.
			if (this.asciiOutput)			
			waterLevel.saveAscii(outputDir + "/" + this.asciiOutputFilename + "_lev");
			
			if (this.bilOutput) {
				
				FloodMapProfile floodMapProfile = profileSet.getFloodMapProfile(locationId, parameterId);
				waterLevel.saveBil(outputDir,this.bilOutputFilename + "_lev",locationId,parameterId,
						floodMapProfile.getTimeStepUnitId(),
						floodMapProfile.getTimeStepMultiplier(),
						floodMapProfile.getStartDate(),
						floodMapProfile.getStartTime(),
						floodMapProfile.getEndDate(),
						floodMapProfile.getEndTime(),
						geoDatum);
		}
		
	}

	}
}
