/*
 * Holds the settings of one flood-extent map job, built from castor configuration by
 * createFromCastor and then read through getters. The input is either a profile file or a
 * time-series file, and readProfile records which one applies. The job also carries the DEM, axis,
 * map-section and geo-reference file names, the location and parameter ids, an optional PCR
 * script, the spatial interpolation options and the list of output elements.
 */
package nl.ixvodex.fews.adapter.floodmap;

import nl.ixvodex.fews.castor.FloodExtentMapComplexType;
import nl.ixvodex.fews.castor.InputComplexType;
import nl.ixvodex.fews.castor.OutputComplexType;
import nl.ixvodex.fews.castor.PcrScriptComplexType;
import nl.ixvodex.fews.system.plugin.interpolation.InterpolationException;
import nl.ixvodex.fews.system.plugin.interpolation.SpatialInterpolationOptions;

public class FloodExtentMapSet
{
	private SpatialInterpolationOptions spatialInterpolationOptions;
	private boolean isXmlScriptFile;
	private boolean isPcrScriptAvailable;

	private String pcrScriptFile;
	private boolean readProfile;
	private String profileFile;
	private String timeSeriesFile;
	private String asciiDemFile;
	private String asciiAxisFile;
	private String asciiMapSectionFile;
	private String geoReferenceFile;
	private String locationId;
	private String parameterId;
	private OutputComplexType[] outputComplexTypes;

	public static FloodExtentMapSet createFromCastor(FloodExtentMapComplexType floodExtentMapComplexType)
	{
		InputComplexType inputComplexType = floodExtentMapComplexType.getInput();
		String inputFile = null;
		// The profile file wins when both choices are set. If neither is set, inputFile stays null
		// and the set is treated as time-series input.
		boolean readFromProfile = false;

		if (inputComplexType.getInputComplexTypeChoice().getProfileFile() != null)
		{
			inputFile = inputComplexType.getInputComplexTypeChoice().getProfileFile();
			readFromProfile = true;
		}
		else if (inputComplexType.getInputComplexTypeChoice().getTimeSeriesFile() != null)
		{
			inputFile = inputComplexType.getInputComplexTypeChoice().getTimeSeriesFile();
		}

		String asciiDemFile = inputComplexType.getAsciiDemFile();
		String asciiAxisFile = inputComplexType.getInputComplexTypeChoice2().getAsciiAxisFile();
		String asciiMapSectionFile = inputComplexType.getAsciiMapSectionFile();
		String geoReferenceFile = inputComplexType.getGeoReferenceFile();
		String locationId = inputComplexType.getLocationId();
		String parameterId = inputComplexType.getParameterId();
		floodExtentMapComplexType.getOutputCount();
		OutputComplexType[] outputComplexTypes = floodExtentMapComplexType.getOutput();

		SpatialInterpolationOptions spatialInterpolationOptions;
		// An InterpolationException from the interpolation options becomes an unchecked
		// IllegalArgumentException, so callers of this factory handle no checked exception.
		try
		{
			spatialInterpolationOptions = SpatialInterpolationOptions.createFromCastor(floodExtentMapComplexType.getInterpolationOptions());
		}
		catch (InterpolationException e)
		{
			throw new IllegalArgumentException(" SpatialInterpolationOptions are not valid, check Configuration.");
		}

		PcrScriptComplexType pcrScriptComplexType = floodExtentMapComplexType.getPcrScript();
		String pcrScriptFile = null;
		boolean isXMLScriptFile = false;
		// Without a PCR script element, the script name stays null and the XML flag stays false. A
		// plain script file is preferred over an XML one when both are given.
		if (pcrScriptComplexType != null)
		{
			if (pcrScriptComplexType.getPcrScriptComplexTypeChoice().getPcrScriptFile() != null)
			{
				pcrScriptFile = pcrScriptComplexType.getPcrScriptComplexTypeChoice().getPcrScriptFile();
			}
			else if (pcrScriptComplexType.getPcrScriptComplexTypeChoice().getPcrScriptXMLFile() != null)
			{
				pcrScriptFile = pcrScriptComplexType.getPcrScriptComplexTypeChoice().getPcrScriptXMLFile();
				isXMLScriptFile = true;
			}
		}

		return new FloodExtentMapSet(inputFile, readFromProfile, asciiDemFile, asciiAxisFile, asciiMapSectionFile, geoReferenceFile, locationId, parameterId,
					outputComplexTypes, isXMLScriptFile, pcrScriptFile, spatialInterpolationOptions);
	}

	public FloodExtentMapSet (String inputFile, boolean readFromProfile, String asciiDemFile, String asciiAxisFile, String asciiMapSectionFile, String geoReferenceFile, String locationId, String parameterId,
											OutputComplexType[] outputComplexTypes, boolean isXmlScriptFile, String pcrScriptFile,
											SpatialInterpolationOptions spatialInterpolationOptions)
	{
		// Only one of profileFile and timeSeriesFile is set, chosen by readFromProfile; the other
		// is null.
		readProfile = readFromProfile;
		if (readFromProfile)
		{
			profileFile = inputFile;
			timeSeriesFile = null;
		}
		else
		{
			profileFile = null;
			timeSeriesFile = inputFile;
		}
		this.asciiDemFile = asciiDemFile;
		this.asciiAxisFile = asciiAxisFile;
		this.asciiMapSectionFile = asciiMapSectionFile;
		this.geoReferenceFile = geoReferenceFile;
		this.locationId = locationId;
		this.parameterId = parameterId;
		this.isXmlScriptFile = isXmlScriptFile;
		// Script availability is derived from whether a script name was given, not read separately
		// from the configuration.
		this.isPcrScriptAvailable = pcrScriptFile != null;
		this.pcrScriptFile = pcrScriptFile;
		this.spatialInterpolationOptions = spatialInterpolationOptions;
		this.outputComplexTypes = outputComplexTypes;
	}

	public String getProfileFile()
	{
		return profileFile;
	}
	
	public String getTimeSeriesFile()
	{
		return timeSeriesFile;
	}
	
	public boolean isReadProfile()
	{
		return readProfile;
	}
	
	/**
	 * This is the negation of readProfile, so it is also true when no input file was configured at
	 * all.
	 */
	public boolean isReadTimeSeries()
	{
		return !readProfile;
	}
	
	public String getAsciiDemFile()
	{
		return asciiDemFile;
	}

	public String getAsciiAxisFile()
	{
		return asciiAxisFile;
	}

	public String getAsciiMapSectionFile()
	{
		return asciiMapSectionFile;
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

	public String getPcrScriptFile()
	{
		return pcrScriptFile;
	}

	public boolean isXmlScriptFile()
	{
		return isXmlScriptFile;
	}

	public boolean isPcrScriptAvailable()
	{
		return isPcrScriptAvailable;
	}

	public int getOutputCount()
	{
		// outputComplexTypes is not checked for null, so the castor output array must be set.
		return outputComplexTypes.length;
	}

	public OutputComplexType getOutput(int iOutput)
	{
		// Indexes at or past the output count give null instead of an exception.
		if (iOutput < getOutputCount())
			return outputComplexTypes[iOutput];
		else
			return null;
	}

	public SpatialInterpolationOptions getInterpolationOptions()
	{
		return spatialInterpolationOptions;
	}

}
