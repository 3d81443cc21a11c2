/*
 * Computes a reservoir's outflow, level and inflow from one tab separated input file by the
 * Holbeam method. run drives the steps in a fixed order: the configured elevation-storage table is
 * extended to regular elevation steps with outflows, then the file is read into Q, P, H and CWI
 * series. Next the extended table gets an S/dt + O/2 column for the file's time step, the inflow
 * is scaled and extended by recession, and the result is routed when the function type is
 * holbeamMethod. The table arrays are fields shared by these steps, so the preparation must run
 * before any lookup. A ReservoirModuleException from a step makes run return null.
 */
package nl.ixvodex.reservoir;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Locale;

import nl.ixvodex.fews.castor.ElevationStorageTableComplexType;
import nl.ixvodex.fews.castor.ReservoirInflowComplexType;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.nfunk.jep.JEP;

/**
 * Holbeam inflow: the observed inflow Q scaled by a factor from the peak rainfall P and the
 * catchment wetness index CWI, extended past its last reliable value by recession curves, then
 * routed through the reservoir with the Holbeam balance S/dt + O/2.
 */
public class HolbeamReservoirModule extends ReservoirModule {

	private ReservoirModuleConfiguration reservoirConfig;
	private File rootDir;

	/**
	 * Supplies diagnostics, table interpolation helpers and output array creation for every step.
	 */
	private ReservoirModule reservoirModule;

	/**
	 * Holds the coefficients read by getInflowCoefficient: rainIntensity, cwiThreshold,
	 * qThreshold, kSlow and kQuick.
	 */
	private ReservoirInflowComplexType inflowFunctions;

	/**
	 * The configured elevation-storage table; elevationsIn[0] and its last entry serve as lowest
	 * and highest elevation.
	 */
	private float[] elevationsIn;
	private float[] stagesIn;
	private float[] storagesIn;

	/**
	 * Extended table built by fillOutArrays; elevationsOut, storagesOut and storageDischargeOut
	 * share indices, and outflowsOut is computed from elevationsOut.
	 */
	private float[] elevationsOut;
	private float[] storagesOut;
	private float[] outflowsOut;
	private float[] storageDischargeOut;

	public HolbeamReservoirModule(ReservoirModule reservoirModule, File rootDir, ReservoirModuleConfiguration reservoirConfig) {
		this.reservoirModule = reservoirModule;
		this.rootDir = rootDir;
		this.reservoirConfig = reservoirConfig;
		this.inflowFunctions = reservoirConfig.getInflowFunctions();
	}

	/**
	 * Returns outflow, reservoir level and inflow, or null after writing diagnostics when reading
	 * or routing fails.
	 */
	public TimeSeriesArray[] run() {
		// Runs before the file is read so the extended table and outflows exist when
		// fillStorageDischargeHolbeam and routing look them up.
		prepareInputElevationStorage();

		final String routingMethod = reservoirConfig.getReservoirModel().getReservoir().getFunctionType().toString();
		try {
			final TimeSeriesArrays readSeries = readReservoirInputHolbeam(getInputFile());
			validTimeSeries(readSeries);
			// Needs storagesOut and outflowsOut from prepareInputElevationStorage; dt is the read
			// series' time step in seconds.
			fillStorageDischargeHolbeam(reservoirModule.getTimeStepInSeconds(readSeries));
			reservoirModule.getDiagnostics().info("Timeseries read: " + reservoirConfig.getInflowFunction()
					+ " is being used as Inflowfunction");

			// Scaling comes first, so the recession extends the scaled last value, not the
			// observed one.
			final TimeSeriesArray inflow = holbeamRecessionCurve(holbeamInflow(readSeries));
			TimeSeriesArray[] routingResultTs = null;
			// Any other function type leaves the result null, which run returns after logging.
			if (routingMethod.equalsIgnoreCase("holbeamMethod")) {
				routingResultTs = holbeamRouting(inflow, reservoirModule.getTimeSerieArray(readSeries, "H"));
			}
			reservoirModule.getDiagnostics().info("For reservoir routing: the " + routingMethod + " is being used");
			return routingResultTs;
		} catch (ReservoirModuleException e) {
			// A failed read, a missing Q series or a missing coefficient ends here; diagnostics
			// are written and null is returned.
			reservoirModule.getDiagnostics().error(e.getMessage());
			reservoirModule.writeDiagnostics();
			return null;
		}
	}

