/*
 * When triggered, stores every row the panel's table flags as new as a what-if scenario in the
 * data store, then disposes the panel.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.panels.scenario;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;

class ScenarioPanel$3 implements ActionListener {
    final FewsEnvironment environment;
    final ScenarioPanel panel;

    ScenarioPanel$3(ScenarioPanel scenarioPanel, FewsEnvironment fewsEnvironment) {
        this.panel = scenarioPanel;
        this.environment = fewsEnvironment;
    }

    public void actionPerformed(ActionEvent event) {
        int rowCount = ScenarioPanel._access$000(this.panel).getRowCount();
        for (int row = 0; row < rowCount; ++row) {
            if (!(ScenarioPanel._access$000(this.panel).isNewRow(row))) continue;
            try {
                WhatIfScenarioComplexType scenarioType = new WhatIfScenarioComplexType();
                String name = (String) ScenarioPanel._access$000(this.panel).getValueAt(row, 0);
                // The name from the row's first column is passed three times to fill the castor
                // object before it is converted into a scenario.
                ScenarioPanel._access$100(scenarioType, name, name, name);
                WhatIfScenario scenario = WhatIfScenario.createFromCastor(scenarioType);
                this.environment.getDataStore().getRuns().getWhatIfScenarioDescriptors().add(this.environment.getSession(), scenario, false);
            } catch (DataStoreException e) {
                // A data store failure stops the loop as an unchecked exception, so later rows are
                // not stored and the panel is not disposed.
                throw new RuntimeException(e);
            }
        }
        this.panel.dispose();
    }
}
