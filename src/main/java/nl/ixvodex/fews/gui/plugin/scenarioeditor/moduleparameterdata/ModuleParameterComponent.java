package nl.ixvodex.fews.gui.plugin.scenarioeditor.moduleparameterdata;

import javax.swing.JComponent;

import nl.ixvodex.fews.pi.PiParameter;

/**
 * Common interface that all module-parameter components (gui-element that represents a PiParameter) need to implement.
 */
public interface ModuleParameterComponent {

    public JComponent getComponent();

    /**
     * Implementations copy the edited value into the returned parameter before returning it.
     */
    public PiParameter getPiParameter();
}