	private File getInputFile() throws ReservoirModuleException {
		// listFiles returns null when the import path is no directory; only the first entry listed
		// is read.
		final File[] files = new File(rootDir.toString() + "/" + reservoirConfig.getImportDir()).listFiles();
		if (files == null || files.length == 0) {
			throw new ReservoirModuleException("Inputfile can not  be found: Exiting");
		}
		return files[0];
	}

	private void prepareInputElevationStorage() {
		final ElevationStorageTableComplexType[] elevationStorageTables = reservoirConfig.getElevationComplexTable();
		final int count = reservoirConfig.getElevationStorageTableCount();
		elevationsIn = new float[count];
		storagesIn = new float[count];
		stagesIn = new float[count];
		// The three arrays are sized to the table row count before being passed in.
		reservoirModule.fillInArrays(elevationStorageTables, count, elevationsIn, storagesIn, stagesIn);
		fillOutArrays(reservoirConfig.getElevationInterval());
		reservoirModule.outFlowFunctionConstants();
		// Outflows are computed for the extended elevations, so outflowsOut lines up with
		// elevationsOut.
		outflowsOut = reservoirModule.calculateOutflow(elevationsOut);
		reservoirModule.getDiagnostics().info("Prepare Input finished");
	}

	/**
	 * Elevations from the lowest to the highest table elevation in steps of interval, the last
	 * one clamped to the highest, with storages interpolated from the table.
	 */
	private void fillOutArrays(float interval) {
		final float lowest = elevationsIn[0];
		final float highest = elevationsIn[elevationsIn.length - 1];
		// The lowest elevation is given zero storage instead of a table lookup.
		elevationsOut = new float[]{lowest};
		storagesOut = new float[]{0f};
		int i = 0;
		// The loop ends once the previous elevation plus interval passes highest, so the last step
		// is clamped. Example: lowest 10, highest 11.2, interval 0.5 gives 10, 10.5, 11, 11.2. A
		// zero or negative interval never reaches highest.
		do {
			i++;
			elevationsOut = FloatArrayUtils.resize(elevationsOut, i + 1);
			elevationsOut[i] = Math.min(elevationsOut[i - 1] + interval, highest);
			storagesOut = FloatArrayUtils.resize(storagesOut, i + 1);
			storagesOut[i] = FloatArrayUtils.getInterpolatedValueY(elevationsIn, storagesIn, elevationsOut[i]);
		} while (!(elevationsOut[i - 1] + interval > highest));
		reservoirModule.getDiagnostics().info("Elevation Storage Table extended");
	}

