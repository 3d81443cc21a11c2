/*
 * Holds one flood depth-map job read from the castor configuration and runs it in compute. compute
 * reads a DEM, cross-section and river-axis polylines and a profile set from inputDir. It fills a
 * water-level grid by interpolating profile levels between each pair of neighbouring
 * cross-sections, turns that into a depth grid, then cleans and extrapolates it. It writes ASCII
 * and/or BIL results to outputDir. Which outputs are written follows from the grid elements and
 * the level-output flag taken at construction.
 */
package nl.ixvodex.fews.adapter.floodmap;

import nl.ixvodex.fews.castor.ExtrapolationComplexType;
import nl.ixvodex.fews.castor.FloodDemMapComplexType;
import nl.ixvodex.fews.castor.GridFileOutputComplexType;
import nl.ixvodex.fews.castor.InputComplexType;
import nl.ixvodex.fews.castor.OutputComplexType;

public class FloodDemMapSet
{
	private String profileFile;
	private String asciiDemFile;
	private String xmlAxisFile;
	private String xmlInterpolationOutlineFile;
	private String geoReferenceFile;
	private String locationId;
	private String parameterId;
	private int extrapolationSteps = 0;
	private boolean cleanUpProfile = false;
	private boolean levelOutput;
	private boolean asciiOutput;
	private String asciiOutputFilename;
	private boolean bilOutput;
	private String bilOutputFilename;

	/**
	 * Only the profile-file choice is read as input. The extrapolation options and the output
	 * element are dereferenced without null checks, so they must be present.
	 */
	public static FloodDemMapSet createFromCastor(FloodDemMapComplexType floodDemMapComplexType)
	{
		InputComplexType inputComplexType = floodDemMapComplexType.getInput();
		String inputFile = inputComplexType.getInputComplexTypeChoice().getProfileFile();


		String asciiDemFile = inputComplexType.getAsciiDemFile();
		String xmlAxisFile = inputComplexType.getInputComplexTypeChoice2().getXmlAxisFile();
		String xmlInterpolationOutlineFile = inputComplexType.getXmlInterpolationOutlineFile();
		String geoReferenceFile = inputComplexType.getGeoReferenceFile();
		String locationId = inputComplexType.getLocationId();
		String parameterId = inputComplexType.getParameterId();
		ExtrapolationComplexType extrapolationComplexType = floodDemMapComplexType.getExtrapolationOptions();
		boolean cleanUpProfile = extrapolationComplexType.getCleanUpProfile();
		int extrapolationSteps = extrapolationComplexType.getExtrapolationSteps();
		OutputComplexType outputComplexType = floodDemMapComplexType.getOutput();
		outputComplexType.getLevelOutput();
		GridFileOutputComplexType asciiGrid = outputComplexType.getAsciiGrid();
		GridFileOutputComplexType bilGrid = outputComplexType.getBilGrid();
		
		return new FloodDemMapSet(inputFile, asciiDemFile, xmlAxisFile, xmlInterpolationOutlineFile, geoReferenceFile, locationId, parameterId, outputComplexType,  cleanUpProfile, extrapolationSteps, bilGrid, asciiGrid);
	}

	
	/**
	 * An absent bilGrid or asciiGrid leaves that output switched off with a null filename.
	 */
	public FloodDemMapSet (String inputFile, String asciiDemFile, String xmlAxisFile, String xmlInterpolationOutlineFile, String geoReferenceFile, String locationId, String parameterId, OutputComplexType outputComplexType,
					boolean cleanUpProfile, int extrapolationSteps, GridFileOutputComplexType bilGrid, GridFileOutputComplexType asciiGrid)
	{
		this.profileFile = inputFile;
		this.asciiDemFile = asciiDemFile;
		this.xmlAxisFile = xmlAxisFile;
		this.xmlInterpolationOutlineFile = xmlInterpolationOutlineFile;
		this.geoReferenceFile = geoReferenceFile;
		this.locationId = locationId;
		this.parameterId = parameterId;
		this.cleanUpProfile = cleanUpProfile;
		this.extrapolationSteps = extrapolationSteps;
		levelOutput = outputComplexType.getLevelOutput();
		
		bilOutput = false;
		bilOutputFilename = null;
		if (bilGrid != null)
		{
			bilOutputFilename = bilGrid.getFilename();
			bilOutput = true;
		}
		asciiOutput = false;
		asciiOutputFilename = null;
		if (asciiGrid != null)
		{
			asciiOutputFilename = asciiGrid.getFilename();
			asciiOutput = true;
		}
	}

	public String getProfileFile()
	{
		return profileFile;
	}

	public String getAsciiDemFile()
	{
		return asciiDemFile;
	}
	
	public String getXmlAxisFile()
	{
		return xmlAxisFile;
	}
	
	public String getXmlInterpolationOutlineFile()
	{
		return xmlInterpolationOutlineFile;
	}

	public String getGeoReferenceFile()
	{
		return geoReferenceFile;
	}

	public String getLocationId()
	{
		return locationId;
	}

	public String getParameterId()
	{
		return parameterId;
	}
	
