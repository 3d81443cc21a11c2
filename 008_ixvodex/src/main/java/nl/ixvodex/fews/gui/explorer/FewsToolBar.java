/*
 * Builds a non-floating horizontal tool bar from the explorer task descriptors. It keeps only
 * toolbar tasks the current user has permission for. Each one becomes an icon or text button, or a
 * separator. An optional map tool bar goes first and a help button goes last. A button click is
 * turned back into its descriptor by array position and handed to the plugin launcher.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolBar;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginRepository;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.libx.openmap.MapBeanToolBar;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.SwingUtils;

public class FewsToolBar extends JToolBar implements Disposable {
    private final FewsEnvironment environment;
    private final FontMetrics metrics;
    private final ExplorerTaskDescriptor[] toolbarTaskDescriptors;
    private final JButton[] buttons;
    /**
     * Base button size of 25 px scaled by the display scaling percentage with integer maths, e.g.
     * 150% gives 25*150/100 = 37 px square.
     */
    private final Dimension defaultButtonDimension = new Dimension(25 * SwingUtils.getDisplayScalingPercentage() / 100, 25 * SwingUtils.getDisplayScalingPercentage() / 100);
    private final ExplorerPluginLauncher launcher;

    /**
     * Maps the clicked button to its descriptor through its index in buttons, which createButtons
     * keeps aligned with toolbarTaskDescriptors. The wait cursor is reset in finally even when
     * launch throws.
     */
    private void buttonActionListener(ActionEvent e) {
        final Object source = e.getSource();
        final int buttonIndex = ObjectArrayUtils.indexOfReference(buttons, source);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            launcher.launch(toolbarTaskDescriptors[buttonIndex]);
        } finally {
            setCursor(null);
        }
    }

    /**
     * Counts toolbar tasks in the unfiltered array, without the permission check applied by
     * createTaskDescriptors.
     */
    private static int determineNumberOfVisibleToolbarTasks(ExplorerTaskDescriptor[] taskDescriptors) {
        if (taskDescriptors == null)
            return 0;

        int numberOfVisibleToolbarTasks = 0;
        for (ExplorerTaskDescriptor taskDescriptor : taskDescriptors)
            if (taskDescriptor.isToolbarTask())
                numberOfVisibleToolbarTasks++;
        return numberOfVisibleToolbarTasks;
    }

    public FewsToolBar(FewsEnvironment environment, ExplorerTaskDescriptor[] tasks, ExplorerPluginLauncher launcher, MapBeanToolBar mapBeanToolBar) {
        Arguments.require.notNull(tasks).notNull(launcher);
        this.environment = environment;
        this.launcher = launcher;

        setFloatable(false);

        toolbarTaskDescriptors = createTaskDescriptors(tasks);
        metrics = this.getFontMetrics(this.getFont());

        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

        // The count decides whether the map tool bar, its separator and the help button are added
        // at all.
        int numberOfVisibleToolbarTasks = determineNumberOfVisibleToolbarTasks(tasks);
        
        if (mapBeanToolBar != null && numberOfVisibleToolbarTasks > 0){
	        add(mapBeanToolBar);
	        addSeparator(defaultButtonDimension);
        }
        // Must run after toolbarTaskDescriptors and metrics are set, because createButtons and
        // createButton read both.
        buttons = createButtons();
        
        if (numberOfVisibleToolbarTasks > 0){
	        addSeparator(defaultButtonDimension);
	        add(createHelpButton());
        }

        setRollover(true);
        setBorderPainted(false);
        setFloatable(false);
    }

    private static ExplorerTaskDescriptor[] createTaskDescriptors(ExplorerTaskDescriptor[] tasks) {
        // The filter keeps a descriptor only when it is a toolbar task and the user's Permissions
        // instance grants its permission.
        return ExplorerTaskDescriptor.clasz.newArrayFromWhere(tasks,
            (ExplorerTaskDescriptor expTaskDesc) -> (
                Permissions.getInstance().hasPermission(expTaskDesc.getPermission()) &&
                expTaskDesc.isToolbarTask()));
    }

    /**
     * Adds the components in descriptor order and returns one JButton per descriptor. A separator
     * entry gets a placeholder that is never added to the bar, so buttons[i] and
     * toolbarTaskDescriptors[i] stay aligned.
     */
    private JButton[] createButtons() {
        ArrayList<JButton> buttonList = new ArrayList<>();

        for (ExplorerTaskDescriptor toolbarTaskDescriptor : toolbarTaskDescriptors) {
            if (toolbarTaskDescriptor.isSeparator()) {
                addSeparator(defaultButtonDimension);
                buttonList.add(new JButton()); // used for button-index calculation
            } else {
                JButton button = createButton(toolbarTaskDescriptor);
                add(button);
                // Adds a 3 px spacer after icon buttons only.
                if (button.getIcon() != null)
                    add(Box.createRigidArea(new Dimension(3, 0)));
                buttonList.add(button);
            }
        }
        return Clasz.jButtons.newArrayFrom(buttonList);    
    }

    /**
     * Icon buttons keep the square default size. Text buttons are as wide as their text plus the
     * left and right insets, and keep the default height. Both kinds use the descriptor text as
     * tooltip.
     */
    private JButton createButton(ExplorerTaskDescriptor toolbarTaskDescriptor) {
        int buttonWidthInPixels = (int) defaultButtonDimension.getWidth();
        int buttonHeightInPixels = (int) defaultButtonDimension.getHeight();
        JButton button = new JButton();
        if (toolbarTaskDescriptor.getButtonType() == ExplorerTaskDescriptor.ButtonType.ICON) {
            Icon icon = toolbarTaskDescriptor.getIcon();
            if (icon == null)
                icon = FewsExplorerPluginRepository.getDefaultIcon(toolbarTaskDescriptor, environment); // get default if none specified
            button.setIcon(icon);
        } else {
            // Only checked when assertions are enabled; otherwise any non-ICON type is treated as
            // TEXT.
            assert toolbarTaskDescriptor.getButtonType() == ExplorerTaskDescriptor.ButtonType.TEXT;
            buttonWidthInPixels = metrics.stringWidth(toolbarTaskDescriptor.getText()) + button.getInsets().left + button.getInsets().right;
            button.setText(toolbarTaskDescriptor.getText());
            button.setMnemonic(toolbarTaskDescriptor.getMnemonic());
        }
        button.setToolTipText(toolbarTaskDescriptor.getText());
        button.addActionListener(new ActionListenerDecorator(this::buttonActionListener));
        setJButtonDimension(button, new Dimension(buttonWidthInPixels, buttonHeightInPixels));        
    	
    	return button;
    }

    private JButton createHelpButton() {
        JButton helpButton = new JButton();
        helpButton.setIcon(FewsIcons.HELP);
        helpButton.setToolTipText(Messages.getGlobal().getString("Global.Help"));
        helpButton.addActionListener(FewsGuiUtil.createHelpTableOfContentsListener(environment.getExplorerFrame()));
        setJButtonDimension(helpButton, defaultButtonDimension);
        return helpButton;
    }

    /**
     * Fixing minimum, maximum and preferred size to one value stops BoxLayout from stretching or
     * shrinking the button.
     */
    private static void setJButtonDimension(JButton button, Dimension dimension) {
        button.setMaximumSize(dimension);
        button.setMinimumSize(dimension);
        button.setPreferredSize(dimension);
    }    
    
    @Override public void dispose() {
    }
}
