/*
 * Contract through which the performance indicator controller drives each indicator. The
 * controller reads the type name for logging and passes extra configuration through
 * `setAdditionalCriterias`. It then calls one of the `assessPerformance` overloads with the
 * gathered input and output series.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.Period;

public interface PerformanceIndicator {

    public String getIndicatorType();

    public void setAdditionalCriterias(String criteriaType, Object criteriaObject, String qualifier);

    public double assessPerformance(Map inputVariables, long time0) throws WorkflowPluginException;

    /**
     * Variant used with the task run's time0 and an ensemble flag. Of the shown callers, only
     * module performance indicators have their returned value used.
     */
    public double assessPerformance(
            Map inSeries, ArrayList inUnFiltSeries, ArrayList inNamedSeries,
            Map outSeries, ArrayList outUnFiltSeries, ArrayList outNamedSeries,
            long time0, boolean isEnsemble) throws Exception;


    /**
     * Variant keyed on a forecast selection period instead of time0, used for precipitation
     * performance.
     */
    public double assessPerformance(
            Map inSeries, ArrayList inUnFiltSeries, ArrayList inNamedSeries,
            Map outSeries, ArrayList outUnFiltSeries, ArrayList outNamedSeries,
            Period period) throws WorkflowPluginException;
}
