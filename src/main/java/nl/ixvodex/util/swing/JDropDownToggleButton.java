package nl.ixvodex.util.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JToggleButton;

import nl.ixvodex.util.LeftAndRightIcons;
import nl.ixvodex.util.swing.dropdownbutton.DropDownButtonModel;

/**
 * Toggle button with a small arrow at the right. A click on the arrow opens the drop-down menu,
 * a click elsewhere toggles the button. The icon is a LeftAndRightIcons of the button icon and the
 * arrow.
 */
public class JDropDownToggleButton extends JToggleButton {
    static final Icon ARROW_ICON = new Icon() {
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

    public JDropDownToggleButton(Icon icon, DropDownButtonModel.Host host) {
        super(new LeftAndRightIcons(icon, ARROW_ICON));
        dropDownButtonModel = new DropDownButtonModel(host);
    }

    public DropDownButtonModel getDropDownButtonModel() {
        return dropDownButtonModel;
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        if (isOnArrow(this, e)) {
            // The arrow only opens the menu; the button itself is not toggled.
            if (e.getID() == MouseEvent.MOUSE_PRESSED && isEnabled())
                dropDownButtonModel.getPopupMenu().show(this, 0, getHeight());
            e.consume();
            return;
        }
        super.processMouseEvent(e);
    }

    static boolean isOnArrow(AbstractButton button, MouseEvent e) {
        return e.getX() >= button.getWidth() - button.getInsets().right - ARROW_ICON.getIconWidth() - 2;
    }
}
