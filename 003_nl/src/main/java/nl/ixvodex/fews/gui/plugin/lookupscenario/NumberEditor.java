package nl.ixvodex.fews.gui.plugin.lookupscenario;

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
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 *
 * A table cell numberformat editor which uses a JFormattedTextField for data editing.
 *
 */
public class NumberEditor extends DefaultCellEditor {
    /**
     * Field initializers run after the superclass constructor, so getComponent() already returns
     * the JFormattedTextField each constructor passes to super; the cast relies on that.
     */
    private JFormattedTextField field = (JFormattedTextField) getComponent();
    private final NumberFormat numberFormat;
    private Double maximum;

    /**
     * Constructs a NumberEditor with a max value.
     *
     * @param max
     *            - the maximum acceptable values
     */
    public NumberEditor(double max) {
        super(new JFormattedTextField());
        numberFormat = NumberFormat.getInstance();
        init(max);
    }

    /**
     * Constructs a NumberEditor with a user-defined NumberFormat and a max limit.
     *
     * @param aNumberFormat
     *            - NumberFormat used to format editor output
     * @param max
     *            - the maximum acceptable values
     */
    public NumberEditor(NumberFormat aNumberFormat, double max) {
        super(new JFormattedTextField());
        numberFormat = aNumberFormat;
        init(max);
      }

    /**
     * Constructs a NumberEditor with a user-defined numberformat and a max limit.
     *
     * @param aPattern
     *            - pattern used to format editor output
     * @param max
     *            - the maximum acceptable values
     */
    public NumberEditor(String aPattern, double max) {
        this(new DecimalFormat(aPattern), max);
    }

    /**
     * Initializes the FormattedTextField.
     *
     */
    private void init(double max) {
        // The formatter rejects values above this maximum, so isEditValid() turns false and
        // editing cannot stop with them.
        maximum = new Double(max);
        NumberFormatter numFormatter = new NumberFormatter(numberFormat);
        numFormatter.setFormat(numberFormat);
        numFormatter.setMaximum(maximum);
        DefaultFormatterFactory formatterFactory = new DefaultFormatterFactory(numFormatter);
        field.setFormatterFactory(formatterFactory);
        field.setHorizontalAlignment(JTextField.TRAILING);
        // PERSIST keeps rejected text in the field on focus loss instead of reverting it, so the
        // user can correct it.
        field.setFocusLostBehavior(JFormattedTextField.PERSIST);

        // react when the user presses Enter while the editor is
        // active. (Tab is handled as specified by
        // JFormattedTextField's focusLostBehavior property.)
        field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                "check");
        field.getActionMap().put("check", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Posting the action also for invalid text routes Enter to stopCellEditing, which
                // beeps and keeps the editor open.
                if (!field.isEditValid()) { // The text is invalid.
                  field.postActionEvent();
                } else
                    try { // The text is valid,
                        field.commitEdit(); // so use it.
                        field.postActionEvent(); // stop editing
                    } catch (ParseException e1) {
                    }

            }

        });
    }

    /**
     * Sets the font for this editor.
     *
     * @param font
     *            - new font
     */
    public void setTableCellEditorFont(Font font) {
        field.setFont(font);
    }

    /**
      * Implements the interface.
      */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        // The text is cleared on every edit start, so the incoming cell value is never shown and
        // the user always types a fresh number.
        field = (JFormattedTextField) editorComponent;
        field.setText("");
        return field;
    }

    /**
     * Connected to the editor component, called by JFormattedTextField
     *
     * @return true if editing was stopped;false otherwise
     */
    @Override
    public boolean stopCellEditing() {
        // Returns false, and the table stays in editing mode, while the text does not parse or
        // exceeds the maximum.
        if (field.isEditValid()) {
            try {
                Toolkit.getDefaultToolkit().beep();
                field.commitEdit();
                return super.stopCellEditing();
            } catch (ParseException e) {
            }
        }
        Toolkit.getDefaultToolkit().beep();
        return false;
    }

}