	/**
	 * Tab separated: date and time, then Q, P, H and CWI.
	 */
	private TimeSeriesArrays readReservoirInputHolbeam(File file) throws ReservoirModuleException {
		// Column 0 holds the date; values sit in columns 1 to 4, matched by index to parameterIds
		// and locationIds.
		final int[] columns = new int[] { 1, 2, 3, 4 };
		final String[] parameterIds = new String[] { "Q", "P", "H", "CWI" };
		final String[] locationIds = new String[] { "location1", "location2", "location3", "location4" };

		final TimeSeriesArray[] arrays = new TimeSeriesArray[columns.length];
		final TimeSeriesArrays reservoirInput = new TimeSeriesArrays(PiTimeSeriesHeader.class, arrays.length);
		for (int i = 0; i < columns.length; i++) {
			arrays[i] = new TimeSeriesArray(new TextHeader(String.valueOf(i)), IrregularTimeStep.INSTANCE, 0);
		}
		try {
			final CommonReader reader = new CommonReader(file);
			try {
				reader.setDateTimeColumnIndex(0);
				// The pattern holds no tab, so CommonReader keeps the date in column 0 alone and
				// does not shift the value columns.
				final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
				dateFormat.setLenient(true);
				reader.setDateTimeFormat(dateFormat);
				reader.setColumnSeparatorChar('\t');
				reader.setMissingValue(reservoirConfig.getMissingValue());
				reader.read(arrays, columns);
			} finally {
				// Closed even when read throws; IO and parse errors are rewrapped so run can catch
				// them.
				reader.close();
			}
		} catch (IOException e) {
			throw new ReservoirModuleException(e.getMessage(), e);
		} catch (ParseException e) {
			throw new ReservoirModuleException(e.getMessage(), e);
		}

		for (int i = 0; i < arrays.length; i++) {
			final TimeSeriesArray array = arrays[i];
			final TimeStep timeStep;
			// The step comes from the first two times: rows at 00:00 and 01:00 give a 3600000 ms
			// equidistant step starting at 00:00. With fewer than two rows the series stays
			// irregular.
			if (array.size() > 1) {
				final long startTime = array.getTime(0);
				timeStep = SimpleEquidistantTimeStep.getInstanceFromStepMillisAndStartTime(array.getTime(1) - startTime, startTime);
			} else {
				timeStep = IrregularTimeStep.INSTANCE;
			}
			final PiTimeSeriesHeader header = new PiTimeSeriesHeader();
			header.setParameterType(ParameterType.INSTANTANEOUS);
			header.setLocationId(locationIds[i]);
			header.setParameterId(parameterIds[i]);
			header.setTimeStep(timeStep);
			// The parameter ids set here are the names later passed to getTimeSerieArray.
			reservoirInput.add(new TimeSeriesArray(header, array));
		}
		return reservoirInput;
	}

	private void validTimeSeries(TimeSeriesArrays inSeries) throws ReservoirModuleException {
		TimeSeriesArray array = reservoirModule.getTimeSerieArray(inSeries, "Q");
		reservoirModule.detectGap(array);
		// Only a missing Q stops the run; the others are logged and get fallbacks later: P counts
		// as 0, CWI as 120, and a missing H level makes routing start at the lowest table
		// elevation, whose storage is zero.
		if (array.isCompletelyMissing()) {
			throw new ReservoirModuleException("Inflow (Q) time series is completely missing.");
		}
		if (reservoirModule.getTimeSerieArray(inSeries, "P").isCompletelyMissing()) {
			reservoirModule.getDiagnostics().info("No precipitation data found.");
		}
		if (reservoirModule.getTimeSerieArray(inSeries, "H").isCompletelyMissing()) {
			reservoirModule.getDiagnostics().info("No waterlevel data found, assuming reservoir starts empty.");
		}
		if (reservoirModule.getTimeSerieArray(inSeries, "CWI").isCompletelyMissing()) {
			reservoirModule.getDiagnostics().info("No CWI data found, default value of 120 will be used.");
		}
	}

	/**
	 * S/dt + O/2 per extended elevation, dt in seconds.
	 */
	private void fillStorageDischargeHolbeam(long timeStepInSeconds) {
		storageDischargeOut = new float[storagesOut.length];
		for (int i = 0; i < storagesOut.length; i++) {
			// Example: storage 7200, dt 3600 and outflow 4 give 2 + 2 = 4.
			storageDischargeOut[i] = (storagesOut[i] / timeStepInSeconds) + (outflowsOut[i] / 2);
		}
	}

	private float holbeamInflowFactor(float rainIntensityValue, float cwiValue, float rainIntensityThreshold, float cwiThreshold) {
		float factor = 1.25f;
		// The rain test comes first, so a rain peak at or over its threshold gives 1.45 whatever
		// the CWI; with rain 5 under a threshold of 10 and CWI 130 over 120 the factor is 1.35;
		// otherwise 1.25.
		if (rainIntensityValue >= rainIntensityThreshold) {
			factor = 1.45f;
		} else if (cwiValue >= cwiThreshold) {
			factor = 1.35f;
		}
		return factor;
	}

