package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.FewsDialog;
import nl.ixvodex.fews.util.language.Messages;

import org.apache.log4j.Level;

/**
 * Dialog for entering a log message and its level. The listener receives "apply" (id 1) when a
 * message is submitted and "cancel" (id 0) when the dialog is closed. It reads the values through
 * getLogLevel and getLogText.
 */
public class LogEntriesCreationDialog extends FewsDialog
{
    private JToolBar toolBar;
    private JButton applyButton = new JButton();
    JPanel contentPanel = new JPanel();
    JPanel propertiesPanel = new JPanel();
    JScrollPane scrollPane = new JScrollPane();
    JLabel messageTypeLabel = new JLabel();
    JLabel messageTextLabel = new JLabel();
    JComboBox messageTypeComboBox = new JComboBox();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JEditorPane messageTextEditorPane = new JEditorPane();

    private ActionListener actionListener = null;
    private String logLevelName = "";
    private String logText = "";

    /**
     * Assigned when the class is initialised. The field is still null at that point, so
     * getLanguage loads the bundle here, before any constructor runs init().
     */
    private static Messages messages = getLanguage();

    /**
     * Constructor.
     * @param owner                 owner frame
     * @param modal                 modal
     * @param title                 dialog title
     */
    public LogEntriesCreationDialog(JFrame owner, boolean modal, String title)
    {
        // DONOTHING means the 'X' button only reaches closeDialog through the window listener
        // below, so the listener is always told "cancel".
        super(owner, title, CloseAction.DONOTHING, modal);
        // Stays on top only when modal.
        super.setAlwaysOnTop(modal);

        // Override behaviour when dialog is closed using 'X'.
        this.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                closeDialog();
            }
        });

        try
        {
            // Any checked exception from building the GUI is wrapped, so the constructor declares
            // none.
            init();
            pack();
        }
        catch (Exception e)
        {
            throw new RuntimeException("RuntimeException", e); //$NON-NLS-1$
        }

        // Runs after init(), so the combo box exists. setLogLevels can replace these default
        // entries later.
        initialize();
    } // constructor


    /**
     * Set the ActionListener which is notified upon changes.
     * @param actionListener        listener, must be non-null
     * @throws  IllegalArgumentException    actionListener is null.
     */
    public void setActionListener(ActionListener actionListener)
    {
        if (actionListener == null)
        {
            throw new IllegalArgumentException("Argument 'actionListener' is null."); //$NON-NLS-1$
        }
        this.actionListener = actionListener;
    }


    /**
     * Returns the contentPanel.
     * @return top level JPanel
     */
    public JComponent getGUI()
    {
        return contentPanel;
    }


    /**
     * Returns the status bar as a <code>JComponent</code>. This can be a JPanel,
     * JLabel, JEditorPane or any other swing compatible component.
     * The returned component is added at the bottom of the top level panel.
     * If the component returned is <code>null</code>, no status panel is added.
     *
     * @return status bar, always <code>null</code> for this dialog
     */
    public JComponent getStatusBar()
    {
        return null;
    }


    /**
     * Returns the default button to perform the default action of this <code>Window</code>.
     * Be sure that this button is on the toolbar as well.
     *
     * @return button to perform the default action of this <code>Window</code>
     */
    public JButton getDefaultButton()
    {
        return applyButton;
    }


    /**
     * Returns the ActionListener to open the help topic.
     * @return actionListener to open help topic
     */
    public ActionListener createHelpTopicListener()
    {
        return FewsGuiUtil.createHelpTopicListener(this, 4, "System Monitor"); //$NON-NLS-1$
    }


    /**
     * Returns the command row or tool bar belonging to this <code>Window</code>,
     * or <code>null</code> if no command row is necessary.
     *
     * @return command row or null
     */
    public JToolBar getCommandRow()
    {
        toolBar.setFloatable(false);
        return toolBar;
    }


    /**
     * Called when the user closes the dialog, either by pressing the cancel
     * button or the exit button on the window itself.
     */
    public void closeDialog()
    {
        // The listener is optional here; it may never have been set.
        if (actionListener != null)
        {
            actionListener.actionPerformed(new ActionEvent(this, 0, "cancel")); //$NON-NLS-1$
        }
        super.closeDialog();
    } // closeDialog()


    public static Messages getLanguage()
    {
        // Loads the bundle only while the field is still null.
        if (LogEntriesCreationDialog.messages == null)
        {
            initLanguage();
        }
        return messages;
    }

    /**
     * Initialize the default {@link Messages} instance based on the
     * package of the system monitor.
     */
    private static void initLanguage()
    {
        // Uses the package of SystemMonitorDialog, the same package as this dialog, so both share
        // one "messages" bundle.
        final String packageId = SystemMonitorDialog.class.getPackage().getName();
        LogEntriesCreationDialog.messages = Messages.initLanguage(packageId, "messages"); //$NON-NLS-1$
    }


    /**
     * Creates the content-panel, buttons, etc
     * @throws Exception
     */
    private void init() throws Exception
    {
        contentPanel.setLayout(new BorderLayout());

        propertiesPanel.setLayout(gridBagLayout1);
        messageTypeLabel.setText(messages.getString("LogEntriesCreationDialog.MessageLevel")); //$NON-NLS-1$
        messageTextLabel.setText(messages.getString("LogEntriesCreationDialog.MessageText")); //$NON-NLS-1$
        // pack() in the constructor sizes the dialog from this preferred size.
        contentPanel.setPreferredSize(new Dimension(400, 200));
        this.messageTextEditorPane.setCaretColor(Color.black);
        this.getContentPane().add(contentPanel, BorderLayout.CENTER);
        contentPanel.add(scrollPane, BorderLayout.CENTER);
        scrollPane.getViewport().add(messageTextEditorPane, null);
        // GridBag rows 0 to 2 hold the level label, the combo box and the text label. The ipady of
        // 10 adds height to both labels. The editor pane sits below them in CENTER.
        propertiesPanel.add(messageTypeLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 10));
        propertiesPanel.add(messageTypeComboBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        propertiesPanel.add(messageTextLabel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 10));
        contentPanel.add(propertiesPanel, BorderLayout.NORTH);

        initToolBar();
        showDialog(true, true);

    } // init()


   /**
    * Initialize toolbar within the dialog
    */
    private void initToolBar()
    {
        applyButton.setText(messages.getString("LogEntriesCreationDialog.ApplyButton")); //$NON-NLS-1$
        applyButton.setMnemonic(messages.getMnemonic("LogEntriesCreationDialog.ApplyButton")); //$NON-NLS-1$
        applyButton.setBounds(new Rectangle(370, 506, 168, 23));
        applyButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                applyButtonActionPerformed();
            }
        });

        /* Create a list contain all the required buttons for this form */
        final List buttons = new ArrayList();
        buttons.add(applyButton);

        /* Build a compatible toolbar using the super classes helper method */
        toolBar = super.getStandardCommandRow(buttons, applyButton);
        toolBar.setFloatable(false);

    } // initToolBar()


   /**
    * Initialize members
    */
    private void initialize()
    {
        // WARN is added first, so it becomes the initial selection of the empty combo box.
        this.messageTypeComboBox.addItem(Level.WARN.toString());
        this.messageTypeComboBox.addItem(Level.INFO.toString());

    } // initialize()


   /**
    * Replaces the items of the ComboBox by the given log4j levels.
    */
    public void setLogLevels(Level[] levels)
    {
        // An empty array leaves the combo box empty. Apply then clears the level and notifies
        // nobody. A null array throws NullPointerException.
        messageTypeComboBox.removeAllItems();
        for (Level level : levels)
        {
            messageTypeComboBox.addItem(level.toString());
        }
    }


   /**
    * Handle a click on the apply button.
    * Stores the selected level and entered text and notifies the listener.
    */
    private void applyButtonActionPerformed()
    {
        // Without a selection no message is shown and the stored text is left unchanged.
        Object objLevel = messageTypeComboBox.getSelectedItem();

        if( objLevel != null )
        {
            // Items are always the strings added from Level.toString().
            logLevelName = (String) objLevel;
            // The stored text is trimmed, so text made only of whitespace counts as empty. It is
            // stored even when empty.
            logText = messageTextEditorPane.getText().trim();
            if (logText.length() > 0)
            {
                // The listener is called synchronously and can read getLogLevel/getLogText. The
                // editor is cleared only after a notification, so without a listener the typed
                // text stays.
                if (actionListener != null)
                {
                    actionListener.actionPerformed(new ActionEvent(this, 1, "apply")); //$NON-NLS-1$
                    // Reset text
                    messageTextEditorPane.setText("");
                }
            }
            else
            {
                JOptionPane.showMessageDialog(this, messages.getString("LogEntriesCreationDialog.NoTextEntered"), getTitle(), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
            }
        }
        else
        {
            logLevelName = "";
        }
    } // applyButtonActionPerformed()

    /**
     * Empty before the first apply, and after an apply with no level selected.
     */
    public String getLogLevel()
    {
        return logLevelName;
    }

    /**
     * Trimmed text of the last apply, even after the editor has been cleared.
     */
    public String getLogText()
    {
        return logText;
    }

} // class
