package nl.ixvodex.util.swing;

import java.awt.Dimension;

import javax.swing.JComboBox;

/**
 * A combo box for a tool bar or a flow of controls: it keeps its preferred size, so a tool bar
 * does not stretch it over the free width.
 */
public class JToolBarComboBox<E> extends JComboBox<E> {

    public JToolBarComboBox() {
        super();
    }

    @Override
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }
}
