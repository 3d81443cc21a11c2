/*
 * Builds a panel on a BorderLayout with the first component on the west or north edge and the
 * second filling the center. A JLabel on either side is linked to the other component with
 * setLabelFor.
 */
package nl.ixvodex.util.swing;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SwingUtils {

    private SwingUtils()
    {
    }

    public static final JPanel alignHorizontal(final Component a, final Component b)
    {
        return align(a, b, BorderLayout.WEST);
    }

    public static final JPanel alignVertical(final Component a, final Component b)
    {
        return align(a, b, BorderLayout.NORTH);
    }

    private static final JPanel align(final Component a, final Component b, final String alignment)
    {
        JPanel res = new JPanel(new BorderLayout());
        res.add(a, alignment);
        res.add(b, BorderLayout.CENTER);

        // Both positions are checked, so a label passed as the second component is still linked to
        // the first.
        if (a instanceof JLabel)
        {
            JLabel label = (JLabel) a;
            label.setLabelFor(b);
        }
        if (b instanceof JLabel)
        {
            JLabel label = (JLabel) b;
            label.setLabelFor(a);
        }

        return res;
    }
}
