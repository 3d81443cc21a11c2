/*
 * Runs a spatial interpolation between the flattened input series and the output series, using the
 * options supplied by the function. Functions that take multiple forecasts are rejected, the
 * function is initialised if it is Initializable, and its messages are sent to the debug log. In
 * filling mode the run is marked as gap filling and the interpolator fills the output arrays;
 * otherwise it creates output series from the inputs. If the options name a debug file, its
 * contents are written to the debug log afterwards. Most of the runTransformation parameters are
 * not used here.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSources;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial.SpatialInterpolationOptions;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial.SpatialInterpolator;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleForecastsInputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialNativeFortranFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.lookuptable.LookupTableReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.ratingcurve.RatingCurveReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InterpolationSpatialNativeFortranRunner implements TransformationRunner {

    private static final Logger log = LogManager.getLogger();

    @Override
    public void runTransformation(TimeSeriesArray startForecastTimeSeries, TimeSeriesArrays[] previousForecastTimeSeriesArrays, TimeSeriesArray[] outputTimeSeriesList, CoefficientSetReader coefficientSetReader, Function function, Period defaultStartPeriod, int runId, Variable[] inputVariableList, Variable[] outputVariableList, TaskRunDescriptor taskRunDescriptor, RatingCurveReader rcReader, LookupTableReader lookupTableReader, CustomFlagSources customFlagSources, TimeStep previousForecastTimeStep) throws Exception {

        // Checked first because the next step merges all previous forecast arrays into one plain
        // input list.
        if (function instanceof MultipleForecastsInputFunction) {
            throw new IllegalArgumentException(getClass().getSimpleName() + " cannot handle functions that implement " + MultipleForecastsInputFunction.class.getSimpleName());
        }
        final TimeSeriesArray[] inputTimeSeriesList = TransformationModuleUtils.toSingleList(previousForecastTimeSeriesArrays);

        // The cast fails with ClassCastException for any other function type, so this runner only
        // serves this function class.
        final InterpolationSpatialNativeFortranFunction nativeFortranFunction =
            (InterpolationSpatialNativeFortranFunction) function;

        // init runs before the options are fetched, so any options it prepares are visible below.
        if (function instanceof Initializable) {
            ((Initializable) function).init();
        }
        final SpatialInterpolationOptions options = nativeFortranFunction.getSpatialInterpolationOptions();

        logDebugMessages(options);

        final TimeSeriesArrays inputTimeSeriesArrays = new TimeSeriesArrays(inputTimeSeriesList);
        final TimeSeriesArrays outputTimeSeriesArrays = new TimeSeriesArrays(outputTimeSeriesList);
        if (nativeFortranFunction.seriesFilling()) {
            // The run time is flagged as gap filling only in this mode.
            taskRunDescriptor.getRunTime().setRunningTransformationFillsGaps(true);
            copyInputArraysToOutputArrays(inputTimeSeriesArrays, outputTimeSeriesArrays);
            // Filling works on the output arrays alone, with the given options.
            SpatialInterpolator.seriesFilling(outputTimeSeriesArrays, options);
        } else {
            // Creation mode hands both the input and the output arrays to the interpolator.
            SpatialInterpolator.seriesCreation(inputTimeSeriesArrays, outputTimeSeriesArrays, options, null,  null, Long.MAX_VALUE);
        }

        final String debugFile = options.getDebugFile();
        // The debug file is optional; when it is named, it is looked up in the system temp
        // directory, and an IOException from reading it is rethrown unchecked.
        if (debugFile != null) {
            try {
                final File file = new File(SystemUtils.getTempDir(), debugFile);
                readInterpolationLogFile(file);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void copyInputArraysToOutputArrays(TimeSeriesArrays outputTimeSeriesArrays, TimeSeriesArrays inputTimeSeriesArrays) {
        for (int i = 0; i < inputTimeSeriesArrays.size(); i++) {
            final TimeSeriesArray inputTimeSeriesArray = inputTimeSeriesArrays.get(i);
            final TimeSeriesArray outputTimeSeriesArray = outputTimeSeriesArrays.get(i);
            TransformationModuleUtils.overwriteValuesInTargetWithValuesFromSource(outputTimeSeriesArray, inputTimeSeriesArray);
        }
    }

    /**
     * Messages are logged one by one at debug level; a null message array logs nothing.
     */
    private static void logDebugMessages(SpatialInterpolationOptions options) {
        final String[] messages = options.getMessages();
        if (messages != null) {
            for (int i = 0; i < messages.length; i++) {
                final String message = messages[i];
                if (log.isDebugEnabled()) {
                    log.debug(message);
                }
            }
        }
    }

    /**
     * A missing or unreadable file is ignored. Read errors are logged at debug level and
     * swallowed, so partial contents are still logged; only a failure while closing the reader
     * reaches the caller. The whole file is logged as one debug message, with a newline after each
     * line.
     */
    private static void readInterpolationLogFile(File logFile) throws IOException {
        if (!logFile.exists() || !logFile.canRead()) return;
        final StringBuffer sb = new StringBuffer(20);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(logFile));
            String str;
            while ((str = reader.readLine()) != null) {
                sb.append(str + "\n");
            }
        } catch (IOException e) {
            if (log.isDebugEnabled()) {
                log.debug("Exception while trying to read debug-file");
            }
        } finally {
            if (reader != null) reader.close();
        }
        if (log.isDebugEnabled()) log.debug(sb);
    }
}
