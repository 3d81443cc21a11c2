/*
 * Shows a boolean parameter as a check box that starts from the stored value and writes its
 * selection back on commit.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.muduleparameterdata;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import nl.ixvodex.fews.castor.ModuleParameterComplexType;

public class BooleanModuleParameterComponent extends AbstractModuleParameterComponent {
    private JCheckBox checkBox = new JCheckBox();

    public BooleanModuleParameterComponent(ModuleParameterComplexType moduleParameter) {
        super(moduleParameter);
        // The cast and unboxing throw if the stored value is null or not a Boolean.
        checkBox.setSelected((Boolean) piParameter.getValue());
    }

    public JComponent getComponent() {
        return checkBox;
    }

    protected void commit() {
        piParameter.setValue(checkBox.isSelected());
    }
}
