package nl.ixvodex.fews.gui.plugin;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.FewsStatusBar;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ImageIconProvider;

/**
 * Abstract Base Class for dialogs
 * This class allows the implementation of sub dialogs, one inside the parent dialog.
 */
@SuppressWarnings({"RedundantFieldInitialization", "NonConstantFieldWithUpperCaseName"})
public abstract class FewsPanel extends JPanel implements TitleProvider, ImageIconProvider {
    // Read once per panel. In docking mode the panel gets no Escape binding, no frame close
    // operation and no root pane default button; the default button is focused through a focus
    // listener instead.
    private boolean dockingFramework = GlobalProperties.getBoolean("docking", false);
    private String title = "";
    private ImageIcon imageIcon = null;
    // In non-docking mode this becomes the parent frame's default close operation.
    private FewsDialog.CloseAction closeAction = null;

    /**
     * Indicates whether this panel is disposed.
     */
    private boolean alive = true;

    /**
     * Construct the panel with the given close action.
     *
     * @param title the JFrame/JDialog Title
     * @throws HeadlessException
     */
    public FewsPanel( String title, FewsDialog.CloseAction closeAction) throws HeadlessException {
        setTitle(title);
        this.closeAction = closeAction;
        imageIcon = (ImageIcon)FewsIcons.getIcon(39);
    }

    /**
     * Construct the panel and define the close action to DISPOSE.
     *
     * @param title the JFrame/JDialog Title
     */
    public FewsPanel(String title) {
        this(title, FewsDialog.CloseAction.DISPOSE);
    }

    /**
     * Show a dialog inside a shell.
     * Should be called only once.
     */
    public final void showDialog() {
        // Outside docking mode, the panel must already sit in a frame with a root pane, because
        // the frame and root pane are used here and below.
        if(!dockingFramework) {
            JFrame parent = WindowUtils.getParentFrame(this); 
            parent.setDefaultCloseOperation(closeAction.getValue());
        }
        addCancelByEscapeKey();

        JPanel standardlayout = new JPanel();
        standardlayout.setLayout(new BoxLayout(standardlayout, BoxLayout.Y_AXIS));
        standardlayout.setBorder(FewsDialogUtil.getStandardBorder());

        JComponent component = getGUI();
        if ( component != null) {
            FewsDialogUtil.alignAllX(component, FewsDialogUtil.AlignX.LEFT);
            standardlayout.add(component);
        }

        JToolBar commandRow = getCommandRow();
        if (commandRow != null) {
            standardlayout.add(commandRow);
        }

        JComponent statusBar = getStatusBar();
        if (statusBar != null) {
            FewsDialogUtil.alignAllX(statusBar, FewsDialogUtil.AlignX.LEFT);
            standardlayout.add(statusBar);
        }

        // The layout is replaced and the standard panel is added, so a second call would add a
        // second copy.
        this.setLayout(new BorderLayout());
        this.add(standardlayout, BorderLayout.CENTER);

        if (getDefaultButton() != null) {
            if(dockingFramework) {
                // With no root pane default button in docking mode, focus is passed to the default
                // button when the panel gains focus.
                addFocusListener(new FocusListener() {

                    public void focusGained(FocusEvent e) {
                        getDefaultButton().requestFocusInWindow();
                    }

                    public void focusLost(FocusEvent e) {
                    }

                });
            } else {
                getRootPane().setDefaultButton(getDefaultButton());
            }
        }
        // Pinned so that layouts honouring the maximum size do not stretch the panel beyond its
        // laid-out size.
        setMaximumSize(getPreferredSize());
    }

    public abstract JComponent getGUI();

    public abstract JComponent getStatusBar();

    /**
     * Create a helptopic listener that will be used when the help button is pressed.
     *
     * @return the help topic ActionListener
     */
    public abstract ActionListener createHelpTopicListener();

    public abstract JToolBar getCommandRow();

    /**
     * @return the default dialog button. The default button is the button which is activated when pressing the enter
     *         key.
     */
    public abstract JButton getDefaultButton();

    public JToolBar getStandardCommandRow() {
        return getStandardCommandRow(null);
    }

    // Appends to the caller's list, treating null as empty, giving the order: caller's buttons,
    // Close, Help.
    public JToolBar getStandardCommandRow(List buttons) {
        //create help button
        JButton help = getHelpButton();
        // Create the standard command Row
        JButton close = getCloseButton();
        // create standard command row
        if (buttons == null) {
            buttons = new ArrayList(); // create empty
        }
        // Close and Help in the standard row, always.
        buttons.add(close);
        buttons.add(help);
        return FewsDialogUtil.getStandardCommandRow(buttons);
    }

    // Unlike getStandardCommandRow, no Close or Help button is added.
    public JToolBar getCommandRow(List buttons) {
        // create standard command row
        if (buttons == null) {
            buttons = new ArrayList(); // create empty
        }
        return FewsDialogUtil.getStandardCommandRow(buttons);
    }

    /**
     * @return the button for closing this dialog.
     */
    public JButton getCloseButton() {
        ActionListener actionListener =new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                dispose();
            }
        };
        // In docking mode the close button is tied to the panel itself, otherwise to the root
        // pane.
        if(dockingFramework) {
            return FewsDialogUtil.createCloseButton(this, actionListener);
        } else {
            return FewsDialogUtil.createCloseButton(getRootPane(), actionListener);
        }
    }

    public JButton getHelpButton() {
        return FewsDialogUtil.createHelpButton(this, createHelpTopicListener());
    }

    // The default button is applied only when it is in the given list. A null list never sets one,
    // even though Close and Help are added.
    public JToolBar getStandardCommandRow(List buttons, final JButton defaultButton) {
        JToolBar jToolBar = getStandardCommandRow(buttons);
        if (defaultButton != null) {
            if (buttons != null && buttons.contains(defaultButton)) {
                if(dockingFramework) {
                    addFocusListener(new FocusListener() {

                        public void focusGained(FocusEvent e) {
                            defaultButton.requestFocusInWindow();
                        }

                        public void focusLost(FocusEvent e) {
                        }
    
                    });
                } else {
                    getRootPane().setDefaultButton(defaultButton);
                }
            }
        }
        return jToolBar;
    }

    public FewsStatusBar getStandardStatusBar() {
        FewsStatusBar statusBar = new FewsStatusBar();
        return statusBar;
    }

    /**
     * Make the Escape key equivalent to cancel.
     */
    private void addCancelByEscapeKey() {
        // Docking mode skips this, so Escape does not dispose a docked panel.
        if(!dockingFramework) {
            String CANCEL_ACTION_KEY = "CANCEL_ACTION_KEY";
            int noModifiers = 0;
            KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, noModifiers, false);
            InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            inputMap.put(escapeKey, CANCEL_ACTION_KEY);
            AbstractAction cancelAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            };
            getRootPane().getActionMap().put(CANCEL_ACTION_KEY, cancelAction);
        }
    }

    /**
     * Makes this panel visible.
     */
    public void toFront() {
       setVisible(true); 
    }

    public boolean isAlive() {
        return alive;
    }

    // Only marks the panel as no longer alive; it does not hide or remove it. The Close button and
    // Escape both end here.
    public void dispose() {
        alive = false;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public ImageIcon getImageIcon() {
        return imageIcon;
    }
}
