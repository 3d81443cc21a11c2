/*
 * A table cell editor on a JFormattedTextField that accepts numbers in a NumberFormat up to a
 * maximum. init installs a NumberFormatter with that maximum and binds Enter to commit valid text.
 * Each edit starts from an empty field, and stopCellEditing beeps and keeps the editor open while
 * the text is not valid.
 */
package nl.ixvodex.util.swing;

import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class NumberEditor extends DefaultCellEditor {

    private JFormattedTextField field;
    private final NumberFormat numberFormat;
    private Double maximum;

    public NumberEditor(double max) {

        super(new JFormattedTextField());
        field = (JFormattedTextField) getComponent();
        // The number format of the default locale is used.
        numberFormat = NumberFormat.getInstance();
        init(max);
    }

    public NumberEditor(NumberFormat aNumberFormat, double max) {
        super(new JFormattedTextField());
        field = (JFormattedTextField) getComponent();
        this.numberFormat = aNumberFormat;
        init(max);
    }

    public NumberEditor(String aPattern, double max) {
        this(new DecimalFormat(aPattern), max);
    }

    private void init(double max) {
        maximum = new Double(max);
        NumberFormatter numFormatter = new NumberFormatter(numberFormat);
        numFormatter.setFormat(numberFormat);
        numFormatter.setMaximum(maximum);

        DefaultFormatterFactory formatterFactory =
            new DefaultFormatterFactory(numFormatter);
        field.setFormatterFactory(formatterFactory);
        field.setHorizontalAlignment(SwingConstants.TRAILING);
        // PERSIST keeps typed text on focus loss without committing or reverting it, so the value
        // is committed only through Enter or stopCellEditing.
        field.setFocusLostBehavior(JFormattedTextField.PERSIST);
        //react when the enter key is pressed
        field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
            "check");
        field.getActionMap().put("check", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (!field.isEditValid()) { //The text is invalid.
                    // DefaultCellEditor listens for this action event and calls stopCellEditing,
                    // which beeps and refuses the invalid text.
                    field.postActionEvent(); //inform the editor
                    return;
                }

                try { //The text is valid,
                    // The value is committed before the event is posted, so stopCellEditing sees
                    // the new value.
                    field.commitEdit(); //use the new value
                    field.postActionEvent(); //stop editing
                } catch (ParseException exc) {
                }
            }
        });
    }

    public void setTableCellEditorFont(Font font) {
        this.field.setFont(font);
    }

    public Component getTableCellEditorComponent(
        JTable table,
        Object value,
        boolean isSelected,
        int row,
        int column) {

        // editorComponent is the text field given to the superclass constructor. The cell value is
        // ignored and the text cleared, so every edit starts empty.
        field = (JFormattedTextField) editorComponent;
        field.setText("");

        return field;
    }

    public boolean stopCellEditing() {

        // Validity includes the maximum: with a maximum of 100, the text "150" is invalid, so the
        // editor beeps and returns false, and the table keeps editing.
        if (field.isEditValid()) { //The text is valid,
            try {
                field.commitEdit();
                return super.stopCellEditing();
            } catch (ParseException exc) {
            }
        }

        Toolkit.getDefaultToolkit().beep();
        return false;
    }
}
