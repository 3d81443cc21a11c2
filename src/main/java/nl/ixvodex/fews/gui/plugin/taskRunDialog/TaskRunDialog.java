/*
 * Shows a frame where configured task groups appear as a tree on the left and, on the right, the
 * selected task's page or its group's flowchart, and lets the user run the selected task. setModel
 * builds one TaskGui per configured task, records its group, sizes the window and selects the
 * first task. Each tree selection then passes through valueChanged, getPanel and
 * onModelUpdateEvent, which swap the right-hand panel and refresh the buttons, the title and the
 * properties summary. Runs happen on a separate thread that selects each task on the event thread,
 * starts it and waits for it to finish. A one-second Swing timer keeps the current flowchart's
 * colours, labels and run-button state in step with the tasks until dispose stops it.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog;

import com.intellij.uiDesigner.core.GridConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import nl.ixvodex.fews.castor.PixelPosition;
import nl.ixvodex.fews.castor.TaskRunDialogFlowchartComplexType;
import nl.ixvodex.fews.castor.TaskRunDialogTaskComplexType;
import nl.ixvodex.fews.castor.TaskRunDialogTaskDependencyComplexType;
import nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.selection.SegmentRunner;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.TaskRunPropertiesDialog;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks.TaskGuiFactory;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.scheduler.Task;
import nl.ixvodex.lib.flowchart.FlowchartPanel;
import nl.ixvodex.util.App;
import nl.ixvodex.util.HtmlUtils;
import nl.ixvodex.util.ThreadUtils;

import org.apache.log4j.Logger;

/**
 * Dialog window for running configured tasks.
 * It displays a tree view of the task groups and their tasks
 * next to the page of the selected task.
 **/
public class TaskRunDialog extends JFrame implements TreeSelectionListener {

    private final static Logger log = Logger.getLogger(TaskRunDialog.class);

    /**
     * The component fields down to taskPropertiesInfo are created and laid out by $$$setupUI$$$,
     * except treeTasks, which createUIComponents builds first. All of them must be assigned before
     * the constructor wires listeners to them.
     */
    private JPanel contentPane;
    private JButton buttonCancel;
    private JButton buttonAction1;
    private JButton buttonAction2;
    private JButton buttonRun;
    private JButton buttonSchedule;
    private JButton buttonProperties;
    private JButton buttonHelp;
    private JPanel panelTaskPage;
    private JTree treeTasks;
    /**
     * The value labels forecastT0Label, whatIfLabel and stateLabel read "not specified" until
     * displayTaskPropertiesInfoPanel fills them from the properties dialog.
     */
    private JLabel forecastT0Label;
    private JLabel whatIfLabel;
    private JLabel stateLabel;
    private JPanel taskPropertiesInfoPanel;
    private JLabel stateTypeLabel;
    private JLabel stateToLabel;
    private JLabel timeToLabel;
    private JPanel taskPropertiesInfo;

    /**
     * Hidden root of the task tree. Its children are group nodes holding the group name as a
     * String, and their children are task nodes holding a TaskGui; several methods tell the two
     * levels apart by that user-object type.
     */
    private DefaultMutableTreeNode rootTreeNode;
    /**
     * Static, so every dialog instance shares it. It is assigned in setModel, and the methods that
     * read it, such as displayTaskPropertiesInfoPanel, updateFlowchartColorsAndLabels and dispose,
     * rely on setModel having run.
     */
    private static FewsEnvironment fews;
    /**
     * Created anew on each setModel call and used for every task's default properties, so the
     * summary panel shows whatever this one dialog last selected.
     */
    private TaskRunPropertiesDialog propertiesDialog;

    /**
     * task model read from the xml file
     */

    private nl.ixvodex.fews.castor.TaskRunDialog model;
    /**
     * Every TaskGui built by setModel, in configuration order; it is cleared on each setModel
     * call.
     */
    private List<TaskGui> tasks;
    /**
     * Maps each TaskGui to the group it was configured in. getTaskGuis filters this map to find a
     * group's tasks, so the Hashtable's iteration order, not the configuration order, decides the
     * order in which those tasks reach the flowchart.
     */
    private Hashtable<TaskGui, TaskRunDialogTaskGroupComplexType> taskGroups;

    /**
     * Cache of flowchart panels built lazily by getFlowchartPanel, one per group that defines a
     * flowchart; groups without one never get an entry.
     */
    private Hashtable<TaskRunDialogTaskGroupComplexType, FlowchartPanel<String>> flowchartPanels;

    /**
     * Set by getPanel whenever the tree selection changes, and read by the button handlers,
     * onModelUpdateEvent and the run thread.
     */
    private TaskGui currentTaskGui;
    /**
     * Refers to the same tree user object as currentTaskGui, cast to Task, so the objects placed
     * in task nodes must implement both types.
     */
    private Task currentTask;
    /**
     * Flowchart of the selected task's group, or null when that group defines none. A null value
     * switches onButtonRun, updateButtonsVisibility and the timer refresh to their page-only
     * behaviour.
     */
    private FlowchartPanel<String> currentFlowchartPanel;