	public boolean cleanUpProfile()
	{
		return cleanUpProfile;
	}
	
	public int extrapolationSteps()
	{
		return extrapolationSteps;
	}
	
	public String getAsciiGrid()
	{
		return asciiOutputFilename;
	}
	
	public String getBilGrid()
	{
		return bilOutputFilename;
	}

	public void compute (String inputDir, String outputDir, String geodatum) throws Exception
	{
		PolylineSet ioSet = null;
		// Every input name is joined to inputDir with a forward slash.
		DEM dem = new DEM(inputDir + "/" + asciiDemFile);
		PolylineSet csSet;
		try
		{
			csSet = new PolylineSet (inputDir + "/" + geoReferenceFile);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		PolylineSet axSet = new PolylineSet (inputDir + "/" + xmlAxisFile);
		FloodMapProfileSet fmpSet = new FloodMapProfileSet (inputDir + "/" + profileFile);
		// With cleanUpProfile, each cross-section has its vertices resorted and reduced before any
		// check file or polygon is built from it.
		if (cleanUpProfile)
		{
			for (int i = 0; i < csSet.csSet.length; i++)
				csSet.csSet[i].resortAndReduceVertices();
		}

		// Matlab check files of the inputs are written before the grid work, so they exist even if
		// a later step fails.
		csSet.writeToMatlab(outputDir + "/" + geoReferenceFile + "_crossSectionCheck");
		axSet.writeToMatlab(outputDir + "/" + xmlAxisFile + "_riverAxisCheck");
		if (xmlInterpolationOutlineFile != null)
		{
			ioSet = new PolylineSet (inputDir + "/" + xmlInterpolationOutlineFile);
			ioSet.writeToMatlab(outputDir + "/" + xmlInterpolationOutlineFile + "_interpolationOutlineCheck");
		}
		// Cells outside every polygon keep the DEM's nodata value in the level grid.
		DEM lev = new DEM (dem, dem.getNodataValue()); // initialize with nodata values
		PolygonDem[] p = new PolygonDem[csSet.getNumber()-1];
		// Each neighbouring pair of cross-sections i and i+1 bounds one polygon, so n
		// cross-sections give n-1 polygons. The two profile levels, looked up by cross-section
		// label, are interpolated across that polygon's clipped DEM.
		for (int i = 0; i < csSet.getNumber()-1; i++)
		{
			Polyline cs1 = csSet.csSet[i];
			Polyline cs2 = csSet.csSet[i+1];
			float level1 = fmpSet.getValue(locationId, cs1.getLabel());
			float level2 = fmpSet.getValue(locationId, cs2.getLabel());
			if (xmlInterpolationOutlineFile != null)
			{
				// The outline file must hold at least two polylines. When generateByLines returns
				// null, the polygon falls back to joining the two cross-sections directly.
				p[i] = PolygonDem.generateByLines (cs1, ioSet.csSet[0], cs2, ioSet.csSet[1]);
				if (p[i] == null)
					p[i] = new PolygonDem (cs1, cs2);
			}
			else
				p[i] = new PolygonDem (cs1, cs2);
			DEM demClip  = dem.clipDTM(p[i]);
			DEM levClip = demClip.interpolateWaterLevel(cs1, level1, cs2, level2);
			lev.replaceBy (levClip);
		}
		PolylineSet.writeToMatlab(outputDir + "/" + geoReferenceFile +"_polygonCheck", p);

		// Depth is derived from the DEM and the level grid, then cleaned by seeding from the river
		// axis and extrapolated against the DEM with extrapolationSteps.
		DEM dep = dem.computeWaterDepth(lev);
		dep.cleanBySeeding(axSet);
		dep.extrapolateDepth(dem, extrapolationSteps);
		// Output file names get a _dep or _lev suffix, and the BIL header values come from the
		// profile for locationId and parameterId.
		if (asciiOutput)
			dep.saveAscii(outputDir + "/" + asciiOutputFilename + "_dep");
		if (bilOutput)
		{
			FloodMapProfile fmp = fmpSet.getFloodMapProfile(locationId, parameterId);
			dep.saveBil(outputDir, bilOutputFilename + "_dep", locationId, parameterId,
						fmp.getTimeStepUnitId(), fmp.getTimeStepMultiplier(),
						fmp.getStartDate(), fmp.getStartTime(), fmp.getEndDate(), fmp.getEndTime(), geodatum);
		}
		if (levelOutput)
		{
			// The level grid is recomputed from the cleaned and extrapolated depth, so it can
			// differ from the levels interpolated above.
			lev = dem.computeWaterLevel(dep);
			if (asciiOutput)
				lev.saveAscii(outputDir + "/" + asciiOutputFilename + "_lev");
			if (bilOutput)
			{
				FloodMapProfile fmp = fmpSet.getFloodMapProfile(locationId, parameterId);
				lev.saveBil(outputDir, bilOutputFilename + "_lev", locationId, parameterId,
						fmp.getTimeStepUnitId(), fmp.getTimeStepMultiplier(),
						fmp.getStartDate(), fmp.getStartTime(), fmp.getEndDate(), fmp.getEndTime(), geodatum);
			}
		}
	}
}
