/*
 * Shows a table-valued property read-only in a property sheet: a text field displays the value's
 * simple class name, and a mini button opens a non-editable CastorTableEditor on the value.
 * setValue stores the value and refreshes the text, and getValue returns the stored value
 * unchanged because the viewer never edits it.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor;

import com.l2fprod.common.beans.editor.AbstractPropertyEditor;
import com.l2fprod.common.swing.ComponentFactory;
import com.l2fprod.common.swing.PercentLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.castoreditor.CastorTableEditor;

class TablePropertyViewer extends AbstractPropertyEditor {
	private Object value = null;
	private JTextField txtField;

	public TablePropertyViewer() {
		editor = new JPanel(new PercentLayout(PercentLayout.HORIZONTAL, 0));
		JPanel editorJPanel = (JPanel) editor;
		editorJPanel.add("*", txtField = new JTextField());
		txtField.setOpaque(false);
		JButton button;
		editorJPanel.add(button = ComponentFactory.Helper.getFactory().createMiniButton());
		button.addActionListener(e -> showProperty());
		editorJPanel.setOpaque(false);
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object value) {
		this.value = value;
		txtField.setText(getText(this.value));
	}

	private void showProperty() {
		String text = getText(value);
		CastorTableEditor editor = new CastorTableEditor(null, text + "  Vieuwer", true, false);
		editor.setEditable(false);
		editor.setSize(400, 400);
		editor.setValue(value, null);
		editor.setVisible(true);
		editor.dispose();
		Runtime.getRuntime().gc();
	}

	private static String getText(final Object o) {
		// A null value gives null text.
		return o != null ? o.getClass().getSimpleName() : null;
	}
}
