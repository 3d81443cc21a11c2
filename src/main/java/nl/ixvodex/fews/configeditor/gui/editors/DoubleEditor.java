/*
 * Adapts a locale-formatted number field to the Editor interface for Double values.
 */
package nl.ixvodex.fews.configeditor.gui.editors;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JFormattedTextField;

public class DoubleEditor extends JFormattedTextField implements Editor<Double> {

    public DoubleEditor() {
        super(NumberFormat.getNumberInstance());
    }

    public Double getValue() {
        final Object superValue = super.getValue();
        // Parsing may yield another Number type, such as a Long for a typed 3, so it is converted:
        // 3 becomes 3.0, and an unset value stays null.
        return superValue == null ? null : ((Number) superValue).doubleValue();
    }

    public void setEditorValue(final Double value) {
        super.setValue(value);
    }

    public Component getComponent() {
        return this;
    }
}
