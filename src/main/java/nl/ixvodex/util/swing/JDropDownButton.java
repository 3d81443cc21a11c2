package nl.ixvodex.util.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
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
    private static final Icon ARROW_ICON = new Icon() {
        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(c.isEnabled() ? Color.BLACK : Color.GRAY);
            int top = y + getIconHeight() / 2 - 1;
            for (int i = 0; i < 3; i++) g.drawLine(x + 1 + i, top + i, x + 5 - i, top + i);
        }

        public int getIconWidth() {
            return 7;
        }

        public int getIconHeight() {
            return 16;
        }
    };

    private final DropDownButtonModel dropDownButtonModel;

    public JDropDownButton(Icon icon, DropDownButtonModel.Host host) {
        super(new LeftAndRightIcons(icon, ARROW_ICON));
        dropDownButtonModel = new DropDownButtonModel(host);
    }

    public DropDownButtonModel getDropDownButtonModel() {
        return dropDownButtonModel;
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        if (e.getX() >= getWidth() - getInsets().right - ARROW_ICON.getIconWidth() - 2) {
            // The arrow only opens the menu; the button itself is not pressed.
            if (e.getID() == MouseEvent.MOUSE_PRESSED && isEnabled())
                dropDownButtonModel.getPopupMenu().show(this, 0, getHeight());
            e.consume();
            return;
        }
        super.processMouseEvent(e);
    }
}
