/*
 * Declares the contract for performance indicators: assessment over maps of time series arrays
 * with their parameter and location lists, configuration through named additional criteria, and a
 * type label that the controller inserts into its debug messages.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.Period;

public interface PerformanceIndicator {


    /**
     * Assessment from a map of series arrays and the task run's time0 alone, with no parameter or
     * location lists.
     */
    public double assessPerformance(Map seriesArrays, long time0)
        throws WorkflowPluginException;

    /**
     * The controller uses this form for module, lead time, threshold timing and peak indicators;
     * isEnsemble is passed as isEnsemble() only for lead time accuracy and false for the others.
     */
    public double assessPerformance(Map seriesInputArrays,
                                    ArrayList inputParametersList,
                                    ArrayList inputLocationsList,
                                    Map seriesOutputArrays,
                                    ArrayList outputParametersList,
                                    ArrayList outputLocationsList,
                                    long time0,
                                    boolean isEnsemble)
            throws WorkflowPluginException;

    /**
     * Used for precipitation performance, where an absolute forecast selection period replaces
     * time0 and the ensemble flag.
     */
    public double assessPerformance(Map seriesInputArrays,
                                    ArrayList inputParametersList,
                                    ArrayList inputLocationsList,
                                    Map seriesOutputArrays,
                                    ArrayList outputParametersList,
                                    ArrayList outputLocationsList,
                                    Period forecastSelectionPeriod)
            throws WorkflowPluginException;

    /**
     * The controller passes the region's threshold groups under the name ThresholdGroups with a
     * null type before assessing.
     */
    public void setAdditionalCriterias(String criteriaName, Object criteriaValue, String criteriaType);

    public String getIndicatorType();}
