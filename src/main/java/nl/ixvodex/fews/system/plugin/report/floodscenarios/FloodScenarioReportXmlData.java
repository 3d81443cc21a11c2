package nl.ixvodex.fews.system.plugin.report.floodscenarios;

import java.text.Format;

import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Per-scenario input for the report: the scenario id, the number format for heights, and the
 * flood-class and height series sets, which stay null until their setters are called. The report
 * treats a null set as having no series, so such a scenario gets empty catchment maps.
 */
public class FloodScenarioReportXmlData {

    TimeSeriesArrays floodClassTimeSeriesArrays = null;
    TimeSeriesArrays heightTimeSeriesArrays = null;
    private final String scenarioId;
    private Format heightNumberFormat;

    public FloodScenarioReportXmlData(String scenarioId, Format heightNumberFormat) {

        this.scenarioId = scenarioId;
        this.heightNumberFormat = heightNumberFormat;
    }

    public TimeSeriesArrays getFloodClassTimeSeriesArrays() {
        return floodClassTimeSeriesArrays;
    }

    public void setFloodClassTimeSeriesArrays(TimeSeriesArrays floodClassTimeSeriesArrays) {
        this.floodClassTimeSeriesArrays = floodClassTimeSeriesArrays;
    }

    public TimeSeriesArrays getHeightTimeSeriesArrays() {
        return heightTimeSeriesArrays;
    }

    public void setHeightTimeSeriesArrays(TimeSeriesArrays heightTimeSeriesArrays) {
        this.heightTimeSeriesArrays = heightTimeSeriesArrays;
    }

    public String getScenarioId() {
        return scenarioId;
    }

    public Format getHeightNumberFormat() {
        return heightNumberFormat;
    }

}
