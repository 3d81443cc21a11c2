/*
 * Provides a plugin panel that, once run with an instance id, builds a PrtfMainModel and a
 * PrtfMainPanel over it, with a command row of a show-from date field and buttons below. Most
 * button handlers delegate to the main panel (remove, show all, edit, run, tune), while tune and
 * approve also open FewsDialog windows for model tuning and scheduling options. run must come
 * first: it stores the environment and creates the widgets every other method uses. Edit and
 * approve start disabled and are toggled through editEnabled and approveEnabled, and dispose
 * closes the main panel and marks the plugin as no longer alive.
 */
package nl.ixvodex.fews.gui.plugin.prtf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.FewsDialog;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.systemmonitor.LogBrowserPanel;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.App;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.DateField;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

public class PrtfDialog extends JPanel implements FewsExplorerPlugin, TitleProvider
{
    private final static Logger log = Logger.getLogger(PrtfDialog.class);

    /**
     * Application env.
     */
    protected FewsEnvironment environment;
    /**
     * Fixed 15-minute step (15 × 60000 = 900000 ms) used by the show-from date field; being
     * static, it is shared by every instance.
     */
    public static TimeStep timeStep = SimpleEquidistantTimeStep.getInstance(15 * 60000);
    /**
     * Stays 0 until setCursorTime is called.
     */
    private long cursorTime; //time for selected profile
    private static Messages messages = PrtfMessages.getLanguage();

    private PrtfMainPanel mainTab;
    private PrtfMainModel mainModel;

    private JToggleButton cmdShowAll;
    private JButton cmdRun, cmdApprove, cmdEdit, cmdRemove;
    private DateField dateField;

    /**
     * Becomes true only when run finishes without a PrtfException; dispose sets it back to false.
     */
    private boolean alive;
    //------------------------
    //general
    //-----------------------
    private String title = messages.getString("PRTFDialog.title");

    /**
     * The arguments string is the instance id handed to PrtfMainModel; an empty string is
     * rejected, and a null one fails on the equalsIgnoreCase call itself.
     */
    public void run(final FewsEnvironment environment, final String arguments)
    {
        if (environment == null)
            throw new IllegalArgumentException("Argument 'environment' is null.");
        if (arguments.equalsIgnoreCase(""))
            throw new IllegalArgumentException(messages.getString("Exception.displayInstance"));

        Window topWindow = App.getMainWindow();
        Cursor cursor = topWindow.getCursor();

        // Shows a wait cursor on the main window while the GUI is built; the saved cursor is
        // restored on both the success and the failure path.
        topWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Must be assigned before initializeGui, because the model and the date field both read
        // the environment.
        this.environment = environment;

        try
        {
            initializeGui(arguments);
        }
        catch (PrtfException e)
        {
            log.error("Error during initialization", e);
            // On failure the cursor is restored, partly built widgets are torn down and alive
            // stays false.
            topWindow.setCursor(cursor);
            dispose();
            return;
        }
        topWindow.setCursor(cursor);

        // Caps the size at the preferred size, which comes from the screen-based content size set
        // in initializeGui.
        setMaximumSize(getPreferredSize());
        alive = true;
    }

    public boolean isAlive()
    {
        return alive;
    }

    public void toFront()
    {
        setVisible(true);
    }

    //Initialization
    private void initializeGui(String instanceId) throws PrtfException
    {
        setLayout(new BorderLayout());

        //------------------------
        //Panel contents
        //------------------------
        JPanel contentPanel = new JPanel();
        add(contentPanel, BorderLayout.CENTER);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Leaves a margin of 30 px wide and 120 px high; on a 1920x1080 screen this gives
        // 1890x960.
        contentPanel.setPreferredSize(new Dimension(
                (int)screenSize.getWidth()-30, (int)screenSize.getHeight()-120));

        contentPanel.setLayout(new BorderLayout());

        // The model is created before the tab because initializeTab passes mainModel to the
        // PrtfMainPanel constructor.
        mainModel = new PrtfMainModel(environment, instanceId);

        // The cast holds because initializeTab always builds a PrtfMainPanel; the name argument
        // only becomes the component name.
        mainTab = (PrtfMainPanel) initializeTab("mainTab");
        contentPanel.add(mainTab, BorderLayout.CENTER);

        //button panel
        contentPanel.add(initializeButtonPanel(), BorderLayout.SOUTH);
    }

