/*
 * Pairs a what-if scenario data set with the template it uses, in final fields. The data set's
 * name serves as the display text and as the start of the trace text.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes;

import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;

public final class ScenarioInfo {

    private final WhatIfScenarioDataSet whatIfScenarioDataSet;
    private final TemplateInfo templateInfo;

    public ScenarioInfo(WhatIfScenarioDataSet whatIfScenarioDataSet, TemplateInfo templateInfo) {
        this.whatIfScenarioDataSet = whatIfScenarioDataSet;
        this.templateInfo = templateInfo;
    }

    public String toString() {
        return whatIfScenarioDataSet.getName();
    }

    public TemplateInfo getTemplateInfo() {
        return templateInfo;
    }

    public WhatIfScenarioDataSet getWhatIfScenarioDataSet() {
        return whatIfScenarioDataSet;
    }

    /**
     * Appends the template's own trace text, so data set S with template T gives "S with template:
     * T".
     */
    public String getTraceText() {
        return whatIfScenarioDataSet.getName() + " with template: " + templateInfo.getTraceText();
    }
}
