package nl.ixvodex.fews.gui.plugin.scenarioeditor.utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import nl.ixvodex.fews.castor.types.EditorDeploymentStringType;
import nl.ixvodex.fews.gui.plugin.manualforecast.ManualForecastDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.RunDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.ScenarioInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.WorkflowSpecificScenarioTemplateInfo;

/**
 * This class provides methods which return listeners for certain button actions
 * performed in the <code>ScenarioEditor</code>.
 */
public final class Listeners {

    private final ScenarioEditorDialog scenarioEditorDialog;

    public Listeners(ScenarioEditorDialog scenarioEditorDialog) {
        this.scenarioEditorDialog = scenarioEditorDialog;
    } // constructor

    /**
     * scenarioEditorDialog is only read when the button fires, so this field initializer may run
     * before the constructor body.
     */
    private final ActionListener runButtonListener = new ActionListener() {
        /**
         * Listens to the run action. If the scenario is "dirty", the user is offered the
         * option of saving the scenario first. If the scenario run should continue, either
         * the run dialog or the manual forecast dialog is displayed.
         */
        public void actionPerformed(ActionEvent ae) {

            // A scenario must be selected, or the call below throws NullPointerException.
            ScenarioInfo scenarioInfo = scenarioEditorDialog.getView().getSelectedScenarioInfo();

            if(scenarioInfo.getWhatIfScenarioDataSet().isDirty()) {
                SaveOptionDialog.SaveOptionResponse saveOptionResponse =
                        SaveOptionDialog.getSaveOption(scenarioEditorDialog.getView(), ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.SaveBeforeRun"),
                                ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Title"));

                if(saveOptionResponse == SaveOptionDialog.SaveOptionResponse.SAVE) {
                    if(!scenarioEditorDialog.saveScenario(scenarioInfo.getWhatIfScenarioDataSet())) {
                        // User canceled save scenario so cancel run
                        return;
                    }
                } else if(saveOptionResponse == SaveOptionDialog.SaveOptionResponse.SAVE_AS) {
                    // Save As and discard return the scenario that should run, so scenarioInfo is
                    // replaced.
                    scenarioInfo = scenarioEditorDialog.saveAs(scenarioInfo);
                    if(scenarioInfo == null) {
                        // User canceled save as scenario so cancel run
                        return;
                    }
                } else if(saveOptionResponse == SaveOptionDialog.SaveOptionResponse.DISCARD) {
                    // Discard the unsaved scenario changes and reset view back to
                    // existing scenario
                    scenarioInfo = scenarioEditorDialog.discardScenarioChange(scenarioInfo);

                    if(scenarioInfo == null) {
                        // User canceled discard scenario so cancel run
                        return;
                    }
                } else {
                    // User canceled run
                    return;
                }
            }

            // The run dialog opens only for workflow-specific templates when deployment is not via
            // manual forecast; every other case opens the manual forecast dialog.
            if(EditorDeploymentStringType.VIAMANUALFORECAST != scenarioEditorDialog.getScenarioEditorModel().getWhatIfScenarioEditorComplexType().getDeploymentMethod() &&
                    scenarioInfo.getTemplateInfo() instanceof WorkflowSpecificScenarioTemplateInfo) {

                try {
                    new RunDialog(scenarioEditorDialog, scenarioInfo).setVisible(true);
                } catch(Exception e) {
                  // Checked exceptions are rethrown unchecked on the event thread.
                  throw new RuntimeException(e);
                }
            } else {
                final ManualForecastDialog manualForecastDialog = new ManualForecastDialog();

                try {
                    manualForecastDialog.run(scenarioEditorDialog.getEnvironment(),"");
                } catch(Exception e) {
                    throw new RuntimeException(e);
                }
            }
        } 
    };

    public ActionListener getRunButtonListener() {
        return runButtonListener;
    } // getRunButtonListener()

    private final ActionListener saveButtonListener = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            scenarioEditorDialog.saveAll();
        }
    };
    
    public ActionListener getSaveButtonListener() {
        return saveButtonListener;
    }
    
} // class Listeners
