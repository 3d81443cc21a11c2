/*
 * Resolves the FORECASTNAME template function from the header of the series named by args[0]. It
 * builds text from the task that produced the run: the workflow id, then the what-if scenario's
 * user-defined id when one is set, then the task description when non-empty, separated by single
 * spaces. A missing series gives the no-data text, as does a series that is not simulated or whose
 * task run or module run's task run is a dummy.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class ForecastNameFunction implements TemplateFunction, VariableIdProvider {
    private final Template template;

    public ForecastNameFunction(Template template) {
        this.template = template;
    }

    public String getVariableId(String[] args) {
        return args[0];
    }

    public String getKey() {
        return "FORECASTNAME";
    }

    public String parse(String[] args) throws Exception {

        TimeSeriesArray timeSeries = FunctionUtils.getTimeSeriesArray(template, args[0]);
        if (timeSeries == null)
            return template.getSettingsProvider().getNoDataAvailableText();

        // The header is cast to FewsTimeSeriesHeader, so a series with any other header type fails
        // here with ClassCastException.
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
        ModuleRunDescriptor moduleRun;
        // Evaluation order matters: moduleRun is assigned only when the first two tests are false,
        // and it is used only after the whole condition is false, so it is always set by then.
        if (!header.getTimeSeriesType().isSimulated() ||
                header.getTaskRunDescriptor().isDummy() ||
                (moduleRun = header.getModuleRunDescriptor()).getTaskRunDescriptor().isDummy())
            return template.getSettingsProvider().getNoDataAvailableText();

        TaskDescriptor task = moduleRun.getTaskRunDescriptor().getTaskDescriptor();
        StringBuffer sb = new StringBuffer();
        sb.append(task.getWorkflowId());
        WhatIfScenarioDescriptor whatIfScenario = task.getWhatIfScenarioDescriptor();
        if(whatIfScenario != WhatIfScenarioDescriptor.NONE) {
            String scenarioId = whatIfScenario.getUserDefinedId();
            sb.append(' ').append(scenarioId);
        }
        String description = task.getDescription();
        if(description != null && !description.isEmpty())
            sb.append(' ').append(description);
        return sb.toString();
    }

    public int minArgCount() {
        return 0;
    }

    public int maxArgCount() {
        return 1;
    }
}
