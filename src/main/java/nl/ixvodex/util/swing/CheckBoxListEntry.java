package nl.ixvodex.util.swing;

import javax.swing.JCheckBox;

/**
 * An entry of a JCheckBoxList: a check box showing a text for the value it stands for. The list
 * draws the entry itself, red when it is marked so.
 */
public class CheckBoxListEntry extends JCheckBox {
    private final Object value;
    private boolean red = false;

    public CheckBoxListEntry(Object value, String text, boolean selected) {
        super(text, selected);
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public boolean isRed() {
        return red;
    }

    public void setRed(boolean red) {
        this.red = red;
    }
}
