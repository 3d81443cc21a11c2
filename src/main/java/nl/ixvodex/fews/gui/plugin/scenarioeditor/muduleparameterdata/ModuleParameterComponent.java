package nl.ixvodex.fews.gui.plugin.scenarioeditor.muduleparameterdata;

import javax.swing.JComponent;

import nl.ixvodex.fews.pi.PiParameter;

/**
 * Interface for a component that edits a module parameter value.
 * There are different components depending on the type of the parameter.
 */

public interface ModuleParameterComponent {
	public JComponent getComponent();
	/**
	 * Returns the parameter after writing the editor's current value into it.
	 */
	public PiParameter getPiParameter();
}
