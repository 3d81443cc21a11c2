package nl.ixvodex.fews.adapter.floodmap;

import com.sun.jna.Pointer;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Date;

import nl.ixvodex.fews.castor.OutputComplexType;
import nl.ixvodex.fews.pi.EsriAsciiGridParser;
import nl.ixvodex.fews.pi.EsriAsciiGridSerializer;
import nl.ixvodex.fews.pi.PcRasterParser;
import nl.ixvodex.fews.pi.PcRasterSerializer;
import nl.ixvodex.fews.pi.PiGridFileType;
import nl.ixvodex.fews.pi.PiMapStackWriter;
import nl.ixvodex.fews.pi.PiPolygonsWriter;
import nl.ixvodex.fews.pi.PiProfilesReader;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesReader;
import nl.ixvodex.fews.system.data.config.region.geodatum.EpsgGeoToolsGeoDatums;
import nl.ixvodex.lib.contour.ContourLib;
import nl.ixvodex.lib.pcraster.HeapMemLib;
import nl.ixvodex.lib.pcraster.PCRasterCalcLib;
import nl.ixvodex.lib.pcraster.PCRasterScriptLib;
import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.LargeGeoMultiPoint;
import nl.ixvodex.util.io.Parser;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.timeseries.CoverageUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Module adapter whose run method drives the whole computation; the configuration and the loaded
 * series are kept in fields between steps, so calls on one instance must not overlap.
 */
public class FloodMapEngine extends ModuleAdapter
{
	/**
	 * Assigned from the base adapter's parsed configuration at the start of run; every path in the
	 * helpers is resolved against its input, output or root directory, so no helper works before
	 * run has assigned it.
	 */
	private FloodMapEngineConfiguration config;
	/**
	 * Series for the flood extent set being processed; assigned per set in generateFloodMap and
	 * then read by the observation helpers, the time loops and the mapstack writer instead of
	 * being passed as an argument.
	 */
	private TimeSeriesArrays profileArrays;

	/**
	 * Formats time indices for grid file names; grouping is switched off in the constructor, so
	 * index 1000 is written as 1000 rather than 1,000.
	 */
	private final NumberFormat intformat = NumberFormat.getIntegerInstance();
	/**
	 * Missing value written into ASCII grids and also the starting value of every cell of the
	 * maximum-extent grid, where it is swapped for NaN before that grid is written.
	 */
	private final float NoDataValue = -999.99f;
	/**
	 * Passed when building XML scripts, so they are always run through the timer and
	 * dynamic-section patching.
	 */
	private final boolean PatchOldXmlScript = true;

	private static final Logger log = LogManager.getLogger();

	/**
	 * Command-line entry point; a nonzero code from run becomes an exception so that the process
	 * ends with an error.
	 */
	public static void main(String[] args) throws Exception
	{
		FloodMapEngine floodMapEngine = new FloodMapEngine();
		// initialize the module with the command line arguments,
		// if it does not return 0 it failed
		int result = floodMapEngine.run(args);
		if(result != 0)
			throw new Exception("FloodMapEngine failed");
	}
	/**
	 * Configuration and series stay null until run loads them.
	 */
	public FloodMapEngine()
	{
		super();
		config = null;
		profileArrays = null;
		intformat.setGroupingUsed(false);
	}
	/**
	 * Returns 0 on success and 1 if either stage failed; flood maps are only produced when the
	 * longitudinal profiles succeeded. Temporary files are removed however the stages end, and
	 * close receives the final code.
	 */
	public int run(String[] args) throws Exception
	{
		int errorCode = 0;
		setDebugLevel(2);
		errorCode = super.initialize(this.getClass().getName(), args);
		// stop if the initialize failed
		if(errorCode != 0)
			return close(errorCode);

		writeMsg("INFO\tStarted Flood Map Engine run " + new Date());
		writeDebug("Completed Reading Flood Map Configuration ");

		// The typed configuration is only available after initialize has read the file, which is
		// why the cast happens here and not in the constructor.
		config = (FloodMapEngineConfiguration) getConfig();

		try
		{
			generateLongitudinalProfile();
		}
		catch(Exception e)
		{
			writeError("Longitudinal Profile Generation failed with message - " + ExceptionUtils.getMessage(e));
			errorCode = 1;
		}

		if(errorCode == 0)
		{
			try
			{
				generateFloodMap();
			}
			catch(Exception e)
			{
				writeError("Flood Map Generation failed with message - " + ExceptionUtils.getMessage(e));
				errorCode = 1;
			}
		}

		if(errorCode == 0)
			writeMsg("INFO\tCompleted Flood Map Engine run " + new Date());

		deleteTemporaryFiles();

		// cleans up and exit
		return close(errorCode);
	}
	/**
	 * Called by the base adapter to turn the configuration file into the typed configuration,
	 * paired with the root directory.
	 */
	protected ModuleAdapterConfiguration initConfigurationFile(File file) throws AdapterException
	{
		// Convert the xml file to the FloodMapEngineConfiguration object
		return new FloodMapEngineConfiguration(getRootDir(), file);
	}
	/**
	 * Overrides the adapter's file deletion step with no action; temporary files are removed by
	 * deleteTemporaryFiles at the end of run instead.
	 */
	protected void deleteFiles(ModuleAdapterConfiguration configuration)
	{

	}
	/**
	 * Writes one longitudinal profile per set that defines one, reading the branch and time series
	 * files from the input directory and writing the profile to the output directory; sets without
	 * a profile are skipped and a null set list does nothing.
	 */
	private void generateLongitudinalProfile() throws IOException, InterruptedException
	{
		if(config.getFloodMapSets() == null)
			return;

		// for each longitudinal profile set
		FloodMapSet[] FloodMapSets = config.getFloodMapSets();
		// Only used to decide whether the completion message is logged.
		boolean written = false;

		for(int i = 0; i < FloodMapSets.length; i++)
		{
			if(FloodMapSets[i].getLongitudinalProfile() != null)
			{
				written = true;

				// get the fileName of the longitudinalProfile
				LongitudinalProfileSet profileSet = FloodMapSets[i].getLongitudinalProfile();

				// get path to input and output file
				File branchFile = new File(config.getInputDir(), profileSet.getBranchFile());
				File timeSeriesFile = new File(config.getInputDir(), profileSet.getTimeSeriesFile());
				File longitudinalProfile = new File(config.getOutputDir(), profileSet.getProfileFile());

				// write logging
				writeDebug("Writing Longinudinal Profile to " + longitudinalProfile.getName() + " using branch file " + branchFile.getName());

				FloodMapLongitudinalProfileWriter Writer = new FloodMapLongitudinalProfileWriter(branchFile, longitudinalProfile);
				Writer.writeFromPiTimeSeriesFile(timeSeriesFile);
			}
		}

		if(written)
			writeDebug("Completed Longitudinal Profile Generation");
	}
	/**
	 * Processes each set that has a flood extent map: reads the DEM, river axis and section grids
	 * and the reference points, loads the series into profileArrays, computes all flood grids and
	 * writes the mapstack descriptors. Sets are independent except through profileArrays, which
	 * keeps its previous value, or null for the first set, when a set enables neither profile nor
	 * time series reading.
	 */
	private void generateFloodMap() throws Exception
	{
		if(config.getFloodMapSets() == null)
			return;

		FloodMapSet[] floodMapSets = config.getFloodMapSets();
		// Grids and points use this datum unless the configuration names another one, which must
		// resolve to a known datum.
		GeoDatum geoDatum = EpsgGeoToolsGeoDatums.ORDINANCE_SURVEY_GREAT_BRITAIN_1936;
		if(config.getGeoDatum() != null)
		{
			geoDatum = GeoDatum.get(config.getGeoDatum());
			assert geoDatum != null;
		}

		Coverage demGridCoverage;
		GeoReferencePoints geoReferencePoints;
		Geometry demGrid;

		for(int i = 0; i < floodMapSets.length; i++)
		{
			// Lets a thread interrupt stop the run between sets.
			ThreadUtils.checkInterrupted();

			if(floodMapSets[i].getFloodExtentMap() != null)
			{
				FloodExtentMapSet floodExtentMap = floodMapSets[i].getFloodExtentMap();

				demGridCoverage = getDemGridCoverage(floodExtentMap.getAsciiDemFile(), geoDatum);
				demGrid = demGridCoverage.getGeometry();

				// The DEM is written as a PCRaster map only in file transfer mode, where the
				// script reads it by path; in memory mode its values go through heap buffers
				// instead.
				File demAsGridFile = null;
				if(isDataTransferToPCRasterViaFiles(floodExtentMap))
					demAsGridFile = writePcrMapFile(floodExtentMap.getAsciiDemFile(), demGridCoverage);

				geoReferencePoints = readGeoReferencePoints(floodExtentMap.getGeoReferenceFile());

				// Profile files take precedence over time series files when both flags are set.
				if(floodExtentMap.isReadProfile())
					profileArrays = getProfileArrays(floodExtentMap.getProfileFile(), floodExtentMap.getLocationId(), floodExtentMap.getParameterId());
				else if(floodExtentMap.isReadTimeSeries())
					profileArrays = getTimeSeriesArrays(floodExtentMap.getTimeSeriesFile(), floodExtentMap.getParameterId());

				Coverage riverAxisGridCoverage = getRiverAxisGridCoverage(floodExtentMap.getAsciiAxisFile(), geoDatum);

				File riverAxisGridArray = null;
				if(isDataTransferToPCRasterViaFiles(floodExtentMap))
				{
					// Fixed name in the output directory, unlike the DEM and section maps, whose
					// names come from their input files.
					riverAxisGridArray = new File(config.getOutputDir(), "riveraxis.map");
					writePcrMapFile(riverAxisGridArray, riverAxisGridCoverage);
				}

				Coverage mapSectionGridCoverage = getMapSectionGridCoverage(floodExtentMap.getAsciiMapSectionFile(), geoDatum);
				Geometry mapSectionGrid = mapSectionGridCoverage.getGeometry();

				File mapSectionGridArray = null;
				if(isDataTransferToPCRasterViaFiles(floodExtentMap))
				{
					// Cover section grid
					mapSectionGridArray = writePcrMapFile(floodExtentMap.getAsciiMapSectionFile(), mapSectionGridCoverage);
				}

				// Set when any output asks for maximum extent, so createFloodMaps only allocates
				// and fills the maximum grid when it will be written.
				boolean computeMaximumExtent = false;
				for(int idx = 0; idx < floodExtentMap.getOutputCount(); idx++)
				{
					if(floodExtentMap.getOutput(idx).getOutputOption().toString().equalsIgnoreCase("maximumextent"))
					{
						computeMaximumExtent = true;
					}
				}

				// The first series supplies the default location and parameter when the set leaves
				// them out; both loaders throw rather than return an empty collection.
				TimeSeriesHeader header = profileArrays.get(0).getHeader();
				String locationId = floodExtentMap.getLocationId();
				if(locationId == null)
					locationId = header.getLocationId();
				String parameterId = floodExtentMap.getParameterId();
				if(parameterId == null)
					parameterId = header.getParameterId();

				// Header for the output series; its irregular time step lets the times follow
				// whichever profile times exist.
				PiTimeSeriesHeader timeSeriesHeader = new PiTimeSeriesHeader();
				timeSeriesHeader.setLocationId(locationId);
				timeSeriesHeader.setParameterId(parameterId);
				timeSeriesHeader.setTimeStep(IrregularTimeStep.INSTANCE);

				TimeSeriesArray floodExtentArrayOutput = createFloodMaps(demGrid, geoReferencePoints, mapSectionGrid, floodExtentMap, demAsGridFile, demGridCoverage, riverAxisGridArray, riverAxisGridCoverage, mapSectionGridArray, mapSectionGridCoverage, timeSeriesHeader, computeMaximumExtent);

				// The grid files were already written inside createFloodMaps; only the mapstack
				// XML that lists them is written here.
				writeOutputMapstacksOnlyXml(floodExtentMap, floodExtentArrayOutput, geoDatum);

				writeDebug("Completed Flood Map Generation " + new Date());
			}
		}
	}
	/**
	 * File transfer means a PCRaster script is configured but is not an XML script: inputs are
	 * written as map files and the whole script is run once per time step. With no script
	 * configured, neither this nor the memory variant applies and the interpolated values are used
	 * directly.
	 */
	private boolean isDataTransferToPCRasterViaFiles(FloodExtentMapSet floodExtentMap)
	{
		return (floodExtentMap.isPcrScriptAvailable() && !floodExtentMap.isXmlScriptFile());
	}
	/**
	 * Writes one mapstack per output entry that names a mapstack file. Per-time outputs list every
	 * time of the flood series, while maximum-extent outputs list a single entry stamped with the
	 * first profile time; contour outputs produce no mapstack.
	 */
	private void writeOutputMapstacksOnlyXml(FloodExtentMapSet floodExtentMap, TimeSeriesArray floodExtentArrayOutput, GeoDatum geoDatum)
	{
		PiTimeSeriesHeader timeSeriesHeader = (PiTimeSeriesHeader) floodExtentArrayOutput.getHeader();

		long[] timesFloodExtend = null;

		// Loop for all given output options
		for(int idx = 0; idx < floodExtentMap.getOutputCount(); idx++)
		{
			OutputComplexType output = floodExtentMap.getOutput(idx);
			String outputOption = output.getOutputOption().toString();

			if(outputOption.equalsIgnoreCase("pertime"))
			{
				writeASCIIGridMapStackOnlyXml(output, timeSeriesHeader, floodExtentArrayOutput, geoDatum);
				writePcrGridMapStackOnlyXml(output, timeSeriesHeader, floodExtentArrayOutput, geoDatum);
			}
			// Check for maximum Extent option
			else if(outputOption.equalsIgnoreCase("maximumextent"))
			{
				// The time list is fetched once and reused for every maximum-extent output.
				if(timesFloodExtend == null)
				{
					timesFloodExtend = profileArrays.toAllTimesArray();
				}

				PiTimeSeriesHeader header = new PiTimeSeriesHeader();
				header.setLocationId(timeSeriesHeader.getLocationId());
				header.setParameterId(timeSeriesHeader.getParameterId());
				header.setTimeStep(IrregularTimeStep.INSTANCE);
				// One-entry series whose time is registered with a missing value, because the
				// mapstack needs only the time and not the grid values.
				TimeSeriesArray floodExtendArray = new TimeSeriesArray<PiTimeSeriesHeader>(TimeSeriesArray.Type.COVERAGE, header, IrregularTimeStep.INSTANCE, 1);
				floodExtendArray.putMissingValue(timesFloodExtend[0]); // Note the first available time
				writeASCIIGridMapStackOnlyXml(output, header, floodExtendArray, geoDatum);
				writePcrGridMapStackOnlyXml(output, header, floodExtendArray, geoDatum);
			}
			// Check for contour
			else if(outputOption.equalsIgnoreCase("contour"))
			{
			}
		} // Output Loop
	}
	/**
	 * Writes a mapstack XML that points at the PCRaster grid files by base name; skipped when the
	 * output has no PCRaster grid or no mapstack name. Any failure, including one from close,
	 * becomes a RuntimeException naming the file.
	 */
	private void writePcrGridMapStackOnlyXml(OutputComplexType output, PiTimeSeriesHeader timeSeriesHeader, TimeSeriesArray floodExtentArrayOutput, GeoDatum geoDatum)
	{
		if(output.getPcrGrid() != null && output.getPcrGrid().getMapStackFilename() != null)
		{
			File mapStackFile = new File(config.getOutputDir(), output.getPcrGrid().getMapStackFilename());
			writeDebug("Writing Mapstack file " + mapStackFile.getName());

			try
			{
				PiMapStackWriter mapStackWriter = new PiMapStackWriter(mapStackFile);
				try
				{
					mapStackWriter.setGeoDatum(geoDatum);
					mapStackWriter.setTimeZone(TimeZoneUtils.GMT);

					mapStackWriter.addMap(output.getPcrGrid().getFilename(), PiGridFileType.PCRGRID, timeSeriesHeader, floodExtentArrayOutput.getPeriod(), floodExtentArrayOutput.toTimesArray());
				}
				finally
				{
					mapStackWriter.close();
				}
			}
			catch(Exception e)
			{
				throw new RuntimeException("Error occurred while Writing MapStack File " + mapStackFile.getName() + " : " + ExceptionUtils.getMessage(e), e);
			}
		}
	}
	/**
	 * Same as the PCRaster variant, but declares ASCII grid files.
	 */
	private void writeASCIIGridMapStackOnlyXml(OutputComplexType output, PiTimeSeriesHeader timeSeriesHeader, TimeSeriesArray floodExtentArrayOutput, GeoDatum geoDatum)
	{
		if(output.getAsciiGrid() != null && output.getAsciiGrid().getMapStackFilename() != null)
		{
			File mapStackFile = new File(config.getOutputDir(), output.getAsciiGrid().getMapStackFilename());
			writeDebug("Writing Mapstack file " + mapStackFile.getName());

			try
			{
				PiMapStackWriter mapStackWriter = new PiMapStackWriter(mapStackFile);
				try
				{
					mapStackWriter.setGeoDatum(geoDatum);
					mapStackWriter.setTimeZone(TimeZoneUtils.GMT);
					mapStackWriter.addMap(output.getAsciiGrid().getFilename(), PiGridFileType.ASCII, timeSeriesHeader, floodExtentArrayOutput.getPeriod(), floodExtentArrayOutput.toTimesArray());
				}
				finally
				{
					mapStackWriter.close();
				}
			}
			catch(Exception e)
			{
				throw new RuntimeException("Error occurred while Writing MapStack File " + mapStackFile.getName() + " : " + ExceptionUtils.getMessage(e), e);
			}
		}
	}

