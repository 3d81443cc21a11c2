/*
 * Drives a PCRaster script through native library calls for one transformation set. A grid
 * definition is taken from an area map series when one is configured, and a single common list of
 * time steps is derived from the series. An XML script is generated for that number of steps, and
 * a native float buffer is allocated for each exchanged variable. For each step, inputs are copied
 * into their buffers, the script runs one step, and outputs are read back into the output arrays.
 * The allocation, fill and read loops each walk the variables in configuration order, skip
 * internal variables, and advance pointerIndex per buffer. The script and buffers are released in
 * a finally block.
 */
package nl.ixvodex.fews.system.plugin.transformation;

import com.sun.jna.Pointer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformation.PcrTransformationConfiguration.PcrDefinition;
import nl.ixvodex.lib.pcraster.HeapMemLib;
import nl.ixvodex.lib.pcraster.PCRasterScriptLib;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PcrTransformator {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Shared with the caller. transform may store the area map grid on it, which later cell
	 * lookups and output geometry use.
	 */
	private PcrTransformationConfiguration config;

	public PcrTransformator(PcrTransformationConfiguration config) {
		this.config = config;
	}

	/**
	 * Any failure, including native script errors, is rethrown as a WorkflowPluginException with
	 * the same message. When no time steps are found, the script is not run and the outputs stay
	 * as read.
	 */
	@SuppressWarnings("unchecked")
	protected void transform(Map inputs, Map outputs) throws WorkflowPluginException {

		if (log.isDebugEnabled()) {
			log.debug("Running PCRaster Tranformation - " + config.getId());
		}

		try {
			if (config.isAreaMapGivenAsTimeSeries() ) {
				
				PcrDefinition def = config.getAreaMapDefinition();
				if (def!=null &&  inputs.containsKey(def.getVariableName())) {
					
					TimeSeriesArrays tsAs = (TimeSeriesArrays) inputs.get(def.getVariableName());
					// Only the first array of the area map series is used, and its first geometry
					// becomes the grid definition.
					TimeSeriesArray tsA = tsAs.get(0);
					if (!tsA.isCoverage()) {
						throw new WorkflowPluginException("Area Map TimeSeries " + tsA + "should be of Type 'GRID'");
					}
					Geometry gridD = tsA.getFirstGeometryDefinition();
					if (gridD == null) {
						throw new WorkflowPluginException("Cannot get the Area Map definition, the TimeSeries " + tsA+"is Empty");
					}
					config.setGridDefinition(gridD);
				}				
			}
			long[] times = getTimes(config.getVariableCount(), inputs, outputs);
			if((times == null) || (times.length == 0)){
				log.info("PCraster cannot be run, no times found in any timeseries, check Transformation id "+ config.getId());
			} else {
				// The number of time steps is passed to the script writer so the generated script
				// covers exactly these steps.
				String xmlText = new PcrXmlScriptWriter(config, times.length).getXMLText();
				runPcrScriptLib(xmlText, times, inputs, outputs);
			}
		} catch (Exception e) {
			throw new WorkflowPluginException(e.getMessage(), e);
		}
	}

	private void runPcrScriptLib(String xmlText, long[] times, Map inputArrays, Map outputArrays) throws WorkflowPluginException {

		// Grid buffers hold rows times columns cells. For example, 10 rows by 20 columns gives 200
		// floats.
		int numberCells = config.getRows() * config.getColumns();
		int numberIoMemories = config.getInputVariableCount()
				+ config.getOutputVariableCount();
		int numberTotalVariables = config.getVariableCount();
		if (log.isDebugEnabled()) {
			log.debug("PCraster XML File generated = \n" + xmlText);
		}
		float missingValue = (float) Float.intBitsToFloat(0xFFFFFFFF); // NaN

		// Allocate the Memory to map the TimeSeries
		Pointer[] pointers = allocateHeapMemory(numberCells, numberTotalVariables, inputArrays, outputArrays);

		// The sequence to use PCRLib:-
		// 1. createScriptFromXMLString
		// 2. ScriptErrorMessage
		// 3. ScriptExecuteInitialStepMemory
		// 4. ScriptErrorMessage
		// 5. ScriptExecuteNextTimeStepMemory
		// 6. ScriptErrorMessage
		// 7. Iterate steps 5,6

		Pointer script = null;
		// A non-empty message from scriptErrorMessage is treated as failure and thrown. Because of
		// the finally block, the script and buffers are still freed.
		String errorMessage = "";
		int pointerIndex = 0;
		int maxTime = times.length;
		try {
		// Step i reads value index i of each input array. This relies on getTimes having checked
		// that all memory-exchanged inputs share the same times.
		for (int i = 0; i < maxTime; i++) {
			
			// Check for Interruption of the ReadThread
			ThreadUtils.checkInterrupted();
			
			// Put the values - For the timeSeries exchanged in memory
			long time = times[i];
			// Reset each step so buffer N again receives the Nth exchanged variable.
			pointerIndex = 0;
			if (log.isDebugEnabled()) {
				log.debug("Running PCRaster Script for time " + new Date(time));
			}

			// Put the inputValues into the allocatedMemory
			for (int niv = 0; niv < numberTotalVariables; niv++) {
				PcrDefinition pcrDefinition = config.getVariable(niv);
				// These kinds got no buffer, so they are skipped without advancing pointerIndex.
				if (pcrDefinition.isInternalVariable()) {
					continue;
				}
				else if (pcrDefinition.isInputVariable()
						&& !pcrDefinition.isDataExchangeViaMemory()) {
					continue;
				}
				float[] data = null;
				String variableName = pcrDefinition.getVariableName();
				if (pcrDefinition.isInputVariable()
						&& pcrDefinition.hasTimeSeriesSet()) { //not present but potentially useable
					if (inputArrays.containsKey(variableName)) {
						TimeSeriesArrays timeSeriesArrays = (TimeSeriesArrays) inputArrays
								.get(variableName);

						// A calendar scalar type ignores the series values and derives one number
						// from the step time.
						if (pcrDefinition.getScalarType() != null) {
							data = getTimeValues(pcrDefinition.getScalarType().toLowerCase(), time,
									pcrDefinition.getRefDate(), missingValue);
						} else if (timeSeriesArrays.get(0).isEmpty()) {
							log.warn("No timeseries data available for "
									+ timeSeriesArrays.get(0).getHeader().getLocationName()
									+ "; "
									+ timeSeriesArrays.get(0).getHeader().getParameterName()
									+ " ,  Transformation will not be correct");
							// same size as allocated for this variable
							data = new float[pcrDefinition.getSpatialType().toLowerCase().indexOf("non") >= 0 ? 1 : numberCells];
							Arrays.fill(data, missingValue);
						} else if (timeSeriesArrays.get(0).isCoverage()) {
							// Grid series supply the whole coverage for the step. Point series are
							// spread over the grid in getFloatValues.
							data = getGridValues(timeSeriesArrays.get(0), numberCells, i, missingValue);
						} else {
							data = getFloatValues(timeSeriesArrays, pcrDefinition,
									numberCells, i, missingValue);
						}
					}
				} else if (pcrDefinition.isOutputVariable()
						&& outputArrays.containsKey(variableName)) {
					// Output buffers are reset to missing before each step, so no value carries
					// over from the previous step.
					data = new float[numberCells];
					Arrays.fill(data, missingValue);
				}
				// Fill the memory.
				FloatArrayUtils
						.replaceNaN(data, missingValue);
				// Copy Memory
				HeapMemLib.copyMemoryPut(pointers[pointerIndex++], data);
			}

			// For the first time create and initialize the script
			if (i == 0) {
				script = PCRasterScriptLib.createScriptFromXMLString(xmlText);
				errorMessage = PCRasterScriptLib.scriptErrorMessage(script);
				if (!(errorMessage.equalsIgnoreCase(""))) {
							throw new WorkflowPluginException(errorMessage);
				} else {
					PCRasterScriptLib.scriptExecuteInitialStepMemory(script, pointers);
					errorMessage = PCRasterScriptLib.scriptErrorMessage(script);
					if (!(errorMessage.equalsIgnoreCase(""))) {
								throw new WorkflowPluginException(errorMessage);
					}
				}
			}
			
			// finally execute the next step
			PCRasterScriptLib.scriptExecuteNextTimeStepMemory(script, pointers);
			errorMessage = PCRasterScriptLib.scriptErrorMessage(script);
			if (!(errorMessage.equalsIgnoreCase(""))) {
						throw new WorkflowPluginException(errorMessage);
			}

			// Get the output array .
			pointerIndex = 0;
			for (int niv = 0; niv < numberTotalVariables; niv++) {
				PcrDefinition pcrDefinition = config.getVariable(niv);
				if (pcrDefinition.isInternalVariable()) {
					continue;
				} else if (pcrDefinition.isInputVariable()) {
					if (pcrDefinition.isDataExchangeViaMemory()) {
						// Memory-exchanged inputs own a buffer, so their index is skipped to keep
						// the outputs on their own buffers.
						pointerIndex++;
					}
					continue;
				}
				// Output Variables - Save the data
				String variableName = pcrDefinition.getVariableName();
				TimeSeriesArray tsA;
				if (pcrDefinition.isOutputVariable()) {
					// Only the first array of the output set receives the grid values.
					tsA = ((TimeSeriesArrays) outputArrays.get(variableName))
							.get(0);
					float[] data = new float[numberCells];
					HeapMemLib.copyMemoryRead(pointers[pointerIndex++], data);
					FloatArrayUtils.replace(data, missingValue, Float.NaN);
					// Geometry is chosen in order: the array's required geometry, then its first
					// geometry, then the area map grid stored on the configuration.
					if (tsA.getRequiredGeometry() != null) {
						tsA.putValue(time, data, tsA.getRequiredGeometry());
					} else if (tsA.getFirstGeometryDefinition() != null) {
						tsA.putValue(time, data, tsA.getFirstGeometryDefinition());
					} else {
						 if (log.isDebugEnabled()) {
							 log.debug("Using Area Map grid geometry for Output Grid Array - Variable : " + variableName);
						 }
						 tsA.putValue(time, data, config.getGridDefinition());
					}
				}
			}

		}
		} finally {
		// The script and native buffers are released once the steps end, normally or not.
		if (script != null) {
			PCRasterScriptLib.destroyScript(script);
		}
		deallocateHeapMemory(pointers);
		}

	}

	/**
	 * Non-spatial inputs give the single value at step i of the first array. Spatial point inputs
	 * place each series' value in the grid cell closest to its location, looked up with
	 * Long.MAX_VALUE. Cells with no series stay missing, and a later series on the same cell
	 * overwrites an earlier one. For example, 3 stations on a 100-cell grid set at most 3 cells
	 * and leave at least 97 missing.
	 */
	@SuppressWarnings("deprecation")
	private float[] getFloatValues(TimeSeriesArrays timeSeriesArrays,
			PcrDefinition pcrDefinition, int numberCells, int i,
			float missingValue) throws WorkflowPluginException {
		
		float[] data;
		if (pcrDefinition.getSpatialType().toLowerCase().indexOf("non") >= 0) {
			data = new float[1];
			float value;
			value = (float) timeSeriesArrays.get(0).getValue(i);
			if (Float.isNaN(value)) {
				value = missingValue;
			}
			Arrays.fill(data, value);
		} else {
			data = new float[numberCells];
			Arrays.fill(data, missingValue);
			for (int its = 0; its < timeSeriesArrays.size(); its++) {
				TimeSeriesArray tsA = timeSeriesArrays.get(its);
				GeoPoint geoPoint = ((FewsTimeSeriesHeader) tsA
						.getHeader()).getLocation().getGeoPoint(
						Long.MAX_VALUE);

				int index = config.getGridDefinition().indexOfClosestPoint(
						geoPoint);
				// A negative index means the point maps to no cell, so that series is skipped.
				if (index < 0) //check if 'closest' point is within geometry
					continue;
				data[index] = (float) tsA.getValue(i);
			}
			FloatArrayUtils.replaceNaN(data, missingValue);
		}
		return data;
	}

	/**
	 * A step without a coverage yields an all-missing grid. An IOException from reading is
	 * rethrown as a WorkflowPluginException.
	 */
	private float[] getGridValues(TimeSeriesArray timeSeriesArray, int numberCells,
			int i, float missingValue) throws WorkflowPluginException {

		float[] data = new float[numberCells];
		Coverage grid = timeSeriesArray.getCoverage(i);
		if(grid == null){
			Arrays.fill(data, missingValue);
		} else {
			try {
				grid.read(data);
			} catch (IOException e) {
				throw new WorkflowPluginException(e.getMessage(), e);
			}
			FloatArrayUtils.replaceNaN(data, missingValue);
		}
		return data;
	}

	/**
	 * Matches substrings in a fixed order, so a type containing "long" always gives missing, and
	 * "dayofyear" is tested before "dayofmonth". Calendar fields use GMT. For example, 14:30 gives
	 * an hourofday of 14.5.
	 */
	private float[] getTimeValues(String scalarType, long time, long refDate,
			float missingValue) {
		long diff;
		float[] data = new float[1];
		float value;
		scalarType = scalarType.toLowerCase();
		FastGregorianCalendar cal = FastGregorianCalendar.getInstance(TimeZoneUtils.GMT, Locale.US, null);
		cal.setTimeInMillis(time);

		if (scalarType.indexOf("long") >= 0) {
			value = missingValue;
		} else if (scalarType.indexOf("julian") >= 0) {
			// Only the whole-day part of the Julian value is kept.
			value = (float) Math.floor(DateUtils.toJulian(time));
		} else if (scalarType.indexOf("dayofyear") >= 0) {
			value = (float) cal.get(Calendar.DAY_OF_YEAR);
		} else if (scalarType.indexOf("dayofmonth") >= 0) {
			value = (float) cal.get(Calendar.DAY_OF_MONTH);
		} else if (scalarType.indexOf("hourofday") >= 0) {
			value = (float) (cal.get(Calendar.HOUR_OF_DAY) + cal
					.get(Calendar.MINUTE) / 60.0f);
		} else if (scalarType.indexOf("elapsedsince") >= 0) {
			// A reference time after the step time is rejected. For example, 36 hours after it
			// gives 1.5 for days and 36 for hours. A type that names neither days nor hours gives
			// missing.
			diff = time - refDate;
			if ( diff < 0 ) {
				throw new IllegalArgumentException("Reference Time " + new Date(refDate)+ " should not be later than the time " + new Date(time));
			}
			if (scalarType.indexOf("days") >= 0) {
				value = (float) (diff / (24 * 60 * 60 * 1000f));
			} else if (scalarType.indexOf("hours") >= 0) {
				value = (float) (diff / (60 * 60 * 1000f));
			} else {
				value = missingValue;
			}
		} else {
			throw new IllegalArgumentException("ScalarType = " + scalarType
					+ " not supported yet");

		}

		Arrays.fill(data, value);
		return data;
	}

	/**
	 * Times come from the first memory-exchanged input with a series. Each later such input must
	 * have the same number of times and exactly the same values, or an exception names it. Grid
	 * inputs must match the configured rows and columns. Outputs set the times only when no
	 * earlier variable has, and a variable whose arrays were not read throws. The result is empty
	 * when no variable qualifies.
	 */
	@SuppressWarnings("unchecked")
	private long[] getTimes(int numberTotalVariables, Map inputArrays, Map outputArrays) throws WorkflowPluginException {
		long[] times = Clasz.longs.emptyArray();			
		for (int niv = 0; niv < numberTotalVariables; niv++) {
			PcrDefinition pcrDefinition = (PcrDefinition) config
					.getVariable(niv);
			if (pcrDefinition.isInternalVariable()) {
				continue;
			} else if (pcrDefinition.isInputVariable()) {
				if (!pcrDefinition.isDataExchangeViaMemory()) {
					continue;
				}
			}
			String variableName = pcrDefinition.getVariableName();
			TimeSeriesArray tsA;
			if (pcrDefinition.isInputVariable()
					&& pcrDefinition.hasTimeSeriesSet()) { //not present but possibly useable
				if (!inputArrays.containsKey(variableName)) {
					throw new WorkflowPluginException("No TimeSeries available for Variable " + pcrDefinition + " Check your configuration.");
				} else {
					tsA = ((TimeSeriesArrays) inputArrays.get(variableName)).get(0);
					if (times.length == 0) {

						times = tsA.toTimesArray();

					} else {
						long[] tsTimes = tsA.toTimesArray();
						// For example, hourly inputs of 24 and 48 steps fail here, while equal
						// counts with shifted times fail at the comparison below.
						if ( tsTimes.length != times.length) {
							throw new WorkflowPluginException("Number of Times (Period/TimeStep) defers in input timeSeries '" 
																+ pcrDefinition + "' Expected value -" + times.length);
					
						} else {
							if(!Arrays.equals(times, tsTimes)){
								throw new WorkflowPluginException("Period and/or TimeStep) defers in input timeSeries '" 
										+ pcrDefinition + "' All input timeseries is expected to have same period ");
							}
						}
					}
					if (tsA.isCoverage()) {
						Geometry geoD = tsA.getFirstGeometryDefinition();
						if (geoD != null) {
							if (geoD.getRows() != config.getRows()) {
								throw new WorkflowPluginException("Expected Number of Rows is "
										+ config.getRows()
										+ " but got " + geoD.getRows()
										+ " for Variable " + variableName);
							} else if (geoD.getCols() != config.getColumns()) {
								throw new WorkflowPluginException("Expected Number of Columns is " 
										+ config.getColumns()
										+ " but got " + geoD.getCols()
										+ " for Variable " + variableName);
	
							}
						}
					}
				}
			} else if (pcrDefinition.isOutputVariable()) {
				if (!outputArrays.containsKey(variableName)) {	
					throw new WorkflowPluginException("No TimeSeries available for Variable " + pcrDefinition + " Check your configuration.");
				} else {
					if (times.length == 0) {
						tsA = ((TimeSeriesArrays) outputArrays.get(variableName)).get(0);
						times = tsA.toTimesArray();
					}
				}
			}
		}
		return times;
	}

	/**
	 * Frees each slot of the pointer array, including trailing slots that were never allocated.
	 */
	private void deallocateHeapMemory(Pointer[] pointers) {
		for (int i = 0; i < pointers.length; i++) {
			HeapMemLib.heapFree(pointers[i]);
		}
	}

	/**
	 * Buffers are 4 bytes per float and are packed in configuration order, so unused trailing
	 * entries stay null. Internal variables get no buffer. Calendar-type or
	 * non-spatial inputs get one value. For example, on a 10 by 10 grid, a non-spatial input gets
	 * 4 bytes and a grid output gets 400.
	 */
	@SuppressWarnings("unchecked")
	private Pointer[] allocateHeapMemory(int numberCells, int numberTotalVariables,
			Map inputArrays, Map outputArrays) {
		// Sized for all variables. Only the first pointerIndex slots are filled, in configuration
		// order.
		Pointer[] pointers = new Pointer[numberTotalVariables];
		int pointerIndex = 0;
		int size = -1;
		for (int niv = 0; niv < numberTotalVariables; niv++) {
			// Reset per variable, so a variable that matches no branch below gets no buffer.
			size = -1;
			// 1. Check the type of variable - Category for allocation of
			// memories
			// Input variables - Exchange Via Memory - Allocate Memory and Put
			// value inspace and time
			// Output variables - all Allocate Memory and Put value inspace and
			// time
			PcrDefinition pcrDefinition = config.getVariable(niv);
			if (pcrDefinition.isInternalVariable()) {
				continue;
			}
			String variableName = pcrDefinition.getVariableName();

			if (pcrDefinition.isInputVariable()
					&& pcrDefinition.hasTimeSeriesSet()) {
				// Inputs whose series were never read, such as those exchanged another way, get no
				// buffer.
				if (inputArrays.containsKey(variableName)) {
					size = numberCells;
					if ((pcrDefinition.getScalarType() != null)
							|| (pcrDefinition.getSpatialType().toLowerCase()
									.indexOf("non") >= 0)) {
						// set the size to 1 if it is a general scalartype like
						// a calander or a non spatial attribute like system
						// adjusted Q
						size = 1;
					}
				}
			} else if (pcrDefinition.isOutputVariable()) {
				if (outputArrays.containsKey(variableName)) {
					size = numberCells;
				}
			}
			// 2. Allocate memory if the size > 0
			if (size > 0) {
				pointers[pointerIndex++] = HeapMemLib.heapAlloc(size * 4);
			}
		}
		return pointers;
	}
}
