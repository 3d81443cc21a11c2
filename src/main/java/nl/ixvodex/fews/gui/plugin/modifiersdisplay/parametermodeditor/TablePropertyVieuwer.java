/*
 * Property editor that shows a table value as its class's simple name in a text field, beside a
 * mini button. Pressing the button opens a CastorTableEditor with editing turned off, so the value
 * can be viewed but not changed here.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor;

import com.l2fprod.common.beans.editor.AbstractPropertyEditor;
import com.l2fprod.common.swing.ComponentFactory;
import com.l2fprod.common.swing.PercentLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.castoreditor.CastorTableEditor;

public class TablePropertyVieuwer extends AbstractPropertyEditor {
    
    /**
     * Holds the value as given; the text field only shows a label derived from it.
     */
    private Object value;
    protected JTextField txtField;
    

    public TablePropertyVieuwer() {

        editor = new JPanel(new PercentLayout(0, 0));
        ((JPanel) editor).add("*", txtField = new JTextField());
        txtField.setOpaque(false);
        JButton editButton;
        ((JPanel) editor).add(editButton = ComponentFactory.Helper.getFactory().createMiniButton());
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showProperty();
            }
        });
        ((JPanel) editor).setOpaque(false);
    }
    public Object getValue() {   return value;}
    /**
     * Keeps the label in step with the value, so setting null leaves the field with null text.
     */
    public void setValue(Object o) {
        value = o;
        txtField.setText(getText(value));
    }
    /**
     * The dialog is titled with the class name and gets the current value. It is disposed as soon
     * as setVisible returns, and nothing is read back from it.
     */
    private void showProperty() {
        String name =  getText(value);
        final CastorTableEditor editor = new CastorTableEditor(null, name+ "  Vieuwer", true);
        editor.setEditable(false);
        editor.setSize(400, 400);
        editor.setValue(value);
        editor.setVisible(true);
        editor.dispose();

        Runtime.getRuntime().gc();
    }
    private String getText(Object value) {
            return value!= null?value.getClass().getSimpleName():null;
    }
}
