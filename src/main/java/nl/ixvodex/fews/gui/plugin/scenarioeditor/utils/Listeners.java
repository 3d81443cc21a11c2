/*
 * Holds the run and save button actions for the scenario editor dialog. Before starting, the run
 * action resolves unsaved changes to the selected scenario through a save, save as or discard
 * prompt. It abandons the run if the prompt is cancelled or if the chosen step fails. It then
 * opens either the scenario run dialog or the manual forecast dialog, depending on the deployment
 * method and the scenario's template type. The save action saves everything in the dialog.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import nl.ixvodex.fews.castor.types.EditorDeploymentStringType;
import nl.ixvodex.fews.gui.plugin.manualforecast.ManualForecastDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.RunDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.ScenarioInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.WorkflowSpecificScenarioTemplateInfo;

import org.apache.log4j.Logger;

public class Listeners 
{
	private static final Logger log = Logger.getLogger(Listeners.class);
	/**
	 * The listener fields are initialised before this body runs, but they read the dialog only
	 * when fired, so it is set by then.
	 */
	public Listeners (ScenarioEditorDialog theParent)
	{
		myScenEditor = theParent;
	}

    private ActionListener runButtonListener = new ActionListener(){
    	public void actionPerformed(ActionEvent e)
		{	
			// before run, check if the scenario has been changed and not saved
			ScenarioInfo scenarioInfo = myScenEditor.getView().getSelectedScenarioInfo();
			if (scenarioInfo.isDirty())
			{
				// Any response other than save, save as or discard ends the action without
				// running.
				SaveOptionDialog.SaveOptionResponse response = SaveOptionDialog.getSaveOption(myScenEditor.getView(), 
						ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.SaveBeforeRun"), 
						ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Title"));
				if (response == SaveOptionDialog.SaveOptionResponse.SAVE)
				{
					boolean saveOK = myScenEditor.saveScenario(scenarioInfo.getWhatIfScenarioDataSet());
					if (!saveOK)
						return;
				}
				else if (response == SaveOptionDialog.SaveOptionResponse.SAVE_AS)
				{
					// Save as and discard may return a different scenario info, and that one is
					// what gets run below.
					scenarioInfo = myScenEditor.saveAs(scenarioInfo);
					if (scenarioInfo == null)
						return;
				}
				else if (response == SaveOptionDialog.SaveOptionResponse.DISCARD)
				{
					scenarioInfo = myScenEditor.discardScenarioChange(scenarioInfo);
					if (scenarioInfo == null)
						return;
				}
				else
					return;
			}
			
			// The run dialog is used only when deployment is not through manual forecast and the
			// template is workflow-specific; every other case opens the manual forecast dialog
			// with an empty string argument.
			if(EditorDeploymentStringType.VIAMANUALFORECAST != myScenEditor.getScenarioEditorModel().getWhatIfScenarioEditorComplexType().getDeploymentMethod() &&
				scenarioInfo.getTemplateInfo() instanceof WorkflowSpecificScenarioTemplateInfo )
    		{
				RunDialog dialog = new RunDialog(myScenEditor,scenarioInfo);
				dialog.setVisible(true);
    		}
			else
			{
				ManualForecastDialog theforecastDialog = new ManualForecastDialog();
				theforecastDialog.run(myScenEditor.getEnvironment(),"");
			}
		}
    };

    // save scenario model
    private ActionListener saveButtonListener = new ActionListener()
    {
    	public void actionPerformed(ActionEvent e)
    	{
    		myScenEditor.saveAll();
		}
     };
	
    private ScenarioEditorDialog myScenEditor;
	
	public ActionListener getRunButtonListener() {
		return runButtonListener;
	}

	public ActionListener getSaveButtonListener() {
		return saveButtonListener;
	}
}
