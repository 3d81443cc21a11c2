/*
 * Edits a table cell with one of three reused components chosen by the value's runtime type: a
 * centred check box for Boolean, a right-aligned text field for Number, a left-aligned one
 * otherwise. getTableCellEditorComponent records the chosen kind and getCellEditorValue reads it
 * back, so it must follow the component request for the same edit.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.castoreditor;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

class CastorTableCellEditor extends DefaultCellEditor {

  private final JTextField textEditor = new JTextField();
  private final JTextField numberEditor = new JTextField();
  private final JCheckBox checkBox = new JCheckBox();

  /**
   * Set on each getTableCellEditorComponent call; String until the first edit.
   */
  private Class lastValueClass = String.class;


  CastorTableCellEditor() {
    // This superclass field is never one of the three components returned below.
    super(new JTextField());
    textEditor.setHorizontalAlignment(SwingConstants.LEFT);
    numberEditor.setHorizontalAlignment(SwingConstants.RIGHT);
    checkBox.setHorizontalAlignment(SwingConstants.CENTER);
  }


  /**
   * Returns the value contained in the editor.
   */
  @Override
  public Object getCellEditorValue() {
    if (lastValueClass == Boolean.class)
      return checkBox.isSelected();
    else if (lastValueClass == Number.class)
      return numberEditor.getText();
    else
      return textEditor.getText();
  }

  /**
   * Returns an editor component matching the type of the value.
   */
  @Override
  public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,final int row,final int column) {
    if (value instanceof Boolean)   {
      lastValueClass = Boolean.class;
      checkBox.setSelected(((Boolean) value).booleanValue());
      return checkBox;
    }
    else if (value instanceof Number) {
      lastValueClass = Number.class;
      numberEditor.setText(String.valueOf(value));
      return numberEditor;
    }
    else {
      lastValueClass = String.class;
      // String.valueOf turns a null value into the text "null".
      textEditor.setText(String.valueOf(value));
      return textEditor;
    }
  }
}
