/*
 * Builds a fixed, horizontal explorer toolbar: the map-bean toolbar and a separator come first,
 * then a button for each task descriptor that is a toolbar task and is permitted, then a separator
 * and a help button. A click on a task button finds that button's position in buttons and launches
 * the descriptor at the same position in toolbarTaskDescriptors, so the two arrays must stay
 * aligned index by index. The map buttons can be hidden together with their separator, and dispose
 * is passed on to the map-bean toolbar.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JToolBar;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.libx.openmap.MapBeanToolBar;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ObjectArrayUtils;

/**
 * Explorer toolbar with the map buttons, the permitted toolbar tasks and a help button.
 */
public class FewsToolBar extends JToolBar implements Disposable {
    private final FewsEnvironment environment;
    private FontMetrics metrics;
    private ExplorerTaskDescriptor[] toolbarTaskDescriptors;
    private JButton[] buttons;
    private JButton helpButton;
    private JButton openMapButton = null;
    /**
     * Size of icon buttons, the help button and the separators; text buttons keep this height but
     * get a measured width.
     */
    private Dimension defaultButtonDimension = new Dimension(25, 25);

    final private ExplorerPluginLauncher launcher;
    private MapBeanToolBar mapBeanToolBar;
    private JToolBar.Separator mapBeanSeparator;

    public FewsToolBar(FewsEnvironment environment,
            ExplorerTaskDescriptor[] taskDescriptors,
            ExplorerZoomExtentDescriptors zoomExtentDescriptors,
            ExplorerPluginLauncher launcher) {
        if (taskDescriptors == null)
            throw new IllegalArgumentException("Argument 'taskDescriptors' is null.");
        if (zoomExtentDescriptors == null)
            throw new IllegalArgumentException("Argument 'zoomExtentDescriptors' is null.");
        if (launcher == null) throw new IllegalArgumentException("launcher == null");

        this.environment = environment;
        this.launcher = launcher;
        setFloatable(false);
        // Filtering happens before createButtons runs, because createButtons reads this field.
        this.toolbarTaskDescriptors = createTaskDescriptors(taskDescriptors);

        mapBeanToolBar = new MapBeanToolBar(environment.getExplorerFrame(), environment.getMapBean());
        mapBeanToolBar.setFloatable(false);

        Font font = getFont();
        // Metrics must be ready before createButtons, since createButton measures text labels with
        // them.
        metrics = getFontMetrics(font);

        // BoxLayout respects maximum sizes, so the fixed sizes set through setJButtonDimension
        // hold.
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

        add(mapBeanToolBar);
        mapBeanSeparator = new Separator(defaultButtonDimension);
        add(mapBeanSeparator);

        buttons = createButtons();
        addSeparator(defaultButtonDimension);
        helpButton = createHelpButton();
        add(helpButton);
        setRollover(true);
        setBorderPainted(false);
        setFloatable(false);
    }

    /**
     * Keeps, in input order, only descriptors that are toolbar tasks and whose permission the
     * Permissions singleton grants; an empty input gives an empty array.
     */
    private ExplorerTaskDescriptor[] createTaskDescriptors(final ExplorerTaskDescriptor[] taskDescriptors) {
        ArrayList res = new ArrayList();
        for (int i = 0; i < taskDescriptors.length; i++) {
            ExplorerTaskDescriptor td = taskDescriptors[i];
            if (Permissions.getInstance().hasPermission(td.getPermission()) && td.isToolbarTask()) res.add(td);
        }
        return (ExplorerTaskDescriptor[]) res.toArray(new ExplorerTaskDescriptor[res.size()]);
    }

    private JButton[] createButtons() {
        ArrayList list = new ArrayList();
        for (int i = 0; i < toolbarTaskDescriptors.length; i++) {
            // A separator descriptor adds a visual separator plus a placeholder button that is
            // never added to the toolbar, so index i in buttons still matches index i in
            // toolbarTaskDescriptors.
            if (toolbarTaskDescriptors[i].isSeparator()) {
                addSeparator(defaultButtonDimension);
                JButton button = new JButton();
                list.add(button);
            } else {
                JButton button = createButton(toolbarTaskDescriptors[i]);
                add(button);
                // Only icon buttons get the 3-pixel gap after them; text buttons sit directly
                // against the next component.
                if (button.getIcon()!=null) {
                    add(Box.createRigidArea(new Dimension(3, 0)));
                }
                list.add(button);
            }
        }
        return (JButton[]) list.toArray(new JButton[list.size()]);
    }

    private JButton createButton(ExplorerTaskDescriptor td) {
        int width = (int) defaultButtonDimension.getWidth();
        int height = (int) defaultButtonDimension.getHeight();
        JButton res = new JButton();

        if (td.getIcon() != null) {
            res.setIcon(td.getIcon());
        } else {
            // Text buttons are as wide as their label plus the left and right insets; for example,
            // text 40 wide with insets of 14 and 14 gives 68 by 25.
            width = metrics.stringWidth(td.getText()) + res.getInsets().left + res.getInsets().right;
            res.setText(td.getText());
            // The mnemonic is set only on text buttons, but every button gets its text as a
            // tooltip.
            res.setMnemonic(td.getMnemonic());
        }
        res.setToolTipText(td.getText());
        res.addActionListener(buttonActionListener);

        Dimension dimension = new Dimension(width, height);
        setJButtonDimension(res, dimension);
        return res;
    }


    private JButton createHelpButton() {
        JButton res = new JButton();
        res.setIcon(FewsIcons.getIcon(38));
        res.setToolTipText(Application.getLanguage().getString("Global.Help"));
        res.addActionListener(FewsGuiUtil.createHelpTableOfContentsListener(environment.getExplorerFrame()));
        setJButtonDimension(res, defaultButtonDimension);
        return res;
    }

    /**
     * Setting minimum, maximum and preferred to the same size pins the button at that size in the
     * box layout.
     */
    private void setJButtonDimension(JButton button, Dimension dimension) {
        button.setMaximumSize(dimension);
        button.setMinimumSize(dimension);
        button.setPreferredSize(dimension);
    }

    public void setMapButtonEnabled(boolean enable) {
        if (openMapButton != null)
            openMapButton.setEnabled(enable);
    }

    public void setMapButtonsVisible(boolean visible) {
        // The separator after the map buttons is hidden with them, so no stray separator stays at
        // the start.
        mapBeanToolBar.setVisible(visible);
        mapBeanSeparator.setVisible(visible);
    }

    private ActionListener buttonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // The lookup compares references, and each button object is distinct, so the index
            // found selects the descriptor the button was built from.
            int i = ObjectArrayUtils.indexOfReference(buttons, e.getSource());
            launcher.launch(toolbarTaskDescriptors[i]);
        }
    };

    @Override
    public void dispose() {
        // Only the map-bean toolbar is disposed here.
        mapBeanToolBar.dispose();
    }
}