	/**
	 * Computes every flood grid for one set and returns the output series, whose times match the
	 * profile times. For each section index it finds the interpolation cells and the observation
	 * cells, interpolates the observed levels onto those cells batch by batch, optionally runs the
	 * PCRaster script per time step, and stores the section's cells in a shared time-by-cell
	 * buffer. After all sections, the buffer is written out and folded into the maximum extent.
	 */
	private TimeSeriesArray createFloodMaps(Geometry demGrid, GeoReferencePoints geoReferencePoints, Geometry mapSectionGrid, FloodExtentMapSet floodExtentMap, File demAsGridArray,
											 Coverage demGridCoverage, File riverAxisGridFile, Coverage riverAxisGridCoverage, File mapSectionGridFile, Coverage mapSectionGridCoverage,
											 PiTimeSeriesHeader timeSeriesHeader, boolean computeMaximumExtent) throws Exception
	{
		// Read interpolation settings
		FloodMapSpatialInterpolationOptions settings = floodExtentMap.getInterpolationOptions();
		// Validation messages from the interpolation options are only logged; they do not stop the
		// run.
		String[] validationMessages = settings.getMessages();
		if(validationMessages != null)
		{
			for(int i = 0; i < validationMessages.length; i++)
				writeDebug(validationMessages[i]);
		}


		// Section values are truncated to integers and every integer between the minimum and
		// maximum is tried, including values absent from the grid; those yield no observation
		// points and are skipped. A negative minimum is raised to 0, so negative section values
		// are never processed.
		int sectionMin = (int) mapSectionGridCoverage.getMinValue();
		if(sectionMin < 0)//when one or more Dem cells do not have a classification
			sectionMin = 0;
		int sectionMax = (int) mapSectionGridCoverage.getMaxValue();

		// All distinct times across the series; their count fixes the number of output grids.
		long[] allProfileTimes = profileArrays.toAllTimesArray();
		int nTimeSteps = allProfileTimes.length;

		writeDebug("Total number of TimeStep : " + nTimeSteps);

		// The DEM defines the cell count; the section grid is checked against it below, and the
		// river axis is read into an array of the same length.
		int positionCount = demGrid.size();
		float[] demGridArray = new float[positionCount];
		try
		{
			demGridCoverage.read(demGridArray);
		}
		catch(IOException e)
		{
			throw new RuntimeException("Error occurred while Reading Dem Values : " + ExceptionUtils.getMessage(e), e);
		}

		float[] riverAxisGridArray = new float[positionCount];
		try
		{
			riverAxisGridCoverage.read(riverAxisGridArray);
		}
		catch(IOException e)
		{
			throw new RuntimeException("Error occurred while Reading River Axis Values : " + ExceptionUtils.getMessage(e), e);
		}

		// Created with room for every time, but time entries are only added in writeOutput.
		TimeSeriesArray floodExtendArray = new TimeSeriesArray<PiTimeSeriesHeader>(TimeSeriesArray.Type.COVERAGE, timeSeriesHeader, IrregularTimeStep.INSTANCE, nTimeSteps);

		// Initialise the Max extend gridArray
		float[] maxExtendGridArray = null;
		if(computeMaximumExtent)
		{
			// Starts at the -999.99 sentinel, so any larger value in the buffer replaces it in
			// writeOutput.
			maxExtendGridArray = new float[positionCount];
			Arrays.fill(maxExtendGridArray, NoDataValue);
		}

		// Read the map section values
		float[] mapSectionGridArray = new float[positionCount];

		// Only the cell counts are compared, not the rows and columns; every per-cell loop indexes
		// the DEM, section and river axis arrays with the same index.
		if(mapSectionGrid.size() != positionCount)
		{
			throw new RuntimeException("Map Section and DEM are not of same size, Check Number of Cols and Rows!");
		}

		// Original section values; a fresh copy is taken for each section because the counting
		// step overwrites the cells of other sections with NaN.
		float[] tempMapSectionGridArray = new float[positionCount];
		try
		{
			mapSectionGridCoverage.read(tempMapSectionGridArray);
		}
		catch(IOException e)
		{
			throw new RuntimeException("Error occurred while Reading Section Values : " + e.getMessage(), e);
		}

		// Five heap buffers for the memory path, in the order DEM, river axis, section, input
		// grid, output grid; they stay null unless memory transfer is used, matching the
		// conditional free below.
		Pointer[] HeapMemPointersPcrScript = {Pointer.NULL, Pointer.NULL, Pointer.NULL, Pointer.NULL, Pointer.NULL};
		// All-ones bit pattern used as the no-data marker in arrays handed to the native PCRaster
		// script; under IEEE 754 it is itself a NaN, so isMissingValue still treats such cells as
		// missing.
		float gmeNoDataValue = Float.intBitsToFloat(0xFFFFFFFF);

		// Allocate heap memory (only for XML scripts)
		if(isDataTransferToPCRasterViaMemory(floodExtentMap))
		{
			// Allocated once per set and reused for every section and time step.
			HeapMemPointersPcrScript = allocateHeapMemory(positionCount);

			FloatArrayUtils.replaceNaN(riverAxisGridArray, gmeNoDataValue); // NaN -> gmeNoDataValue
			FloatArrayUtils.replaceNaN(demGridArray, gmeNoDataValue); // NaN -> gmeNoDataValue
		}

		try
		{
		// Initialize buffer for results
		float[][] bufferGridArray = new float[nTimeSteps][positionCount];
		// Every cell starts as NaN, so cells outside all processed sections, and times with no
		// data for a section, stay missing in the output grids. The buffer holds nTimeSteps times
		// positionCount floats; for example, 100 times over 1,000,000 cells take 400 MB.
		for(int idx = 0; idx < nTimeSteps; idx++)
			Arrays.fill(bufferGridArray[idx], Float.NaN);

		// Reusable coverage on the section geometry that receives each time step's input grid
		// before it is written as a PCRaster map.
		Coverage mapSectionGridCvge = new Coverage(mapSectionGrid);
		mapSectionGridCvge.setInstantCompressionEnabled(false);

		// for all sections in the section grid
		for(int sectionIdx = sectionMin; sectionIdx <= sectionMax; sectionIdx++)
		{
			// copy the section
			writeDebug("Generating Flood Map for Section : " + sectionIdx);
			// Restores the full section grid before the counting step masks it to the current
			// section.
			FloatArrayUtils.copy(tempMapSectionGridArray, mapSectionGridArray);

			// Must run before the location and observation helpers: it masks mapSectionGridArray
			// to this section, and they rely on that mask to select cells.
			int nInterpolationPoints = getInterpolationPointsCount(mapSectionGridArray, sectionIdx, demGridArray);

			// Three floats per interpolation cell: x, y and DEM elevation.
			float[] interpolationData = new float[3 * nInterpolationPoints];
			// Scans the masked grid in the same cell order and with the same skip rule as the
			// count, so both numbers agree unless the arrays change between the two calls.
			int nInterpolationPointsLocs = getInterpolationPointsLocs(mapSectionGridArray, demGridArray, mapSectionGrid, interpolationData);
			if(nInterpolationPoints != nInterpolationPointsLocs)
				throw new RuntimeException(" Mismatch in number of Interpolation points");

			// Counts reference points of this section whose nearest grid cell lies inside the
			// section and has a DEM value; a section without any such point is left NaN in the
			// buffer.
			int nObsPoints = getObsStationsCount(mapSectionGridArray, sectionIdx, demGridArray, geoReferencePoints, mapSectionGrid);

			if(nObsPoints <= 0)
			{
				// No further evaluation
				writeDebug("No Observation points Found!, No further evaluation done for this Section : " + sectionIdx);
				continue;
			}

			writeDebug("Number of Observation Points : " + nObsPoints);

			float[] obsStationsData = new float[3 * nObsPoints];
			// Fills x, y and DEM elevation for the same points in the same order as the count, so
			// observation point i here is also point i in loadObservedData.
			int nObsStationsDataCount = getObsPointsLocs(mapSectionGridArray, sectionIdx, demGridArray, geoReferencePoints, mapSectionGrid, obsStationsData);
			if(nObsStationsDataCount != nObsPoints)
				throw new RuntimeException(" ObsStation Locations and Data does not match");

			// Element budget used to size the batches. With 10 observation and 90 interpolation
			// cells, a batch holds 10,485,760 / (4 * 100) = 26,214 times; with more than 2,621,440
			// points in total the quotient is 0 and the floor of 1 applies.
			int vectorSize = 1024 * 1024 * 10;

			// split the times in batches so the interpolation buffers stay limited in size
			int chunckSize = Math.max(1, vectorSize / (4 * (nObsPoints + nInterpolationPoints)));
			// The batches are consecutive slices of allProfileTimes, which is what lets
			// globalTimeIdx advance by whole batch lengths below.
			long[][] floodExtendTimesArrays = LongArrayUtils.split(allProfileTimes, chunckSize);

			// Both buffers are reused across batches and reallocated only when a batch's time
			// count changes, such as for a shorter final batch.
			float[] obsData = null;
			float[] interpolatedData = null;
			// Index in allProfileTimes of the first time of the current batch.
			int globalTimeIdx = 0;

			writeDebug("Performing Spatial Interpolation " + new Date());

			// for all time steps
			for(int batchIdx = 0; batchIdx < floodExtendTimesArrays.length; batchIdx++)
			{
				long[] floodExtendTimes = floodExtendTimesArrays[batchIdx];
				// Keeps only the batch times for which the series have reliable or doubtful
				// values, so profileTimes can be shorter than the batch; every buffer below is
				// sized by it.
				long[] profileTimes = profileArrays.remainReliableOrDoubtfulAvailableTimes(floodExtendTimes);
				assert profileTimes.length <= floodExtendTimes.length;

				if(obsData == null || obsData.length != nObsPoints * profileTimes.length)
					obsData = new float[nObsPoints * profileTimes.length];

				if(interpolatedData == null || interpolatedData.length != nInterpolationPoints * profileTimes.length)
					interpolatedData = new float[nInterpolationPoints * profileTimes.length];

				// Fills obsData at index time + point * nTimes; for example, with 3 times, point 2
				// at time 1 lands at index 7.
				loadObservedData(profileArrays, obsData, profileTimes, geoReferencePoints, sectionIdx, demGrid, mapSectionGridArray, demGridArray);

				// The section grid and the reference points must share the same datum object,
				// since the interpolation receives plain coordinates from both.
				if(mapSectionGrid.getGeoDatum() != geoReferencePoints.getGeoDatum())
					throw new UnsupportedOperationException("mapSectionDefinition.getGeoDatum() != geoReferencePoints.getGeoDatum()");

				// Set before the options are read for the native call.
				settings.setGeoDatum(mapSectionGrid.getGeoDatum());
				// Native interpolation over all times of the batch at once; interpolatedData
				// receives nInterpolationPoints values per time. The trailing arguments pass zero
				// lengths and empty arrays for the remaining parameters.
				int spatialResult = FloodMapSpatialInterpolationFortranDll.interpolate(profileTimes.length, nObsPoints, nInterpolationPoints, obsData, obsStationsData, interpolatedData,
						interpolationData, settings.getInterpolationOptions(), settings.getDistanceParameters(), settings.getDebugLevel(), settings.getDebugFile(), settings.getCoordFile(),
						0, Clasz.floats.emptyArray(), Clasz.ints.emptyArray(), 0, Clasz.ints.emptyArray());

				// A non-zero return code means the interpolation failed.
				if(spatialResult != 0)
					throw new RuntimeException("Spatial interpolation failed with error code " + spatialResult);

				int nTimes = profileTimes.length;
				Pointer pcrScriptPtr = null;

				// create PCRaster script
				if(floodExtentMap.isXmlScriptFile())
					pcrScriptPtr = initPcrScript(floodExtentMap.getPcrScriptFile(), mapSectionGrid.getCols(), mapSectionGrid.getRows(), sectionIdx, nTimes);

				try
				{

				// timeIdx walks the filtered profileTimes while timeIdxGlobal walks
				// allProfileTimes from the start of the batch, and the inner while skips batch
				// times that were filtered out. For example, with batch times t0, t1, t2 and
				// profile times t0, t2, timeIdx 1 is stored at global offset 2 and the row for t1
				// stays NaN.
				for(int timeIdx = 0, timeIdxGlobal = batchIdx == 0 ? 0 : globalTimeIdx; timeIdx < nTimes; timeIdx++, timeIdxGlobal++)
				{
					while(allProfileTimes[timeIdxGlobal] != profileTimes[timeIdx])
						timeIdxGlobal++;

					// Picks one value per interpolation cell for this time out of the point-major
					// interpolation result.
					float[] interpolatedDataPerTime = getInterpolatedDataPerTime(interpolatedData, timeIdx, nInterpolationPoints, nTimes);

					if(floodExtentMap.isPcrScriptAvailable())
					{
						// Full grid for this time, with the interpolated values scattered back to
						// their cells; the other cells hold NaN for map files and the no-data bit
						// pattern for heap transfer.
						float[] inputGridArrayPerTime = new float[positionCount];

						if(isDataTransferToPCRasterViaFiles(floodExtentMap))
							Arrays.fill(inputGridArrayPerTime, Float.NaN);
						else
							Arrays.fill(inputGridArrayPerTime, gmeNoDataValue);

						// The scan order and skip rule match getInterpolationPointsLocs, so the
						// k-th non-missing cell receives the k-th interpolated value.
						int index = 0;
						for(int j = 0; j < mapSectionGridArray.length; j++)
						{
							if(isMissingValue(mapSectionGridArray[j]) || isMissingValue(demGridArray[j]))
								continue;

							inputGridArrayPerTime[j] = interpolatedDataPerTime[index];
							index++;
						}

						float[] outputGridArrayPerTime;

						if(!floodExtentMap.isXmlScriptFile())
						{
							// Loaded into the section coverage so that runPcrScript can write it
							// to pcr.map.
							mapSectionGridCvge.putValues(inputGridArrayPerTime);

							// Output grid for PCRaster
							outputGridArrayPerTime = runPcrScript(mapSectionGrid, mapSectionGridCvge, floodExtentMap, demAsGridArray, riverAxisGridFile, mapSectionGridFile, sectionIdx, nTimes);
						}
						else
						{
							// Heap transfer: copies the four input grids into the native buffers
							// and runs the next step of the script created for this batch; the
							// call also writes the no-data pattern into the NaN cells of
							// mapSectionGridArray.
							outputGridArrayPerTime = runNextStep(pcrScriptPtr, HeapMemPointersPcrScript, inputGridArrayPerTime, demGridArray, riverAxisGridArray, mapSectionGridArray);
							// Pauses one second after every step, adding nTimes seconds per
							// section and batch.
							Thread.sleep(1000);
						}

						// Write output from PCRaster in the buffer
						for(int j = 0; j < mapSectionGridArray.length; j++)
						{
							// Only this section's cells are copied, so results from earlier
							// sections in the same time row are kept and the script's values for
							// other cells are discarded.
							if(isMissingValue(mapSectionGridArray[j]) || isMissingValue(demGridArray[j]))
								continue;

							bufferGridArray[timeIdxGlobal][j] = outputGridArrayPerTime[j];
						}
					}
					else
					{
						// Without a script, the interpolated values are the result, scattered back
						// in the same cell order as the location scan.
						int index = 0;
						for(int j = 0; j < mapSectionGridArray.length; j++)
						{
							if(isMissingValue(mapSectionGridArray[j]) || isMissingValue(demGridArray[j]))
								continue;

							bufferGridArray[timeIdxGlobal][j] = interpolatedDataPerTime[index];
							index++;
						}
					}
				}

				}
				finally
				{
					// Destroy PcrScript
					if(floodExtentMap.isXmlScriptFile())
						destroyPcrScript(pcrScriptPtr);
				}

				// Advances by the full batch length rather than the filtered count, so the next
				// batch starts at its first time in allProfileTimes.
				globalTimeIdx += floodExtendTimes.length;

			}
		}

		// Runs after every section has filled the buffer; it also updates maxExtendGridArray,
		// which the maximum-extent writer below relies on.
		writeOutput(nTimeSteps, floodExtendArray, mapSectionGrid, bufferGridArray, allProfileTimes, floodExtentMap, positionCount, maxExtendGridArray);
		}
		finally
		{
			// Deallocated heap memory
			if(isDataTransferToPCRasterViaMemory(floodExtentMap))
				deallocateHeapMemory(HeapMemPointersPcrScript);
		}

		// Does nothing unless an output asks for maximum extent, which is also the only case in
		// which maxExtendGridArray is non-null.
		writeMaximumExtentOutput(floodExtentMap, maxExtendGridArray, mapSectionGrid, allProfileTimes, nTimeSteps, demGrid);

		return floodExtendArray;
	}
	/**
	 * For each maximum-extent output, converts the sentinel to NaN and writes the grid as an ASCII
	 * file, a PCRaster map or both, each numbered 0. It can also write a contour of the grid as
	 * polygons, to both a PI polygons file and a shapefile.
	 */
	private void writeMaximumExtentOutput(FloodExtentMapSet floodExtentMap, float[] maxExtendArray, Geometry mapSectionGrid, long[] allTimes, int nTimes, Geometry demGrid) throws Exception
	{
		//Create Coverage from Value Array
		Coverage maxExtentCvge = new Coverage(mapSectionGrid);
		maxExtentCvge.setInstantCompressionEnabled(false);

		// Loop for all given output options
		for(int idx = 0; idx < floodExtentMap.getOutputCount(); idx++)
		{
			OutputComplexType output = floodExtentMap.getOutput(idx);
			String outputOption = output.getOutputOption().toString();
			// Check for maximum Extent option
			if(outputOption.equalsIgnoreCase("maximumextent"))
			{
				// Replace Novalue with Float.NaN
				FloatArrayUtils.replace(maxExtendArray, NoDataValue, Float.NaN);

				// The same coverage is refilled for each matching output; after the first
				// replacement no sentinel values remain, so later passes change nothing.
				maxExtentCvge.putValues(maxExtendArray);

				// write to Ascii grid file
				if(output.getAsciiGrid() != null)
				{
					// For example, the filename flood gives flood.??? and, with index 0, flood.000
					// in the output directory.
					String gridName = output.getAsciiGrid().getFilename() + ".???";
					File mapFile = new File(config.getOutputDir(), gridName);

					File gridFile = getGridFile(mapFile.getAbsolutePath(), 0);

					writeAsciiGridFile(gridFile, maxExtentCvge);
				}
				if(output.getPcrGrid() != null)
				{
					String gridName = output.getPcrGrid().getFilename() + ".???";
					File mapFile = new File(config.getOutputDir(), gridName);

					File gridFile = getGridFile(mapFile.getAbsolutePath(), 0);

					writePcrMapFile(gridFile, maxExtentCvge);
				}
				if(output.getContour() != null)
				{
					String targetFileName = output.getContour().getFilename();
					File outputFile = new File(config.getOutputDir(), targetFileName);

					// Contours the grid at level 0 and stamps the polygons with the last of all
					// profile times.
					TimeSeriesArrays contourGenerated = createMaximumExtendContour(maxExtentCvge, allTimes[nTimes - 1]);

					//Polygon Piml File
					PiPolygonsWriter polygonsWriter = null;
					try
					{
						polygonsWriter = new PiPolygonsWriter(outputFile);
						polygonsWriter.setGeoDatum(demGrid.getGeoDatum());
						polygonsWriter.write(contourGenerated);
					}
					catch(IOException e)
					{
						throw new RuntimeException("Error occurred while Writing " + outputFile.getName() + " : " + ExceptionUtils.getMessage(e), e);
					}
					finally
					{
						if(polygonsWriter != null)
							polygonsWriter.close();
					}

					//Shape File
					File shapefile = new File(config.getOutputDir(), FileUtils.getNameWithoutExt(targetFileName));
					// The shapefile takes the contour file name without its extension, in the
					// output directory.
					ShapeWriter polygonShapeWriter = new ShapeWriter(shapefile.getAbsolutePath());
					try
					{
						polygonShapeWriter.write(contourGenerated);
					}
					finally
					{
						polygonShapeWriter.close();
					}
				}
			}
		} // Output Loop
	}
	/**
	 * For every profile time, loads that row of the buffer into a coverage, registers the time in
	 * the output series and writes per-time grids named by time index. For maximum-extent outputs,
	 * it raises each cell of maxExtendArray to the buffer value when that value is larger. Grids
	 * are written for every time, including rows left all NaN.
	 */
	private void writeOutput(int nTimeSteps, TimeSeriesArray<PiTimeSeriesHeader> floodExtendArray, Geometry mapSectionGrid, float[][] bufferGridArray, long[] allTimes, FloodExtentMapSet floodExtentMap, int positionCount, float[] maxExtendArray) throws InterruptedException
	{
		Coverage floodBufferValueCvge = new Coverage(mapSectionGrid);
		floodBufferValueCvge.setInstantCompressionEnabled(false);

		for(int tIdx = 0; tIdx < nTimeSteps; tIdx++)
		{
			floodBufferValueCvge.putValues(bufferGridArray[tIdx]);

			// Only the time is stored; the values live in the grid files.
			floodExtendArray.putMissingValue(allTimes[tIdx]);

			for(int idx = 0; idx < floodExtentMap.getOutputCount(); idx++)
			{
				OutputComplexType output = floodExtentMap.getOutput(idx);
				String outputOption = output.getOutputOption().toString();
				if(outputOption.equalsIgnoreCase("pertime"))
				{
					if(output.getAsciiGrid() != null)
					{
						String gridName = output.getAsciiGrid().getFilename() + ".???";
						File mapFile = new File(config.getOutputDir(), gridName);

						// File names carry the time index, so grid k matches the k-th time in the
						// mapstack.
						File gridFile = getGridFile(mapFile.getAbsolutePath(), tIdx);

						writeAsciiGridFile(gridFile, floodBufferValueCvge);
					}
					if(output.getPcrGrid() != null)
					{
						String gridName = output.getPcrGrid().getFilename() + ".???";
						File mapFile = new File(config.getOutputDir(), gridName);

						File gridFile = getGridFile(mapFile.getAbsolutePath(), tIdx);

						writePcrMapFile(gridFile, floodBufferValueCvge);
					}
				}
				else if(outputOption.equalsIgnoreCase("maximumextent"))
				{
					// A cell is replaced when the buffer value exceeds the current maximum, or
					// when the maximum is NaN; a NaN buffer value never exceeds anything, so cells
					// that stay NaN at every time keep the -999.99 sentinel.
					for(int i = 0; i < positionCount; i++)
					{
						if(!Float.isNaN(maxExtendArray[i]) && bufferGridArray[tIdx][i] > maxExtendArray[i])
							maxExtendArray[i] = bufferGridArray[tIdx][i];

						if(Float.isNaN(maxExtendArray[i]))
							maxExtendArray[i] = bufferGridArray[tIdx][i];
					}
				}
				else if(outputOption.equalsIgnoreCase("contour"))
				{
				}
			}
		}
	}
	/**
	 * Memory transfer applies to XML scripts only; whenever a script is configured it is the
	 * complement of the file variant.
	 */
	private boolean isDataTransferToPCRasterViaMemory(FloodExtentMapSet floodExtentMap)
	{
		return (floodExtentMap.isPcrScriptAvailable() && floodExtentMap.isXmlScriptFile());
	}
	/**
	 * Writes x, y and DEM elevation for each non-missing cell of the already masked section grid
	 * into interpolationLocs and returns their count. It takes no section index, so it depends on
	 * getInterpolationPointsCount having masked the array first; interpolationLocs must hold three
	 * floats per counted cell.
	 */
	private int getInterpolationPointsLocs(float[] mapSectionGridArray, float[] demGridArray, Geometry mapSectionGrid, float[] interpolationLocs)
	{
		int interpolationPointsCount = 0;
		// mapping section and DEM grid (if nonzero values of both are present, then use it for interpolation
		for(int i = 0; i < mapSectionGridArray.length; i++)
		{
			if(isMissingValue(mapSectionGridArray[i]) || isMissingValue(demGridArray[i])) // if missing value, then continue
				continue;

			// interpolation points locations
			interpolationLocs[(interpolationPointsCount * 3)] = (float) mapSectionGrid.getX(i);
			interpolationLocs[(interpolationPointsCount * 3 + 1)] = (float) mapSectionGrid.getY(i);
			interpolationLocs[(interpolationPointsCount * 3 + 2)] = demGridArray[i];

			interpolationPointsCount++;
		}

		return interpolationPointsCount;
	}
	/**
	 * Counts cells that belong to sectionIdx and have a DEM value, and as a side effect overwrites
	 * every other cell of mapSectionGridArray with NaN. The caller passes a fresh copy of the
	 * section grid for each section.
	 */
	private int getInterpolationPointsCount(float[] mapSectionGridArray, int sectionIdx, float[] demGridArray)
	{
		int interpolationPointsCount = 0;
		// mapping section and DEM grid (if nonzero values of both are present, then use it for interpolation
		for(int i = 0; i < mapSectionGridArray.length; i++)
		{
			// From map section grid
			if(mapSectionGridArray[i] != sectionIdx)
				mapSectionGridArray[i] = Float.NaN;

			// if missing value, then continue
			if(isMissingValue(mapSectionGridArray[i]) || isMissingValue(demGridArray[i]))
				continue;

			interpolationPointsCount++;
		}

		writeDebug("Number of Interpolation points : " + interpolationPointsCount);
		return interpolationPointsCount;
	}
	/**
	 * Fills three floats per observation point and returns how many were written. For each
	 * reference point of the section, the first series that carries its label, as a coverage label
	 * or as a location id, is chosen, and each of the point's coordinates is snapped to the
	 * nearest section cell. Points with no matching series, no nearest cell or a missing cell are
	 * skipped. The loop structure must stay identical to getObsStationsCount and loadObservedData.
	 */
	private int getObsPointsLocs(float[] mapSectionGridArray, int sectionIdx, float[] demGridArray, GeoReferencePoints geoReferencePoints, Geometry mapSectionGrid, float[] obsStationsData)
	{
		int obsStationsCount = 0;
		assert !profileArrays.containsScalarsAndCoverages();

		boolean useCoverage = profileArrays.containsCoverages();
		boolean useMultiLoc = profileArrays.containsScalars();

		for(int geoRefIdx = 0; geoRefIdx < geoReferencePoints.size(); geoRefIdx++)
		{
			GeoReferencePoint geoReferencePoint = geoReferencePoints.getGeoReferencePoints(geoRefIdx);
			if(geoReferencePoint.getSectionId() != sectionIdx)
				continue;

			String geoRefPointLabelName = geoReferencePoint.getLabel();

			for(int j = 0; j < profileArrays.size(); j++)
			{
				TimeSeriesArray tsArray = profileArrays.get(j);

				if(useCoverage)
				{
					// Labels are looked up in the geometry of the first reliable or doubtful
					// coverage of the series.
					int labelIndex = tsArray.getCoverage(tsArray.indexOfReliableOrDoubtful(0)).getGeometry().indexOfLabel(geoRefPointLabelName);
					if(labelIndex == -1)
						continue;
				}
				else if(useMultiLoc)
				{
					String locId = tsArray.getHeader().getLocationId();
					if(!locId.equals(geoRefPointLabelName))
						continue;
				}

				// observation point locations
				// from observation point to this points
				for(int pIdx = 0; pIdx < geoReferencePoint.size(); pIdx++)
				{
					int closestIndex = mapSectionGrid.indexOfClosestPoint(geoReferencePoint.getPoints(pIdx));
					if(closestIndex < 0)
						continue;
					if(isMissingValue(mapSectionGridArray[closestIndex]) || isMissingValue(demGridArray[closestIndex]))
						continue;

					obsStationsData[obsStationsCount * 3] = (float) mapSectionGrid.getX(closestIndex);
					obsStationsData[obsStationsCount * 3 + 1] = (float) mapSectionGrid.getY(closestIndex);
					obsStationsData[obsStationsCount * 3 + 2] = demGridArray[closestIndex];

					obsStationsCount++;
				}
				// Only the first matching series contributes, so each coordinate of a reference
				// point is counted at most once.
				break;
			}
		}
		return obsStationsCount;
	}
	/**
	 * Counts what getObsPointsLocs will write, with the same filters and order, so that the caller
	 * can size obsStationsData.
	 */
	private int getObsStationsCount(float[] mapSectionGridArray, int sectionIdx, float[] demGridArray, GeoReferencePoints geoReferencePoints, Geometry mapSectionGrid)
	{
		int obsStationsCount = 0;
		assert !profileArrays.containsScalarsAndCoverages();

		boolean useCoverage = profileArrays.containsCoverages();
		boolean useMultiLoc = profileArrays.containsScalars();

		for(int geoRefIdx = 0, size = geoReferencePoints.size(); geoRefIdx < size; geoRefIdx++)
		{
			GeoReferencePoint geoReferencePoint = geoReferencePoints.getGeoReferencePoints(geoRefIdx);
			if(geoReferencePoint.getSectionId() != sectionIdx)
				continue;

			String geoRefPointLabelName = geoReferencePoint.getLabel();

			for(int j = 0; j < profileArrays.size(); j++)
			{
				TimeSeriesArray tsArray = profileArrays.get(j);

				if(useCoverage)
				{
					int labelIndex = tsArray.getCoverage(tsArray.indexOfReliableOrDoubtful(0)).getGeometry().indexOfLabel(geoRefPointLabelName);
					if(labelIndex == -1)
						continue;
				}
				else if(useMultiLoc)
				{
					String locId = tsArray.getHeader().getLocationId();
					if(!locId.equals(geoRefPointLabelName))
						continue;
				}

				// observation point locations
				// from observation point to this points
				for(int pIdx = 0, pSize = geoReferencePoint.size(); pIdx < pSize; pIdx++)
				{
					int closestIndex = mapSectionGrid.indexOfClosestPoint(geoReferencePoint.getPoints(pIdx));
					if(closestIndex < 0)
						continue;
					if(isMissingValue(mapSectionGridArray[closestIndex]) || isMissingValue(demGridArray[closestIndex]))
						continue;

					obsStationsCount++;
				}
				break;
			}
		}

		return obsStationsCount;
	}
	/**
	 * Fills array with one value per observation point and time, at index time + point *
	 * allTimes.length, in the same point order as getObsPointsLocs. Each point takes the value at
	 * that time of the first series carrying its label, or NaN when the series has no entry for
	 * that time. Nearest cells are found on the DEM geometry here, which has the same cell count
	 * as the section grid.
	 */
	private void loadObservedData(TimeSeriesArrays profileArrays, float[] array, long[] allTimes, GeoReferencePoints geoReferencePoints, int sectionIdx, Geometry demGrid,
								  float[] mapSectionGridArray, float[] demGridArray)
	{
		assert !profileArrays.containsScalarsAndCoverages();

		boolean useCoverage = profileArrays.containsCoverages();
		boolean useMultiLoc = profileArrays.containsScalars();

		int obsStationsCount = 0;
		for(int geoRefIdx = 0, size = geoReferencePoints.size(); geoRefIdx < size; geoRefIdx++)
		{
			GeoReferencePoint geoReferencePoint = geoReferencePoints.getGeoReferencePoints(geoRefIdx);
			if(geoReferencePoint.getSectionId() != sectionIdx)
				continue;

			String geoRefPointLabelName = geoReferencePoint.getLabel();
			int obsStationsPerSection = 0;

			for(int i = 0, size2 = profileArrays.size(); i < size2; i++)
			{
				TimeSeriesArray timeAndValues = profileArrays.get(i);
				if(useCoverage)
				{
					int labelIndex = timeAndValues.getCoverage(timeAndValues.indexOfReliableOrDoubtful(0)).getGeometry().indexOfLabel(geoRefPointLabelName);
					if(labelIndex == -1)
						continue;
				}
				if(useMultiLoc)
				{
					String locId = timeAndValues.getHeader().getLocationId();
					if(!locId.equals(geoRefPointLabelName))
						continue;
				}

				for(int k = 0, size3 = allTimes.length; k < size3; k++)
				{
					// Reset per time, so after the loop it holds the number of points written for
					// the last time; the point filters do not depend on time, so that number is
					// the same for every time.
					obsStationsPerSection = 0;

					int index = timeAndValues.indexOfTime(allTimes[k]);
					float value = Float.NaN;
					if(index != -1)
					{
						if(useCoverage)
							value = getValue(timeAndValues.getCoverage(index), geoRefPointLabelName);
						else if(useMultiLoc)
							value = timeAndValues.getValue(index);
					}

					// Each time restarts at the first slot of this reference point, so its
					// coordinates occupy the same point slots at every time.
					int obsStationsCountTemp = obsStationsCount;
					for(int pIdx = 0; pIdx < geoReferencePoint.size(); pIdx++)
					{
						int closestIndex = demGrid.indexOfClosestPoint(geoReferencePoint.getPoints(pIdx));

						if(closestIndex < 0)
							continue;

						if(isMissingValue(mapSectionGridArray[closestIndex]) || isMissingValue(demGridArray[closestIndex]))
							continue;

						// Worked example: with 3 times, the second point (index 1) at time 2 is
						// stored at 2 + 1 * 3 = 5.
						array[k + (obsStationsCountTemp * size3)] = value;

						obsStationsCountTemp++;
						obsStationsPerSection++;
					}
				}
				// Only the first matching series is used, as in getObsStationsCount.
				break;
			}

			// Moves the slot offset past this reference point's entries, ready for the next
			// reference point.
			obsStationsCount += obsStationsPerSection;

		}
	}

