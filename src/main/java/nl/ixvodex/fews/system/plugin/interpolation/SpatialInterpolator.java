/*
 * Runs spatial interpolation through SpatialInterpolationFortranDll.interpolate for time series
 * held as scalar location series or as grids (coverages). seriesCreation validates its inputs and
 * picks one of four paths by input and output type, and each path ends in privateSeriesCreation.
 * seriesFilling rewrites series in place through seriesFillingUsingFortranDll, which uses the same
 * points as both input and output. Both routines pack point coordinates and values into flat float
 * arrays in time blocks of about 10 MB, call the library once per block, then unpack the results
 * into the arrays. The public calls share the static debugLevel and log writers, which are set and
 * opened at the start of each call and closed in a finally block.
 */
package nl.ixvodex.fews.system.plugin.interpolation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import nl.ixvodex.fews.system.data.config.region.Branches;
import nl.ixvodex.fews.system.data.config.region.Grids;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class SpatialInterpolator
{
	/**
	 * Static, so every call shares these writers; they stay null until intializeLogFiles runs with
	 * debugLevel above 2.
	 */
	private static PrintWriter printWriterInput = null;
	private static PrintWriter printWriterOutput = null;
	/**
	 * Copied from the options at the start of each public call; the log file helpers read it, so
	 * it must be set before they run.
	 */
	private static int debugLevel = 0;

	/**
	 * Not instantiable; the class is used only through its static methods.
	 */
	private SpatialInterpolator()
	{
	}

	/**
	 * Deletes any earlier log files and opens new writers for both; a failure to open is swallowed
	 * and leaves that writer field unchanged.
	 */
	private static void intializeLogFiles()
	{
		if (debugLevel > 2)// debug files are only written for a debug level above 2
		{
			// A relative name, so the file is created in the process working directory.
			File logFile = new File("interpolationInput.dat");
			if (logFile.exists())
			{
				logFile.delete();
			}
			try
			{
				printWriterInput = new PrintWriter(new BufferedWriter(new FileWriter(logFile)));
			}
			catch (Exception e)
			{
			}
			logFile = new File("interpolationOutput.dat");
			if (logFile.exists())
			{
				logFile.delete();
			}
			try
			{
				printWriterOutput = new PrintWriter(new BufferedWriter(new FileWriter(logFile)));
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Closes only under the same debug level test used for opening; the fields are not reset to
	 * null afterwards.
	 */
	private static void closeLogFiles()
	{
		if (debugLevel > 2)// debug files are only written for a debug level above 2
		{
			if (printWriterInput != null)
				printWriterInput.close();
			if (printWriterOutput != null)
				printWriterOutput.close();
		}
	}


	/**
	 * Series Creation
	 * creates input or output void, partly void or complete void arrays
	 *
	 * @param inputTimeSeriesArrays cannot contain both scalar and coverage series
	 * @param outputTimeSeriesArrays cannot contain both scalar and coverage series
	 * @return result code of the interpolation library
	 * @throws IllegalArgumentException in case one of the setting is incorrect
	 */
	public static int seriesCreation(TimeSeriesArrays inputTimeSeriesArrays, Branches branches,
									 TimeSeriesArrays outputTimeSeriesArrays, SpatialInterpolationOptions interpolationOptions,
									 Grids gridDefinitions, Geometry overrulingOutputGeometry, BasinData[] listBasinData)
			throws InterpolationException 
	{
		// Argument checks run before any state is changed, so a rejected call leaves debugLevel,
		// the log files and the output arrays untouched.
		if (inputTimeSeriesArrays == null)				throw new IllegalArgumentException("inputTimeSeriesArrays == null");
		if (inputTimeSeriesArrays.size() == 0)			throw new IllegalArgumentException("inputTimeSeriesArrays.size() == 0");
		if (inputTimeSeriesArrays.getHeaderClass() != FewsTimeSeriesHeader.class) throw new IllegalArgumentException("inputTimeSeriesArrays.getKeyClass() != FewsTimeSeriesHeader.class");
		if (outputTimeSeriesArrays == null)				throw new IllegalArgumentException("outputTimeSeriesArrays == null");
		if (outputTimeSeriesArrays.size() == 0)			throw new IllegalArgumentException("inputTimeSeriesArrays.size() == 0");
		if (outputTimeSeriesArrays.getHeaderClass() != FewsTimeSeriesHeader.class) throw new IllegalArgumentException("outputTimeSeriesArrays.getKeyClass() != FewsTimeSeriesHeader.class");
		if (interpolationOptions == null)				throw new IllegalArgumentException("interpolationOptions == null");
		// Index 3 of the options array selects the mode: 2 means series creation here, and
		// seriesFilling requires 1.
		if (interpolationOptions.getInterpolationOptions()[3] != 2.0f)
														throw new IllegalArgumentException("interpolationOptions.getInterpolationOptions()[3] != series generation (2)");
		if (inputTimeSeriesArrays.containsScalarsAndCoverages())
														throw new IllegalArgumentException("inputTimeSeriesArrays.containsScalarsAndCoverages()");
		if (outputTimeSeriesArrays.containsScalarsAndCoverages())
														throw new IllegalArgumentException("outputTimeSeriesArrays.containsScalarsAndCoverages()");
		// Input and output types may differ only when one side has a single series, for example
		// one grid to many scalar points or many scalar points to one grid.
		if (inputTimeSeriesArrays.size() > 1 && outputTimeSeriesArrays.size() > 1)
		{
			if (inputTimeSeriesArrays.containsScalars() != outputTimeSeriesArrays.containsScalars())
				throw new IllegalArgumentException("Input type and output type should be the same when there are multiple input and multiple output series");
		}
		// Grid outputs need a geometry, either the overruling one or a required geometry set on
		// each output array.
		if (!outputTimeSeriesArrays.containsScalars() && overrulingOutputGeometry == null)
		{
			int n = outputTimeSeriesArrays.size();
			for (int i = 0; i < n; i++)
			{
				TimeSeriesArray array = outputTimeSeriesArrays.get(i);
				if (array.getRequiredGeometry() == null)
					throw new IllegalArgumentException("The output grid should be defined when generating grids\n" + array.getHeader());
			}
		}

		// The empty instance is passed on to the library for every interpolation type except 21.
		BasinData basinData = BasinData.getEmptyInstance();
		// Type 21 (grid cell averaging) needs the basin list and exactly one grid input, and its
		// basin entry is chosen by that grid's location id.
		if (interpolationOptions.getInterpolationOptions()[4] == 21.0f) // special case: interpolation type = 21
		{
			if (listBasinData == null)
			{
				throw new InterpolationException("For Grid Cell Averaging (Interpolation Type 21) basinGroups should be defined.");
			}
			if (inputTimeSeriesArrays.containsScalars())
			{
				throw new IllegalArgumentException("For Grid Cell Interpolation Method Input type should be 'Grid' timeseries");
			}
			
			if(inputTimeSeriesArrays.size() > 1)
			{
				throw new IllegalArgumentException("For Grid Cell Interpolation Method multiple Grid TimeSeries as input is not allowed");
			}	
			
			basinData = getBasinData(inputTimeSeriesArrays, listBasinData);
			// Passes the chosen basin's column and row counts into the options before the library
			// is called.
			interpolationOptions.loadBasinData(basinData.getNrCols(), basinData.getNrRows());                   
		}

		// Must come before intializeLogFiles, which decides from debugLevel whether to open the
		// files.
		debugLevel = interpolationOptions.getDebugLevel();
		intializeLogFiles();
		// Every output array gets the earliest forecast time of the inputs before any values are
		// written.
		long earliestForecastTime = inputTimeSeriesArrays.getEarliestForecastTime();
		int n = outputTimeSeriesArrays.size();
		for (int i = 0; i < n; i++)
		{
			TimeSeriesArray array = outputTimeSeriesArrays.get(i);
			array.setForecastTime(earliestForecastTime);
		}

		// Grid-to-grid pairs input and output arrays by index, so the counts must match.
		if (inputTimeSeriesArrays.containsCoverages() && outputTimeSeriesArrays.containsCoverages() && inputTimeSeriesArrays.size() != outputTimeSeriesArrays.size())
			throw new InterpolationException("Number of input and output series should be the same when there are grids used as input and as output");

		int res;
		// The finally block closes the log files even when an interpolation path throws.
		try
		{
		// Mixed sets were rejected above, so each side is all scalars or all grids and exactly one
		// of these four branches applies.
		if (inputTimeSeriesArrays.containsScalars() && outputTimeSeriesArrays.containsScalars())
		{
			res = seriesCreationScalarsToScalars(
					inputTimeSeriesArrays, outputTimeSeriesArrays, interpolationOptions, basinData);
		}
		else if (inputTimeSeriesArrays.containsCoverages() && outputTimeSeriesArrays.containsCoverages())
		{
			res = seriesCreationGridsToGrids(inputTimeSeriesArrays, outputTimeSeriesArrays, interpolationOptions, gridDefinitions, overrulingOutputGeometry, basinData);
		}
		else if (inputTimeSeriesArrays.containsCoverages() && outputTimeSeriesArrays.containsScalars())
		{
			res = seriesCreationGridToScalars(inputTimeSeriesArrays, outputTimeSeriesArrays, interpolationOptions, basinData);
		}
		else
		{
			assert inputTimeSeriesArrays.containsScalars() && outputTimeSeriesArrays.containsCoverages();
			res = seriesCreationScalarsToGrid(inputTimeSeriesArrays, outputTimeSeriesArrays, interpolationOptions, gridDefinitions, overrulingOutputGeometry, basinData);
		}
		}
		finally
		{
			closeLogFiles();
		}
		return res;
	}

	/**
	 * Series filling
	 * interpolation in space
	 *
	 * @return result code of the interpolation library
	 */
	public static int seriesFilling(TimeSeriesArrays timeSeriesArrays, SpatialInterpolationOptions interpolationOptions) throws InterpolationException 
	{
		// Same checks as seriesCreation, except that the mode must be 1 and type 21 is refused.
		if (timeSeriesArrays == null)				throw new IllegalArgumentException("inputTimeSeriesArrays == null");
		if (timeSeriesArrays.size() == 0)			throw new IllegalArgumentException("inputTimeSeriesArrays.size() == 0");
		if (timeSeriesArrays.getHeaderClass() != FewsTimeSeriesHeader.class) throw new IllegalArgumentException("timeSeriesArrays.getKeyClass() != FewsTimeSeriesHeader.class");
		if (interpolationOptions == null)			throw new IllegalArgumentException("interpolationOptions == null");
		if (interpolationOptions.getInterpolationOptions()[3] != 1.0f)
													throw new IllegalArgumentException("interpolationOptions.getInterpolationOptions()[3] != series filling (1)");
		if (timeSeriesArrays.containsScalarsAndCoverages())
													throw new IllegalArgumentException("timeSeriesArrays.containsScalarsAndCoverages()");
				
		if (interpolationOptions.getInterpolationOptions()[4] == 21.0f)
		{
			throw new IllegalArgumentException("For Grid Cell Interpolation Method Use Interpolation method of 'Series Creation");
		}
		
		// Set before the log files are opened, for the same reason as in seriesCreation.
		debugLevel = interpolationOptions.getDebugLevel();
		intializeLogFiles();
		try
		{
		assert timeSeriesArrays.size() > 0;
		// Scalar series are filled in a single library call, with every series serving as both an
		// input and an output point.
		if (timeSeriesArrays.containsScalars())
		{
			return seriesFillingUsingFortranDll(timeSeriesArrays, interpolationOptions, null, BasinData.getEmptyInstance());
		}
		// res is overwritten on each library call, so the returned code is the one from the last
		// grid piece processed, or 0 if no grid had a usable value.
		int res = 0;
		int n = timeSeriesArrays.size();
		for (int i = 0; i < n; i++)
		{
			TimeSeriesArray inputGridArray = timeSeriesArrays.get(i);
			// Grids that hold only missing values are skipped and left as they are.
			if (inputGridArray.containsReliableOrDoubtFulValue())
			{
				// Splits the grid series into pieces that each share one geometry, so each piece
				// can be described by a single cell layout.
				TimeSeriesArrays gridArrays = Utils.ensureOneGridDefinitionPerGridArray(inputGridArray);
				int m = gridArrays.size();
				for (int j = 0; j < m; j++)
				{
					TimeSeriesArray subInputGridArray = gridArrays.get(j);

					Geometry geometry = subInputGridArray.getFirstDefinition();
					assert geometry != null;
					// The geometry passed here tells getPointCount and copyPointCoors how many
					// cells, and which cell centres, this piece has.
					res = seriesFillingUsingFortranDll(new TimeSeriesArrays(subInputGridArray), interpolationOptions, geometry, BasinData.getEmptyInstance());
				}
			}
		}
		return res;
		}
		finally
		{
			closeLogFiles();
		}
	}

	private static int seriesCreationScalarsToScalars(
			TimeSeriesArrays inputTimeSeriesArrays, TimeSeriesArrays outputTimeSeriesArrays, SpatialInterpolationOptions interpolationOptions, BasinData basinData)
			throws InterpolationException 
	{
		// Scalar points take their coordinates from their locations, so neither side gets a
		// geometry.
		return privateSeriesCreation(inputTimeSeriesArrays, outputTimeSeriesArrays, interpolationOptions, (Geometry)null, null, basinData);
	}

	private static int seriesCreationGridToScalars(
			TimeSeriesArrays inputTimeSeriesArrays, TimeSeriesArrays outputTimeSeriesArrays, SpatialInterpolationOptions interpolationOptions, BasinData basinData)
			throws InterpolationException 
	{
		// Only the first input array is read; the assertion states that one grid input is
		// expected.
		assert inputTimeSeriesArrays.size() == 1;
		TimeSeriesArray completeInputGridArray = inputTimeSeriesArrays.get(0);
		return seriesCreationGridToScalars(completeInputGridArray, outputTimeSeriesArrays, interpolationOptions, basinData);
	}

	private static int seriesCreationGridToScalars(
			TimeSeriesArray completeInputGridArray, TimeSeriesArrays outputTimeSeriesArrays, SpatialInterpolationOptions interpolationOptions, BasinData basinData)
			throws InterpolationException 
	{
		// Input grid time series array is complete void, it contains only missing values
		if (!completeInputGridArray.containsReliableOrDoubtFulValue())
		{
			// An input with no usable value fills every output with missing values at the input's
			// times, and returns 0 without calling the library.
			Utils.fillTimeSeriesFloatArraysWithMissings(completeInputGridArray.toTimesArray(), outputTimeSeriesArrays);
			return 0;
		}

		// In the input series array, every location series array may have it's own grid definition
		TimeSeriesArrays inputGridArrays = Utils.ensureOneGridDefinitionPerGridArray(completeInputGridArray);
		int res = 0;
		int n = inputGridArrays.size();
		for (int i = 0; i < n; i++) 
		{
			TimeSeriesArray subInputGridArray = inputGridArrays.get(i);
			Geometry inputGeometry = subInputGridArray.getFirstDefinition();
			assert inputGeometry != null;
			Geometry outputGeometry = null;
			// The output geometry stays null because scalar outputs take their coordinates from
			// their header locations.
			int newRes = privateSeriesCreation(new TimeSeriesArrays(subInputGridArray), outputTimeSeriesArrays, interpolationOptions, inputGeometry, outputGeometry, basinData);
			// Keeps the first nonzero code; once a piece fails, later results do not replace it.
			if (res == 0)
				res = newRes;
		}
		return res;
	}

	private static int seriesCreationScalarsToGrid(
			TimeSeriesArrays inputTimeSeriesArrays,
			TimeSeriesArrays outputTimeSeriesArrays, SpatialInterpolationOptions interpolationOptions, Grids gridDefinitions, Geometry overrulingOutputGeometry, BasinData basinData)
			throws InterpolationException 
	{
		// The assertions expect one output grid, fed by one or more scalar inputs.
		assert inputTimeSeriesArrays.size() >= 1;
		assert outputTimeSeriesArrays.size() == 1;

		// Determine the input geometry
		Geometry inputGeometry = null;

		// Determine the output geometry
		Geometry outputGeometry;
		// An overruling geometry takes precedence; otherwise the grid is looked up in
		// gridDefinitions by the output's location.
		if (overrulingOutputGeometry != null)
			outputGeometry = overrulingOutputGeometry;
		else
		{
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)outputTimeSeriesArrays.get(0).getHeader();
			outputGeometry = gridDefinitions.get(header.getLocation());
			assert outputGeometry != null;
		}

		// inputGeometry stays null because the scalar inputs supply their own locations.
		return privateSeriesCreation(inputTimeSeriesArrays, outputTimeSeriesArrays, interpolationOptions, inputGeometry, outputGeometry, basinData);
	}

	private static int seriesCreationGridsToGrids(
			TimeSeriesArrays inputTimeSeriesArrays, TimeSeriesArrays outputTimeSeriesArrays,
			SpatialInterpolationOptions interpolationOptions, Grids gridDefinitions, Geometry overrulingOutputGeometry, BasinData basinData)
			throws InterpolationException 
	{
		// One output geometry, taken from the first output's location or the overruling geometry,
		// is used for every input/output pair.
		assert inputTimeSeriesArrays.size() == outputTimeSeriesArrays.size();

		// Determine the output geometry
		Geometry outputGeometry;
		if (overrulingOutputGeometry != null)
			outputGeometry = overrulingOutputGeometry;
		else
		{
			// Determine the output geometry
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)outputTimeSeriesArrays.get(0).getHeader();
			outputGeometry = gridDefinitions.get(header.getLocation());
			assert outputGeometry != null;
		}

		// res is overwritten by each library call and unchanged by the direct-copy and all-missing
		// branches, so it holds the last library result.
		int res = 0;
		int n = inputTimeSeriesArrays.size();
		for (int i = 0; i < n; i++) 
		{
			TimeSeriesArray inputGridArray = inputTimeSeriesArrays.get(i);
			TimeSeriesArray outputGridArray = outputTimeSeriesArrays.get(i);

			// Input grid time series array is complete void, it contains only missing values.
			if (!inputGridArray.containsReliableOrDoubtFulValue())
			{
				// An input holding only missing values gives an output with missing values at the
				// input's times, laid out on the output geometry.
				Utils.fillGridArrayWithMissings(inputGridArray.toTimesArray(), outputGridArray, outputGeometry);
			}
			else // input grid time series array is not complete void
			{
				// In the input series array, every location series array may have it's own grid definition
				TimeSeriesArrays subInputGridArrays = Utils.ensureOneGridDefinitionPerGridArray(inputGridArray);
				int m = subInputGridArrays.size();
				for (int j = 0; j < m; j++)
				{
					TimeSeriesArray subInputGridArray = subInputGridArrays.get(j);
					Geometry inputGeometry = subInputGridArray.getFirstDefinition();
					assert inputGeometry != null;

					// Don't interpolate when the grid definitions are the same
					if (((Object) inputGeometry).equals(outputGeometry))
						outputGridArray.putAll(subInputGridArray);
					else
					{
						// Each geometry piece is interpolated on its own into the same output grid
						// array.
						res = privateSeriesCreation(new TimeSeriesArrays(subInputGridArray), new TimeSeriesArrays(outputGridArray), interpolationOptions, inputGeometry, outputGeometry, basinData);
					}
				}
			}
		}
		return res;
	}

	/**
	 * Filling passes the same coordinates and point count as both input and output, then writes
	 * the output block back into the arrays it came from.
	 */
	private static int seriesFillingUsingFortranDll(
			TimeSeriesArrays timeSeriesArrays, SpatialInterpolationOptions interpolationOptions,
			Geometry geometry, BasinData basinData) throws InterpolationException 
	{
		assert timeSeriesArrays.size() > 0;
		assert interpolationOptions.getInterpolationOptions()[3] == 1.0f; // series filling
		assert !timeSeriesArrays.containsScalarsAndCoverages();
		assert timeSeriesArrays.containsScalars() || geometry != null;

		// Create XYZS coordinate array
		int pointCount = getPointCount(timeSeriesArrays, geometry);
		assert pointCount > 0;
		float[] pointXyzs = new float[3 * pointCount];

		// Copy the coordinates to the array
		GeoDatum geoDatum = interpolationOptions.isWGS84Required() ? GeoDatum.WGS_1984 : getMostCommonGeoDatum(timeSeriesArrays, geometry, timeSeriesArrays, geometry);
		copyPointCoors(timeSeriesArrays, geometry, pointXyzs, geoDatum);

		// Process the data in blocks, to limit the amount of temporary memory needed
		int dataBlockBytesPerTimeStep = 4 * pointCount;
		// Example: 1000 points use 4000 bytes per step, so 10485760 / 4000 gives 2621 steps per
		// block; Math.max keeps at least one step per block when a single step exceeds 10 MB.
		int maxTimeStepCount = Math.max(1, 10485760 / dataBlockBytesPerTimeStep); // 10Mb block data size
		long[] times = timeSeriesArrays.toAllTimesArray();
		long[][] dataBlockTimeArrays = LongArrayUtils.split(times, maxTimeStepCount);

		// Process all the data blocks
		float[] inputDataBlock = null;
		float[] outputDataBlock = null;
		int res = 0;
		for (int i = 0; i < dataBlockTimeArrays.length; i++) 
		{
			long[] dataBlockTimes = dataBlockTimeArrays[i];
			// The buffers are reallocated only when the block length changes, which typically
			// happens for a shorter final block.
			if (inputDataBlock == null || inputDataBlock.length != pointCount * dataBlockTimes.length) 
			{
				inputDataBlock = new float[pointCount * dataBlockTimes.length];
				outputDataBlock = new float[pointCount * dataBlockTimes.length];
			}

			// Copy the values to the array
			copyTimeSeriesArraysToDataBlock(timeSeriesArrays, inputDataBlock, dataBlockTimes);

			// Call intepolation library
			interpolationOptions.setGeoDatum(geoDatum);
			res = SpatialInterpolationFortranDll.interpolate(
					dataBlockTimes.length, pointCount, pointCount, inputDataBlock, pointXyzs, outputDataBlock, pointXyzs, 
					interpolationOptions.getInterpolationOptions(), interpolationOptions.getDistanceParameters(), interpolationOptions.getDebugLevel(), 
					interpolationOptions.getDebugFile(), interpolationOptions.getCoordFile(), basinData.getNumBasins(), basinData.getBasinCenterPoints(), 
					basinData.getBasinCellsPosition(), basinData.getTotalNumCellPoints(), basinData.getCellPoints());

			// Copy data to Fews structures
			copyDataBlockToTimeSeriesArrays(outputDataBlock, dataBlockTimes, dataBlockTimes, timeSeriesArrays, geometry);
		}
		return res;
	}

	/**
	 * Picks the datum for the coordinate arrays: each scalar series adds 1 for its location's
	 * datum, and a grid adds its cell count for its geometry's datum. Example: 3 scalar series in
	 * one datum and a 100-cell grid in another give the grid's datum (100 against 3). If the
	 * counter returns null, WGS 1984 is used.
	 */
	private static GeoDatum getMostCommonGeoDatum(TimeSeriesArrays inputTimeSeriesArrays, Geometry inputGeometry,
												  TimeSeriesArrays outputTimeSeriesArrays, Geometry outputGeometry) 
	{
		ObjectCounter counter = new ObjectCounter(1);
		if (inputGeometry == null)
			count(inputTimeSeriesArrays, counter);
		else
			counter.increment(inputGeometry.getGeoDatum(), inputGeometry.size());
		if (outputGeometry == null)
			count(outputTimeSeriesArrays, counter);
		else
			counter.increment(outputGeometry.getGeoDatum(), outputGeometry.size());
		GeoDatum res = (GeoDatum)counter.getHighestCounted();
		if (res == null)
			return GeoDatum.WGS_1984;
		return res;
	}

	/**
	 * Adds one count for each series, keyed by the datum of its header location's point.
	 */
	private static void count(TimeSeriesArrays timeSeriesArrays, ObjectCounter counter) 
	{
		int n = timeSeriesArrays.size();
		for (int i = 0; i < n; i++) 
		{
			TimeSeriesArray array = timeSeriesArrays.get(i);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
			GeoDatum type = header.getLocation().getGeoPoint().getType();
			counter.increment(type);
		}
	}


	/**
	 * Input values go into the library at input coordinates, and results come back at output
	 * coordinates, one time block at a time. A null geometry marks that side as scalar series, and
	 * a non-null one marks it as a single grid with that cell layout.
	 */
	public static int privateSeriesCreation(
			TimeSeriesArrays inputTimeSeriesArrays, TimeSeriesArrays outputTimeSeriesArrays,
			SpatialInterpolationOptions interpolationOptions, Geometry inputGeometry, Geometry outputGeometry, BasinData basinData)
			throws InterpolationException 
	{
		assert interpolationOptions.getInterpolationOption(3) == 2;
		assert inputTimeSeriesArrays.size() > 0;
		assert outputTimeSeriesArrays.size() > 0;

		// Create input and output XYZS coordinate arrays
		int inputPointCount = getPointCount(inputTimeSeriesArrays, inputGeometry);
		assert inputPointCount > 0;
		int outputPointCount = getPointCount(outputTimeSeriesArrays, outputGeometry);
		assert outputPointCount > 0;

		float[] inputPointXyzs = new float[3 * inputPointCount];
		float[] outputPointXyzs = new float[3 * outputPointCount];

		// Copy the coordinates to the array
		GeoDatum geoDatum = interpolationOptions.isWGS84Required() ? GeoDatum.WGS_1984 : getMostCommonGeoDatum(inputTimeSeriesArrays, inputGeometry, outputTimeSeriesArrays, outputGeometry);
		copyPointCoors(inputTimeSeriesArrays, inputGeometry, inputPointXyzs, geoDatum);
		copyPointCoors(outputTimeSeriesArrays, outputGeometry, outputPointXyzs, geoDatum);

		// Process the data in blocks, to limit the amount of temporary memory needed
		int dataBlockBytesPerTimeStep = 4 * (inputPointCount + outputPointCount);
		// Both sides count in the block size. Example: 50 inputs and 10000 output cells use 4 *
		// 10050 = 40200 bytes per step, so 10485760 / 40200 gives 260 steps per block.
		int maxTimeStepCount = Math.max(1, 10485760 / dataBlockBytesPerTimeStep); // 10Mb block data size
		long[] times = inputTimeSeriesArrays.toAllTimesArray();
		long[][] timesSubArrays = LongArrayUtils.split(times, maxTimeStepCount);

		// Process all the data blocks
		float[] inputDataBlock = null;
		float[] outputDataBlock = null;
		int res = 0;
		for (int i = 0; i < timesSubArrays.length; i++) 
		{
			long[] timesSubArray = timesSubArrays[i];
			// Only the subset of block times returned by remainReliableOrDoubtfulAvailableTimes is
			// sent to the library. The full block times are still passed when copying back, so the
			// dropped steps become missing values.
			long[] dataBlockTimes = inputTimeSeriesArrays.remainReliableOrDoubtfulAvailableTimes(timesSubArray);
			assert dataBlockTimes.length <= timesSubArray.length;
			// When no time in the block survives, both buffers have length 0 and the library is
			// still called with zero steps.
			if (inputDataBlock == null || inputDataBlock.length != inputPointCount * dataBlockTimes.length) 
				inputDataBlock = new float[inputPointCount * dataBlockTimes.length];
			if (outputDataBlock == null || outputDataBlock.length != outputPointCount * dataBlockTimes.length) 
				outputDataBlock = new float[outputPointCount * dataBlockTimes.length];

			// Copy the values to the array
			copyTimeSeriesArraysToDataBlock(inputTimeSeriesArrays, inputDataBlock, dataBlockTimes);

			// Call intepolation library
			res = SpatialInterpolationFortranDll.interpolate(
					dataBlockTimes.length, inputPointCount, outputPointCount, inputDataBlock, inputPointXyzs, outputDataBlock, outputPointXyzs,
					interpolationOptions.getInterpolationOptions(), interpolationOptions.getDistanceParameters(),
					interpolationOptions.getDebugLevel(), interpolationOptions.getDebugFile(), interpolationOptions.getCoordFile(), 
					basinData.getNumBasins(), basinData.getBasinCenterPoints(), basinData.getBasinCellsPosition(), 
					basinData.getTotalNumCellPoints(), basinData.getCellPoints());
			assert res == 0;

			// Copy data to Fews structures
			copyDataBlockToTimeSeriesArrays(outputDataBlock, dataBlockTimes, timesSubArray, outputTimeSeriesArrays, outputGeometry);
		}
		return res;
	}

	/**
	 * Scalar series count one point each, and a grid counts its geometry's cells; a grid with no
	 * geometry gives 0.
	 */
	private static int getPointCount(TimeSeriesArrays arrays, Geometry geometry) 
	{
		assert !arrays.containsScalarsAndCoverages();
		if (arrays.containsScalars())
			return arrays.size();
		assert arrays.size() == 1;
		if (geometry == null)
			return 0;
		return geometry.size();
	}

	/**
	 * Fills xyzs with consecutive x, y, z triples, one per point, in the same order that
	 * getPointCount counts them.
	 */
	private static void copyPointCoors(TimeSeriesArrays arrays, Geometry geometry, float[] xyzs, GeoDatum geoDatum) 
	{
		assert xyzs.length == 3 * getPointCount(arrays, geometry);
		assert !arrays.containsScalarsAndCoverages();
		if (arrays.containsScalars())
			copyTimeSeriesFloatArraysLocationCoors(arrays, xyzs, geoDatum);
		else
		{
			assert arrays.size() == 1;
			assert geometry != null;
			copyGridCellCenterCoors(geometry, xyzs, geoDatum);
		}
	}

	/**
	 * convert returns the original point when it is already in the target datum; otherwise it
	 * returns an editable point. That editable point is kept and reused for later series, which
	 * works because each result's coordinates are copied out before the next conversion overwrites
	 * it.
	 */
	private static void copyTimeSeriesFloatArraysLocationCoors(TimeSeriesArrays arrays, float[] xyzs, GeoDatum geoDatum) 
	{
		assert !arrays.containsCoverages();
		int index = 0;
		EditableGeoPoint editablePoint = null;
		int n = arrays.size();
		for (int i = 0; i < n; i++) 
		{
			TimeSeriesArray array = arrays.get(i);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
			assert header != null;
			GeoPoint geoPoint = header.getLocation().getGeoPoint();
			assert geoPoint != null;
			GeoPoint convertedGeoPoint = convert(geoPoint, geoDatum, editablePoint);
			assert convertedGeoPoint != null;
			xyzs[index++] = (float)convertedGeoPoint.getX();
			xyzs[index++] = (float)convertedGeoPoint.getY();
			xyzs[index++] = (float)convertedGeoPoint.getZ();
			if (convertedGeoPoint != geoPoint && convertedGeoPoint != editablePoint)
				editablePoint = (EditableGeoPoint)convertedGeoPoint;
		}
	}

	/**
	 * Points already in the target datum are returned unchanged. Other points are re-expressed in
	 * the target datum by setting latitude, longitude and Z on an editable point of that datum,
	 * and a new one is created only when none is given or the given one has another datum.
	 */
	private static GeoPoint convert(GeoPoint geoPoint, GeoDatum geoDatum, EditableGeoPoint editableGeoPoint) 
	{
		if (geoPoint.getType() == geoDatum)
			return geoPoint;
		if (editableGeoPoint == null || editableGeoPoint.getType() != geoDatum)
			editableGeoPoint = geoDatum.createEditablePoint();
		editableGeoPoint.setLatLongZ(geoPoint.getLatitude(), geoPoint.getLongitude(), geoPoint.getZ());
		return editableGeoPoint;
	}

	/**
	 * Same triple layout and point reuse as for scalar series, using each cell centre from the
	 * geometry in index order.
	 */
	private static void copyGridCellCenterCoors(Geometry definition, float[] xyzs, GeoDatum geoDatum) 
	{
		assert xyzs.length == 3 * definition.size();
		int index = 0;
		EditableGeoPoint editablePoint = null;
		int n = definition.size();
		for (int i = 0; i < n; i++) 
		{
			GeoPoint center = definition.getPoint(i);
			assert center != null;
			GeoPoint convertedGeoPoint = convert(center, geoDatum, editablePoint);
			assert convertedGeoPoint != null;
			xyzs[index++] = (float)convertedGeoPoint.getX();
			xyzs[index++] = (float)convertedGeoPoint.getY();
			xyzs[index++] = (float)convertedGeoPoint.getZ();
			if (convertedGeoPoint != center && convertedGeoPoint != editablePoint)
				editablePoint = (EditableGeoPoint)convertedGeoPoint;
		}
	}

	/**
	 * Dispatches on the first array only, relying on sets never mixing scalar series and grids.
	 */
	private static void copyTimeSeriesArraysToDataBlock(TimeSeriesArrays arrays, float[] dataBlock, long[] dataBlockTimes) throws InterpolationException 
	{
		// Case 0: input arrays = series
		if (arrays.get(0).isScalar()) 
			copyTimeSeriesFloatArraysToDataBlock(arrays, dataBlock, dataBlockTimes);
		// Case 1: input arrays = one grid array with a single geometry and coverage
		else 
		{
			assert arrays.get(0).isCoverage();
			assert arrays.size() == 1;
			TimeSeriesArray gridArray = arrays.get(0);
			copyTimeSeriesGridArrayToDataBlock(gridArray, dataBlock, dataBlockTimes);
		}
	}

	/**
	 * Layout is series-major: series i at step j goes to index i * steps + j. Example: 2 series
	 * and 3 steps put series 0 at 0..2 and series 1 at 3..5. A step the series lacks, or whose
	 * value is unreliable, becomes NaN.
	 */
	private static void copyTimeSeriesFloatArraysToDataBlock(TimeSeriesArrays arrays, float[] dataBlock, long[] dataBlockTimes) 
	{
		assert dataBlock.length == arrays.size() * dataBlockTimes.length;
		int index = 0;
		int n = arrays.size();
		for (int i = 0; i < n; i++) 
		{
			TimeSeriesArray array = arrays.get(i);
			for (int j = 0; j < dataBlockTimes.length; j++) 
			{
				int timeIndex = array.indexOfTime(dataBlockTimes[j]);
				float value;
				if (timeIndex == -1)
					value = Float.NaN;
				else if (array.isValueUnreliable(timeIndex))
					value = Float.NaN;
				else
					value = array.getValue(timeIndex);
				dataBlock[index++] = value;
			}
		}
	}

	/**
	 * Uses the same layout as scalar series, with each cell standing in for a series: cell j at
	 * step i goes to i + j * n. Example: with n = 4 steps, cell 2 at step 1 lands at index 9. A
	 * step that is absent or unreliable sets NaN for every cell, and a failed coverage read is
	 * rethrown as InterpolationException.
	 */
	private static void copyTimeSeriesGridArrayToDataBlock(TimeSeriesArray gridArray, float[] dataBlock, long[] dataBlockTimes) throws InterpolationException 
	{
		Geometry geometry = gridArray.getFirstDefinition();
		assert geometry != null;
		assert dataBlock.length == dataBlockTimes.length * geometry.size();

		// process grid array based on the global data block timesteps
		float[] buffer = new float[geometry.size()];
		int n = dataBlockTimes.length;
		for (int i = 0; i < n; i++) 
		{
			long time = dataBlockTimes[i];
			int indexOfTime = gridArray.indexOfTime(time);
			if (indexOfTime == -1 || gridArray.isValueUnreliable(indexOfTime)) 
			{
				for (int j = 0; j < buffer.length; j++) 
					dataBlock[i + j * n] = Float.NaN;
			}
			else 
			{
				Coverage gridCoverage = gridArray.getCoverage(indexOfTime);
				assert gridCoverage != null;
				assert ((Object) gridCoverage.getGeometry()).equals(geometry);
				try 
				{
					gridCoverage.read(buffer);
				}
				catch (IOException e) 
				{
					 throw new InterpolationException(e.getMessage(), e);
				}
				for (int j = 0; j < buffer.length; j++) 
					dataBlock[i + j * n] = buffer[j];
			}
		}
	}

	/**
	 * Dispatches on the output type; allTimes may hold more times than dataBlockTimes, and the
	 * extra times become missing values.
	 */
	private static void copyDataBlockToTimeSeriesArrays(float[] dataBlock, long[] dataBlockTimes, long[] allTimes, TimeSeriesArrays arrays, Geometry geometry) 
	{
		assert dataBlock.length == dataBlockTimes.length * getPointCount(arrays, geometry);
		assert !arrays.containsScalarsAndCoverages();
		if (arrays.containsScalars())
		{
			assert dataBlockTimes.length == 0 || arrays.size() == (dataBlock.length / dataBlockTimes.length);
			copyDataBlockToTimeSeriesFloatArrays(dataBlock, dataBlockTimes, allTimes, arrays);
		}
		else
		{
			assert arrays.get(0).isCoverage();
			assert arrays.size() == 1;
			TimeSeriesArray gridArray = arrays.get(0);
			assert gridArray != null;
			copyDataBlockToTimeSeriesGridArray(dataBlock, dataBlockTimes, allTimes, gridArray, geometry);
		}
	}

	/**
	 * Walks allTimes with a cursor k into dataBlockTimes; both must be ascending, as the assertion
	 * checks. k advances on every match, even at a time the series' time step rejects, which keeps
	 * the cursor aligned. Example: allTimes [t1, t2, t3] and block times [t1, t3] write t1 from
	 * offset 0, a missing value at t2, and t3 from offset 1.
	 */
	private static void copyDataBlockToTimeSeriesFloatArrays(float[] dataBlock, long[] dataBlockTimes, long[] allTimes, TimeSeriesArrays arrays) 
	{
		assert dataBlock.length == arrays.size() * dataBlockTimes.length;
		int index = 0;
		int n = arrays.size();
		for (int i = 0; i < n; i++) 
		{
			TimeSeriesArray array = arrays.get(i);
			array.setInitialCapacity(dataBlockTimes.length);
			TimeStep timeStep = array.getTimeStep();
			int k = 0;
			for (int j = 0; j < allTimes.length; j++) 
			{
				long time = allTimes[j];
				long availableTime = k < dataBlockTimes.length ? dataBlockTimes[k] : Long.MAX_VALUE;
				assert time <= availableTime;
				if (time == availableTime)
					k++;
				if (timeStep.isValidTime(time)) 
				{
					if (time != availableTime)
						array.putMissingValue(time);
					else
						array.putValue(availableTime, dataBlock[i * dataBlockTimes.length + (k - 1)]);
				}
			}
		}
	}

	/**
	 * Uses the same cursor walk as the scalar version. The values for one time are gathered from
	 * the cell-major block into one buffer of one cell count and stored with the output geometry.
	 * That buffer is reused for every time.
	 */
	private static void copyDataBlockToTimeSeriesGridArray(float[] dataBlock, long[] dataBlockTimes, long[] allTimes, TimeSeriesArray gridArray, Geometry geometry) 
	{
		assert dataBlock.length == geometry.size() * dataBlockTimes.length;
		gridArray.setInitialCapacity(dataBlockTimes.length);
		int cellCount = geometry.size();
		float[] buffer = new float[cellCount];
		TimeStep timeStep = gridArray.getTimeStep();
		int k = 0;
		int n = allTimes.length;
		for (int i = 0; i < n; i++) 
		{
			long time = allTimes[i];
			long availableTime = k < dataBlockTimes.length ? dataBlockTimes[k] : Long.MAX_VALUE;
			assert time <= availableTime;
			if (time == availableTime)
				k++;
			if (timeStep.isValidTime(time)) 
			{
				if (time != availableTime) 
					gridArray.putMissingValue(time);
				else 
				{
					// copy data from data block to buffer
					for (int j = 0; j < cellCount; j++)
						buffer[j] = dataBlock[j * dataBlockTimes.length + (k - 1)];
					// store to grid series
					gridArray.putValue(time, buffer, geometry);
				}
			}
		}
	}
	
	/**
	 * Matches the first input's location id against each entry's grid location id, and the first
	 * match wins. Entries must be non-null, since each one is dereferenced.
	 */
	private static BasinData getBasinData(TimeSeriesArrays seriesInputArrays, BasinData[] listBasinData) throws InterpolationException
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) seriesInputArrays.get(0).getHeader();
		Location location = header.getLocation();
		BasinData basinData = BasinData.getEmptyInstance();
		
		for (int iBasinGroup = 0; iBasinGroup < listBasinData.length; iBasinGroup++)
		{
			if (location.getId().equals(listBasinData[iBasinGroup].getGridLocationId()))
			{
				basinData = listBasinData[iBasinGroup];
				break;
			}

		}
		// If no entry matched, basinData still holds the value from getEmptyInstance, and the
		// exception names the grid id that was looked for.
		if (basinData == BasinData.getEmptyInstance()) 
		{
			throw new InterpolationException("For Grid Cell Averaging (Interpolation Type 21) no basinGroup found with Grid Id " + location.getId());
		}
		return basinData;
	}	
	
	
}