    /**
     * A Swing timer fires every 1000 ms on the event dispatch thread, so the refresh can touch
     * components directly. It is started at the end of the constructor and stopped in dispose.
     */
    private Timer timer = new Timer(1000, new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            updateFlowchartColorsAndLabels();
        }
    });
    /**
     * True from the end of construction until dispose; main polls it to know when to exit.
     */
    private boolean alive;

    /**
     * Creates new TaskRunDialog
     */
    public TaskRunDialog(Window parent) {
        // Must come first, because it creates every component field that the following lines call
        // methods on.
        $$$setupUI$$$();
        buttonSchedule.setVisible(false);
        setContentPane(contentPane);
        // Makes Enter trigger the run button wherever focus is inside the frame, as long as the
        // button is enabled.
        getRootPane().setDefaultButton(buttonRun);

        // Window description
        setTitle("Run task");
        // Borrows the application main window's icons when such a window exists; otherwise the
        // frame keeps the platform's default icon.
        Window mainWindow = App.getMainWindow();
        if (mainWindow != null) {
            setIconImages(mainWindow.getIconImages());
        }

        // CANCEL button
        buttonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onButtonCancel();
            }
        });

        // Help button
        final ActionListener actionListenerHelp = FewsGuiUtil.createHelpTopicListener(App.getMainWindow(),
                24, "Archiving Display");
        // The same listener serves the help button and the F1 key. The key is registered on the
        // root pane so it works wherever focus is inside the dialog.
        buttonHelp.addActionListener(actionListenerHelp);
        getRootPane().registerKeyboardAction(actionListenerHelp, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // Run Object button
        buttonRun.addActionListener(new ActionListener() {
            // Run, action 1 and action 2 wrap their handlers so that an exception becomes an error
            // dialog showing its cause, plus a stack trace on standard error, instead of escaping
            // into the event thread. Errors inside the run thread itself are reported by runTasks.
            public void actionPerformed(ActionEvent e) {
                try {
                    onButtonRun();
                } catch (Exception e1) {
                    JOptionPane.showMessageDialog(null, "Cannot run task, exception: " + e1.getCause() + "\nPlease check error log for details.", "Error", JOptionPane.ERROR_MESSAGE);
                    e1.printStackTrace();
                }
            }
        });

        // Action button #1
        buttonAction1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    onButtonAction1();
                } catch (Exception e1) {
                    JOptionPane.showMessageDialog(null, "Cannot perform the action, exception: " + e1.getCause() + "\nPlease check error log for details.", "Error", JOptionPane.ERROR_MESSAGE);
                    e1.printStackTrace();
                }
            }
        });
        // Action button #2
        buttonAction2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    onButtonAction2();
                } catch (Exception e1) {
                    JOptionPane.showMessageDialog(null, "Cannot perform the action, exception: " + e1.getCause() + "\nPlease check error log for details.", "Error", JOptionPane.ERROR_MESSAGE);
                    e1.printStackTrace();
                }
            }
        });

        // Schedule object button
        buttonSchedule.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onButtonSchedule();
            }
        });

        // Properties button
        buttonProperties.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onButtonProperties();
            }
        });

        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Closing the window does nothing by itself. This listener and the Escape binding below
        // both route to onButtonCancel, so closing, cancelling and Escape all go through the
        // overridden dispose and its cleanup.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                onButtonCancel();
            }
        });

        // register onButtonCancel() on ESCAPE
        contentPane.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onButtonCancel();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // These collections must exist before setModel fills them. clearTaskPropertiesInfoPanel
        // then resets the summary labels, and only after that does the refresh timer start.
        tasks = new ArrayList<TaskGui>();
        taskGroups = new Hashtable<TaskGui, TaskRunDialogTaskGroupComplexType>();
        flowchartPanels = new Hashtable<TaskRunDialogTaskGroupComplexType, FlowchartPanel<String>>();
        clearTaskPropertiesInfoPanel();
        // The timer may tick before any model is set; updateFlowchartColorsAndLabels returns at
        // once while no flowchart is current, so those early ticks do nothing.
        alive = true;
        timer.start();
    }

    public TaskRunDialog() {
        // The cast selects the Window constructor with a null parent.
        this((JFrame) null);
    }

    /**
     * Stand-alone launcher. It shows an empty dialog, keeps the main thread sleeping in 100 ms
     * steps until dispose clears alive, and then ends the JVM with exit code 0.
     */
    public static void main(String[] args) {
        TaskRunDialog dialog = new TaskRunDialog();
        dialog.pack();
        dialog.setVisible(true);
        while (dialog.isAlive()) ThreadUtils.sleep(100);
        System.exit(0);
    }

    /**
     * Runs at the start of $$$setupUI$$$, before the layout places treeTasks in its scroll pane.
     * Single selection keeps getLastSelectedPathComponent meaningful for every method that reads
     * the selection, and registering this frame as listener routes each selection change to
     * valueChanged.
     */
    private void createUIComponents() {
        rootTreeNode = new DefaultMutableTreeNode();
        treeTasks = new JTree(rootTreeNode);
        treeTasks.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        treeTasks.addTreeSelectionListener(this);
    }

    /**
     * initialize component with a task editor model
     *
     * @param model a task run editor model
     */
    public void setModel(nl.ixvodex.fews.castor.TaskRunDialog model) throws Exception {
        // Installing a model resets the tree, the group map and the task list before they are
        // filled again from the new configuration.
        this.model = model;

        // The environment is fetched when a model is installed, not in the constructor; it is
        // static and shared by all instances.
        fews = TaskRunDialogFewsExplorerPlugin.getEnvironment();

        rootTreeNode.removeAllChildren();
        taskGroups.clear();
        tasks.clear();

        // create task properties dialog
        propertiesDialog = new TaskRunPropertiesDialog(TaskRunDialog.this);

        // create task GUIs and their representation for the tree view
        for (int i = 0; i < model.getTaskRunDialogItemCount(); i++) {
            // Each dialog item holds one task group. The group becomes a tree node labelled with
            // the group's name string, and getTaskGroup later uses that name to find the group
            // again.
            TaskRunDialogTaskGroupComplexType taskGroup = model.getTaskRunDialogItem(i).getTaskGroup();
            DefaultMutableTreeNode taskGroupTreeNode = new DefaultMutableTreeNode(taskGroup.getName());
            rootTreeNode.add(taskGroupTreeNode);
            // The root takes each group's name in turn and so ends with the last one; the root is
            // only shown during the sizing pack further down.
            rootTreeNode.setUserObject(taskGroup.getName());

            // Each choice item of the group becomes a TaskGui through TaskGuiFactory, and the gui
            // is recorded both in the group map and in the task list.
            for (int j = 0; j < taskGroup.getTaskRunDialogTaskGroupComplexTypeChoiceCount(); j++) {
                TaskGui taskGui = TaskGuiFactory
                        .createTaskGui(taskGroup.getTaskRunDialogTaskGroupComplexTypeChoice(j).
                                getTaskRunDialogTaskGroupComplexTypeChoiceItem());

                taskGroups.put(taskGui, taskGroup);
                tasks.add(taskGui);

                // Only tasks with a page get update events and default properties. Registering
                // this frame lets the page call onModelUpdateEvent when its state changes, which
                // refreshes the buttons and the title.
                if (taskGui.getPage() != null) {
                    taskGui.getPage().addUpdateEventListener(this);
                    String workflowId = taskGui.getModel().getWorkflowId();
                    if (workflowId != null) {
                        // A configured workflow id must exist among the default region's workflow
                        // descriptors. Otherwise setModel stops with an IllegalArgumentException
                        // and the remaining tasks are not built.
                        WorkflowDescriptor workflowDescriptor = fews.getDataStore().getConfig().getDefaultRegionConfig().getWorkflowDescriptors().get(workflowId);
                        if (workflowDescriptor == null) throw new IllegalArgumentException("Cannot find workflow descriptor " + workflowId);
                        // Default properties come from the shared properties dialog; a null result
                        // leaves the task's properties as they were.
                        TaskProperties currentTaskProperties = propertiesDialog.createTaskProperties(workflowDescriptor);
                        if (currentTaskProperties != null) taskGui.setTaskProperties(currentTaskProperties);
                    }
                }
                // The task's own tree node carries the TaskGui as its user object, which is how
                // the tree, selectTask and the renderer recognise task rows.
                MutableTreeNode taskNode = taskGui.getTreeNode();
                taskNode.setUserObject(taskGui);
                buttonProperties.setIcon(new ImageIcon(getClass().getResource("/nl/ixvodex/fews/gui/plugin/taskRunDialog/icons/task_options.png")));
                taskGroupTreeNode.add(taskNode);
            }
        }

        // Finds the largest page over all tasks. A task whose group has a flowchart is sized by
        // the flowchart instead of by its page, and a task without a page starts from a zero size.
        // Each width gets 100 extra pixels; for example, a 400 by 300 flowchart counts as 500 by
        // 300.
        double maxPageWidth = 0;
        double maxPageHeight = 0;
        for (Map.Entry<TaskGui, TaskRunDialogTaskGroupComplexType> entry : taskGroups.entrySet()) {
            Dimension pageSize = entry.getKey().getPage() == null ? new Dimension() : entry.getKey().getPage().getControl().getPreferredSize();
            // On the first call for each group, this also builds and caches the group's flowchart
            // panel.
            FlowchartPanel flowchartPanel = getFlowchartPanel(entry.getValue());
            if (flowchartPanel != null) pageSize = flowchartPanel.getPreferredSize();
            pageSize.setSize(pageSize.getWidth() + 100, pageSize.getHeight());
            maxPageWidth = Math.max(maxPageWidth, pageSize.getWidth());
            maxPageHeight = Math.max(maxPageHeight, pageSize.getHeight());

        }

        // The first pack lays out the tree so that its width can be read just below.
        pack();
        // add a frame size offset to the panel's preferred size (bounds for the maximum/preferred size of the dialog)
        int treeViewWidth = (int) treeTasks.getSize().getWidth();
        // Adds 120 pixels of height, and the tree's width, to the largest page. With the 500 by
        // 300 page above and a 250 pixel tree, the frame's preferred and maximum size become 750
        // by 420.
        int height = (int) (maxPageHeight + 120);
        Dimension preferredSize = new Dimension((int) maxPageWidth + treeViewWidth, height);
        setMaximumSize(preferredSize);
        setPreferredSize(preferredSize);
        // getRowCount is read again on each pass, so rows revealed by expanding a group are
        // visited too, and every group ends up expanded.
        for (int i = 0; i < treeTasks.getRowCount(); i++) {
            treeTasks.expandRow(i);
        }
        treeTasks.expandRow(1);

        // Packing with the root shown sizes the tree for all rows. The root is then hidden, so row
        // 0 is the first group and row 1 is its first task, if it has one. Selecting row 1 fires
        // valueChanged and shows that task's page or flowchart.
        treeTasks.setRootVisible(true);
        pack();
        treeTasks.setRootVisible(false);
        treeTasks.setSelectionRow(1);

        // Installed after the first selection; it only changes the icons of task rows.
        treeTasks.setCellRenderer(new TaskTreeCellRenderer());

        // The model's showProperties flag controls both the summary panel and the properties
        // button.
        taskPropertiesInfo.setVisible(model.getShowProperties());
        buttonProperties.setVisible(model.getShowProperties());

        // A non-empty configured title replaces the default one, and onModelUpdateEvent later uses
        // it as a prefix to the task title.
        if (model.getTitle() != null && model.getTitle().length() > 0) setTitle(model.getTitle());
    }

    public nl.ixvodex.fews.castor.TaskRunDialog getModel() {
        return model;
    }

    private void onButtonProperties() {
        // Without a current task there is no workflow to configure.
        if (currentTaskGui == null) return;
        String workflowId = currentTaskGui.getModel().getWorkflowId();
        WorkflowDescriptor workflowDescriptor = fews.getDataStore().getConfig().getDefaultRegionConfig().getWorkflowDescriptors().get(workflowId);
        // A workflow id with no descriptor throws IllegalArgumentException before the properties
        // dialog opens.
        if (workflowDescriptor == null) throw new IllegalArgumentException("Cannot find workflow descriptor " + workflowId);
        propertiesDialog.setWorkflowDescriptor(workflowDescriptor);
        propertiesDialog.setVisible(true);
        propertiesDialog.requestFocus();
        // The task properties are read as soon as setVisible returns and handed to the current
        // task; the summary panel is then refreshed from the dialog's selections.
        currentTaskGui.setTaskProperties(propertiesDialog.getTaskProperties());
        displayTaskPropertiesInfoPanel();
    }

    private void onButtonSchedule() {
    }

    private void onButtonRun() throws Exception {
        // A new list is created holding only the current task's name. The runner thread
        // then works through it away from the event thread, so the dialog stays responsive while
        // the task runs.
        tasksToRun = new ArrayList<String>();
        // Only the name is stored; runTasks finds the task again by selecting that name in the
        // tree.
        tasksToRun.add(currentTaskGui.getModel().getName());
        // runTasks reads tasksToRun, which was just replaced, so each press runs only the task
        // that was selected at that moment.
        new Thread(runTasks).start();

        // Without a flowchart, the dialog closes at once when the task asks for that. With a
        // flowchart it stays open, so the timer can show the task's progress.
        if (currentFlowchartPanel == null) {
            if (currentTaskGui.closeOnRun()) dispose();
        }
    }

    private void onButtonAction1() throws Exception {
        // The action buttons delegate to the current task and do nothing when no task is current.
        if (currentTaskGui == null) return;
        currentTaskGui.onActionButton1();
    }

    private void onButtonAction2() throws Exception {
        if (currentTaskGui == null) return;
        currentTaskGui.onActionButton2();
    }

    /**
     * Cancel, window closing and Escape all end here, which leads into the overridden dispose.
     */
    private void onButtonCancel() {
        dispose();
    }

    public void valueChanged(TreeSelectionEvent event) {
        // Empties the page area first, including the designer placeholder on the first call. When
        // getPanel yields nothing, the area stays empty and only the buttons are updated.
        panelTaskPage.removeAll();

        JPanel panel = getPanel();
        if (panel == null) {
            panelTaskPage.updateUI();
            updateButtonsVisibility();
            return;
        }

        // Since the area was emptied above, this condition holds, and the chosen panel is added so
        // it fills the single grid cell.
        if (panelTaskPage.getComponentCount() < 1 || panel != panelTaskPage.getComponent(0)) {
            panelTaskPage.removeAll();
            panelTaskPage.add(panel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                    GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                    GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                    null, null, null, 0, false));
        }
        // updateUI on the page area makes the swapped content show.
        panelTaskPage.updateUI();

        // Refreshes the title, buttons and summary for the new current task through the same
        // handler that pages use for their update events.
        onModelUpdateEvent(new ModelUpdateEvent(this));
        if (currentTaskGui != null && currentFlowchartPanel != null) {
            currentFlowchartPanel.setSelectionTask(currentTaskGui.getModel().getName());

            // The listener is removed before it is added, so repeated selections leave exactly one
            // registration on the cached panel's rerun item.
            currentFlowchartPanel.rerunMenuItem.removeActionListener(runActionListener);
            currentFlowchartPanel.rerunMenuItem.addActionListener(runActionListener);

            TaskRunDialogTaskGroupComplexType currentTaskGroup = taskGroups.get(currentTaskGui);
            // The run-all menu item is offered only when the group itself has a workflow id.
            if (currentTaskGroup.getWorkflowId() != null) {
                currentFlowchartPanel.setRunAllMenuItemVisible(true);
            } else {
                currentFlowchartPanel.setRunAllMenuItemVisible(false);
            }

            // Show results is enabled only for tasks with an explorer location id. Its listener is
            // re-registered the same way as the rerun one, so it fires once per click.
            currentFlowchartPanel.setShowResultsMenuItemEnabled(currentTaskGui.getModel().getExplorerLocationId() != null);
            currentFlowchartPanel.showResultsMenuItem.removeActionListener(showResultsListener);
            currentFlowchartPanel.showResultsMenuItem.addActionListener(showResultsListener);
        }
    }

    /**
     * Names of the tasks the run thread works through; onButtonRun replaces this with a
     * one-element list on each press.
     */
    private List<String> tasksToRun = new ArrayList<String>();

    /**
     * Attached to the flowchart's rerun menu item by valueChanged.
     */
    private ActionListener runActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            new SegmentRunner().rerun();
        }
    };

    final Runnable runTasks = new Runnable() {
        public void run() {

            try {
                // Tasks run strictly one after another; the loop waits for each task to stop
                // running before selecting the next.
                for (final String task : tasksToRun) {
                    // Selecting and reading the current task must happen on the event thread.
                    // invokeAndWait blocks until selectTask has changed the tree selection, which
                    // updates currentTaskGui and currentTask through valueChanged, and this array
                    // carries both back to the worker thread.
                    final Object[] selected = new Object[2];
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            selectTask(task);
                            selected[0] = currentTaskGui;
                            selected[1] = currentTask;
                        }
                    });
                    // If the name matched no task in the selected group, the selection does not
                    // change, and these are whatever task was current before.
                    TaskGui taskGui = (TaskGui) selected[0];
                    Task runTask = (Task) selected[1];

                    // check task context
                    if (model.getShowProperties()) {
                        // When properties are shown, fresh task properties are derived from the
                        // workflow before each run, and a non-null result replaces the task's
                        // properties. An unknown workflow id throws and ends the loop.
                        String workflowId = taskGui.getModel().getWorkflowId();
                        WorkflowDescriptor workflowDescriptor = fews.getDataStore().getConfig().getDefaultRegionConfig().getWorkflowDescriptors().get(workflowId);
                        if (workflowDescriptor == null) throw new IllegalArgumentException("Cannot find workflow descriptor " + workflowId);
                        TaskProperties currentTaskProperties = propertiesDialog.createTaskProperties(workflowDescriptor);
                        if (currentTaskProperties != null) taskGui.setTaskProperties(currentTaskProperties);
                    }

                    // While the task is polled every 100 ms, the timer on the event thread updates
                    // the flowchart from the same isRunning state.
                    runTask.run();
                    while (taskGui.isRunning()) Thread.sleep(100);
                }
            } catch (final Exception e) {
                // Any failure ends the loop. The message dialog is scheduled with invokeLater
                // because this code runs on the worker thread.
                e.printStackTrace();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(null, "Cannot run task, exception: " + e + "\nPlease check error log for details.", "Error", JOptionPane.ERROR_MESSAGE);
                    }
                });
            }
        }
    };

    /**
     * Uses the task that is current when the menu item is clicked, and opens the explorer display
     * for its location when the task has one.
     */
    private ActionListener showResultsListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            String explorerLocationId = currentTaskGui.getModel().getExplorerLocationId();
            if (explorerLocationId != null) {
                fews.showExplorerLocationDisplay(explorerLocationId);
            }
        }
    };

    private JPanel getPanel() {
        // Returns null when nothing is selected or the node has no user object; valueChanged then
        // leaves the page area empty.
        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) treeTasks.getLastSelectedPathComponent();
        if (selectedNode == null) return null;
        if (selectedNode.getUserObject() == null) return null;

        // A task node makes its own TaskGui current. A group node makes its first child current,
        // so selecting a group drives the buttons and title like selecting its first task.
        if (selectedNode.getUserObject() instanceof TaskGui) {
            currentTaskGui = (TaskGui) selectedNode.getUserObject();
            currentTask = (Task) selectedNode.getUserObject();
        } else {
            DefaultMutableTreeNode firstChildTaskNode = (DefaultMutableTreeNode) selectedNode.getChildAt(0);
            currentTaskGui = (TaskGui) firstChildTaskNode.getUserObject();
            currentTask = (Task) firstChildTaskNode.getUserObject();
        }

        // The flowchart lookup and refresh must follow the current-task update, because both work
        // on the new selection's group.
        TaskRunDialogTaskGroupComplexType taskGroup = getCurrentTaskGroup();
        currentFlowchartPanel = getFlowchartPanel(taskGroup);
        updateFlowchartColorsAndLabels();

        // A group node shows its flowchart, which may be null. A task node prefers the group's
        // flowchart and otherwise falls back to the task's own page control, or null when the task
        // has no page.
        if (!(selectedNode.getUserObject() instanceof TaskGui)) return currentFlowchartPanel;

        if (currentFlowchartPanel != null) return currentFlowchartPanel;
        if (currentTaskGui == null || currentTaskGui.getPage() == null) return null;
        return currentTaskGui.getPage().getControl();
    }

    private FlowchartPanel<String> getFlowchartPanel(TaskRunDialogTaskGroupComplexType taskGroup) {
        TaskRunDialogFlowchartComplexType chart = taskGroup.getFlowchart();
        // Groups without a flowchart get null and are never cached; the others are built once and
        // served from the cache afterwards.
        if (chart == null) return null;
        if (flowchartPanels.containsKey(taskGroup)) return flowchartPanels.get(taskGroup);

        // The task box size and the scale come from the flowchart configuration.
        final FlowchartPanel<String> panel = new FlowchartPanel<String>(
                chart.getTaskSize().getWidth(),
                chart.getTaskSize().getHeight(),
                chart.getScale());

        // All task boxes are added before any dependency line, so every box of the group already
        // exists when the lines refer to tasks by name.
        List<TaskGui> taskGuis = getTaskGuis(taskGroup);
        for (TaskGui taskGui : taskGuis) {
            TaskRunDialogTaskComplexType taskModel = taskGui.getModel();
            PixelPosition center = taskModel.getCenter();
            panel.addTask(center.getX(), center.getY(), taskModel.getName());
        }
        for (TaskGui taskGui : taskGuis) {
            TaskRunDialogTaskComplexType taskModel = taskGui.getModel();
            for (int j = 0, m = taskModel.getDependencyCount(); j < m; j++) {
                TaskRunDialogTaskDependencyComplexType dependeny = taskModel.getDependency(j);
                // The vertices of each dependency are copied into parallel x and y arrays of equal
                // length; a dependency without vertices gives two empty arrays.
                int[] xs = new int[dependeny.getVertexCount()];
                int[] ys = new int[dependeny.getVertexCount()];
                for (int k = 0, u = dependeny.getVertexCount(); k < u; k++) {
                    PixelPosition vertex = dependeny.getVertex(k);
                    xs[k] = vertex.getX();
                    ys[k] = vertex.getY();
                }
                String taskName = dependeny.getTaskName();
                // Each line runs from the task that owns the dependency to the task named in it.
                panel.addDependencyLine(taskModel.getName(), taskName, xs, ys);
            }
        }
        // init is called only after all tasks and lines are in place.
        panel.init();

        // Clicking the chart selects the task under the pointer in the tree, which in turn fires
        // valueChanged. When the name matches no task of the group, the selection stays as it was.
        panel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                String taskName = panel.getTask(e.getPoint());
                selectTask(taskName);
            }
        });

        flowchartPanels.put(taskGroup, panel);
        return panel;
    }

    private void selectTask(String taskName) {
        Object selection = treeTasks.getLastSelectedPathComponent();
        // Nothing happens without a current tree selection.
        if (!(selection instanceof DefaultMutableTreeNode)) return;
        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) selection;
        // The search starts from the group of the current selection, so a name can select only a
        // task of that same group.
        DefaultMutableTreeNode groupNode = selectedNode.getUserObject() instanceof TaskGui
                ? (DefaultMutableTreeNode) selectedNode.getParent() : selectedNode;
        // Group nodes carry their name as a String; any other user object ends the search.
        if (!(groupNode.getUserObject() instanceof String)) return;
        for (int i = 0, n = groupNode.getChildCount(); i < n; i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) groupNode.getChildAt(i);
            TaskGui taskGui = (TaskGui) child.getUserObject();
            // The first child with that name wins. Setting the selection path fires valueChanged,
            // which updates the current task and the page.
            if (taskGui.getModel().getName().equals(taskName)) {
                treeTasks.setSelectionPath(new TreePath(child.getPath()));
                break;
            }
        }
        // The buttons are updated even when no child matched.
        updateButtonsVisibility();
    }

    private void updateButtonsVisibility() {
        String taskName = currentTaskGui.getModel().getName();
        // With a flowchart, Run is enabled only when the chart reports the task ready and not
        // running, and the model does not set disableRun; the rerun menu item follows readiness
        // alone. For example, a ready task with disableRun true keeps Run disabled but rerun
        // enabled.
        if (currentFlowchartPanel != null) {
            boolean isTaskReadyForRun = currentFlowchartPanel.isTaskReadyForRun(taskName);
            if (currentFlowchartPanel.isTaskRunning(taskName)) isTaskReadyForRun = false;
            buttonRun.setEnabled(isTaskReadyForRun && !(currentTaskGui.getModel().hasDisableRun() && currentTaskGui.getModel().getDisableRun()));
            currentFlowchartPanel.rerunMenuItem.setEnabled(isTaskReadyForRun);
        } else {
            // Without a flowchart, Run depends only on the selected node. It is enabled for a task
            // node and disabled for a group node, whose user object is the name String, or when
            // nothing is selected.
            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) treeTasks.getLastSelectedPathComponent();
            if (selectedNode != null && selectedNode.getUserObject() != null && !(selectedNode.getUserObject() instanceof String)) {
                buttonRun.setEnabled(true);
            } else {
                buttonRun.setEnabled(false);
            }
        }
    }

    private void updateFlowchartColorsAndLabels() {
        if (currentFlowchartPanel == null) return;

        // The chart's system time is the environment's time zero, read again on each call.
        long systemTime = fews.getTimeZero();
        currentFlowchartPanel.setSystemTime(systemTime);

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) treeTasks.getLastSelectedPathComponent();
        if (node == null) return;
        // Works on the group of the selection and updates every task child, not only the selected
        // one.
        if (node.getUserObject() instanceof TaskGui) {
            node = (DefaultMutableTreeNode) node.getParent();
        }
        for (int i = 0, n = node.getChildCount(); i < n; i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
            if (child.getUserObject() instanceof TaskGui) {
                TaskGui taskGui = (TaskGui) child.getUserObject();
                String taskName = taskGui.getModel().getName();
                long dispatchTime = taskGui.getDispatchTime();
                long time0 = taskGui.getTime0();
                currentFlowchartPanel.setTaskDispatchTime(taskName, dispatchTime);
                currentFlowchartPanel.setTaskTime0(taskName, time0);

                DateFormat dateFormat = fews.getDateFormat();
                // Long.MIN_VALUE marks a task without a current run and gives an empty time. For
                // example, a task named Import with a time zero is labelled Import, Current Run:
                // and the formatted date on three lines.
                String time0Text = time0 == Long.MIN_VALUE ? "" : dateFormat.format(time0);
                String label = taskName + "\nCurrent Run:\n" + time0Text;
                currentFlowchartPanel.setTaskLabel(taskName, HtmlUtils.getMultiLineHtmlText(label));

                boolean running = taskGui.isRunning();
                currentFlowchartPanel.setTaskRunning(taskName, running);
            }
        }

        // Colours are recomputed once, after all tasks are updated, and the buttons then follow
        // the new running state.
        currentFlowchartPanel.refreshColors();
        updateButtonsVisibility();

    }

    /**
     * Returns the tasks mapped to the given group by equals, in the map's iteration order; a group
     * with no tasks gives an empty list.
     */
    List<TaskGui> getTaskGuis(TaskRunDialogTaskGroupComplexType taskGroup) {
        List<TaskGui> taskGuis = new ArrayList<TaskGui>();
        for (Map.Entry<TaskGui, TaskRunDialogTaskGroupComplexType> entry : taskGroups.entrySet()) {
            if (taskGroup.equals(entry.getValue())) taskGuis.add(entry.getKey());
        }
        return taskGuis;
    }

    private TaskRunDialogTaskGroupComplexType getTaskGroup(String groupName) {
        // Linear search by name. The first group with that name is returned, or null when none
        // matches.
        int n = model.getTaskRunDialogItemCount();
        for (int i = 0; i < n; i++) {
            TaskRunDialogTaskGroupComplexType res = model.getTaskRunDialogItem(i).getTaskGroup();
            if (res.getName().equals(groupName)) return res;
        }
        return null;
    }

    /**
     * Returns a current task group associated with a selected task using
     * the tree view selection. If the current tree view selection is a task
     * item, group node of this is returned; the selected group node is returned otherwise.
     *
     * @return a task group for the selected node in the tree view
     */
    public TaskRunDialogTaskGroupComplexType getCurrentTaskGroup() {
        // Expects a current selection; the group node's user object is its name, which is then
        // looked up in the model.
        DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) treeTasks.getLastSelectedPathComponent();
        DefaultMutableTreeNode taskGroupNode = (DefaultMutableTreeNode) (currentNode.getUserObject() instanceof TaskGui ? currentNode.getParent() : currentNode);
        return getTaskGroup((String) taskGroupNode.getUserObject());
    }

    public void onModelUpdateEvent(ModelUpdateEvent event) {

        // Builds the title as the configured title, a colon and the task title looked up in the
        // resource bundle; without a configured title only the task title remains.
        String title = model.getTitle() == null ? "" : model.getTitle() + ": ";
        setTitle(title + getResourceBundleText(currentTaskGui.getTaskTitleProperty()));

        // actions
        buttonAction1.setVisible(currentTaskGui.isAction1Used());
        // Action 1's visibility, enabled state, text and tooltip all come from the current task.
        // Keys are looked up in the resource bundle, and a null text key leaves the previous
        // button text in place.
        buttonAction1.setEnabled(currentTaskGui.isAction1Enabled());
        String action1Text = currentTaskGui.getTextPropertyAction1();
        if (action1Text != null) $$$loadButtonText$$$(buttonAction1, getResourceBundleText(action1Text));
        if (currentTaskGui.getTooltipPropertyAction1() != null) {
            // Ampersands are stripped from tooltips because in button texts they mark mnemonics.
            buttonAction1.setToolTipText(getResourceBundleText(currentTaskGui.getTooltipPropertyAction1()).replaceAll("&", ""));
        }

        buttonAction2.setVisible(currentTaskGui.isAction2Used());
        buttonAction2.setEnabled(currentTaskGui.isAction2Enabled());
        String action2Text = currentTaskGui.getTextPropertyAction2();
        if (action2Text != null) $$$loadButtonText$$$(buttonAction2, getResourceBundleText(action2Text));
        if (getResourceBundleText(currentTaskGui.getTooltipPropertyAction2()) != null) {
            buttonAction2.setToolTipText(getResourceBundleText(currentTaskGui.getTooltipPropertyAction2()).replaceAll("&", ""));
        }

        // run
        boolean showRun = currentTaskGui.isActionRunUsed();
        // Run is visible when the task uses it, and enabled only when it is visible and the model
        // does not set disableRun; updateButtonsVisibility may narrow this further from the
        // flowchart state.
        boolean disableRun = currentTaskGui.getModel().hasDisableRun() && currentTaskGui.getModel().getDisableRun();
        buttonRun.setVisible(showRun);
        buttonRun.setEnabled(showRun && !disableRun);
        String runButtonText = currentTaskGui.getTextPropertyRun();
        // Button texts go through $$$loadButtonText$$$, so an ampersand in the bundle text sets
        // the mnemonic.
        if (runButtonText != null) $$$loadButtonText$$$(buttonRun, getResourceBundleText(runButtonText));

        String runButtonToolTipText = currentTaskGui.getTooltipPropertyRun();
        if (runButtonToolTipText != null) {
            buttonRun.setToolTipText(getResourceBundleText(runButtonToolTipText).replaceAll("&", ""));
        }
        buttonRun.setIcon(currentTaskGui.getIconRun());

        // The summary panel is refreshed last, after the buttons.
        displayTaskPropertiesInfoPanel();
    }

    private String getResourceBundleText(String action1Text) {
        ResourceBundle bundle = ResourceBundle.getBundle("nl/ixvodex/fews/gui/plugin/taskRunDialog/TaskRunDialog");
        // A null key gives an empty string. A key missing from the bundle makes getString throw
        // MissingResourceException.
        if (action1Text == null) return "";
        if (bundle == null) {
            log.error("Can't find resource: " + action1Text + ", please edit TaskRunDialog<_languege>.property file");
            return "<undefined string>";
        }
        // The bundle is located by base name on each call, using the default locale.
        return ResourceBundle.getBundle("nl/ixvodex/fews/gui/plugin/taskRunDialog/TaskRunDialog").getString(action1Text);
    }

    /**
     * Return value true if the dialog is not closed yet
     *
     * @return true if active
     */

    public boolean isAlive() {
        return alive;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        // createUIComponents runs first so that treeTasks exists before it is placed in the scroll
        // pane.
        createUIComponents();
        contentPane = new JPanel();
        // The content pane has two grid rows: the split-pane area on top, at least 580 by 400, and
        // the button bar below.
        contentPane.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(2, 1, new Insets(5, 5, 5, 5), -1, -1));
        contentPane.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEmptyBorder(), null));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        contentPane.add(panel1, new com.intellij.uiDesigner.core.GridConstraints(0, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(580, 400), null, 0, false));
        final JSplitPane splitPane1 = new JSplitPane();
        splitPane1.setContinuousLayout(false);
        // The divider sits at 250 pixels. The left side holds the task tree above the properties
        // summary, and the right side holds the task page area.
        splitPane1.setDividerLocation(250);
        splitPane1.setDoubleBuffered(true);
        panel1.add(splitPane1, new com.intellij.uiDesigner.core.GridConstraints(0, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(200, 200), null, 0, false));
        panelTaskPage = new JPanel();
        panelTaskPage.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        splitPane1.setRightComponent(panelTaskPage);
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
        // Placeholder content of the page area, at least 600 pixels high; valueChanged removes it
        // on the first selection.
        panelTaskPage.add(panel2, new com.intellij.uiDesigner.core.GridConstraints(0, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(-1, 600), null, null, 0, true));
        final com.intellij.uiDesigner.core.Spacer spacer1 = new com.intellij.uiDesigner.core.Spacer();
        panel2.add(spacer1, new com.intellij.uiDesigner.core.GridConstraints(1, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_HORIZONTAL, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null, 0, false));
        final com.intellij.uiDesigner.core.Spacer spacer2 = new com.intellij.uiDesigner.core.Spacer();
        panel2.add(spacer2, new com.intellij.uiDesigner.core.GridConstraints(0, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_VERTICAL, 1, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        taskPropertiesInfoPanel = new JPanel();
        taskPropertiesInfoPanel.setLayout(new BorderLayout(0, 0));
        splitPane1.setLeftComponent(taskPropertiesInfoPanel);
        final JScrollPane scrollPane1 = new JScrollPane();
        taskPropertiesInfoPanel.add(scrollPane1, BorderLayout.CENTER);
        scrollPane1.setViewportView(treeTasks);
        taskPropertiesInfo = new JPanel();
        // A summary grid of four rows and two columns: Forecast T0, What If scenario, state, and a
        // to row that displayTaskPropertiesInfoPanel fills only for state ranges.
        taskPropertiesInfo.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(4, 2, new Insets(10, 10, 10, 30), -1, -1));
        taskPropertiesInfoPanel.add(taskPropertiesInfo, BorderLayout.SOUTH);
        stateTypeLabel = new JLabel();
        stateTypeLabel.setText("State");
        taskPropertiesInfo.add(stateTypeLabel, new com.intellij.uiDesigner.core.GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JLabel label1 = new JLabel();
        label1.setText("What If scenario");
        taskPropertiesInfo.add(label1, new com.intellij.uiDesigner.core.GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JLabel label2 = new JLabel();
        label2.setText("Forecast T0");
        taskPropertiesInfo.add(label2, new com.intellij.uiDesigner.core.GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        forecastT0Label = new JLabel();
        forecastT0Label.setText("not specified");
        taskPropertiesInfo.add(forecastT0Label, new com.intellij.uiDesigner.core.GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        whatIfLabel = new JLabel();
        whatIfLabel.setText("not specified");
        taskPropertiesInfo.add(whatIfLabel, new com.intellij.uiDesigner.core.GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        stateLabel = new JLabel();
        stateLabel.setText("not specified");
        taskPropertiesInfo.add(stateLabel, new com.intellij.uiDesigner.core.GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        stateToLabel = new JLabel();
        stateToLabel.setHorizontalTextPosition(0);
        stateToLabel.setText("");
        taskPropertiesInfo.add(stateToLabel, new com.intellij.uiDesigner.core.GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        timeToLabel = new JLabel();
        timeToLabel.setText("");
        taskPropertiesInfo.add(timeToLabel, new com.intellij.uiDesigner.core.GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JPanel panel3 = new JPanel();
        // A button bar of eight columns: properties, a growing spacer, schedule, action 1, action
        // 2, run, cancel and help. The spacer pushes all buttons after it to the right.
        panel3.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(1, 8, new Insets(0, 0, 0, 0), -1, -1));
        contentPane.add(panel3, new com.intellij.uiDesigner.core.GridConstraints(1, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        final com.intellij.uiDesigner.core.Spacer spacer3 = new com.intellij.uiDesigner.core.Spacer();
        panel3.add(spacer3, new com.intellij.uiDesigner.core.GridConstraints(0, 1, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_HORIZONTAL, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null, 0, false));
        buttonProperties = new JButton();
        buttonProperties.setEnabled(true);
        buttonProperties.setIcon(new ImageIcon(getClass().getResource("/nl/ixvodex/fews/gui/plugin/taskRunDialog/icons/task_options.png")));
        // Button texts come from the resource bundle and pass through $$$loadButtonText$$$ for
        // mnemonics; a missing key would make getString throw during construction.
        $$$loadButtonText$$$(buttonProperties, ResourceBundle.getBundle("nl/ixvodex/fews/gui/plugin/taskRunDialog/TaskRunDialog").getString("taskRun.properties"));
        buttonProperties.setVisible(true);
        panel3.add(buttonProperties, new com.intellij.uiDesigner.core.GridConstraints(0, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_HORIZONTAL, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        buttonSchedule = new JButton();
        buttonSchedule.setEnabled(true);
        buttonSchedule.setIcon(new ImageIcon(getClass().getResource("/nl/ixvodex/fews/gui/plugin/taskRunDialog/icons/task_schedule.png")));
        $$$loadButtonText$$$(buttonSchedule, ResourceBundle.getBundle("nl/ixvodex/fews/gui/plugin/taskRunDialog/TaskRunDialog").getString("takRun.schedule"));
        buttonSchedule.setVisible(true);
        panel3.add(buttonSchedule, new com.intellij.uiDesigner.core.GridConstraints(0, 2, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_HORIZONTAL, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        buttonCancel = new JButton();
        buttonCancel.setHorizontalTextPosition(0);
        $$$loadButtonText$$$(buttonCancel, ResourceBundle.getBundle("nl/ixvodex/fews/gui/plugin/taskRunDialog/TaskRunDialog").getString("taskRun.cancel"));
        panel3.add(buttonCancel, new com.intellij.uiDesigner.core.GridConstraints(0, 6, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_HORIZONTAL, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 16), new Dimension(100, -1), null, 0, false));
        buttonRun = new JButton();
        buttonRun.setIcon(new ImageIcon(getClass().getResource("/nl/ixvodex/fews/gui/plugin/taskRunDialog/icons/task_start.png")));
        $$$loadButtonText$$$(buttonRun, ResourceBundle.getBundle("nl/ixvodex/fews/gui/plugin/taskRunDialog/TaskRunDialog").getString("taskRun.run"));
        panel3.add(buttonRun, new com.intellij.uiDesigner.core.GridConstraints(0, 5, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_HORIZONTAL, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(100, -1), null, 0, false));
        buttonAction2 = new JButton();
        $$$loadButtonText$$$(buttonAction2, ResourceBundle.getBundle("nl/ixvodex/fews/gui/plugin/taskRunDialog/TaskRunDialog").getString("taskRun.action2"));
        panel3.add(buttonAction2, new com.intellij.uiDesigner.core.GridConstraints(0, 4, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_HORIZONTAL, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(100, -1), null, 0, false));
        buttonAction1 = new JButton();
        $$$loadButtonText$$$(buttonAction1, ResourceBundle.getBundle("nl/ixvodex/fews/gui/plugin/taskRunDialog/TaskRunDialog").getString("taskRun.action1"));
        panel3.add(buttonAction1, new com.intellij.uiDesigner.core.GridConstraints(0, 3, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_HORIZONTAL, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(100, -1), null, 0, false));
        buttonHelp = new JButton();
        buttonHelp.setHorizontalTextPosition(0);
        $$$loadButtonText$$$(buttonHelp, ResourceBundle.getBundle("nl/ixvodex/fews/gui/plugin/taskRunDialog/TaskRunDialog").getString("taskRun.help"));
        panel3.add(buttonHelp, new com.intellij.uiDesigner.core.GridConstraints(0, 7, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_HORIZONTAL, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 16), new Dimension(100, -1), null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadButtonText$$$(AbstractButton component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        // Each ampersand is dropped and the next character is kept. The first kept character that
        // is not itself an ampersand becomes the mnemonic at its position in the cleaned text, a
        // doubled ampersand yields one literal ampersand, and a trailing one is discarded. For
        // example, Sa&ve gives the text Save with mnemonic v at index 2.
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        // Without a mnemonic marker the button keeps whatever mnemonic it already had.
        if (haveMnemonic) {
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

    /**
     * Renders tree rows with the default look and, for task rows with a configured icon name,
     * replaces the icon.
     */
    class TaskTreeCellRenderer extends DefaultTreeCellRenderer {
        public TaskTreeCellRenderer() {
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean
                expanded, boolean leaf, int row, boolean hasFocus) {

            // The default renderer sets the text, colours and standard icon first; the icon may be
            // overridden afterwards.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            // A row counts as a task only when the first interface its user object's class
            // directly declares is TaskGui; group rows, whose user object is a String, never
            // match.
            if (node.getUserObject().getClass().getInterfaces().length > 0 &&
                    node.getUserObject().getClass().getInterfaces()[0] == TaskGui.class) {
                TaskGui taskGui = (TaskGui) node.getUserObject();
                if (taskGui != null && taskGui.getModel().getIconName() != null) {
                    // The icon name is resolved as a resource relative to TaskRunDialog's class;
                    // when it cannot be found, the default icon stays.
                    ImageIcon icon = createImageIcon(taskGui.getModel().getIconName());
                    if (icon != null) setIcon(icon);
                }
            }
            return this;
        }
    }

    /**
     * Returns null instead of failing when the resource is missing. A path without a leading slash
     * is taken relative to this class's package.
     */
    protected static ImageIcon createImageIcon(String path) {
        java.net.URL imgURL = TaskRunDialog.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            return null;
        }
    }

    public void dispose() {
        // Clearing alive first lets main exit, and stopping the timer ends the refresh ticks. The
        // data store's temporary local currents are rolled back before the window's resources are
        // released.
        alive = false;
        if (timer != null) timer.stop();
        fews.getDataStore().getRuns().getModuleInstanceRunDescriptors().rollbackTemporaryLocalCurrents();
        super.dispose();
    }

    /**
     * Called from the constructor; it leaves the state-type and to labels as the layout set them.
     */
    private void clearTaskPropertiesInfoPanel() {
        forecastT0Label.setText("not specified");
        whatIfLabel.setText("not specified");
        stateLabel.setText("not specified");
    }

    private void displayTaskPropertiesInfoPanel() {
        // Forecast T0 always shows the environment's time zero. The scenario and state rows need
        // the properties dialog, which exists only after setModel.
        DateFormat dateFormat = fews.getDateFormat();
        long timeZero = fews.getTimeZero();
        forecastT0Label.setText(dateFormat.format(new Date(timeZero)));
        if (propertiesDialog == null) return;
        whatIfLabel.setText(propertiesDialog.getSelectedScenarioInfo());
        String stateType = "State";
        // Without a state selection, the state row reads State and not selected.
        String[] stateTime = new String[] {"not selected"};
        ModuleInstanceStateSelection stateSelection = propertiesDialog.getStateSelection();
        if (stateSelection != null) {
            stateType = propertiesDialog.getSelectedStateType();
            stateTime = propertiesDialog.getSelectedStateInfo(timeZero);
        }
        // One entry shows a single state time. Two entries show a range as from, the first value,
        // to and the second value. Any other length leaves the state labels unchanged.
        if (stateTime.length == 1) {
            stateTypeLabel.setText(stateType);
            stateLabel.setText(stateTime[0]);
            timeToLabel.setText("");
            stateToLabel.setText("");
        } else if (stateTime.length == 2) {
            stateTypeLabel.setText(stateType + "  from");
            stateLabel.setText(stateTime[0]);
            timeToLabel.setText(stateTime[1]);
            stateToLabel.setText("to");
        }
    }
}
