/*
 * Base for cell editors shown as a text field with a small button beside it. The field takes the
 * remaining width, and the button calls the subclass's edit(). setValue stores the value and shows
 * the subclass's getText form of it. getValue returns the stored object, so typing into the field
 * does not change the result. The editable flag is only stored here, for subclasses to read.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor;

import com.l2fprod.common.beans.editor.AbstractPropertyEditor;
import com.l2fprod.common.swing.ComponentFactory;
import com.l2fprod.common.swing.PercentLayout;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class ParameterCellEditor extends AbstractPropertyEditor implements Editable {
	private Object value = null;
	JTextField txtField;
	boolean editable = true;

	ParameterCellEditor() {
		editor = new JPanel(new PercentLayout(0,0));
        ((JPanel)editor).add("*", txtField=new JTextField());
		txtField.setOpaque(false);
        JButton button;
        ((JPanel)editor).add(button = ComponentFactory.Helper.getFactory().createMiniButton());
        button.addActionListener(this::edit);
        ((JPanel)editor).setOpaque(false);
	}

	private void edit(ActionEvent actionEvent) {
        edit();
    }

    protected abstract void edit();

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(final Object value) {
		this.value = value;
		txtField.setText(getText(this.value));
	}
	
	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

    protected abstract String getText(Object value);
}