	/**
	 * Reads the value at one labelled position of a coverage, or NaN when the label is absent or
	 * the read fails. IndexMaps are cached per label index in a growing array and the one-element
	 * result buffer is an instance field, so calls must not overlap; as a side effect, the
	 * coverage's instant compression is switched off.
	 */
	private float getValue(Coverage coverage, String labelName)
	{
		int labelIndex = coverage.getGeometry().indexOfLabel(labelName);
		if(labelIndex == -1)
			return Float.NaN;


		if(dummyIndexMaps.length <= labelIndex)
			dummyIndexMaps = ObjectArrayUtils.ensureCapacity(dummyIndexMaps, labelIndex + 1);

		IndexMap indexMap = dummyIndexMaps[labelIndex];
		if(indexMap == null)
		{
			indexMap = new IndexMap(new int[]{labelIndex});
			dummyIndexMaps[labelIndex] = indexMap;
		}

		try
		{
			coverage.setInstantCompressionEnabled(false);
			coverage.read(dummyIndexMapBuffer, indexMap);
			return dummyIndexMapBuffer[0];
		}
		catch(IOException e)
		{
			return Float.NaN;
		}
	}

	/**
	 * Shared one-value read buffer for getValue.
	 */
	private float[] dummyIndexMapBuffer = new float[1];
	/**
	 * Per-label-index cache for getValue, grown on demand beyond its initial 1000 entries.
	 */
	private IndexMap[] dummyIndexMaps = new IndexMap[1000];

