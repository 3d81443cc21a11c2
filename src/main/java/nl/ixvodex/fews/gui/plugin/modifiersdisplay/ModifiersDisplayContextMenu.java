/*
 * Debug popup menu with two check boxes, both unselected at first, whose toggled state goes to a
 * ModifiersPanel: one shows all module instances, the other all valid time series modifiers. init
 * must be called to set the invoker and panel and to build the items. The listeners exist from
 * construction and do nothing while no panel is set.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

import nl.ixvodex.util.swing.JPopupMenuPlus;

/**
 * ModifiersDisplayContextMenu
 */

public class ModifiersDisplayContextMenu extends JPopupMenuPlus
{
    private ModifiersPanel listener = null;

    /**
     * Rejects a null panel before building anything, so the check boxes added below only appear
     * once the listeners have a target.
     */
    public void init(JComponent invoker, ModifiersPanel listener)
    {
        if (listener == null)
        {
            throw new IllegalArgumentException("listener == null");
        }
        this.listener = listener;

        setInvoker(invoker);

        // initialisation of the menu items
        registerAsDebugMenu();

        setTextPrefixedWithNumber(false);

        JMenuItem menuItem = new JCheckBoxMenuItem("Show all moduleInstance", false);
        menuItem.addActionListener(showAllModulesActionListener);
        add(menuItem);

        menuItem = new JCheckBoxMenuItem("Show all valid timeseries modifiers", false);
        menuItem.addActionListener(showAllValidTimeSeriesModifiersActionListener);
        add(menuItem);
    }

    private ActionListener showAllModulesActionListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            if (listener == null)
            {
                return;
            }
            // The cast holds because this listener is only registered on the check box built in
            // init.
            JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
            listener.enableAllModuleInstances(item.isSelected());
        }
    };

    private ActionListener showAllValidTimeSeriesModifiersActionListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            if (listener == null)
            {
                return;
            }
            JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
            listener.showAllValidTimeSeriesModifiers(item.isSelected());
        }
    };
}
