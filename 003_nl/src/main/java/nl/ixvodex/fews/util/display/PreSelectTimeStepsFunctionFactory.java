/*
 * Builds, from a parsed configuration object, a lookup from each parameter to the kind of
 * time-step pre-selection to use when a series shape is dragged. It then hands out a matching
 * function for a parameter on request. The private constructor reads three lists of entries in a
 * fixed order: peaks and lows, then periodic, then all time steps. It turns each entry into a
 * small AdjustShapeByDraggingConfig holding the function type, time span and auto-select flag.
 * createFunction only reads the map that the constructor filled, and builds a new function object
 * on every call.
 */
package nl.ixvodex.fews.util.display;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.AdjustShapeByDraggingComplexType;
import nl.ixvodex.fews.castor.PreSelectAllTimeStepsComplexType;
import nl.ixvodex.fews.castor.PreSelectIndependedPeaksAndLowsComplexType;
import nl.ixvodex.fews.castor.PreSelectTimeStepsPeriodicallyComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.PreSelectAllTimeStepsFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.UserEditHistory;
import nl.ixvodex.fews.gui.plugin.timeseries.modifiers.PreSelectTimeStepsFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.modifiers.PreSelectTimeStepsOfPeaksAndLowsFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.modifiers.PreSelectTimeStepsPeriodicallyFunction;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.util.ConfigFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class PreSelectTimeStepsFunctionFactory
{
    private static final Logger log = LogManager.getLogger();
    /**
     * Holds at most one entry per Parameter. If a parameter appears more than once, put replaces
     * the earlier entry, so the last one read wins. For example, a periodic entry beats a
     * peaks-and-lows entry for the same parameter, and an all-time-steps entry beats both.
     */
    private final Map<Parameter, AdjustShapeByDraggingConfig> adjustShapeByDraggingConfigs = new HashMap<Parameter, AdjustShapeByDraggingConfig>();

    /**
     * Returns a new function instance on every call; the userEditHistory argument is used only by
     * the peaks-and-lows function.
     */
    public PreSelectTimeStepsFunction createFunction(Parameter parameter, UserEditHistory userEditHistory)
    {
        if(adjustShapeByDraggingConfigs.containsKey(parameter))
        {
            AdjustShapeByDraggingConfig config = adjustShapeByDraggingConfigs.get(parameter);
            if(config.functionType == FunctionType.PEAKS_AND_VALLEYS)
            {
                // Argument order differs between the function types: here it is time span,
                // history, auto-select, while the periodic function takes auto-select first and
                // then the time span.
                return new PreSelectTimeStepsOfPeaksAndLowsFunction(config.timeSpan,
                    userEditHistory, config.autoSelect);
            }
            if(config.functionType == FunctionType.PERIODICALLY)
            {
                return new PreSelectTimeStepsPeriodicallyFunction(config.autoSelect, config.timeSpan);
            }
            if(config.functionType == FunctionType.ALL_TIME_STEPS)
            {
                // The all-time-steps function receives only the auto-select flag, so the
                // placeholder time span stored for it is never passed on.
                return new PreSelectAllTimeStepsFunction(config.autoSelect);
            }
        }
        // The three checks above cover every FunctionType value, so this is reached only for
        // parameters that have no entry.
        return PreSelectTimeStepsFunction.NONE;
    }

    /**
     * The only way to create a factory; it forwards to the private constructor, which does all the
     * parsing.
     */
    public static PreSelectTimeStepsFunctionFactory createFromCastor(AdjustShapeByDraggingComplexType config,
        RegionParameters parameters)
    {
        return new PreSelectTimeStepsFunctionFactory(config, parameters);
    }

    private PreSelectTimeStepsFunctionFactory(AdjustShapeByDraggingComplexType config, RegionParameters parameters)
    {
        int count = config.getPreSelectIndependedPeaksAndLowsCount();
        for(int i = 0; i < count; i++)
        {
            PreSelectIndependedPeaksAndLowsComplexType localConfig = config.getPreSelectIndependedPeaksAndLows(i);
            Parameter parameter = parameters.get(localConfig.getParameterId());
            // Stays 0 if the span cannot be converted: the error is logged and the entry is still
            // stored with a zero span.
            long timeSpan = 0;
            try
            {
                timeSpan = CastorUtils.createTimeSpanFromCastor(localConfig.getSelectionTimeSpan(), ConfigFile.NONE);
            }
            catch(Exception e)
            {
                log.error(e);
            }
            // Auto-select defaults to true when the configuration entry leaves the flag out.
            boolean autoSelect = true;
            if(localConfig.hasAutoSelectTimeSteps())
            {
                autoSelect = localConfig.getAutoSelectTimeSteps();
            }
            AdjustShapeByDraggingConfig currentConfig = new AdjustShapeByDraggingConfig(autoSelect, timeSpan, FunctionType.PEAKS_AND_VALLEYS);
            // put returns the entry it replaced, so a non-null result means the parameter was
            // configured before; the new entry is kept.
            AdjustShapeByDraggingConfig overwritten = adjustShapeByDraggingConfigs.put(parameter, currentConfig);
            if(overwritten != null)  //there was another already configured!
            {
                log.error("Config error: there are multiple configurations found for parameter:" + parameter + " in the TimeSeriesDisplayConfig.xml file for graphical editing!");
            }
        }

        // Reuses count for the second list; entries read here can replace peaks-and-lows entries
        // for the same parameter.
        count = config.getPreSelectTimeStepsPeriodicallyCount();
        for(int i = 0; i < count; i++)
        {
            PreSelectTimeStepsPeriodicallyComplexType localConfig = config.getPreSelectTimeStepsPeriodically(i);
            long timeSpan = 0;
            try
            {
                timeSpan = CastorUtils.createTimeSpanFromCastor(localConfig.getTimeSpan(), ConfigFile.NONE);
            }
            catch(Exception e)
            {
                log.error(e);
            }
            Parameter parameter = parameters.get(localConfig.getParameterId());
            boolean autoSelect = true;
            if(localConfig.hasAutoSelectTimeSteps())
            {
                autoSelect = localConfig.getAutoSelectTimeSteps();
            }
            AdjustShapeByDraggingConfig currentConfig = new AdjustShapeByDraggingConfig(autoSelect, timeSpan, FunctionType.PERIODICALLY);
            AdjustShapeByDraggingConfig overwritten = adjustShapeByDraggingConfigs.put(parameter, currentConfig);
            if(overwritten != null)  //there was another already configured!
            {
                log.error("Config error: there are multiple configurations found for parameter:" + parameter + " in the TimeSeriesDisplayConfig.xml file for graphical editing!");
            }
        }

        // Read last, so an entry here replaces any earlier entry for the same parameter.
        count = config.getPreSelectedAllTimeStepsCount();
        for(int i = 0; i < count; i++)
        {
            PreSelectAllTimeStepsComplexType localConfig = config.getPreSelectedAllTimeSteps(i);
            Parameter parameter = parameters.get(localConfig.getParameterId());
            boolean autoSelect = true;
            if(localConfig.hasAutoSelectTimeSteps())
            {
                autoSelect = localConfig.getAutoSelectTimeSteps();
            }
            // Long.MIN_VALUE fills the time-span slot only; createFunction never reads it for this
            // type.
            AdjustShapeByDraggingConfig currentConfig = new AdjustShapeByDraggingConfig(autoSelect, Long.MIN_VALUE, FunctionType.ALL_TIME_STEPS);
            AdjustShapeByDraggingConfig overwritten = adjustShapeByDraggingConfigs.put(parameter, currentConfig);
            if(overwritten != null)  //there was another already configured!
            {
                log.error("Config error: there are multiple configurations found for parameter:" + parameter + " in the TimeSeriesDisplayConfig.xml file for graphical editing!");
            }
        }
    }

    /**
     * One value per pre-selection strategy; createFunction picks the function class from it.
     */
    private enum FunctionType
    {
        PEAKS_AND_VALLEYS,
        PERIODICALLY,
        ALL_TIME_STEPS
    }

    /**
     * Plain holder, set once in its constructor and afterwards only read by createFunction.
     */
    private static final class AdjustShapeByDraggingConfig
    {
        boolean autoSelect;
        long timeSpan;
        FunctionType functionType;

        private AdjustShapeByDraggingConfig(boolean autoSelect, long timeSpan, FunctionType functionType)
        {
            this.autoSelect = autoSelect;
            this.timeSpan = timeSpan;
            this.functionType = functionType;
        }
    }

}
