/*
 * Edits table-valued parameters through a flat button labelled "Table..." that opens a
 * CastorTableEditor dialog, sized 700 by 400 and centred on its owner. The dialog gets the current
 * value together with the original table set by setOriginalValue, plus the showOriginalValue and
 * editable flags. After setVisible returns, the dialog's value replaces the stored one and a
 * property change is fired, but only when editable. The dialog is then disposed.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor;

import com.l2fprod.common.beans.editor.AbstractPropertyEditor;

import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import nl.ixvodex.fews.castor.pi.GlobalTableComplexType;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.castoreditor.CastorTableEditor;
import nl.ixvodex.util.WindowUtils;

public class ParameterPropertiesTableEditor extends AbstractPropertyEditor implements Editable {

	/**
	 * Passed to the dialog alongside the value; stays null unless setOriginalValue is called.
	 */
	private GlobalTableComplexType originalValue = null;

	private Object value = null;
	private boolean showOriginalValue = false;
	private boolean editable = true;

	public ParameterPropertiesTableEditor() {
		editor = new JButton();
		((JButton)editor).setBorderPainted(false);
		((JButton)editor).setHorizontalAlignment(SwingUtilities.LEFT);
		((JButton)editor).setMargin(new Insets(0, 0, 0, 0));
		((JButton)editor).setBorderPainted(false);
		((JButton)editor).setFocusPainted(false);
		((JButton)editor).setText("Table...");
		((JButton)editor).addActionListener(this::edit);
    }

	public void setShowOriginalValues(final boolean showOriginalValues) {
		this.showOriginalValue = showOriginalValues;
	}

	private void edit(final ActionEvent event) {
		// Keeps the old value for the property change fired after the dialog closes.
		final Object value = this.value;
		final String title = editable ? "Table Editor" : "Table Viewer";
		final CastorTableEditor dialog = new CastorTableEditor(null, title, true, showOriginalValue);
		dialog.setEditable(editable);
		dialog.setSize(700, 400);
		dialog.setValue(value, originalValue);
		WindowUtils.centerToOwner(dialog);
		dialog.setVisible(true);
		// When not editable, the dialog's result is dropped and the value stays as it was.
		// Otherwise the new value is stored and announced, so the property sheet commits it.
		if (this.editable) {
			this.value = dialog.getValue();
			firePropertyChange(value, this.value);
		}
		dialog.dispose();
		Runtime.getRuntime().gc();
	}

	/**
	 * @param originalValue the originalValue to set
	 */
	public void setOriginalValue(final GlobalTableComplexType originalValue) {
		this.originalValue = originalValue;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(final Object value) {
		this.value = value;
	}

	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
}
