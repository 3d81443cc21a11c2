package nl.ixvodex.fews.configeditor.gui.editors;

import java.awt.Component;

import javax.swing.JTextField;

public class StringEditor extends JTextField implements Editor<String> {

    public String getValue() {
        return getText();
    }

    public void setEditorValue(final String value) {
        setText(value);
    }

    public Component getComponent() {
        return this;
    }
}
