/*
 * Computes reservoir outflow and water level from a tab-separated input file whose columns hold
 * rainfall P, elevation H and soil moisture deficit SMD. run first extends the configured
 * elevation–storage table and derives outflows for it. It then reads the input, checks SMD for
 * gaps, and builds the 2S/Δt + O column. Rainfall is turned into a catchment inflow Q as a quick
 * unit-hydrograph path plus a slow path delayed by two hours, and Q drives level-pool routing over
 * the extended table. Intermediate arrays live in fields shared between methods, so the call order
 * set by run and readTimeSeries must be kept: fillStorageDischarge needs storagesOut and
 * outflowsOut, and calculateSlowRainfallRunOff reads arrays that calculateBasicRainfallRunoff
 * fills.
 */
package nl.ixvodex.reservoir;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Locale;

import nl.ixvodex.fews.castor.ElevationStorageTableComplexType;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BrutonReservoirModule extends ReservoirModule {

	/**
	 * Used only for debug traces of the runoff arrays; diagnostics for the user go through the
	 * delegate module.
	 */
	private static final Logger log = LogManager.getLogger();

	private static final float G = 9.81f;

	private ReservoirModuleConfiguration reservoirConfig;
	private File rootDir;

	/**
	 * Per-step soil moisture deficit, overwritten by each calculateBasicRainfallRunoff call and
	 * read again by calculateSlowRainfallRunOff.
	 */
	private float[] soilMoistureDeficit;

	/**
	 * Per-step rain left after the deficit is satisfied, floored at 0; the slow path starts from
	 * this value.
	 */
	private float[] netRain;

	/**
	 * Per-step runoff taken straight off the slope as rain times the sine of the fixed slope
	 * angle.
	 */
	private float[] slopeRunOff;

	private float[] runOffCoefficient;

	/**
	 * Per-step soil runoff, (netRain - slopeRunOff) times the runoff coefficient, floored at 0.
	 */
	private float[] soilRunOff;

	/**
	 * Row k holds basic runoff of step k times the quick unit-hydrograph ordinates, shifted to
	 * start at column k, so each column sum is one convolution value.
	 */
	private float[][] uhOrdinateTable;

	/**
	 * Same layout as uhOrdinateTable, but for slow-path runoff and the interpolated slow
	 * ordinates.
	 */
	private float[][] uhSlowOrdinateTable;

	/**
	 * One value 2S/Δt + O per row of the extended table, using the input time step in seconds.
	 */
	private float[] storageDischargeOut;

	/**
	 * Elevation, storage and stage columns as read from the configured elevation–storage tables,
	 * before extension.
	 */
	private float[] elevationsIn;

	private float[] stagesIn;

	private float[] storagesIn;

	/**
	 * Routing results, one entry per time step of Q. They are filled by levelPoolRouting and
	 * written out again by printLevelPool.
	 */
	private float[] storageDischarge;

	private float[] storage;

	private float[] outflow;

	private float[] elevation;

	// Parameter Storage and Discharge
	private float[] elevationsOut;

	/**
	 * Rows of the extended table: stagesOut is elevation minus the lowest elevation, storagesOut
	 * is interpolated from the input table, and outflowsOut is computed from elevationsOut row by
	 * row.
	 */
	private float[] stagesOut;

	private float[] storagesOut;

	private float[] outflowsOut;

	/**
	 * Number of hourly slow ordinates after hour 0, so the slow ordinate table has 14 entries.
	 */
	private final int slowHours = 13;
	
	/**
	 * Delegate that does table filling, gap checks, time-step queries and diagnostics; this class
	 * calls it instead of its inherited methods.
	 */
	private ReservoirModule reservoirModule;

	/**
	 * Set from the rainfall series in several methods; it holds the number of input time steps per
	 * hour, used to convert per-step rain to hourly intensity.
	 */
	private long timeStepsInHour;
	
	public BrutonReservoirModule(ReservoirModule reservoirModule, File rootDir, ReservoirModuleConfiguration reservoirConfig) {
		this.reservoirModule = reservoirModule;
		this.rootDir = rootDir;
		this.reservoirConfig = reservoirConfig;
	}

	/**
	 * The elevation table must be prepared before the series are read, because readTimeSeries
	 * needs storagesOut and outflowsOut. Any ReservoirModuleException is written to diagnostics
	 * and turns into a null result.
	 */
	public TimeSeriesArray[] run() {
		prepareInputElevationStorage();

		final TimeSeriesArrays timeSeries;
		try {
			timeSeries = readTimeSeries();
		} catch (ReservoirModuleException e) {
			reservoirModule.getDiagnostics().error(e.getMessage());
			reservoirModule.writeDiagnostics();
			return null;
		}

		try {
			final TimeSeriesArray[] routingResultTs = calculateRouting(timeSeries,
					reservoirConfig.getReservoirModel().getReservoir().getFunctionType().toString());
			return routingResultTs;
		} catch (ReservoirModuleException e) {
			reservoirModule.getDiagnostics().error(e.getMessage());
			reservoirModule.writeDiagnostics();
			return null;
		}
	}

	/**
	 * Builds the extended elevation–storage–outflow table that the routing uses. Its arrays are
	 * sized by the configured table count, and the extension step is the configured elevation
	 * interval.
	 */
	private void prepareInputElevationStorage() {
		final ElevationStorageTableComplexType[] elevationStorageTables = reservoirConfig.getElevationComplexTable();
		final int elevationStorageTableCount = reservoirConfig.getElevationStorageTableCount();
		final float inputInterval = reservoirConfig.getElevationInterval();

		elevationsIn = new float[elevationStorageTableCount];
		storagesIn = new float[elevationStorageTableCount];
		stagesIn = new float[elevationStorageTableCount];

		reservoirModule.fillInArrays(elevationStorageTables, elevationStorageTableCount, elevationsIn, storagesIn,
				stagesIn);

		fillOutArrays(elevationsIn, storagesIn, inputInterval);
		// Prepares the outflow function's constants before outflows are computed for each extended
		// elevation.
		reservoirModule.outFlowFunctionConstants();

		outflowsOut = reservoirModule.calculateOutflow(elevationsOut);
		reservoirModule.getDiagnostics().info("Prepare Input finished");	
	}
	
	/**
	 * Takes the first entry that the import directory lists. java.io.File.listFiles gives no order
	 * guarantee and returns null if the path is not a directory, and both cases are handled by the
	 * check below.
	 */
	private TimeSeriesArrays readTimeSeries() throws ReservoirModuleException {

		final String readDir = rootDir.toString() + "/" + reservoirConfig.getImportDir();
		final File readDirFile = new File(readDir);
		final File[] fileListMemBru = readDirFile.listFiles();
		final File inputFile;
		if (fileListMemBru != null && fileListMemBru.length > 0) {
			inputFile = fileListMemBru[0];
		} else {
			throw new ReservoirModuleException("Inputfile can not  be found: Exiting");
		}

		TimeSeriesArrays reservoirInputAndSmd = new TimeSeriesArrays(PiTimeSeriesHeader.class, 0);
		TimeSeriesArrays reservoirInputWithQ = new TimeSeriesArrays(PiTimeSeriesHeader.class, 0);
		final String modelType = reservoirConfig.getReservoirModel().getReservoir().getFunctionType().toString();

		reservoirInputAndSmd = readReservoirInputBruton(inputFile);
		validTimeSeries(reservoirInputAndSmd);
		// Builds 2S/Δt + O from the step of the series just read, so the table and the routing
		// agree on Δt.
		fillStorageDischarge(reservoirModule.getTimeStepInSeconds(reservoirInputAndSmd));
		reservoirInputWithQ = prepareCatchmentParameters(reservoirInputAndSmd);

		reservoirModule.getDiagnostics().info("Timeseries read: " + reservoirConfig.getInflowFunction()
				+ " is being used as Inflowfunction");

		return reservoirInputWithQ;
	}

	/**
	 * The function type is matched ignoring case; "levelPoolMethod" selects levelPoolRouting.
	 */
	private TimeSeriesArray[] calculateRouting(TimeSeriesArrays reservoirInput, String reservoirModelType)
			throws ReservoirModuleException {

		TimeSeriesArray[] routingResultTs = null;

		if (reservoirModelType.equalsIgnoreCase("levelPoolMethod")) {
			routingResultTs = levelPoolRouting(reservoirInput);
		}
		if (reservoirModelType.equalsIgnoreCase("modifiedPulsMethod")) {
		}
		if (reservoirModelType.equalsIgnoreCase("goodrichMethod")) {
		}

		// Information for diagnostic output
		reservoirModule.getDiagnostics()
				.info("For reservoir routing: the " + reservoirModelType + " is being used");
		return routingResultTs;
	}

	/**
	 * Reads columns 1, 2 and 3 of the file into series P, H and SMD, in that order, with column 0
	 * as GMT date-time. It then appends a fourth series Q that starts from the SMD series and gets
	 * its values later in prepareCatchmentParameters.
	 */
	private TimeSeriesArrays readReservoirInputBruton(File file) throws ReservoirModuleException {
		
		String id = null;
		TimeStep timeStep = null;

		final int[] columns = new int[] { 1, 2, 3 };
		String[] parameterIds = new String[] { "P", "H", "SMD" };
		String[] locationIds = new String[] { "location1", "location2", "location3" };

		TimeSeriesArray[] timeSeriesArrays = new TimeSeriesArray[columns.length];
		TimeSeriesArrays reservoirInput = new TimeSeriesArrays(PiTimeSeriesHeader.class, timeSeriesArrays.length);

		for (int i = 0; i < columns.length; i++){
			timeSeriesArrays[i] = new TimeSeriesArray(new TextHeader(String.valueOf(i)), IrregularTimeStep.INSTANCE, 0);
		}
		  
		try {
			CommonReader reservoirReader = new CommonReader(file);
			try {
				reservoirReader.setDateTimeColumnIndex(0);
				// Lenient parsing lets out-of-range date fields roll over instead of failing.
				FastDateFormat dateTmFmt = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT,
						Locale.US, null);
				dateTmFmt.setLenient(true);
				reservoirReader.setDateTimeFormat(dateTmFmt);
				reservoirReader.setColumnSeparatorChar('\t');
				reservoirReader.setMissingValue(reservoirConfig.getMissingValue());
				reservoirReader.read(timeSeriesArrays, columns);
			} finally {
				reservoirReader.close();
			}
		} catch (IOException e) {
			throw new ReservoirModuleException(e.getMessage(), e);
		}catch (ParseException e) {
			throw new ReservoirModuleException(e.getMessage(), e);
		}
		for (int q = 0; q < timeSeriesArrays.length; q++) {
			id = parameterIds[q];
			String location = locationIds[q];
			TimeSeriesArray tsArray = timeSeriesArrays[q];
			// The step comes from the first two times: 00:00 and 00:15 give 900000 ms and an
			// equidistant step starting at 00:00. A series with fewer than two values gets an
			// irregular step.
			if(tsArray.size() > 1) {
				final long startTime = tsArray.getTime(0);
				final long stepMillis = tsArray.getTime(1) - startTime;
				timeStep = SimpleEquidistantTimeStep.getInstanceFromStepMillisAndStartTime(stepMillis, startTime);
			}else{
				timeStep = IrregularTimeStep.INSTANCE;
			}

			final PiTimeSeriesHeader header = new PiTimeSeriesHeader();
			header.setParameterType(ParameterType.INSTANTANEOUS);
			header.setLocationId(location);
			header.setParameterId(id);
			header.setTimeStep(timeStep);

			reservoirInput.add(new TimeSeriesArray(header, timeSeriesArrays[q]));

			tsArray.getPeriod();
			tsArray.size();
		}

		final PiTimeSeriesHeader header = new PiTimeSeriesHeader();
		header.setParameterType(ParameterType.INSTANTANEOUS);
		header.setLocationId("location4");
		header.setParameterId("Q");
		// timeStep still holds the step of the last loop pass, the SMD series, so Q shares SMD's
		// step.
		header.setTimeStep(timeStep);

		TimeSeriesArray smdForHeaders = reservoirModule.getTimeSerieArray(reservoirInput,"SMD");
		reservoirInput.add(new TimeSeriesArray(header, smdForHeaders));
		return reservoirInput;
	}

	/**
	 * Only the SMD series is checked for gaps; P and H pass unchecked here.
	 */
	private void validTimeSeries(TimeSeriesArrays reservoirInput) throws ReservoirModuleException {
		TimeSeriesArray timeSerie = reservoirModule.getTimeSerieArray(reservoirInput,
				"SMD");
		reservoirModule.detectGap(timeSerie);

	}

	/**
	 * For each table row this gives 2S/Δt + O; for example S = 9000, Δt = 900 s and O = 5 give
	 * 2·9000/900 + 5 = 25. The division mixes float and long, so it is done in float.
	 */
	private float[] fillStorageDischarge(final long timestepsInSeconds) {

		// add Storages and Outflows together
		storageDischargeOut = Clasz.floats.emptyArray();
		storageDischargeOut = FloatArrayUtils.resize(storageDischargeOut, storagesOut.length);

		for (int i = 0; i < storagesOut.length; i++) {
			storageDischargeOut[i] = ((2 * storagesOut[i]) / timestepsInSeconds) + outflowsOut[i];
		}

		return storageDischargeOut;
	}

	/**
	 * Turns rainfall and the deficit into total runoff and writes it into the Q series. The result
	 * holds P, H and Q; SMD is left out.
	 */
	private TimeSeriesArrays prepareCatchmentParameters(TimeSeriesArrays reservoirInput) throws ReservoirModuleException {

		// get readed timeseries
		final TimeSeriesArray rainfallFspathTs = reservoirModule.getTimeSerieArray(reservoirInput, "P");
		final TimeSeriesArray smdFspathTs = reservoirModule.getTimeSerieArray(reservoirInput, "SMD");

		final float[] rainIntensity = calculateRainIntensity(rainfallFspathTs);
		timeStepsInHour = reservoirModule.getTimeStepsInHour(rainfallFspathTs);
		// calculate Soil Moisture Defict
		float valueS = calculateSMD(smdFspathTs);
		// An all-missing or empty SMD series yields NaN, and a deficit of 50 is used instead.
		if (Float.isNaN(valueS)) {
			valueS = 50f;
		}

		// parameters formulas
		final float alpha_s = (float) (330 / Math.pow(valueS + 1, 0.1));

		final float maxRainIntensity = FloatArrayUtils.maxSkipNaN(rainIntensity);
		final double maxRain;

		// Peak intensities up to 1.4 (0.4 · 3.5) are replaced by the fixed 0.1 (0.4 · 0.25); only
		// higher peaks enter the formula as measured.
		if (maxRainIntensity > 0.4f * 3.5f) {
			maxRain = maxRainIntensity;
		} else {
			maxRain = 0.4f * 0.25f;
		}

		// alpha_jp = 0.879 · (10^(0.7917 - 0.2516·log10(maxRain)))^0.951 + 0.25. With maxRain =
		// 0.1 the inner power is 10^1.043 ≈ 11.0, which gives alpha_jp ≈ 8.9.
		final float alpha_jp = (float) (0.879 * Math.pow(Math.pow(10, -0.2516 * (Math.log(maxRain) / Math.log(10)) + 0.7917), 0.951) + 0.25);

		// peak factor
		final float component1_2 = 2.52f * alpha_jp;

		// residence factor
		final float c3 = alpha_s / alpha_jp * 0.031f;

		// power factor
		final float c4 = component1_2 - alpha_jp;

		// fixed slope angle in radians
		final float slopeAngle = 0.1134464f;

		// calculate basicRun-off
		final float[] basicRunOff = calculateBasicRainfallRunoff(rainfallFspathTs, valueS, slopeAngle);

		// calculate UH-Curve Ordinate
		calculateUHOrdinates(alpha_jp, c4, c3, component1_2, timeStepsInHour, rainfallFspathTs, basicRunOff);
		// calculate quickRun-Off
		final float[] quickRunOff = calculateQuickRunOff();

		// CalculateSlowPathOrdinates
		final float[] slowHourOrd_array = interpolateSlowOrdinate(rainfallFspathTs);

		// calculate slowPathrainfallRun-Off
		final float[] slowpathRainfallRunOff = calculateSlowRainfallRunOff(rainfallFspathTs, valueS);

		// calculate SlowRunOff
		final float[] slowDelayedrunoff = calculateSlowRunOff(slowpathRainfallRunOff, slowHourOrd_array);

		// calculate TotalRun-Off
		final float[] totalRunOffTable = calculateTotalRunOff(rainfallFspathTs, slowDelayedrunoff, quickRunOff);

		// get Inflow from reservoirInput
		final TimeSeriesArray inflowfspathTs = reservoirModule.getTimeSerieArray(reservoirInput, "H");

		// Assign Values to Calculated Time Series
		final TimeSeriesArrays reservoirTimeSeries = new TimeSeriesArrays(rainfallFspathTs);
		// The output starts with rainfall and inflow H; Q is added after its values are set.
		reservoirTimeSeries.add(inflowfspathTs);

		// get TotalRunOff for Q from reInput
		final TimeSeriesArray calculatedInflowfspathTs = reservoirModule.getTimeSerieArray(reservoirInput, "Q");

		// Assign Values to time series Array reservoirInput
		for (int i = 0; i < calculatedInflowfspathTs.size(); i++) {
			// totalRunOffTable has 2·size - 1 entries, so every index of Q fits. Values past Q's
			// last time are dropped.
			calculatedInflowfspathTs.setValue(i, totalRunOffTable[i]);
		}

		reservoirTimeSeries.add(calculatedInflowfspathTs);
		return reservoirTimeSeries;
	}

	/**
	 * Level-pool routing: the series named smdTimeSeries holds H and gives the start elevation,
	 * and Q is the inflow. Each step solves (2S/Δt + O)[i+1] = I[i] + I[i+1] + (2S/Δt - O)[i]. Q
	 * must have at least one value.
	 */
	private TimeSeriesArray[] levelPoolRouting(TimeSeriesArrays routingInput) {

		// Get calculated Time Series
		final TimeSeriesArray calculatedTimeSeries = reservoirModule.getTimeSerieArray(routingInput, "Q");

		// Get Input Time Series
		final TimeSeriesArray smdTimeSeries = reservoirModule.getTimeSerieArray(routingInput, "H");
		final int timestepIndex = calculatedTimeSeries.size();

		storageDischarge = new float[timestepIndex];
		storage = new float[timestepIndex];
		outflow = new float[timestepIndex];
		elevation = new float[timestepIndex];
		float nextInterval[] = new float[timestepIndex];
		// calculate storage Discharge in each time step
		elevation[0] = smdTimeSeries.getValue(0);

		storageDischarge[0] = FloatArrayUtils.getInterpolatedValueYWithNoCheck(elevationsOut,
				storageDischargeOut, elevation[0]);
		outflow[0] = FloatArrayUtils.getInterpolatedValueYWithNoCheck(storageDischargeOut, outflowsOut,
				storageDischarge[0]);
		// nextInterval holds 2S/Δt - O, found as (2S/Δt + O) minus twice the outflow.
		nextInterval[0] = storageDischarge[0] - 2 * outflow[0];
		storage[0] = FloatArrayUtils.getInterpolatedValueYWithNoCheck(elevationsOut, storagesOut, elevation[0]);

		float change = 0.00f;
		for (int i = 0; i < calculatedTimeSeries.size() - 1; i++) {
			// For example, I[i] = 3, I[i+1] = 5 and nextInterval[i] = 10 give 18. Outflow and
			// elevation are then looked up from the table at that value.
			storageDischarge[i + 1] = calculatedTimeSeries.getValue(i) + calculatedTimeSeries.getValue(i + 1)
					+ nextInterval[i];
			change = calculatedTimeSeries.getValue(i) + calculatedTimeSeries.getValue(i + 1) + nextInterval[i];
			// Only the lookups use the value floored at 0; storageDischarge keeps the unfloored
			// sum, which then feeds nextInterval.
			if (change < 0) {
				change = 0f;
			}
			outflow[i + 1] = FloatArrayUtils.getInterpolatedValueYWithNoCheck(storageDischargeOut, outflowsOut,
					change);
			elevation[i + 1] = FloatArrayUtils.getInterpolatedValueYWithNoCheck(storageDischargeOut, elevationsOut,
					change);
			nextInterval[i + 1] = storageDischarge[i + 1] - 2 * outflow[i + 1];

			storage[i + 1] = FloatArrayUtils.getInterpolatedValueYWithNoCheck(elevationsOut, storagesOut, elevation[i + 1]);
		}
		printLevelPool(calculatedTimeSeries, nextInterval);

		// Add calculated arrays to the reservoirOutputTs in the time series
		// format
		final TimeSeriesArray outflowTs = reservoirModule.createOutputTimeSeriesArray(calculatedTimeSeries, outflow);
		final TimeSeriesArray waterlevelTs = reservoirModule.createOutputTimeSeriesArray(calculatedTimeSeries, elevation);
		// Output order is outflow, water level, then the Q inflow itself.
		final TimeSeriesArray[] reservoirOutputArray = reservoirModule.generateEmptyArrays(calculatedTimeSeries, 3);
		// Time Series in an other array

		reservoirOutputArray[0] = outflowTs;
		reservoirOutputArray[1] = waterlevelTs;
		reservoirOutputArray[2] = calculatedTimeSeries;

		return reservoirOutputArray;
	}

	/**
	 * Intensity per step is (P[t] · steps per hour + 0.5 · window maximum) / 1.5. With 4 steps per
	 * hour, P = 1 and a window maximum of 2, this gives (4 + 1) / 1.5 ≈ 3.33. The first two values
	 * must be present.
	 */
	private float[] calculateRainIntensity(TimeSeriesArray rainfallFspathTs) throws ReservoirModuleException {

		// Get the interval of the rainfall time series in hours
		timeStepsInHour = reservoirModule.getTimeStepsInHour(rainfallFspathTs);
		// get the last index of the data
		final int lastIndex = rainfallFspathTs.lastIndexOfReliableOrDoubtful();
		// create output array
		final float[] rainIntensityArray = new float[rainfallFspathTs.size()];

		// the first two timesteps must not be missing
		if (rainfallFspathTs.isMissingValue(0) || rainfallFspathTs.isMissingValue(1)) {
			throw new ReservoirModuleException("Rainfall Timeseries contains missing data in first timesteps");
		} else {

			// calculate Rainintensity for the first and last timestep:
			// rainIntensity[Time_T] = [timeStepsInHour * P[T] + 0.5 * max
			// Value in T(first timesteps)] / 1.5
			int startIndex = 0;
			int endIndex = 2;
			int n = 0;
			// Post-increment leaves correctIndex at 0, so the first value uses P[0].
			int correctIndex = n++;

			final int indexMax = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(rainfallFspathTs, startIndex, endIndex);
			float indexValue = rainfallFspathTs.getValue(indexMax);
			float value = 0.5f * indexValue;

			float equal_rain0 = (rainfallFspathTs.getValue(correctIndex) * timeStepsInHour) + value;
			float equal_rain = equal_rain0 / 1.5f;
			rainIntensityArray[0] = equal_rain;

			// The last reliable step uses a window starting one step before it.
			startIndex = lastIndex - 1;
			endIndex = 2;
			
			int indexlMax2 = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(rainfallFspathTs, startIndex, endIndex);
			indexValue = rainfallFspathTs.getValue(indexlMax2);
			value = 0.5f * indexValue;
			correctIndex = lastIndex;
			
			equal_rain0 = (rainfallFspathTs.getValue(correctIndex) * timeStepsInHour) + value;
			equal_rain = equal_rain0 / 1.5f;
			// The end value goes to lastIndex; entries after lastIndex stay 0.
			rainIntensityArray[correctIndex] = equal_rain;

			// calculate Rain Intensity for other time steps
			// rainIntensity[Time_T] = [timeStepsInHour * P[T] + 0.5 * max
			// Value in T(previous timesteps)] / 1.5

			int startIndex2 = 0;
			int endIndex2 = 3;
			int indexLMax = 0;
			// Inner steps 1 to lastIndex - 1 each take the maximum of a window that starts at the
			// previous step.
			for (int i = 1; i < lastIndex; i++) {
				startIndex2 = i - 1;
				endIndex2 = 3;
				indexLMax = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(rainfallFspathTs, startIndex2, endIndex2);
				float indexNode = rainfallFspathTs.getValue(indexLMax);
				final float value2 = 0.5f * indexNode;
				final float equal_rain0x = (rainfallFspathTs.getValue(i) * timeStepsInHour) + value2;
				final float equal_rainx = equal_rain0x / 1.5f;
				rainIntensityArray[i] = equal_rainx;

			}
		}
		return rainIntensityArray;
	}

	/**
	 * Returns the SMD value at the index that indexOfNonMissing gives when searching from 0.
	 */
	private float calculateSMD(TimeSeriesArray smdTs) {

		final int index = 0;
		float valueS = 0f;

		final int lastIndex = smdTs.indexOfNonMissing(index);

		// if all values in the timeseries are missing or the timeseries is
		// empty, NAN will be filled.
		if (lastIndex == -1){
			// 0 / 0.0f yields NaN, which the caller replaces with 50.
			return valueS / 0.0f;
		}else {
			valueS = smdTs.getValue(lastIndex);
		}
		return valueS;
	}

	/**
	 * Splits each reliable step's rain into slope runoff and soil runoff and returns their sum. It
	 * also fills the per-step fields that the slow path reads later. Steps after the last reliable
	 * index stay 0.
	 */
	private float[] calculateBasicRainfallRunoff(final TimeSeriesArray rainfallFspathTs, final float valueS,
			final float slopeAngle) {

		final int timestepIndex = rainfallFspathTs.size();
		final int lastIndex = rainfallFspathTs.lastIndexOfReliableOrDoubtful();
		final float[] rainfallTable = new float[timestepIndex];
		soilMoistureDeficit = new float[timestepIndex];
		netRain = new float[timestepIndex];
		slopeRunOff = new float[timestepIndex];
		runOffCoefficient = new float[timestepIndex];
		soilRunOff = new float[timestepIndex];
		final float[] totalRunOff = new float[timestepIndex];
		final float kPlus = (float) 0.49;
		final long timeStepsInHour = reservoirModule.getTimeStepsInHour(rainfallFspathTs);

		for (int i = 0; i <= lastIndex; i++) {
			// copy rainfall values in table
			rainfallTable[i] = rainfallFspathTs.getValue(i);

			if (i == 0) {
				soilMoistureDeficit[i] = valueS;
			} else {
				// The deficit shrinks by the previous step's rain and never goes below 0. Rain 10
				// on a deficit of 50 leaves 40 for the next step.
				soilMoistureDeficit[i] = soilMoistureDeficit[i - 1] - rainfallTable[i - 1];
				if (soilMoistureDeficit[i] < 0) {
					soilMoistureDeficit[i] = 0f;
				}
			}

			netRain[i] = rainfallTable[i] - soilMoistureDeficit[i];

			if (netRain[i] < 0) {
				netRain[i] = 0f;
			}
			// calculate slopeRunOff
			slopeRunOff[i] = (float) (rainfallTable[i] * Math.sin(slopeAngle));


			// calculate runOff Coefficient
			runOffCoefficient[i] = calculateRunOffCoefficient(rainfallTable[i], kPlus, timeStepsInHour);

			// calculateSoilRunOff
			soilRunOff[i] = (netRain[i] - slopeRunOff[i]) * runOffCoefficient[i];

			if (soilRunOff[i] < 0) {
				soilRunOff[i] = 0f;
			}

			// calculate TotalRunOff
			totalRunOff[i] = slopeRunOff[i] + soilRunOff[i];

		}
		return totalRunOff;
	}

	/**
	 * Ordinates are built for times t = k / stepsPerHour, k = 1..a. Up to alpha_jp the rising
	 * branch 10^(2(t - 0.7·alpha_jp)) is used; after it the falling branch 10^(0.5(2.52·alpha_jp -
	 * t - 0.6·c4)) is used. Each u becomes u/(1 + u)·c3. The quickrunoff argument receives the
	 * basic runoff.
	 */
	private void calculateUHOrdinates(final float alpha_jp, final float c4, final float c3, final float component1_2,
			final long timestepsInHour, final TimeSeriesArray rainfallFspathTs, final float[] quickrunoff) {

		final int a = rainfallFspathTs.size();
		final float[] delta_tArray = new float[a];
		final float[] zArray = new float[a];
		final float[] upzArray = new float[a];
		final float[] urArray = new float[a];

		// 2a - 1 columns are enough for a row shifted by up to a - 1 plus a ordinates.
		uhOrdinateTable = new float[a][(2 * a) - 1];

		int ai = 0;
		float delta_t = 1f / timestepsInHour;
		int correctIndex = 0;

		for (int i = 0; i < rainfallFspathTs.size(); i++) {

			delta_tArray[ai] = delta_t;

			if (delta_tArray[ai] <= alpha_jp) {
				zArray[ai] = delta_tArray[ai];
				upzArray[ai] = (float) Math.pow(10, (2F * (zArray[ai] - 0.7F * alpha_jp)));
			} else {
				zArray[ai] = component1_2 - delta_tArray[ai];
				upzArray[ai] = (float) Math.pow(10, (0.5F * (zArray[ai] - 0.6f * c4)));

			}
			urArray[ai] = (upzArray[ai] / (1.0f + upzArray[ai])) * c3;
			delta_t = delta_t + (1.0f / timestepsInHour);
			ai++;
		}

		for (int kj = 0; kj < quickrunoff.length; kj++) {
			correctIndex = kj;
			for (int ij = 0; ij < (2 * urArray.length) - 1; ij++) {
				// Row kj is nonzero only in columns kj to kj + a - 1, where it holds
				// quickrunoff[kj] times ordinate ij - kj.
				if (ij >= correctIndex && ij < (urArray.length + correctIndex)) {
					uhOrdinateTable[kj][ij] = quickrunoff[kj] * urArray[ij - kj];
				} else {
					uhOrdinateTable[kj][ij] = 0f;
				}
			}
		}

	}

	/**
	 * Each output entry is one column sum of uhOrdinateTable, which is the convolution of basic
	 * runoff with the quick ordinates. The table must have been built first and have at least one
	 * row.
	 */
	private float[] calculateQuickRunOff() {

		final int sizeQuickrunoffArray = uhOrdinateTable[0].length;
		final float[] watellevelOutArray = new float[sizeQuickrunoffArray];

		if (log.isDebugEnabled()){
				log.debug("Start QuickRunOff");
		}
		

		for (int b = 0; b < sizeQuickrunoffArray; b++) {

			for (int a = 0; a < uhOrdinateTable.length; a++) {
				watellevelOutArray[b] = watellevelOutArray[b] + uhOrdinateTable[a][b];
			}

		}

		if (log.isDebugEnabled()){
			log.debug("Einde QuickRunOff");
	      }
		
		return watellevelOutArray;
	}

	/**
	 * Slow-path runoff is net rain minus slope and soil runoff, floored at 0, for steps 0 to the
	 * last reliable index. It reads the fields set by calculateBasicRainfallRunoff, so it must run
	 * after that method.
	 */
	private float[] calculateSlowRainfallRunOff(final TimeSeriesArray rainfallFspathTs, final float valueS) {

		final int timeSteps = (int) reservoirModule.getTimeStepsInHour(rainfallFspathTs);
		final int lastIndex = rainfallFspathTs.lastIndexOfReliableOrDoubtful() + 1;
		final float[] rainfallTable = new float[lastIndex];
		final float[] soilMoistureDeficit = new float[lastIndex];
		final float[] netRain = new float[lastIndex];
		final float[] slopeRunOff = new float[lastIndex];
		final float[] soilRunOff = new float[lastIndex];

		final float[] slowpathRunoff = new float[lastIndex];

		for (int i = 0; i < lastIndex; i++) {

			if (i == 0) {
				soilMoistureDeficit[i] = valueS;
			} else {
				soilMoistureDeficit[i] = this.soilMoistureDeficit[i];
			}

			rainfallTable[i] = this.netRain[i];

			slopeRunOff[i] = this.slopeRunOff[i];

			soilRunOff[i] = this.soilRunOff[i];
			slowpathRunoff[i] = rainfallTable[i] - slopeRunOff[i] - soilRunOff[i];

			if (slowpathRunoff[i] < 0) {
				slowpathRunoff[i] = 0f;
			}
		}
		return slowpathRunoff;
	}

	private float[] interpolateSlowOrdinate(TimeSeriesArray rainfallFspathTs) {

		final int timeSteps = (int) reservoirModule.getTimeStepsInHour(rainfallFspathTs);
		// With 4 steps per hour this gives 4 · 14 - 1 = 55 entries, covering hours 0 to 13.5.
		final float[] slowHourOrd_array = new float[(timeSteps * (slowHours + 1)) - 1];

		final float[] slowOrd = fillSlowHourOrdinate();

		if (log.isDebugEnabled()){
			log.debug("start slowOrdinate");
		}

		for (int i = 0; i < slowHourOrd_array.length; i++) {

			// Index i maps to hour i / steps. For i = 5 and 4 steps, hour 1 and fraction 0.25 give
			// 0.19 + 0.25·(0.39 - 0.19) = 0.24.
			int integ = (int) Math.floor((double) i / timeSteps);
			float decim = ((float) i / (float) timeSteps - integ);

			slowHourOrd_array[i] = getInterpolatedFloatValue(slowOrd, integ, decim);
			
			if (log.isDebugEnabled()){
				log.debug(Float.valueOf(slowHourOrd_array[i]));
			}

		}
		
		if (log.isDebugEnabled()){
			log.debug("Einde slowOrdinate");
		}
		
		return slowHourOrd_array;
	}

	/**
	 * Hourly slow-path ordinates for hours 0 to 13; they rise to a peak at hour 2 and then decline
	 * slowly.
	 */
	private float[] fillSlowHourOrdinate() {

		final float[] hourOrdinates = new float[slowHours + 1];
		hourOrdinates[0] = 0f;
		hourOrdinates[1] = 0.19f;
		hourOrdinates[2] = 0.39f;
		hourOrdinates[3] = 0.36f;
		hourOrdinates[4] = 0.35f;
		hourOrdinates[5] = 0.33f;
		hourOrdinates[6] = 0.32f;
		hourOrdinates[7] = 0.31f;
		hourOrdinates[8] = 0.30f;
		hourOrdinates[9] = 0.29f;
		hourOrdinates[10] = 0.28f;
		hourOrdinates[11] = 0.27f;
		hourOrdinates[12] = 0.26f;
		hourOrdinates[13] = 0.25f;

		return hourOrdinates;
	}

	/**
	 * Linear interpolation between firstIdx and the next entry. At the last entry the value is
	 * returned unchanged: for index 54 with 4 steps, hour 13 gives 0.25. firstIdx must be inside
	 * the array.
	 */
	private float getInterpolatedFloatValue(float[] sourceFloatArray, int firstIdx, float decimfactor) {
		float result = 0f;
		float ti0 = sourceFloatArray[firstIdx];
		if (firstIdx < (sourceFloatArray.length - 1)) {
			result = ti0 + decimfactor * ((sourceFloatArray[firstIdx + 1] - ti0));
		} else {
			result = ti0;
		}
		return result;
	}

	/**
	 * Convolves slow-path runoff with the slow ordinates, using the same shifted-row layout as the
	 * quick path. Both loops stop one column short of the width, so the last entry of the returned
	 * array stays 0.
	 */
	private float[] calculateSlowRunOff(float[] slowpathQ, float[] slowHourOrd_array) {

		final int slowPathQDimension = slowpathQ.length;
		final int slowHourOrd = slowHourOrd_array.length;
		uhSlowOrdinateTable = new float[slowPathQDimension][slowPathQDimension + slowHourOrd];
		int correctIndex = 0;

		for (int kj = 0; kj < slowPathQDimension; kj++) {
			correctIndex = kj;
			for (int ij = 0; ij < slowPathQDimension + slowHourOrd - 1; ij++) {
				if (ij >= correctIndex && ij < (slowHourOrd + correctIndex)) {
					uhSlowOrdinateTable[kj][ij] = slowpathQ[kj] * slowHourOrd_array[ij - kj];
				} else {
					uhSlowOrdinateTable[kj][ij] = 0f;
				}
			}
		}

		final float[] slowDelayedRunOff = new float[slowPathQDimension + slowHourOrd];

		if (log.isDebugEnabled()){
			log.debug("start delayedRunOff");
		}

		for (int b = 0; b < slowPathQDimension + slowHourOrd - 1; b++) {
			for (int a = 0; a < uhSlowOrdinateTable.length; a++) {
				slowDelayedRunOff[b] = slowDelayedRunOff[b] + uhSlowOrdinateTable[a][b];
			}
			
			if (log.isDebugEnabled()){
				log.debug(Float.valueOf(slowDelayedRunOff[b]));
			}
		}
		
		if (log.isDebugEnabled()){
			log.debug("einde delayedRunOff");
		}
			
		return slowDelayedRunOff;
	}

	/**
	 * The slow path is delayed by 2 · steps per hour steps, which is two hours. With 4 steps,
	 * total[b] = quick[b] + slow[b - 8] for b from 8 on. Slow values that fall past the quick
	 * array's end are left out.
	 */
	private float[] calculateTotalRunOff(final TimeSeriesArray rainfallFspathTs, final float[] slowDelayedRunOff,
			final float[] quickRunOff) {

		final float[] totalRunOff = new float[quickRunOff.length];

		timeStepsInHour = reservoirModule.getTimeStepsInHour(rainfallFspathTs);
		final int timeShiftMultiplyer = (int) (2 * timeStepsInHour);

		if (log.isDebugEnabled()){
			log.debug("Start totalRunOff");
		}

		for (int b = 0; b < totalRunOff.length; b++) {

			if (b >= timeShiftMultiplyer && b < (slowDelayedRunOff.length + timeShiftMultiplyer)) {
				totalRunOff[b] = quickRunOff[b] + slowDelayedRunOff[b - timeShiftMultiplyer];
			} else {
				totalRunOff[b] = quickRunOff[b];
			}
			
			if (log.isDebugEnabled()){
				log.debug(Float.valueOf(totalRunOff[b]));
			}
		}
		
		if (log.isDebugEnabled()){
			log.debug("Einde totalRunOff");
		}
		
		return totalRunOff;
	}

	// File with Level Pool results in Diagnostics
	private void printLevelPool(TimeSeriesArray levelPoolTable, float[] levelPoolKvalue) {

		final File LevelPoolDebugFiles = new File(reservoirConfig.getRootDir().toString()+"/" + "Diagnostics/levelPool_routing_debug_info.txt");

		try {
			final CsvTimeSeriesWriter levelPoolCsvWriter = new CsvTimeSeriesWriter(LevelPoolDebugFiles);
			try {
				levelPoolCsvWriter.println("Storage Dischargetable (extended)");
				StringBuffer line = new StringBuffer();
				line.append("Elevations");
				line.append('\t');
				line.append("Stages");
				line.append('\t');
				line.append("Storages");
				line.append('\t');
				line.append("Outflows");
				line.append('\t');
				line.append("StorageDischarges");
				levelPoolCsvWriter.println(line.toString());

				for (int z = 0; z < elevationsOut.length; z++) {
					line = new StringBuffer();
					line.append(Float.toString(elevationsOut[z]));
					line.append('\t');
					line.append(Float.toString(stagesOut[z]));
					line.append('\t');
					line.append(Float.toString(storagesOut[z]));
					line.append('\t');
					line.append(Float.toString(outflowsOut[z]));
					line.append('\t');
					line.append(Float.toString(storageDischargeOut[z]));
					levelPoolCsvWriter.println(line.toString());
				}
				levelPoolCsvWriter.println("**** Calculated Output **** ");
				line = new StringBuffer();
				line.append("storageDischarges");
				line.append('\t');
				line.append("Storages");
				line.append('\t');
				line.append("Outflows");
				line.append('\t');
				line.append("Elevation");
				line.append('\t');
				line.append("LevelPool-Kvalue");
				levelPoolCsvWriter.println(line.toString());

				for (int i = 0; i < levelPoolTable.size(); i++) {
					line = new StringBuffer();
					line.append(Float.toString(storageDischarge[i]));
					line.append('\t');
					line.append(Float.toString(storage[i]));
					line.append('\t');
					line.append(Float.toString(outflow[i]));
					line.append('\t');
					line.append(Float.toString(elevation[i]));
					line.append('\t');
					line.append(Float.toString(levelPoolKvalue[i]));

					levelPoolCsvWriter.println(line.toString());
				}

			} finally {
				levelPoolCsvWriter.close();
			}
		} catch (final IOException e) {
			// The IOException is wrapped unchecked, so it passes the ReservoirModuleException
			// handler in run.
			throw new RuntimeException(e);
		}
	}

	/**
	 * The coefficient is 0 unless rain exceeds critical_rain. Above it, with r = rain · steps per
	 * hour, k = 0.491·log10(r) / r^(0.00015·r). Rain 1 at 4 steps gives r = 4 and k ≈ 0.295.
	 */
	private float calculateRunOffCoefficient(float actall_rain, float critical_rain, long timeStepsInHour) {
		float kplus = 0;
		if (actall_rain > critical_rain) {
			final double rain = actall_rain * timeStepsInHour;
			kplus = (float) (Math.log(rain) / Math.log(10) * 0.491f);

			kplus = (float) (kplus / Math.pow(rain, rain * 0.00015f));
		}
		return kplus;
	}

	/**
	 * Rebuilds the table at a fixed elevation step from the lowest to the highest input elevation,
	 * clamping the last row to the highest. With 10 to 11 and a step of 0.4 the rows are 10, 10.4,
	 * 10.8 and 11. The step must be positive for the loop to end.
	 */
	private void fillOutArrays(float[] elevationInputArray, float[] storageInputArray, float inputArrayTimeInterval) {

		int i = 0;
		int j = 1;

		final float lowestElevation = elevationInputArray[0];
		final float highestElevation = elevationInputArray[elevationInputArray.length - 1];
		float timeInterval = inputArrayTimeInterval;

		elevationsOut = new float[1];
		stagesOut = new float[1];
		storagesOut = new float[1];
		elevationsOut[i] = lowestElevation;
		stagesOut[i] = 0f;
		// The first row gets storage 0 directly instead of an interpolated value.
		storagesOut[i] = 0f;

		do {

			//initiate new arrays
			j++;
			i++;

			elevationsOut = FloatArrayUtils.resize(elevationsOut, j);
			elevationsOut[i] = elevationsOut[i - 1] + timeInterval;
			if (elevationsOut[i] > highestElevation) {
				elevationsOut[i] = highestElevation;
			}

			stagesOut = FloatArrayUtils.resize(stagesOut, j);
			stagesOut[i] = elevationsOut[i] - lowestElevation;

			storagesOut = FloatArrayUtils.resize(storagesOut, j);
			storagesOut[i] = FloatArrayUtils.getInterpolatedValueY(elevationInputArray, storageInputArray, elevationsOut[i]);

		} while (!(elevationsOut[i - 1] + timeInterval > highestElevation));
		reservoirModule.getDiagnostics().info("Elevation Storage Table extended");
	}
}