    private JComponent initializeTab(String tabName)
    {
        PrtfMainPanel mainPanel = new PrtfMainPanel(this, mainModel);
        mainPanel.setName(tabName);

        return mainPanel;
    }

    private Component initializeButtonPanel()
    {
        List buttons = new ArrayList();

        // Show from field, 24 hours before time zero
        dateField = new DateField((SimpleDateFormat)environment.getDateFormat(), timeStep);
        // 86400000 ms is 24 hours, so the field starts exactly one day before the environment's
        // time zero.
        dateField.setTime(environment.getTimeZero() - 86400000);
        JLabel lblShow = new JLabel(messages.getString("PrtfDialog.showfrom"));
        lblShow.setDisplayedMnemonic(messages.getMnemonic("PrtfDialog.showfrom"));
        lblShow.setLabelFor(dateField);
        JPanel pnlShow = new JPanel(new FlowLayout());
        pnlShow.add(lblShow);
        pnlShow.add(dateField);
        // The order in which items are added to this list is the order they appear in the standard
        // command row.
        buttons.add(pnlShow);

        // Show all button
        cmdShowAll = new JToggleButton(messages.getString("PrtfDialog.showall"));
        cmdShowAll.setMnemonic(messages.getMnemonic("PrtfDialog.showall"));
        cmdShowAll.setSelected(false);
        cmdShowAll.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                showAll_actionPerformed();
            }
        });
        buttons.add(cmdShowAll);

        // Remove button
        cmdRemove = new JButton(messages.getString("PrtfDialog.remove"));
        cmdRemove.setMnemonic(messages.getMnemonic("PrtfDialog.remove"));
        // Remove stays disabled until Show all is selected; showAll_actionPerformed keeps the two
        // in step.
        cmdRemove.setEnabled(false);
        cmdRemove.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                remove_actionPerformed();
            }
        });
        buttons.add(cmdRemove);

        // Tune button
        JButton cmdTune = new JButton(messages.getString("PrtfDialog.tune"));
        cmdTune.setMnemonic(messages.getMnemonic("PrtfDialog.tune"));
        cmdTune.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                tune_actionPerformed();
            }
        });
        buttons.add(cmdTune);

        // The edit button
        cmdEdit = new JButton(messages.getString("PrtfDialog.edit"));
        cmdEdit.setMnemonic(messages.getMnemonic("PrtfDialog.edit"));
        // Enabled only when editEnabled(true) is called.
        cmdEdit.setEnabled(false);
        cmdEdit.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                edit_actionPerformed();
            }
        });
        buttons.add(cmdEdit);

        // The run button
        cmdRun = new JButton(messages.getString("PrtfDialog.run"));
        cmdRun.setMnemonic(messages.getMnemonic("PrtfDialog.run"));
        cmdRun.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                run_actionPerformed();
            }
        });
        buttons.add(cmdRun);

        // The approve/continue button
        cmdApprove = new JButton(messages.getString("PrtfDialog.approve"));
        cmdApprove.setMnemonic(messages.getMnemonic("PrtfDialog.approve"));
        // Enabled only when approveEnabled(true) is called.
        cmdApprove.setEnabled(false);
        cmdApprove.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                approve_actionPerformed();
            }
        });
        buttons.add(cmdApprove);

        // Help and close buttons
        JButton help = getHelpButton();
        JButton close = getCloseButton();
        // Close is added before help, so it appears first in the row.
        buttons.add(close);
        buttons.add(help);

        return FewsDialogUtil.getStandardCommandRow(buttons);
    }

    //Remove selected records
    private void remove_actionPerformed()
    {
        mainTab.removeSelectedRecords();
    }

    private void showAll_actionPerformed()
    {
        // Removal is only allowed while all records are shown.
        cmdRemove.setEnabled(cmdShowAll.isSelected());
        // The date field's time is passed as the start time along with the toggle state.
        mainTab.showAll(cmdShowAll.isSelected(), dateField.getTime());
    }

    private void edit_actionPerformed()
    {
        mainTab.editProfile();
    }

    private void tune_actionPerformed()
    {
        // The same model object is shown editable in the tune dialog and then handed to
        // mainTab.tune.
        PrtfModel currentModel = mainTab.getCurrentModel();
        showTuneDialog(currentModel, true);
        mainTab.tune(currentModel);
    }

    public void dispose()
    {
        // The null check lets dispose run after a failed initialization, and a second call skips
        // closing the already released main panel.
        removeAll();
        if (mainTab != null)
        {
            mainTab.close();
            mainTab = null;
        }
        mainModel = null;
        alive = false;
    }

    private ActionListener createHelpTopicListener()
    {
        // Opens help topic 23, "PRTF Display", relative to the window that contains this panel.
        return FewsGuiUtil.createHelpTopicListener(WindowUtils.getContainingWindow(this), 23, "PRTF Display");
    }

    /**
     * The tab name is ignored; this returns the single main panel, which is null after dispose.
     */
    protected Component getTab(String tabName)
    {
        return mainTab;
    }

    protected void setCursorTime(long time)
    {
        cursorTime = time;
    }

    protected long getCursorTime()
    {
        return cursorTime;
    }

    private void run_actionPerformed()
    {
        mainTab.run();
    }

    private void approve_actionPerformed()
    {
        // Opens the scheduling options for the model's time zero and its current approve workflow.
        showSchedulingOptionsDialog((mainModel.getTimeZero()), mainModel.getCurrentApproveWorkflowDescriptor());
    }

    public void showTuneDialog(PrtfModel model, boolean isEditable)
    {
        PrtfConfig config = mainModel.getPrtfConfig();
        // If a "region" parameter exists, its first item key becomes the region id; otherwise the
        // tune panel gets a null region.
        PrtfParameter parameter = config.getParameter(null, "region");
        String regiondId = null;
        if (parameter != null)
        {
            String[] keys = parameter.getItemKeys();
            regiondId = keys[0];
        }
        final ModelTunePanel comp = new ModelTunePanel(this, regiondId, config.getDisplayOptions());
        comp.initialize(model);
        comp.setEditable(isEditable);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The tune panel fills the screen less 20 px in width and 150 px in height.
        comp.setPreferredSize(new Dimension((int)screenSize.getWidth()-20, (int)screenSize.getHeight()-150));

        // Anonymous dialog with no status bar, an empty custom command row and no default button;
        // its dispose also disposes the tune panel.
        FewsDialog tuneDialog = new FewsDialog()
        {
            public JComponent getGUI()
            {
                return comp;
            }

            public JComponent getStatusBar()
            {
                return null;
            }

            public ActionListener createHelpTopicListener()
            {
                return FewsGuiUtil.createHelpTopicListener(this, 23, "PRTF Display");
            }

            public JToolBar getCommandRow()
            {
                return super.getCommandRow(new ArrayList());
            }

            public JButton getDefaultButton()
            {
                return null;
            }

            public void dispose()
            {
                comp.dispose();
                super.dispose();
            }
        };

        tuneDialog.setAlwaysOnTop(true);
        tuneDialog.showStandardDialog();
    }

    /**
     * Builds an options dialog whose Continue button copies the panel's choices into static fields
     * of PrtfSynchPanel and approves through the main panel.
     */
    public void showSchedulingOptionsDialog(final long timeZero, WorkflowDescriptor validationDescriptor)
    {
        FewsDialog optionsDialog = new FewsDialog()
        {
            // Created as a field of the anonymous dialog, so getGUI and the listener share the
            // same panel instance.
            PrtfSynchPanel comp = new PrtfSynchPanel(timeZero, (SimpleDateFormat)PrtfDialog.this.environment.getDateFormat(), validationDescriptor);

            ActionListener approveListener = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // A non-null task type sets the shared approve flag; mainTab.approve runs only
                    // while that flag is true, and the dialog is disposed in every case.
                    PrtfSynchPanel.task = comp.getTaskType();
                    if (PrtfSynchPanel.task != null)
                        PrtfSynchPanel.approve = true;
                    PrtfSynchPanel.description = comp.getDescription();
                    PrtfSynchPanel.name = comp.getName();
                    if (PrtfSynchPanel.approve)
                        mainTab.approve();
                    dispose();
                }
            };

            public JComponent getGUI()
            {
                return comp;
            }

            public JComponent getStatusBar()
            {
                return null;
            }

            public ActionListener createHelpTopicListener()
            {
                return FewsGuiUtil.createHelpTopicListener(this, 23, "PRTF Display");
            }

            public JToolBar getCommandRow()
            {
                // This button is local to the options dialog and is separate from this class's
                // cmdApprove field.
                JButton cmdApprove = new JButton();
                cmdApprove.setText(messages.getString("PrtfSynchPanel.Continue"));
                cmdApprove.setMnemonic(messages.getMnemonic("PrtfSynchPanel.Continue"));
                cmdApprove.addActionListener(approveListener);

                ArrayList alCustom = new ArrayList();
                alCustom.add(cmdApprove);

                return getStandardCommandRow(alCustom);
            }

            public JButton getDefaultButton()
            {
                return null;
            }
        };
        // Fixed 280x350 size for the options dialog.
        optionsDialog.setPreferredSize(new Dimension(280, 350));
        optionsDialog.setTitle(messages.getString("PrtfSynchPanel.Title"));
        optionsDialog.setAlwaysOnTop(true);
        optionsDialog.showDialog(false, true);
    }

    public void editEnabled(boolean enable)
    {
        cmdEdit.setEnabled(enable);
    }

    public void approveEnabled(boolean enable)
    {
        cmdApprove.setEnabled(enable);
    }

    public FewsEnvironment getEnvironment()
    {
        return environment;
    }

    /**
     * Shows the logs of one task run in a modal 900x500 dialog owned by parent.
     */
    public static void showLogBrowser(JFrame parent, final FewsEnvironment environment, TaskRunDescriptor taskRunDescriptor)
    {
        final JDialog logDialog = new JDialog(parent, messages.getString("PrtfMainPanel.LogBrowser"), true);
        logDialog.setSize(900, 500);
        final Container contentPane = logDialog.getContentPane();
        contentPane.setLayout(new BorderLayout());
        final LogBrowserPanel logPanel = new LogBrowserPanel(logDialog);
        contentPane.add(logPanel, BorderLayout.CENTER);
        logPanel.initialize(environment);
        logPanel.showTaskRunDescriptorLogs(taskRunDescriptor, null);
        // The dialog is modal, so this call blocks until the user closes it; the log panel is then
        // closed and the dialog disposed.
        logDialog.setVisible(true);
        logPanel.close();
        logDialog.dispose();
    }

    public JButton getCloseButton()
    {
        ActionListener actionListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                dispose();
            }
        };
        // The close button calls this panel's dispose, so the main panel is closed and alive
        // becomes false.
        return FewsDialogUtil.createCloseButton(getRootPane(), actionListener);
    }

    public JButton getHelpButton()
    {
        return FewsDialogUtil.createHelpButton(this, createHelpTopicListener());
    }

    /**
     * The title is read from the message bundle when the instance is created.
     */
    public String getTitle()
    {
        return title;
    }
}
