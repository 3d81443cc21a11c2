/*
 * Pairs an observed and a forecast threshold event under the id of a forecast module instance, and
 * builds a tooltip text from whichever of the two events are set. Each setter rebuilds the tooltip
 * at once, so getToolTipText always reflects the latest pair. The out-of-criteria flag is kept
 * alongside but does not take part in the tooltip.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

public class ThresholdPair {
    private final String forecastModuleInstanceId;
    /**
     * Either event may stay null; the tooltip then shows "-" for the missing side.
     */
    private ThresholdSkillScoreEvent observed = null;
    private ThresholdSkillScoreEvent forecast = null;
    /**
     * True when the forecast time zero is out of the matching criteria.
     */
    private boolean forecastT0OutOfCriteria = false;
    /**
     * Null until the first call to setObserved or setForecast, because it is only built inside
     * those setters.
     */
    private String toolTipText = null;

    public ThresholdPair(String moduleInstanceId) {
        forecastModuleInstanceId = moduleInstanceId;
    }

    public String getModuleInstanceId() {
        return forecastModuleInstanceId;
    }

    public ThresholdSkillScoreEvent getObserved() {
        return observed;
    }

    public void setObserved(ThresholdSkillScoreEvent observed) {
        this.observed = observed;
        // Rebuilt on every change so the tooltip never shows an event that has since been
        // replaced.
        toolTipText = generateToolTipText();
    }

    public ThresholdSkillScoreEvent getForecast() {
        return forecast;
    }

    public void setForecast(ThresholdSkillScoreEvent forecast) {
        this.forecast = forecast;
        toolTipText = generateToolTipText();
    }

    public String getToolTipText() {
        return toolTipText;
    }

    public void setForecastT0OutOfCriteria(boolean isOutOfCriteria) {
        // Changing this flag leaves the tooltip text as it was.
        this.forecastT0OutOfCriteria = isOutOfCriteria;
    }

    public boolean isForecastT0OutOfCriteria() {
        return forecastT0OutOfCriteria;
    }

    /**
     * Builds four lines: location id, threshold id, observed properties and forecast properties.
     * When both events are set, the location and threshold ids come from the forecast, because its
     * branch runs second and overwrites them. With neither set, the first two lines are empty and
     * the last two read "Observed:  -" and "Forecast:  -".
     */
    private String generateToolTipText() {
        String locationId = "";
        String thresholdId = "";
        StringBuffer obsProperties = new StringBuffer("Observed:  ");
        StringBuffer forProperties = new StringBuffer("Forecast:  ");
        if (observed != null) {
            locationId = "Loc Id: " + observed.getLocationId();
            thresholdId = "Thr Id: " + observed.getThresholdId();
            obsProperties.append(getEventProperties(observed));
        } else {
            obsProperties.append("-");
        }
        if (forecast != null) {
            locationId = "Loc Id: " + forecast.getLocationId();
            thresholdId = "Thr Id: " + forecast.getThresholdId();
            forProperties.append(getEventProperties(forecast));
        } else {
            forProperties.append("-");
        }
        StringBuffer buffer = new StringBuffer(locationId + "\n");
        buffer.append(thresholdId);
        buffer.append("\n");
        buffer.append(obsProperties);
        buffer.append("\n");
        buffer.append(forProperties);
        return buffer.toString();
    }

    /**
     * Gives "<moduleInstanceId>,  <taskRunId>,  <time zero>", with the time zero rendered by
     * ThresholdSkillScoreUtil.formatTime.
     */
    private String getEventProperties(ThresholdSkillScoreEvent event) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(event.getModuleInstanceId());
        buffer.append(",  " + event.getTaskRunId());
        buffer.append(",  " + ThresholdSkillScoreUtil.formatTime(event.getTaskRunTimeZero()));
        return buffer.toString();
    }
}