	/**
	 * Returns null when either argument is null and returns a relative file unchanged. For an
	 * absolute path under the root's absolute path, the remainder is prefixed with ../; for
	 * example, root /data/root and file /data/root/in/x.asc give ../in/x.asc on Unix-style paths,
	 * because File collapses the doubled separator. Any other path is returned as it is.
	 */
	public static File getRelativeFile(File file, File rootFile)
	{
		if(file == null)
			return null;

		if(rootFile == null)
			return null;

		// work out the relative path (account for separator chars)
		String rootDir = rootFile.getAbsolutePath();
		String inputDir = file.getAbsolutePath();

		// Logs both absolute paths at info level on every call.
		log.info("Rootpath " + rootDir);
		log.info("File " + inputDir);

		if(!file.isAbsolute())
			return file;

		if(inputDir.startsWith(rootDir))
		{
			// prepare variables for return
			String relative = null;
			File relativeFile = null;
			relative = new String("../" + file.getAbsolutePath().substring(rootFile.getAbsolutePath().length()));
			relativeFile = new File(relative);
			return relativeFile;
		}
		else
		{
			return file;
		}
	}
	/**
	 * Builds pcrscript.xml in the output directory from the configured template, substituting the
	 * section index, grid size and batch time count and patching the XML, then creates the native
	 * script and runs its initial step. Returns the native script handle, which the caller must
	 * release with destroyPcrScript.
	 */
	private Pointer initPcrScript(String scriptFileName, int cols, int rows, int sectionIdx, int nTimes) throws Exception
	{
		File xmlPcrasterScriptTmp = new File(config.getRootDir(), scriptFileName);

		// Check existence of the script file
		if(!xmlPcrasterScriptTmp.exists())
		{
			// Throw exception
			throw new RuntimeException("file " + xmlPcrasterScriptTmp.getAbsolutePath() + " not found ");
		}

		// Slot order shared with runPcrScript and updateScriptFile: 0 output script, 1 template, 2
		// to 5 and 7 file paths, 6 section, 8 columns, 9 rows, 10 end time. The path slots are
		// blank here because the grids travel through heap buffers.
		String[] macroValues = new String[11];

		// Build the xmlFile with user input

		File scriptXmlFile;

		scriptXmlFile = new File(config.getOutputDir(), "pcrscript.xml");

		// Any earlier script of this name is removed before it is rebuilt from the template.
		FileUtils.deleteIfExists(scriptXmlFile);

		macroValues[0] = scriptXmlFile.getCanonicalPath();
		macroValues[1] = xmlPcrasterScriptTmp.getCanonicalPath();
		macroValues[2] = "";
		macroValues[3] = "";
		macroValues[4] = "";
		macroValues[5] = "";
		macroValues[6] = Integer.toString(sectionIdx);
		macroValues[7] = "";
		macroValues[8] = String.valueOf(cols);
		macroValues[9] = String.valueOf(rows);
		macroValues[10] = String.valueOf(nTimes);

		updateScriptFile(scriptXmlFile, macroValues, PatchOldXmlScript);

		writeDebug("Running PCRaster using script file : " + xmlPcrasterScriptTmp.getName());

		return runInitialStep(scriptXmlFile);
	}
	/**
	 * File path for one time step: writes the input grid to pcr.map, fills the template into
	 * pcrscript.mod with the paths of the DEM, input, river axis and section maps and of
	 * pcrUpdated.map, runs the script and reads pcrUpdated.map back as the result. All these names
	 * are fixed in the output directory, so each call overwrites the previous step's files. The
	 * end-time macro receives the batch's time count.
	 */
	private float[] runPcrScript(Geometry mapSectionDefinition, Coverage inputGridArrayCvge, FloodExtentMapSet
		floodExtentMap, File demGridArray, File riverAxisGridArray, File mapSectionGridArray, int sectionIdx, int nTimes) throws Exception
	{
		//write input file for PCRaster to temporary file
		File inputFileTemp = new File(config.getOutputDir(), "pcr.map");
		writePcrMapFile(inputFileTemp, inputGridArrayCvge);

		File outputFileTemp = new File(config.getOutputDir(), "pcrUpdated.map");

		File xmlPcrasterScriptTmp = new File(config.getRootDir(), floodExtentMap.getPcrScriptFile());

		// Check existence of the script file
		if(!xmlPcrasterScriptTmp.exists())
		{
			// Throw exception
			throw new RuntimeException("file " + xmlPcrasterScriptTmp.getAbsolutePath() + " not found ");
		}

		String[] macroValues = new String[11];

		// Build the script file with user input
		File scriptXmlFile = new File(config.getOutputDir(), "pcrscript.mod");

		FileUtils.deleteIfExists(scriptXmlFile);

		macroValues[0] = scriptXmlFile.getCanonicalPath();
		macroValues[1] = xmlPcrasterScriptTmp.getCanonicalPath();
		macroValues[2] = demGridArray.getCanonicalPath();
		macroValues[3] = inputFileTemp.getCanonicalPath();
		macroValues[4] = riverAxisGridArray.getCanonicalPath();
		macroValues[5] = mapSectionGridArray.getCanonicalPath();
		macroValues[6] = Integer.toString(sectionIdx);
		macroValues[7] = outputFileTemp.getCanonicalPath();
		macroValues[8] = String.valueOf(mapSectionDefinition.getCols());
		macroValues[9] = String.valueOf(mapSectionDefinition.getRows());
		macroValues[10] = String.valueOf(nTimes);

		// Plain text substitution, without XML patching.
		updateScriptFile(scriptXmlFile, macroValues);

		writeDebug("Running PCRaster using script file : " + xmlPcrasterScriptTmp.getName());

		runPcrCalcLib(scriptXmlFile);

		// Fixed one-second pause before the output map is read.
		Thread.sleep(1000);

		writeDebug("Completed PCRaster run.");

		float[] outputGridArrayPerTime = new float[mapSectionDefinition.size()];

		try
		{
			// The output map is read with the section grid's datum into an array sized by the
			// section geometry.
			Coverage grid = CoverageUtils.read(outputFileTemp, (Parser) new PcRasterParser(), mapSectionDefinition.getGeoDatum());
			grid.read(outputGridArrayPerTime);
		}
		catch(IOException e)
		{
			throw new RuntimeException("Error occurred while Reading " + outputFileTemp.getName() + " : " + ExceptionUtils.getMessage(e), e);
		}
		return outputGridArrayPerTime;
	}
	/**
	 * Extracts one time from the point-major native result, where point p at time t sits at t + p
	 * * nTimeSteps; for example, with 4 times, point 2 at time 1 is read from 1 + 2 * 4 = 9.
	 */
	private float[] getInterpolatedDataPerTime(float[] interpolatedData, int timeIdx, int nInterpolationPoints, int nTimeSteps)
	{
		float[] interPolatedDataByTime = new float[nInterpolationPoints];

		for(int interpolationPointIdx = 0; interpolationPointIdx < nInterpolationPoints; interpolationPointIdx++)
			interPolatedDataByTime[interpolationPointIdx] = interpolatedData[timeIdx + interpolationPointIdx * nTimeSteps];

		return interPolatedDataByTime;
	}
	/**
	 * Runs a text script once. Creation counts as failed when the native handle is zero or
	 * negative; error messages are checked after creation and after execution, and once created
	 * the handle is always released in the finally block.
	 */
	private void runPcrCalcLib(File scriptFileName)
	{
		Pointer script = PCRasterCalcLib.createScript(scriptFileName.getPath());
		String messageErr = "";

		if(Pointer.nativeValue(script) <= 0)
			messageErr = "error in creating PC Raster Script";

		if(!messageErr.equalsIgnoreCase(""))
			throw new RuntimeException("Error occurred while running PCRaster script (Old) : " + messageErr);

		try
		{
			messageErr = PCRasterCalcLib.scriptErrorMsg(script);

			if(!messageErr.equalsIgnoreCase(""))
				throw new RuntimeException("Error occurred while running PCRaster script (Old) : " + messageErr);

			PCRasterCalcLib.scriptExecute(script);
			messageErr = PCRasterCalcLib.scriptErrorMsg(script);
			if(!messageErr.equalsIgnoreCase(""))
				throw new RuntimeException("Error occurred while running PCRaster script (Old) : " + messageErr);
		}
		finally
		{
			PCRasterCalcLib.detroyScript(script);
		}
	}
	/**
	 * Creates a script from the XML file, logs its XML reflection, runs the initial step and
	 * returns the handle; a non-empty error message after creation or after the initial step
	 * raises an exception.
	 */
	private Pointer runInitialStep(File scriptFileName)
	{
		Pointer script = PCRasterScriptLib.createScriptFromXMLFile(scriptFileName.getPath());
		String messageErr = PCRasterScriptLib.scriptErrorMessage(script);

		if(!messageErr.equalsIgnoreCase(""))
			throw new RuntimeException("Error occurred while running PCRaster script : " + messageErr);

		writeDebug("PCraster XML Reflection = \n" + PCRasterScriptLib.scriptXMLReflection(script));

		Pointer[] emptyDataMap = {};
		// The initial step receives an empty buffer array; data buffers are only passed in the
		// later steps.
		PCRasterScriptLib.scriptExecuteInitialStepMemory(script, emptyDataMap);
		messageErr = PCRasterScriptLib.scriptErrorMessage(script);

		if(!messageErr.equalsIgnoreCase(""))
			throw new RuntimeException("Error occurred while running PCRaster script : " + messageErr);

		return script;
	}
	/**
	 * Heap path for one time step: copies DEM, river axis, section and input grid into buffers 0
	 * to 3, clears buffer 4, runs one step with all five buffers and reads buffer 4 back. The NaN
	 * replacement writes into the caller's section array, so later checks see the no-data pattern
	 * there, which isMissingValue still reports as missing.
	 */
	private float[] runNextStep(Pointer script, Pointer[] HeapMemPointersPcrScript, float[] inputGridArray, float[] demGridArray, float[] riverAxisGridArray, float[] mapSectionGridArray)
	{
		HeapMemLib.copyMemoryPut(HeapMemPointersPcrScript[0], demGridArray);
		HeapMemLib.copyMemoryPut(HeapMemPointersPcrScript[1], riverAxisGridArray);
		FloatArrayUtils.replaceNaN(mapSectionGridArray, Float.intBitsToFloat(0xFFFFFFFF)); // NaN -> gmeNoDataValue
		HeapMemLib.copyMemoryPut(HeapMemPointersPcrScript[2], mapSectionGridArray);
		HeapMemLib.copyMemoryPut(HeapMemPointersPcrScript[3], inputGridArray);

		float[] outputGridArrayPerTime = new float[demGridArray.length];

		// Sized to the grid in bytes, 4 per float, before the output buffer is zeroed.
		HeapMemLib.heapReAlloc(HeapMemPointersPcrScript[4], demGridArray.length * 4);
		HeapMemLib.copyMemoryPut(HeapMemPointersPcrScript[4], outputGridArrayPerTime);

		// All five buffers are handed over in the order fixed by allocateHeapMemory.
		PCRasterScriptLib.scriptExecuteNextTimeStepMemory(script, HeapMemPointersPcrScript);

		String msg = PCRasterScriptLib.scriptErrorMessage(script);
		if(!msg.equalsIgnoreCase(""))
			throw new RuntimeException("Error occurred while running PCRaster script : " + msg);

		// read back heap memory
		HeapMemLib.copyMemoryRead(HeapMemPointersPcrScript[4], outputGridArrayPerTime);

		return outputGridArrayPerTime;
	}
	/**
	 * Releases the native script handle returned by initPcrScript.
	 */
	private void destroyPcrScript(Pointer script)
	{
		PCRasterScriptLib.destroyScript(script);
		writeDebug("Completed PCRaster run.");
	}
	/**
	 * Frees all five buffers; called only in memory mode, where all of them were allocated.
	 */
	private void deallocateHeapMemory(Pointer[] HeapMemPointersPcrScript)
	{
		for(int idx = 0; idx < HeapMemPointersPcrScript.length; idx++)
			HeapMemLib.heapFree(HeapMemPointersPcrScript[idx]);
	}
	/**
	 * Five buffers of four bytes per cell; for example, 1,000,000 cells need 4,000,000 bytes each.
	 * The product positionCount * 4 exceeds the int range above 536,870,911 cells.
	 */
	private Pointer[] allocateHeapMemory(int positionCount)
	{
		Pointer[] HeapMemPointersPcrScript = new Pointer[5];

		HeapMemPointersPcrScript[0] = HeapMemLib.heapAlloc(positionCount * 4);
		HeapMemPointersPcrScript[1] = HeapMemLib.heapAlloc(positionCount * 4);
		HeapMemPointersPcrScript[2] = HeapMemLib.heapAlloc(positionCount * 4);
		HeapMemPointersPcrScript[3] = HeapMemLib.heapAlloc(positionCount * 4);
		HeapMemPointersPcrScript[4] = HeapMemLib.heapAlloc(positionCount * 4);
		return HeapMemPointersPcrScript;
	}
	/**
	 * Plain substitution without XML patching, used for text scripts.
	 */
	private void updateScriptFile(File scriptFileTmp, String[] macroValues)
	{
		updateScriptFile(scriptFileTmp, macroValues, false);
	}
	/**
	 * Reads the template from macroValues[1] and optionally patches it as XML. It then replaces
	 * placeholders $1 to $6 with slots 2 to 7 and $NCOLS, $NROWS and $ENDTIME with slots 8 to 10,
	 * and writes the result to scriptFileTmp. Any failure is rethrown with the target file's name.
	 */
	private void updateScriptFile(File scriptFileTmp, String[] macroValues, boolean patchOldXmlScript)
	{
		File xmlPcrasterScript = new File(macroValues[1]);
		try
		{
			// patch the scriptfile if requested
			String scriptString;
			if(patchOldXmlScript)
			{
				// The patch path parses the template itself; scriptFileTmp is only used in its
				// error messages.
				scriptString = getAndPatchXmlScriptAsString(scriptFileTmp, macroValues);
			}
			else     // else read text file as is
			{
				scriptString = FileUtils.readText(xmlPcrasterScript);
			}

			scriptString = TextUtils.replaceAll(scriptString, "$1", macroValues[2]);
			scriptString = TextUtils.replaceAll(scriptString, "$2", macroValues[3]);
			scriptString = TextUtils.replaceAll(scriptString, "$3", macroValues[4]);
			scriptString = TextUtils.replaceAll(scriptString, "$4", macroValues[5]);
			scriptString = TextUtils.replaceAll(scriptString, "$5", macroValues[6]);
			scriptString = TextUtils.replaceAll(scriptString, "$6", macroValues[7]);
			scriptString = TextUtils.replaceAll(scriptString, "$NCOLS", macroValues[8]);
			scriptString = TextUtils.replaceAll(scriptString, "$NROWS", macroValues[9]);
			scriptString = TextUtils.replaceAll(scriptString, "$ENDTIME", macroValues[10]);
			FileUtils.writeText(scriptFileTmp, scriptString);
		}
		catch(Exception e)
		{
			throw new RuntimeException("Error occurred while Updating Script File  " + scriptFileTmp.getName() + " : "
				+ ExceptionUtils.getMessage(e), e);
		}
	}
	/**
	 * Parses the XML template without resolving external entities. If no pcr:timer exists, it
	 * inserts a timer running from 1 to the end time before the first pcr:model. If none of the
	 * non-comment lines of the first pcr:textModel mention dynamic, it prefixes that element with
	 * a dynamic line. Returns the indented serialised document; a template without pcr:textModel
	 * always fails.
	 */
	private String getAndPatchXmlScriptAsString(File scriptFileTmp, String[] macroValues)
	{
		final String pcrasterScriptPath = macroValues[1];

		Document document = null;
		final DOMParser parser = new DOMParser();

		// load xml script from file
		try
		{
			// do not resolve external entities
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.parse(pcrasterScriptPath);
		}
		catch(SAXException e)
		{
			throw new RuntimeException("Error occurred parsing PCRaster Script File  from" + pcrasterScriptPath + " : "
				+ ExceptionUtils.getMessage(e), e);
		}
		catch(IOException e)
		{
			throw new RuntimeException("Error occurred reading PCRaster Script File  from" + pcrasterScriptPath + " : "
				+ ExceptionUtils.getMessage(e), e);
		}

		document = parser.getDocument();

		// if there is no pcr:timer, we have to add it ourselves
		if(document.getElementsByTagName("pcr:timer").getLength() == 0)
		{
			// insert timer before the pcrModel element
			final NodeList models = document.getElementsByTagName("pcr:model");
			// The timer needs a model element to be anchored before.
			if(models.getLength() <= 0)
				throw new RuntimeException("PCRasterscript (" + pcrasterScriptPath + ") contains no pcrModel element : ");

			// apply to first model
			Node node = models.item(0);

			// create the new elements
			Element timer = document.createElement("pcr:timer");
			Element integer = document.createElement("pcr:integer");
			Element start = document.createElement("pcr:start");
			start.setTextContent("1");
			Element end = document.createElement("pcr:end");
			// The end equals the batch's time count, so the script's timer matches the number of
			// steps that runNextStep drives for the batch.
			end.setTextContent(macroValues[10]);

			// put together in structure
			timer.appendChild(integer);
			integer.appendChild(start);
			integer.appendChild(end);

			// insert it into the xml tree, before the model stated
			node.getParentNode().insertBefore(timer, node);
		}

		final NodeList textModels = document.getElementsByTagName("pcr:textModel");
		if(textModels.getLength() > 0)
		{
			Node node = textModels.item(0);
			String textModelText = node.getTextContent();

			String[] textModelLines = TextUtils.getLines(textModelText);

			// check if the script contains a dynamic statement
			boolean containsDynamic = false;
			for(int k = 0; k < textModelLines.length; k++)
			{
				String line = textModelLines[k].trim();

				if(line.startsWith("#"))
					continue;

				// Matches dynamic anywhere in a line, ignoring case, so any non-comment mention
				// counts.
				containsDynamic = containsDynamic || line.toLowerCase().contains("dynamic");
			}

			// if not there, add one to the first line of the script source
			if(!containsDynamic)
			{
				// patch the element
				node.setTextContent("\ndynamic \n" + textModelText);
			}
			else
				node.setTextContent(textModelText);

			// convert the document to string
			try
			{
				OutputFormat format = new OutputFormat(document);
				format.setIndenting(true);

				StringWriter writer = new StringWriter();

				XMLSerializer serializer = new XMLSerializer(writer, format);
				serializer.serialize(document);

				return writer.toString();
			}
			catch(IOException e)
			{
				throw new RuntimeException("Error occurred while generating XML for Script File  " + scriptFileTmp.getName()
					+ " : " + ExceptionUtils.getMessage(e), e);
			}
		}

		throw new RuntimeException("PCRasterscript (" + pcrasterScriptPath + ") contains no pcrTextModel element : ");
	}
	/**
	 * Removes every .map, .log and .mod file in the system temporary directory, not in the output
	 * directory; listings that return null are skipped.
	 */
	private void deleteTemporaryFiles() throws Exception
	{
		File[] mapList = SystemUtils.getTempDir().listFiles(FileUtils.getExtFilter("map"));
		if(mapList != null)
			delete(mapList);

		File[] logList = SystemUtils.getTempDir().listFiles(FileUtils.getExtFilter("log"));
		if(logList != null)
			delete(logList);

		File[] modList = SystemUtils.getTempDir().listFiles(FileUtils.getExtFilter("mod"));
		if(modList != null)
			delete(modList);
	}
	/**
	 * Deletes each file and ignores both the result and any exception, so cleanup never interrupts
	 * the run; a null array does nothing.
	 */
	public static void delete(File[] files) throws IOException
	{
		if(files == null)
			return;

		for(File file : files)
		{
			try
			{
				file.delete();
			}
			catch(Exception ex)
			{
				// ignore
			}
		}
	}
	/**
	 * Writes an ESRI ASCII grid with -999.99 for missing cells; failures become RuntimeExceptions
	 * naming the file.
	 */
	private void writeAsciiGridFile(File asciiGridFile, Coverage cvge)
	{
		writeDebug("Writing Grid File " + asciiGridFile.getName());

		// write the array to the Ascii grid
		try
		{
			CoverageUtils.write(asciiGridFile, cvge, new EsriAsciiGridSerializer(), NoDataValue);
		}
		catch(Exception e)
		{
			throw new RuntimeException("Error occurred while Writing " + asciiGridFile.getName() + " : " + ExceptionUtils.getMessage(e), e);
		}
	}
	/**
	 * Writes the coverage as a PCRaster map in the output directory, named after the input file
	 * with its extension swapped; for example, grids/dem.asc becomes dem.map. A name with no dot
	 * after its first character yields a file named .map. Returns the written file.
	 */
	private File writePcrMapFile(String nameWithExtension, Coverage cvge) throws InterruptedException
	{
		File xmlFile = new File(config.getInputDir(), nameWithExtension);

		String mapFileExtension = ".map";
		if(xmlFile.getName().lastIndexOf(".") > 0)
		{
			int index = xmlFile.getName().lastIndexOf(".");
			mapFileExtension = xmlFile.getName().substring(0, index) + mapFileExtension;
		}

		File mapFile = new File(config.getOutputDir(), mapFileExtension);

		writePcrMapFile(mapFile, cvge);

		return mapFile;
	}
	/**
	 * Writes a PCRaster map with NaN as the missing value and logs after the write.
	 */
	private void writePcrMapFile(File mapFile, Coverage cvge) throws InterruptedException
	{
		try
		{
			CoverageUtils.write(mapFile, cvge, (Serializer) new PcRasterSerializer(), Float.NaN);
		}
		catch(IOException e)
		{
			throw new RuntimeException("Error occurred while Writing " + mapFile.getName() + " : " + ExceptionUtils.getMessage(e), e);
		}

		writeDebug("Writing Pcr Map file " + mapFile.getName());
	}
	/**
	 * Reads the section grid from the input directory as an ESRI ASCII grid.
	 */
	private Coverage getMapSectionGridCoverage(String sectionGridFileName, GeoDatum geoDatum) throws InterruptedException
	{
		File sectionGridFile = new File(config.getInputDir(), sectionGridFileName);

		Coverage dataGridCvge = readAsciiGridFile(sectionGridFile, geoDatum);

		return dataGridCvge;
	}
	/**
	 * Reads the river axis grid from the input directory in the same way.
	 */
	private Coverage getRiverAxisGridCoverage(String riverAxisGridFileName, GeoDatum geoDatum) throws InterruptedException
	{
		File riverAxisGridFile = new File(config.getInputDir(), riverAxisGridFileName);

		Coverage dataGridCvge = readAsciiGridFile(riverAxisGridFile, geoDatum);

		return dataGridCvge;
	}
	/**
	 * Loads a profile file from the input directory and keeps the series whose parameter matches.
	 * Both ids must be given, although the location id only appears in messages. An empty result,
	 * a missing file or any read error raises a RuntimeException, and errors raised inside the try
	 * are wrapped once more with the file name.
	 */
	private TimeSeriesArrays getProfileArrays(String pilmProfileFileName, String locationId, String parameterId)
	{
		if(pilmProfileFileName == null)
			throw new RuntimeException("Profile XML file == null ");

		File pilmProfileFile = new File(config.getInputDir(), pilmProfileFileName);

		// if pi files does not exist throw an exception
		if(!pilmProfileFile.exists())
			throw new RuntimeException("Profile XML file " + pilmProfileFile.getAbsoluteFile() + " not found");

		writeDebug("Reading Profile File " + pilmProfileFile.getName());

		PiProfilesReader piReader = null;
		TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, 0);
		try
		{
			piReader = new PiProfilesReader(pilmProfileFile);
			TimeSeriesArrays timeSeriesArraysIn = piReader.read();

			if(parameterId == null || locationId == null)
				throw new RuntimeException("When generation flood extent maps using Profile files, a parameter id and location id are required.");

			writeDebug("Reading Longitudinal Profile for location " + locationId + " and parameter " + parameterId + " from File " + pilmProfileFile.getName());

			for(int idx = 0, size2 = timeSeriesArraysIn.size(); idx < size2; idx++)
			{
				TimeSeriesArray timeSeriesTemp = timeSeriesArraysIn.get(idx);

				// If parameterId match then add it to actual arrays
				if(timeSeriesTemp.getHeader().parameterIdEquals(parameterId))
					timeSeriesArrays.add(timeSeriesTemp);
			}

			if(timeSeriesArrays.size() == 0)
				throw new RuntimeException("Could not retrieve Longitudinal Profile for location " + locationId + " and parameter " + parameterId + " from File " + pilmProfileFile.getName());
		}
		catch(Exception e)
		{
			throw new RuntimeException("Error occurred while Reading " + pilmProfileFile.getName() + " : " + ExceptionUtils.getMessage(e), e);
		}
		finally
		{
			if(piReader != null)
				piReader.close();
		}

