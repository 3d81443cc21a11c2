/*
 * Drives one PCRaster script over time for a single transformation configuration. transform first
 * takes the grid geometry from the area map series when one is configured. It then collects the
 * common time steps with getTimes, builds the XML script text and runs it. runPcrScriptLib
 * allocates native buffers for the selected variables in configuration order. For each time step
 * it fills the input buffers from scalar time values, grids or point series, runs the script, and
 * copies the output buffers back into the first output grid array of each output variable.
 * allocateHeapMemory, the fill loop and getTimes all select variables with the same test.
 */
package nl.ixvodex.fews.system.plugin.transformation;

import com.sun.jna.Pointer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.lib.pcraster.HeapMemLib;
import nl.ixvodex.lib.pcraster.PCRasterScriptLib;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class PcrTransformator {
    private static final Logger log = Logger.getLogger(PcrTransformationController.class);
    /**
     * Shared with PcrXmlScriptWriter. transform may replace its grid definition with the area map
     * geometry, which getFloatValues and the output write fall back on later.
     */
    private PcrTransformationConfiguration config;

    public PcrTransformator(PcrTransformationConfiguration pcrTransformationConfiguration) {
        this.config = pcrTransformationConfiguration;
    }

    /**
     * Every exception below, including a WorkflowPluginException, is wrapped in a new
     * WorkflowPluginException that keeps the message.
     */
    protected void transform(Map seriesIn, Map seriesOut) throws WorkflowPluginException {
        if (log.isDebugEnabled()) {
            log.debug("Running PCRaster Tranformation - " + this.config.getId());
        }

        try {
            Geometry definition;
            if (this.config.isAreaMapGivenAsTimeSeries()) {
                PcrTransformationConfiguration.PcrDefinition areaMapDefinition = this.config.getAreaMapDefinition();
                // If the area map variable has no series in seriesIn, the grid definition is left
                // unchanged.
                if (areaMapDefinition != null && seriesIn.containsKey(areaMapDefinition.getVariableName())) {
                    TimeSeriesArrays timeSeriesArrays = (TimeSeriesArrays)seriesIn.get(areaMapDefinition.getVariableName());
                    // Only the first series is used, and its first geometry becomes the grid
                    // definition.
                    TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(0);
                    if (!timeSeriesArray.isCoverage()) {
                        throw new WorkflowPluginException("Area Map TimeSeries " + timeSeriesArray + "should be of Type \'GRID\'");
                    }

                    definition = timeSeriesArray.getFirstDefinition();
                    if (definition == null) {
                        throw new WorkflowPluginException("Cannot get the Area Map definition, the TimeSeries " + timeSeriesArray + "is Empty");
                    }

                    // Set before the script is written and run, so every later read of the grid
                    // definition sees this geometry.
                    this.config.setGridDefinition(definition);
                }
            }

            int variableCount = this.config.getVariableCount();
            // One entry per script time step; the length also sets the step count given to the
            // script writer.
            long[] times = this.getTimes(variableCount, seriesIn, seriesOut);
            PcrXmlScriptWriter writer = new PcrXmlScriptWriter(this.config, times.length);
            String xmlString = writer.getXMLText();
            this.runPcrScriptLib(xmlString, times, seriesIn, seriesOut);
        } catch (Exception e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }

    }

    private void runPcrScriptLib(String xmlString, long[] timeArray, Map seriesIn, Map seriesOut) throws WorkflowPluginException {
        // Floats per grid buffer; for example, 100 rows by 200 columns gives 20000.
        int nCells = this.config.getRows() * this.config.getColumns();
        // Size of the pointer array: one slot for each input and output variable in the
        // configuration.
        int nInputOutput = this.config.getInputVariableCount() + this.config.getOutputVariableCount();
        int nVariables = this.config.getVariableCount();
        if (log.isDebugEnabled()) {
            log.debug("PCraster XML File generated = \n" + xmlString);
        }

        // missing value passed to PCRaster: the float with all bits set
        float MV = Float.intBitsToFloat(-1);
        // Allocated once and reused for every time step; each step overwrites the input buffers.
        Pointer[] heapPointers = this.allocateHeapMemory(nCells, nInputOutput, nVariables, seriesIn, seriesOut);
        Pointer scriptPointer = null;
        int maxTimeStep = timeArray.length;
        // Index of the current time step, used both in timeArray and as the value index into each
        // series.
        int j = 0;

        // The only normal exit is after the last time step. The script is destroyed and the
        // buffers are freed in the finally block, also when an exception is thrown.
        try {
        while(true) {
            while(true) {
                if(j >= maxTimeStep) {
                    return;
                }

                long currentTime = timeArray[j];
                if(log.isDebugEnabled()) {
                    log.debug("Running PCRaster Script for time " + new Date(currentTime));
                }

                // Walks the buffers in the order allocateHeapMemory filled them.
                int variableIndex = 0;

                for(int iVariable = 0; iVariable < nVariables; ++iVariable) {
                    PcrTransformationConfiguration.PcrDefinition variable = this.config.getVariable(iVariable);
                    // Same selection as allocateHeapMemory and getTimes: non-internal variables
                    // that are outputs or memory-exchanged inputs.
                    if(!variable.isInternalVariable() && (!variable.isInputVariable() || variable.isDataExchangeViaMemory())) {
                        String variableName = variable.getVariableName();
                        float[] inputValues = null;
                        if(variable.isInputVariable() && variable.hasTimeSeriesSet()) {
                            if(seriesIn.containsKey(variableName)) {
                                TimeSeriesArrays timeSeriesArrays = (TimeSeriesArrays)seriesIn.get(variableName);
                                // A scalar type takes priority over the series data. The value is
                                // computed from the current time alone and forms a one-element
                                // array.
                                if(variable.getScalarType() != null) {
                                    inputValues = this.getTimeValues(variable.getScalarType().toLowerCase(), currentTime, variable.getRefDate(), MV);
                                } else if(timeSeriesArrays.get(0).isCoverage()) {
                                    TimeSeriesArray ts = timeSeriesArrays.get(0);
                                    inputValues = this.getGridValues(ts, nCells, j, MV);
                                } else {
                                    inputValues = this.getFloatValues(timeSeriesArrays, variable, nCells, j, MV);
                                }
                            }
                        } else if(variable.isOutputVariable() && seriesOut.containsKey(variableName)) {
                            // Output buffers start each step filled with the missing value, so
                            // cells the script does not set read back as NaN below.
                            inputValues = new float[nCells];
                            Arrays.fill(inputValues, MV);
                        }

                        // NaN values become the missing value before the copy into native memory.
                        FloatArrayUtils.replaceNaN(inputValues, MV);
                        HeapMemLib.copyMemoryPut(heapPointers[variableIndex++], inputValues);
                    }
                }

                String msg = "";
                // The script is created and its initial step is run only once, on the first time
                // step, after the first inputs are in the buffers. Every later step reuses the
                // same script.
                if(j == 0) {
                    scriptPointer = PCRasterScriptLib.createScriptFromXMLString(xmlString);
                    msg = PCRasterScriptLib.scriptErrorMessage(scriptPointer);
                    // An empty error message means success; any other text stops the run with that
                    // message.
                    if(!msg.equalsIgnoreCase("")) {
                        throw new WorkflowPluginException(msg);
                    }

                    PCRasterScriptLib.scriptExecuteInitialStepMemory(scriptPointer, heapPointers);
                    msg = PCRasterScriptLib.scriptErrorMessage(scriptPointer);
                    if(!msg.equalsIgnoreCase("")) {
                        throw new WorkflowPluginException(msg);
                    }
                }

                // Runs on every time step, including the first, right after the initial step.
                PCRasterScriptLib.scriptExecuteNextTimeStepMemory(scriptPointer, heapPointers);
                msg = PCRasterScriptLib.scriptErrorMessage(scriptPointer);
                if(!msg.equalsIgnoreCase("")) {
                    throw new WorkflowPluginException(msg);
                }

                // Follows the same buffer order. Memory-exchanged inputs are counted past so that
                // the index reaches the output buffers.
                int outputIndex = 0;

                for(int iVariable = 0; iVariable < nVariables; ++iVariable) {
                    PcrTransformationConfiguration.PcrDefinition outputVariable = this.config.getVariable(iVariable);
                    if(!outputVariable.isInternalVariable()) {
                        if(outputVariable.isInputVariable()) {
                            if(outputVariable.isDataExchangeViaMemory()) {
                                ++outputIndex;
                            }
                        } else {
                            String outputVariableName = outputVariable.getVariableName();
                            if(outputVariable.isOutputVariable()) {
                                // Only the first series of the output arrays receives values.
                                TimeSeriesArray timeSeriesGridArray = ((TimeSeriesArrays)seriesOut.get(outputVariableName)).get(0);
                                float[] outputValues = new float[nCells];
                                HeapMemLib.copyMemoryRead(heapPointers[outputIndex++], outputValues);
                                // Turns the missing value back into NaN for the stored series.
                                FloatArrayUtils.replace(outputValues, MV, Float.NaN);
                                // The geometry is picked in order: the required geometry, then the
                                // first definition of the array, then the grid definition of the
                                // configuration.
                                if(timeSeriesGridArray.getRequiredGeometry() != null) {
                                    timeSeriesGridArray.putValue(currentTime, outputValues, timeSeriesGridArray.getRequiredGeometry());
                                } else if(timeSeriesGridArray.getFirstDefinition() != null) {
                                    timeSeriesGridArray.putValue(currentTime, outputValues, timeSeriesGridArray.getFirstDefinition());
                                } else {
                                    if(log.isDebugEnabled()) {
                                        log.debug("Using Area Map grid geometry for Output Grid Array - Variable : " + outputVariableName);
                                    }

                                    timeSeriesGridArray.putValue(currentTime, outputValues, this.config.getGridDefinition());
                                }
                            }
                        }
                    }
                }

                ++j;
            }
        }
        } finally {
            if(scriptPointer != null) {
                PCRasterScriptLib.destroyScript(scriptPointer);
            }
            this.deallocateHeapMemory(heapPointers);
        }
    }

    /**
     * When the spatial type contains "non", the first series alone gives a one-element array.
     * Otherwise each series is placed in the grid cell closest to its location point, and cells
     * without a series stay missing. A negative index skips the series, and a later series landing
     * in the same cell overwrites an earlier one.
     */
    private float[] getFloatValues(TimeSeriesArrays timeSeriesArrays, PcrTransformationConfiguration.PcrDefinition variable, int nCells, int timeStep, float MV) throws WorkflowPluginException {
        float[] values;
        if (variable.getSpatialType().toLowerCase().indexOf("non") >= 0) {
            values = new float[1];
            TimeSeriesArray timeSeriesFloatArray = timeSeriesArrays.get(0);
            float value = timeSeriesFloatArray.getValue(timeStep);
            if (Float.isNaN(value)) {
                value = MV;
            }

            Arrays.fill(values, value);
        } else {
            values = new float[nCells];
            Arrays.fill(values, MV);

            for(int iSeries = 0; iSeries < timeSeriesArrays.size(); ++iSeries) {
                TimeSeriesArray series = timeSeriesArrays.get(iSeries);
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)series.getHeader();
                Location location = header.getLocation();
                GeoPoint geoPoint = location.getGeoPoint();
                Geometry geometry = this.config.getGridDefinition();
                int index = geometry.indexOfClosestPoint(geoPoint);
                if (index >= 0) {
                    float val = series.getValue(timeStep);
                    values[index] = val;
                }
            }

            FloatArrayUtils.replaceNaN(values, MV);
        }

        return values;
    }

    /**
     * Reads the coverage for this time step into an nCells array. A null coverage gives an
     * all-missing grid, and an IOException is rewrapped.
     */
    private float[] getGridValues(TimeSeriesArray timeSeriesArray, int nCells, int timeStep, float MV) throws WorkflowPluginException {
        float[] values = new float[nCells];
        Coverage gridCoverage = timeSeriesArray.getCoverage(timeStep);
        if (gridCoverage == null) {
            Arrays.fill(values, MV);
        } else {
            try {
                gridCoverage.read(values);
            } catch (IOException e) {
                throw new WorkflowPluginException(e.getMessage(), e);
            }

            FloatArrayUtils.replaceNaN(values, MV);
        }

        return values;
    }

    /**
     * Returns a one-element array, matched by substring on the lowercased type in the order below.
     * A type containing "long" keeps the missing value. "julian" gives the floor of the Julian
     * day. The day of year, day of month and hour of day come from a GMT calendar, with minutes as
     * a fraction, so 13:30 gives 13.5. Any unmatched type throws.
     */
    private float[] getTimeValues(String scalarType, long currentTime, long refTime, float inputMV) {
        float[] outputValue = new float[1];
        scalarType = scalarType.toLowerCase();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(currentTime);
        float value = inputMV;
        if (scalarType.indexOf("long") < 0) {
            if (scalarType.indexOf("julian") >= 0) {
                value = (float)Math.floor(DateUtils.toJulian(currentTime));
            } else if (scalarType.indexOf("dayofyear") >= 0) {
                value = (float)calendar.get(6);
            } else if (scalarType.indexOf("dayofmonth") >= 0) {
                value = (float)calendar.get(5);
            } else if (scalarType.indexOf("hourofday") >= 0) {
                value = (float)calendar.get(11) + (float)calendar.get(12) / 60.0F;
            } else {
                if (scalarType.indexOf("elapsedsince") < 0) {
                    throw new IllegalArgumentException("ScalarType = " + scalarType + " not supported yet");
                }

                // The elapsed time is counted from refTime, which must not be later than
                // currentTime.
                long diff = currentTime - refTime;
                if (diff < 0L) {
                    throw new IllegalArgumentException("Reference Time " + new Date(refTime) + " should not be later than the time " + new Date(currentTime));
                }

                if (scalarType.indexOf("days") >= 0) {
                    // For example, 36 hours (129600000 ms) gives 1.5 for days or 36.0 for hours;
                    // with neither unit the missing value stays.
                    value = (float)diff / 8.64E7F;
                } else if (scalarType.indexOf("hours") >= 0) {
                    value = (float)diff / 3600000.0F;
                }
            }
        }

        Arrays.fill(outputValue, value);
        return outputValue;
    }

    /**
     * Only the first series of each variable counts. The first selected variable that has a series
     * sets the times, and every later input must have exactly the same times. An output supplies
     * times only while none are set, and later inputs are then compared against them. An empty
     * result throws.
     */
    private long[] getTimes(int nVariables, Map seriesIn, Map seriesOut) throws WorkflowPluginException {
        long[] times = new long[0];

        for(int i = 0; i < nVariables; ++i) {
            PcrTransformationConfiguration.PcrDefinition variable = this.config.getVariable(i);
            if(!variable.isInternalVariable() && (!variable.isInputVariable() || variable.isDataExchangeViaMemory())) {
                String name = variable.getVariableName();
                if(variable.isInputVariable() && variable.hasTimeSeriesSet()) {
                    if(!seriesIn.containsKey(name)) {
                        throw new WorkflowPluginException("No TimeSeries available for Variable " + variable + " Check your configuration.");
                    }

                    TimeSeriesArray timeSeriesArray = ((TimeSeriesArrays)seriesIn.get(name)).get(0);
                    if(times.length == 0) {
                        times = timeSeriesArray.toTimesArray();
                    } else {
                        long[] newTimes = timeSeriesArray.toTimesArray();
                        // The length is checked first, so a different step count gets its own
                        // message before the full comparison.
                        if(newTimes.length != times.length) {
                            throw new WorkflowPluginException("Number of Times (Period/TimeStep) defers in input timeSeries \'" + variable + "\' Expected value -" + times.length);
                        }

                        if(!Arrays.equals(times, newTimes)) {
                            throw new WorkflowPluginException("Period and/or TimeStep) defers in input timeSeries \'" + variable + "\' All input timeseries is expected to have same period ");
                        }
                    }

                    // Grid inputs must match the configured rows and columns; the check is skipped
                    // when the first geometry is null.
                    if(timeSeriesArray.isCoverage()) {
                        Geometry geometry = timeSeriesArray.getFirstDefinition();
                        if(geometry != null && geometry.getRows() != this.config.getRows()) {
                            throw new WorkflowPluginException("Expected Number of Rows is " + this.config.getRows() + " but got " + geometry.getRows() + " for Variable " + name);
                        }

                        if(geometry != null && geometry.getCols() != this.config.getColumns()) {
                            throw new WorkflowPluginException("Expected Number of Columns is " + this.config.getColumns() + " but got " + geometry.getCols() + " for Variable " + name);
                        }
                    }
                } else if(variable.isOutputVariable()) {
                    if(!seriesOut.containsKey(name)) {
                        throw new WorkflowPluginException("No TimeSeries available for Variable " + variable + " Check your configuration.");
                    }

                    if(times.length == 0) {
                        TimeSeriesArray timeSeriesArray = ((TimeSeriesArrays)seriesOut.get(name)).get(0);
                        times = timeSeriesArray.toTimesArray();
                    }
                }
            }
        }

        if(times.length <= 0) {
            throw new WorkflowPluginException("PCraster cannot be run, no times found in any timeseries, check Transformation id " + this.config.getId());
        } else {
            return times;
        }
    }

    /**
     * Called from the finally block of runPcrScriptLib, after the script is destroyed, and frees
     * each slot in turn.
     */
    private void deallocateHeapMemory(Pointer[] heapPointers) {
        for(int i = 0; i < heapPointers.length; ++i) {
            Pointer heapPointer = heapPointers[i];
            HeapMemLib.heapFree(heapPointer);
        }

    }

    /**
     * Scalar-typed and non-spatial inputs get one float, while grid inputs and outputs get nCells
     * floats; for example, 20000 cells take 80000 bytes. A variable without a series keeps nValues
     * at -1, gets no buffer and does not advance index.
     */
    private Pointer[] allocateHeapMemory(int nCells, int nInputOutput, int nVariables, Map seriesIn, Map seriesOut) {
        // Sized from the input and output counts of the configuration, while the slots are filled
        // according to the selection test below.
        Pointer[] heapPointers = new Pointer[nInputOutput];
        int index = 0;

        for(int i = 0; i < nVariables; ++i) {
            PcrTransformationConfiguration.PcrDefinition variable = this.config.getVariable(i);
            if(!variable.isInternalVariable() && (!variable.isInputVariable() || variable.isDataExchangeViaMemory())) {
                String name = variable.getVariableName();
                int nValues = -1;
                if(variable.isInputVariable() && variable.hasTimeSeriesSet()) {
                    if(seriesIn.containsKey(name)) {
                        nValues = nCells;
                        if(variable.getScalarType() != null || variable.getSpatialType().toLowerCase().indexOf("non") >= 0) {
                            nValues = 1;
                        }
                    }
                } else if(variable.isOutputVariable() && seriesOut.containsKey(name)) {
                    nValues = nCells;
                }

                if(nValues > 0) {
                    // 4 bytes per float value
                    heapPointers[index++] = HeapMemLib.heapAlloc(nValues * 4);
                }
            }
        }

        return heapPointers;
    }
}
