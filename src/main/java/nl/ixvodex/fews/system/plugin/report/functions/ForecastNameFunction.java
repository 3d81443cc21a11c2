/*
 * Builds a forecast name from the task that produced the first array of a named time series set.
 * The name is the workflow id, then the what-if scenario id if there is one, then the task
 * description if it is non-empty, separated by single spaces. Empty sets, non-simulated series and
 * dummy task runs all yield the no-data text.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ForecastNameFunction extends AbstractFunction {
	public ForecastNameFunction(Template aTemplate) {
        super(aTemplate);
    }

    public String getKey() {
        return "FORECASTNAME";
    }

    public String parse(String[] args) throws Exception {
        String timeSeriesSetId = args[0];
        TimeSeriesArrays timeSeriesArrays = template.getSettingsProvider().getTimeSeriesArrays(timeSeriesSetId);
        if (timeSeriesArrays.isEmpty()) return template.getSettingsProvider().getNoDataAvailableText();
        TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(0);
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
        TimeSeriesType timeSeriesType = header.getTimeSeriesSet().getTimeSeriesType();
        // Only simulated series carry a meaningful producing task. A dummy task run on the header
        // means no real run is behind the data.
        if (!timeSeriesType.isSimulated() || header.getTaskRunDescriptor().isDummy()) {
            //not simulated, or produced by a dummy task run
            return template.getSettingsProvider().getNoDataAvailableText();
        }
        ModuleInstanceRunDescriptor modInstRunDescriptor = header.getModuleInstanceRunDescriptor();
        // The module instance run is checked separately, because its task run descriptor is the
        // one whose task descriptor supplies the name below.
        if (modInstRunDescriptor.getTaskRunDescriptor().isDummy()) {
            return template.getSettingsProvider().getNoDataAvailableText();
        }
        StringBuffer forecastName = new StringBuffer();
        TaskDescriptor taskDescriptor = modInstRunDescriptor.getTaskRunDescriptor().getTaskDescriptor();
        String workflowId = taskDescriptor.getWorkFlowId();
        // The workflow id always opens the name. For example, workflow "Fc", scenario "Wet" and
        // description "Morning" give "Fc Wet Morning"; with no scenario and an empty description
        // the result is just "Fc".
        forecastName.append(workflowId);
        WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskDescriptor.getWhatIfScenarioDescriptor();
        if (whatIfScenarioDescriptor != null) {
            String whatIf = whatIfScenarioDescriptor.getId();
            forecastName.append(" ");
            forecastName.append(whatIf);
        }
        TaskProperties taskProperties = taskDescriptor.getTaskProperties();
        // Both a missing TaskProperties object and a zero-length description leave the name
        // without a trailing space.
        if (taskProperties != null && taskProperties.getDescription().length()>0) {
            forecastName.append(" ");
            forecastName.append(taskProperties.getDescription());
        }
        return forecastName.toString();
    }

    @Override
    public int minArgCount() {
        return 1;
    }

    @Override
    public int maxArgCount() {
        return 1;
    }
}
