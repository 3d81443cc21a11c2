package nl.ixvodex.util.swing;

import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;

import nl.ixvodex.util.LeftAndRightIcons;
import nl.ixvodex.util.swing.dropdownbutton.DropDownButtonModel;

/**
 * Button with a small arrow at the right. A click on the arrow opens the drop-down menu, a click
 * elsewhere presses the button. The plain-button twin of JDropDownToggleButton.
 */
public class JDropDownButton extends JButton {
    private final DropDownButtonModel dropDownButtonModel;

    public JDropDownButton(Icon icon, DropDownButtonModel.Host host) {
        super(new LeftAndRightIcons(icon, JDropDownToggleButton.ARROW_ICON));
        dropDownButtonModel = new DropDownButtonModel(host);
    }

    public DropDownButtonModel getDropDownButtonModel() {
        return dropDownButtonModel;
    }

    /** Opens the drop-down menu below the button. */
    public void showDropDown() {
        dropDownButtonModel.getPopupMenu().show(this, 0, getHeight());
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        if (JDropDownToggleButton.isOnArrow(this, e)) {
            // The arrow only opens the menu; the button itself is not pressed.
            if (e.getID() == MouseEvent.MOUSE_PRESSED && isEnabled())
                dropDownButtonModel.getPopupMenu().show(this, 0, getHeight());
            e.consume();
            return;
        }
        super.processMouseEvent(e);
    }
}