	private TimeSeriesArray holbeamInflow(TimeSeriesArrays timeSeriesArrays) throws ReservoirModuleException {
		final float pThreshold = getInflowCoefficient("rainIntensity");
		final float cwiThreshold = getInflowCoefficient("cwiThreshold");

		float pMax = reservoirModule.getTimeSerieArray(timeSeriesArrays, "P").getMaxReliableOrDoubtful();
		// NaN means no reliable or doubtful P value, which then counts as no rain.
		if (Float.isNaN(pMax)) {
			pMax = 0.0f;
		}
		final TimeSeriesArray cwiSeries = reservoirModule.getTimeSerieArray(timeSeriesArrays, "CWI");
		// CWI comes from the first non-missing value; 120 is used when there is none.
		final int firstNonMissing = cwiSeries.indexOfNonMissing(0);
		float cwi = 120.0f;
		if (firstNonMissing != -1) {
			cwi = cwiSeries.getMeanFloatValue(firstNonMissing, 1);
		}

		// One factor, fixed by the peak rain over the whole file, scales every Q value; a NaN Q
		// stays NaN.
		final float factor = holbeamInflowFactor(pMax, cwi, pThreshold, cwiThreshold);
		final TimeSeriesArray inflow = reservoirModule.getTimeSerieArray(timeSeriesArrays, "Q");
		final TimeSeriesArray newInflow = new TimeSeriesArray(inflow);
		for (int i = 0; i < inflow.size(); i++) {
			newInflow.setValue(i, inflow.getValue(i) * factor);
		}
		return newInflow;
	}

	private float getInflowCoefficient(String coefficient) throws ReservoirModuleException {
		for (int i = 0; i < inflowFunctions.getCoefficientCount(); i++) {
			// Matches the coefficient type ignoring case and returns the first match.
			if (inflowFunctions.getCoefficient(i).getCoefficientType().toString().equalsIgnoreCase(coefficient)) {
				return inflowFunctions.getCoefficient(i).getValue();
			}
		}
		// A missing coefficient ends run through its catch.
		throw new ReservoirModuleException("Inflow coefficient " + coefficient + " is missing");
	}

	/**
	 * Past the last reliable inflow each value decays the previous one by exp(-1/k), with kQuick
	 * at or above qThreshold and kSlow below it.
	 */
	private TimeSeriesArray holbeamRecessionCurve(TimeSeriesArray inflow) throws ReservoirModuleException {
		final float qThreshold = getInflowCoefficient("qThreshold");
		final float kSlow = getInflowCoefficient("kSlow");
		final float kQuick = getInflowCoefficient("kQuick");
		final TimeSeriesArray inflowWithRecession = new TimeSeriesArray(inflow);
		// Starts just after the last reliable or doubtful value; each step feeds on the value just
		// set, so the decay chains. Example: 20 with qThreshold 15 and kQuick 5 gives 20 *
		// exp(-0.2) = 16.37, then 13.40, after which kSlow applies.
		for (int i = inflow.lastIndexOfReliableOrDoubtful() + 1; i < inflow.size(); i++) {
			final float previous = inflowWithRecession.getValue(i - 1);
			inflowWithRecession.setValue(i, recessionInflowValue(previous, previous >= qThreshold ? kQuick : kSlow));
		}
		return inflowWithRecession;
	}

	private float recessionInflowValue(float previousInflow, float kValue) {
		// A new JEP parser is built and the expression parsed for each value; addStandardFunctions
		// provides exp.
		final JEP function = new JEP();
		function.addStandardFunctions();
		function.addVariable("previousInflow", previousInflow);
		function.addVariable("kValue", kValue);
		function.parseExpression("previousInflow * exp(-1/kValue)");
		return (float) function.getValue();
	}

