/*
 * Edits a parameter as free text, starting from its string form and storing the typed text back on
 * commit.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.muduleparameterdata;

import javax.swing.JComponent;
import javax.swing.JTextField;

import nl.ixvodex.fews.castor.ModuleParameterComplexType;

public class StringModuleParameterComponent extends AbstractModuleParameterComponent {
    /**
     * Field initializers run after the superclass constructor, so piParameter is already set here.
     */
    JTextField textField = new JTextField(piParameter.getStringValue());

    public StringModuleParameterComponent(ModuleParameterComplexType moduleParameter) {
        super(moduleParameter);
    }

    public JComponent getComponent() {
        return textField;
    }

    protected void commit() {
        piParameter.setValue(textField.getText());
    }

}
