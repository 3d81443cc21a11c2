/*
 * Contract for a task run dialog editor that holds its XML editor model and refreshes itself from
 * a transformation set or a what-if scenario.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog;

import nl.ixvodex.fews.castor.TaskRunDialogEditorComplexType;
import nl.ixvodex.fews.castor.TransformationSetComplexType;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;

public interface Editor {
	void setModel(final TaskRunDialogEditorComplexType xmlEditor) throws Exception;
	TaskRunDialogEditorComplexType getModel();
	
	void update(final TransformationSetComplexType transformationSet) throws Exception;
	void update(final WhatIfScenario wis);
}