	/**
	 * S/dt + O/2 at step i is the value at i-1 plus the mean of the two inflows minus the outflow
	 * at i-1; storage, outflow and level are read back from the extended table. The first step
	 * starts from the observed level H, or the lowest table elevation when H is missing.
	 */
	private TimeSeriesArray[] holbeamRouting(TimeSeriesArray inflows, TimeSeriesArray observedLevels) {
		final int size = inflows.size();
		final float[] storageDischarge = new float[size];
		final float[] storage = new float[size];
		final float[] outflow = new float[size];
		final float[] elevation = new float[size];

		// Only the first H value is used; if it is NaN or H is absent, routing starts at the
		// lowest table elevation.
		float h0 = elevationsIn[0];
		if (observedLevels != null && !Float.isNaN(observedLevels.getValue(0))) {
			h0 = observedLevels.getValue(0);
		}
		// Outflows and elevations bracketing h0 in the extended table, used for the first outflow.
		final float qUpper = reservoirModule.getUpperValue(elevationsOut, outflowsOut, h0);
		final float qLower = reservoirModule.getLowerValue(elevationsOut, outflowsOut, h0);
		final float hUpper = reservoirModule.getUpperValue(elevationsOut, elevationsOut, h0);
		final float hLower = reservoirModule.getLowerValue(elevationsOut, elevationsOut, h0);
		final float hT = FloatArrayUtils.getInterpolatedValueY(elevationsOut, elevationsOut, h0);
		final float qLow = FloatArrayUtils.getInterpolatedValueY(elevationsOut, outflowsOut, h0);

		boolean arrayInitialized = false;
		// Index 0 stays NaN unless the first inflow is present, in which case the start state
		// below overwrites it.
		outflow[0] = Float.NaN;
		storage[0] = Float.NaN;
		storageDischarge[0] = Float.NaN;
		elevation[0] = Float.NaN;

		for (int i = 1; i < size; i++) {
			// A missing previous inflow gives a NaN row; the start state is set at the first step
			// whose previous inflow exists.
			if (Float.isNaN(inflows.getValue(i - 1))) {
				storageDischarge[i] = Float.NaN;
				storage[i] = Float.NaN;
				outflow[i] = Float.NaN;
				elevation[i] = Float.NaN;
				continue;
			}
			if (!arrayInitialized) {
				// on a table row hUpper equals hLower and the level's own outflow is taken
				outflow[i - 1] = hUpper == hLower ? qLow : qLow + (((qUpper - qLower) / (hUpper - hLower)) * (hT - h0));
				storage[i - 1] = FloatArrayUtils.getInterpolatedValueY(elevationsOut, storagesOut, h0);
				storageDischarge[i - 1] = FloatArrayUtils.getInterpolatedValueY(elevationsOut, storageDischargeOut, h0);
				elevation[i - 1] = hT;
				arrayInitialized = true;
			}
			final float meanInflow = (inflows.getValue(i) + inflows.getValue(i - 1)) / 2;
			// After a NaN row the outflow is NaN, so the balance restarts from the mean inflow
			// alone. Example: previous value 4, inflows 6 and 10, outflow 4 give 4 + 8 - 4 = 8.
			if (Float.isNaN(outflow[i - 1])) {
				storageDischarge[i] = meanInflow;
			} else {
				storageDischarge[i] = storageDischarge[i - 1] + meanInflow - outflow[i - 1];
			}
			// The new S/dt + O/2 is looked up with storageDischargeOut as x axis to get storage,
			// outflow and level.
			storage[i] = FloatArrayUtils.getInterpolatedValueY(storageDischargeOut, storagesOut, storageDischarge[i]);
			outflow[i] = FloatArrayUtils.getInterpolatedValueY(storageDischargeOut, outflowsOut, storageDischarge[i]);
			elevation[i] = FloatArrayUtils.getInterpolatedValueY(storageDischargeOut, elevationsOut, storageDischarge[i]);
		}

		final TimeSeriesArray[] reservoirOutputArray = reservoirModule.generateEmptyArrays(inflows, 3);
		// Output order is outflow, level, then the routed inflow series itself; storage is not
		// returned.
		reservoirOutputArray[0] = reservoirModule.createOutputTimeSeriesArray(inflows, outflow);
		reservoirOutputArray[1] = reservoirModule.createOutputTimeSeriesArray(inflows, elevation);
		reservoirOutputArray[2] = inflows;
		return reservoirOutputArray;
	}
}
