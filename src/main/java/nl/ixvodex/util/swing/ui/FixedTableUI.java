package nl.ixvodex.util.swing.ui;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableUI;

/**
 * The table UI that FewsLookAndFeel installs in place of the look and feel's own ("TableUI"); no
 * part holds the original, so it draws tables as the basic UI does.
 */
public class FixedTableUI extends BasicTableUI {
    public static ComponentUI createUI(JComponent component) {
        return new FixedTableUI();
    }
}