		return timeSeriesArrays;
	}
	/**
	 * Loads a PI time series file and keeps copies of the series whose parameter matches, each
	 * under a new header carrying the parameter type, location, parameter id and time step. A
	 * missing file, a null parameter or an empty result raises a RuntimeException.
	 */
	private TimeSeriesArrays getTimeSeriesArrays(String pilmTimeSeriesFileName, String parameterId)
	{
		if(pilmTimeSeriesFileName == null)
			throw new RuntimeException("TimeSeries Data XML file == null ");

		File pilmTimeSeriesFile = new File(config.getInputDir(), pilmTimeSeriesFileName);

		if(!pilmTimeSeriesFile.exists())
			throw new RuntimeException("TimeSeries Data XML file " + pilmTimeSeriesFile.getAbsoluteFile() + " not found");

		writeDebug("Reading TimeSeries File " + pilmTimeSeriesFile.getName());

		PiTimeSeriesReader piReader = null;
		TimeSeriesArrays targetTimeSeriesArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, 0);
		try
		{
			piReader = new PiTimeSeriesReader(pilmTimeSeriesFile);
			TimeSeriesArrays sourceTimeSeriesArrays = piReader.read();

			if(parameterId == null)
				throw new RuntimeException("When generation flood extent maps using PiTimeSeries files, atleast a parameter id is required.");

			writeDebug("Reading TimeSeries for parameter " + parameterId + " from File " + pilmTimeSeriesFile.getName());

			for(int idx = 0, size2 = sourceTimeSeriesArrays.size(); idx < size2; idx++)
			{
				TimeSeriesArray timeSeriesTemp = sourceTimeSeriesArrays.get(idx);
				TimeSeriesHeader timeSeriesHeader = timeSeriesTemp.getHeader();
				String locid = timeSeriesHeader.getLocationId();

				// If parameterId match then add a copy to the target arrays
				if(timeSeriesHeader.parameterIdEquals(parameterId))
				{
					// Create a new header
					PiTimeSeriesHeader header = new PiTimeSeriesHeader();
					header.setParameterType(timeSeriesHeader.getParameterType());
					header.setLocationId(locid);
					header.setParameterId(parameterId);
					header.setTimeStep(timeSeriesHeader.getTimeStep());

					TimeSeriesArray timeSeriesTempClone = timeSeriesTemp.clone(header);
					targetTimeSeriesArrays.add(timeSeriesTempClone);

				}
			}

			if(targetTimeSeriesArrays.size() == 0)
				throw new RuntimeException("Could not retrieve TimeSeries for parameter " + parameterId + " from File " + pilmTimeSeriesFile.getName());
		}
		catch(Exception e)
		{
			throw new RuntimeException("Error occurred while Reading " + pilmTimeSeriesFile.getName() + " : " + ExceptionUtils.getMessage(e), e);
		}
		finally
		{
			if(piReader != null)
			{
				try
				{
					piReader.close();
				}
				catch(IOException e)
				{
					throw new RuntimeException("Error occurred while Closing  " + pilmTimeSeriesFile.getName() + " : " + ExceptionUtils.getMessage(e), e);
				}
			}
		}

		return targetTimeSeriesArrays;
	}
	/**
	 * Reads the reference points, each with a label, a section id and one or more coordinates,
	 * from an XML file in the input directory; failures become RuntimeExceptions and the reader is
	 * closed in every case.
	 */
	private GeoReferencePoints readGeoReferencePoints(String referencePointsXmlFile)
	{
		File geoReferenceFile = new File(config.getInputDir(), referencePointsXmlFile);
		if(!geoReferenceFile.exists())
		{
			throw new RuntimeException("GeoReference XML file " + geoReferenceFile.getAbsoluteFile() + " not found");
		}
		writeDebug("Reading GeoReference Grid File " + geoReferenceFile.getName());
		GeoReferenceDataReader geoReferenceFileReader = null;
		GeoReferencePoints geoReferencePoints = null;
		try
		{
			geoReferenceFileReader = new GeoReferenceDataReader(geoReferenceFile);
			geoReferencePoints = geoReferenceFileReader.read();
			writeDebug("Read " + geoReferencePoints.size() + " GeoReference Points ");
		}
		catch(Exception e)
		{
			throw new RuntimeException("Error occurred while Reading " + geoReferenceFile.getName() + " : " + ExceptionUtils.getMessage(e), e);
		}
		finally
		{
			if(geoReferenceFileReader != null)
				geoReferenceFileReader.close();
		}

		return geoReferencePoints;
	}
	/**
	 * Reads the DEM from the input directory as an ESRI ASCII grid in the given datum.
	 */
	private Coverage getDemGridCoverage(String inputDemFile, GeoDatum geoDatum) throws InterruptedException
	{
		File demGridFile = new File(config.getInputDir(), inputDemFile);
		Coverage dataGridCvge = readAsciiGridFile(demGridFile, geoDatum);
		return dataGridCvge;
	}
	/**
	 * Shared ASCII grid loader; a missing file or a read error raises a RuntimeException.
	 */
	private Coverage readAsciiGridFile(File asciiGridFile, GeoDatum geoDatum) throws InterruptedException
	{
		// if file does not exist then throw exception
		if(!asciiGridFile.exists())
			throw new RuntimeException("File " + asciiGridFile + " not found");

		writeDebug("Reading Grid File " + asciiGridFile.getName());

		try
		{
			Coverage grid = CoverageUtils.read(asciiGridFile, (Parser) new EsriAsciiGridParser(), geoDatum);
			return grid;
		}
		catch(IOException e)
		{
			throw new RuntimeException("Error occurred while Reading " + asciiGridFile.getName() + " : " + ExceptionUtils.getMessage(e), e);
		}
	}
	/**
	 * Turns a name with trailing question marks into a numbered file: every ? becomes 0 and the
	 * index replaces as many trailing characters as it has digits. For example, /out/flood.???
	 * with index 12 gives /out/flood.0 followed by 12, that is /out/flood.012.
	 */
	private File getGridFile(String gridBaseName, int timeIdx)
	{
		String modifiedBaseName = gridBaseName.replace('?', '0');
		String intMap = intformat.format(timeIdx);
		String baseName = modifiedBaseName.substring(0, modifiedBaseName.length() - intMap.length());
		return new File(baseName + intMap);
	}
	/**
	 * Traces the level 0 isoline of the grid through the native contour library and returns one
	 * polygon series per isoline that produced lines. The library holds one contour at a time: it
	 * is created first, then given the cell coordinates and values, and it is always deleted in
	 * the finally block.
	 */
	public TimeSeriesArrays createMaximumExtendContour(Coverage demCoverage, long time)
	{
		if(!ContourLib.createContour())
			throw new RuntimeException("Failure to create Contour");

		try
		{

		Geometry demGeometry = demCoverage.getGeometry();
		int xDim = demGeometry.getCols();
		int yDim = demGeometry.getRows();
		double[] xBounds = new double[xDim];
		double[] yBounds = new double[yDim];

		// Column x values come from the first row and row y values from the first column, so each
		// column and each row gets one coordinate.
		for(int i = 0; i < xDim; i++)
			xBounds[i] = demGeometry.getX(demGeometry.indexOfColRow(i, 0));
		for(int i = 0; i < yDim; i++)
			yBounds[i] = demGeometry.getY(demGeometry.indexOfColRow(0, i));

		float[] demGrid = new float[demGeometry.size()];
		try
		{
			demCoverage.read(demGrid);
		}
		catch(IOException e)
		{
			throw new RuntimeException("Error Reading values while generating Maximum Extend Contour");
		}

		if(!ContourLib.setGrid(xDim, yDim, xBounds, yBounds, ArrayConversionUtils.toDoubleArray(demGrid)))
			throw new RuntimeException("Failure to set Contour Grid");

		double minContour = ContourLib.getMin();
		double maxContour = ContourLib.getMax();

		if(Double.isNaN(minContour) || Double.isNaN(maxContour))
			throw new RuntimeException("Failure to set Contour Grid Values");

		// Fails only when both the library's minimum and its maximum differ from the coverage's by
		// more than 0.1; one close bound is enough to continue.
		if((Math.abs(minContour - demCoverage.getMinValue()) > 0.1) && (Math.abs(maxContour - demCoverage.getMaxValue()) > 0.1))
		{
			throw new RuntimeException("Failure to set Contour Grid Values");
		}

		// A single isoline at 0 traces the boundary between values above and below zero.
		int nContourLines = 1;
		double[] isolines = new double[nContourLines];
		isolines[0] = 0;

		if(ContourLib.calculateIsoLines(isolines) != nContourLines)
			throw new RuntimeException("Failure to set Contour Isolines");

		TimeSeriesArrays contourArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, 10);

		writeDebug("Creating Maximum Extend Contour Arrays with maximum contour value = " + maxContour + " and nr of isolines = " + nContourLines);

		for(int idx = 0; idx < nContourLines; idx++)
		{
			int noOfLinesPerContour = ContourLib.getContourLinesCount(idx);

			if(noOfLinesPerContour <= 0)
				continue;

			GeoMultiPoint[] geoMultiPoints = new GeoMultiPoint[noOfLinesPerContour];
			float[] geoMultiPointValues = new float[noOfLinesPerContour];

			for(int polyLine = 0; polyLine < noOfLinesPerContour; polyLine++)
			{
				int countPointPerLine = ContourLib.getPointsCount(idx, polyLine);

				if(countPointPerLine <= 0)
					throw new RuntimeException("Failure to get Contour Isoline" + isolines[idx]);

				double[] xCoordinatesPerPolyLine = new double[countPointPerLine];
				double[] yCoordinatesPerPolyLine = new double[countPointPerLine];
				double[] zCoordinates = new double[countPointPerLine];

				if(countPointPerLine != ContourLib.getPoints(idx, polyLine, xCoordinatesPerPolyLine, yCoordinatesPerPolyLine))
					throw new RuntimeException("Failure to get Contour Isoline Coordinates" + isolines[idx]);

				Arrays.fill(zCoordinates, isolines[idx]);

				// Each polyline becomes a point set with z equal to the isoline level, and all of
				// them are collected into one polygons geometry.
				GeoMultiPoint geoPolygon = new LargeGeoMultiPoint(demGeometry.getGeoDatum(), xCoordinatesPerPolyLine, yCoordinatesPerPolyLine, zCoordinates);
				geoMultiPoints[polyLine] = geoPolygon;
				geoMultiPointValues[polyLine] = (float) isolines[idx];
			}

			PolygonsGeometry polygonsGeometry = new PolygonsGeometry(geoMultiPoints);

			TimeSeriesArray timeSeriesContour = createTimeSeriesPolygonArray(geoMultiPointValues, polygonsGeometry, isolines[idx], time);

			contourArrays.add(timeSeriesContour);
		}

		return contourArrays;
		}
		finally
		{
			ContourLib.deleteContour();
		}

	}
	/**
	 * Wraps the polygons in a one-entry coverage series at the given time, with a location id
	 * built from the isoline text, such as Isoline 0.0.
	 */
	private TimeSeriesArray createTimeSeriesPolygonArray(float[] value, PolygonsGeometry polygonsGeometry, double isoline, long time)
	{
		PiTimeSeriesHeader header = new PiTimeSeriesHeader();
		header.setLocationId("Isoline " + isoline);
		header.setParameterId("MaximumFloodExtentContour");
		header.setTimeStep(IrregularTimeStep.INSTANCE);
		TimeSeriesArray timeSeriesPolygonsValues = new TimeSeriesArray<PiTimeSeriesHeader>(TimeSeriesArray.Type.COVERAGE, header, header.getTimeStep(), 1);
		timeSeriesPolygonsValues.putOriginal(time, value, polygonsGeometry);

		return timeSeriesPolygonsValues;
	}
	/**
	 * Treats NaN and the all-ones no-data bit pattern as missing; every per-cell loop uses it, so
	 * all of them skip the same cells.
	 */
	private boolean isMissingValue(float value)
	{
		return Float.isNaN(value) || Float.compare(value, Float.intBitsToFloat(0xFFFFFFFF)) == 0;
	}
}
