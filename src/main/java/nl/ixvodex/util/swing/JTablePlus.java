/*
 * A JTable that moves the caret in a text-field cell editor to the end of the text and can clear
 * the shown value for edits started from a key binding. processKeyBinding sets
 * processingKeyBinding around the superclass call, and editCellAt(row, column) copies that flag
 * into overwriteValue, which makes getValueAt return an empty string while the superclass fills
 * the editor. prepareEditor records the editor component for the later focus and caret steps, and
 * an optional listener is told of each edit that starts.
 */
package nl.ixvodex.util.swing;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellEditor;

public class JTablePlus extends JTable {

    private Component editorComponent = null;
    private boolean overwriteValue = false;
    private ActionListener startEditActionListener = null;
    private boolean processingKeyBinding = false;

    private boolean cellEditingEnabled = true;

    /**
     * JTable calls this from its constructor, so the client property is in place before the table
     * is shown.
     */
    protected void initializeLocalVars() {
        super.initializeLocalVars();
        // stop editing when the table loses focus
        this.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    }

    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        int keyCode = e.getKeyCode();
        // Escape while editing cancels the edit and consumes the event, so no other binding for
        // the key runs.
        if (keyCode == KeyEvent.VK_ESCAPE && isEditing()) {
            getCellEditor().cancelCellEditing();
            e.consume();
            return true;
        }

        // editCellAt(row, column) reads this flag to tell an edit started by a key binding from
        // other edits.
        processingKeyBinding = true;
        boolean res = super.processKeyBinding(ks, e, condition, pressed);
        processingKeyBinding = false;
        return res;
    }

    /**
     * Moves the caret of a text-field editor to the end of its text, with no selection; for the
     * text "12.5" both ends are 4, so typing appends.
     */
    private Runnable requestFocusRunnable = new Runnable() {
        public void run() {
            if (editorComponent == null) return;
            if (editorComponent instanceof JTextField) {
                JTextField textField = (JTextField) editorComponent;
                textField.select(textField.getText().length(), textField.getText().length());
            }
        }
    };
    public boolean editCellAt(int row, int column) {
        // The flag covers only the superclass call, during which the editor is prepared and reads
        // the cell through getValueAt; it is cleared afterwards so later reads return the real
        // values.
        overwriteValue = processingKeyBinding;
        boolean res = super.editCellAt(row, column);
        overwriteValue = false;
        return res;
    }

    public boolean editCellAt(int row, int column, EventObject e) {
        boolean res = super.editCellAt(row, column, e);
        // Focus is requested only when the old value is kept; the caret step is queued on the
        // event queue so it runs after the editor has its text.
        if (editorComponent != null && !overwriteValue) editorComponent.requestFocus();
        EventQueue.invokeLater(requestFocusRunnable);

        // The listener hears only edits the superclass actually started, as an ActionEvent with id
        // 0 and command "start edit".
        if (res && startEditActionListener != null)
            startEditActionListener.actionPerformed(new ActionEvent(this, 0, "start edit"));

        return res;
    }

    public Component prepareEditor(TableCellEditor editor, int row, int column) {
        // The component stays stored after removeEditor, so the queued caret step can still see
        // the last editor.
        editorComponent = super.prepareEditor(editor, row, column);
        return editorComponent;
    }

    public void removeEditor() {
        super.removeEditor();
    }

    public Object getValueAt(int row, int column) {
        // While the flag is set, every cell reads as an empty string.
        if (overwriteValue) return "";
        return super.getValueAt(row, column);
    }

    public ActionListener getStartEditActionListener() {
        return startEditActionListener;
    }

    public void setStartEditActionListener(final ActionListener startEditActionListener) {
        this.startEditActionListener = startEditActionListener;
    }

    public boolean isCellEditable(int row, int column) {
        // When editing is disabled, every cell is read-only, whatever the model says.
        if (cellEditingEnabled)
            return super.isCellEditable(row, column);
        else
            return false;
    }

    /** Allows user to enable/disable cell editing (doubleclick) on the JTable */
    public void setCellEditingEnabled(boolean enabled) {
        this.cellEditingEnabled = enabled;
    }
}
