package nl.ixvodex.util.swing.ui;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuUI;

/**
 * The menu UI that FewsLookAndFeel installs in place of the look and feel's own ("MenuUI"); it
 * draws menus as the basic UI does.
 */
public class FixedBasicMenuUI extends BasicMenuUI {
    public static ComponentUI createUI(JComponent component) {
        return new FixedBasicMenuUI();
    }
}
