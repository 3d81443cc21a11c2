/*
 * Runs a spatial interpolation function through SpatialInterpolator. It initializes the function,
 * reads its interpolation options and logs their messages. It then either fills gaps in the output
 * series after copying the input values into them, or creates the output series from the inputs
 * plus the region's branches and grids. When the options name a debug file, that file is read from
 * the application bin directory afterwards and its contents are logged at debug level.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.interpolation.SpatialInterpolationOptions;
import nl.ixvodex.fews.system.plugin.interpolation.SpatialInterpolator;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.Function;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialNativeFortranFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class InterpolationSpatialNativeFortranRunner implements TransformationRunner {

    private static final Logger log = Logger.getLogger(InterpolationSpatialNativeFortranRunner.class);

    @Override
    public void runTransformation(TimeSeriesArray limitVariable, TimeSeriesArray[] input, TimeSeriesArray[] output,
                                  CoefficientSetReader reader,
                                  Function function, Period runPeriod,
                                  int configuredOutputFlagIndicator,
                                  InputVariable[] inputVariables,
                                  OutputVariable[] outputVariables, TaskRunDescriptor taskRunDescriptor) throws WorkflowPluginException {
        // The cast sits outside the try, so a function of another type fails with a
        // ClassCastException rather than a WorkflowPluginException.
        InterpolationSpatialNativeFortranFunction interpolationSpatialNativeFortranFunction = (InterpolationSpatialNativeFortranFunction) function;
        // The function is initialized before its options are read, so the options reflect the
        // initialized state.
        interpolationSpatialNativeFortranFunction.init();
        SpatialInterpolationOptions interpolationOptions = interpolationSpatialNativeFortranFunction.getSpatialInterpolationOptions();
        logDebugMessages(interpolationOptions);
        // do the interpolation
        TimeSeriesArrays seriesInputArrays = new TimeSeriesArrays(input);
        TimeSeriesArrays seriesOutputArrays = new TimeSeriesArrays(output);
        // The function's filling flag chooses the mode: filling works in place on the output
        // arrays, while creation writes new output values from the inputs.
        boolean seriesFilling = interpolationSpatialNativeFortranFunction.seriesFilling();
        try {
            if (seriesFilling) {
                // After the copy, each output holds its paired input's values, so the interpolator
                // only has to fill the gaps.
                copyInputArraysToOutputArrays(seriesInputArrays, seriesOutputArrays);
                SpatialInterpolator.seriesFilling(seriesOutputArrays, interpolationOptions);
            } else {
                // Creation draws on the branches and grids of the region configuration; the last
                // two arguments are always null here.
                SpatialInterpolator.seriesCreation(
                        seriesInputArrays,
                        taskRunDescriptor.getRegionConfig().getBranches(),
                        seriesOutputArrays,
                        interpolationOptions, taskRunDescriptor.getRegionConfig().getGrids(), null, null);
            }
        } catch (Exception e) {
            // Any exception from the interpolator, checked or unchecked, is rethrown as a
            // WorkflowPluginException that keeps the original message and cause.
            throw new WorkflowPluginException(e.getMessage(), e);
        }

        // if configured, show debug messages of interpolation is running
        // in debug mode
        String debugFile = interpolationOptions.getDebugFile();
        // The debug file is resolved against App.getBinDir(). Only a failure while closing it
        // reaches this catch, because read errors are handled inside readInterpolationLogFile.
        if (debugFile != null) {
            try {
                readInterpolationLogFile(new File(App.getBinDir(), debugFile));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Since we are not actually calculating but only filling holes we have to copy
     * the input arrays to the output arrays (which will be filled) before calling the
     * interpolator.
     *
     * @param seriesInputArrays of series with data.
     * @param seriesOutputArrays of series in which we want output.
     */
    private void copyInputArraysToOutputArrays(TimeSeriesArrays seriesInputArrays,
                                               TimeSeriesArrays seriesOutputArrays) {
        // Input and output are paired by index and the loop runs over the output count, so the
        // input needs at least as many series as the output.
        for (int i = 0; i < seriesOutputArrays.size(); i++) {
            TimeSeriesArray seriesOutputArray = seriesOutputArrays.get(i);
            TimeSeriesArray seriesInputArray = seriesInputArrays.get(i);
            // copy the input array to the output
            TransformationModuleUtils.overwriteValuesInTargetWithValuesFromSource(seriesInputArray, seriesOutputArray);
        }
    }


    /**
     * When the options carry no messages (null), nothing is logged.
     */
    private void logDebugMessages(SpatialInterpolationOptions interpolationOptions) {
        String[] messages = interpolationOptions.getMessages();
        if (messages != null) {
            for (int i = 0; i < messages.length; i++) {
                String message = messages[i];
                if (log.isDebugEnabled()) log.debug(message);
            }
        }
    }

    /**
     * A file that is missing or unreadable is skipped without any message.
     */
    private void readInterpolationLogFile(File logfile) throws IOException {
        if (logfile.exists() && logfile.canRead()) {
            StringBuffer buffer = new StringBuffer();
            BufferedReader fileReader = null;
            try {
                fileReader = new BufferedReader(new FileReader(logfile));
                String line;
                // Each line is re-terminated with a newline, so the logged text keeps the file's
                // line layout.
                while ((line = fileReader.readLine()) != null)
                    buffer.append(line + "\n");
            } catch (IOException e) {
                // A read error is swallowed here; whatever was read before the error is still
                // logged below.
                if (log.isDebugEnabled()) log.debug("Exception while trying to read debug-file");
            } finally {
                // The reader is closed even after a read error, and a failure while closing
                // propagates as an IOException.
                if (fileReader != null) fileReader.close();
            }
            // The whole file goes out as one debug message.
            if (log.isDebugEnabled()) log.debug(buffer);
        }
    }

}
