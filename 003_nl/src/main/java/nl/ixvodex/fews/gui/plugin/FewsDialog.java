package nl.ixvodex.fews.gui.plugin;

import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.explorer.FewsStatusBar;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.App;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ActionAdapter;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.WindowClosingAdapter;

/**
 * This is a frame (JDisposableFrame), not a JDialog. Subclasses supply the content, command row,
 * status bar, help listener and default button, and the show methods stack these top to bottom in
 * a Y-axis BoxLayout.
 */
public abstract class FewsDialog extends JDisposableFrame {

    private final String fTitle;
    /**
     * This flag becomes false only in dispose() and is never reset.
     */
    private boolean alive = true;

    /**
     * This is a typed wrapper over the window close constants. The private constructor limits the
     * values to these three instances.
     */
    public static final class CloseAction {
        public static final CloseAction DONOTHING = new CloseAction(
                JDialog.DO_NOTHING_ON_CLOSE);
        public static final CloseAction DISPOSE = new CloseAction(
                JDialog.DISPOSE_ON_CLOSE);
        public static final CloseAction HIDE = new CloseAction(
                JDialog.HIDE_ON_CLOSE);

        private final int fAction;

        int getValue() {
            return fAction;
        }

        private CloseAction(int pAction) {
            super();
            fAction = pAction;
        }
    }

    /**
     * Create a FewsDialog with the main window as parent and the standard dialog title.
     */
    public FewsDialog() {
        // If the main window is not a JFrame, this cast throws ClassCastException.
        this((JFrame) App.getMainWindow(), Messages
                .get("Global.StandardDialog"), CloseAction.DISPOSE, true);
    }

    /**
     * @param pParentFrame parent
     * @param pTitle       String which is displayed in the title bar
     * @param pCloseAction behavior when the close button is pressed
     *
     * @param modal ignored
     */
    public FewsDialog(JFrame pParentFrame, String pTitle,
                      CloseAction pCloseAction, boolean modal)
            throws HeadlessException {
        super(pTitle);
        // A null pCloseAction throws NullPointerException here.
        setDefaultCloseOperation(pCloseAction.getValue());
        fTitle = pTitle;
        setIconImages(FewsIcons.getFewsIcons());
    }

    /**
     * @param pParentFrame parent
     * @param pTitle       String which is displayed in the title bar
     * @param pCloseAction behavior when the close button is pressed
     */
    public FewsDialog(JFrame pParentFrame, String pTitle,
                      CloseAction pCloseAction) {
        this(pParentFrame, pTitle, pCloseAction, true);
    }

    public FewsDialog(JFrame pParentFrame, String pTitle) {
        this(pParentFrame, pTitle, CloseAction.DISPOSE);
    }
    public FewsDialog(JFrame pParentFrame, String pTitle, boolean pModal) {
        this(pParentFrame, pTitle, CloseAction.DISPOSE, pModal);
    }

    /**
     * Create a FewsDialog.
     */
    public FewsDialog(JDialog pParentDialog, String pTitle,
                      CloseAction pCloseAction, boolean modal)
            throws HeadlessException {
        super(pTitle);
        setDefaultCloseOperation(pCloseAction.getValue());
        fTitle = pTitle;
        setIconImages(FewsIcons.getFewsIcons());
    }

    /**
     * Create a FewsDialog. Close action is DISPOSE
     * @param pParentDialog
     * @param pTitle
     * @param modal
     * @throws HeadlessException
     */
    public FewsDialog(JDialog pParentDialog, String pTitle, boolean modal)
            throws HeadlessException {
        this(pParentDialog, pTitle, CloseAction.DISPOSE, modal);
    }

