/*
 * Edits double parameters in a property sheet through a plain text field. setValue shows the
 * value's string form, or empty text for null. getValue parses the current text with the separator
 * from TextUtils.getDecimalSeparator. Blank text, or text that fails to parse, yields null rather
 * than an exception.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor;

import com.l2fprod.common.beans.editor.AbstractPropertyEditor;
import com.l2fprod.common.swing.LookAndFeelTweaks;

import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.SwingUtils;

public class DoubleValuePropertyEditor extends AbstractPropertyEditor {

	DoubleValuePropertyEditor() {
		editor = new JTextField();
		SwingUtils.fixDecimalKey(editor);
		((JTextField)editor).setBorder(LookAndFeelTweaks.EMPTY_BORDER);
	}

	@Override
	public void setValue(final Object value) {
		if (value == null) {
			((JTextComponent)editor).setText("");
			return;
		}
		((JTextComponent)editor).setText(String.valueOf(value));
	}

	@Override
	public Double getValue() {
		return parseValue(((JTextField)editor).getText());
	}

	private static Double parseValue(final String text) {
		if (text == null || text.trim().isEmpty())
			return null;
		try {
			return TextUtils.parseDouble(text, TextUtils.getDecimalSeparator());
		} catch (NumberFormatException nfe) {
			return null;
		}
	}
}
