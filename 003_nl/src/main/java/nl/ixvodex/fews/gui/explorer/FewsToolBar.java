/*
 * Builds the explorer toolbar from the configured task descriptors, keeping only the toolbar tasks
 * the user has permission for. Each kept descriptor becomes a fixed-size icon or text button, or a
 * separator. A parallel buttons array lets the shared action listener map a clicked button back to
 * its descriptor, which the plugin launcher then starts. The constructor adds, in order: an
 * optional map toolbar, the task buttons, an optional help button and a trailing separator panel.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginRepository;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.geomap.MapBeanToolBar;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.SwingUtils;

public class FewsToolBar extends JToolBarPlus implements Disposable {

    /**
     * Read once per toolbar instance; only the exact value "true" turns on replacing configured
     * icons with default ones.
     */
    private final boolean overruleConfiguredTaskIconsWithDefaultIcons = TextUtils.equals(System.getProperty("overruleConfiguredTaskIconsWithDefaultIcons"), "true");

    private final FewsEnvironment environment;

    /**
     * Same length and index order as buttons; element i is launched when buttons[i] is pressed.
     */
    private final ExplorerTaskDescriptor[] toolbarTaskDescriptors;
    private final JButton[] buttons;
    private final FontMetrics metrics;
    private final Dimension defaultButtonDimension = new Dimension(SwingUtils.scale(25), SwingUtils.scale(25));
    private final ExplorerPluginLauncher launcher;


    /**
     * The clicked button's index is found by reference identity in buttons. A wait cursor is shown
     * while the launcher runs, and the finally block restores the default cursor even if launching
     * throws.
     */
    private void buttonActionListener(ActionEvent e) {
        final Object sourceButton = e.getSource();
        int buttonIndex = ObjectArrayUtils.indexOfReference(buttons, sourceButton);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            launcher.launch(this.toolbarTaskDescriptors[buttonIndex]);
        } finally {
            setCursor(null);
        }
    }

    /**
     * Counts toolbar tasks in the unfiltered array, without the permission check, so the map
     * toolbar and help button depend on configuration rather than on the user's rights.
     */
    private static int determineNumberOfVisibleToolbarTasks(ExplorerTaskDescriptor[] taskDescriptors) {
        if (taskDescriptors == null) return 0;
        int result = 0;
        for (ExplorerTaskDescriptor td : taskDescriptors) if (td.isToolbarTask()) result++;
        return result;
    }

    public FewsToolBar(FewsEnvironment environment,
                       ExplorerTaskDescriptor[] taskDescriptors,
                       ExplorerPluginLauncher explorerPluginLauncher,
                       MapBeanToolBar panMap) {
        Arguments.require.notNull(taskDescriptors).notNull(explorerPluginLauncher);
        this.environment = environment;
        this.launcher = explorerPluginLauncher;
        this.toolbarTaskDescriptors = createTaskDescriptors(taskDescriptors);
        this.metrics = this.getFontMetrics(this.getFont());
        int numberOfVisibleToolBarTasks = determineNumberOfVisibleToolbarTasks(taskDescriptors);
        // The map toolbar and its separator are only added when the configuration has at least one
        // toolbar task.
        if (panMap != null && numberOfVisibleToolBarTasks > 0) {
            this.add(panMap);
            this.add(new JToolBar.Separator(this.defaultButtonDimension));
        }
        // Buttons are added to the toolbar as they are created, so they follow the map toolbar and
        // precede the help button.
        this.buttons = this.createButtons();
        if (numberOfVisibleToolBarTasks > 0 && FewsGuiUtil.getHelpFile() != null) {
            this.addSeparator(new Dimension(this.defaultButtonDimension.width / 4, this.defaultButtonDimension.height));
            this.add(this.createHelpButton());
        }
        final JPanel doggyTabSeparator = new JPanel();
        doggyTabSeparator.setPreferredSize(new Dimension(SwingUtils.scale(4), this.defaultButtonDimension.height));
        // The separator draws nothing while it is its parent's only component. Otherwise it drops
        // the clip so its vertical lines reach 4 scaled units above and below its bounds.
        doggyTabSeparator.setBorder(new MatteBorder(0, 1, 0, 1, UIManager.getColor("panelBorder")) {
            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                if (getParent().getComponentCount() == 1) return;
                g.setClip(null);
                super.paintBorder(c, g, x, y - SwingUtils.scale(4), width, height + SwingUtils.scale(8));
            }
        });
        this.add(doggyTabSeparator);
    }

    /**
     * Keeps only descriptors that are toolbar tasks and whose permission the current user holds,
     * preserving their order.
     */
    private static ExplorerTaskDescriptor[] createTaskDescriptors(ExplorerTaskDescriptor[] taskDescriptors) {
        return ExplorerTaskDescriptor.clasz.newArrayFromWhere(taskDescriptors, t ->
                Permissions.getInstance().hasPermission(t.getPermission()) && t.isToolbarTask()
        );
    }

    private JButton[] createButtons() {
        final ArrayBuilder<JButton> result = Clasz.jButtons.newArrayBuilder();
        for (ExplorerTaskDescriptor taskDescriptor : this.toolbarTaskDescriptors) {
            if (taskDescriptor.isSeparator()) {
                this.addSeparator(new Dimension(this.defaultButtonDimension.width / 4, this.defaultButtonDimension.height));
                // a placeholder button keeps the indexes of the toolbarTaskDescriptors and the buttons the same
                result.add(new JButton());

            } else {
                // Icon buttons get a 3-pixel rigid gap after them; text-only buttons do not.
                JButton button = createButton(taskDescriptor);
                this.add(button);
                if (button.getIcon() != null) this.add(Box.createRigidArea(new Dimension(3, 0)));
                result.add(button);
            }
        }
        return result.build();
    }

    /**
     * Icon buttons keep the default square size. A configured icon is replaced by the default one
     * when it is missing, or when the override property is on and the task has no exe. Text
     * buttons take the height of the default size and the text width plus the left and right
     * insets; for example, text 60 wide with insets of 14 on each side gives 88. Both kinds use
     * the task text as tooltip.
     */
    private JButton createButton(ExplorerTaskDescriptor td) {
        int buttonWidth = (int) defaultButtonDimension.getWidth();
        int buttonHeight = (int) defaultButtonDimension.getHeight();
        final JButton button = new JButton();
        if (td.getButtonType() == ExplorerTaskDescriptor.ButtonType.ICON) {
            Icon icon = td.getIcon();
            if (icon == null || overruleConfiguredTaskIconsWithDefaultIcons && td.getExe() == null) {
                icon = FewsExplorerPluginRepository.getDefaultIcon(td, this.environment);
            }
            button.setIcon(icon);
        } else {
            assert td.getButtonType() == ExplorerTaskDescriptor.ButtonType.TEXT;
            buttonWidth = metrics.stringWidth(td.getText()) + button.getInsets().left + button.getInsets().right;
            button.setText(td.getText());
            button.setMnemonic(td.getMnemonic());
        }
        button.setToolTipText(td.getText());
        button.addActionListener(new ActionListenerDecorator(this::buttonActionListener));
        setJButtonDimension(button, new Dimension(buttonWidth, buttonHeight));
        return button;
    }

    private JButton createHelpButton() {
        final JButton button = new JButton();
        button.setIcon(FewsIcons.getIcon("help.png"));
        button.setToolTipText(MnemonicUtils.removeMnemonic(Messages.get("Global.Help")));
        button.addActionListener(FewsGuiUtil.createHelpTableOfContentsListener(this.environment.getExplorerFrame()));
        setJButtonDimension(button, this.defaultButtonDimension);
        return button;
    }

    /**
     * Setting minimum, maximum and preferred to the same size stops the toolbar layout from
     * stretching or shrinking the button.
     */
    private static void setJButtonDimension(JButton button, Dimension buttonSizeDimension) {
        button.setMaximumSize(buttonSizeDimension);
        button.setMinimumSize(buttonSizeDimension);
        button.setPreferredSize(buttonSizeDimension);

    }

    // Disposable
    public void dispose() {
        // do Nothing
    }
}