    /**
     * Shows the GUI followed by the standard command row (close and help buttons).
     *
     * @param pResizable false is the user may not resize this dialog
     * @param pCentered  true if dialog is centered on the screen
     */
    public final void showStandardDialog(boolean pResizable, boolean pCentered) {
        setResizable(pResizable);
        addCancelByEscapeKey();
        // This call is static and process-wide. It sets the decoration hint for every JFrame
        // created afterwards, not just this one.
        JFrame.setDefaultLookAndFeelDecorated(true);
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(FewsDialogUtil.getStandardBorder());
        final JComponent standardPanel = getGUI();
        if (standardPanel != null) {
            // This sets the X alignment of each direct child of the GUI component. Every child
            // must be a JComponent, or alignAllX throws ClassCastException.
            FewsDialogUtil.alignAllX(standardPanel, FewsDialogUtil.AlignX.LEFT);
            panel.add(getGUI());
        }
        panel.add(getStandardCommandRow());
        getContentPane().add(panel);
        // Building the standard row through createCloseButton has already made the close button
        // the root pane's default button. A non-null subclass default replaces it; a null one
        // leaves the close button as default.
        if (getDefaultButton() != null) {
            getRootPane().setDefaultButton(getDefaultButton());
        }

        if (pCentered) {

            FewsDialogUtil.centerAndShow(this);
        } else {
            pack();
            show();
            show();
        }
    }

    /**
     * Shows a resizable standard dialog centered on the screen.
     */
    public final void showStandardDialog() {
        showStandardDialog(true, true);
    }

    /**
     * Shows a standard dialog centered on the screen.
     *
     * @param pResizable false is the user may not resize this dialog
     */
    public final void showStandardDialog(boolean pResizable) {
        showStandardDialog(pResizable, true);
    }

    /**
     * Shows the GUI followed by the command row and the status bar, if present.
     */

    public final void showDialog(boolean pResizable, boolean pCentered) {
        setResizable(pResizable);
        addCancelByEscapeKey();
        // Here the title-bar close also goes through closeDialog, on top of the default close
        // operation set in the constructor. showStandardDialog relies on the close operation
        // alone.
        addWindowListener(new WindowClosingAdapter(
                pWindowEvent -> closeDialog()));
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(FewsDialogUtil.getStandardBorder());
        final JComponent standardPanel = getGUI();
        if (standardPanel != null) {
            FewsDialogUtil.alignAllX(standardPanel, FewsDialogUtil.AlignX.LEFT);
            panel.add(getGUI());
        }
        // A null command row or status bar is left out. Unlike showStandardDialog, no close or
        // help buttons are added automatically.
        final JToolBar commandRow = getCommandRow();
        if (commandRow != null) {
            panel.add(commandRow);
        }
        final JComponent statusBar = getStatusBar();
        if (statusBar != null) {
            FewsDialogUtil.alignAllX(statusBar, FewsDialogUtil.AlignX.LEFT);
            panel.add(getStatusBar());
        }
        getContentPane().add(panel);
        if (getDefaultButton() != null) {
            getRootPane().setDefaultButton(getDefaultButton());
        }
        if (pCentered) {
            FewsDialogUtil.centerAndShow(this);
        } else {
            pack();
            show();
        }
    }

    /**
     * Default dialog frame is resizable and centered on the screen
     */
    public final void showDialog() {
        showDialog(true, true);
    }

    /**
     * @param pResizable indicator whether dialog is resizable
     */
    public final void showDialog(boolean pResizable) {
        showDialog(pResizable, true);
    }

    public abstract JComponent getGUI();

    public abstract JComponent getStatusBar();

    public abstract JToolBar getCommandRow();

    public abstract ActionListener createHelpTopicListener();

    public abstract JButton getDefaultButton();

    public JToolBar getStandardCommandRow() {
        return getStandardCommandRow(null);
    }

