package nl.ixvodex.fews.configeditor.gui.validation;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingConstants;

import nl.ixvodex.fews.configeditor.validation.ValidationMessage;

public class ValidationMessageListCellRenderer extends DefaultListCellRenderer {
    static final ImageIcon errorIcon = new ImageIcon(ValidationMessageListCellRenderer.class.getResource("/nl/ixvodex/fews/configeditor/gui/icons/error.png"));

    public ValidationMessageListCellRenderer(){
        // Keeps the text aligned with the top of the icon when a message wraps.
        setVerticalTextPosition(SwingConstants.TOP);       
    }
      /* This is the only method defined by ListCellRenderer.  We just
       * reconfigure the Jlabel each time we're called.
       */
    public Component getListCellRendererComponent(
        JList list,
        Object value,   // value to display
        int index,      // cell index
        boolean isSelected,   // is the cell selected
        boolean cellHasFocus) // is the cell focused
    {
        // One label is shared by all rows, so the icon from the previous row is removed before
        // painting.
        setIcon(null);
        Object text;
        if (value instanceof ValidationMessage) {
           text = ((ValidationMessage)value).getMessage();
        }
        else {
            text = value;
        }
        // Passes the message text rather than the object, so the label shows the text and not
        // toString().
        Component component = super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
        // Super returns this label, so the icon is set on the returned component. Only
        // ValidationMessage rows get the error icon.
        if (component instanceof JLabel && value instanceof ValidationMessage) {
            setIcon(errorIcon);
        }
        return component;
    }
}
