/*
 * Write-only task settings for user, description, task type, forecast length, state selection,
 * what-if scenario and whether the forecast is made current; the factory creates them from a
 * workflow descriptor.
 */
package nl.ixvodex.fews.openapi;

public interface TaskProperties {

    void setUserId(String userId);

    void setDescription(String description);

    void setTaskType(TaskType taskType);

    void setForecastLength(long forecastInDuration);

    void setStateSelection(StateSelection stateSelection);

    void setWhatIfScenarioDescriptor(WhatIfScenarioDescriptor scenarioDescriptor);

    void setMakeForecastCurrent(boolean makeForecastCurrent);
}