    /**
     * Get help buttons for this frame
     *
     * @param pExtraButtons and also add some extra buttons.
     *
     * @return JToolBar row of command buttons
     */
    public JToolBar getStandardCommandRow(List pExtraButtons) {
        // Each call creates fresh buttons and registers Escape and F1 on the root pane again.
        final JButton helpButton = getHelpButton();
        final JButton closeButton = getCloseButton();
        // A non-null pExtraButtons list is modified in place, so it must be mutable. Passing the
        // same list again appends close and help a second time. The final order is the extras,
        // then close, then help.
        List buttons = pExtraButtons != null ? pExtraButtons
                : new ArrayList();
        buttons.add(closeButton);
        buttons.add(helpButton);
        return FewsDialogUtil.getStandardCommandRow(buttons);
    }

    /**
     * Get command buttons for this frame
     *
     * @param pExtraButtons a list of buttons the frame author determines.null means no buttons.
     *
     * @return JToolBar row of command buttons
     */
    public JToolBar getCommandRow(List pExtraButtons) {
        List buttons = pExtraButtons != null ? pExtraButtons
                : new ArrayList();
        return FewsDialogUtil.getStandardCommandRow(buttons);
    }

    public JButton getCloseButton() {
        ActionListener closeListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeDialog();
            }
        };
        // Passing the root pane makes this button the root pane's default button and binds Escape
        // to the listener. That binding and the one from addCancelByEscapeKey both end in
        // closeDialog.
        return FewsDialogUtil.createCloseButton(getRootPane(), closeListener);
    }

    public JButton getHelpButton() {
        ActionListener helpListener = createHelpTopicListener();
        return FewsDialogUtil
                .createHelpButton(getRootPane(), helpListener);
    }

    /**
     * Get help buttons for this frame
     *
     * @param pExtraButtons     plus some extra buttons. null means no extra buttons.
     * @param pDefaultButtonRef if entry of extra buttons, than the default button is set to this
     *
     * @return JToolBar row of command buttons
     */
    public JToolBar getStandardCommandRow(List pExtraButtons,
                                          JButton pDefaultButtonRef) {
        JToolBar buttonRow = getStandardCommandRow(pExtraButtons);
        // The default is set only when the reference is one of the extras. Otherwise the close
        // button stays the default.
        if (pDefaultButtonRef != null && pExtraButtons != null
                && pExtraButtons.contains(pDefaultButtonRef)) {
            // pDefaultButtonRef must be in pExtraButtons list
            getRootPane().setDefaultButton(pDefaultButtonRef);
        }
        return buttonRow;
    }

    public FewsStatusBar getStandardStatusBar() {
        return new FewsStatusBar();
    }

    /**
     * Closes the dialog when the escape key is pressed.
     */
    private void addCancelByEscapeKey() {
        // This string only links the input-map entry to the action-map entry. Both uses must
        // match.
        String CANCEL_ACTION_KEY = "CANCEL_ACTION_KEY";
        int noModifiers = 0;
        KeyStroke escapeKey = KeyStrokes.ESCAPE.getKeyStroke();
        // Binding on the root pane with this condition makes Escape work wherever focus is inside
        // the window.
        InputMap inputMap = getRootPane().getInputMap(
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
        );
        inputMap.put(escapeKey, CANCEL_ACTION_KEY);
        getRootPane().getActionMap().put(CANCEL_ACTION_KEY,
                new ActionAdapter(pActionEvent -> closeDialog()));
    }

    /*
     * Closes the dialog by disposing it.
     */
    public void closeDialog() {
        // The Escape key, the close button and, after showDialog, the title-bar close all come
        // through here. An override changes all of them.
        dispose();
    }

    public boolean isAlive() {
    	return alive;
    }
    
    public void dispose() {
    	alive = false;
    	super.dispose();
    }
    
    /**
     * Restore the window if iconified, center it in the middle of its owner and put it to front.
     */
    public void toFront() {
    	// Only an iconified window has its state changed before centering.
    	if (getState() == Frame.ICONIFIED) {
    		setState(Frame.NORMAL);
    	}
    	WindowUtils.centerToOwner(this);
    	super.toFront();
    }

}  // end class
