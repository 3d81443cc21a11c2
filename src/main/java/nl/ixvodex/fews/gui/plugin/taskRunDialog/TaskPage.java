package nl.ixvodex.fews.gui.plugin.taskRunDialog;

import javax.swing.JPanel;

/**
 * The page a task shows on the right of the run dialog; it tells the dialog when its model changed.
 */
public interface TaskPage {
	JPanel getControl();

	TaskGui getTaskGui();

	Editor[] getEditors();

	void addUpdateEventListener(TaskRunDialog listener);

	void removeUpdateEventListener(TaskRunDialog listener);
}
