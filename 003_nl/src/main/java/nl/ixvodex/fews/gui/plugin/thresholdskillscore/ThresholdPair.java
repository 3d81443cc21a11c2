/*
 * Pairs an observed and a forecast threshold crossing event for one forecast module instance;
 * either event may be null. Each setter rebuilds the tooltip text, so it always reflects the
 * current pair, and it stays null until the first setter call. SkillScoreIndicators reads the
 * out-of-criteria flag only for pairs that have a forecast but no observation, and it keeps such
 * pairs out of the miss count.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import nl.ixvodex.util.Clasz;

public class ThresholdPair
{

    public static final Clasz<ThresholdPair> clasz = Clasz.get(ThresholdPair.class);

    private final String forecastModuleInstanceId;
    private ThresholdSkillScoreEvent observed = null;
    private ThresholdSkillScoreEvent forecast = null;
    private boolean forecastT0OutOfCriteria = false;
    /**
     * This stays null until setObserved or setForecast is called, and getToolTipText returns it as
     * is.
     */
    private String toolTipText = null;

    public ThresholdPair(String forecastModuleInstanceId)
    {
        this.forecastModuleInstanceId = forecastModuleInstanceId;
    }

    public String getModuleInstanceId()
    {
        return forecastModuleInstanceId;
    }

    public ThresholdSkillScoreEvent getObserved()
    {
        return observed;
    }

    public void setObserved(ThresholdSkillScoreEvent observed)
    {
        this.observed = observed;
        // Regenerating on every set keeps the tooltip in step with whichever events are present.
        toolTipText = generateToolTipText();
    }

    public ThresholdSkillScoreEvent getForecast()
    {
        return forecast;
    }

    public void setForecast(ThresholdSkillScoreEvent forecast)
    {
        this.forecast = forecast;
        toolTipText = generateToolTipText();
    }

    public String getToolTipText()
    {
        return toolTipText;
    }

    /**
     * Set when there is no forecast, because the forecast simulation timezero is not in the current t0 time window.
     *
     * @param forecastT0OutOfCriteria true when out of criteria
     */
    public void setForecastT0OutOfCriteria(boolean forecastT0OutOfCriteria)
    {
        this.forecastT0OutOfCriteria = forecastT0OutOfCriteria;
    }

    /**
     * @return true when there is no forecast because the forecast simulation timezero is not in the current t0 time window.
     */
    public boolean isForecastT0OutOfCriteria()
    {
        return forecastT0OutOfCriteria;
    }

    private String generateToolTipText()
    {
        String locationId = "";
        String thresholdId = "";
        StringBuffer observedText = new StringBuffer("Observed:  ");
        StringBuffer forecastText = new StringBuffer("Forecast:  ");


        // When both events exist, the forecast branch runs second and overwrites these lines, so
        // location and threshold ids come from the forecast. With neither event, both lines stay
        // empty.
        if (observed != null)
        {
            locationId = "Loc Id: " + observed.getLocationId();
            thresholdId = "Thr Id: " + observed.getThresholdId();
            observedText.append(getEventProperties(observed));
        }
        else
            observedText.append("-");

        if (forecast != null)
        {
            locationId = "Loc Id: " + forecast.getLocationId();
            thresholdId = "Thr Id: " + forecast.getThresholdId();
            forecastText.append(getEventProperties(forecast));
        }
        else
            forecastText.append("-");

        // The text has four lines: location, threshold, observed and forecast. A missing event
        // shows as, for example, "Observed:  -".
        StringBuffer sb = new StringBuffer(locationId + "\n");
        sb.append(thresholdId);
        sb.append("\n");
        sb.append(observedText);
        sb.append("\n");
        sb.append(forecastText);
        return sb.toString();
    }

    /**
     * Produces the module instance id, the activity id and the formatted task-run time zero,
     * separated by a comma and two spaces.
     */
    private String getEventProperties(ThresholdSkillScoreEvent skillScoreEvent)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(skillScoreEvent.getModuleInstanceId());
        sb.append(",  " + skillScoreEvent.getSystemActivityDescriptor().getId());
        sb.append(",  " + ThresholdSkillScoreUtil.formatTime(skillScoreEvent.getTaskRunTimeZero()));
        return sb.toString();
    }
}
