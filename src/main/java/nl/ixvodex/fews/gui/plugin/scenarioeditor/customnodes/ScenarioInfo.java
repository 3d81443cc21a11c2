/*
 * Ties a what-if scenario data set to the template it was made from and forms the root of the
 * trace chain used by intervention nodes. It looks up typical profiles by variable and reports
 * whether the data set has unsaved state.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes;

import nl.ixvodex.fews.castor.BasicScenarioTemplateComplexType;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;

public class ScenarioInfo {
    private WhatIfScenarioDataSet whatIfScenarioDataSet;
    private TemplateInfo templateInfo;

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

    public BasicScenarioTemplateComplexType getBasicScenario() {
        // Delegates to the template, so it throws NullPointerException if the scenario was built
        // without one.
        return templateInfo.getBasicScenarioTemplate();
    }

    /**
     * Scans the profile indices in order with an exact, case-sensitive comparison. It returns the
     * first matching index, or -1 when no profile uses the variable or there are none.
     */
    public int getTypicalProfileIndex(String variable) {
        for (int j = 0; j < whatIfScenarioDataSet.getTotalTypicalProfile(); j++) {
            if (whatIfScenarioDataSet.getTypicalProfileVariable(j).equals(variable)) {
                return j;
            }
        }
        return -1;
    }


    /**
     * Any one of the three flags is enough to count as dirty.
     */
    public boolean isDirty() {
        return whatIfScenarioDataSet.isNew()  ||
               whatIfScenarioDataSet.isChanged() ||
               whatIfScenarioDataSet.isVisibilityChanged();

    }

    public String getTraceText() {
        return whatIfScenarioDataSet.getName() + " with template: " + templateInfo.getTraceText();
    }


}
